/*
 * Runs the member sign-up screen, which requests an SMS code and then submits the registration.
 * Tapping the get-code view starts a 60-second countdown and calls getCode, which posts the phone
 * number from a background thread; a JSON reply is parsed into codeData, and message 3 makes the
 * handler save its captchaId in shared preferences. Tapping register checks the form, shows a
 * loading dialog and calls getRegisterMember, which reads that saved captchaId, posts everything
 * to "regUser" and parses the reply into loginTokenData for message 1. The SMS step must succeed
 * first, or the preference default "" is sent as captchaId.
 */
package com.example.zotaifinance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.LoadingDialog;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.CodeData;
import com.example.zotaifinance.javaBean.LoginTokenData;
import com.example.zotaifinance.utils.ActivityManagerUtils;
import com.example.zotaifinance.utils.CountDownTimerUtils;
import com.example.zotaifinance.utils.JumpUtil;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.SystemUtils;
import com.example.zotaifinance.utils.ToastUtils;
import com.example.zotaifinance.utils.ToolsUtils;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册会员
 */
public class RegisterMemberActivity extends BaseActivity implements View.OnClickListener {
    private EditText ed_name;
    private EditText ed_phone;
    private EditText ed_pwd;
    private ImageView iv_eye;  //密码是否可见
    /**
     * False while the password is masked; the eye icon flips it after swapping the transformation
     * method.
     */
    private boolean isShown = false;
    private EditText ed_invite_code;//邀请码
    private EditText ed_code;//验证码
    private TextView tv_getCode;//获取验证码
    /**
     * A new dialog is made for each registration attempt, and both network callbacks close it.
     */
    private LoadingDialog dialog;
    /**
     * Replaced by a fresh timer on each accepted get-code tap.
     */
    private CountDownTimerUtils mCountDownTimerUtils;
    /**
     * Assigned by the registration callback just before message 1 is sent, so the handler reads
     * the reply of the latest request.
     */
    private LoginTokenData loginTokenData;//注册的实体类
    /**
     * Assigned by the SMS callback just before message 3 is sent, and read only by that handler
     * case.
     */
    private CodeData codeData;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_member);
        initView();

    }

    /**
     * Routes clicks from five views (back, register, agreement, eye icon, get-code) to onClick and
     * sets the title bar text.
     */
    public void initView() {
        findViewById(R.id.login_back).setOnClickListener(this);
        findViewById(R.id.rl_register_member).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        TextView textView = (TextView)findViewById(R.id.toptext);
        textView.setText("注册会员");
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_pwd = (EditText) findViewById(R.id.ed_pwd);
        ed_invite_code = (EditText) findViewById(R.id.ed_invite_code);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        iv_eye.setOnClickListener(this);
        ed_code = (EditText) findViewById(R.id.ed_code);
        tv_getCode = (TextView) findViewById(R.id.tv_getCode);
        tv_getCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case handles one clickable view; an id that matches no case is ignored.
        switch (v.getId()) {
            case R.id.tv_getCode: //获取验证码
                //拿到手机号
                String phoneCode = ed_phone.getText().toString();
                //如果手机号为空的
                if (StringUtils.isEmpty(phoneCode)) {
                    ToastUtils.showToast(this, "请填写手机号");
                } else {
                    //计时器
                    mCountDownTimerUtils = new CountDownTimerUtils(tv_getCode, 60000, 1000);
                    // The countdown starts before the request is sent, so it runs its 60000 ms
                    // with 1000 ms ticks whether the request succeeds or fails.
                    mCountDownTimerUtils.start();
                    // Only emptiness is checked here; the mobile-number format check happens only
                    // at registration.
                    getCode(phoneCode);
                }
                break;
            case R.id.iv_eye: //密码是否可见
                // When the password is shown, switch back to masked dots; otherwise reveal it
                // while keeping line breaks hidden.
                if (isShown) {
                    iv_eye.setImageResource(R.mipmap.mima02);
                    ed_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    iv_eye.setImageResource(R.mipmap.mima1);
                    ed_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Flip the flag after the swap so the next tap takes the other branch.
                isShown = !isShown;
                ed_pwd.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = ed_pwd.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.rl_register_member: //注册
                String name = ed_name.getText().toString();
                String phone = ed_phone.getText().toString();
                String pwd = ed_pwd.getText().toString();
                String inviteCode = ed_invite_code.getText().toString();
                String code = ed_code.getText().toString();
                // Checks run in order name, phone, password, SMS code; only the first failure is
                // reported. The invite code is never checked and may be sent empty. A non-empty
                // phone that fails isMobileNum gets the same message as an empty one.
                if (StringUtils.isEmpty(name)) {
                    ToastUtils.showToast(this, "请填写用户名！");
                } else if (StringUtils.isEmpty(phone) || !StringUtils.isMobileNum(phone)) {
                    ToastUtils.showToast(this, "请填写手机号！");
                } else if (StringUtils.isEmpty(pwd)) {
                    ToastUtils.showToast(this, "请填写密码！");
                } else if (StringUtils.isEmpty(code)) {
                    ToastUtils.showToast(this, "请填写验证码！");
                } else {
                     dialog = new LoadingDialog(this, "正在注册...");
                    dialog.show();
                    // The password is passed through stringToMD5 before the request is built, so
                    // the raw text is not placed in the JSON.
                    getRegisterMember(name, phone, ToolsUtils.stringToMD5(pwd), inviteCode, code);
                }
                break;
            case R.id.tv_agreement: //隐私协议
                JumpUtil.jumpTo(this, AgreementActivity.class);
                break;
            case R.id.login_back: //返回事件
                finish();
                // Passing 0 for both animations closes the screen without a transition.
                overridePendingTransition(0, 0);
                break;
        }
    }

    /* 注册会员
         */
    public void getRegisterMember(final String name, final String phone, final String pwd, final String inviteCode, final String code) {
        // Preference reads, the push token lookup and request setup run on a new thread, off the
        // UI thread.
        new Thread() {
            public void run() {
                super.run();
                String versionModel = SystemUtils.getVersionModel(RegisterMemberActivity.this);
                // Written by handler case 3 after a successful SMS request; "" until then.
                String captchaId=String.valueOf(SharePrefUtil.get(RegisterMemberActivity.this,"captchaId",""));
                //移动推送
                String xgToken = XGPushConfig.getToken(RegisterMemberActivity.this);
                // The "pushToken" preference holds only "" when no push token exists and "0"
                // otherwise; the actual token goes into the request body below.
                if (StringUtils.isEmpty(xgToken)) {
                    SharePrefUtil.put(RegisterMemberActivity.this, "pushToken", "");
                } else {
                    SharePrefUtil.put(RegisterMemberActivity.this, "pushToken", "0");
                }
                // On a new object each accumulate stores a single value per key, the same as put.
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("name", name);
                    json.accumulate("phone", phone);
                    json.accumulate("pwd", pwd);
                    json.accumulate("inviteCode", inviteCode);
                    json.accumulate("smsCode", code);
                    // driverId and deviceId are both sent as the fixed string "6".
                    json.accumulate("driverId", "6");
                    json.accumulate("loginDeviceMemo", versionModel);
                    json.accumulate("deviceId", "6");
                    json.accumulate("pushToken", xgToken);
                    json.accumulate("captchaId", captchaId);
                    // The request runs asynchronously; the callbacks only close the dialog and
                    // pass work to the handler, which applies the result.
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("regUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            dialog.close();
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            // Only a body starting with "{" is parsed; any other body, including
                            // an empty one, just closes the dialog and shows a network error
                            // toast.
                            if (response.startsWith("{")) {
                                dialog.close();
                                Gson gson = new Gson();
                                loginTokenData = gson.fromJson(response, LoginTokenData.class);
                                handler.sendEmptyMessage(1);
                            } else {
                                dialog.close();
                                ToastUtils.showToast(RegisterMemberActivity.this, "网络异常");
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
     * Created on the main thread at field init, this Handler runs its messages on the main looper.
     * Here 1 is the registration result, 2 a registration network failure, 3 the SMS result and 4
     * an SMS network failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cases run on the main thread, after the fields they read were set by the callbacks.
            switch (msg.what) {
                case 1: //注册
                    try {
                        // Code 0 means success; any exception here, such as a null data object, is
                        // caught below and only printed.
                        if (loginTokenData.getCode() == 0) {
                            // The token, phone and level saved here are what later screens read as
                            // the login state; SetActivity checks "token" and "phone".
                            SharePrefUtil.put(RegisterMemberActivity.this, "token", String.valueOf(loginTokenData.getData().getToken()));
                            SharePrefUtil.put(RegisterMemberActivity.this, "phone", String.valueOf(loginTokenData.getData().getPhone()));
                            SharePrefUtil.put(RegisterMemberActivity.this, "level", String.valueOf(loginTokenData.getData().getLevel()));
                            ToastUtils.show(MyApplication.context, "注册成功！");
                            // Binds push to the new user id; both callbacks are empty, so the
                            // outcome is ignored.
                            XGPushManager.registerPush(RegisterMemberActivity.this, String.valueOf(loginTokenData.getData().getUserId()), new XGIOperateCallback() {
                                @Override
                                public void onSuccess(Object data, int flag) {
                                }
                                @Override
                                public void onFail(Object data, int errCode, String msg) {
                                }
                            });
                            Intent intent = new Intent();
                            // Result code 0 with an empty intent is returned to the caller before
                            // this screen closes.
                            RegisterMemberActivity.this.setResult(0, intent);
                            finish();
                            // Also closes any open LoginActivity through the activity manager.
                            ActivityManagerUtils.getInstance().finishActivityclass(LoginActivity.class);
                            overridePendingTransition(0, 0);
                        } else {
                            // A non-zero code shows the server's message text.
                            ToastUtils.showToast(RegisterMemberActivity.this, loginTokenData.getMessage().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2: //网络异常
                    ToastUtils.showToast(RegisterMemberActivity.this, "网络异常,登录失败！");
                    break;
                case 3: //获取手机验证码
                    try {
                        if (codeData.getCode() == 0) {
                            // Stored for getRegisterMember, which sends it as captchaId with the
                            // registration.
                            SharePrefUtil.put(RegisterMemberActivity.this,"captchaId",String.valueOf(codeData.getData().getCaptchaId()));
                        } else {
                            // A failed code request leaves any earlier captchaId in place.
                            ToastUtils.showToast(RegisterMemberActivity.this, codeData.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4: //获取验证码网络异常
                    ToastUtils.showToast(RegisterMemberActivity.this, "网络异常");
                    break;
            }
        }
    };

    /**
     * 发送验证码
     */
    public void getCode(final String phone) {
        // Runs on its own thread, like registration, and makes the same "pushToken" preference
        // update before posting.
        new Thread() {
            public void run() {
                super.run();
                String versionModel = SystemUtils.getVersionModel(RegisterMemberActivity.this);
                String xgToken = XGPushConfig.getToken(RegisterMemberActivity.this);
                if (StringUtils.isEmpty(xgToken)) {
                    SharePrefUtil.put(RegisterMemberActivity.this, "pushToken", "");
                } else {
                    SharePrefUtil.put(RegisterMemberActivity.this, "pushToken", "0");
                }
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("deviceId", "6");
                    json.accumulate("loginDeviceMemo", versionModel);
                    json.accumulate("phone", phone);
                    // Posts deviceId, device model and phone to "sendSmsCaptcha"; a transport
                    // failure becomes message 4.
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("sendSmsCaptcha"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void onResponse(String response) {
                            // A body not starting with "{" shows the send-failed toast and skips
                            // the handler.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                codeData = gson.fromJson(response, CodeData.class);
                                handler.sendEmptyMessage(3);
                            } else {
                                ToastUtils.showToast(RegisterMemberActivity.this, "验证码发送失败");
                            }
                        }
                    }, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
