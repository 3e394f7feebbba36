// Stand-in for Play billing's helper purchase (TrivialDrive Purchase): the fields of one
// purchase, with originalJson built from them. A test Store builds paid purchases with the
// public constructor.
package com.tallator.tbm.util.inapp_purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String sku;
    private final String orderId;
    private final long purchaseTime;
    private final String developerPayload;
    private final String token;
    private final String originalJson;

    /**
     * Builds originalJson from the given fields; TrivialDrive's Purchase instead parses a purchase
     * JSON it is given and keeps a signature, which this stub lacks.
     */
    public Purchase(String sku, String orderId, long purchaseTime, String developerPayload, String token) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.token = token;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("productId", sku);
            json.put("purchaseTime", purchaseTime);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        this.originalJson = json.toString();
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
