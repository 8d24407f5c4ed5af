/*
 * Shows one native promotion ad, taken from the already loaded BaiDuAdVipNew singleton, on a page
 * whose exit depends on the VIP unlock state. onCreate binds the ad to the views, marks the
 * promotion as shown in AdConfigPrefs and on the application, and closes at once with result code
 * 666 when no ad is loaded. A broadcast receiver, registered in onStart and removed in onDestroy,
 * shows a tip dialog on the download action and dismisses it on the install action once VIP is
 * unlocked. Leaving goes through onBackPressed, which finishes with 666 when VIP is unlocked and
 * otherwise asks for confirmation. onStop starts loading the next ad.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.duapps.ad.DuNativeAd;
import com.videoeditor.videomaker.photos.music.pictures.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.ads.BaiDuAdVipNew;
import com.obsavel.videoeditor.AdConfigPrefs;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;

public class GoogleVipPromotionsActivity extends BaseActivity {
    private Toolbar toolbar;
    private Context context;
    /**
     * Tip dialog created by the receiver's download branch; it is kept here so that a later
     * install broadcast can dismiss it.
     */
    private Dialog dialog;
    /**
     * Guards registerReceiver and unregisterReceiver, because unregistering a receiver that was
     * never registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    private LinearLayout adViewLayout,adLayout;
    private RelativeLayout adRelativeLayout;
    private TextView appDescriptionText, appNameText;
    private ImageView bigAdImage, appIconImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_vip_promotions);
        context = this;
        // AD_DIALOG_SHOW_ID is a shared static field, and the receiver's download branch reacts
        // only while it still holds the 16 set here. If any other code writes a different value,
        // that branch goes silent.
        AdConfig.AD_DIALOG_SHOW_ID = 16;
        // initViews must run before loadAd2, because loadAd2 writes into the views that initViews
        // looks up.
        initViews();
        loadAd2();
        // Both flags are written whether or not an ad could be shown, so the page counts as seen
        // even when loadAd2 has already closed it.
        AdConfigPrefs.setPromotionShown(context,true);
        AdConfigPrefs.setPromotionNeeded(context,false);

        VideoEditorApplication.getInstance().promotionPageShown=true;
        MobclickAgent.onEvent(activityContext, "ADS_INCENTIVE_PROMOTION_SHOW");
        initBase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it gets the same VIP check and
        // analytics event as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.new_user_exclusive));
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_26));
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adViewLayout = (LinearLayout) findViewById(R.id.ly_ad_view);
        adLayout = (LinearLayout) findViewById(R.id.ll_ad);
        adRelativeLayout = (RelativeLayout) findViewById(R.id.rl_ad);
        int cutHorizontalHeight = VideoEditorApplication.getScreenWidth(context, true);
        // For example, if getScreenDimension returns 1080, bigAdWidth is 918 and the image below
        // is 459 pixels high at full parent width; the int cast drops any fraction.
        int bigAdWidth = (int) (cutHorizontalHeight * 0.85);
        RelativeLayout.LayoutParams bigAdImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bigAdWidth / 2);
        bigAdImage = (ImageView) findViewById(R.id.iv_big_ad);
        bigAdImage.setLayoutParams(bigAdImageParams);
        appIconImage = (ImageView) findViewById(R.id.iv_app_icon);
        LinearLayout.LayoutParams ad1Params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ad1Params.gravity = Gravity.CENTER;
        adRelativeLayout.setLayoutParams(ad1Params);
        appDescriptionText = (TextView) findViewById(R.id.tv_app_description);
        appNameText = (TextView) findViewById(R.id.tv_app_name);

    }

    /**
     * Uses only an ad that BaiDuAdVipNew already holds and requests nothing itself. With no loaded
     * ad, finish() only schedules the close, so the failure event is still logged and the rest of
     * onCreate still runs.
     */
    private void loadAd2() {
        if (!BaiDuAdVipNew.getInstance().isLoaded()) {
            //加载广告失败
            adViewLayout.setVisibility(View.GONE);
            finishWithResult(true);
            MobclickAgent.onEvent(context, "ADS_PAGE_VIPNEW_AD_SHOW_FAILED","两家广告加载失败");
        } else {
            AdConfig.incentiveADType = "incentive_ad_vipnew_name";
            adViewLayout.setVisibility(View.VISIBLE);

            DisplayImageOptions optionsIcon= ImageOptionsUtil.createOptions(R.drawable.bg_add_emptyicon,true,true,true);
            DisplayImageOptions optionsPhoto= ImageOptionsUtil.createOptions(R.drawable.exit_empty_photo,true,true,true);
            if (BaiDuAdVipNew.getInstance().isLoaded()) {
                LogUtil.d("dialog","BaiDuIncentiveAds");
                final DuNativeAd duNadAd =  BaiDuAdVipNew.getInstance().getNativeAd();
                // A loaded ad still counts as failed when it is null or has an empty title. In
                // that case the container is hidden but the page stays open, unlike the not-loaded
                // case.
                if(duNadAd!=null && !TextUtils.isEmpty(duNadAd.getTitle()) ) {
                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_PROMOTION_BAIDU_LOAD_SUCCESS","BD");
                    // Drops any earlier view binding of the shared native ad before it is bound to
                    // adLayout at the end of this block.
                    duNadAd.unregisterView();
                    appNameText.setText(AdUtil.showAdNametitle(context,duNadAd.getTitle(),"baidu",""+BaiDuAdVipNew.getInstance().mBaiduAdPid));
                    VideoEditorApplication.getInstance().displayImage(duNadAd.getIconUrl(),appIconImage,optionsIcon);
                    VideoEditorApplication.getInstance().displayImage(duNadAd.getImageUrl(),bigAdImage,optionsPhoto);
                    appDescriptionText.setText(duNadAd.getShortDesc());
                    duNadAd.registerViewForInteraction(adLayout);
                } else {
                    adViewLayout.setVisibility(View.GONE);
                    MobclickAgent.onEvent(context, "ADS_PAGE_VIPNEW_AD_SHOW_FAILED","baidu广告获取内容失败");
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter("ad_install_vip_new");
            intentFilter.addAction("ad_download_to_gp");
            registerReceiver(adReceiver, intentFilter);
            receiverRegistered = true;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // After the page stops, the loaded ad is treated as used: a new load is started and the
        // loaded flag is cleared. A later loadAd2 therefore shows an ad only if something sets the
        // flag again.
        if (BaiDuAdVipNew.getInstance().isLoaded()){
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show("加载gif激励广告：" + "bd");
            }
            BaiDuAdVipNew.getInstance().loadAd();
            BaiDuAdVipNew.getInstance().setIsLoaded(false);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseBase();
        if(receiverRegistered){
            receiverRegistered = false;
            if (adReceiver != null) {
                unregisterReceiver(adReceiver);
            }

        }
    }

    @Override
    public void onBackPressed() {
        MobclickAgent.onEvent(activityContext, "ADS_INCENTIVE_PROMOTION_CLICK_EXIT");
        // With VIP unlocked, the page closes with 666 directly; otherwise the exit dialog decides.
        if(AppSettings.isVipNewUnlocked(activityContext)){
            finishWithResult(true);
        }else {
            showExitDialog();
        }

    }

    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        // The context parameter shadows the activity field, so the analytics calls here use the
        // receiver's context.
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("test","Shareactity has reached ");
            String action = intent.getAction();
            if (action.equals("ad_install_vip_new")) {
                // The install action counts only once VIP is unlocked and the intent carries a
                // packageName extra. The dialog is dismissed, and the unlock logged, only if the
                // download tip dialog is still showing.
                if(AppSettings.isVipNewUnlocked(context)){
                    String packageName = intent.getStringExtra("packageName");
                    if (packageName != null) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            //解锁成功
                            MobclickAgent.onEvent(context,"ADS_INCENTIVE_PROMOTION_UNLOCK_SUCCESS");
                        }
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_PROMOTION_BOARDCAST_RECEIVED");
                    }

                }
            } else if (action.equals("ad_download_to_gp") && AdConfig.AD_DIALOG_SHOW_ID == 16) {
                String dialog3 = String.format(getString(R.string.gp_down_success_dialog_3), context.getResources().getString(R.string.app_name));
                // GoogleVipPromotionsActivity.this.context reaches the activity field, because a
                // plain context here would be the receiver's parameter.
                dialog = DialogUtil.showTipDialog(GoogleVipPromotionsActivity.this.context, getString(R.string.gp_down_success_dialog_title), dialog3, true, false,"back_show");

            }
        }
    };

    /**
     * 退出确认对话框
     */
    private void showExitDialog() {
        // The first click listener finishes with 666. The second passes false, which makes
        // finishWithResult return without finishing, so the page stays open.
        DialogUtil.showConfirmDialog(this, "", getString(R.string.dialog_unlock_vip_title),
                false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(true);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(false);

                    }

                }, new DialogInterface.OnKeyListener() {

                    // Any key on the dialog, including back, dismisses it; returning false leaves
                    // the key event unconsumed.
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        dialogInterface.dismiss();
                        return false;
                    }
                }, true);
    }

    /**
     * Only true has any effect, and it sets result code 666 before finishing. false leaves both
     * the result and the activity untouched.
     */
    private void finishWithResult(boolean  selectResult){
        if(selectResult){
            setResult(666);
            finish();
        }
    }
}
