package com.example.zotaifinance.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class SystemUtils {

    /**
     * The device's maker, model and Android version with the app's version, e.g.
     * "Xiaomi MI 8 Android 9 app 1.0": the login device memo the server keeps.
     */
    public static String getVersionModel(Context context) {
        String app = "";
        try {
            app = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " app " + app;
    }
}
