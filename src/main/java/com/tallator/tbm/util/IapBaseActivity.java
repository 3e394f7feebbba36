/*
 * Runs the in-app billing flow for subclasses: a caller passes a product id, and optionally a
 * player id, which sets up the billing helper, queries the store inventory, consumes any products
 * still owned, and then shows the purchase dialog. A buy click launches the store purchase flow,
 * and its result comes back through onActivityResult. The purchase is then consumed and registered
 * with the service on a background task. On success the product's effect, analytics event and
 * toast are applied and the dialog is dismissed. The fields skuId, playerId, requestCode,
 * inventory and iapDialog are shared by these asynchronous callbacks, so each step reads what the
 * step before it set.
 */
package com.tallator.tbm.util;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.components.IapDialog;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.service.iap.IapService;
import com.tallator.tbm.util.analytics.AnalyticsManager;
import com.tallator.tbm.util.inapp_purchase.IabHelper;
import com.tallator.tbm.util.inapp_purchase.IabManager;
import com.tallator.tbm.util.inapp_purchase.IabResult;
import com.tallator.tbm.util.inapp_purchase.Inventory;
import com.tallator.tbm.util.inapp_purchase.Purchase;

import java.util.List;

public class IapBaseActivity extends BaseActivity {

    private static final String TAG = "IapBaseActivity";
    /**
     * Set to true only by a successful startSetup callback; makePurchase refuses to launch a
     * purchase while it is false and shows an error toast instead.
     */
    private boolean iabHelperReady = false;
    /**
     * Filled by the inventory query callback; consumeFailedPurchasesIfNecessary and the dialog
     * both read it, so they run only after that query succeeds.
     */
    private Inventory inventory;
    private IabHelper iabHelper;
    /**
     * Kept so stopTasks can cancel the most recent task of each kind when the activity stops.
     */
    private CreatePurchaseServiceTask createPurchaseServiceTask;
    private SendFailedPurchaseServiceTask sendFailedPurchaseServiceTask;

    // Variables that get its value from the origin Activity
    private String skuId;
    private int requestCode;
    private int playerId;
    /**
     * When false, the dialog is built but shown only if its own check for the product agrees; see
     * openIapDialog.
     */
    private boolean dialogOpenedByUser;

    private IapDialog iapDialog;

    /**
     * Adds a fixed 500000 to the session team's money, e.g. 1200000 becomes 1700000; reached only
     * for "ingresar_dinero" after the service confirms the purchase.
     */
    private void addMoney() {
        Team team = SessionData.getInstance().getLeague().getMyTeam();
        team.setMoney(team.getMoney() + 500000);
    }

