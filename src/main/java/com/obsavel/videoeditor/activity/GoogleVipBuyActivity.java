/*
 * Shows the VIP purchase page and keeps it in step with the user's VIP state. onCreate binds the
 * views and starts the feature carousel. It fills in the year price when the billing helper has an
 * inventory, and hides the buy panel if the user is already VIP. Clicks start a subscription
 * purchase or a restore through the billing helper, and both answer on billingHandler. A finished
 * purchase comes back through onActivityResult. Each path that can make the user VIP ends in
 * showVipState.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.iwgang.countdownview.CountdownView;

import com.videoeditor.videomaker.photos.music.pictures.R;
import com.obsavel.billing.util.BillingHelper;
import com.obsavel.billing.util.Inventory;
import com.obsavel.billing.util.SkuDetails;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.VipAtuoPollAdapter;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VipStatusUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.view.AtuoPollRecyclerView.AutoPollRecyclerView;
import com.obsavel.videoeditor.view.RobotoBoldTextView;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * VIP purchase page (its views bound by GoogleVipBuyActivity_ViewBinding): the VIP features scroll by, the month
 * subscription (free trial) and the year subscription with its price are offered, bought ones can be restored.
 */
public class GoogleVipBuyActivity extends BaseActivity {

    /**
     * Parallel to FEATURE_TEXTS: the carousel adapter gets both arrays, so they must keep the same
     * length and order, five entries each.
     */
    private static final int[] FEATURE_IMAGES = {R.drawable.ic_proeditor_effects, R.drawable.ic_proeditor_gif,
            R.drawable.ic_proeditor_fliter, R.drawable.ic_proeditor_sticker, R.drawable.ic_proeditor_subtitle};
    private static final int[] FEATURE_TEXTS = {R.string.set_watermark, R.string.compress_p1080,
            R.string.editor_gif, R.string.mosaic, R.string.choose_4k_buypro_title};

    /**
     * ButterKnife.bind in onCreate sets these fields, which is why they are package-private and
     * not final; they are null before binding.
     */
    ImageView ivGoogleVip;
    RelativeLayout rlBack;
    RelativeLayout rlHomeTop;
    RobotoBoldTextView tvVipTitle;
    LinearLayout llEnVipSubhead;
    TextView tvVipSubhead;
    RobotoRegularTextView tvVipContentTip;
    AutoPollRecyclerView rvVipAutoPoll;
    RobotoBoldTextView tvGoogleFreeTrial;
    RelativeLayout rlPurchaseMonth;
    RobotoBoldTextView tvYearWeekPrice;
    RobotoRegularTextView tvVipTimeYearWeek;
    RelativeLayout rlPurchaseYearWeek;
    LinearLayout llVipBuy;
    RobotoRegularTextView tvVipBuySuccess;
    GifImageView gvMonthBg;
    CountdownView cdvVipKeepTime;
    RelativeLayout rlVipRestore;

    private Unbinder unbinder;

    /** Answers of the billing helper: 0 restored, 2 nothing to restore, 100 and 1001 Google Play unreachable. */
    private final Handler billingHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // showVipState changes the page only if VipStatusUtil already reports VIP.
            if (msg.what == 0) {
                showVipState();
            } else if (msg.what == 2) {
                ToastUtil.show(R.string.remove_ads_checking_failed);
            } else {
                ToastUtil.show("Google Play init failed,please try it again", 1);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_vip_buy);
        unbinder = ButterKnife.bind(this);
        // The two strings are joined with no space between them.
        tvGoogleFreeTrial.setText(getString(R.string.free) + getString(R.string.trial));
        tvVipTimeYearWeek.setText("12 " + getString(R.string.months));
        tvVipBuySuccess.setText(String.format(getString(R.string.string_vip_for_three_success),
                getString(R.string.app_name)));
        rvVipAutoPoll.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvVipAutoPoll.setAdapter(new VipAtuoPollAdapter(this, FEATURE_IMAGES, FEATURE_TEXTS));
        rvVipAutoPoll.startPolling();
        Inventory inventory = BillingHelper.getInstance().inventory;
        // With no inventory yet, or no details for the year SKU, the layout's price text stays.
        // With details, a price of 9.99 and a title of Year read "9.99 Year".
        SkuDetails year = inventory == null ? null : inventory.getSkuDetails("videoshow.year.3");
        if (year != null) {
            tvYearWeekPrice.setText(year.getPrice() + " " + year.getTitle());
        }
        showVipState();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_purchase_month:
                purchase("videoshow.month.3");
                break;
            case R.id.rl_purchase_year_week:
                purchase("videoshow.year.3");
                break;
            case R.id.rl_vip_restore:
                // The restore answer arrives on billingHandler, not in onActivityResult.
                BillingHelper.getInstance().restorePurchases(billingHandler, this);
                break;
        }
    }

    private void purchase(String sku) {
        // A purchase needs both a network connection and Google Play; without either, a VIP dialog
        // is shown instead.
        if (NetworkUtil.isNetworkConnected(this) && VideoEditorApplication.hasGooglePlay()) {
            BillingHelper.getInstance().purchase(this, billingHandler, sku, "subs");
        } else {
            DialogUtil.createVipDialog(this, true, null, null, null).show();
        }
    }

    /** Google Play's purchase screen answers request 1001; a paid subscription makes the user VIP. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a result without data, return without the failure toast.
        if (requestCode != 1001 || data == null) {
            return;
        }
        try {
            // Both the response code and the purchase's purchaseState must be 0. Anything else, or
            // purchase data that is not valid JSON, falls through to the failure toast.
            if (data.getIntExtra("RESPONSE_CODE", -1) == 0
                    && new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getInt("purchaseState") == 0) {
                VipStatusUtil.setVip(this, true);
                showVipState();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToastUtil.showRes(R.string.string_remove_water_failed);
    }

    private void showVipState() {
        // This only ever hides the buy panel; a user who is not VIP keeps the page as the layout
        // built it.
        if (VipStatusUtil.isVip(this)) {
            llVipBuy.setVisibility(View.GONE);
            tvVipBuySuccess.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Polling stops before unbind, because unbind clears the bound view fields and would leave
        // rvVipAutoPoll null.
        rvVipAutoPoll.stopPolling();
        unbinder.unbind();
        super.onDestroy();
    }
}
