package com.obsavel.videoeditor.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.obsavel.videoeditor.AdConfigPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.LocaleUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VipStatusUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.NetworkUtil;

import org.json.JSONObject;

public class GoogleNewUserVipForTwoDialog extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private RelativeLayout freeLayout;
    private RelativeLayout dialogLayout;
    private TextView buySuccessText;
    private ImageView vipImage;
    private ImageView vipGuideImage;
    private TextView freeTrialText;
    private Context context;
    private Dialog vipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        setContentView(R.layout.activity_google_new_user_vip_for_two_dialog);
        context = this;
        initViews();
        setupLayoutSizes();
        updateVipState(false);
        MobclickAgent.onEvent(context, "SUBSCRIBE_SHOW", "first_show");
        AdConfigPrefs.setShouldShowNewUserVip(GoogleNewUserVipForTwoDialog.this, false);


    }

    private void setupLayoutSizes() {
        int mScreenHeight = LocaleUtil.getScreenHeight(GoogleNewUserVipForTwoDialog.this);
        LogUtil.info("GoogleNewUserVipForTwoDialog", "---------mScreenHeight==" + mScreenHeight);

        ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
        int dialogHeight;

        if (mScreenHeight == 800) {
            dialogHeight = mScreenHeight * 5 / 6;
        } else {
            dialogHeight = mScreenHeight * 3 / 4;
        }
        params.height = dialogHeight;
        dialogLayout.setLayoutParams(params);

        final ViewGroup.LayoutParams params1 = vipImage.getLayoutParams();
        vipImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vipImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int width = vipImage.getWidth();
                LogUtil.info("GoogleNewUserVipForTwoDialog", "params1==" + width);
                params1.height = vipImage.getWidth() * 4 / 9;
                vipImage.setLayoutParams(params1);
            }
        });
        ViewGroup.LayoutParams params2 = freeLayout.getLayoutParams();
        int freeLayoutHeight;
        freeLayoutHeight = mScreenHeight / 15;
        params2.height = freeLayoutHeight;
        freeLayout.setLayoutParams(params2);
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        freeLayout = (RelativeLayout) findViewById(R.id.rl_google_vip_free);
        buySuccessText = (TextView) findViewById(R.id.tv_vip_buy_success);
        String successText = String.format(getString(R.string.string_vip_for_three_success), activityContext.getResources().getString(com.norlanex.mdt.R.string.app_name));
        buySuccessText.setText(successText);
        dialogLayout = (RelativeLayout) findViewById(R.id.rl_vip_dialog_for_three);
        vipImage = (ImageView) findViewById(R.id.iv_google_vip);
        freeTrialText = (TextView) findViewById(R.id.tv_google_free_trial);
        vipGuideImage = (ImageView) findViewById(R.id.iv_google_vip_guide);
        String freeText = getString(R.string.free) + getString(R.string.trial);
        freeTrialText.setText(freeText);

        backLayout.setOnClickListener(this);
        freeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.rl_google_vip_free:
                if (!NetworkUtil.isNetworkConnected(context) || !VideoEditorApplication.hasGooglePlay()) {
                    showVipDialog();
                } else {
                    MobclickAgent.onEvent(context, "SUBSCRIBE_SHOW_CLICK_PURCHAS_FREE", "first_show");
                    purchase("videoshow.month.3", "subs");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    private void showVipDialog() {
        if (vipDialog == null) {
            vipDialog = DialogUtil.createVipDialog(context, true, null, null, null);
        }
        vipDialog.show();
    }

    private void purchase(String productId, String sq) {
        final BillingHelper billingHelper = BillingHelper.getInstance();

        billingHelper.purchase(GoogleNewUserVipForTwoDialog.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                LogUtil.debug("googleplay", msg.what + "");
                switch (msg.what) {
                    //购买成功
                    case 1:
                        ToastUtil.show("Google Play success", 1);
                        break;
                    case 1001:
                        ToastUtil.show("Google Play init failed,please try it again", 1);
                        break;

                    default:
                        break;
                }
            }
        }, productId, sq);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        context = GoogleNewUserVipForTwoDialog.this;
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }

        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 1001:
                int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

                if (responseCode == 0) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");
                        int pState = jo.getInt("purchaseState");
                        if (sku.equals("videoshow.month.3")) {
                            if (pState == 0) {
                                LogUtil.debug("GoogleNewUserVipForTwoDialog", "========购买月订阅成功========");
                            }
                        }
                        VipStatusUtil.setVip(context, true);
                        if (VideoEditorApplication.getInstance().isTrackingEnabled()) {
                            MobclickAgent.onEvent(context, "SUBSCRIBE_SHOW_CLICK_PURCHAS_SUCCESS", "first_show:1month");
                        }
                        if (!isFinishing() && !VideoEditorApplication.isActivityDestroyed(this)) {
                            DialogUtil.createSuccessDialog(this, 1, 2, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!isFinishing()) {
                                        onBackPressed();
                                    }
                                }
                            }).show();
                        }
                        updateVipState(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.debug("GoogleNewUserVipForTwoDialog", "====e====Failed to purchase========");
                        ToastUtil.show(R.string.string_remove_water_failed);
                    }
                } else {
                    ToastUtil.show(R.string.string_remove_water_failed);
                }
                break;
            default:
                break;
        }
    }

    private void updateVipState(boolean initAnimation) {
        if (initAnimation) {
            PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(dialogLayout, holder);
            animator.setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    dialogLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            animator.start();
        }
        if (VipStatusUtil.isVip(context)) {
            freeLayout.setVisibility(View.GONE);
            buySuccessText.setVisibility(View.VISIBLE);
            vipGuideImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
