/*
 * Subclasses supply the layout, the title and which configuration value is the page address.
 * onCreate applies the first two and sets up the WebView and its progress bar, then getConfig asks
 * selectSetSysConfigUser for the configuration and loads the address url picks from the reply. A
 * failed request, a reply that is not JSON or a nonzero code ends in a toast and a blank page.
 */
package com.example.zotaifinance.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.SysconfigData;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web page whose address is one of the server's configuration values (selectSetSysConfigUser),
 * shown in a WebView under a title bar.
 */
public abstract class ConfigPageActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressBar pg1;

    /**
     * The layout must hold the ids toptext, iv_back, progressBar1 and webView that onCreate looks
     * up.
     */
    protected abstract int layout();

    protected abstract String title();

    /** The page's address among the configuration values. */
    protected abstract String url(SysconfigData.DataBean config);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        ((TextView) findViewById(R.id.toptext)).setText(title());
        findViewById(R.id.iv_back).setOnClickListener(this);
        pg1 = (ProgressBar) findViewById(R.id.progressBar1);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on, and the page is scaled to fit the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps links inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar hides once loading reaches 100 and shows again when a later load starts.
                pg1.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
                pg1.setProgress(progress);
            }
        });
        getConfig();
    }

    private void getConfig() {
        JSONObject json = new JSONObject();
        try {
            // The body carries only deviceId, with the same value 6 that CreditLoanActivity sends.
            json.accumulate("deviceId", "6");
            OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectSetSysConfigUser"), new StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    ToastUtils.showToast(ConfigPageActivity.this, "网络异常！");
                }

                @Override
                public void onResponse(String response) {
                    // A reply that doesn't start with { is treated as an error page and never
                    // reaches Gson.
                    if (!response.startsWith("{")) {
                        ToastUtils.showToast(ConfigPageActivity.this, "网络异常");
                        return;
                    }
                    SysconfigData config = new Gson().fromJson(response, SysconfigData.class);
                    // Success needs code 0 and data; url then picks the subclass's address from
                    // that data.
                    if (config.getCode() == 0 && config.getData() != null) {
                        webView.loadUrl(String.valueOf(url(config.getData())));
                    } else {
                        ToastUtils.showToast(ConfigPageActivity.this, String.valueOf(config.getMessage()));
                    }
                }
            }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache, disk files included, when the screen goes.
        webView.clearCache(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
