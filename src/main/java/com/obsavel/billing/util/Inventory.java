package com.obsavel.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The products Google Play listed for the app, by product id.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    /** The product's details, or null when Google Play did not list it. */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }
}
