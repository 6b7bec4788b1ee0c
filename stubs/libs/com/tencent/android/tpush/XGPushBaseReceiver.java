/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush, not served on Maven Central): a push
 * service, so a plain stand-in. The app's push receiver extends this and is declared in the app's
 * manifest for the stand-in's action; XGPushServer's broadcasts reach it there.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    /** The stand-in's action: a notification was shown on the device. */
    public static final String ACTION_SHOWED = "com.tencent.android.tpush.stub.NOTIFICATION_SHOWED";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_SHOWED.equals(intent.getAction())) {
            onNotificationShowedResult(context, new XGPushShowedResult(intent.getLongExtra("msgId", 0),
                    intent.getStringExtra("title"), intent.getStringExtra("content")));
        }
    }

    /** A notification was shown to the user. */
    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);
}
