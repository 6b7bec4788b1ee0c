/*
 * Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location). See
 * LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
