package com.obsavel.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as Google Play lists it: one JSON object of the DETAILS_LIST that getSkuDetails answers.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String title;

    public SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sku = object.getString("productId");
        price = object.optString("price");
        title = object.optString("title");
    }

    public String getSku() {
        return sku;
    }

    /** The formatted price with its currency, e.g. "US$19.99". */
    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
