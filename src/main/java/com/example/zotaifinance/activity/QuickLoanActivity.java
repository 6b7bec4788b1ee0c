/*
 * Collects a quick loan application (name, amount, term, phone and SMS code) and posts it as JSON
 * to the server. Tapping the code link posts the phone number to request an SMS code. The
 * captchaId from that reply is saved in shared preferences and read back by the submit request, so
 * a code request should succeed before submitting. Each request runs on a new thread, stores its
 * parsed reply in a field and posts a numbered message to the handler, which shows the outcome.
 * The term can be typed, or picked from a fixed list shown in a dialog.
 */
package com.example.zotaifinance.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.DialogAdapter;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.LoadingDialog;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.ApplyBackData;
import com.example.zotaifinance.javaBean.CodeData;
import com.example.zotaifinance.utils.CountDownTimerUtils;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.SystemUtils;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoanActivity extends BaseActivity implements View.OnClickListener{

    private EditText ed_name;
    private EditText ed_money;
    private EditText  ed_phone;
    private EditText ed_code;
    private  LoadingDialog dialog;
    private ApplyBackData applyBackData;
    private CodeData codeData;
    private TextView tv_getCode; //获取验证码
    private RelativeLayout rl_code;
    /**
     * Fixed term choices offered by both pickers; the chosen string is copied into ed_term exactly
     * as listed.
     */
    private static final String[] TERMS = new String[] {
            "1",
            "3",
            "5",
            "10",
            "15",
            "30",
            "50",
    };
    /**
     * Static so that the static nested QuickLoanDialog can write the picked term without holding
     * an activity reference; each call to initView reassigns it to the newest activity's view.
     */
    private static EditText ed_term;

    private QuickLoanDialog quickLoanDialog;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it handles
     * messages on the main thread's looper. The codes are 1 for an apply reply, 2 for an apply
     * failure, 3 for an SMS code reply and 4 for an SMS code failure. Each callback assigns its
     * reply field before it sends the message, so the handler reads that reply.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    try {
                        // Code 0 shows the server message and closes the screen; any other code
                        // shows the message and keeps the form open. Any exception while reading
                        // the reply is printed and ignored.
                        if (applyBackData.getCode() == 0) {
                            ToastUtils.showToast(QuickLoanActivity.this, String.valueOf(applyBackData.getMessage()));
                            finish();
                        } else {
                            ToastUtils.showToast(QuickLoanActivity.this, String.valueOf(applyBackData.getMessage()));
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // The loading dialog is not closed here, because onFailure closes it before
                    // sending code 2.
                    ToastUtils.showToast(QuickLoanActivity.this,"网络异常！");
                    break;

                case 3:
                    try{
                        if (codeData.getCode() == 0){
                            // quickSubmit reads this stored captchaId; String.valueOf turns the id
                            // into text whatever its type.
                            SharePrefUtil.put(QuickLoanActivity.this,"captchaId",String.valueOf(codeData.getData().getCaptchaId()));
                        } else {
                            ToastUtils.showToast(QuickLoanActivity.this,"网络异常");
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 4:
                    // The loading dialog exists only after a submit has been tapped, and a code
                    // request can fail before that, hence the null check.
                    if (dialog != null) {
                        dialog.close();
                    }
                    ToastUtils.showToast(QuickLoanActivity.this,"网络异常");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_loan);
        initView();
    }

    @SuppressLint("WrongConstant")
    public void initView() {
        // Name and phone are filled in only when the stored token is non-empty; otherwise the form
        // starts blank.
        String token =  SharePrefUtil.get(this,"token","").toString();
        String phone =  SharePrefUtil.get(this,"phone","").toString();
        String name =  SharePrefUtil.get(this,"Name","").toString();

        rl_code = findViewById(R.id.rl_code);
        ed_name = (EditText)findViewById(R.id.ed_name);
        ed_money = (EditText)findViewById(R.id.ed_money);
        ed_term = (EditText)findViewById(R.id.ed_term);
        ed_phone = (EditText)findViewById(R.id.ed_phone);
        ed_code = (EditText)findViewById(R.id.ed_code);

        findViewById(R.id.iv_quick_loan_back).setOnClickListener(this);
        findViewById(R.id.iv_dialog).setOnClickListener(this);
        findViewById(R.id.rl_submit).setOnClickListener(this);

        tv_getCode = (TextView)findViewById(R.id.tv_getCode); //获取验证码
        tv_getCode.setOnClickListener(this);


        if(!StringUtils.isEmpty(token)){
            ed_name.setText(name);
            ed_phone.setText(phone);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The keyboard is hidden before finish, and overridePendingTransition(0,0) removes the
            // exit animation.
            case R.id.iv_quick_loan_back:
                hideIputKeyboard();
                finish();
                overridePendingTransition(0,0);
                break;
            case  R.id.rl_submit: //提交
                hideIputKeyboard();
                String name = ed_name.getText().toString();
                String money = ed_money.getText().toString();
                String term = ed_term.getText().toString();
                String phone = ed_phone.getText().toString();
                String code = ed_code.getText().toString();

                // Checks stop at the first failure and show only that message. For example, with
                // both the name and the amount empty, only the name prompt appears. The phone must
                // also pass isMobileNum, while the code is only checked for being non-empty.
                if(StringUtils.isEmpty(name)){
                    ToastUtils.showToast(this,"请填写姓名");
                }else if (StringUtils.isEmpty(money)){
                    ToastUtils.showToast(this,"请填写金额");
                }else if (StringUtils.isEmpty(term)){
                    ToastUtils.showToast(this,"请填写期限");
                }else if(StringUtils.isEmpty(phone) || !StringUtils.isMobileNum(phone)){
                    ToastUtils.showToast(this,"请填写正确的手机号");
                }else if (StringUtils.isEmpty(code)){
                    ToastUtils.showToast(this,"验证码错误");
                }else{
                    // Opened here; the apply callbacks close it on every outcome.
                    dialog = new LoadingDialog(this,"申请中...");
                    dialog.show();
                    quickSubmit(name, money, term, phone, code);
                }
                break;
            case R.id.tv_getCode:
                String phoneCode = ed_phone.getText().toString();
                if(StringUtils.isEmpty(phoneCode)){
                    ToastUtils.showToast(this,"请输入手机号");
                }else{

                    //开始计时验证码
                    CountDownTimerUtils mCountDownTimerUtils  = new CountDownTimerUtils(tv_getCode,60000,1000);
                    // The countdown is started with the view, 60000 and 1000 before the request is
                    // sent, whatever its outcome. Each tap builds a new timer. Unlike submit, only
                    // a non-empty phone is required here.
                    mCountDownTimerUtils.start();
                    getCode(phoneCode);
                }
                break;
            case R.id.iv_dialog:
                List<String> list = Arrays.asList(TERMS);
                // A new dialog is built on each tap. The title and cancel text must be set before
                // show(), because QuickLoanDialog reads them only in onCreate, which runs on the
                // first show.
                quickLoanDialog = new QuickLoanDialog(this,list);
                quickLoanDialog.setTitle("温馨提示");
                quickLoanDialog.setNoOnclickListener("取消", new QuickLoanDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        quickLoanDialog.dismiss();
                    }
                });
                quickLoanDialog.show();
                break;
        }
    }

    //提交
    public void quickSubmit(final String name, final String money , final String term, final String phone, final String code){
        // Runs off the main thread; the loading dialog shown by onClick stays open until a
        // callback closes it.
        new Thread(){
            @Override
            public void run() {
                super.run();
                // The default is an empty string when no SMS code reply has stored an id yet.
                String captchaId = String.valueOf(SharePrefUtil.get(QuickLoanActivity.this,"captchaId",""));
                JSONObject json = new JSONObject ();
                try {
                    // On a fresh object accumulate behaves like put, and every value is sent as a
                    // string, amount and term included.
                    json.accumulate("nickName",name);
                    json.accumulate("amount",money);
                    json.accumulate("timeLimit",term);
                    json.accumulate("phone",phone);
                    json.accumulate("smsCode",code);
                    json.accumulate("captchaId",captchaId);
                    // The same fixed deviceId is sent by the SMS code request.
                    json.accumulate("deviceId","6");

                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("applyProductUser"),
                            new StringCallback() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    dialog.close();
                                    handler.sendEmptyMessage(2);
                                }
                                @Override
                                public void onResponse(String rsp) {
                                    // The reply is parsed only when it starts with "{"; any other
                                    // body closes the dialog and shows a generic network message
                                    // instead.
                                    if(rsp.startsWith("{")){
                                        dialog.close();
                                        Gson gson = new Gson();
                                        // Assigned before message 1 is sent, so the handler sees
                                        // this reply.
                                        applyBackData = gson.fromJson(rsp,ApplyBackData.class) ;
                                        handler.sendEmptyMessage(1);
                                    }else {
                                        dialog.close();
                                        ToastUtils.showToast(QuickLoanActivity.this,"网络异常");
                                    }
                                }
                            },json);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sends the phone number together with the device model; a successful reply leads to handler
     * code 3, which stores the captchaId for submit.
     */
    public void getCode(final String phone){
        new Thread(){
            @Override
            public void run() {
                super.run();

                String versionModel = SystemUtils.getVersionModel(QuickLoanActivity.this);
                String xgToken = XGPushConfig.getToken(QuickLoanActivity.this);
                // Only a marker is stored: "" when the push token is empty and "0" otherwise. The
                // token itself is not saved.
                if(StringUtils.isEmpty(xgToken)){
                    SharePrefUtil.put(QuickLoanActivity.this,"pushToken","");
                }else {
                    SharePrefUtil.put(QuickLoanActivity.this,"pushToken","0");

                }
                JSONObject json = new JSONObject ();
                try {
                    json.accumulate("deviceId","6");
                    json.accumulate("loginDeviceMemo",versionModel);
                    json.accumulate("phone",phone);


                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("sendSmsCaptcha"),
                            new StringCallback() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    // Code 4 closes the loading dialog if it exists and shows the
                                    // network message.
                                    handler.sendEmptyMessage(4);
                                }
                                @Override
                                public void onResponse(String rsp) {
                                    if(rsp.startsWith("{")){
                                        Gson gson = new Gson();
                                        // Assigned before message 3 is sent, so the handler reads
                                        // this reply's captchaId.
                                        codeData = gson.fromJson(rsp, CodeData.class) ;
                                        handler.sendEmptyMessage(3);
                                    }else {
                                        ToastUtils.showToast(QuickLoanActivity.this,"网络异常");
                                    }
                                }
                            },json);
                }
                catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }.start();
    }

    /**
     * Holds the shown AlertDialog so that its listeners can dismiss it; it is set by
     * builder.show() before any click can happen.
     */
    AlertDialog d;
    /**
     * Another term picker, built from an AlertDialog with an inflated list layout instead of
     * QuickLoanDialog.
     */
    public void dialog() {
        List<String> list = Arrays.asList(TERMS);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_dialog, null);
        ListView lv_list = (ListView)dialogView.findViewById(R.id.lv_list);
        DialogAdapter dialogAdapter = new DialogAdapter(this, list);
        lv_list.setAdapter(dialogAdapter);

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list is effectively final, so the anonymous listener can use it; the position
                // maps directly into TERMS.
                ed_term.setText(list.get(position));
                d.dismiss();
            }
        });

        dialogView.findViewById(R.id.rl_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        builder.setView(dialogView);
        // The back key cannot close this dialog; only a list item or the rl_dialog area dismisses
        // it.
        builder.setCancelable(false);
        d = builder.show();
    }

    /**
     * 隐藏输入键盘
     */
    public void hideIputKeyboard(){
        // Posted to the UI thread so it can be called from any thread. When no view has focus it
        // does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //隐藏键盘
                InputMethodManager mInputKeyBoard = (InputMethodManager)MyApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (QuickLoanActivity.this.getCurrentFocus() != null) {
                    // HIDE_NOT_ALWAYS hides the keyboard, and the window's soft input mode is also
                    // set to hidden.
                    mInputKeyBoard.hideSoftInputFromWindow(QuickLoanActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    QuickLoanActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        });
    }

    /**
     * A term picker dialog. It fills the shared static ed_term with the tapped item and closes
     * itself; its title and cancel button are configured by setters before the first show.
     */
    public static class QuickLoanDialog extends Dialog implements AdapterView.OnItemClickListener {

        private onNoOnclickListener noOnclickListener;//取消按钮被点击了的监听器
        private List<String> list;
        private TextView titleTv;
        private ListView listView;
        private Context context;
        private String titleStr;
        private String noStr;//取消的按钮文字
        private Button no;//取消按钮
        private String  yesStr;

        public QuickLoanDialog(Context context,List<String> list) {
            // Uses the MyDialog style; the list and context are kept for building the adapter in
            // initData.
            super(context, R.style.MyDialog);
            this.list = list;
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.quick_dialog_layout);
            // Outside touches no longer close it, but the back key still can. initView must run
            // before initData and initEvent, because both use the views it finds.
            setCanceledOnTouchOutside(false);
            //初始化界面控件
            initView();
            //初始化界面数据
            initData();
            //初始化界面控件的事件
            initEvent();
        }

        /**
         * 初始化界面的取消监听器
         */
        private void initEvent() {
            //设置取消按钮被点击后，向外界提供监听
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A cancel tap does nothing when no listener has been set; the listener
                    // decides whether to dismiss.
                    if (noOnclickListener != null) {
                        noOnclickListener.onNoClick();
                    }
                }
            });
        }

        /**
         * 初始化界面控件的显示数据
         */
        private void initData() {
            //如果用户自定了title
            if (titleStr != null) {
                // The title text is kept when setTitle was never called.
                titleTv.setText(titleStr);
            }
            // An empty list gets no adapter and no item listener, so nothing can be picked.
            if ( list.size() != 0){
                DialogAdapter dialogAdapter = new DialogAdapter(context, list);
                listView.setAdapter(dialogAdapter);
                listView.setOnItemClickListener(this);
            }

            if (noStr != null) {
                no.setText(noStr);
            }
        }

        /**
         * 初始化界面控件
         */
        private void initView() {
            no = findViewById(R.id.no);
            titleTv =  findViewById(R.id.title);
            listView =  findViewById(R.id.listview);
        }

        /**
         * 从外界Activity为Dialog设置标题
         *
         * @param title
         */
        public void setTitle(String title) {
            // Because String is more specific than CharSequence, this overload wins over
            // Dialog.setTitle for String arguments. It only stores the text, which initData
            // applies once in onCreate, so calls after the first show do not change the view.
            titleStr = title;
        }

        /**
         * 原样返回传入的message
         *
         * @param message
         */
        public String getMessage(String message) {

            // Returns its argument unchanged and reads no dialog state.
            return message;
        }



        /**
         * 设置取消按钮的显示内容和监听
         *
         * @param str
         * @param onNoOnclickListener
         */
        public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
            // A null text keeps the earlier text, while the listener is always replaced, even by
            // null.
            if (str != null) {
                noStr = str;
            }
            this.noOnclickListener = onNoOnclickListener;
        }



        /**
         * 取消按钮的监听接口
         */
        public interface onNoOnclickListener {
            public void onNoClick();
        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Writes through the static field, so the text goes to the most recently created
            // activity's term box.
            ed_term.setText(list.get(position));
            dismiss();
        }
    }
}
