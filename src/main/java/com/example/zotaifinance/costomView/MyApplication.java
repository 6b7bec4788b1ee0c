package com.example.zotaifinance.costomView;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: keeps the application context for the screens and helpers that need one
 * outside an activity.
 */
public class MyApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
