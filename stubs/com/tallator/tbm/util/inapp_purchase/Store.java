// Part of the stand-in for Play billing: the store's answer to a purchase request, pluggable with
// IabHelper.setStore. The default, UNPAID, never takes payment.
package com.tallator.tbm.util.inapp_purchase;

public interface Store {

    // Returns the Purchase when the user paid for the sku, or null when the purchase was not paid.
    Purchase purchase(String sku, String developerPayload);

    Store UNPAID = new Store() {
        @Override
        public Purchase purchase(String sku, String developerPayload) {
            return null;
        }
    };
}
