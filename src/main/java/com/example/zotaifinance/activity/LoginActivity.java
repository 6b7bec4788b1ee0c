/*
 * Holds two login fragments, phone login and code login, in a ViewPager, linked to a RadioGroup
 * and two underline views. Tapping a radio button moves the pager, and moving the pager checks the
 * matching button; both paths recolor the underlines. finish is overridden so that every way out
 * hides the keyboard and removes the window's views. onResume checks whether a push notification
 * opened the screen. If its custom payload has msgType "2", the stored login details are cleared
 * and push is registered again.
 */
package com.example.zotaifinance.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.ViewPagerFragmentAdapter;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.fragment.CodeLoginFragment;
import com.example.zotaifinance.fragment.PhoneLoginFragment;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * Underlines under the two tabs: the selected tab's underline gets a highlight color, and the
     * other gets thick_line.
     */
    private View view_phone,view_code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_login);
        initView();


    }

    public void initView() {
        TextView toptext=(TextView)findViewById(R.id.toptext);
        toptext.setText("登录");
        view_phone = findViewById(R.id.view_phone);
        view_code =findViewById(R.id.view_code);

        findViewById(R.id.login_back).setOnClickListener(this);

        radioGroup = (RadioGroup) findViewById(R.id.main_navi_radiogroup);
        RadioButton login_phone_rb = (RadioButton) findViewById(R.id.login_phone_rb);
        RadioButton login_code_rb = (RadioButton) findViewById(R.id.login_code_rb);
        //找到ViewPager对象
        viewPager = (ViewPager) findViewById(R.id.pager);

        ViewPagerFragmentAdapter VPFragmentAdapter= new ViewPagerFragmentAdapter(getSupportFragmentManager());
        VPFragmentAdapter.addFragment(new PhoneLoginFragment());
        VPFragmentAdapter.addFragment(new CodeLoginFragment());

        // With only two pages, a limit of 1 keeps both fragments alive, so switching tabs keeps
        // any text already typed.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(VPFragmentAdapter);



        login_phone_rb.setOnClickListener(this);
        login_code_rb.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        // Starts on the phone tab; this first underline uses darkyellow, while later tab switches
        // use orange_text.
        radioGroup.check(R.id.login_phone_rb);
        view_code.setBackgroundResource(R.color.thick_line);
        view_phone.setBackgroundResource(R.color.darkyellow);

    }
    /**
     * 重写Activity中的finish方法的相关代码
     */
    @Override
    public void finish() {
        // System back also ends in finish, so the keyboard hiding and view removal apply to every
        // way out. The keyboard is hidden first, while the focused view is still attached.
        hideIputKeyboard();
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        // The views are removed after the keyboard is hidden and before the activity actually
        // finishes.
        view.removeAllViews();
        super.finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A null result means the screen was not opened from a push notification, and all push
        // handling is skipped.
        XGPushClickedResult message = XGPushManager.onActivityStarted(this);
        if (message != null) {
            String customContent = message.getCustomContent();
            if(customContent != null && customContent.length() != 0){
                try {
                    JSONObject obj = new JSONObject(customContent);
                    if(!obj.isNull("msgType")){
                        String value = obj.getString("msgType");
                        // msgType "2" clears the stored token, phone, name and certification
                        // fields, sets "ischeck" to false, and resets "icon" to "1" and "level" to
                        // "0".
                        if("2".equals(value)){
                            SharePrefUtil.put(LoginActivity.this, "isCertRealName", "");
                            SharePrefUtil.put(LoginActivity.this, "token", "");
                            SharePrefUtil.put(LoginActivity.this, "phone", "");
                            SharePrefUtil.put(LoginActivity.this, "ischeck", false);
                            SharePrefUtil.put(LoginActivity.this, "isCertRealName", "");
                            SharePrefUtil.put(LoginActivity.this, "Name", "");
                            SharePrefUtil.put(LoginActivity.this, "icon", "1");
                            SharePrefUtil.put(LoginActivity.this, "level", "0");
                            // Registers push again using the application context and the account
                            // string "*".
                            XGPushManager.registerPush(MyApplication.context, "*");
                        }
                    }
                    if(!obj.isNull("")){
                        obj.getString("");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(isTaskRoot()){
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_phone_rb:
                // Passing false jumps to the page without a scroll animation; onPageSelected still
                // fires and sets the same colors again.
                viewPager.setCurrentItem(0,false);

                view_code.setBackgroundResource(R.color.thick_line);

                view_phone.setBackgroundResource(R.color.orange_text);
                break;
            case R.id.login_code_rb:
                viewPager.setCurrentItem(1,false);

                view_phone.setBackgroundResource(R.color.thick_line);
                view_code.setBackgroundResource(R.color.orange_text);
                break;
            case R.id.login_back:
                finish();
                overridePendingTransition(0, 0);
                hideIputKeyboard();
                break;

        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 页面切换时更改选中项和下划线颜色
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // Positions 0 and 1 follow the order in which the phone and code fragments were added to
        // the adapter.
        switch (position) {
            case 0:
                radioGroup.check(R.id.login_phone_rb);
                view_code.setBackgroundResource(R.color.thick_line);

                view_phone.setBackgroundResource(R.color.orange_text);
                break;
            case 1:
                radioGroup.check(R.id.login_code_rb);
                view_phone.setBackgroundResource(R.color.thick_line);
                view_code.setBackgroundResource(R.color.orange_text);

                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * 隐藏输入法键盘
     */
    public void hideIputKeyboard() {
        // runOnUiThread runs the task at once when called on the main thread, so when finish calls
        // this method the keyboard is hidden before the views are removed.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The input method service is taken from the application context rather than from
                // this activity.
                InputMethodManager mInputKeyBoard = (InputMethodManager) MyApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // With no focused view there is no window token to pass, so nothing is done.
                if (getCurrentFocus()!=null) {
                    mInputKeyBoard.hideSoftInputFromWindow(LoginActivity.this
                            .getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // Also sets the window's soft input mode to hidden, so the keyboard stays
                    // closed when the window gets focus again.
                    LoginActivity.this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        });
    }



}
