/*
 * Sends JSON bodies as POST requests through one shared OkHttpClient and hands each reply back on
 * the main thread. getInstance builds the single manager on first use. postAsynJsonAndHeader
 * builds the request, enqueues it, and on an OkHttp worker thread either reads the whole body into
 * a string or catches the read failure. Either way the result is posted through a Handler bound to
 * the main looper. Any HTTP status reaches onResponse; only I/O problems reach onFailure, with the
 * original request.
 */
package com.example.zotaifinance.https;

import android.os.Handler;
import android.os.Looper;

import com.example.zotaifinance.callback.StringCallback;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's one HTTP client. Requests go out on OkHttp's threads; their answers are handed to the
 * callback on the main thread, since the callbacks touch views.
 */
public class OkHttpClientManager {
    /**
     * Content type of every POST body; UTF-8 means non-ASCII JSON text is encoded as UTF-8 bytes.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClientManager instance;
    /**
     * Shared by every call, so all requests use one client's connections and threads.
     */
    private final OkHttpClient client;
    /**
     * Bound to the main looper; posting to it moves callback work off OkHttp's worker threads.
     */
    private final Handler delivery = new Handler(Looper.getMainLooper());

    private OkHttpClientManager() {
        // A connection slower than 15 s to open, or a read waiting more than 30 s, ends the call
        // in onFailure.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * synchronized so two threads calling at once cannot each create a manager.
     */
    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    /** Posts the JSON object to url and hands the reply's body to callback. */
    public void postAsynJsonAndHeader(String url, final StringCallback callback, JSONObject json) {
        // json must not be null, because toString is called on it here on the caller's thread.
        final Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json.toString()))
                .build();
        // enqueue returns at once; both methods below run later on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // string() reads and consumes the whole body on the worker thread, so the main
                    // thread gets a finished string and the body cannot be read again.
                    final String body = response.body().string();
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    // A body that fails to read is reported like a network failure, so the
                    // callback gets onFailure and never onResponse for this call.
                    onFailure(call, e);
                } finally {
                    // Closing in finally frees the connection whether the read worked or threw.
                    response.close();
                }
            }
        });
    }
}
