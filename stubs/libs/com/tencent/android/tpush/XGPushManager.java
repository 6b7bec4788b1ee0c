/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush, not served on Maven Central): a push
 * service, so a plain stand-in. registerPush binds the device token to an account ("*" binds none)
 * and keeps the account in the preferences file "tpush" (key "account"); a callback hears the
 * result on the main thread. A notification tap opens its screen with the message's custom content
 * in the intent extra "tpush_custom_content", which onActivityStarted hands back once.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {
    static final String EXTRA_CUSTOM_CONTENT = "tpush_custom_content";

    public static void registerPush(Context context, String account) {
        registerPush(context, account, null);
    }

    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        final String token = XGPushConfig.getToken(context);
        boolean bound = account != null && account.length() > 0;
        if (bound) {
            context.getApplicationContext().getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE)
                    .edit().putString("account", "*".equals(account) ? "" : account).commit();
        }
        if (callback != null) {
            final boolean ok = bound;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        callback.onSuccess(token, 0);
                    } else {
                        callback.onFail(token, 2, "account is empty");
                    }
                }
            });
        }
    }

    /** The notification that opened activity, or null when it was not opened from one. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(EXTRA_CUSTOM_CONTENT)) {
            return null;
        }
        String content = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        intent.removeExtra(EXTRA_CUSTOM_CONTENT);
        return new XGPushClickedResult(content);
    }
}
