/*
 * Shows a credit card web page in a WebView, taking the URL and the bank name from the starting
 * intent's extras. The title is the bank name followed by the suffix, or the suffix alone when the
 * name is empty. A progress bar tracks the page load. Both the back key and the back icon step
 * back through the WebView's history first and close the screen only when no page is left.
 */
package com.example.zotaifinance.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.utils.StringUtils;

//信用卡办理界面
public class CreditCardLoanDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar pg1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_loan_detail);
        initView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "WrongConstant"})
    public void initView() {
        pg1 = (ProgressBar) findViewById(R.id.progressBar1);
        TextView toptext = (TextView) findViewById(R.id.tv_toptext);
        String linkUrlPc = getIntent().getStringExtra("linkUrlPc");
        String bankName = getIntent().getStringExtra("bankName");
        if (StringUtils.isEmpty(bankName)) {
            toptext.setText("信用卡");
        } else {
            toptext.setText(bankName + "信用卡");
        }
        webView = (WebView) findViewById(R.id.webView);
        findViewById(R.id.iv_credit_card_back).setOnClickListener(this);
        WebSettings settings = webView.getSettings();

        // JavaScript is turned on here and DOM storage below, so the page's scripts and local
        // storage work.
        webView.setVerticalScrollBarEnabled(false);
        settings.setSupportZoom(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);

        // Lets the page's scripts open windows without a user tap.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Wide viewport with overview mode lays the page out at its own viewport width and then
        // zooms out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);

        // 支持缩放
        settings.setSupportZoom(true);
        // 启用内置缩放装置
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        // 缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 网页自适应手机屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        webView.loadUrl(linkUrlPc);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For a URL containing "/mproduct-", returning true stops the WebView from loading
                // it and nothing else opens it, so such links do nothing. Every other URL loads
                // inside this WebView.
                if (url.contains("/mproduct-")) {
                    return true;
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100; the bar is hidden at 100 and shown with the current
                // value below that.
                if (newProgress == 100) {
                    pg1.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    pg1.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    pg1.setProgress(newProgress);//设置进度值
                }

            }
        });

    }


    @Override                       //安卓自带的回退键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while there is history to go back to; otherwise the
        // default handling closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also removes the cached files on disk, not just the memory cache.
        webView.clearCache(true);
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

    //返回值和finish()
    public void isWebView() {
        // Follows the same rule as onKeyDown, so the back icon and the back key behave alike.
        if (webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
        } else {
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
