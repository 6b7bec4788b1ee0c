/*
 * Builds the home screen of a loan app: a banner carousel, a fixed grid of eight loan-category
 * shortcuts, a list of hot loan products, and a city label. The city label is filled from a
 * one-shot location fix or from a city picker. Each server request runs on its own thread through
 * OkHttpClientManager. Its callback parses the JSON reply with Gson into a field and posts a
 * numbered message, and the Handler reads that field back to update views or shared preferences.
 * The city label is turned into a cityId preference, which getHotData reads to shape its request.
 * On first start the screen also checks the app version and can download, verify and install a
 * newer package.
 */
package com.example.zotaifinance.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.zotaifinance.R;
import com.example.zotaifinance.activity.CarLoanctivity;
import com.example.zotaifinance.activity.CityPickerActivity;
import com.example.zotaifinance.activity.CreditActivity;
import com.example.zotaifinance.activity.CreditCardActivity;
import com.example.zotaifinance.activity.CreditLoanActivity;
import com.example.zotaifinance.activity.CreditVIPActivity;
import com.example.zotaifinance.activity.FinancialInformationActivity;
import com.example.zotaifinance.activity.HotLoanActivity;
import com.example.zotaifinance.activity.HouseLoanActivity;
import com.example.zotaifinance.activity.MoreActivity;
import com.example.zotaifinance.activity.NetworkLoanActivity;
import com.example.zotaifinance.activity.QuickLoanActivity;
import com.example.zotaifinance.activity.ViewPagerImgActivity;
import com.example.zotaifinance.adapter.CommonAdapter;
import com.example.zotaifinance.adapter.HotLoanAdapter;
import com.example.zotaifinance.adapter.ViewHolder;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.LoadingDialog;
import com.example.zotaifinance.costomView.MyAdGallery;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.costomView.MyGridView;
import com.example.zotaifinance.costomView.MyListView;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.ApplyBackData;
import com.example.zotaifinance.javaBean.FinancialData;
import com.example.zotaifinance.javaBean.GridViewData;
import com.example.zotaifinance.javaBean.HotData;
import com.example.zotaifinance.javaBean.ImgData;
import com.example.zotaifinance.javaBean.SysconfigData;
import com.example.zotaifinance.javaBean.VerInfo;
import com.example.zotaifinance.utils.JumpUtil;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.android.tpush.XGPushConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des : 首页
 */
