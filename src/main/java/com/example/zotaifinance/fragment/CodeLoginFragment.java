/*
 * Runs the SMS-code login screen: checks the phone, requests a code, then logs in with that code.
 * Both requests go through OkHttpClientManager. Their callbacks parse the reply with Gson into a
 * field, codeData or loginTokenData, then send a what-code to handler, which reads that field and
 * acts on it. A successful send stores captchaId in preferences for getlogin to read back. A
 * successful login stores the user's details, registers push under the userId and closes the
 * activity with result 0.
 */
package com.example.zotaifinance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.LoadingDialog;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.CodeData;
import com.example.zotaifinance.javaBean.LoginTokenData;
import com.example.zotaifinance.utils.CountDownTimerUtils;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.SystemUtils;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page 1 of LoginActivity: log in with the phone and an SMS code sent to it. loginUser takes the
 * code and its captchaId in place of the password; the rest is as PhoneLoginFragment.
 */
public class CodeLoginFragment extends Fragment implements View.OnClickListener {
    private View mView;
    private EditText ed_phone, ed_code;
    private TextView tv_getCode;
    private LoadingDialog dialog;
    private CodeData codeData;
    private LoginTokenData loginTokenData;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once and then reused each time the fragment's view is recreated.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_code_login, container, false);
            initView();
        }
        return mView;
    }

    public void initView() {
        ed_phone = (EditText) mView.findViewById(R.id.ed_phone);
        ed_code = (EditText) mView.findViewById(R.id.ed_code);
        tv_getCode = (TextView) mView.findViewById(R.id.tv_getCode);
        tv_getCode.setOnClickListener(this);
        mView.findViewById(R.id.rl_login).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // Detaching mView from its old parent lets the next onCreateView return the same view,
        // which could not be added to a new container while it still had a parent.
        super.onDestroyView();
        ((ViewGroup) mView.getParent()).removeView(mView);
    }

    @Override
    public void onClick(View v) {
        // Read once here because both buttons need the phone.
        String phone = ed_phone.getText().toString();
        switch (v.getId()) {
            case R.id.tv_getCode:
                if (StringUtils.isEmpty(phone) || !StringUtils.isMobileNum(phone)) {
                    ToastUtils.showToast(getActivity(), "请输入正确的手机号");
                } else {
                    // The button's countdown starts before the request is sent, so it runs
                    // whatever the outcome of sending.
                    new CountDownTimerUtils(tv_getCode, 60000, 1000).start();
                    getCode(phone);
                }
                break;
            case R.id.rl_login:
                String code = ed_code.getText().toString();
                if (StringUtils.isEmpty(phone) || !StringUtils.isMobileNum(phone)) {
                    ToastUtils.showToast(getActivity(), "请输入正确的手机号");
                } else if (StringUtils.isEmpty(code)) {
                    ToastUtils.showToast(getActivity(), "请输入验证码");
                } else {
                    // Kept in a field so the request callback can close it.
                    dialog = new LoadingDialog(getActivity(), "正在登录...");
                    dialog.show();
                    getlogin(phone, code);
                }
                break;
        }
    }

    /**
     * what-codes: 1 login reply parsed, 2 login request failed, 3 code reply parsed, 4 code not
     * sent. Cases 1 and 3 read the field their callback filled just before sending the message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply can arrive after the fragment has left its activity, when getActivity()
            // would be null, so the message is dropped.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Code 0 is the accepted login. Any other code shows the server's message and
                    // leaves the screen open.
                    if (loginTokenData.getCode() == 0) {
                        LoginTokenData.DataBean data = loginTokenData.getData();
                        String userId = String.valueOf(data.getUserId());
                        SharePrefUtil.put(getActivity(), "level", String.valueOf(data.getLevel()));
                        SharePrefUtil.put(getActivity(), "isCertRealName", data.getIsCertRealName());
                        SharePrefUtil.put(getActivity(), "phone", data.getPhone());
                        SharePrefUtil.put(getActivity(), "token", data.getToken());
                        SharePrefUtil.put(getActivity(), "userId", userId);
                        // Registers the device with the push service using userId as the account;
                        // the outcome is only logged.
                        XGPushManager.registerPush(getActivity(), userId, new XGIOperateCallback() {
                            @Override
                            public void onSuccess(Object data, int flag) {
                                Log.d("TPush", "注册成功，设备token为：" + data);
                            }

                            @Override
                            public void onFail(Object data, int errCode, String msg) {
                                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                            }
                        });
                        // Result 0 with an empty intent goes back to the screen that opened the
                        // login, and the override removes the closing animation.
                        getActivity().setResult(0, new Intent());
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                    } else {
                        ToastUtils.showToast(getActivity(), String.valueOf(loginTokenData.getMessage()));
                    }
                    break;
                case 2:
                    ToastUtils.showToast(getActivity(), "网络异常,登录失败！");
                    break;
                case 3:
                    if (codeData.getCode() == 0) {
                        // getlogin reads the id back from preferences, and a later successful send
                        // replaces it.
                        SharePrefUtil.put(getActivity(), "captchaId", String.valueOf(codeData.getData().getCaptchaId()));
                    } else {
                        ToastUtils.showToast(getActivity(), codeData.getMessage());
                    }
                    break;
                case 4:
                    ToastUtils.showToast(getActivity(), "验证码发送失败");
                    break;
            }
        }
    };

    /** loginUser with the SMS code and the captchaId it was sent under. */
    public void getlogin(final String phone, final String code) {
        final String loginDeviceMemo = SystemUtils.getVersionModel(getActivity());
        // The captchaId saved from the last successful getCode reply.
        final String captchaId = String.valueOf(SharePrefUtil.get(getActivity(), "captchaId", ""));
        final String token = XGPushConfig.getToken(getActivity());
        // Stores only whether a push token exists ("" when missing, "0" otherwise); the token
        // itself goes into the request below.
        SharePrefUtil.put(getActivity(), "pushToken", StringUtils.isEmpty(token) ? "" : "0");
        JSONObject json = new JSONObject();
        try {
            json.accumulate("phone", phone);
            json.accumulate("smsCode", code);
            json.accumulate("captchaId", captchaId);
            // Both requests send deviceId "6" as it is.
            json.accumulate("deviceId", "6");
            json.accumulate("loginDeviceMemo", loginDeviceMemo);
            json.accumulate("pushToken", token);
            OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("loginUser"), new StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // The loading dialog is closed in both the failure and the reply paths before
                    // the result is handled.
                    dialog.close();
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onResponse(String response) {
                    dialog.close();
                    // A body that does not start with '{' is not parsed. The toast is shown here
                    // instead of through handler, hence the isAdded check.
                    if (response.startsWith("{")) {
                        loginTokenData = new Gson().fromJson(response, LoginTokenData.class);
                        handler.sendEmptyMessage(1);
                    } else if (isAdded()) {
                        ToastUtils.showToast(getActivity(), "登录失败");
                    }
                }
            }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** sendSmsCaptcha: the code goes to phone, its captchaId is kept for the login. */
    public void getCode(String phone) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("deviceId", "6");
            json.accumulate("loginDeviceMemo", SystemUtils.getVersionModel(getActivity()));
            json.accumulate("phone", phone);
            OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("sendSmsCaptcha"), new StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    handler.sendEmptyMessage(4);
                }

                @Override
                public void onResponse(String response) {
                    if (response.startsWith("{")) {
                        // Parsed in the callback and passed to handler through codeData before
                        // message 3.
                        codeData = new Gson().fromJson(response, CodeData.class);
                        handler.sendEmptyMessage(3);
                    } else {
                        // A reply that is not JSON counts as a failed send, just like a network
                        // failure.
                        handler.sendEmptyMessage(4);
                    }
                }
            }, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
