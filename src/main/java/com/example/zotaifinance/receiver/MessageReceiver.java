/*
 * Records each push notification at the moment it is shown. It stamps the message id, title and
 * content with the current time and hands them to NotificationService for storing.
 */
package com.example.zotaifinance.receiver;

import android.content.Context;

import com.example.zotaifinance.common.NotificationService;
import com.example.zotaifinance.db.XGNotification;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushShowedResult;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's push receiver: each notification shown is kept in NotificationService's store, which
 * 我的消息 (MyNewsActivity) lists.
 */
public class MessageReceiver extends XGPushBaseReceiver {
    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult result) {
        // The time comes from the device clock in its default time zone, as 24-hour "yyyy-MM-dd
        // HH:mm:ss". It is not read from the push itself.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        NotificationService.getInstance(context)
                .save(new XGNotification(result.getMsgId(), result.getTitle(), result.getContent(), time));
    }
}
