/*
 * Runs the settings screen: links to messages and about pages, a push-notification toggle, and
 * logout. The toggle, when switched on, binds push to the stored userId only if both token and
 * userId are stored; when switched off it registers with the account "*". Logout needs a stored
 * token, asks for confirmation, then getOutlogin posts the stored phone to "logoutUser" from a
 * background thread. The parsed reply goes into outLoginData, and the handler clears the saved
 * login preferences on code 0.
 */
package com.example.zotaifinance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.costomView.SelfDialog;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.OutLoginData;
import com.example.zotaifinance.utils.ActivityManagerUtils;
import com.example.zotaifinance.utils.JumpUtil;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.SystemUtils;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

//设置页面
public class SetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * A new dialog is built on each logout tap with a stored token; its listeners use this field
     * to dismiss it.
     */
    private SelfDialog selfDialog;
    /**
     * Set by the logout callback before message 1 is sent, and read only by handler case 1.
     */
    private OutLoginData outLoginData; //退出登录

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initView();
    }

    public void initView() {
        findViewById(R.id.tv_my_account).setOnClickListener(this);
        findViewById(R.id.rl_quit).setOnClickListener(this);
        findViewById(R.id.iv_set_back).setOnClickListener(this);
        findViewById(R.id.tv_about_us).setOnClickListener(this);
        findViewById(R.id.rl_quit).setOnClickListener(this);
        ToggleButton mTogBtn=(ToggleButton)findViewById(R.id.mTogBtn);
        // Called only when the checked state changes, not for the state the layout sets initially.
        mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
                if (ischeck) {
                    String token = String.valueOf(SharePrefUtil.get(SetActivity.this, "token", ""));
                    String userId = String.valueOf(SharePrefUtil.get(SetActivity.this,"userId",""));
                    // With no token or no saved userId, turning the toggle on does nothing.
                    if (!StringUtils.isEmpty(token)&&!StringUtils.isEmpty(userId)) {
                        XGPushManager.registerPush(SetActivity.this, userId,new XGIOperateCallback(){
                            @Override
                            public void onSuccess(Object data, int flag) {
                                Log.d("TPush", "注册成功，设备token为：" + data);
                            }
                            @Override
                            public void onFail(Object data, int errCode, String msg) {
                                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                            }
                        });
                    }
                } else {
                    // The same "*" registration is also made on successful logout.
                    XGPushManager.registerPush(MyApplication.context,"*");
                }
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_my_account: //我的消息
                JumpUtil.jumpTo(this, MyNewsActivity.class);
                break;
            case R.id.tv_about_us://关于我们
                JumpUtil.jumpTo(this, AboutUsActivity.class);
                break;
            case R.id.rl_quit://退出登录按钮
                String token = String.valueOf(SharePrefUtil.get(this, "token", ""));
                // Without a stored token the tap does nothing, as no one is logged in.
                if (!StringUtils.isEmpty(token)) {
                /*退出当前用户提示*/
                    selfDialog = new SelfDialog(this);
                    selfDialog.setTitle("温馨提示");
                    selfDialog.setMessage("确定退出登录？");
                    selfDialog.setYesOnclickListener("确定", new SelfDialog.onYesOnclickListener() {
                        public void onYesClick() {
                            selfDialog.dismiss();
                            // The dialog is dismissed before the request starts, so a second tap
                            // is possible only after this one returns.
                            getOutlogin();
                        }
                    });
                    selfDialog.setNoOnclickListener("取消", new SelfDialog.onNoOnclickListener() {
                        public void onNoClick() {
                            selfDialog.dismiss();
                        }
                    });
                    selfDialog.show();
                }
                break;
            case R.id.iv_set_back://返回key
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    /*退出登录
    */
    public void getOutlogin() {
        new Thread() {
            public void run() {
                super.run();
                SystemUtils.getVersionModel(SetActivity.this);
                // The phone saved at login or registration is sent as "username"; if none is
                // saved, "" is sent.
                String phone = String.valueOf(SharePrefUtil.get(SetActivity.this, "phone", ""));
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("username", phone);
                    // deviceId is the same fixed "6" used in registration.
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("logoutUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(2);
                        }
                        @Override
                        public void onResponse(String response) {
                            // Only a body starting with "{" is parsed; any other body shows a
                            // logout failed toast.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                outLoginData = gson.fromJson(response, OutLoginData.class);
                                handler.sendEmptyMessage(1);
                            } else {
                                ToastUtils.showToast(SetActivity.this, "退出登录失败");
                            }
                        }
                    }, json);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (IllegalStateException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Created on the main thread, so its cases run on the UI thread: 1 is the logout reply, 2 a
     * network failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //退出登录
                    {
                        // Code 0 clears the login preferences; "ischeck" is stored as a boolean
                        // false, while "icon" and "level" are reset to "1" and "0" instead of
                        // being emptied.
                        if (outLoginData.getCode() == 0) {
                            SharePrefUtil.put(SetActivity.this, "isCertRealName", "");
                            SharePrefUtil.put(SetActivity.this, "token", "");
                            SharePrefUtil.put(SetActivity.this, "phone", "");
                            SharePrefUtil.put(SetActivity.this, "ischeck", false);
                            SharePrefUtil.put(SetActivity.this, "isCertRealName", "");
                            SharePrefUtil.put(SetActivity.this, "Name", "");
                            SharePrefUtil.put(SetActivity.this, "icon", "1");
                            SharePrefUtil.put(SetActivity.this, "level", "0");
                            XGPushManager.registerPush(MyApplication.context,"*");
                            Intent intent = new Intent();
                            SetActivity.this.setResult(0, intent);
                            // Result code 0 is set first, then the activity manager closes this
                            // screen.
                            ActivityManagerUtils.getInstance().finishActivity(SetActivity.this);
                        } else {
                            // A non-zero code shows the server message and keeps the user logged
                            // in.
                            ToastUtils.showToast(SetActivity.this, outLoginData.getMessage().toString());
                        }
                    }
                    break;
                case 2: //网络异常
                    ToastUtils.showToast(SetActivity.this, "网络异常,退出失败！");
                    break;
            }
        }
    };

}
