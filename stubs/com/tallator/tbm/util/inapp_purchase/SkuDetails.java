// Stand-in for Play billing's helper product details (TrivialDrive SkuDetails): a sku and its
// formatted price.
package com.tallator.tbm.util.inapp_purchase;

public class SkuDetails {

    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails: sku=" + sku + ", price=" + price;
    }
}
