/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one fix; its city is null
 * when locating failed. See LocationClient.
 */
package com.baidu.location;

public class BDLocation {
    private final String city;

    BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
