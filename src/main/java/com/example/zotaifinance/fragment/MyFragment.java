/*
 * Shows the signed-in user's name, avatar and VIP state, and sends taps on its rows to the
 * account, loan, team, invite, settings and login screens. On each resume it reads the stored
 * token. With no token it paints a logged-out header; with one it calls getMyUserInfo, whose
 * OkHttp callback parses the reply with Gson into a field and posts a message to the handler,
 * which updates the views and writes name, phone, level and certification back to SharePrefUtil.
 * Sharing follows the same path: getInviteData fetches a URL, and handler message 3 passes it to
 * showShare. The handler's what codes 1 to 4 must match the ones the two fetch methods post.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.zotaifinance.R;
import com.example.zotaifinance.activity.InviteFriendsActivity;
import com.example.zotaifinance.activity.LoginActivity;
import com.example.zotaifinance.activity.MemberPrivilegeActivity;
import com.example.zotaifinance.activity.MyAccountActivity;
import com.example.zotaifinance.activity.MyLoanActivity;
import com.example.zotaifinance.activity.MyTeamActivity;
import com.example.zotaifinance.activity.OpenVipActivity;
import com.example.zotaifinance.activity.PersonalInformationActivity;
import com.example.zotaifinance.activity.SetActivity;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.MyQRCodeUrlData;
import com.example.zotaifinance.javaBean.MyShareData;
import com.example.zotaifinance.javaBean.MyUserInfo;
import com.example.zotaifinance.utils.JumpUtil;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnClickListener lets a single onClick serve every registered view, switching on the
 * view id.
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    /**
     * The inflated layout is kept across view destruction and reused; onDestroyView detaches it
     * from its parent so onCreateView can hand the same instance back.
     */
    private View mView;
    private RelativeLayout rl_open_vip;
    private TextView tv_open_vip,tv_name,tv_state,tv_surname;
    private ImageView iv_vip,iv_img,iv_dian;
    /**
     * Written by the network callback and read by the handler only after message 1 arrives, so the
     * handler always sees the newest parsed reply.
     */
    private MyUserInfo myUserInfo;
    private MyShareData myShareData;
    /**
     * Filled by getInviteData's callback before message 3 is posted; the handler reads it to get
     * the share URL.
     */
    private MyQRCodeUrlData myQRCodeUrlData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and initView run only while mView is null, so field binding and listener setup
        // happen once per fragment instance even if the view is recreated.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_my_info, container, false);
            initView();
        }
        return mView;
    }

    /**
     * Binds the view fields and registers this fragment as their click listener; onResume and the
     * handler dereference these fields, so this must have run first.
     */
    public void initView() {
        iv_dian=(ImageView)mView.findViewById(R.id.iv_dian);
        iv_img=(ImageView)mView.findViewById(R.id.iv_img);
        tv_surname=(TextView)mView.findViewById(R.id.tv_surname);
        iv_vip=(ImageView)mView.findViewById(R.id.iv_vip);
        tv_state=(TextView)mView.findViewById(R.id.tv_state);
        tv_name=(TextView)mView.findViewById(R.id.tv_name);
        tv_open_vip=(TextView)mView.findViewById(R.id.tv_open_vip);
        rl_open_vip=(RelativeLayout)mView.findViewById(R.id.rl_open_vip);
        // Each id registered from here down has a matching case in onClick; a new clickable row
        // needs both a registration and a case.
        rl_open_vip.setOnClickListener(this);
        mView.findViewById(R.id.rl_my_orders).setOnClickListener(this);
        mView.findViewById(R.id.tv_my_account).setOnClickListener(this);
        mView.findViewById(R.id.rl_personal_information).setOnClickListener(this);
        mView.findViewById(R.id.tv_my_team).setOnClickListener(this);
        mView.findViewById(R.id.tv_member_privilege).setOnClickListener(this);
        mView.findViewById(R.id.tv_invite_friends).setOnClickListener(this);
        mView.findViewById(R.id.tv_share_app).setOnClickListener(this);
        mView.findViewById(R.id.tv_more).setOnClickListener(this);
        iv_img.setOnClickListener(this);
        tv_name.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        //获取Token
        String mToken = SharePrefUtil.get(getActivity(), "token", "").toString();
        if (mToken.equals("") || mToken == null) {
            // Logged-out header: dot hidden, surname initial gone, login prompt as the name, gray
            // non-VIP state and placeholder avatar.
            iv_dian.setVisibility(View.INVISIBLE);
            tv_surname.setVisibility(View.GONE);
            tv_name.setText("登录");
            tv_open_vip.setText("申请加入VIP");
            tv_state.setText("未开通");
            tv_state.setTextColor(MyApplication.context.getResources().getColor(R.color.light_gray));
            iv_vip.setImageDrawable(getResources().getDrawable(R.mipmap.nnewcenter_03));
            iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.zhanwei));
        } else {
            iv_dian.setVisibility(View.INVISIBLE);
            // The request is asynchronous, so the header keeps its previous content until handler
            // message 1 repaints it.
            getMyUserInfo(mToken);
        }
        // The "icon" preference sets the dot's final visibility whichever branch ran above: "0"
        // shows it, while any other value, including a missing one, hides it. The handler's
        // failure branch stores "1" here.
        String ischeck = SharePrefUtil.get(getActivity(), "icon", "").toString();
        if(ischeck.equals("0")){
            iv_dian.setVisibility(View.VISIBLE);
        }else {
            iv_dian.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) mView.getParent()).removeView(mView);
    }

    @Override
    public void onClick(View v) {
        // Token and level are read fresh on every tap, so a login, logout or upgrade done on
        // another screen takes effect without reloading the fragment.
        String token = String.valueOf(SharePrefUtil.get(getActivity(), "token", ""));
        String level=String.valueOf(SharePrefUtil.get(getActivity(),"level",""));
        switch (v.getId()) {
            case R.id.iv_img://头像
                if (token.equals("") || token == null) {
                    // Request code 0 sends the return to onActivityResult case 0, which re-reads
                    // the token and either resets the header or fetches user info.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                    // Passing 0 for both animations turns off the activity transition; every
                    // launch in this switch repeats this.
                    getActivity().overridePendingTransition(0, 0);
                }
                break;
            case R.id.tv_name://登录
                if (token.equals("") || token == null) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                    getActivity().overridePendingTransition(0, 0);
                }
                break;
            case R.id.tv_my_account://我的账户
                if (token.equals("") || token == null) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    JumpUtil.jumpTo(getActivity(), MyAccountActivity.class);
                    getActivity().overridePendingTransition(0, 0);
                }
                break;
            case R.id.rl_personal_information://个人信息
                if (token.equals("") || token == null) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    JumpUtil.jumpTo(getActivity(), PersonalInformationActivity.class);
                    getActivity().overridePendingTransition(0, 0);
                }
                break;
            case R.id.rl_open_vip://开通会员
                if (token.equals("") || token == null) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                    getActivity().overridePendingTransition(0, 0);
                } else {
                        // Only level "1" counts as VIP. For example, stored level "1" shows a
                        // toast and opens nothing, while "0" or an empty value opens
                        // OpenVipActivity with request code 2.
                        if("1".equals(level))
                        {
                            ToastUtils.showToast(getActivity(),"已是VIP");
                        }else{
                            startActivityForResult(new Intent(getActivity(), OpenVipActivity.class), 2);
                            getActivity().overridePendingTransition(0, 0);
                        }

                }
                break;
            case R.id.rl_my_orders://我的订单
                if (token.equals("") || token == null) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    JumpUtil.jumpTo(getActivity(), MyLoanActivity.class);
                    getActivity().overridePendingTransition(0, 0);
                }
                break;
            case R.id.tv_my_team://我的团队
                if (token.equals("") || token == null) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    JumpUtil.jumpTo(getActivity(), MyTeamActivity.class);
                    getActivity().overridePendingTransition(0, 0);
                }
                break;
            case R.id.tv_member_privilege://会员特权
                    // This row and tv_more open without checking the token, so they also work
                    // while logged out.
                    JumpUtil.jumpTo(getActivity(), MemberPrivilegeActivity.class);
                    getActivity().overridePendingTransition(0, 0);

                break;
            case R.id.tv_invite_friends://邀请好友
                if (token.equals("") || token == null) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    JumpUtil.jumpTo(getActivity(), InviteFriendsActivity.class);
                    getActivity().overridePendingTransition(0, 0);
                }
                break;
            case R.id.tv_share_app://推荐给朋友
                if (token.equals("") || token == null) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    // The share panel does not open here. getInviteData fetches the link first,
                    // and handler case 3 opens the panel once the reply arrives.
                    getInviteData();
                }

                break;
            case R.id.tv_more://更多
                // Settings reuses request code 0, so coming back from it re-checks the token; if
                // the token was cleared there, the header resets to the logged-out layout.
                startActivityForResult(new Intent(getActivity(), SetActivity.class), 0);
                getActivity().overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Builds a share panel in which the given URL is the title link, page URL and site URL, with
     * fixed title and text. It shows UI, so it is called from the handler on the main thread.
     */
    private void showShare(String url) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle("\u91d1\u6951\u82b1");
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(url);
        // text是分享文本，所有平台都需要这个字段
        oks.setText("多快好省的网络贷款平台");
        // imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
        oks.setImagePath("/storage/emulated/0/logo.png");//确保SDcard下面存在此张图片
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl(url);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("多快好省的网络贷款平台");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("ShareSDK");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                String token = String.valueOf(SharePrefUtil.get(getActivity(), "token", ""));
                // An empty token gives the same reset as onResume's logged-out branch, except that
                // the dot's visibility is left as it was.
                if (StringUtils.isEmpty(token)) {
                    tv_name.setText("登录");
                    tv_open_vip.setText("申请加入VIP");
                    tv_state.setText("未开通");
                    iv_vip.setImageDrawable(getResources().getDrawable(R.mipmap.nnewcenter_03));
                    tv_state.setTextColor(MyApplication.context.getResources().getColor(R.color.light_gray));
                    tv_surname.setVisibility(View.GONE);
                    iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.zhanwei));
                } else {
                    getMyUserInfo(token);
                }
                break;
            case 2:
                // Reads the level that OpenVipActivity left in preferences: "0" paints non-VIP,
                // "1" paints VIP, and any other value leaves the views unchanged.
                String mLevel=String.valueOf(SharePrefUtil.get(getActivity(),"level",""));

                if(mLevel.equals("0")){
                    tv_open_vip.setText("申请加入VIP");
                    tv_state.setText("未开通");
                    tv_state.setTextColor(MyApplication.context.getResources().getColor(R.color.light_gray));
                    iv_vip.setImageDrawable(getResources().getDrawable(R.mipmap.nnewcenter_03));
                }else if(mLevel.equals("1")){
                    tv_state.setText("已是会员");
                    tv_state.setTextColor(MyApplication.context.getResources().getColor(R.color.orange_text));
                    tv_open_vip.setText("我的VIP会员");
                    iv_vip.setImageDrawable(getResources().getDrawable(R.mipmap.nnewcenter_05));
                }
                break;
        }
    }

    /**
     * Handler() binds to the Looper of the thread that builds the fragment, normally the main
     * thread, so handleMessage can touch views; worker threads and callbacks only post what codes
     * here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The outer try turns any exception, such as a null field or missing data in the
            // parsed reply, into a logged stack trace instead of a crash.
            try {
                switch (msg.what) {
                    case 1:
                        // Code 0 counts as success. Any other code is treated as an invalid
                        // session: stored login data is cleared, level becomes "0" and "icon"
                        // becomes "1".
                        if (myUserInfo.getCode() == 0) {
                            String name = myUserInfo.getData().getName().toString();
                            String idCertRealName = myUserInfo.getData().getIsCertRealName().toString();
                            String phone=myUserInfo.getData().getPhone().toString();
                            // String.valueOf lets the level be compared as text with "1" whatever
                            // type getLevel returns.
                            String level=String.valueOf(myUserInfo.getData().getLevel());
                            // With no name, the phone number is shown with the placeholder avatar.
                            // With a name, its first character is shown over the img_p avatar; for
                            // example, the name "张三" puts "张" in tv_surname.
                            if (StringUtils.isEmpty(name)) {
                                tv_name.setText(phone);
                                iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.zhanwei));
                            } else {
                                iv_img.setImageDrawable(getResources().getDrawable(R.drawable.img_p));
                                tv_surname.setVisibility(View.VISIBLE);
                                tv_name.setText(name);
                                String ss = name.substring(0, 1);
                                tv_surname.setText(ss);
                            }
                            // These stored values are read later, for example level by onClick's
                            // VIP check and by onActivityResult case 2.
                            SharePrefUtil.put(getActivity(), "level",level);
                            SharePrefUtil.put(getActivity(), "Name", name);
                            SharePrefUtil.put(getActivity(), "phone",phone);
                            SharePrefUtil.put(getActivity(), "isCertRealName", idCertRealName);
                            if(level.equals("1")){
                                tv_open_vip.setText("我的VIP会员");
                                tv_state.setTextColor(MyApplication.context.getResources().getColor(R.color.orange_text));
                                tv_state.setText("已是会员");
                                iv_vip.setImageDrawable(getResources().getDrawable(R.mipmap.nnewcenter_05));
                            }else{
                                tv_open_vip.setText("申请加入VIP");
                                tv_state.setText("未开通");
                                tv_state.setTextColor(MyApplication.context.getResources().getColor(R.color.light_gray));
                                iv_vip.setImageDrawable(getResources().getDrawable(R.mipmap.nnewcenter_03));
                            }

                        } else {
                            SharePrefUtil.put(getActivity(), "isCertRealName", "");
                            SharePrefUtil.put(getActivity(), "token", "");
                            SharePrefUtil.put(getActivity(), "phone", "");
                            // "ischeck" is a boolean preference separate from the "icon" string
                            // that drives the dot in onResume.
                            SharePrefUtil.put(getActivity(), "ischeck", false);
                            SharePrefUtil.put(getActivity(), "isCertRealName", "");
                            SharePrefUtil.put(getActivity(), "Name", "");
                            SharePrefUtil.put(getActivity(), "icon", "1");
                            SharePrefUtil.put(getActivity(), "level","0");
                            tv_open_vip.setText("申请加入VIP");
                            tv_state.setText("未开通");
                            iv_vip.setImageDrawable(getResources().getDrawable(R.mipmap.nnewcenter_03));
                        }
                        break;
                    case 2:
                        // Posted by getMyUserInfo on a request failure or on a reply that does not
                        // start with "{".
                        ToastUtils.showToast(getActivity(), "网络异常");
                        break;
                    case 3://邀请
                        try {
                            // Only code 0 opens the share panel; any other code leaves the screen
                            // unchanged, and errors are caught locally.
                            if (myQRCodeUrlData.getCode() == 0) {
                                String url=String.valueOf(myQRCodeUrlData.getData().getUrl());
                                showShare(url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4://网络异常。。
                        // Posted only by getInviteData's failure callback, and it shows different
                        // toast text than case 2.
                        ToastUtils.show(MyApplication.context,"网络异常！");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 获取用户信息
     */
    public void getMyUserInfo(final String token) {
        // The request setup runs on a new thread. The callback never touches views; it stores the
        // parsed reply in a field and posts a what code to the handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    // The body carries the token plus a fixed deviceId value, and getInviteData
                    // sends the same pair.
                    json.accumulate("token", token);
                    json.accumulate("deviceId", "6");
                    // MyApplication.FullAppUrl builds the full endpoint from the relative path.
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("user/selectMyUserInfo"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.e("", "response1:" + "网络异常");
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.e("", "response1:" + response);
                            // A reply that does not begin with "{" counts as a network failure.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                // The field is assigned before the message is posted, so
                                // handleMessage case 1 reads this reply.
                                myUserInfo = gson.fromJson(response, MyUserInfo.class);
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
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

    public void getInviteData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The token is read on the worker thread at send time; onClick has already checked
                // that it is non-empty before calling this.
                String token = String.valueOf(SharePrefUtil.get(getActivity(), "token", ""));
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("token", token);
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("user/selectMyQRCodeUrlUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.e("", "response1:" + "网络异常！");
                            // A request failure posts what code 4, which the handler shows as a
                            // network-error toast.
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.e("", "response1:" + response);
                            // A reply that does not start with "{" posts nothing, so no toast and
                            // no share panel appear, unlike getMyUserInfo, which posts 2 in that
                            // case.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                // Parsed into the shared field before message 3 is posted, so
                                // handler case 3 reads the URL from this reply.
                                myQRCodeUrlData = gson.fromJson(response, MyQRCodeUrlData.class);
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

}
