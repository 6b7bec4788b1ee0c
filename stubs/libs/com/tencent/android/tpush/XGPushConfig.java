/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush, not served on Maven Central): a push
 * service, so a plain stand-in. The device token is made on first use and kept for the install in
 * the stand-in's own preferences file "tpush".
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {
    static final String PREFS = "tpush";

    /** This install's device token. */
    public static synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
