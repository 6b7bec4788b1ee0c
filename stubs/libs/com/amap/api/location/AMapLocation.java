/*
 * Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location): one fix, with its
 * error code (0: located) and place. See AMapLocationClient.
 */
package com.amap.api.location;

public class AMapLocation {
    private final int errorCode;
    private final String city;
    private final String district;

    AMapLocation(int errorCode, String city, String district) {
        this.errorCode = errorCode;
        this.city = city;
        this.district = district;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
