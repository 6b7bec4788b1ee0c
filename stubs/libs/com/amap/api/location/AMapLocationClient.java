/*
 * Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api.location), which is not
 * served on Maven Central. Locating is a device's job, so this is a plain stand-in: it reports the
 * place set for the device with setPlace, and a failure (error code 12) when none is set. The fix
 * is delivered on the main thread after startLocation, as the SDK does.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static String placeCity;
    private static String placeDistrict;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(placeCity == null
                        ? new AMapLocation(12, null, null)
                        : new AMapLocation(0, placeCity, placeDistrict));
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    /** Where the device is: a city ("深圳市") and district ("南山区"); a null city: not locatable. */
    public static void setPlace(String city, String district) {
        placeCity = city;
        placeDistrict = district;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stopLocation() {
        handler.removeCallbacks(deliver);
    }
}
