/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which is not served on
 * Maven Central. Locating is a device's job, so this is a plain stand-in: on start it reports the
 * place set for the device with setPlace to the registered listeners, on the main thread; with no
 * place set the fix has no city, as a failed fix has.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static String placeCity;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation(placeCity);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** The city the device is in ("深圳市"); null: not locatable. */
    public static void setPlace(String city) {
        placeCity = city;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stop() {
        handler.removeCallbacks(deliver);
    }
}
