/*
 * Downloads an update APK in a started service and shows its progress as a status-bar
 * notification. onCreate reads the stored "versionName" int from the "config" preferences and
 * fixes the target path under external storage. Each start command reads the "apkUrl" extra and
 * hands the URL and path to UpdateManager together with a listener. Progress callbacks rebuild
 * notification id 0 each time. When the download finishes, the service stops itself and opens the
 * package installer on the saved file; on failure it posts a final notification and stops.
 */
package com.example.zotaifinance.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.example.zotaifinance.R;
import com.example.zotaifinance.costomView.MyApplication;

import java.io.File;

public class DownLoadApkService extends Service {
    private SharedPreferences sp;
    private String apkURL;
    private NotificationManager notificationManager;
    /**
     * Built from filePath in onCreate. The finish handler uses it to build the installer Uri,
     * while getContentIntent makes its own File from filePath.
     */
    File file = null;
    private String filePath;
    /**
     * Read once in onCreate and defaults to 0 when the key is absent, so with no stored value the
     * path ends in "/updata0.apk".
     */
    int versionName;

    @Override
    public IBinder onBind(Intent intent) {
        // The service works only through startService; any attempt to bind to it throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 建议在onCreate方法里面只做只执行一次的操作，
     * 多次执行的方法放在onStartcommit里，
     * 如每次执行startService(intent) ,会执行该方法
     */

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default value returned by super is sticky, so the system can restart the service
        // with a null intent. In that case a toast is shown and the service stops without
        // downloading.
        if (intent == null) {
            Toast.makeText(MyApplication.context, "更新包下载失败!", Toast.LENGTH_SHORT).show();
            stopSelf();
        } else {
            apkURL = intent.getStringExtra("apkUrl");
            // Every start command calls UpdateManager again with the same filePath, even if an
            // earlier download is still in progress.
            startDownload();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 在通知栏显示下载状态和进度
     */
    @SuppressLint("WrongConstant")
    private void notifyUser(String result, String reason, int progress) {
        //Notification是系统的muTiP框的功能显示，它是显示在状态栏的，Toast是显示在屏幕中部的。
        // 而且Toast是自动消失的，Notification是不会消失的，需要我们去取消他
        NotificationCompat.Builder build = new NotificationCompat.Builder(this);//创建用户对象通知的Bulider.
        build.setSmallIcon(R.mipmap.logo)//设置通知小ICON
                .setContentText("下载完成后点击安装")//显示的内容
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))//设置通知大ICON
                .setContentTitle("金楔花端更新安装!");//设置通知标题

        //这里判断如果进度超出0的时候才显示进度条。
        if (progress > 0 && progress < 100) {
            build.setProgress(100, progress, false);

        } else {
            build.setProgress(0, 0, false);
        }

        build.setAutoCancel(true);//点击后是否自动移除消息
        build.setWhen(System.currentTimeMillis());//显示时间
        build.setTicker(result);//通知首次出现在通知栏，带上升动画的效果
        // Tapping opens the installer only once progress reaches 100. Before that the notification
        // carries an empty intent that starts nothing specific.
        build.setContentIntent(progress >= 100 ? getContentIntent() : PendingIntent.getActivity(this, 0,
                new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));      //点开后详细实现更新内容

        Notification mNotification = build.build();//建立通知
        // The fixed id 0 makes each call replace the previous notification instead of adding a new
        // one.
        notificationManager.notify(0, mNotification);//发送播出
    }


    @SuppressLint("WrongConstant")
    public PendingIntent getContentIntent() {

        File apkFile = new File(filePath);
        //邮件、短信拨号等系统自己本身的事件就直接用Intent action去找对应的papkage

        Intent intent = new Intent(Intent.ACTION_VIEW);
        //标志的目标活动如果已经运行的时候它应该被放置在历史的活动堆栈上。
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()), "application/vnd.android.package-archive");

     /* PendingIntent是一种待处理的Intent,用于某个事件发生后执行这个Intent。通常是用于通知（Notification）。
     简单的来说，它有点类似与Intent，但它包含的信息更多。*/

        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);//更改、添加
    }


    /**
     * 每次创建startService就会调用 onCreate()方法
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {

        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);//创建对象NotificationManager
        //创建存放配置参数的SharedPreferences
        sp = getSharedPreferences("config", MODE_PRIVATE);
        versionName = sp.getInt("versionName", 0);
        // filePath and file are fixed here before any start command arrives, so startDownload
        // relies on onCreate having run first.
        filePath = Environment.getExternalStorageDirectory() + "/updata" + versionName + ".apk";
        file = new File(filePath);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        UpdateManager.getInstance().startDownloads(apkURL, filePath, new UpdateDownloadListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgressChanged(int progress, String downloadUrl) {
                notifyUser("正在下载!", "正在下载!", progress);

            }

            @Override
            public void onFinished(int completeSize, String downloadUrl) {
                notifyUser("下载完成!", "下载完成!", 100);
                // stopSelf comes before startActivity; the install intent is still sent from this
                // callback afterwards.
                stopSelf();
                //下载完成跳转下载安装界面
                Intent intent = new Intent();
                //执行动作
                intent.setAction(Intent.ACTION_VIEW);
                //执行的数据类型
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                //在新任务中打开，且不显示在最近任务列表中
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                //开始活动
                startActivity(intent);
            }

            @Override
            public void onFailure() {
                // Progress 0 removes the bar and keeps the tap intent empty.
                notifyUser("下载失败!", "下载失败原因!", 0);
                stopSelf();
            }
        });
    }

}
