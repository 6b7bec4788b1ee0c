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
import com.example.zotaifinance.utils.SharePrefUtil;

/**
 * 开通VIP: the server's VIP page (pref vipMobile, stored from the system configuration) in a
 * WebView. Becoming VIP is a payment made on that page; this screen changes nothing itself. The 我的
 * tab opens it for result 2 and on return redraws the VIP state from pref level, which the next
 * user-info fetch refreshes from the server.
 */
public class OpenVipActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressBar pg1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip);
        initView();
    }

    public void initView() {
        pg1 = (ProgressBar) findViewById(R.id.progressBar1);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.toptext)).setText("开通VIP");
        webView = (WebView) findViewById(R.id.WebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    pg1.setVisibility(View.GONE);
                } else {
                    pg1.setVisibility(View.VISIBLE);
                    pg1.setProgress(progress);
                }
            }
        });
        webView.loadUrl(String.valueOf(SharePrefUtil.get(this, "vipMobile", "")));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.clearCache(true);
    }
}
