/*
 * Reads the newsUrl and title extras and shows the title, or empty text when it is absent. The URL
 * loads in a JavaScript-enabled WebView. The back icon finishes the screen, while the back key
 * first walks the WebView's history.
 */
package com.example.zotaifinance.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.zotaifinance.R;

/**
 * A banner's page: the extra newsUrl in a WebView, under the extra title.
 */
public class ViewPagerImgActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_img);
        String url = getIntent().getStringExtra("newsUrl");
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.toptext)).setText(title == null ? "" : title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Without a newsUrl extra the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key steps back through visited pages and leaves the screen only when there is
        // no history.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
