/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the options the
 * app sets, kept. The stand-in device gives one fix per start whatever they say.
 */
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private String serviceName;
    private boolean poiExtraInfo;
    private String addrType;
    private int priority;
    private int poiNumber;
    private boolean cacheDisabled;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
        this.poiExtraInfo = poiExtraInfo;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPoiNumber(int poiNumber) {
        this.poiNumber = poiNumber;
    }

    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }
}
