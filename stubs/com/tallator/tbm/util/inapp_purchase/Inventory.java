// Stand-in for Play billing's helper inventory (TrivialDrive Inventory): product details and
// owned purchases by sku. The stand-in store keeps no unconsumed purchase, so none is ever owned.
package com.tallator.tbm.util.inapp_purchase;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory() {
    }

    void addSkuDetails(String sku, SkuDetails details) {
        skuDetails.put(sku, details);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
