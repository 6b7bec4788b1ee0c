/*
 * Stand-in for XG's push servers (Tencent XG push is not served on Maven Central; a push service, so a
 * plain stand-in): show delivers one notification to this device, as a broadcast with the stand-in's
 * action to the app's receiver (an XGPushBaseReceiver declared in its manifest).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

public class XGPushServer {
    public static void show(Context context, long msgId, String title, String content) {
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_SHOWED).setPackage(context.getPackageName())
                .putExtra("msgId", msgId).putExtra("title", title).putExtra("content", content));
    }
}