public class FirstFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * City label whose text is the only input to setCityId; it is written by the location
     * callback, the city picker result and the Baidu listener.
     */
    private TextView tv_address;
    private MyAdGallery gallery;
    /**
     * Root view inflated once and kept across onCreateView calls; onDestroyView detaches it from
     * its parent so the same instance can be returned again.
     */
    private View mView;
    LinearLayout ovalLayout;

    //下拉刷新布局
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Replaced by every showDialog call; the hot-loan callbacks close whichever instance the field
     * holds when they run.
     */
    private LoadingDialog dialog;//加载动画

    //先定义一个数组用来存放轮播图图片的资源
    private int[] imageId = new int[]{
            R.mipmap.f_bg,
    };
    private List<String> imageStrList;

    private SweetAlertDialog pDialog;
    //ListView
    private MyListView lv_hot_loan;
    private List<HotData.DataBean.ListBean> hotLoanDataList;

    //RecyclerView
    private RecyclerView informationRecyclerView;
    private RecyclerView hotRecyclerView;
    /**
     * Location client configured in initLocation for a single high-accuracy fix.
     */
    private AMapLocationClient mLocationClient;

    //轮播图数据
    private List<ImgData.DataBean> imgList;

    //gridview推荐贷款动态加载
    List<GridViewData> loanList;
    //热门贷款
    List<HotData.DataBean.ListBean> hotList;
    //金融资讯数据
    List<FinancialData.DataBean.ListBean> financialList;
    /**
     * Latest parsed server replies. Each network callback writes one of these before posting its
     * message, and the matching handler case reads it back, so a field is only meaningful once its
     * message number has been sent.
     */
    private ImgData imgData;
    private SysconfigData sysconfigData;//系统配置信息
    private HotData hotInfo;//热门贷款
    private FinancialData financialData;
    private ApplyBackData applyBackData;
    private VerInfo verInfo;

    List<String> list = new ArrayList<String>();

    /**
     * Created without a Looper argument, so messages are handled on the thread whose Looper was
     * current when the fragment was constructed. Message numbers: 1 hot loans, 2 and 10 network
     * failure toast, 3 financial news, 5 system config, 7 order reply, 9 banners, 11 version info.
     * The failure numbers 4 and 6 have no case and are dropped. The surrounding try means an
     * exception in any case is only printed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 1://热门贷款返回数据成功
                        // Code 0 means success; any other code leaves the previous hot list on
                        // screen.
                        if (hotInfo.getCode() == 0) {
                            try {
                                hotList = hotInfo.getData().getList();
                                setHot();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2://获取数据返回失败
                        if (FirstFragment.this != null && FirstFragment.this.isAdded()) {
                            ToastUtils.showToast(getActivity(), "网络异常！");
                        }
                        break;
                    case 3://金融资讯返回数据成功

                        if (financialData.getCode() == 0) {
                            // The list is only stored here; no view is refreshed from it in this
                            // class.
                            financialList = financialData.getData().getList();
                        }
                        break;
                    case 5://系统配置信息
                        // Saves the six server settings to shared preferences. setViewPager reads
                        // filePrefix from there when it runs, so banners built before this case
                        // has stored it use the previously saved prefix or the empty default.
                        if (sysconfigData.getCode() == 0) {
                            String filePrefix = sysconfigData.getData().getFilePrefix();
                            String newUrlMobile = sysconfigData.getData().getNewsUrlMobile();
                            String servicePhone = sysconfigData.getData().getServicePhone();
                            String productInforMobile = sysconfigData.getData().getProductInfoUrlMobile();
                            String memberPrivilegeUrl = sysconfigData.getData().getMemberPrivilegeUrlMobile();
                            String vipMobile = sysconfigData.getData().getVipMobile();
                            SharePrefUtil.put(getActivity(), "filePrefix", filePrefix);
                            SharePrefUtil.put(getActivity(), "newUrlMobile", newUrlMobile);
                            SharePrefUtil.put(getActivity(), "servicePhone", servicePhone);
                            SharePrefUtil.put(getActivity(), "productInforMobile", productInforMobile);
                            SharePrefUtil.put(getActivity(), "memberPrivilegeUrl", memberPrivilegeUrl);
                            SharePrefUtil.put(getActivity(), "vipMobile", vipMobile);
                        }
                        break;
                    case 7://订单返回数据
                        // Only failures are reported; a code of 0 does nothing.
                        if (applyBackData.getCode() != 0) {
                            if (FirstFragment.this != null && FirstFragment.this.isAdded()) {
                                ToastUtils.show(MyApplication.context, "提交信息失败！");
                            }
                        }

                        break;
                    case 9://轮播图返回数据成功
                        // On success the banner list drives setViewPager; otherwise the server
                        // message is shown as a toast.
                        if (imgData.getCode() == 0) {
                            imgList = imgData.getData();
                            setViewPager(imgList);
                        } else {
                            ToastUtils.show(MyApplication.context, imgData.getMessage().toString());
                        }
                        break;
                    case 10://异常
                        if (FirstFragment.this != null && FirstFragment.this.isAdded()) {
                            ToastUtils.showToast(getActivity(), "网络异常！");
                        }
                        break;
                    case 11://版本更新
                        if (verInfo.getCode() == 0) {
                            //强制更新版本号
                            int minVer = verInfo.getData().getVerInfo().getMinVer();
                            int ver = verInfo.getData().getVerInfo().getVer();
                            int verSion = getVer();
                            // Stored in a field before branching because downLoadApk reads downUrl
                            // from its own background thread.
                            downUrl = verInfo.getData().getVerInfo().getDownUrl();
                            // Example: installed versionCode 5 and server ver 7. If minVer is 6,
                            // the user is asked first through showUpdataDialog. If minVer is 4,
                            // the download starts at once. When the installed code is 7 or higher,
                            // nothing happens.
                            if (verSion < ver) {

                                if (minVer > verSion) {
                                    showUpdataDialog();
                                } else {
                                    //不强制升级，直接下载升级
                                    downLoadApk();
                                }
                            }
                        } else {
                            ToastUtils.show(MyApplication.context, verInfo.getMessage().toString());
                        }
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and the first requests happen only on the first call; later calls return the
        // cached mView without fetching again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_first, container, false);
            // Config is requested before banners because the banner addresses are built from the
            // saved filePrefix.
            getSysconfigData();//获取系统配置信息
            getImgData();//获取轮播图
            initFind();
        }

        return mView;
    }

    /**
     * Wires up every view of the home screen and starts the hot-loan request, location and
     * optional version check. It must run after mView is inflated because every view lookup goes
     * through it.
     */
    public void initFind() {
        //自动更新
        if (isOpenNetwork()) {
            try {
                // isUpdate is a static flag on MyApplication, so once it is set to 1 the version
                // check is skipped by every later initFind.
                if (MyApplication.isUpdate == 0) {
                    MyApplication.isUpdate = 1;
                    getVerInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // showDialog has to run before getHotData because the request callbacks call close on the
        // dialog field.
        showDialog();
        getHotData();//获取热门贷款
        tv_address = (TextView) mView.findViewById(R.id.tv_address);
        lv_hot_loan = (MyListView) mView.findViewById(R.id.lv_hot_loan);
        // Starts empty and is replaced by the server list in handler case 1.
        hotList = new ArrayList<HotData.DataBean.ListBean>();
        //初始化定位
        initLocation();
        mView.findViewById(R.id.ll_address).setOnClickListener(this);//选择城市
        mView.findViewById(R.id.rl_more_hot).setOnClickListener(this);//更多热门贷款

        //创建下拉布局
        pullToRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.pullToRefreshScrollView);
        // Only pulling down from the top triggers a refresh; onPullUpToRefresh is never reached in
        // this mode.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Shows the refresh time as an abbreviated date and time in the pull header.
                String label = DateUtils.formatDateTime(
                        getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel

                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // 下拉刷新数据
                showDialog();
                //加载系统配置信息
                getSysconfigData();
                //下拉刷新热门贷款
                getHotData();
                // Called right after the requests are started, not when they finish, so the pull
                // indicator hides while the loading dialog may still be showing.
                pullToRefreshScrollView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
            }
        });

        MyGridView myGridView = (MyGridView) mView.findViewById(R.id.mGridView);


        FinalBitmap.create(getActivity());
        //轮播图
        gallery = (MyAdGallery) mView.findViewById(R.id.adgallery);
        //快捷贷款
        mView.findViewById(R.id.ll_quick_loan).setOnClickListener(this);

        // The order of this list fixes the positions that onItemClick switches on: 0 is credit
        // loans and 7 is more recommendations.
        loanList = new ArrayList<GridViewData>();
        loanList.add(new GridViewData("信用贷款", R.mipmap.newhome_10));
        loanList.add(new GridViewData("房产贷款", R.mipmap.newhome_12));
        loanList.add(new GridViewData("汽车贷款", R.mipmap.newhome_14));
        loanList.add(new GridViewData("网络贷款", R.mipmap.newhome_16));
        loanList.add(new GridViewData("办信用卡", R.mipmap.newhome_22));
        loanList.add(new GridViewData("贷款攻略", R.mipmap.newhome_24));
        loanList.add(new GridViewData("会员专区", R.mipmap.newhome_26));
        loanList.add(new GridViewData("更多推荐", R.mipmap.newhome_27));

        //填充按钮信息
        myGridView.setAdapter(new CommonAdapter<GridViewData>(MyApplication.context, loanList, R.layout.item_first_gv) {
            @Override
            public void convert(ViewHolder holder, GridViewData gridViewData) {
                holder.setText(R.id.tv_hot_name, gridViewData.getText());
                holder.setImageResource(R.id.iv_loan, gridViewData.getImageId());
            }
        });
        myGridView.setOnItemClickListener(this);

        // The push token is reported only when a login token is saved and no push token is saved
        // yet. The value sent is the current XGPushConfig token, not the saved one.
        String token = String.valueOf(SharePrefUtil.get(getActivity(), "token", ""));
        String pushToken = String.valueOf(SharePrefUtil.get(getActivity(), "pushToken", ""));
        String xgToken = XGPushConfig.getToken(getActivity());
        if (!StringUtils.isEmpty(token) && StringUtils.isEmpty(pushToken)) {
            addPushToken(token, xgToken);
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getActivity());
        // One fix in high-accuracy mode is requested, so the listener fires once per startLocation
        // call rather than continuously.
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        mLocationClient.setLocationOption(option);
        //设置定位回调
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null result changes nothing. For a non-null one, both success and failure
                // reset cityId and refetch hot loans, so a failed fix leaves the label at 定位失败 and
                // cityId at 0.
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        //获取城市
                        String city = amapLocation.getCity();
                        String district = amapLocation.getDistrict();
                        String location = StringUtils.extractLocation(city, district);
                        tv_address.setText(location);
                    } else {
                        tv_address.setText("定位失败");
                    }
                    setCityId();//当前城市ID
                    getHotData();//获取热门贷款
                }
            }
        });
        //启动定位
        mLocationClient.startLocation();
        // setCityId reads the label as it is when this line runs; the location listener above sets
        // cityId again and reloads the hot loans when the location result arrives.
        setCityId();//当前城市ID
    }

    /**
     * 判断网络是否打开
     */
    private boolean isOpenNetwork() {
        // Returns false when there is no active network; otherwise it asks the active network for
        // isAvailable.
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return connManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    /**
     * 轮播图Viewpager
     */
    public void setViewPager(final List<ImgData.DataBean> imgList) {

        // Each banner address is the saved filePrefix followed by the image id. For example,
        // prefix P and id 12 give P12. With no saved prefix, only the id is used.
        List<String> imageViewList = new ArrayList<String>();
        ovalLayout = (LinearLayout) mView.findViewById(R.id.ovalLayout);
        for (int i = 0; i < imgList.size(); i++) {
            StringBuffer filePrefixImg = new StringBuffer();
            filePrefixImg.append(SharePrefUtil.get(MyApplication.context, "filePrefix", ""));
            filePrefixImg.append(imgList.get(i).getImgId());
            imageViewList.add(filePrefixImg + "");
        }
        int size = imageViewList.size();
        // Kept in the same order as imgList, so the index passed to the click listener matches
        // imgList positions.
        String[] mris = imageViewList.toArray(new String[size]);
        //参数依次为上下文、网络图片地址、本地图片、切换间隔、底部小圆点布局、选中和未选中的圆点背景
        gallery.start(getActivity(), mris, imageId, 2000, ovalLayout, R.drawable.dot_focused, R.drawable.dot_normal);
        //轮播图跳转方法
        gallery.setMyOnItemClickListener(new MyAdGallery.MyOnItemClickListener() {
            @Override
            public void onItemClick(int curIndex) {

                // curIndex indexes both imgList and imgData's list, which are the same list when
                // this comes from handler case 9. NEW_TASK is added because the activity is
                // started from the application context rather than from an activity.
                Intent intent = new Intent(MyApplication.context, ViewPagerImgActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("newsUrl", imgList.get(curIndex).getUrl());
                bundle.putString("title", imgData.getData().get(curIndex).getTitle());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                MyApplication.context.startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        String token = String.valueOf(SharePrefUtil.get(getActivity(), "token", ""));
        // Only the three clickable views registered in initFind reach this switch; any other id
        // falls through to default.
        switch (v.getId()) {
            case R.id.rl_more_hot://跳转到更多热门
                JumpUtil.jumpTo(MyApplication.context, HotLoanActivity.class);
                getActivity().overridePendingTransition(0, 0);
                break;
            case R.id.ll_address://跳转到城市选择页面
                // Request code 1 is passed, but onActivityResult branches on the result code
                // instead.
                startActivityForResult(new Intent(getActivity(), CityPickerActivity.class), 1);
                getActivity().overridePendingTransition(0, 0);
                break;
            case R.id.ll_quick_loan://快捷贷款列表
                JumpUtil.jumpTo(getActivity(), QuickLoanActivity.class);
                getActivity().overridePendingTransition(0, 0);
                break;

            default:
                break;
        }

    }


    /**
     * 设置当前城市ID
     */
    public void setCityId() {
        // Example: a label of 深圳 or 定位失败 stores cityId 0, and any other city stores 1. getHotData
        // adds productTypeId 17 to its request only when cityId is not 0.
        String address = tv_address.getText().toString();
        if ("深圳".equals(address) || "定位失败".equals(address)) {
            SharePrefUtil.put(getActivity(), "cityId", "0");//0是深圳或定位失败
        } else {
            SharePrefUtil.put(getActivity(), "cityId", "1");//1城市外
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code rather than the request code. A result of 1 carries the
        // chosen city under picked_city. The label is set before setCityId so that the new city
        // decides cityId, and then hot loans are refetched.
        switch (resultCode) {
            case 1://当返回值为1说明城市有变动，刷新数据
                tv_address.setText(data.getStringExtra("picked_city"));
                //设置当前城市ID
                setCityId();
                //获取热门贷款
                getHotData();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the loanList order built in initFind, so reordering that list requires
        // changing these cases too.
        switch (position) {
            case 0://跳转信用贷款列表
                JumpUtil.jumpTo(MyApplication.context, CreditActivity.class);
                getActivity().overridePendingTransition(0, 0);
                break;
            case 1://跳转住房贷款列表
                JumpUtil.jumpTo(MyApplication.context, HouseLoanActivity.class);
                getActivity().overridePendingTransition(0, 0);
                break;
            case 2://跳转车辆贷款
                JumpUtil.jumpTo(MyApplication.context, CarLoanctivity.class);
                getActivity().overridePendingTransition(0, 0);
                break;
            case 3://跳转网络贷款
                JumpUtil.jumpTo(MyApplication.context, NetworkLoanActivity.class);
                getActivity().overridePendingTransition(0, 0);
                break;
            case 4://跳转信用卡
                JumpUtil.jumpTo(MyApplication.context, CreditCardActivity.class);
                getActivity().overridePendingTransition(0, 0);
                break;
            case 5://跳转金融资讯
                JumpUtil.jumpTo(MyApplication.context, FinancialInformationActivity.class);
                getActivity().overridePendingTransition(0, 0);
                break;
            case 6://跳转会员专区
                JumpUtil.jumpTo(MyApplication.context, CreditVIPActivity.class);
                getActivity().overridePendingTransition(0, 0);
                break;
            case 7://跳转更多
                JumpUtil.jumpTo(MyApplication.context, MoreActivity.class);
                getActivity().overridePendingTransition(0, 0);
                break;
            default:
                break;
        }

    }


    /**
     * 当Fragment视图被销毁的时候会调用
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 销毁的时候要把当前的View(FrameLayout),从一个ViewGroup里边移除掉,否则会出现一个子组件又一个父组件的问题
        ((ViewGroup) mView.getParent()).removeView(mView);
    }

    /**
     * 百度定位
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Sets only the label. Unlike the listener in initLocation, it neither updates cityId nor
         * reloads hot loans.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A missing city name is shown as 定位失败, which setCityId maps to cityId 0.
            if (location.getCity() != null) {
                tv_address.setText(location.getCity());
            } else {
                tv_address.setText("定位失败");
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    /**
     * Builds a new adapter over the current hotList each time case 1 arrives. The click listener
     * reads hotList at click time, so a position maps into the latest list.
     */
    public void setHot() {
        HotLoanAdapter adapter = new HotLoanAdapter(getActivity(), hotList);
        lv_hot_loan.setAdapter(adapter);
        lv_hot_loan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The product id is passed to CreditLoanActivity as a string under productId, and
                // the level as an int under pLevel.
                String productId = String.valueOf(hotList.get(position).getProductId());
                int hotLevel = hotList.get(position).getLevel();
                Intent intent = new Intent(getActivity(), CreditLoanActivity.class);
                intent.putExtra("productId", productId);
                intent.putExtra("pLevel", hotLevel);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);

            }
        });
    }

    /**
     * 获取版本号
     */
    public int getVer() {
        // Reads this app's versionCode from the package manager; handler case 11 compares it
        // against the server's ver and minVer.
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionCode;

    }

    /**
     * 更新提示对话框
     */
    protected void showUpdataDialog() {
        // The dialog cannot be dismissed by back or an outside touch, so the user has to choose.
        // Confirm starts downLoadApk, and cancel only closes the dialog.
        AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
        builer.setMessage("是否安装新版本?");
        builer.setTitle("温馨提示");
        builer.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                downLoadApk();
            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builer.setCancelable(false);
        AlertDialog dialog = builer.create();
        dialog.show();
    }


    /**
     * Set by handler case 11 before either update path runs.
     */
    private String downUrl;

    /**
     * 下载安装
     */
    protected void downLoadApk() {

        // The progress dialog is shown on the calling thread. The download, a three-second wait,
        // the signature check and the install then run on a new thread.
        final ProgressDialog pd;    //进度条对话框
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Both progress and max are whole megabytes, so the dialog reads like 3 M/10 M.
        pd.setProgressNumberFormat("%1d M/%2d M");
        pd.setMessage("正在下载更新");
        pd.show();

        new Thread() {
            @Override
            public void run() {

                try {
                    File file = getFileFromServer(downUrl, pd);
                    sleep(3000);
                    // Installs only when the package name and signing certificates match the
                    // running app. A null file, returned when storage is not mounted, also fails
                    // this check, so nothing is installed.
                    if (isSignedLikeInstalled(file)) {
                        installApk(file);
                    }
                    // The dialog is dismissed on both the success and the exception path, whether
                    // or not the install was started.
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    e.printStackTrace();
                    pd.dismiss();
                }
            }
        }.start();
        pd.setCancelable(false);
    }

    //校验安装包与当前应用的包名和签名一致
    private boolean isSignedLikeInstalled(File file) {
        // No file means no download happened, so it is treated as a mismatch.
        if (file == null) {
            return false;
        }
        try {
            PackageManager pm = MyApplication.context.getPackageManager();
            String packageName = MyApplication.context.getPackageName();
            // Reads the downloaded archive's package name and signatures without installing it; a
            // missing name or signature array counts as a mismatch.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !packageName.equals(archive.packageName) || archive.signatures == null) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Signatures are compared as sets, so order and duplicates in either array do not
            // matter; any exception is treated as a mismatch.
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //安装apk
    protected void installApk(File file) {
        // Hands the file to the system installer as a file Uri with the package archive MIME type.
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

        startActivity(intent);

    }

    //下载
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Reached only when external storage is mounted; otherwise the method returns null
            // without connecting.
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set; no read timeout is set here.
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            pd.setMax(conn.getContentLength() / (1024 * 1024));
            InputStream is = conn.getInputStream();
            // Prefers the app's external files directory and falls back to the external storage
            // root when it is null. Writing updata.apk replaces any earlier download.
            File dir = MyApplication.context.getExternalFilesDir(null);
            if (dir == null) {
                dir = Environment.getExternalStorageDirectory();
            }
            File file = new File(dir, "updata.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            //当前进度
            int total = 0;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                // Progress is recomputed after every chunk of up to 1024 bytes; after 3,200,000
                // bytes it shows 3.
                total += len;
                //获取当前下载量
                pd.setProgress(total / (1024 * 1024));
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            return null;
        }
    }


    /**
     * 获取热门贷款数据
     */
    public void getHotData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // cityId is read when the thread runs, so it reflects whatever setCityId stored
                // last.
                String cityId = String.valueOf(SharePrefUtil.get(getActivity(), "cityId", ""));
                JSONObject json = new JSONObject();
                try {
                    // Any cityId other than 0, including the empty default when nothing is stored,
                    // adds productTypeId 17. Page 1 with 15 items is always requested.
                    if (!"0".equals(cityId)) {
                        json.accumulate("productTypeId", "17");
                    }
                    json.accumulate("pageNum", "1");
                    json.accumulate("pageSize", "15");
                    json.accumulate("deviceId", "6");
                    json.accumulate("isTop", "1");

                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectProductUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            dialog.close();
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            // A body not starting with { is treated as an error. The loading
                            // dialog is closed on every path, so it does not stay up after a
                            // reply.
                            if (response.startsWith("{")) {
                                dialog.close();
                                Gson gson = new Gson();
                                // hotInfo is assigned before message 1 is sent because handler
                                // case 1 reads the field directly.
                                hotInfo = gson.fromJson(response, HotData.class);
                                handler.sendEmptyMessage(1);
                            } else {
                                dialog.close();
                                ToastUtils.showToast(getActivity(), "网络异常");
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
     * 获取金融资讯
     */
    public void getFinancialData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {

                    json.accumulate("pageNum", "1");
                    // Asks for the first four news items. A failure posts 4, which has no handler
                    // case, so the previous financialList is kept.
                    json.accumulate("pageSize", "4");
                    json.accumulate("newsType", "0");
                    json.accumulate("deviceId", "6");

                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("user/selectNewsUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void onResponse(String response) {
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                financialData = gson.fromJson(response, FinancialData.class);
                                handler.sendEmptyMessage(3);
                            } else {
                                ToastUtils.showToast(getActivity(), "网络异常");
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
     * 获取系统配置信息
     */
    public void getSysconfigData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    JSONObject json = new JSONObject();
                    // The request body carries only deviceId. A failure posts 6, which has no
                    // handler case, so the saved preferences keep their old values.
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectSetSysConfigUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(6);
                        }

                        @Override
                        public void onResponse(String response) {
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                // sysconfigData is assigned before message 5 so the handler sees
                                // this reply.
                                sysconfigData = gson.fromJson(response, SysconfigData.class);
                                handler.sendEmptyMessage(5);
                            } else {
                                ToastUtils.showToast(getActivity(), "网络异常");
                            }
                        }
                    }, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * 获取轮播图
     */
    public void getImgData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    // Requests banners of type 1. The reply is stored in imgData, which both
                    // handler case 9 and the banner click listener read later.
                    json.accumulate("bannerType", "1");
                    json.accumulate("deviceId", "6");

                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectBannerUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // A transport failure posts 10, the same number used for a non-JSON
                            // body, and both show the network error toast.
                            handler.sendEmptyMessage(10);
                        }

                        @Override
                        public void onResponse(String response) {
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                imgData = gson.fromJson(response, ImgData.class);
                                handler.sendEmptyMessage(9);
                            } else {
                                // Any response not starting with '{' counts as a network failure.
                                handler.sendEmptyMessage(10);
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
     * 推送Token回填
     */
    public void addPushToken(final String token, final String pushToken) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    // The login token and the push token are sent together so the server can link
                    // them. Both callbacks are empty, so the result of the report is neither
                    // checked nor saved.
                    json.accumulate("token", token);
                    json.accumulate("pushToken", pushToken);
                    json.accumulate("deviceId", "6");

                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("addPushTokenUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                        }

                        @Override
                        public void onResponse(String response) {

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
     * appVerInfo 更新
     */
    public void getVerInfo() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    // Failures and non-JSON replies are ignored without a message; only a JSON
                    // body reaches handler case 11.
                    json.accumulate("name", "androidJkhUser");
                    json.accumulate("deviceId", "6");

                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectSetAppVerInfoUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                        }

                        @Override
                        public void onResponse(String response) {

                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                // verInfo is assigned before message 11 because the handler reads
                                // ver, minVer and downUrl from it.
                                verInfo = gson.fromJson(response, VerInfo.class);
                                handler.sendEmptyMessage(11);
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
     * 加载中
     */
    public void showDialog() {
        // A fresh dialog is created on each call and the field is overwritten, so only the newest
        // instance is closed by the hot-loan callbacks.
        dialog = new LoadingDialog(getActivity(), "正在加载...");
        dialog.show();
    }

}
