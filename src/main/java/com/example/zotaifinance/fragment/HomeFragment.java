/*
 * Builds the app's home screen: a banner gallery, a scrolling notice line, four preset loan tiles,
 * a hot-product list and the current city from the location client. Each network fetch starts a
 * worker thread that posts JSON through OkHttpClientManager. The callback parses the reply with
 * Gson into a field, then sends a numbered message to the shared handler, which updates views or
 * saved preferences. The server config reply saves the file prefix that banner URLs are built
 * from, and the picked or located city text decides the stored cityId. The update check runs once
 * per process and either shows a dialog or downloads and installs a new APK.
 */
package com.example.zotaifinance.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.zotaifinance.R;
import com.example.zotaifinance.Service.DownLoadApkService;
import com.example.zotaifinance.activity.CityPickerActivity;
import com.example.zotaifinance.activity.CreditLoanActivity;
import com.example.zotaifinance.activity.HotLoanActivity;
import com.example.zotaifinance.activity.LoanActivity;
import com.example.zotaifinance.activity.QuickLoanActivity;
import com.example.zotaifinance.activity.ViewPagerImgActivity;
import com.example.zotaifinance.adapter.CommonAdapter;
import com.example.zotaifinance.adapter.HotLoanAdapter;
import com.example.zotaifinance.adapter.ViewHolder;
import com.example.zotaifinance.callback.StringCallback;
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
import com.pelveto.DataSetAdapter;
import com.pelveto.VerticalRollingTextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the rolling text, for the address, quick-loan and more-hot views,
 * and for the loan-tile grid; the hot list gets its own anonymous listener in setHot.
 */
