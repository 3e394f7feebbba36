// Stand-in for Play billing's helper (TrivialDrive IabHelper, old form without checked
// exceptions). Nothing talks to Google Play and no key is checked: setup succeeds, the inventory
// holds one SkuDetails per requested sku (prices "0,99 €", "1,99 €", ... in request order) and no
// purchases, and a purchase is answered by the Store (default Store.UNPAID: failure -1005 "User
// canceled." and a null Purchase). Listeners are called on the main looper.
package com.tallator.tbm.util.inapp_purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_NOT_SET_UP = -1008;
    private static final Locale PRICE_LOCALE = new Locale("es", "ES");

    private static Store store = Store.UNPAID;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The key is ignored; TrivialDrive's helper keeps it to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    // Test hook: the store that answers purchases; null restores Store.UNPAID.
    public static synchronized void setStore(Store newStore) {
        store = newStore == null ? Store.UNPAID : newStore;
    }

    private static synchronized Store store() {
        return store;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        setupDone = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        final IabResult result;
        final Inventory inventory;
        // This stub returns a -1008 failure result here, while TrivialDrive's helper throws
        // IllegalStateException from checkSetupDone when setup has not run.
        if (!setupDone) {
            result = new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
            inventory = null;
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            inventory = new Inventory();
            if (querySkuDetails && moreSkus != null) {
                for (int i = 0; i < moreSkus.size(); i++) {
                    String sku = moreSkus.get(i);
                    String price = String.format(PRICE_LOCALE, "%.2f €", i + 0.99);
                    inventory.addSkuDetails(sku, new SkuDetails(sku, price));
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        final IabResult result;
        final Purchase purchase = setupDone ? store().purchase(sku, extraData) : null;
        if (!setupDone) {
            result = new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
        } else if (purchase == null) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIabPurchaseFinished(result, purchase);
                }
            }
        });
    }

    /**
     * Unlike TrivialDrive's helper, this does not check setup and does not consume anything; it
     * only builds the result.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result = purchase == null
                ? new IabResult(IABHELPER_MISSING_TOKEN, "No purchase to consume.")
                : new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    /**
     * Always false, so no activity result is handled here; TrivialDrive's helper returns true for
     * its own request code and finishes the purchase flow from the intent.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Does nothing; TrivialDrive's dispose unbinds the billing service.
     */
    public void dispose() {
    }
}
