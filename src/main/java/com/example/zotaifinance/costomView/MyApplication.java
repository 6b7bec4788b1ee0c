package com.example.zotaifinance.costomView;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.utils.SharePrefUtil;

import net.tsz.afinal.FinalBitmap;

/**
 * The app's Application: keeps the application context for the screens and helpers that need one
 * outside an activity.
 */
public class MyApplication extends Application {
    public static Context context;

    /** The server's address (res/values server_url) followed by the call's path. */
    public static String FullAppUrl(String path) {
        return context.getString(R.string.server_url) + path;
    }

    /** Shows the server's image of imgId (pref filePrefix + imgId) in imageView. */
    public static void getImgUrl(Context context, String imgId, ImageView imageView) {
        FinalBitmap.create(context).display(imageView, SharePrefUtil.get(context, "filePrefix", "") + imgId);
    }

    /** As getImgUrl: the adapters' name for it. */
    public static void setImg(Context context, String imgId, ImageView imageView) {
        getImgUrl(context, imgId, imageView);
    }

    /**
     * The text in full-width (SBC) characters: the space becomes U+3000, the other printable ASCII
     * characters move to U+FF01..U+FF5E.
     */
    public static String ToSBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > ' ' && c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