public class HomeFragment extends Fragment implements VerticalRollingTextView.OnItemClickListener,View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Kept across calls to onCreateView so the layout is inflated, and the first fetches started,
     * only once per fragment instance.
     */
    private View mView;
    private VerInfo verInfo;
    private HotData hotInfo;    //热门贷款数据
    private FinancialData financialData;    //金融资讯数据
    private ImgData imgData;     //Banner数据
    private ApplyBackData applyBackData;
    private List<ImgData.DataBean> imgList;
    private VerticalRollingTextView verticalRollingTextView;
    LinearLayout ovalLayout;

    /**
     * Fixed notice strings fed to the vertical rolling text; the server is not asked for them.
     */
    String[] mStrs = {"恭喜130****0001用户贷款成功；", "恭喜130****0002用户贷款10万。"};
    /**
     * Drawable ids passed to the gallery alongside the banner URLs.
     */
    private int[] imageId = {R.mipmap.f_bg};
    private MyAdGallery gallery;
    private List<String> imageViewList;
    List<HotData.DataBean.ListBean> hotList;
    private LocationClient mLocationClient = null;
    /**
     * Created with the fragment and registered on the location client in initView, so city updates
     * reach tv_address.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private MyListView lv_hot_loan;
    List<GridViewData> loanList;
    private MyGridView myGridView;
    private TextView tv_address;
    List<FinancialData.DataBean.ListBean> financialList;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private SysconfigData sysconfigData;
    /**
     * Set from the version reply in handler case 11, then read by the update dialog's button and
     * by downLoadApk.
     */
    private String downUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On later calls the cached view is returned as is, so the fetches below do not run again.
        if(mView == null){
            mView = inflater.inflate(R.layout.fragment_home, container, false);
            // The config fetch and the banner fetch both run asynchronously, so either reply may
            // reach the handler first.
            getSysconfigData();
            //广告图
            getImgData();
            initView();
        }
        return mView;
    }
    public void initView(){
        imageViewList = new ArrayList<String>();
        verticalRollingTextView = (VerticalRollingTextView)mView.findViewById(R.id.verticalRollingView);
        gallery = (MyAdGallery)mView.findViewById(R.id.adgallery);
        ovalLayout = (LinearLayout) mView.findViewById(R.id.ovalLayout);        //轮播点指示器布局
        //滚动消息
        verticalRollingTextView.setDataSetAdapter(new DataSetAdapter<String>(Arrays.asList(mStrs)) {
            @Override
            protected String text(String s) {
                return s;
            }
        });
        verticalRollingTextView.setOnItemClickListener(this);
        verticalRollingTextView.run();

        // A missing key comes back as the empty default, which StringUtils.isEmpty treats as
        // absent.
        String token = String.valueOf(SharePrefUtil.get(getActivity(),"token",""));
        String pushToken = String.valueOf(SharePrefUtil.get(getActivity(),"pushToken",""));
        String xgToken = XGPushConfig.getToken(getActivity());     //拿到推送token
        //有token和没有原来的token 就添加token
        if(!StringUtils.isEmpty(token) && StringUtils.isEmpty(pushToken)){
            addPushToken(token,xgToken);
        }
        //一次点击App 检查更新一次
        if(isOpenNetwork()){
                try {
                    if (MyApplication.isUpdate == 0) {
                        MyApplication.isUpdate = 1;
                        getVerInfo();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
        }
        getHotData();   //获取热门产品

        tv_address = (TextView) mView.findViewById(R.id.tv_address);
        // The listener has to be registered before start() below, or the first location result
        // would not update tv_address.
        mLocationClient = new LocationClient(getActivity());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数

        //热门贷款列表
        lv_hot_loan = (MyListView) mView.findViewById(R.id.lv_hot_loan);
        hotList = new ArrayList<>();

        //初始化定位
        setLocationOption();
        // Options are set just above, before start, so the first fix already uses them.
        mLocationClient.start();        //开始定位
        FinalBitmap.create(getActivity());

        mView.findViewById(R.id.ll_address).setOnClickListener(this);
        mView.findViewById(R.id.ll_quick_loan).setOnClickListener(this);
        mView.findViewById(R.id.rl_more_hot).setOnClickListener(this);
        //下拉刷新
        pullToRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.pullToRefreshScrollView);
        // Only pulling from the top triggers a refresh; the pull-up callback below is empty.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//仅顶部刷新
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The banner list is refetched only while empty, because case 9 of the handler
                // fills imageViewList and restarts the gallery.
                if(imageViewList.size() == 0) {
                    getImgData();
                }
                getSysconfigData();
                getHotData();   //获取热门产品
                // Called right after the fetch threads start, so the refresh header closes before
                // any reply arrives.
                pullToRefreshScrollView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {}
        });

        //四小块的点击选择条件贷款
        loanList = new ArrayList<>();
        // Each tile holds an amount and a term shown through the adapter below; a tap reads them
        // back from the tile's text views.
        loanList.add(new GridViewData("3000", "3"));
        loanList.add(new GridViewData("5000", "6"));
        loanList.add(new GridViewData("5000", "12"));
        loanList.add(new GridViewData("10000", "12"));
        myGridView = (MyGridView) mView.findViewById(R.id.mGridView);
        // CommonAdapter calls convert for each GridViewData, filling the tv_trim and tv_limit
        // views of item_home_gv.
        myGridView.setAdapter(new CommonAdapter<GridViewData>(MyApplication.context, loanList, R.layout.item_home_gv) {
            @Override
            public void convert(ViewHolder holder, GridViewData gridViewData) {
                holder.setText(R.id.tv_trim,gridViewData.getTrim());
                holder.setText(R.id.tv_limit,gridViewData.getLimit());
            }
        });
        // Tile taps go to this fragment's AdapterView onItemClick, which also highlights the
        // chosen tile.
        myGridView.setOnItemClickListener(this);

    }

    /**
     * 初始化定位参数
     */
    private void setLocationOption() {
        // Asks for GPS, address data and up to ten nearby points, with caching turned off.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setPoiExtraInfo(true);
        option.setAddrType("all");
        option.setPriority(2);
        option.setPriority(1);      //设置GPS优先
        option.setPoiNumber(10);        //获取离经纬度最近的十个地址;
        option.disableCache(true);      //关闭缓存
        mLocationClient.setLocOption(option);
    }

    @Override
    public void onDestroy() {
        // 退出时销毁定位
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    //这里设置城市id
    public void setCityId(){
        // The text is either the picked city from onActivityResult or what the location listener
        // wrote.
        String address = tv_address.getText().toString();
        // For example, both "深圳" and the location-failure text store cityId "0"; any other city,
        // such as one picked in CityPickerActivity, stores "1".
        if("深圳".equals(address)||"定位失败".equals(address)){
            //没有此id的城市 或者为深圳
            SharePrefUtil.put(getActivity(),"cityId","0");
        }else{
            SharePrefUtil.put(getActivity(),"cityId","1");
        }
    }

    //接收选中城市后的返回值
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode: only a picker result of 1 updates the
        // city, refreshes cityId and refetches the hot list.
        switch (resultCode) {
            case 1:
                tv_address.setText(data.getStringExtra("picked_city"));
                setCityId();
                getHotData();
                break;
        }

    }

    //监测网络状态
    private boolean isOpenNetwork() {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // No active network counts as offline; otherwise the active network's availability
        // decides.
        return networkInfo != null ? connManager.getActiveNetworkInfo().isAvailable() : false;
    }

    /*
   * 接收百度地图坐标
   * */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Runs on each location result; a null city writes the location-failure text, which
         * setCityId maps to cityId "0".
         */
        @Override
        public void onReceiveLocation(final BDLocation location) {
            //Receive Location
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
    //把获取到的图片添加到viewpager中
    public void setViewPager(final List<ImgData.DataBean> imgList){

        // Each URL is the saved filePrefix, written by handler case 5, followed by the banner's
        // image id; with no saved prefix the id stands alone.
        for (int i = 0; i < imgList.size(); i++) {
            imageViewList.add(""+SharePrefUtil.get(MyApplication.context,"filePrefix","")+imgList.get(i).getImgId());
        }
        int size = imageViewList.size();
        String[] mris = imageViewList.toArray(new String[size]);//图片地址数组
        // Starts the gallery with every URL and the fallback drawable ids, passing the two dot
        // drawables that mark the focused and normal positions in ovalLayout.
        gallery.start(getActivity(), mris, imageId, 2000, ovalLayout,
                R.drawable.dot_focused, R.drawable.dot_normal);
        gallery.setMyOnItemClickListener(new MyAdGallery.MyOnItemClickListener() {

            @Override
            public void onItemClick(int curIndex) {
                // MyApplication.context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is added
                // before starting the viewer.
                Intent intent = new Intent(MyApplication.context, ViewPagerImgActivity.class);
                Bundle bundle = new Bundle();
                // imgList and imgData.getData() are the same list (set in case 9), so curIndex
                // picks matching URL and title.
                bundle.putString("newsUrl",imgList.get(curIndex).getUrl());
                bundle.putString("title",imgData.getData().get(curIndex).getTitle());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                MyApplication.context.startActivity(intent);

            }
        });

    }
    //滚动消息点击事件
    @Override
    public void onItemClick(final VerticalRollingTextView verticalRollingTextView, final int i) {
        //点击消息触发

    }
    /**
     * Built on the thread that creates the fragment, so handleMessage runs there and the fields
     * the callbacks set are read after their message is sent.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Any exception in a case, such as a null reply field, is caught here and printed, so
            // one bad reply does not stop later messages.
            try {
                switch (msg.what) {
                    //获取广告滚动数据信息
                    case 9:
                        // A code of 0 marks success for every reply type handled here.
                        if (imgData.getCode() == 0) {
                            imgList = imgData.getData();
                            // Clearing first keeps a second banner reply from appending a
                            // duplicate set of URLs.
                            imageViewList.clear();
                            setViewPager(imgList);
                        } else {
                            ToastUtils.show(MyApplication.context, imgData.getMessage().toString());
                        }
                        break;
                    //获取热门产品类消息信息
                    case 1:
                        if(hotInfo.getCode() == 0){
                            try {
                                hotList = hotInfo.getData().getList();
                                setHot();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2:
                        // isAdded guards the toast, because getActivity() returns null once the
                        // fragment is detached; case 10 does the same.
                        if (HomeFragment.this != null && HomeFragment.this.isAdded()) {
                            ToastUtils.showToast(getActivity(),"网络异常！");
                        }
                        break;
                    case 5:
                        // Each config value is saved to shared preferences, where setViewPager and
                        // other screens read it by key.
                        if(sysconfigData.getCode() == 0){
                            String filePrefix = sysconfigData.getData().getFilePrefix();
                            String newUrlMobile = sysconfigData.getData().getNewsUrlMobile();
                            String servicePhone = sysconfigData.getData().getServicePhone();
                            String productInforMobile = sysconfigData.getData().getProductInfoUrlMobile();
                            String memberPrivilegeUrl = sysconfigData.getData().getMemberPrivilegeUrlMobile();
                            String vipMobile = sysconfigData.getData().getVipMobile();
                            String clause = sysconfigData.getData().getClause();
                            String aboutMobile = sysconfigData.getData().getAboutMobile();
                            SharePrefUtil.put(getActivity(),"filePrefix",filePrefix);
                            SharePrefUtil.put(getActivity(),"newUrlMobile",newUrlMobile);
                            SharePrefUtil.put(getActivity(),"servicePhone",servicePhone);
                            SharePrefUtil.put(getActivity(),"productInforMobile",productInforMobile);
                            SharePrefUtil.put(getActivity(),"memberPrivilegeUrl",memberPrivilegeUrl);
                            SharePrefUtil.put(getActivity(),"vipMobile",vipMobile);
                            SharePrefUtil.put(getActivity(),"clause",clause);
                            SharePrefUtil.put(getActivity(),"aboutMobile",aboutMobile);
                        }
                        break;
                    //获取金融资讯数据信息
                    case 3:
                        if(financialData.getCode() == 0) {
                            financialList = financialData.getData().getList();
                        }
                        break;
                    // Messages 4 and 6, which the financial and config failures send, have no case
                    // and fall to default.
                    case 7:
                        if (applyBackData.getCode() != 0) {
                            if (HomeFragment.this != null && HomeFragment.this.isAdded()) {
                                ToastUtils.show(MyApplication.context, "提交信息失败！");
                            }
                        }
                        break;
                    case 10:
                        if (HomeFragment.this != null && HomeFragment.this.isAdded()) {
                            ToastUtils.showToast(getActivity(),"网络异常！");
                        }
                        break;
                    case 11://版本更新
                        // Example: installed versionCode 5, server ver 7, minVer 6 shows the
                        // dialog; with minVer 4 the download starts at once; with ver 5 or less
                        // nothing happens.
                        if (verInfo.getCode() == 0) {
                            int minVer = verInfo.getData().getVerInfo().getMinVer();
                            int ver = verInfo.getData().getVerInfo().getVer();
                            int verSion = getVer();
                            downUrl = verInfo.getData().getVerInfo().getDownUrl();
                            if (verSion < ver) {
                                if (minVer > verSion) {
                                    showUpdataDialog();
                                } else {
                                    downLoadApk();
                                }
                            }
                        } else {
                            ToastUtils.show(MyApplication.context, verInfo.getMessage().toString());
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    //获取系统配置
    public void getSysconfigData() {
        // The thread only issues the request; the reply arrives in the StringCallback and is
        // handed on as message 5.
        new Thread() {
            public void run() {
                super.run();
                try {
                    JSONObject json = new JSONObject();
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectSetSysConfigUser"),  new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(6);
                        }

                        @Override
                        public void onResponse(String response) {
                            // Only a reply starting with "{" is parsed as JSON; any other text
                            // shows a toast instead.
                            if(response.startsWith("{")){
                                Gson gson = new Gson();
                                sysconfigData = gson.fromJson(response, SysconfigData.class);
                                handler.sendEmptyMessage(5);
                            } else{
                                ToastUtils.showToast(getActivity(),"网络异常");
                            }
                        }
                    }, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    //设置热门贷款
    public void setHot(){
        // A new adapter is set on each hot reply, so the list shows only the latest page.
        HotLoanAdapter adapter = new HotLoanAdapter(getActivity(), hotList);
        lv_hot_loan.setAdapter(adapter);
        lv_hot_loan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the list captured when this listener was set, which is also the adapter's
                // list; the product id goes out as a string and the level as an int.
                String productId = String.valueOf(hotList.get(i).getProductId());
                int hotLevel = hotList.get(i).getLevel();
                Intent intent = new Intent(getActivity(),CreditLoanActivity.class);
                intent.putExtra("productId",productId);
                intent.putExtra("pLevel",hotLevel);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });
    }
    /**
     * Returns the installed versionCode, which case 11 compares with the server's ver and minVer.
     */
    public int getVer(){
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionCode;
    }

    /*
    * 提示用户更新App dialog
    * */
    protected void showUpdataDialog() {

        // The dialog cannot be cancelled by Back or by tapping outside; only the two buttons close
        // it.
        AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
        builer.setMessage("是否安装新版本?");
        builer.setTitle("温馨提示");
        builer.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), DownLoadApkService.class);
                intent.putExtra("apkUrl", downUrl);
                getActivity().startService(intent);
                dialog.dismiss();
            }
        });
        builer.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The positive button hands downUrl to DownLoadApkService; the negative button only
        // dismisses the dialog.
        builer.setCancelable(false);
        AlertDialog dialog = builer.create();
        dialog.show();

    }
    /*
   * downLoad新版本
   * */
    protected void downLoadApk() {
        // Shown on the calling thread, then updated by getFileFromServer on the worker thread
        // below.
        final ProgressDialog pd;    //进度条对话框
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Both numbers are whole megabytes, because max and progress are set in MB in
        // getFileFromServer.
        pd.setProgressNumberFormat("%1d M/%2d M");
        pd.setMessage("正在下载更新");
        pd.show();
        // Any exception from the download, the pause or the install dismisses the dialog and is
        // printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = getFileFromServer(downUrl, pd);
                    // Waits three seconds after the file is written before the install intent is
                    // sent.
                    sleep(3000);
                    installApk(file);
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    e.printStackTrace();
                    pd.dismiss();
                }
            }
        }.start();
        // Set after show, so Back cannot cancel the dialog while the download runs.
        pd.setCancelable(false);
    }

    /*
    * 安装新版本App
    * */
    protected void installApk(File file) {

        // Opens the downloaded file with the package-archive MIME type so the system installer
        // handles it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);// Intent.ACTION_VIEW = "android.intent.action.VIEW"
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);

    }

    /*
   * downLoad new App form service
   * */
    public static File getFileFromServer(String path, ProgressDialog pd)
            throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Reached only while external storage is mounted; otherwise null is returned and no
            // connection is made.
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Waits up to 5000 ms to connect, then sets the dialog's max to the content length in
            // whole MB, e.g. 10485760 bytes gives 10; under 1 MB gives 0.
            conn.setConnectTimeout(5000);

            //获取到文件的大小
            pd.setMax(conn.getContentLength() / (1024 * 1024));   // M

            InputStream is = conn.getInputStream();
            // Written as updata.apk at the root of external storage; an existing file of that name
            // is overwritten.
            File file = new File(Environment.getExternalStorageDirectory(), "updata.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            // Reads 1024 bytes at a time until read returns -1 at end of stream, writing each
            // chunk and adding its length to total.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;

                // Integer division keeps whole megabytes, e.g. 3145728 bytes read shows 3.
                pd.setProgress(total / (1024 * 1024));   // M

            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            return null;
        }
    }
    //获取热门贷款
    public void getHotData() {
        // Requests the first page of 15 products; the reply comes back as message 1, or message 2
        // on failure.
        new Thread() {
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("pageNum", "1");
                    json.accumulate("pageSize", "15");
                    json.accumulate("deviceId", "6");
                    json.accumulate("isTop", "1");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectProductUser"),  new StringCallback() {
                        @Override

                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            // Non-JSON text shows a toast from the callback instead of sending
                            // message 1.
                            if(response.startsWith("{")){
                                Gson gson = new Gson();
                                hotInfo = gson.fromJson(response, HotData.class);
                                handler.sendEmptyMessage(1);
                            } else{
                                ToastUtils.showToast(getActivity(),"网络异常");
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
    //获取金融资讯
    public void getFinancialData() {
        // Requests the first page of 4 news items; a parsed reply reaches case 3, which stores the
        // list in financialList.
        new Thread() {
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("pageNum", "1");
                    json.accumulate("pageSize", "4");
                    json.accumulate("newsType", "0");
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("user/selectNewsUser"),  new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // Message 4 has no handler case, so a failure here shows nothing.
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void onResponse(String response) {
                            if(response.startsWith("{")){
                                Gson gson = new Gson();
                                financialData = gson.fromJson(response, FinancialData.class);
                                handler.sendEmptyMessage(3);
                            } else{
                                ToastUtils.showToast(getActivity(),"网络异常");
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
     * Both a failed request and a non-JSON reply send message 10, the network-error toast; a
     * parsed reply sends 9.
     */
    public void getImgData() {
           new Thread() {
            public void run() {
                super.run();
            JSONObject json = new JSONObject();
            try {
                json.accumulate("bannerType", "1");
                json.accumulate("deviceId", "6");

                OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectBannerUser"), new StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(10);
                    }

                    @Override
                    public void onResponse(String response) {

                        if (response.startsWith("{")) {
                            Gson gson = new Gson();
                            imgData = gson.fromJson(response, ImgData.class);
                            handler.sendEmptyMessage(9);
                        } else {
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
     * Sends the login token and the XG push token; the empty callbacks mean neither the result nor
     * a failure is checked.
     */
    public void addPushToken(final String token,final String pushToken) {
        new Thread() {
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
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
    /*检查更新
  * */
    public void getVerInfo() {
        // Failures and non-JSON replies send no message, so no update is offered for that launch.
        new Thread() {
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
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
    @Override
    public void onClick(View view) {
        String token = String.valueOf(SharePrefUtil.get(getActivity(),"token",""));
        switch (view.getId()){
            // Request code 1 opens the city picker; onActivityResult acts on a resultCode of 1.
            case R.id.ll_address://选择城市
                startActivityForResult(new Intent(getActivity(),
                        CityPickerActivity.class), 1);
                getActivity().overridePendingTransition(0, 0);
                break;


            case R.id.ll_quick_loan://快速申请
                JumpUtil.jumpTo(getActivity(),QuickLoanActivity.class);
                getActivity().overridePendingTransition(0, 0);
                break;
            case R.id.rl_more_hot://点击 更多热门贷款
                JumpUtil.jumpTo(MyApplication.context,HotLoanActivity.class);
                getActivity().overridePendingTransition(0, 0);
                break;

        }

    }
    /*
   *四小块的点击选择条件贷款
   *  */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position is used as the child index; with the four tiles in loanList, position 2
        // reads "5000" and "12".
        View mView = myGridView.getChildAt(i);
        TextView tv_trim = (TextView) mView.findViewById(R.id.tv_trim);
        TextView tv_limit = (TextView) mView.findViewById(R.id.tv_limit);
        // Goes over every tile so that only the tapped one gets the focus background and the rest
        // get the normal one.
        for (int j = 0; j < adapterView.getCount(); j++) {

            View v = myGridView.getChildAt(j).findViewById(R.id.ll_home);
            if(i == j ){

                v.setBackgroundResource(R.drawable.shape_gv_focus);

            }else{
                v.setBackgroundResource(R.drawable.shape_gv_normal);

            }
        }
        // The values passed to LoanActivity come from the tile's text views rather than from
        // loanList.
        String trim = tv_trim.getText().toString();
        String limit = tv_limit.getText().toString();
        JumpUtil.jumpTo(getActivity(),LoanActivity.class,"trim",trim,"limit",limit);
        getActivity().overridePendingTransition(0, 0);
    }
}
