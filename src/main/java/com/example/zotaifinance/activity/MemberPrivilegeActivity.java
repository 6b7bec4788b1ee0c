/*
 * Shows a web page inside the screen, with a top progress bar and a back button; the page address
 * is kept in shared preferences under "memberPrivilegeUrl". initView sets up the WebView, starts
 * the load and attaches a progress listener, and onDestroy clears the page cache.
 */
package com.example.zotaifinance.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.utils.SharePrefUtil;

/**
 * 会员特权界面
 */
public class MemberPrivilegeActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The field has the same name as the class. Where an expression is expected, "WebView" means
     * this field; where a type is expected, as in the cast and the listener parameter, it means
     * the class.
     */
    private WebView WebView;
    private ProgressBar pg1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_privilege);
        initView();
    }
    @SuppressLint("WrongConstant")
    public void initView() {
        pg1 = (ProgressBar) findViewById(R.id.progressBar1);
        findViewById(R.id.iv_my_loan_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.toptext)).setText("会员特权");
        WebView=(WebView)findViewById(R.id.WebView);
        WebSettings webSettings = WebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        //设置支持js
        webSettings.setJavaScriptEnabled(true);
        //设置支持放大缩小
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // If the preference is absent, the empty-string default is returned. Appending "" turns
        // whatever object is stored into a String for loadUrl.
        WebView.loadUrl(SharePrefUtil.get(this,"memberPrivilegeUrl","")+"");

        WebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100. Below 100 the bar is shown at the current value (40
                // shows a bar at 40), and at 100 it is hidden.
                if (progress == 100) {
                    pg1.setVisibility(View.GONE);
                } else {
                    pg1.setVisibility(View.VISIBLE);
                    pg1.setProgress(progress);
                }
            }
        });
         }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also removes cached files on disk, not only memory, when the screen closes.
        WebView.clearCache(true);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_my_loan_back:
                finish();
                // Zero for both animations closes the screen with no transition.
                overridePendingTransition(0, 0);
                break;
        }
    }
}
