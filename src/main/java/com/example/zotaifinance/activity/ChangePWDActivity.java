/*
 * Sets a new password in the forgot-password flow, using the phone number, SMS code and captcha id
 * from the launching intent. onClick checks that the two entries are non-empty and equal. It then
 * passes the new password through ToolsUtils.stringToMD5 and calls getChangePWDData, which posts
 * JSON to backPwdUser from a worker thread. The response callback stores the parsed result in
 * changPwdReturnData and sends message 1, or message 2 on failure, to a main-thread handler. On
 * success the handler finishes CodeActivity through ActivityManagerUtils and then this screen.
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
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.ChangPwdReturnData;
import com.example.zotaifinance.utils.ActivityManagerUtils;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.ToastUtils;
import com.example.zotaifinance.utils.ToolsUtils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePWDActivity extends BaseActivity implements View.OnClickListener {

	private EditText ed_new_pwd, ed_confirm_password;
	private ImageView iv_new_eye;
	/**
	 * True while both password fields show plain text. Each tap on iv_new_eye flips it.
	 */
	private boolean isShown = false;
	private boolean istShown = false;
	private ChangPwdReturnData changPwdReturnData;
	private String phone, code, captchaId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		((TextView) findViewById(R.id.toptext)).setText("修改密码");

		// These extras are put by CodeActivity's JumpUtil.jumpTo call under the same keys.
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		captchaId=getIntent().getStringExtra("captchaId");
		ed_new_pwd = (EditText) findViewById(R.id.ed_new_pwd);
		ed_confirm_password = (EditText) findViewById(R.id.ed_confirm_password);

		iv_new_eye = (ImageView) findViewById(R.id.iv_new_eye);
		iv_new_eye.setOnClickListener(this);
		findViewById(R.id.rl_submit).setOnClickListener(this);
		findViewById(R.id.login_back).setOnClickListener(this);

	}

	/**
	 * Constructed on the main thread during activity creation, so the callback's messages are
	 * handled where UI work is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				try {
					if (changPwdReturnData.getCode() == 0) {
						String message = changPwdReturnData.getMessage()
								.toString();
						ToastUtils.showToast(ChangePWDActivity.this, message);

						// On success both steps of the flow close: first the code-entry screen,
						// then this one.
						ActivityManagerUtils.getInstance().finishActivityclass(
								CodeActivity.class);
						finish();

					} else {
						// String.valueOf yields "null" instead of throwing when the reply carries
						// no message.
						ToastUtils.showToast(ChangePWDActivity.this,
								String.valueOf(changPwdReturnData.getMessage()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				ToastUtils.showToast(ChangePWDActivity.this, "网络异常！");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_submit:
			String newpwd = ed_new_pwd.getText().toString();
			String confirm = ed_confirm_password.getText().toString();
			if (StringUtils.isEmpty(newpwd)) {
				ToastUtils.showToast(ChangePWDActivity.this, "请输入新密码！");
				return;
			}
			// An empty confirmation and a mismatch share one prompt. For example, "abc" against
			// "abd" stops here.
			if (StringUtils.isEmpty(confirm) || !confirm.equals(newpwd)) {
				ToastUtils.showToast(ChangePWDActivity.this, "请确认密码！");
				return;
			}
			// The request carries the stringToMD5 result, not the typed text. captchaId is not
			// passed here; getChangePWDData reads it from the field.
			getChangePWDData(phone, code, ToolsUtils.stringToMD5(newpwd));
			break;
		case R.id.login_back:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.iv_new_eye:
			// One icon toggles both fields together. If they are shown, both go back to masked
			// with the mima02 icon; otherwise both are revealed with mima1.
			if (isShown) {
				iv_new_eye.setImageResource(R.mipmap.mima02);
				ed_new_pwd
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				ed_confirm_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());

			} else {
				iv_new_eye.setImageResource(R.mipmap.mima1);
				ed_new_pwd
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				ed_confirm_password
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			}
			// Flipped after the views are updated, so the next tap takes the other branch.
			isShown = isShown ? false : true;

			// Only the new-password field is redrawn and has its cursor moved to the end. The
			// confirmation field's cursor stays where it was.
			ed_new_pwd.postInvalidate();
			// 切换后将EditText光标置于末尾
			CharSequence charSequence = ed_new_pwd.getText();
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改密码（找回密码）
	 * 
	 * @param phone
	 * @param code
	 * @param newPwd
	 */
	public void getChangePWDData(final String phone, final String code,
			final String newPwd) {
		new Thread() {
			public void run() {
				super.run();
				JSONObject json = new JSONObject();
				try {
					// Body for backPwdUser: the phone, the SMS code from the previous screen, the
					// transformed password, the fixed deviceId and the captcha id from the intent.
					json.accumulate("phone", phone);
					json.accumulate("smsCode", code);
					json.accumulate("newPwd", newPwd);
					json.accumulate("deviceId", "6");
					json.accumulate("captchaId", captchaId);
					OkHttpClientManager.getInstance().postAsynJsonAndHeader(
							MyApplication.FullAppUrl("backPwdUser"),
							new StringCallback() {
								@Override
								public void onFailure(Request request,
										IOException e) {
									handler.sendEmptyMessage(2);
								}

								@Override
								public void onResponse(String response) {
									// A body that is not JSON shows a toast and sends no handler
									// message.
									if (response.startsWith("{")) {
										Gson gson = new Gson();
										// Assigned before the message is sent, so handler case 1
										// reads this reply.
										changPwdReturnData = gson.fromJson(
												response,
												ChangPwdReturnData.class);
										handler.sendEmptyMessage(1);
									} else {
										ToastUtils.showToast(
												ChangePWDActivity.this, "网络异常");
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
