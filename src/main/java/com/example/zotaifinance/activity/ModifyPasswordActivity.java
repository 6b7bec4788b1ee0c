/*
 * Lets a signed-in user change the login password. onClick checks the three fields in order and,
 * if all pass, calls getChangePWDData with the ToolsUtils.stringToMD5 results of the old and new
 * passwords. The eye icons switch the fields between masked and plain text. getChangePWDData posts
 * the request from a new thread, stores the parsed reply in pwdReturnData and signals handler.
 * handler shows the reply message on the main thread and closes the screen only when the reply
 * code is 0, while a network failure arrives as message 2.
 */
package com.example.zotaifinance.activity;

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

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.PwdReturnData;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.ToastUtils;
import com.example.zotaifinance.utils.ToolsUtils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：修改密码
 */

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The old password, the new password and its confirmation, in that order.
     */
    private EditText ed_dreambox,ed_new_pwd,ed_confirm_password;
    private ImageView iv_old_eye,iv_new_eye;
    /**
     * isoldShown and isnewShown are true while the matching fields show plain text.
     */
    private boolean isoldShown=false,isnewShown=false,istrueShown=false;
    /**
     * Written by the response callback just before message 1 is sent, and read by handler when
     * that message runs.
     */
    private PwdReturnData pwdReturnData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_modify_password);
        initView();
    }

    public void initView() {
        ed_dreambox = (EditText) findViewById(R.id.ed_dreambox);
        ed_new_pwd = (EditText) findViewById(R.id.ed_new_pwd);
        ed_confirm_password = (EditText) findViewById(R.id.ed_confirm_password);
        iv_old_eye = (ImageView) findViewById(R.id.iv_old_eye);
        iv_new_eye = (ImageView) findViewById(R.id.iv_new_eye);
        iv_old_eye.setOnClickListener(this);
        iv_new_eye.setOnClickListener(this);
        findViewById(R.id.rl_submit).setOnClickListener(this);
        findViewById(R.id.iv_modify_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Spannable spanText;
        switch (v.getId()){
            case R.id.rl_submit:
                String dreambox = ed_dreambox.getText().toString();
                String newpwd = ed_new_pwd.getText().toString();
                String confim = ed_confirm_password.getText().toString();
                // The checks stop at the first failure, so only one toast is shown. The order is:
                // empty old password, then empty new password, then an empty or mismatched
                // confirmation. For example, new "abc1" with confirmation "abc2" fails the third
                // check and nothing is sent.
                if (StringUtils.isEmpty(dreambox)){
                    ToastUtils.showToast(ModifyPasswordActivity.this, "请输入原始密码！");
                    return;
                }
                if (StringUtils.isEmpty(newpwd)){
                    ToastUtils.showToast(ModifyPasswordActivity.this, "请输入新密码！");
                    return;
                }
                if (StringUtils.isEmpty(confim)||!confim.equals(newpwd)){
                    ToastUtils.showToast(ModifyPasswordActivity.this, "请确认密码！");
                    return;
                }
                // The request carries the ToolsUtils.stringToMD5 results of the typed text, not
                // the text itself.
                getChangePWDData(ToolsUtils.stringToMD5(dreambox),ToolsUtils.stringToMD5(newpwd));
                break;
            // One icon controls both new-password fields, so the confirmation always shows the
            // same way as the new password.
            case R.id.iv_new_eye: //隐密文
            if (isnewShown) {
                iv_new_eye.setImageResource(R.mipmap.mima02);
                ed_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ed_confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                iv_new_eye.setImageResource(R.mipmap.mima1);
                // HideReturnsTransformationMethod shows the characters as typed, while
                // PasswordTransformationMethod masks them.
                ed_new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ed_confirm_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            }
            // The flag flips after the views change, so the next tap takes the other branch.
            isnewShown = (!isnewShown);
            ed_new_pwd.postInvalidate();
            //切换后将EditText光标置于末尾
            CharSequence charSequenceNew = ed_new_pwd.getText();
            // Only the new-password field gets its cursor moved; the confirmation field keeps its
            // cursor where it was.
            if (charSequenceNew instanceof Spannable) {
                spanText = (Spannable) charSequenceNew;
                Selection.setSelection(spanText, charSequenceNew.length());
            }
            break;
            case R.id.iv_old_eye:
                // The same toggle as the new-password icon, applied to the old-password field
                // alone.
                if (isoldShown) {
                    iv_old_eye.setImageResource(R.mipmap.mima02);
                    ed_dreambox.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    iv_old_eye.setImageResource(R.mipmap.mima1);
                    ed_dreambox.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }
                isoldShown = (!isoldShown);
                ed_dreambox.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = ed_dreambox.getText();
                if (charSequence instanceof Spannable) {
                    spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.iv_modify_back:
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }
    /**
     * Created on the main thread with no Looper argument, so it runs its messages there. Message 1
     * means pwdReturnData holds a parsed reply, and message 2 means the request failed.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // If the reply lacks a message or a field, the exception is thrown here and
                    // only printed, so the user sees no toast.
                    try {
                        String messages=pwdReturnData.getMessage().toString();
                        // Code 0 counts as success: the server message is shown and the screen
                        // closes. Any other code shows the message and keeps the form open.
                        if (pwdReturnData.getCode() == 0) {
                            ToastUtils.showToast(ModifyPasswordActivity.this, messages);
                            finish();
                        } else {
                            ToastUtils.showToast(ModifyPasswordActivity.this, messages);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 2:
                    ToastUtils.showToast(ModifyPasswordActivity.this, "网络异常！");
                    break;
            }
        }
    };
    /*
    修改登录密码
     */
    public void getChangePWDData(final String oldPwd,final String newPwd) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The saved token, or an empty string if none is stored, identifies the user to
                // the server.
                String token = SharePrefUtil.get(ModifyPasswordActivity.this, "token", "").toString();
                JSONObject json = new JSONObject();
                try {
                    // accumulate on a new key behaves like put, so the body holds four plain
                    // string fields.
                    json.accumulate("oldPwd", oldPwd);
                    json.accumulate("newPwd", newPwd);
                    json.accumulate("token", token);
                    json.accumulate("deviceId", "6");
                    // MyApplication.FullAppUrl expands the relative path, and the JSON body built
                    // above is sent with the callback.
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("user/changePwdUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                                handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            // Only a body starting with "{" is parsed. Anything else shows a toast
                            // from the callback and never reaches handler.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                // Assigned before sendEmptyMessage, so handler finds this reply
                                // when it processes message 1.
                                pwdReturnData = gson.fromJson(response, PwdReturnData.class);
                                handler.sendEmptyMessage(1);
                            } else {
                                ToastUtils.showToast(ModifyPasswordActivity.this, "网络异常");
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

}
