package com.obsavel.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.vending.billing.InAppBillingService;
import com.obsavel.videoeditor.tool.VipStatusUtil;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's side of Google Play billing (API 3) for the VIP subscriptions: their prices ({@link #inventory}),
 * buying one and restoring bought ones. Google Play's purchase screen answers the buying screen's
 * onActivityResult with request code 1001, RESPONSE_CODE and INAPP_PURCHASE_DATA.
 */
public class BillingHelper {

    private static final List<String> SKUS = Arrays.asList("videoshow.month.3", "videoshow.6month.3",
            "videoshow.year.3");
    private static final int REQUEST_PURCHASE = 1001;

    private static BillingHelper instance;

    /** The subscriptions with their prices; null when Google Play did not list them. */
    public Inventory inventory;

    private BillingHelper() {
        inventory = queryInventory();
    }

    public static synchronized BillingHelper getInstance() {
        if (instance == null) {
            instance = new BillingHelper();
        }
        return instance;
    }

    private static Inventory queryInventory() {
        Bundle skus = new Bundle();
        skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(SKUS));
        Bundle details = InAppBillingService.getSkuDetails("subs", skus);
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        if (details.getInt("RESPONSE_CODE") != InAppBillingService.BILLING_RESPONSE_RESULT_OK || list == null) {
            return null;
        }
        Inventory inventory = new Inventory();
        try {
            for (String json : list) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        } catch (JSONException e) {
            return null;
        }
        return inventory;
    }

    /** Opens Google Play's purchase screen for the product; handler gets 1001 when Google Play offers none. */
    public void purchase(Activity activity, Handler handler, String sku, String type) {
        Bundle buy = InAppBillingService.getBuyIntent(activity, sku, type);
        Intent intent = buy.getParcelable("BUY_INTENT");
        if (buy.getInt("RESPONSE_CODE") != InAppBillingService.BILLING_RESPONSE_RESULT_OK || intent == null) {
            handler.sendEmptyMessage(1001);
            return;
        }
        activity.startActivityForResult(intent, REQUEST_PURCHASE);
    }

    /**
     * Asks Google Play which subscriptions the user owns. Owning a VIP one makes the user VIP again and handler
     * gets 0; owning none gives 2; no answer from Google Play gives 100.
     */
    public void restorePurchases(Handler handler, Context context) {
        Bundle owned = InAppBillingService.getPurchases("subs");
        ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        if (owned.getInt("RESPONSE_CODE") != InAppBillingService.BILLING_RESPONSE_RESULT_OK || skus == null) {
            handler.sendEmptyMessage(100);
            return;
        }
        for (String sku : skus) {
            if (SKUS.contains(sku)) {
                VipStatusUtil.setVip(context, true);
                handler.sendEmptyMessage(0);
                return;
            }
        }
        handler.sendEmptyMessage(2);
    }
}
