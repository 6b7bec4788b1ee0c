/*
 * Phone-number and password login screen. A watcher on the password field turns the login button
 * off and grey while the field is empty, and otherwise wires its click through loginClick. A valid
 * click shows a dialog, hashes the password with MD5 and calls getlogin, which posts phone, hash,
 * device model and push token from a background thread. The parsed reply goes to the handler. On
 * code 0 it stores the user's level, real-name flag, phone, token and id in shared preferences,
 * registers the push account under the user id, sets result 0 and finishes the activity.
 */
package com.example.zotaifinance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.zotaifinance.R;
import com.example.zotaifinance.activity.CodeActivity;
import com.example.zotaifinance.activity.RegisterMemberActivity;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.LoadingDialog;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.LoginTokenData;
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

public class PhoneLoginFragment extends Fragment implements View.OnClickListener, BackHandledFragment.BackHandledInterface {
    private View mView;
    private RelativeLayout rl_login;
    private LoginTokenData loginTokenData;
    private LoadingDialog dialog;
    private BackHandledFragment mBackHandedFragment;
    private EditText ed_pwd;
    private EditText ed_phone;
    private ImageView iv_eye;
    /**
     * True while the password is shown as plain text; flipped by each tap on the eye icon.
     */
    private boolean isShown = false;
    /**
     * Password length at the last text change; zero makes the login button unclickable.
     */
    private int huoqu = 0;
    private boolean hadIntercept;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired once per instance and reused afterwards; onDestroyView
        // detaches it so it can be returned again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_phone_login, container, false);
            initView();
        }
        return mView;
    }

    public void initView() {
        ed_phone = (EditText) mView.findViewById(R.id.ed_phone);
        ed_pwd = (EditText) mView.findViewById(R.id.ed_pwd);
        mView.findViewById(R.id.tv_forget_assword).setOnClickListener(this);
        rl_login = (RelativeLayout) mView.findViewById(R.id.rl_login);
        mView.findViewById(R.id.rl_register_member).setOnClickListener(this);
        iv_eye=(ImageView)mView.findViewById(R.id.iv_eye);
        iv_eye.setOnClickListener(this);
        //监听密码框字数变化
        ed_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                huoqu = ed_pwd.getText().toString().length();
                // An empty field disables and greys the button. Any other length re-installs the
                // click listener through loginClick, and setOnClickListener makes the view
                // clickable again, undoing the earlier setClickable(false).
                if (huoqu == 0) {
                    rl_login.setClickable(false);
                    rl_login.setBackgroundResource(R.drawable.shape_reset_2);
                } else {
                    loginClick();
                    rl_login.setBackgroundResource(R.drawable.selector_button_bg);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The cached mView is removed from its parent here; otherwise returning it from the next
     * onCreateView would add a view that already has a parent, which Android rejects with
     * IllegalStateException.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) mView.getParent()).removeView(mView);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_eye:
                // isShown true means the text is currently visible, so this branch masks it; the
                // flag is flipped after either branch.
                if(isShown){
                    iv_eye.setImageResource(R.mipmap.mima02);
                    //设置EditText文本为隐藏的
                    ed_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    iv_eye.setImageResource(R.mipmap.mima1);
                    //设置EditText文本为可见的
                    ed_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                isShown = !isShown;
                //重绘密码框
                ed_pwd.postInvalidate();

                //这句代码是让光标直接移到文本的最后面
                CharSequence charSequence = ed_pwd.getText();
                // Changing the transformation method can move the cursor, so the selection is set
                // to the end; EditText text is normally an Editable, which is Spannable.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());

                }
                break;
            case R.id.rl_register_member:
                JumpUtil.jumpTo(getActivity(), RegisterMemberActivity.class);
                getActivity().overridePendingTransition(0, 0);
                break;
            case R.id.rl_login:
                String userName = ed_phone.getText().toString();
                String pwd = ed_pwd.getText().toString();
                // The phone must be non-empty and pass StringUtils.isMobileNum, then the password
                // must be non-empty; only then is a request made.
                if (StringUtils.isEmpty(userName) || !StringUtils.isMobileNum(userName)) {
                    //判断手机号是否为空以及格式是否正确
                    ToastUtils.showToast(getActivity(), "请输入正确的手机号");
                } else if (StringUtils.isEmpty(pwd)) {
                    ToastUtils.showToast(getActivity(), "请输入密码");
                } else {
                    dialog = new LoadingDialog(getActivity(), "正在登录...");
                    dialog.show();
                    // Only the MD5 hash of the password is passed on and sent to the server.
                    getlogin(userName, ToolsUtils.stringToMD5(pwd));
                }
                break;
            case R.id.tv_forget_assword:
                JumpUtil.jumpTo(getActivity(), CodeActivity.class);
                getActivity().overridePendingTransition(0, 0);
                break;
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 1 means loginTokenData holds a parsed reply; what 2 means the request failed
            // before any reply.
            switch (msg.what) {
                case 1:
                    if (loginTokenData.getCode() == 0) {
                        // isAdded guards against the fragment having been detached before the
                        // reply arrived, since getActivity is used below.
                        if(PhoneLoginFragment.this!=null&&isAdded()) {
                            //是否实名认证
                            String isCertRealName = loginTokenData.getData().getIsCertRealName();
                            String loginToken = loginTokenData.getData().getToken();
                            String phone = loginTokenData.getData().getPhone();
                            String level = String.valueOf(loginTokenData.getData().getLevel());
                            String userId = String.valueOf(loginTokenData.getData().getUserId());
                            // Level and user id are converted with String.valueOf so all five
                            // preferences are stored as strings.
                            SharePrefUtil.put(getActivity(), "level", level);
                            SharePrefUtil.put(getActivity(), "isCertRealName", isCertRealName);
                            SharePrefUtil.put(getActivity(), "phone", phone);
                            SharePrefUtil.put(getActivity(), "token", loginToken);
                            SharePrefUtil.put(getActivity(), "userId", userId);

                            //账号注册
                            XGPushManager.registerPush(getActivity(),userId,new XGIOperateCallback() {
                                @Override
                                public void onSuccess(Object data, int flag) {
                                    Log.d("TPush","注册成功，设备token为：" + data);
                                }

                                @Override
                                public void onFail(Object data, int errCode, String msg) {
                                    Log.d("TPush","注册失败，错误码：" + errCode + ",错误信息：" + msg);
                                }
                            });

                            Intent intent = new Intent();
                            // Result code 0 with an empty intent tells the calling activity the
                            // login finished; the activity is then closed without an exit
                            // animation.
                            getActivity().setResult(0, intent);
                            getActivity().finish();
                            //去掉返回动画
                            getActivity().overridePendingTransition(0, 0);
                            dialog.close();
                        }
                    } else {
                        // A non-zero code closes the dialog and shows the server's message.
                        dialog.close();
                        ToastUtils.showToast(getActivity(), loginTokenData.getMessage().toString());
                    }
                    break;
                case 2:
                    // The onFailure callback has already closed the dialog, so this case only
                    // shows a toast while the fragment is attached.
                    if(PhoneLoginFragment.this!=null&&isAdded()) {
                        ToastUtils.showToast(getActivity(), "网络异常,登录失败！");
                    }
                    break;
            }
        }
    };

    /**
     * Runs on a new thread. It reads the device model and the push-service token, records in
     * preferences whether a token exists, then posts the login request. The callbacks close the
     * dialog and pass results to the handler.
     */
    public void getlogin(final String phone, final String pwd) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String loginDeviceMemo = SystemUtils.getVersionModel(getActivity());
                //登录推送使用
                String xgToken = XGPushConfig.getToken(getActivity());
                // The "pushToken" preference records only whether a token was present; the token
                // itself goes in the request body.
                if(StringUtils.isEmpty(xgToken)){
                    SharePrefUtil.put(getActivity(),"pushToken","");
                }else{
                    SharePrefUtil.put(getActivity(),"pushToken","0");
                }
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("phone", phone);
                    json.accumulate("pwd", pwd);
                    json.accumulate("deviceId", "6");
                    json.accumulate("loginDeviceMemo", loginDeviceMemo);
                    json.accumulate("pushToken", xgToken);
                    // Body fields: phone, hashed password, fixed deviceId "6", device model and
                    // push token.
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("loginUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                           dialog.close();
                            handler.sendEmptyMessage(2);

                        }

                        @Override
                        public void onResponse(String response) {
                            // A body not starting with "{" is treated as a failed login: the
                            // dialog closes and a toast shows, without a handler message.
                            if (response.startsWith("{")) {
                           dialog.close();
                                Gson gson = new Gson();
                                // Assigned before message 1 is sent so the handler reads this
                                // reply.
                                loginTokenData = gson.fromJson(response, LoginTokenData.class);

                                handler.sendEmptyMessage(1);
                            }
                            else if(PhoneLoginFragment.this!=null&&isAdded()) {
                                dialog.close();
                                ToastUtils.showToast(getActivity(), "登录失败");
                            }

                        }
                    }, json);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    /**
     * Installs the same checks and request as onClick's login case; called on every non-empty
     * password change, each call replacing the previous listener.
     */
    public void loginClick() {
        rl_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String userName = ed_phone.getText().toString();
                String pwd = ed_pwd.getText().toString();
                if (StringUtils.isEmpty(userName) || !StringUtils.isMobileNum(userName)) {
                    //判断手机号是否为空以及格式是否正确
                    ToastUtils.showToast(getActivity(), "请输入正确的手机号");
                } else if (StringUtils.isEmpty(pwd)) {
                    ToastUtils.showToast(getActivity(), "请输入密码");
                } else {
                    dialog = new LoadingDialog(getActivity(), "正在登录...");
                    dialog.show();
                    getlogin(userName, ToolsUtils.stringToMD5(pwd));
                }
            }
        });
    }
}
