/*
 * Collects a real name and an ID number, checks both on the device, and submits them with the
 * saved token to the real-name certification endpoint. onClick validates the input and calls
 * getAttestationData, which posts JSON from a worker thread. The response callback parses the body
 * into the attestationData field and sends handler message 1, or message 2 on failure. The handler
 * runs on the main thread and reads that shared field. On success it records certification in
 * shared preferences and finishes with result code 4.
 */
package com.example.zotaifinance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.AttestationData;
import com.example.zotaifinance.utils.IDCard;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.ParseException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Looked up in initView, which onCreate calls before any click or handler code can read them.
	 */
	private EditText ed_name, ed_id_number;
	/**
	 * Written by the network callback and read by the handler only under message 1, so it always
	 * holds the most recent submission's reply.
	 */
	private AttestationData attestationData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certification);
		initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_id_number = (EditText) findViewById(R.id.ed_id_number);

		findViewById(R.id.iv_certification_back).setOnClickListener(this);
		findViewById(R.id.rl_submit).setOnClickListener(this);
	}

	/**
	 * Built during activity construction on the main thread, so messages sent from the worker or
	 * network callback are handled there, where toasts, preferences and finish can run.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					// A code of 0 means success. Any other code only shows the server message and
					// leaves the screen open for another try.
					if (attestationData.getCode() == 0) {
						ToastUtils.showToast(MyApplication.context,
								attestationData.getMessage().toString());

						// Stores the name as it reads in the field when the reply arrives, which
						// is not necessarily the value that was sent.
						SharePrefUtil.put(CertificationActivity.this,
								"isCertRealName", "1");
						SharePrefUtil.put(CertificationActivity.this, "Name",
								ed_name.getText().toString());

						Intent mIntent = new Intent();
						// Returns result code 4 with an empty intent to whichever activity started
						// this one for a result.
						setResult(4, mIntent);
						finish();
						hideIputKeyboard();
						overridePendingTransition(0, 0);
					} else {
						ToastUtils.showToast(MyApplication.context,
								attestationData.getMessage().toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// Sent by onFailure when the request itself could not complete.
				ToastUtils.showToast(CertificationActivity.this, "网络异常");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_certification_back:
			finish();
			hideIputKeyboard();
			overridePendingTransition(0, 0);
			break;
		case R.id.rl_submit:
			try {
				// The empty default lets toString succeed when no token was ever saved; the token
				// is sent as it is.
				String token = SharePrefUtil
						.get(CertificationActivity.this, "token", "").toString()
						;
				String name = ed_name.getText().toString();
				String id_number = ed_id_number.getText().toString();

				if (StringUtils.isEmpty(name)) {
					ToastUtils.showToast(CertificationActivity.this, "请输入姓名");
					return;
				}
				// A non-empty result from IDCardValidate is shown as the error text. Only an empty
				// result lets the submission go ahead.
				if (!((IDCard.IDCardValidate(id_number)).equals(""))) {
					ToastUtils.showToast(CertificationActivity.this,
							IDCard.IDCardValidate(id_number));
					return;
				}
				getAttestationData(token, name, id_number);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 实名认证接口
	 * 
	 * @param token
	 * @param name
	 * @param id
	 */
	public void getAttestationData(final String token, final String name,
			final String id) {
		new Thread() {
			public void run() {
				super.run();
				JSONObject json = new JSONObject();

				try {
					// Body for user/certRealNameUser. The deviceId is a fixed literal, the same
					// one every request in these screens sends.
					json.accumulate("token", token);
					json.accumulate("name", name);
					json.accumulate("idNo", id);
					json.accumulate("deviceId", "6");
					OkHttpClientManager.getInstance().postAsynJsonAndHeader(
							MyApplication.FullAppUrl("user/certRealNameUser"),
							new StringCallback() {
								@Override
								public void onFailure(Request request,
										IOException e) {
									handler.sendEmptyMessage(2);
								}

								@Override
								public void onResponse(String response) {
									// Only a body starting with a brace is parsed. Anything else
									// shows a toast and sends no handler message.
									if (response.startsWith("{")) {
										Gson gson = new Gson();
										// Assigned before the message is sent, so handler case 1
										// reads this reply.
										attestationData = gson.fromJson(
												response,
												AttestationData.class);
										handler.sendEmptyMessage(1);
									} else {
										ToastUtils.showToast(
												CertificationActivity.this,
												"网络异常");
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
	 * 隐藏键盘
	 */
	public void hideIputKeyboard() {
		// Posts to the UI thread for the input-method and window calls. When no view has focus,
		// nothing is hidden.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				InputMethodManager mInputKeyBoard = (InputMethodManager) MyApplication.context
						.getSystemService(INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) {
					mInputKeyBoard.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Also marks the window's soft-input state as hidden, so the keyboard stays
					// down.
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				}
			}
		});
	}
}
