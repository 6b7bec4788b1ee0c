/*
 * Stand-in for afinal's FinalBitmap (not served on Maven Central): loads an image URL off the main
 * thread, keeps the decoded bitmaps in a memory cache and shows the image in the view it was asked
 * for, unless the view has been given another URL meanwhile.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike afinal, bitmaps live only in an 8 MB memory cache with no disk cache, are decoded at full
 * size, and no loading or failure image is ever shown.
 */
public class FinalBitmap {
    private static FinalBitmap instance;

    private final Context context;
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Map<View, String> wanted = new WeakHashMap<>();
    private final ExecutorService loaders = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FinalBitmap create(Context context) {
        if (instance == null) {
            instance = new FinalBitmap(context);
        }
        return instance;
    }

    /** Shows the image at uri in view: as its bitmap for an ImageView, else as its background. */
    public void display(final View view, final String uri) {
        if (view == null || uri == null || uri.isEmpty()) {
            return;
        }
        wanted.put(view, uri);
        Bitmap cached = cache.get(uri);
        if (cached != null) {
            show(view, cached);
            return;
        }
        loaders.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            cache.put(uri, bitmap);
                        }
                        if (bitmap != null && uri.equals(wanted.get(view))) {
                            show(view, bitmap);
                        }
                    }
                });
            }
        });
    }

    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private static Bitmap load(String uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
