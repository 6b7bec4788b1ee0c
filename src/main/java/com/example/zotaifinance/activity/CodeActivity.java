/*
 * Runs the first step of password recovery: it requests an SMS code for a phone number and checks
 * the code the user enters. Tapping tv_getCode starts a 60-second countdown on that view and calls
 * getCode. Under handler message 1, getCode's reply saves the server's captcha id in shared
 * preferences under "captchaId". Tapping rl_next_step calls getRetrievePwd, which reads that
 * stored id and sends it with the phone and code to isRightSmsCode. On success, handler message 3
 * opens ChangePWDActivity with the phone, code and captcha id. If no code was requested in this
 * run, getRetrievePwd sends whatever id an earlier run saved, or an empty string. Both requests
 * run on worker threads and pass their results to the main-thread handler through the codeData and
 * forgotPwd fields.
 */
package com.example.zotaifinance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.CodeData;
import com.example.zotaifinance.javaBean.ForgotPwd;
import com.example.zotaifinance.utils.CountDownTimerUtils;
import com.example.zotaifinance.utils.JumpUtil;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.SystemUtils;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushConfig;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The parsed sendSmsCaptcha reply, read only by handler message 1.
	 */
	private CodeData codeData;
	private EditText ed_phone, ed_code;
	private TextView tv_getCode;
	/**
	 * The parsed isRightSmsCode reply, read only by handler message 3.
	 */
	private ForgotPwd forgotPwd;
	/**
	 * Set when next step is tapped and reused by handler message 3 for the ChangePWDActivity
	 * extras. They hold the values from that tap, even if the fields change afterwards.
	 */
	private String phone, code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code);

		initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		findViewById(R.id.login_back).setOnClickListener(this);
		findViewById(R.id.rl_next_step).setOnClickListener(this);

		((TextView) findViewById(R.id.toptext)).setText("找回密码");

		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_code = (EditText) findViewById(R.id.ed_code);
		tv_getCode = (TextView) findViewById(R.id.tv_getCode);
		tv_getCode.setOnClickListener(this);
	}

	/**
	 * Messages 1 and 2 report the SMS send result and its network failure. Messages 3 and 4 do the
	 * same for the code check.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {

					if (codeData.getCode() == 0) {
						// Saved so that getRetrievePwd and the next screen use the captcha id that
						// came with this SMS.
						SharePrefUtil.put(CodeActivity.this, "captchaId",
								String.valueOf(codeData.getData().getCaptchaId()));
					} else {
						ToastUtils.showToast(CodeActivity.this,
								codeData.getMessage());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				ToastUtils.showToast(CodeActivity.this, "网络异常,登录失败！");
				break;
			case 3:
				try {
					if (forgotPwd.getCode() == 0) {
						// Read back from preferences, the same source getRetrievePwd sent to the
						// server, rather than from codeData.
						String captchaId = String.valueOf(SharePrefUtil.get(
								CodeActivity.this, "captchaId", ""));

						// The extras are key/value pairs, and ChangePWDActivity reads them under
						// these same keys.
						JumpUtil.jumpTo(CodeActivity.this,
								ChangePWDActivity.class, "phone", phone, "code",
								code, "captchaId", captchaId);

					} else {
						ToastUtils.showToast(CodeActivity.this,
								forgotPwd.getMessage());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				ToastUtils.showToast(CodeActivity.this, "网络异常,登录失败！");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getCode: {
			// Only emptiness is checked before requesting a code. The isMobileNum format check
			// runs only on next step.
			String phoneCode = ed_phone.getText().toString();
			if (StringUtils.isEmpty(phoneCode)) {
				ToastUtils.showToast(CodeActivity.this, "请填写手机号");
				return;
			}
			// Counts down 60000 ms in 1000 ms ticks on tv_getCode. It starts before the request,
			// so it runs even if the send fails.
			CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(
					tv_getCode, 60000, 1000);
			mCountDownTimerUtils.start();
			getCode(phoneCode);
			break;
		}
		case R.id.rl_next_step:
			phone = ed_phone.getText().toString();
			code = ed_code.getText().toString();

			// The phone must be non-empty and pass isMobileNum. Both failures share one prompt.
			if (StringUtils.isEmpty(phone)
					|| !StringUtils.isMobileNum(phone)
					) {
				ToastUtils.showToast(CodeActivity.this, "请填写手机号");
				return;
			}
			if (StringUtils.isEmpty(code)) {
				ToastUtils.showToast(CodeActivity.this, "请填写验证码");
				return;
			}
			getRetrievePwd(phone, code);
			break;
		case R.id.login_back:
			finish();
			overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 校验短信验证码（找回密码）
	 * 
	 * @param phone
	 * @param code
	 */
	public void getRetrievePwd(final String phone, final String code) {
		new Thread() {
			public void run() {
				super.run();
				// The empty default applies when no id has been saved yet, and it is sent as it
				// is.
				String captchaId = String.valueOf(SharePrefUtil.get(
						CodeActivity.this, "captchaId", ""));
				JSONObject json = new JSONObject();

				try {
					json.accumulate("phone", phone);
					json.accumulate("smsCode", code);
					json.accumulate("deviceId", "6");
					json.accumulate("captchaId", captchaId);
					OkHttpClientManager.getInstance().postAsynJsonAndHeader(
							MyApplication
									.FullAppUrl("isRightSmsCode"),
							new StringCallback() {
								@Override
								public void onFailure(Request request,
										IOException e) {
									handler.sendEmptyMessage(4);
								}

								@Override
								public void onResponse(String response) {
									// A reply that is not JSON is dropped with no toast and no
									// message, so the screen stays unchanged.
									if (response.startsWith("{")) {
										Gson gson = new Gson();
										forgotPwd = gson.fromJson(response,
												ForgotPwd.class);

										handler.sendEmptyMessage(3);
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
	 * 获取短信验证码
	 * 
	 * @param phone
	 */
	public void getCode(final String phone) {
		new Thread() {
			public void run() {
				super.run();
				String versionModel = SystemUtils
						.getVersionModel(CodeActivity.this);
				// Only whether a push token exists is recorded in preferences: "" when
				// XGPushConfig returns none, "0" otherwise. The token itself is not sent.
				String xgToken = XGPushConfig.getToken(CodeActivity.this);
				if (StringUtils.isEmpty(xgToken)) {
					SharePrefUtil.put(CodeActivity.this, "pushToken", "");
				} else {
					SharePrefUtil.put(CodeActivity.this, "pushToken", "0");
				}
				JSONObject json = new JSONObject();

				try {
					json.accumulate("deviceId", "6");
					// loginDeviceMemo carries the string from SystemUtils.getVersionModel.
					json.accumulate("loginDeviceMemo", versionModel);
					json.accumulate("phone", phone);
					OkHttpClientManager.getInstance().postAsynJsonAndHeader(
							MyApplication
									.FullAppUrl("sendSmsCaptcha"),
							new StringCallback() {
								@Override
								public void onFailure(Request request,
										IOException e) {
									handler.sendEmptyMessage(2);
								}

								@Override
								public void onResponse(String response) {
									if (response.startsWith("{")) {
										Gson gson = new Gson();
										codeData = gson.fromJson(response,
												CodeData.class);
										handler.sendEmptyMessage(1);
									} else {
										ToastUtils.showToast(
												CodeActivity.this, "验证码发送失败");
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
