/*
 * Shows a Google Play subscription page with half-year, year and free-trial options, and records
 * which screen the user came from for analytics. onCreate reads the entry key, binds and sizes the
 * views, and fills prices from the BillingHelper inventory. It then shows the subscribed state,
 * registers for EventBus and for download broadcasts, and logs the page view. A purchase result
 * arrives in onActivityResult and a restore result in the handler; both post a "refreshlist"
 * MessageEvent, which onEventMessage turns back into a price and VIP-state refresh. The
 * backAdEnabled flag lets the back key show an ad dialog at most once.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.billing.util.BillingHelper;
import com.obsavel.billing.util.Inventory;
import com.obsavel.billing.util.SkuDetails;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.Utils.DialogAdUtils;
import com.obsavel.videoeditor.ads.adinterface.AdDiaLogListener;
import com.obsavel.videoeditor.ads.handle.ExportAdHandle;
import com.obsavel.videoeditor.ads.handle.ExportGifAdHandle;
import com.obsavel.videoeditor.ads.handle.ExportMosaicAdHandle;
import com.obsavel.videoeditor.ads.handle.MaterialProAdHandle;
import com.obsavel.videoeditor.event.MessageEvent;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VipStatusUtil;
import com.obsavel.videoeditor.util.AdStatusUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Google内购页面(带广告弹窗)
 */
