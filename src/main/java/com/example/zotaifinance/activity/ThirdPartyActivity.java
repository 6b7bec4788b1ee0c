/*
 * Shows the page from the intent extra thirdPartyPlatFormApplyUrl in a WebView with JavaScript and
 * DOM storage on. The title is CompanyRootName, or CompanyName when that is empty. A progress bar
 * follows loading, and both the back key and the back icon step back through the page history
 * before the screen closes. The WebView is detached and destroyed along with the activity.
 */
package com.example.zotaifinance.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.utils.StringUtils;

public class ThirdPartyActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar pg1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party);
        initView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "WrongConstant"})
    public void initView() {

        TextView toptext = (TextView) findViewById(R.id.tv_toptext);
        pg1 = (ProgressBar) findViewById(R.id.progressBar1);
        String thirdPartyPlatFormApplyUrl = getIntent().getStringExtra("thirdPartyPlatFormApplyUrl");
        String CompanyRootName = getIntent().getStringExtra("CompanyRootName");
        String CompanyName = getIntent().getStringExtra("CompanyName");

        if (StringUtils.isEmpty(CompanyRootName)) {
            toptext.setText(CompanyName);
        } else {
            toptext.setText(CompanyRootName);
        }

        webView = (WebView) findViewById(R.id.webView);
        findViewById(R.id.iv_credit_card_back).setOnClickListener(this);

        WebSettings settings = webView.getSettings();
        webView.setVerticalScrollBarEnabled(false);
        settings.setSupportZoom(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//缓存模式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//把图片调整到适合webview的大小
        // 自适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);//DOM存储API
        webView.loadUrl(thirdPartyPlatFormApplyUrl);//载入地址
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading that URL, so links containing
                // "/mproduct-" do not navigate, and all other links open inside the WebView.
                return url.contains("/mproduct-");
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @SuppressLint("WrongConstant")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100; the bar hides only at 100 and appears again when a
                // new load reports less.
                if (newProgress == 100) {
                    pg1.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    pg1.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    pg1.setProgress(newProgress);//设置进度值
                }
            }

        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while there is page history; on the first page it falls through to
        // the default back handling, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache, then detaches the view from its parent before calling destroy, because
        // a WebView should not be destroyed while still attached.
        webView.clearCache(true);
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_credit_card_back:
                isWebView();
                break;
            default:
                break;

        }
    }

    /**
     * Uses the same back rule as the back key: go back in history when possible, otherwise close
     * the screen with no animation.
     */
    public void isWebView() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