    /**
     * Consumes a product found still owned when the inventory arrives and, once the store confirms
     * the consume, reports it through sendFailedPurchaseToService; a failed consume is only
     * logged, and an exception from the call is also sent to Crashlytics.
     */
    private void consumeFailedPurchase(Purchase purchase) {
        IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isFailure()) {
                    Log.d(TAG, "Error consuming: " + result);
                } else {
                    Log.d(TAG, "Consuming successful: " + result);
                    sendFailedPurchaseToService(purchase);
                }
            }
        };

        try {
            iabHelper.consumeAsync(purchase, consumeFinishedListener);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log("Error consuming failed purchase");
            Crashlytics.logException(e);
        }
    }

    /**
     * Walks every product id known to IabManager and consumes each one the stored inventory shows
     * as owned; it needs inventory to be set, so it is called from the query callback just before
     * the dialog opens.
     */
    private void consumeFailedPurchasesIfNecessary() {
        List<String> skuIds = IabManager.retrieveAllProducts();

        for (int i = 0; i < skuIds.size(); i++) {
            String skuId = skuIds.get(i);

            if (inventory.hasPurchase(skuId)) {
                Purchase purchase = inventory.getPurchase(skuId);
                consumeFailedPurchase(purchase);
            }
        }
    }

    /**
     * Consumes a just-bought purchase before the service hears of it; the loading animation shown
     * here stays up across both steps and is hidden on consume failure, when offline, or in the
     * task's onPostExecute.
     */
    private void consumePurchase(final Purchase purchase) {
        LoadingAnimation.getInstance().show(getWindow());

        IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isFailure()) {
                    Log.d(TAG, "Error consuming: " + result);
                    LoadingAnimation.getInstance().hide(getWindow());
                } else {
                    Log.d(TAG, "Consuming successful: " + result);
                    // The service call starts only after a successful consume, so a purchase whose
                    // consume fails stays owned and is consumed and reported by
                    // consumeFailedPurchasesIfNecessary at the next inventory query.
                    createPurchaseInService(purchase);
                }
            }
        };

        iabHelper.consumeAsync(purchase, consumeFinishedListener);
    }

    private void createPurchaseInService(Purchase purchase) {
        if (Util.isOnline()) {
            // No se cierra el loading aquí, el onPostExecute del servicetask se encarga de ello
            createPurchaseServiceTask = new CreatePurchaseServiceTask();
            createPurchaseServiceTask.execute(purchase);
        } else {
            LoadingAnimation.getInstance().hide(getWindow());
            Util.showOfflineMessage();
        }
    }

    /**
     * Launches the store purchase flow for the current skuId and requestCode; the result reaches
     * purchaseFinishedListener only through onActivityResult passing it to
     * iabHelper.handleActivityResult.
     */
    private void makePurchase() {
        if (iabHelperReady) {
            IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (result.isFailure()) {
                        Log.d(TAG, "Error purchasing: " + result);
                        Util.showToast(R.string.UTIL_ERROR_IN_PURCHASE);
                    } else {
                        Log.d(TAG, "Purchasing successful: " + result + " Purchase: " + purchase.getOriginalJson());
                        consumePurchase(purchase);
                    }
                }
            };
            // The payload is built from skuId and playerId, which is -1 when the caller gave no
            // player.
            String payload = IabManager.createPurchaseDeveloperPayload(skuId, playerId);
            iabHelper.launchPurchaseFlow(this, skuId, requestCode, purchaseFinishedListener, payload);
        } else {
            Util.showToast(R.string.UTIL_ERROR);
        }
    }

    private void openIapDialog() {
        // This runs from the asynchronous inventory callback, by which time the activity may
        // already be finishing, so no dialog is built or shown then.
        if (!isFinishing()) {
            IapDialog.IapListener iapListener = new IapDialog.IapListener() {
                @Override
                public void onClickBuy() {
                    sendAnalyticsInfoAndMakePurchase();
                }

                @Override
                public void onClickBuyAll() {
                    // Switches the purchase to the all-leagues product: overwriting skuId and
                    // requestCode makes the analytics event, payload and post-purchase actions all
                    // use "titulares_rivales_todas_ligas".
                    skuId = "titulares_rivales_todas_ligas";
                    requestCode = IabManager.getRequestCode(skuId);
                    sendAnalyticsInfoAndMakePurchase();
                }
            };

            // The dialog is always built here, and doActionsAfterPurchase later dismisses it, but
            // it is shown only under the condition below.
            iapDialog = new IapDialog(this, skuId, inventory, dialogOpenedByUser, iapListener);

            // A user-opened dialog always shows; otherwise only "sexto_hombre" and
            // "titulares_rivales_una_liga" can show, each when the dialog's own check agrees, and
            // any other product stays hidden.
            if (dialogOpenedByUser ||
                    ("sexto_hombre".equals(skuId) && iapDialog.shouldShowSixthManDialog()) ||
                    ("titulares_rivales_una_liga".equals(skuId) && iapDialog.shouldShowOpponentInfoDialog())) {
                iapDialog.show();
            }
        }
    }

    /**
     * Queries the store for every known product; on success it stores the inventory, consumes
     * owned products and opens the dialog, and in both outcomes hides the loading animation
     * started by the initializer.
     */
    private void retrieveInventoryFromGoogle() {
        List<String> skuIds = IabManager.retrieveAllProducts();
        IabHelper.QueryInventoryFinishedListener inventoryFinishedListener =
                new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        if (result.isFailure()) {
                            Log.d(TAG, "No se ha podido recuperar el inventario de google " + result);
                            Util.showToast(R.string.UTIL_ERROR);
                        } else {
                            inventory = inv; // Assigning it as a instance variable
                            Log.d(TAG, IabManager.createStringForProductsAndPurchases(inv));
                            consumeFailedPurchasesIfNecessary();
                            openIapDialog();
                        }
                        LoadingAnimation.getInstance().hide(getWindow());
                    }
                };

        try {
            iabHelper.queryInventoryAsync(true, skuIds, inventoryFinishedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAnalyticsInfoAndMakePurchase() {
        sendAnalyticsInfoBeforePurchase();
        makePurchase();
    }

    /**
     * Sends the pre-purchase analytics event for the current skuId; an id not listed sends
     * nothing.
     */
    private void sendAnalyticsInfoBeforePurchase() {
        switch (skuId) {
            case "sexto_hombre":
                AnalyticsManager.sendEvent("/iap/sixthMan");
                break;
            case "subir_clausula":
                AnalyticsManager.sendEvent("/iap/increaseClause");
                break;
            case "derecho_tanteo":
                AnalyticsManager.sendEvent("/iap/rejectClause");
                break;
            case "cobrar_clausula":
                AnalyticsManager.sendEvent("/iap/acceptClause");
                break;
            case "avisar_jugador_mercado":
                AnalyticsManager.sendEvent("/iap/playerInMarketWarning");
                break;
            case "titulares_rivales_una_liga":
                AnalyticsManager.sendEvent("/iap/opponentsInfoOne");
                break;
            case "titulares_rivales_todas_ligas":
                AnalyticsManager.sendEvent("/iap/opponentsInfoAll");
                break;
            case "ingresar_dinero":
                AnalyticsManager.sendEvent("/iap/addMoney");
                break;
            case "quitar_publicidad":
                AnalyticsManager.sendEvent("/iap/noAds");
                break;
            default:
                break;
        }
    }

    /**
     * Reports a leftover purchase on a background task; when offline the report is skipped.
     */
    private void sendFailedPurchaseToService(Purchase purchase) {
        if (Util.isOnline()) {
            sendFailedPurchaseServiceTask = new SendFailedPurchaseServiceTask();
            sendFailedPurchaseServiceTask.execute(purchase);
        }
    }

    /**
     * Called from onStop; cancel(true) may interrupt a running doInBackground, and a cancelled
     * AsyncTask does not reach onPostExecute, so no post-purchase actions run for it.
     */
    private void stopTasks() {
        if (createPurchaseServiceTask != null) {
            createPurchaseServiceTask.cancel(true);
        }

        if (sendFailedPurchaseServiceTask != null) {
            sendFailedPurchaseServiceTask.cancel(true);
        }
    }

    /**
     * Called from onPostExecute once the service confirms: every listed product sends its
     * "/purchased" event, "ingresar_dinero" also adds money, "quitar_publicidad" stores the no-ads
     * flag, and all but "derecho_tanteo" and "cobrar_clausula" show a toast. The dialog built by
     * openIapDialog is then dismissed.
     */
    public void doActionsAfterPurchase() {
        switch (skuId) {
            case "sexto_hombre":
                AnalyticsManager.sendEvent("/iap/sixthMan/purchased");
                Util.showToast(R.string.IAP_SIXTH_MAN_PURCHASED);
                break;
            case "subir_clausula":
                AnalyticsManager.sendEvent("/iap/increaseClause/purchased");
                Util.showToast(R.string.IAP_INCREASE_CLAUSE_PURCHASED);
                break;
            case "derecho_tanteo":
                AnalyticsManager.sendEvent("/iap/rejectClause/purchased");
                break;
            case "cobrar_clausula":
                AnalyticsManager.sendEvent("/iap/acceptClause/purchased");
                break;
            case "avisar_jugador_mercado":
                AnalyticsManager.sendEvent("/iap/playerInMarketWarning/purchased");
                Util.showToast(R.string.IAP_PLAYER_IN_MARKET_WARNING_PURCHASED);
                break;
            case "titulares_rivales_una_liga":
                AnalyticsManager.sendEvent("/iap/opponentsInfoOne/purchased");
                Util.showToast(R.string.IAP_SHOW_OPPONENTS_INFO_PURCHASED);
                break;
            case "titulares_rivales_todas_ligas":
                AnalyticsManager.sendEvent("/iap/opponentsInfoAll/purchased");
                Util.showToast(R.string.IAP_SHOW_OPPONENTS_INFO_PURCHASED);
                break;
            case "ingresar_dinero":
                addMoney();
                AnalyticsManager.sendEvent("/iap/addMoney/purchased");
                Util.showToast(R.string.IAP_ADD_MONEY_PURCHASED);
                break;
            case "quitar_publicidad":
                IabManager.saveNoAdsPurchasedInPreferences(true);
                AnalyticsManager.sendEvent("/iap/noAds/purchased");
                Util.showToast(R.string.IAP_NO_ADS_PURCHASED);
                break;
        }

        iapDialog.dismiss();
    }

    public String getSkuId() {
        return skuId;
    }

    public void initializeIabHelperAndOpenIapDialog(String skuId) {
        // Defaults: playerId -1 and the dialog treated as opened by the user.
        initializeIabHelperAndOpenIapDialog(skuId, -1, true);
    }

    public void initializeIabHelperAndOpenIapDialog(String skuId, int playerId) {
        initializeIabHelperAndOpenIapDialog(skuId, playerId, true);
    }

    /**
     * Entry point for subclasses: stores the product, player and request code that the later
     * callbacks read, shows the loading animation and starts billing setup; everything after this
     * runs from the setup callback.
     */
    public void initializeIabHelperAndOpenIapDialog(String skuId, int playerId, boolean open) {
        // Setters
        this.skuId = skuId;
        this.playerId = playerId;
        this.requestCode = IabManager.getRequestCode(skuId);
        dialogOpenedByUser = open;

        // Start the loading animation
        LoadingAnimation.getInstance().show(getWindow());

        // compute your public key and store it in base64EncodedPublicKey
        String base64EncodedPublicKey = IabManager.createBase64encodedPublicKey();

        // A new helper is created on each call, replacing any earlier one.
        iabHelper = new IabHelper(this, base64EncodedPublicKey);

        IabHelper.OnIabSetupFinishedListener listener = new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    LoadingAnimation.getInstance().hide(getWindow());
                    Util.showToast(R.string.UTIL_ERROR);
                } else {
                    Log.d(TAG, "Setting up In-app Billing successful: " + result);
                    // Marks the helper usable before the inventory query starts, so a buy click on
                    // the dialog that follows can launch a purchase.
                    iabHelperReady = true;
                    retrieveInventoryFromGoogle();
                }
            }
        };

        iabHelper.startSetup(listener);
    }

    public void initializeIabHelperAndOpenIapDialog(String skuId, boolean open) {
        // playerId defaults to -1.
        initializeIabHelperAndOpenIapDialog(skuId, -1, open);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

        // The helper takes the result of the purchase flow it launched and calls the listener from
        // makePurchase; results it does not take go to the base class.
        if (iabHelper != null && !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels pending service tasks after the base stop handling.
        stopTasks();
    }

    // AsyncTask
    private class CreatePurchaseServiceTask extends AsyncTask<Purchase, Void, Boolean> {

        private Purchase purchase;

        @Override
        protected Boolean doInBackground(Purchase... params) {
            purchase = params[0];
            return IapService.getInstance().createPurchase(purchase, playerId, IapBaseActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean response) {
            super.onPostExecute(response);

            if (response) {
                doActionsAfterPurchase();
            }

            LoadingAnimation.getInstance().hide(getWindow());
        }
    }

    // AsyncTask
    private class SendFailedPurchaseServiceTask extends AsyncTask<Purchase, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Purchase... params) {
            Purchase purchase = params[0];
            return IapService.getInstance().createPurchaseInBackground(purchase);
        }
    }
}