public class GoogleVipForTwoActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout backLayout; //返回键
    private TextView buyRestoreText; //恢复购买
    private RelativeLayout halfYearLayout; //半年订阅布局
    private RelativeLayout yearLayout; //年订阅布局
    private RelativeLayout freeLayout; //免费试用布局
    private TextView halfYearPriceText; //半年价格
    private TextView yearPriceText; //年价格
    private TextView buySuccessText; //订阅成功提示
    private RelativeLayout buyBtnLayout; //订阅按钮整体布局
    private ImageView vipImage; //vip图片
    private TextView yearTimeText; //年订阅时间
    private TextView freeTrialText; //免费试用
    private TextView halfYearTimeText; //半年订阅时间
    private ImageView guideImage; //vip引导图片

    /**
     * Set to true in onCreate and cleared after the first ad attempt in onBackPressed, so the ad
     * dialog is offered at most once per activity instance.
     */
    private boolean backAdEnabled = false; //返回键广告
    /**
     * Comes from the "type_key" intent extra and may be null; trackEvent and onBackPressed both
     * check for null before comparing it.
     */
    private String type = ""; //进入VIP的入口key
    private Context context; //上下文对象
    /**
     * Read from BillingHelper; while it is null, refreshPrices leaves the default price texts and
     * updateVipState does nothing.
     */
    private Inventory inventory; //订阅价格
    /**
     * Created on first use and then reused, so repeated offline clicks show the same dialog.
     */
    private Dialog pricingDialog; //订阅弹窗

    /**
     * Shown while a restore runs; the restore handler dismisses it before it looks at the result
     * code.
     */
    private ProgressDialog progressDialog; //恢复购买 等待框
    private Dialog adDialog; //广告弹窗
    /**
     * Built when an "ad_download_to_gp" broadcast arrives and kept so that the later download
     * actions can dismiss it.
     */
    private Dialog downloadDialog = null; //下载成功弹窗

    /**
     * The order matters: the views must be bound before they are sized and filled with prices, and
     * the entry type must be read before the page-view event is logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_vip_for_two);

        context = this;
        // Makes the back-key ad available once for this page.
        backAdEnabled = true;

        //读取入口类型，用于统计
        readIntentType();
        //初始化 View
        initViews();
        //屏幕适配
        adjustLayoutSizes();

        //刷新Google支付界面
        refreshPrices();

        //检查VIP状态
        updateVipState();

        // Registers for the "refreshlist" events that the purchase and restore paths post;
        // onDestroy unregisters it.
        initEventBus();

        // Paired with the unregisterReceiver call in onDestroy.
        registerDownloadReceiver();

        //统计：VIP页面展示
        trackEvent("SUBSCRIBE_SHOW",0);
    }

    /**
     * 屏幕适配
     */
    private void adjustLayoutSizes() {

        // All row and button heights are fractions of this value.
        int screenHeight = LocaleUtil.getScreenHeight(this);
        LogUtil.i("GoogleVipForTwoActivity", "---------mScreenHeight==" + screenHeight);

        //底部购买按钮布局 高度
        ViewGroup.LayoutParams layoutParams= buyBtnLayout.getLayoutParams();
        // The bottom purchase area takes a third of the screen; for example, a height of 1920
        // gives 640.
        layoutParams.height = screenHeight/3;
        buyBtnLayout.setLayoutParams(layoutParams);

        //Google会员图片 长宽比
        ViewGroup.LayoutParams params = vipImage.getLayoutParams();
        // The image width is only known after layout, so the height is set in a one-shot global
        // layout callback instead of here.
        vipImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the callback run once; otherwise each
                // setLayoutParams would cause another layout pass and another call.
                vipImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int im_width = vipImage.getWidth();

                LogUtil.i("GoogleVipForTwoActivity","params1=="+vipImage.getWidth());

                // Keeps a 9:4 width-to-height ratio using integer math, multiplying before
                // dividing; a width of 1080 gives 1080*4/9 = 480.
                params.height = im_width * 4/9;
                vipImage.setLayoutParams(params);
            }
        });

        // Each option row is a fifteenth of the screen height, for example 1920/15 = 128. The same
        // params object is passed to all three rows, so they share one height.
        ViewGroup.LayoutParams layoutParams1= halfYearLayout.getLayoutParams();
        layoutParams1.height = screenHeight/15;
        halfYearLayout.setLayoutParams(layoutParams1);
        yearLayout.setLayoutParams(layoutParams1);
        freeLayout.setLayoutParams(layoutParams1);

        // Only an exact height of 800 gets the smaller price and term text sizes; every other
        // height keeps the layout defaults.
        if(screenHeight == 800){
            halfYearPriceText.setTextSize(14);
            halfYearTimeText.setTextSize(10);
            yearPriceText.setTextSize(14);
            yearTimeText.setTextSize(10);
        }
    }

    /**
     * 统计:Google订阅相关
     */
    private void trackEvent(String eventKey,int vip_type) {
        // Nothing is logged when the application has tracking turned off.
        if (!VideoEditorApplication.getInstance().isTrackingEnabled())
        {
            return;
        }
        // A null entry type or context skips logging entirely.
        if (type != null && context != null) {

            // The term suffix follows the vip_type codes set in onActivityResult: 1 is the monthly
            // trial, 2 the year and 4 the half-year. The click events pass 0 and so get no suffix;
            // for example, a year purchase from "mosaic" logs "mosaic:1year".
            String year_premium ="";
            if (vip_type == 1){
                year_premium = ":1month";
            }else if (vip_type == 2){
                year_premium = ":1year";
            }else if (vip_type == 4){
                year_premium = ":6months";
            }

            // Only these five entry keys produce an event, compared without regard to case; any
            // other key logs nothing.
            if (type.equalsIgnoreCase("home_vip")) {
                MobclickAgent.onEvent(context, eventKey, "home"+year_premium);
            } else if (type.equalsIgnoreCase("mosaic")) {
                MobclickAgent.onEvent(context, eventKey, "mosaic"+year_premium);
            } else if (type.equalsIgnoreCase("promaterials")) {
                MobclickAgent.onEvent(context, eventKey, "pro_materials"+year_premium);
            } else if (type.equalsIgnoreCase("ex1080p")) {
                MobclickAgent.onEvent(context, eventKey, "export_1080p"+year_premium);
            } else if (type.equalsIgnoreCase("exgif")) {
                MobclickAgent.onEvent(context, eventKey, "export_gif"+year_premium);
            }
        }
    }

    /**
     * 读取入口类型，用于统计
     */
    private void readIntentType() {
        Intent intent = getIntent();
        // Null when the extra is absent, which the null checks elsewhere handle.
        type = intent.getStringExtra("type_key");
    }

    /**
     * 初始化 View
     */
    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        buyRestoreText = (TextView) findViewById(R.id.tv_google_buy_restore);
        halfYearLayout = (RelativeLayout) findViewById(R.id.rl_google_vip_half_year);
        yearLayout = (RelativeLayout) findViewById(R.id.rl_google_vip_yaer);
        freeLayout = (RelativeLayout) findViewById(R.id.rl_google_vip_free);
        halfYearPriceText = (TextView) findViewById(R.id.tv_vip_half_yaer);
        yearPriceText = (TextView) findViewById(R.id.tv_vip_yaer);
        buySuccessText = (TextView) findViewById(R.id.tv_vip_buy_success);
        // Puts the application name into the subscription-success message.
        String info = String.format(getString(R.string.string_vip_for_three_success), activityContext.getResources().getString(com.norlanex.mdt.R.string.app_name));
        buySuccessText.setText(info);
        buyBtnLayout = (RelativeLayout) findViewById(R.id.rl_vip_buy_btn);
        vipImage = (ImageView) findViewById(R.id.iv_google_vip);
        yearTimeText = (TextView) findViewById(R.id.tv_vip_time_year);
        freeTrialText = (TextView) findViewById(R.id.tv_google_free_trial);
        halfYearTimeText = (TextView) findViewById(R.id.tv_vip_time_half_year);
        guideImage = (ImageView) findViewById(R.id.iv_google_vip_guide);

        // For the "jp" country code, the month count is written without a space before the unit;
        // every other country gets "6 " and "12 ".
        if (AdStatusUtil.getCountryCode().toLowerCase().trim().equals("jp")) {
            halfYearTimeText.setText("6"+getString(R.string.months));
            yearTimeText.setText("12"+getString(R.string.months));
        }else{
            halfYearTimeText.setText("6 " + getString(R.string.months));
            yearTimeText.setText("12 " + getString(R.string.months));
        }

        freeTrialText.setText(getString(R.string.free)+getString(R.string.trial));

        backLayout.setOnClickListener(this);
        buyRestoreText.setOnClickListener(this);
        halfYearLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
        freeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back: //返回
                onBackPressed();
                break;

            case R.id.tv_google_buy_restore: //恢复购买
                // Each purchase or restore action needs both a network connection and Google Play;
                // if either is missing, the generic purchase dialog is shown instead.
                if (NetworkUtil.isNetworkConnected(context) && VideoEditorApplication.hasGooglePlay()){
                    MobclickAgent.onEvent(context, "SUBSCRIBE_SHOW_CLICK_RESTORE");

                    // The progress dialog stays up until the handler receives a result.
                    progressDialog = ProgressDialog.show(context, "",
                            this.getString(R.string.remove_ads_checking));
                    BillingHelper.getInstance().restorePurchases(handler,this);

                }else {
                    showPurchaseDialog();
                }
                break;
            case R.id.rl_google_vip_half_year: //半年订阅
                if (NetworkUtil.isNetworkConnected(context) && VideoEditorApplication.hasGooglePlay()){
                    trackEvent("SUBSCRIBE_SHOW_CLICK_PURCHAS_6_MONTHS",0);
                    // The same product IDs are matched in onActivityResult and refreshPrices, so
                    // they must stay in step.
                    startPurchase("videoshow.6month.3","subs");
                }else {
                    showPurchaseDialog();
                }
                break;
            case R.id.rl_google_vip_yaer: //年订阅
                if (NetworkUtil.isNetworkConnected(context) && VideoEditorApplication.hasGooglePlay()){
                    trackEvent("SUBSCRIBE_SHOW_CLICK_PURCHAS_YEAR",0);
                    startPurchase("videoshow.year.3","subs");
                }else {
                    showPurchaseDialog();
                }
                break;
            case R.id.rl_google_vip_free: //免费试用
                if (NetworkUtil.isNetworkConnected(context) && VideoEditorApplication.hasGooglePlay()){
                    trackEvent("SUBSCRIBE_SHOW_CLICK_PURCHAS_FREE",0);
                    // The free-trial row buys the monthly product, which onActivityResult maps to
                    // vip_type 1.
                    startPurchase("videoshow.month.3","subs");
                }else {
                    showPurchaseDialog();
                }
                break;
        }
    }

    /**
     * 返回键处理
     */
    @Override
    public void onBackPressed() {

        //非VIP且非主界面入口时，返回先弹广告弹窗（只弹一次）
        if (!VipStatusUtil.isVip(context) && backAdEnabled && type != null && !type.equalsIgnoreCase("home_vip")){
            // The ad dialog appears only for non-VIP users who came from an entry other than
            // "home_vip", and only while backAdEnabled is still true.
            adDialog= DialogAdUtils.toggleAdDialog(context, new AdDiaLogListener() {
                @Override
                public void onShowAd(String key) {
                }
                @Override
                public void onDialogDismiss(String key) {
                    //根据入口刷新对应广告
                    if (key.equals("ex1080p")){ //1080P导出
                        // After the dialog closes, the ad handler for the entry key that was
                        // passed in is refreshed; keys other than these four refresh nothing.
                        ExportAdHandle.getInstance().onUpdateAd();
                    }else if (key.equals("promaterials")){ //Pro素材
                        MaterialProAdHandle.getInstance().onUpdateAd();
                    }else if (key.equals("mosaic")){ //马赛克
                        ExportMosaicAdHandle.getInstance().onUpdateAd();
                    }else if (key.equals("exgif")){ //导出GIF
                        ExportGifAdHandle.getInstance().onUpdateAd();
                    }
                }
                @Override
                public void onShowDialogFail(String key) {
                    //广告弹窗显示失败时直接返回
                    backAdEnabled = false;
                    // The flag is cleared before calling back in, so this second onBackPressed
                    // goes to the else branch and closes the page instead of looping.
                    onBackPressed();
                }
            }, type);
            // The helper may return null, in which case nothing is shown, but the flag below is
            // still cleared, so the next back press closes the page.
            if (adDialog != null){
                adDialog.show();
            }
            backAdEnabled = false;
        }else {
            // Reached for VIP users, for the home entry, for a null type, or after the ad was
            // already offered.
            super.onBackPressed();
        }
    }

    /**
     * 显示订阅弹窗
     */
    private void showPurchaseDialog() {
        MobclickAgent.onEvent(context, "PURCHASE_SHOW_INITIATE_WINDOW", "主订阅页面");
        // Built once and then reused across clicks.
        if (pricingDialog == null){
            pricingDialog = DialogUtil.createPurchaseDialog(context, true, null, null,null);
        }
        pricingDialog.show();
    }


    private void startPurchase(String skuName,String type){
        // The type parameter here is the billing item type ("subs") and, inside this method, hides
        // the entry-type field. Only codes 1 and 1001 produce a toast; other codes are only
        // logged.
        BillingHelper.getInstance().purchase(this, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LogUtil.d("googleplay", msg.what + "");
                switch (msg.what){
                    case 1:
                        ToastUtil.show("Google Play success",1);
                        break;

                    case 1001:
                        ToastUtil.show("Google Play init failed,please try it again",1);
                        break;
                }
            }
        },skuName,type);
    }
    /**
     * 刷新Google支付界面
     */
    private void refreshPrices() {
        // If billing has not loaded an inventory, the method returns early and the prices stay as
        // the layout sets them.
        inventory = BillingHelper.getInstance().inventory;
        if (inventory == null) {
            return;
        }

        // Each row shows the store's formatted price followed by the product title; a missing
        // product leaves its row unchanged.
        SkuDetails yearDetail = inventory.getSkuDetails("videoshow.year.3");
        if (yearDetail != null) {
            String priceInMicros = yearDetail.getPrice();
            yearPriceText.setText(priceInMicros + " " + yearDetail.getTitle());
        }
        SkuDetails half_yearDetail = inventory.getSkuDetails("videoshow.6month.3");
        if (half_yearDetail != null){
            String priceInMicros = half_yearDetail.getPrice();
            halfYearPriceText.setText(priceInMicros + " " + half_yearDetail.getTitle());
        }

        inventory = BillingHelper.getInstance().inventory;
    }

    /**
     * 权限状态变更，更新页面
     */
    private void updateVipState() {
        // Without an inventory the subscribed state is not shown, even when VipStatusUtil reports
        // VIP.
        if (inventory == null) {
            return;
        }

        // Only moves the page into its subscribed state; nothing here returns it to the non-VIP
        // layout.
        if (VipStatusUtil.isVip(context)) {
            showVipSuccessState();
        }
    }

    /**
     * 显示订阅成功界面效果
     */
    private void showVipSuccessState(){
        // Hides the purchase buttons and guide image and shows the success text instead.
        buyBtnLayout.setVisibility(View.GONE);
        buySuccessText.setVisibility(View.VISIBLE);
        guideImage.setVisibility(View.GONE);
    }

    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("home_google_play_up");
        intentFilter.addAction("download_pro_material");
        intentFilter.addAction("download_remove_water");
        intentFilter.addAction("download_export_1080p");
        intentFilter.addAction("download_export_gif");
        intentFilter.addAction("download_export_mosaic");
        intentFilter.addAction("download_voice_effects");
        intentFilter.addAction("download_use_10_effects");
        intentFilter.addAction("download_face_pro");
        intentFilter.addAction("download_4k_pro");
        intentFilter.addAction("download_adjust");
        intentFilter.addAction("download_scroll_text");
        intentFilter.addAction("download_custom_water");
        intentFilter.addAction("download_pip");
        intentFilter.addAction("download_custom_cover");
        intentFilter.addAction("ad_download_to_gp");
        intentFilter.addAction("close_pro_material_screen_ad");
        // Registered on the activity itself and removed in onDestroy.
        context.registerReceiver(downloadReceiver, intentFilter);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // A null action throws in the switch, and the catch below swallows it.
                // "home_google_play_up" is registered but matches no case, so it does nothing
                // here.
                switch (action) {
                    case "download_pro_material":
                    case "download_remove_water":
                    case "download_export_1080p":
                    case "download_export_gif":
                    case "download_export_mosaic":
                    case "download_voice_effects":
                    case "download_use_10_effects":
                    case "download_face_pro":
                    case "download_4k_pro":
                    case "download_custom_water":
                    case "download_pip":
                    case "download_custom_cover":
                        //关闭下载成功弹窗
                        if (downloadDialog != null && downloadDialog.isShowing()){
                            downloadDialog.dismiss();
                        }
                        break;
                    // Closes the ad dialog, if it is showing, before creating the download tip
                    // dialog, and keeps a reference to the new dialog so a later download action
                    // can close it.
                    case "ad_download_to_gp":

                        if (adDialog != null && adDialog.isShowing()){
                            adDialog.dismiss();
                        }
                        String app_name_string = context.getResources().getString(com.norlanex.mdt.R.string.app_name);
                        String message = String.format(getString(R.string.gp_down_success_dialog_3), app_name_string);
                        // Uses the activity context field rather than the receiver's context
                        // parameter.
                        downloadDialog = DialogUtil.createTipDialog(GoogleVipForTwoActivity.this.context, getString(R.string.gp_down_success_dialog_title), message, true, false, "back_show");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Stops the "refreshlist" events that initEventBus subscribed to.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        // unregisterReceiver throws if the receiver is not registered; the exception is caught so
        // onDestroy can finish.
        try {
            context.unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The ad dialog is dismissed only when the activity is finishing, not when it is destroyed
        // for other reasons such as recreation.
        if (isFinishing()){
            if (adDialog != null && adDialog.isShowing()){
                adDialog.dismiss();
                adDialog = null;
            }
        }
    }

    /**
     * 恢复购买结果处理
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message message)
        {
            // The wait dialog is closed for every result code, including ones with no case below.
            if ((progressDialog != null) && (progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
            switch (message.what)
            {
                // Code 0 posts "refreshlist", which this activity also receives, so the prices and
                // VIP state are reloaded.
                case 0:
                    LogUtil.d("googletest","AD_UP_LIST_ITEM");
                    MessageEvent message2 = new MessageEvent();
                    message2.setMessage("refreshlist");
                    EventBus.getDefault().post(message2);
                    break;
                case 2:
                    MobclickAgent.onEvent(context, "SUB_PAGE_RESTORE_FAIL");
                    ToastUtil.show(GoogleVipForTwoActivity.this.getString(R.string.remove_ads_checking_failed), 1);
                    break;

                case 100:
                    ToastUtil.show("Google Play init failed,please try it again",1);
                    break;

            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    private void  initEventBus(){
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(MessageEvent message)
    {
        if (message == null) {
            return;
        }
        // Only the "refreshlist" message triggers a refresh; the same event is posted by both the
        // restore and purchase paths.
        if (message.getMessage().equalsIgnoreCase("refreshlist"))
        {
            //刷新支付界面
            refreshPrices();
            //更新权限状态
            updateVipState();
        }
    }

    /**
     * 购买结果回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        context = this;

        if (context == null)
        {
            context = VideoEditorApplication.getInstance();
        }
        // A result with no Intent is ignored, so no failure toast is shown.
        if (data == null) {
            return;
        }
        switch (requestCode)
        {
            // Only request code 1001 is handled here; other codes fall through the switch.
            case 1001:

                // A missing response code defaults to -1 and takes the failure branch.
                int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
                String responseMessage = data.getStringExtra("INAPP_PURCHASE_DATA");
                if (responseCode == 0) {
                    try {
                        // A malformed purchase payload throws here and lands in the catch, which
                        // shows the failure toast.
                        JSONObject object = new JSONObject(responseMessage);
                        String itemSku = object.getString("productId");
                        int result = object.getInt("purchaseState");

                        // A product counts as bought only when its ID matches and purchaseState is
                        // 0. The codes 1, 2 and 4 are what trackEvent turns into term suffixes.
                        int vip_type = 0;
                        if ((itemSku.equals("videoshow.month.3") )&& (result == 0))
                        {
                            LogUtil.d("GoogleVipForTwoActivity", "========购买月订阅成功========");
                            vip_type = 1;
                        }
                        else if ((itemSku.equals("videoshow.year.3")) && (result == 0))
                        {

                            LogUtil.d("GoogleVipForTwoActivity", "========购买年订阅成功========");
                            vip_type = 2;
                        } else if ((itemSku.equals("videoshow.6month.3")) && (result == 0))
                        {

                            LogUtil.d("GoogleVipForTwoActivity", "========购买半年成功========");
                            vip_type = 4;
                        }
                        // An unknown product or a purchaseState other than 0 shows the failure
                        // toast and breaks out of the switch before VIP is saved.
                        if (vip_type == 0) {
                            LogUtil.d("GoogleVipForTwoActivity", "====Failed to purchase========");
                            ToastUtil.showRes(R.string.string_remove_water_failed);
                            break;
                        }
                        //购买订阅成功保存权限
                        VipStatusUtil.setVip(context,true);
                        //刷新界面
                        showVipSuccessState();

                        //统计：购买订阅成功
                        trackEvent("SUBSCRIBE_SHOW_CLICK_PURCHAS_SUCCESS",vip_type);

                        // The success dialog is shown only while the activity is still alive, to
                        // avoid showing it on a window that is going away.
                        if (!isFinishing()&&!VideoEditorApplication.isActivityDestroyed(this)) {
                            Dialog dialog = DialogUtil.createPurchaseSuccessDialog(this,vip_type,2,null);
                            dialog.show();
                        }

                        //通知刷新列表
                        if (VipStatusUtil.isVip(context))
                        {
                            // Posts "refreshlist" so that this page and any other subscribers
                            // reload their prices and VIP state.
                            LogUtil.d("GoogleVipForTwoActivity", "AD_UP_LIST_ITEM");
                            MessageEvent localMessageEvent = new MessageEvent();
                            localMessageEvent.setMessage("refreshlist");
                            EventBus.getDefault().post(localMessageEvent);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception from parsing or the later steps is reported as a failed
                        // purchase.
                        e.printStackTrace();
                        LogUtil.d("GoogleVipForTwoActivity", "====e====Failed to purchase========");
                        ToastUtil.showRes(R.string.string_remove_water_failed);
                    }
                }
                else
                {
                    // A response code other than 0 is treated as a failed purchase.
                    ToastUtil.showRes(R.string.string_remove_water_failed);
                    break;
                }
                break;
        }
    }
}
