/*
 * Shows a subscription page with three plans, fills their prices from the billing inventory, and
 * starts purchases or restores through BillingHelper. onCreate reads the entry type from the
 * intent, binds the views, sizes the layout from the screen height, fills prices and hides the buy
 * area if the user is already VIP, then registers with EventBus and a broadcast receiver. Purchase
 * results arrive in onActivityResult, where the SKU is mapped to a subscribe code (1, 2 or 4) that
 * feeds the analytics label and the success dialog. A "refreshlist" event then re-runs the price
 * and button updates. For a non-VIP user who came from an entry other than home_vip, the first
 * back press shows an ad dialog before the page closes.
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
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VipStatusUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class GoogleVipForThreeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Inventory snapshot taken from BillingHelper. It is null until billing has loaded, and in
     * that case both the price labels and the purchased-state check are skipped.
     */
    private Inventory billingHelper;
    private RelativeLayout backLayout, halfYearLayout, yearLayout, freeLayout, buyButtonLayout;
    private TextView restoreButton, halfYearPriceText, yearPriceText, halfYearTimeText, yearTimeText, buySuccessText, freeTrialText;
    private ImageView vipImage, guideImage;
    private Context context;
    private int retryCount = 0;
    private Dialog purchaseDialog;
    private ProgressDialog progressDialog;

    /**
     * Set true in onCreate and set false as soon as an ad dialog has been attempted, so the back
     * press after that leaves the page.
     */
    private boolean canShowAd = false;
    /**
     * Holds the "type_key" extra, or null when that extra is absent; trackPurchaseEvent and
     * onBackPressed both check for null before comparing it.
     */
    private String entryType = "";
    private Dialog adDialog;
    /**
     * Success dialog built on the "ad_download_to_gp" broadcast and kept here so that any later
     * download_* broadcast can dismiss it.
     */
    private Dialog downloadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_vip_for_three);
        context = this;
        canShowAd = true;

        // Order matters: entryType must be read before trackPurchaseEvent runs, and initViews must
        // fill the view fields before they are resized or given prices.
        readIntentType();
        initViews();
        adjustLayoutSizes();
        refreshPriceLabels();
        updateBuyButton();

        // Registration lets "refreshlist" events, posted by billingHandler and onActivityResult,
        // reach onEventMessage; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        registerDownloadReceiver();
        // A subscribe value of 0 adds no plan suffix to the analytics label.
        trackPurchaseEvent("SUBSCRIBE_SHOW",0);


    }

    /**
     * Sizes follow the screen height instead of fixed values. For example, a 1920 px screen gives
     * a 640 px buy area and 128 px plan rows.
     */
    private void adjustLayoutSizes() {
        int mScreenHeight = LocaleUtil.getScreenHeight(this);
        LogUtil.info("GoogleVipForThreeActivity","---------mScreenHeight=="+mScreenHeight);

        ViewGroup.LayoutParams params3 = buyButtonLayout.getLayoutParams();
        params3.height = mScreenHeight / 3;
        buyButtonLayout.setLayoutParams(params3);

        ViewGroup.LayoutParams params1 = vipImage.getLayoutParams();
        // The image width is only known after layout, so this listener waits for the first global
        // layout and removes itself so it runs once.
        vipImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        vipImage.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        int width = vipImage.getWidth();

                        LogUtil.info("GoogleVipForThreeActivity","params1=="+vipImage.getWidth());
                        // Keeps a 4:9 height-to-width ratio; for example, a width of 1080 gives a
                        // height of 1080*4/9 = 480.
                        params1.height = vipImage.getWidth() * 4 / 9;
                        vipImage.setLayoutParams(params1);
                    }
                });

        ViewGroup.LayoutParams params2 = halfYearLayout.getLayoutParams();
        params2.height = mScreenHeight / 15;
        halfYearLayout.setLayoutParams(params2);
        // All three plan rows are given the same LayoutParams object, so they share one height.
        yearLayout.setLayoutParams(params2);
        freeLayout.setLayoutParams(params2);

        // Only a screen height of exactly 800 px gets the smaller text, 14 for prices and 10 for
        // durations, in the scaled units that setTextSize(float) uses.
        if (mScreenHeight==800){
            halfYearPriceText.setTextSize(14);
            halfYearTimeText.setTextSize(10);

            yearPriceText.setTextSize(14);
            yearTimeText.setTextSize(10);

        }
    }

    /**
     * Builds the label as an entry prefix plus a plan suffix: 1 gives ":1month", 2 gives ":1year",
     * 4 gives ":6months", and any other value gives nothing. For example, entry "mosaic" with
     * subscribe 2 sends "mosaic:1year". Entry types not listed send no event, and "home_vip" is
     * reported as "home".
     */
    private void trackPurchaseEvent(String eventID,int subscribe) {
        if (!VideoEditorApplication.getInstance().isTrackingEnabled()){
            return;
        }
        if (entryType == null || context == null)
            return;
        String str  = "";
        if (subscribe==1){
            str = ":1month";
        }else if (subscribe==2){
            str = ":1year";
        }else if (subscribe==4){
            str = ":6months";
        }
        if (entryType.equalsIgnoreCase("home_vip")) {
            MobclickAgent.onEvent(context, eventID, "home"+str);
        } else if (entryType.equalsIgnoreCase("mosaic")) {
            MobclickAgent.onEvent(context, eventID, "mosaic"+str);
        } else if (entryType.equalsIgnoreCase("promaterials")) {
            MobclickAgent.onEvent(context, eventID, "pro_materials"+str);
        } else if (entryType.equalsIgnoreCase("ex1080p")) {
            MobclickAgent.onEvent(context, eventID, "export_1080p"+str);
        } else if (entryType.equalsIgnoreCase("exgif")) {
            MobclickAgent.onEvent(context, eventID, "export_gif"+str);
        }
    }

    private void readIntentType() {
        // Returns null when the extra is missing, which leaves entryType null.
        entryType = this.getIntent().getStringExtra("type_key");
    }

    private void initViews() {
        //init views

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        restoreButton = (TextView) findViewById(R.id.tv_google_buy_restore);

        halfYearLayout = (RelativeLayout) findViewById(R.id.rl_google_vip_half_year);
        yearLayout = (RelativeLayout) findViewById(R.id.rl_google_vip_yaer);
        freeLayout = (RelativeLayout) findViewById(R.id.rl_google_vip_free);
        halfYearPriceText = (TextView) findViewById(R.id.tv_vip_half_yaer);
        yearPriceText = (TextView) findViewById(R.id.tv_vip_yaer);
        buySuccessText = (TextView) findViewById(R.id.tv_vip_buy_success);

        // Puts the app name into the localized success message shown after a purchase.
        String successText = String.format(getString(R.string.string_vip_for_three_success), context.getResources().getString(com.norlanex.mdt.R.string.app_name));
        buySuccessText.setText(successText);

        buyButtonLayout = (RelativeLayout) findViewById(R.id.rl_vip_buy_btn);
        vipImage = (ImageView) findViewById(R.id.iv_google_vip);
        yearTimeText = (TextView) findViewById(R.id.tv_vip_time_year);
        freeTrialText = (TextView) findViewById(R.id.tv_google_free_trial);
        halfYearTimeText = (TextView) findViewById(R.id.tv_vip_time_half_year);
        guideImage = (ImageView) findViewById(R.id.iv_google_vip_guide);

        String lan = LocaleUtil.getCountryCode().toLowerCase().trim();
        // For country code "jp" there is no space between the number and the months word; every
        // other country gets "6 " and "12 ".
        if (lan.equals("jp")) {
            halfYearTimeText.setText("6" + getString(R.string.months));
            yearTimeText.setText("12" + getString(R.string.months));
        } else {
            halfYearTimeText.setText("6 " + getString(R.string.months));
            yearTimeText.setText("12 " + getString(R.string.months));
        }

        freeTrialText.setText(getString(R.string.free) + getString(R.string.trial));

        //bind listeners

        backLayout.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        halfYearLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
        freeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each purchase or restore branch needs both a network and Google Play; if either is
        // missing, the Google Play dialog is shown instead.
        int i = v.getId();
        if (i == R.id.rl_back) {//back
            onBackPressed();

        } else if (i == R.id.tv_google_buy_restore) {//restore

            if (NetworkUtil.isNetworkAvailable(context) && VideoEditorApplication.hasGooglePlay()) {
                MobclickAgent.onEvent(context, "SUBSCRIBE_SHOW_CLICK_RESTORE");
                // This progress dialog stays up until billingHandler receives its first message,
                // whatever that message is.
                progressDialog = ProgressDialog.show(context, "", getString(R.string.remove_ads_checking));

                BillingHelper.getInstance().restorePurchases(billingHandler,GoogleVipForThreeActivity.this);

            } else {
                showSubscribeDialog();
            }

        } else if (i == R.id.rl_google_vip_free) {//free plan

            if (NetworkUtil.isNetworkAvailable(context) && VideoEditorApplication.hasGooglePlay()) {
                trackPurchaseEvent("SUBSCRIBE_SHOW_CLICK_PURCHAS_FREE",0);
                // The free-trial row starts the monthly SKU. Its click event passes 0, so the
                // label has no plan suffix.
                startPurchase("videoshow.month.3", "subs");
            } else {
                showSubscribeDialog();
            }

        } else if (i == R.id.rl_google_vip_half_year) {//half year plan

            if (NetworkUtil.isNetworkAvailable(context) && VideoEditorApplication.hasGooglePlay()) {
                trackPurchaseEvent("SUBSCRIBE_SHOW_CLICK_PURCHAS_6_MONTHS",0);
                startPurchase("videoshow.6month.3", "subs");
            } else {
                showSubscribeDialog();
            }

        } else if (i == R.id.rl_google_vip_yaer) {//one year plan

            if (NetworkUtil.isNetworkAvailable(context) && VideoEditorApplication.hasGooglePlay()) {
                trackPurchaseEvent("SUBSCRIBE_SHOW_CLICK_PURCHAS_YEAR",0);
                startPurchase("videoshow.year.3", "subs");
            } else {
                showSubscribeDialog();
            }

        }

    }

    @Override
    public void onBackPressed() {

        // The ad is shown only to non-VIP users whose entry type is present and is not home_vip,
        // and only while canShowAd is still true.
        if (!VipStatusUtil.isVip(context) && canShowAd && (entryType != null) && !(entryType.equalsIgnoreCase("home_vip"))) {
            adDialog = DialogAdUtils.toggleAdDialog(context, new AdDiaLogListener() {
                @Override
                public void onShowDialogFail(String dialogName) {
                    // Clearing the flag before calling onBackPressed again makes the second call
                    // take the super path, so the page closes instead of looping.
                    canShowAd = false;
                    onBackPressed();
                }

                @Override
                public void onShowAd(String dialogName) {

                }

                // The dialog name uses the same values as entryType, and each case refreshes the
                // ad handle for that feature.
                @Override
                public void onDialogDismiss(String dialogName) {

                    //导出Onclick
                    if (dialogName.equals("ex1080p")) {
                        ExportAdHandle.getInstance().onUpdateAd();
                    }
                    else if (dialogName.equals("promaterials")) {
                        MaterialProAdHandle.getInstance().onUpdateAd();
                    }
                    //马赛克Onclick
                    else if (dialogName.equals("mosaic")) {
                        ExportMosaicAdHandle.getInstance().onUpdateAd();
                    }
                    //导出gifOnclick
                    else if (dialogName.equals("exgif")) {
                        ExportGifAdHandle.getInstance().onUpdateAd();
                    }
                }
            }, entryType);

            if (adDialog != null) {
                adDialog.show();
            }
            // The flag is cleared even when toggleAdDialog returns null, so the next back press
            // always exits.
            canShowAd = false;

        } else {
            super.onBackPressed();
        }
    }

    private void showSubscribeDialog() {
        MobclickAgent.onEvent(context, "PURCHASE_SHOW_INITIATE_WINDOW", "主订阅页面");
        // The dialog is created on first use and then reused on later calls.
        if (purchaseDialog == null) {
            purchaseDialog = DialogUtil.createGooglePlayDialog(context, true, null, null, null);
        }
        purchaseDialog.show();
    }

    private void startPurchase(String productId, String type) {

        // This handler only shows toasts: 1 gives a success toast and 1001 an init-failure toast,
        // and other codes are ignored. The purchase result itself comes back through
        // onActivityResult.
        BillingHelper.getInstance().purchase(this,new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LogUtil.debug("googleplay",""+msg.what);
                switch (msg.what) {
                    case 1:
                        ToastUtil.showToast("Google Play success", 1);
                        break;
                    case 1001:
                        ToastUtil.showToast("Google Play init failed,please try it again", 1);
                        break;

                    default:
                        break;
                }
            }
        },productId, type);


    }


    private void refreshPriceLabels() {
        billingHelper = BillingHelper.getInstance().inventory;
        if (billingHelper == null) {
            return;
        }
        // Each label shows the price followed by the SKU title. When a SKU is missing, the label
        // keeps the text from the layout.
        SkuDetails product5 = billingHelper.getSkuDetails("videoshow.year.3");
        if (product5 != null) {
            String price3Year = product5.getPrice()
                    + " " + product5.getTitle();
            yearPriceText.setText(price3Year);
        }

        SkuDetails product4 = billingHelper.getSkuDetails("videoshow.6month.3");
        if (product4 != null) {
            String price3HalfYear = product4.getPrice()
                    + " " + product4.getTitle();
            halfYearPriceText.setText(price3HalfYear);
        }

        billingHelper = BillingHelper.getInstance().inventory;
    }

    private void updateBuyButton() {
        // Nothing happens until the inventory has loaded, even for a user already marked VIP.
        if (billingHelper == null) {
            return;
        }


        if (VipStatusUtil.isVip(context)) {
            showPurchasedState();
        }
    }

    private void showPurchasedState() {
        // Hides the buy area and the guide image and shows the success text in their place.
        buyButtonLayout.setVisibility(View.GONE);
        buySuccessText.setVisibility(View.VISIBLE);
        guideImage.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped in a try block.
        try {
            context.unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The ad dialog is dismissed only when the activity is really finishing, not when it is
        // destroyed for a configuration change.
        if (isFinishing()) {
            if (adDialog != null && adDialog.isShowing()) {
                adDialog.dismiss();
                adDialog = null;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(MessageEvent event) {
        if (event == null)
            return;

        // Re-reads prices and then the VIP state, in that order, because updateBuyButton depends
        // on the inventory field that refreshPriceLabels sets.
        if (event.getMessage().equalsIgnoreCase("refreshlist")) {
            refreshPriceLabels();

            updateBuyButton();
        }
    }

    private Handler billingHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every result first closes the restore progress dialog, so a restore never leaves it
            // spinning.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                // Code 0 posts "refreshlist" so that this page, through onEventMessage, and any
                // other subscriber re-read the billing state.
                case 0: {
                    LogUtil.debug("googletest", "AD_UP_LIST_ITEM");
                    MessageEvent event = new MessageEvent();
                    event.setMessage("refreshlist");
                    EventBus.getDefault().post(event);
                    break;
                }
                case 2: {
                    MobclickAgent.onEvent(context, "SUB_PAGE_RESTORE_FAIL");
                    ToastUtil.showToast(getString(R.string.remove_ads_checking_failed), 1);
                    break;
                }
                case 100: {
                    ToastUtil.showToast("Google Play init failed,please try it again", 1);
                    break;
                }
            }
            // Returning false lets Handler.handleMessage run after this callback.
            return false;
        }
    });


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        context = this;

        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        if (intent == null) {
            return;
        }

        // Only request code 1001 is handled. RESPONSE_CODE and INAPP_PURCHASE_DATA are the extras
        // used by Google Play in-app billing results.
        if (requestCode == 1001) {
            int responseCode = intent.getIntExtra("RESPONSE_CODE", -1);
            String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
            // Response code 0 means the purchase went through. Any other code, or -1 when the
            // extra is missing, shows the failure toast.
            if (responseCode == 0) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    int purchaseState = jo.getInt("purchaseState");
                    // The codes 1, 2 and 4 match those that trackPurchaseEvent maps to plan
                    // suffixes and that are passed to the success dialog.
                    int subscribe = 0;//订阅的类型
                    if (sku.equals("videoshow.month.3") && purchaseState == 0) {
                        LogUtil.debug("GoogleVipForThreeActivity","========购买月订阅成功========");
                        subscribe = 1;//订阅的类型
                    } else if (sku.equals("videoshow.year.3") && purchaseState == 0) {
                        LogUtil.debug("GoogleVipForThreeActivity","========购买年订阅成功========");
                        subscribe = 2;//订阅的类型
                    }else if (sku.equals("videoshow.6month.3") && purchaseState == 0) {
                        LogUtil.debug("GoogleVipForThreeActivity","========购买半年成功========");
                        subscribe = 4;//订阅的类型
                    }
                    // An unknown SKU, or a purchaseState other than 0, leaves subscribe at 0 and
                    // is treated as a failed purchase.
                    if (subscribe == 0) {
                        LogUtil.debug("GoogleVipForThreeActivity", "====Failed to purchase========");
                        ToastUtil.showToast(R.string.string_remove_water_failed);
                        return;
                    }
                    // VIP status is saved before the UI, analytics and dialog steps, so later code
                    // sees the user as VIP.
                    VipStatusUtil.setVip(context, true);
                    showPurchasedState();

                    trackPurchaseEvent("SUBSCRIBE_SHOW_CLICK_PURCHAS_SUCCESS",subscribe);

                    // The success dialog is shown only while the activity is alive, so it is never
                    // attached to a finishing or destroyed window.
                    if (!isFinishing()) {
                        if (!VideoEditorApplication.isActivityDestroyed(this)) {
                            Dialog dialog = DialogUtil.createSubscribeSuccessDialog(this, subscribe, 3, null);
                            dialog.show();
                        }
                    }
                    // Posting "refreshlist" updates this page and any other subscribers to the new
                    // VIP state.
                    if (VipStatusUtil.isVip(context)) {
                        LogUtil.debug("GoogleVipForThreeActivity", "AD_UP_LIST_ITEM");
                        MessageEvent event = new MessageEvent();
                        event.setMessage("refreshlist");
                        EventBus.getDefault().post(event);

                    }

                } catch (Exception e) {
                    // A null or malformed purchase JSON, or missing productId or purchaseState
                    // fields, ends here and shows the same failure toast.
                    e.printStackTrace();
                    LogUtil.debug("GoogleVipForThreeActivity", "====e====Failed to purchase========");
                    ToastUtil.showToast(R.string.string_remove_water_failed);
                }
            } else {
                ToastUtil.showToast(R.string.string_remove_water_failed);
            }
        }
    }

    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        // Each action registered here is handled by the switch in downloadReceiver.
        filter.addAction("home_google_play_up");
        filter.addAction("download_pro_material");
        filter.addAction("download_remove_water");
        filter.addAction("download_export_1080p");
        filter.addAction("download_export_gif");
        filter.addAction("download_export_mosaic");
        filter.addAction("download_voice_effects");
        filter.addAction("download_use_10_effects");
        filter.addAction("download_face_pro");
        filter.addAction("download_4k_pro");
        filter.addAction("download_adjust");
        filter.addAction("download_scroll_text");
        filter.addAction("download_custom_water");
        filter.addAction("download_pip");
        filter.addAction("download_custom_cover");

        filter.addAction("ad_download_to_gp");
        filter.addAction("close_pro_material_screen_ad");
        context.registerReceiver(downloadReceiver, filter);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action would make the string switch throw, and the catch below absorbs
                // that.
                switch (intent.getAction()) {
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
                        // Any feature download broadcast closes the download success dialog if it
                        // is showing.
                        if (downloadDialog != null && downloadDialog.isShowing()) {
                            downloadDialog.dismiss();
                        }
                        break;

                    case "ad_download_to_gp":
                        // The ad dialog is closed first, so the download success dialog does not
                        // sit on top of it.
                        if (adDialog != null && adDialog.isShowing()) {
                            adDialog.dismiss();
                        }
                        String text = String.format(getString(R.string.gp_down_success_dialog_3), context.getResources().getString(com.norlanex.mdt.R.string.app_name));
                        downloadDialog = DialogUtil.createDownloadSuccessDialog(GoogleVipForThreeActivity.this.context, getString(R.string.gp_down_success_dialog_title), text
                                , true, false, "back_show");
                        break;

                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

}
