/*
 * Invite-friends screen that asks the server for a QR-code page URL and shows it in a WebView.
 * initView reads the saved token and calls getInviteData, which posts the token and a deviceId as
 * JSON from a new thread. The callback stores the parsed reply in myQRCodeUrlData and signals a
 * main-thread Handler: what 1 on a parsed reply, what 2 on failure. The Handler sets up the
 * WebView and loads the URL only when the reply code is 0, and a WebChromeClient drives the
 * progress bar.
 */
package com.example.zotaifinance.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.MyQRCodeUrlData;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private String token;
    private MyQRCodeUrlData myQRCodeUrlData;
    private ProgressBar pg1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        initView();
    }

    public void initView() {
        pg1 = (ProgressBar) findViewById(R.id.progressBar1);
        // The stored value is turned into a String, with "" as the default when no token was
        // saved, and sent unchanged.
        token = String.valueOf(SharePrefUtil.get(this, "token", ""));
        findViewById(R.id.iv_my_loan_back).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.toptext);
        textView.setText("邀请好友");
        webView = (WebView) findViewById(R.id.WebView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            @SuppressLint("WrongConstant")
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides only at 100; any lower value shows it and sets its progress.
                if (newProgress == 100) {
                    pg1.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    pg1.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    pg1.setProgress(newProgress);//设置进度值
                }
            }
        });
        // The request is sent once per onCreate.
        getInviteData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_my_loan_back:
                finish();
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }

    /*获取数据*/
    public void getInviteData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    // On a fresh JSONObject, accumulate stores each key as a plain value, just as
                    // put would.
                    json.accumulate("token", token);
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("user/selectMyQRCodeUrlUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            // A body not starting with "{" is not parsed, so no message is sent
                            // and myQRCodeUrlData keeps its earlier value.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                // The field is written before the message is sent, so
                                // handleMessage reads this reply.
                                myQRCodeUrlData = gson.fromJson(response, MyQRCodeUrlData.class);
                                handler.sendEmptyMessage(1);
                            } else {
                                ToastUtils.showToast(InviteFriendsActivity.this, "网络异常");
                            }
                        }
                    }, json);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Built with no Looper argument on the main thread, so its messages run on the UI thread where
     * the WebView may be touched.
     */
    Handler handler = new Handler() {
        @SuppressLint({"SetTextI18n", "WrongConstant"})
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // Any other code is ignored. A missing data object throws, and the catch
                        // below only prints it.
                        if (myQRCodeUrlData.getCode() == 0) {
                            String url = String.valueOf(myQRCodeUrlData.getData().getUrl());
                            // The settings, including JavaScript and DOM storage, are applied
                            // before loadUrl so the page loads with them.
                            WebSettings settings = webView.getSettings();
                            settings.setJavaScriptCanOpenWindowsAutomatically(true);
                            settings.setUseWideViewPort(true);
                            settings.setLoadWithOverviewMode(true);
                            settings.setJavaScriptEnabled(true);
                            settings.setSupportZoom(true);//启用或禁止WebView中会使缩放的手势
                            settings.setBuiltInZoomControls(true);
                            settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
                            settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置 缓存模式
                            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                            settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
                            settings.setDomStorageEnabled(true); // 开启DOM存储功能
                            webView.loadUrl(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    ToastUtils.showToast(InviteFriendsActivity.this, "网络异常！");
                    break;
                default:
                    break;
            }
        }
    };

    // 在活动销毁时清除缓存数据
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also deletes the WebView's disk cache files, not only the memory cache.
        webView.clearCache(true);
    }
}
