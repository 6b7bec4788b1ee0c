package com.example.zotaifinance.costomView;

import android.app.Application;
import android.content.Context;

import com.example.zotaifinance.R;

/**
 * The app's Application: keeps the application context for the screens and helpers that need one
 * outside an activity.
 */
public class MyApplication extends Application {
    public static Context context;
    /** 0 until the home screen has asked the server for a newer version in this process, then 1. */
    public static int isUpdate = 0;

    /** The server's address (res/values server_url) followed by the call's path. */
    public static String FullAppUrl(String path) {
        return context.getString(R.string.server_url) + path;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
