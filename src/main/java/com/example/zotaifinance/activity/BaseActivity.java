package com.example.zotaifinance.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.example.zotaifinance.utils.ActivityManagerUtils;

/**
 * The screen every activity extends: it registers the screen with ActivityManagerUtils while it
 * lives, so that other screens can close it.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerUtils.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManagerUtils.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
