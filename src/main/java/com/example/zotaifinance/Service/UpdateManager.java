/*
 * Downloads a URL into a file on a new thread per call and relays every report through one
 * main-looper Handler, so the listener runs on the main thread in posting order: onStarted, then
 * progress, then onFinished or onFailure. download does the transfer and throws on a bad status,
 * short body or I/O error; startDownloads turns any such throw into deleting the file and a
 * failure report.
 */
package com.example.zotaifinance.Service;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an update file on a thread of its own and tells the listener, on the main thread, that
 * it started, each new whole percent, that it finished (with the size) or that it failed.
 */
public class UpdateManager {
    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static UpdateManager instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    private UpdateManager() {
    }

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /** Downloads url into filePath, reporting to listener. */
    public void startDownloads(final String url, final String filePath, final UpdateDownloadListener listener) {
        // Each call starts its own thread, and nothing here orders one call against another.
        new Thread() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStarted();
                    }
                });
                File file = new File(filePath);
                try {
                    final int size = download(url, file, listener);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinished(size, url);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    // Deleting the file keeps no partial download at filePath; RuntimeException is
                    // caught too, such as the ClassCastException thrown at the cast in download
                    // for a URL whose connection is not an HttpURLConnection.
                    e.printStackTrace();
                    file.delete();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure();
                        }
                    });
                }
            }
        }.start();
    }

    private int download(final String url, File file, final UpdateDownloadListener listener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Five seconds to connect and fifteen between reads; either timeout ends in an IOException
        // and so a failure report.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            // getContentLength gives -1 when the server sends no length; then no progress is
            // posted and the size check below is skipped.
            long length = conn.getContentLength();
            // Creates missing parent folders so FileOutputStream can open the file.
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            int total = 0;
            // Starts at -1 so the first chunk always reports, even at 0 percent.
            int shown = -1;
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    total += n;
                    // Multiplies in long so total*100 can't overflow int; for example, 8192 of
                    // 200000 bytes gives 819200/200000 = 4.
                    final int percent = length > 0 ? (int) (total * 100L / length) : 0;
                    // Posts only when the whole percent changes, not once per 8 KB chunk.
                    if (length > 0 && percent != shown) {
                        shown = percent;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgressChanged(percent, url);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A body shorter or longer than the announced length counts as a failure.
            if (length > 0 && total != length) {
                throw new IOException("got " + total + " of " + length + " bytes");
            }
            return total;
        } finally {
            conn.disconnect();
        }
    }

    private void post(Runnable report) {
        main.post(report);
    }
}
