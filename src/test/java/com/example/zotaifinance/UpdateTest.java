/*
 * Checks the app's update download in two ways: by driving UpdateManager directly with a listener
 * that logs each callback, and by starting DownLoadApkService through Robolectric. The service is
 * judged by its notification, by whether it stopped itself, and by the installer intent it starts.
 * setUp calls Net.server() and takes server_url as the base of the download URLs.
 */
package com.example.zotaifinance;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.zotaifinance.Service.DownLoadApkService;
import com.example.zotaifinance.Service.UpdateDownloadListener;
import com.example.zotaifinance.Service.UpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update download: DownLoadApkService over UpdateManager, against the stand-in's update file. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private String base;

    @Before
    public void setUp() {
        Net.server();
        base = app.getString(R.string.server_url);
    }

    /**
     * Puts the URL under the apkUrl extra and runs onStartCommand with flags 0 and startId 1.
     */
    private ServiceController<DownLoadApkService> startService(String url) {
        Intent intent = new Intent(app, DownLoadApkService.class).putExtra("apkUrl", url);
        return Robolectric.buildService(DownLoadApkService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Reads the notification posted with id 0 from the shadow NotificationManager; this is null
     * until one is posted.
     */
    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(0);
    }

    @Test
    public void downloadReportsStartRisingPercentsAndTheSize() {
        // Each callback is logged as a string: start, each progress percent, done plus the size,
        // or fail.
        final List<String> events = new ArrayList<>();
        File file = new File(app.getCacheDir(), "u.apk");
        UpdateManager.getInstance().startDownloads(base + "download/update.apk", file.getPath(), new UpdateDownloadListener() {
            public void onStarted() {
                events.add("start");
            }

            public void onProgressChanged(int progress, String downloadUrl) {
                events.add(String.valueOf(progress));
            }

            public void onFinished(int completeSize, String downloadUrl) {
                events.add("done " + completeSize);
            }

            public void onFailure() {
                events.add("fail");
            }
        });
        // The wait ends only when the last entry is a done entry, so a fail entry does not end it.
        Net.await(() -> !events.isEmpty() && events.get(events.size() - 1).startsWith("done"));
        assertEquals("start", events.get(0));
        int last = -1;
        // Entries between the first and the last must be progress values, each strictly above the
        // one before; parseInt throws on any non-number entry.
        for (String e : events.subList(1, events.size() - 1)) {
            assertTrue(Integer.parseInt(e) > last);
            last = Integer.parseInt(e);
        }
        // 100 is the final percent the download must report.
        assertEquals(100, last);
        // More than four entries means start, done and at least three progress reports.
        assertTrue(events.size() > 4);
        // The reported size must equal the number of bytes written to u.apk.
        assertEquals("done " + file.length(), events.get(events.size() - 1));
    }

    @Test
    public void serviceShowsTheFinishedDownloadAndOpensTheInstaller() {
        ServiceController<DownLoadApkService> service = startService(base + "download/update.apk");
        // The ticker text 下载完成! marks the finished download.
        Net.await(() -> notification() != null && "下载完成!".contentEquals(notification().tickerText));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's URI points at the downloaded file, which must be more than 300000 bytes
        // long.
        assertTrue(new File(install.getData().getPath()).length() > 300000);
    }

    @Test
    public void aMissingFileOrNoIntentIsReportedAsAFailure() {
        // Downloading none.apk must fail: the service posts 下载失败!, stops itself and starts no
        // installer.
        ServiceController<DownLoadApkService> service = startService(base + "download/none.apk");
        Net.await(() -> notification() != null && "下载失败!".contentEquals(notification().tickerText));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A service started with a null intent must report the failure as a toast instead.
        DownLoadApkService restarted = Robolectric.buildService(DownLoadApkService.class).create().get();
        restarted.onStartCommand(null, 0, 2);
        assertEquals("更新包下载失败!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
