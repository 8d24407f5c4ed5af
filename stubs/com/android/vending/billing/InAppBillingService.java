// Stand-in for Google Play's in-app billing service (billing API 3, served by the Play Store app): it lists the
// app's three VIP subscriptions with their prices and answers every purchase and every restore as not paid (the
// user cancelled). Only test code sets paid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingService {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** Set by test code only: purchases are then paid, and a restore finds them. */
    public static boolean paid = false;

    private static final String[][] SUBSCRIPTIONS = {
            {"videoshow.month.3", "US$3.99", "1 month VIP"},
            {"videoshow.6month.3", "US$14.99", "6 months VIP"},
            {"videoshow.year.3", "US$19.99", "1 year VIP"}};

    private static final ArrayList<String> bought = new ArrayList<>();

    /** RESPONSE_CODE and DETAILS_LIST: one JSON object (productId, type, price, title) per product asked for. */
    public static Bundle getSkuDetails(String type, Bundle skusBundle) {
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        for (String[] subscription : SUBSCRIPTIONS) {
            if ("subs".equals(type) && asked != null && asked.contains(subscription[0])) {
                details.add(json("productId", subscription[0], "type", type, "price", subscription[1],
                        "title", subscription[2]));
            }
        }
        Bundle result = response(BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /** RESPONSE_CODE and BUY_INTENT: the purchase screen to start for a result. */
    public static Bundle getBuyIntent(Context context, String sku, String type) {
        Bundle result = response(BILLING_RESPONSE_RESULT_OK);
        result.putParcelable("BUY_INTENT", new Intent(context, PurchaseActivity.class)
                .putExtra("productId", sku).putExtra("type", type));
        return result;
    }

    /** RESPONSE_CODE and INAPP_PURCHASE_ITEM_LIST: the product ids the user owns (none unless paid). */
    public static Bundle getPurchases(String type) {
        Bundle result = response(BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", paid ? bought : new ArrayList<String>());
        return result;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String json(Object... namesAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                object.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }

    /** The purchase screen: it closes at once, the user cancelled (RESULT_CANCELED) unless paid. */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String sku = getIntent().getStringExtra("productId");
            if (paid) {
                bought.add(sku);
                setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK)
                        .putExtra("INAPP_PURCHASE_DATA", json("productId", sku, "purchaseState", 0,
                                "purchaseTime", System.currentTimeMillis())));
            } else {
                setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE",
                        BILLING_RESPONSE_RESULT_USER_CANCELED));
            }
            finish();
        }
    }
}
