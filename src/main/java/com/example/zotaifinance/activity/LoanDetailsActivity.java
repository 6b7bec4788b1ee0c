/*
 * Shows one news article in a WebView, loaded from the stored "newUrlMobile" prefix followed by
 * the "newsId" extra, with a progress bar, a share button and a like button. initView sets the
 * stored "good" flag to "0", reads the token and URLs from SharePrefUtil, sets up the WebView and
 * sends getLook, whose reply is ignored. A like runs the page's likeNews script, changes the icon
 * and calls getDianZanData. That method posts from a background thread and puts the parsed reply
 * in thumbsUpData for the handler. If the reply's code is 0, the handler locks the button, plays
 * an animation and stores "good" as "1". The back button steps through the WebView's history
 * before the activity finishes with result code 6.
 */
package com.example.zotaifinance.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.ThumbsUpData;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanDetailsActivity extends BaseActivity implements View.OnClickListener {
    private String title;
    private String subTitle;
    /**
     * URL prefix read from preferences, defaulting to an empty string; the article URL is this
     * prefix with newsId appended.
     */
    private String newUrlMobile;
    private WebView newWebView;
    private ImageView iv_share;
    private ImageView iv_dianzan;
    private String newsId;
    private String token;
    /**
     * Same URL that is loaded into the WebView; it is used as the link for sharing.
     */
    private String newUrl;
    private String newImgUrl;
    /**
     * Written by the like callback and read by the handler when message 1 arrives; each reply
     * overwrites it.
     */
    private ThumbsUpData thumbsUpData;
    private ProgressBar pg1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_details);
        initView();
    }
    @SuppressLint("SetJavaScriptEnabled")
    public void initView(){
        //重置点赞状态
        SharePrefUtil.put(LoanDetailsActivity.this, "good", "0");

        pg1=(ProgressBar)findViewById(R.id.progressBar1);
        // Wrapped in String.valueOf so the stored value is always handled as text, defaulting to
        // "" when no token is stored.
        token = String.valueOf(SharePrefUtil.get(LoanDetailsActivity.this,"token",""));
        newsId = getIntent().getStringExtra("newsId");
        title = getIntent().getStringExtra("title");
        subTitle = getIntent().getStringExtra("subTitle");
        newUrlMobile = SharePrefUtil.get(LoanDetailsActivity.this,"newUrlMobile","").toString();
        newImgUrl = SharePrefUtil.get(LoanDetailsActivity.this,"newImgUrl","").toString();
        newUrl = newUrlMobile+newsId;
        newWebView = (WebView) findViewById(R.id.newWebView);
        findViewById(R.id.iv_novice_back).setOnClickListener(this);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);
        iv_dianzan = (ImageView) findViewById(R.id.iv_dianzan);
        iv_dianzan.setOnClickListener(this);

        WebSettings settings = newWebView.getSettings();
        newWebView.setVerticalScrollBarEnabled(false);
        settings.setSupportZoom(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // A wide viewport together with overview mode fits the page to the screen width; several
        // of these settings are set twice with the same value.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Needed for the javascript:likeNews() call that the like button loads into the page.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);  //支持缩放
        settings.setBuiltInZoomControls(true); //设置内置的缩放控件
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); //默认缓存模式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);


        newWebView.loadUrl(newUrlMobile + newsId);
        // Returning true cancels a navigation, so links whose URL contains "/mproduct-" do
        // nothing; all other links load inside this WebView.
        newWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("/mproduct-")){
                    return true;
                }
                return false;
            }
        });
        newWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the page has finished loading and the bar is hidden; below that it shows
                // the current percentage.
                if (newProgress == 100) {
                    pg1.setVisibility(View.GONE);
                } else {
                    pg1.setVisibility(View.VISIBLE);
                    pg1.setProgress(newProgress);
                }

            }

        });
        getLook();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode. Because 0 equals Activity.RESULT_CANCELED, this
        // branch also runs when a started activity returns without setting a result; it re-reads
        // the token and makes the share button clickable.
        switch (resultCode){
            case 0:
                token = String.valueOf(SharePrefUtil.get(LoanDetailsActivity.this,"token",""));
                iv_share.setClickable(true);
                break;

        }
    }
    //重写返回键，点击返回网页上一级
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes back through web history first. With no history left, it
        // falls through to the default handling, which finishes without the result code 6 that
        // isWebView sets.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && newWebView.canGoBack()) {
            newWebView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also deletes the WebView's cached files on disk, not only the in-memory
        // cache.
        newWebView.clearCache(true);
        newWebView.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_novice_back:
                isWebView();
                break;
            case R.id.iv_share:
                showShare(newUrl);
                break;
            case R.id.iv_dianzan:
                // Runs the page's own likeNews function first, then the app sends its own like
                // request.
                newWebView.loadUrl("javascript:likeNews()");
                // The icon changes at once, before the server replies, and the handler does not
                // change it back.
                iv_dianzan.setImageDrawable(getResources().getDrawable(R.mipmap.news_23));
                getDianZanData();
                break;
        }
    }
    public class JavaScriptInterface {
        /**
         * Stored by the constructor; likeNews does not use it.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /** 网页调用点赞 */
        @JavascriptInterface
        public void likeNews() {
            // Because the method is marked @JavascriptInterface, page script can call it when the
            // object is exposed to the page; it runs the same request as the like button.
            getDianZanData();
        }
    }
    /**
     * The parameter hides the newUrl field and is used as the title link, the link and the site
     * address of the share.
     */
    private void showShare(final String newUrl) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(title);
        // 标题链接
        oks.setTitleUrl(newUrl);
        // 分享文本
        oks.setText(subTitle);
        // 图片地址
        oks.setImageUrl(newImgUrl);

        // 链接
        oks.setUrl(newUrl);
        // 评论
        oks.setComment("");
        // 网站名称
        oks.setSite("ShareSDK");
        // 网站地址
        oks.setSiteUrl(newUrl);

        // 启动分享GUI
        oks.show(this);
    }
    /**
     * 点赞
     */
    public void getDianZanData() {


        new Thread() {
            public void run() {
                super.run();
                // Re-reads the token on every like, so a token saved after this screen opened is
                // still sent; this local variable hides the token field.
                String token = SharePrefUtil.get(LoanDetailsActivity.this, "token","").toString();
                JSONObject json = new JSONObject();
                try {
                    // Both branches put a "token" key in the body, with an empty string when no
                    // token is stored.
                    if(StringUtils.isEmpty(token)){
                        json.accumulate("token", "");
                    }else{
                        json.accumulate("token", token);
                    }
                    json.accumulate("newsId", newsId);
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance()
                            .postAsynJsonAndHeader(MyApplication.FullAppUrl("likeNewsUser")
                                    ,new StringCallback() {
                                        @Override
                                        public void onFailure(Request request, IOException e) {
                                            handler.sendEmptyMessage(2);
                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            if(response.startsWith("{")) {
                                                Gson gson = new Gson();
                                                thumbsUpData = gson.fromJson(response, ThumbsUpData.class);
                                                handler.sendEmptyMessage(1);
                                            }else {
                                                // A reply that is not JSON only shows a toast, and
                                                // the handler is not told.
                                                ToastUtils.showToast(LoanDetailsActivity.this,"网络异常");
                                            }
                                        }

                                    },json);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 浏览量
     */
    public void getLook() {


        // Both callbacks are empty, so nothing on screen depends on whether this request succeeds.
        new Thread() {
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("newsId", newsId);
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance()
                            .postAsynJsonAndHeader(MyApplication.FullAppUrl("selectNewsFromIdUser")
                                    ,new StringCallback() {
                                        @Override
                                        public void onFailure(Request request, IOException e) {
                                        }

                                        @Override
                                        public void onResponse(String response) {

                                        }

                                    },json);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    try {
                        // A non-zero code, or an exception such as a null reply, leaves the button
                        // clickable and "good" unchanged.
                        if(thumbsUpData.getCode() == 0){
                            iv_dianzan.setClickable(false);
                            iv_dianzan.startAnimation(AnimationUtils.loadAnimation(LoanDetailsActivity.this, R.anim.dianzan_anim));
                            SharePrefUtil.put(LoanDetailsActivity.this, "good", "1");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    //处理异常
                    ToastUtils.showToast(LoanDetailsActivity.this,"网络异常！");
                    break;
            }


        }
    };

    /**
     * 网页事件的处理  返回上一级
     */
    public void isWebView(){
        if (newWebView.canGoBack()){
            newWebView.goBack();
        }else{
            Intent intent = new Intent();
            // Result code 6 tells the calling activity that the user left through this button.
            setResult(6,intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }



}
