/*
 * Runs a store screen for in-app products: it sets up the billing helper, queries the inventory to
 * show each product's price on its button, and launches a purchase flow from each buy button. A
 * finished purchase is first consumed with the billing helper, then recorded on the server by a
 * background task, and this activity calls grantPurchase to apply the local effect once that
 * server call returns true. Two products need a chosen player, picked from context menus whose
 * lists load in the background the first time each menu opens. selectedSku and the two chosen
 * players are shared state: they are read when the payload is built and again when the server call
 * runs. Background tasks are cancelled in onStop and the billing helper is disposed in onDestroy.
 */
package com.tallator.tbm.finances;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.components.NavigationBar;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.service.iap.IapService;
import com.tallator.tbm.service.team.TeamService;
import com.tallator.tbm.util.BaseActivity;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsManager;
import com.tallator.tbm.util.inapp_purchase.IabHelper;
import com.tallator.tbm.util.inapp_purchase.IabManager;
import com.tallator.tbm.util.inapp_purchase.IabResult;
import com.tallator.tbm.util.inapp_purchase.Inventory;
import com.tallator.tbm.util.inapp_purchase.Purchase;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FinancesActivity extends BaseActivity {


    private NavigationBar navigationBar;
    private ScrollView scrollView;
    private Button sixthManButton;
    private Button increaseClauseButton;
    private Button marketWarningButton;
    private Button opponentsOneLeagueButton;
    private Button opponentsAllLeaguesButton;
    private Button addMoneyButton;
    private Button addMoneyTwitterButton;
    private Button noAdsButton;
    private TextView increaseClausePlayerText;
    private TextView marketWarningPlayerText;
    private IabHelper iabHelper;
    /**
     * Set to true only by a successful billing setup; while it is false, launchPurchase shows an
     * error toast instead of starting a flow.
     */
    private boolean billingReady = false;
    /**
     * Set by the last successful inventory query; updatePrice reads SKU details from it, so it
     * must be set before any price is written.
     */
    private Inventory inventory;
    /**
     * Caches filled by the load tasks. An empty list tells the menu builders to load from the
     * service instead of listing names. Each successful load clears and refills the same list
     * object rather than replacing it.
     */
    private List<Player> teamPlayers = new ArrayList<Player>();
    private List<Player> freeAgents = new ArrayList<Player>();
    /**
     * Players chosen in the two context menus. The matching buy buttons refuse to launch while the
     * player is null, and grantPurchase resets the player to null after a granted purchase.
     */
    private Player increaseClausePlayer;
    private Player marketWarningPlayer;
    /**
     * Set by every buy button except the Twitter one before launching. It decides which SKU is
     * launched, the developer payload and the player id sent to the server, and
     * ConsumePurchaseTask reads it again later on its background thread.
     */
    private String selectedSku = "";
    /**
     * The last task of each kind that was started, kept so that onStop can cancel it.
     */
    private ConsumePurchaseTask purchaseTask;
    private LoadTeamPlayersTask loadPlayersTask;
    private LoadFreeAgentsTask loadFreeAgentsTask;
    private CreatePurchaseTask createPurchaseTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finances);
        bindViews();
        setupInAppBilling();
        setupNavigation();
        setupClickListeners();
    }

    private void setupInAppBilling() {
        // The animation shown here is hidden at the end of the inventory query callback, which
        // runs after a successful setup.
        LoadingAnimation.getInstance().show(getWindow());

        String base64EncodedPublicKey = IabManager.createBase64encodedPublicKey();

        // Create the helper, passing it our context and the public key to verify signatures with
        iabHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d("FINANCES", "Problem setting up In-app Billing: " + result);
                    logStatus("Problem setting up In-app Billing: " + result);
                } else {
                    // Hooray, IAP is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d("FINANCES", "Setting up In-app Billing successful: " + result);
                    // This is the only place billingReady is set, so purchases stay blocked after
                    // a failed setup.
                    billingReady = true;
                    logStatus("Setting up In-app Billing successful: " + result);
                    queryInventory();
                }
            }
        });
    }

    /**
     * Starts the purchase flow for selectedSku under requestCode, which the helper matches again
     * when onActivityResult forwards the result. On success the purchase goes to consumePurchase,
     * which leads to the server call and then to grantPurchase. On failure only a toast is shown
     * and nothing is granted.
     */
    private void launchPurchase(final int requestCode) {
        if(billingReady) {
            IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (result.isFailure()) {
                        Log.d("FINANCES", "Error purchasing: " + result);
                        Util.showToast(R.string.UTIL_ERROR_IN_PURCHASE);
                        logStatus("Error purchasing: " + result);
                        return;
                    }
                    else {
                        Log.d("FINANCES", "Purchasing successful: " + result + " Purchase: " + purchase.getOriginalJson());
                        logStatus("Purchasing successful: " + result + " Purchase: " + purchase.getOriginalJson());
                        consumePurchase(purchase);
                    }

                }
            };
            // playerId is -1 for products that take no player. For example, for sexto_hombre the
            // payload is built from that SKU and -1.
            final int playerId = getSelectedPlayerId();
            String developerPayload = IabManager.createPurchaseDeveloperPayload(selectedSku, playerId);
            iabHelper.launchPurchaseFlow(this, selectedSku, requestCode, purchaseFinishedListener, developerPayload);
        } else {
            Util.showToast(R.string.UTIL_ERROR);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu items were added with the id of the view that opened the menu, so the item id tells
        // which of the two player pickers was used. Every item returns true, which consumes the
        // selection.
        switch (item.getItemId()) {
            case R.id.finances_increase_clause_txtPlayer:
                setIncreaseClausePlayer(item);
                break;

            case R.id.finances_player_in_market_warning_txtPlayer:
                setMarketWarningPlayer(item);
                break;
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Each player text view opens its own menu. Any other view gets only what super adds.
        switch (v.getId()) {
            case R.id.finances_increase_clause_txtPlayer:
                buildIncreaseClauseMenu(menu,v);
                break;

            case R.id.finances_player_in_market_warning_txtPlayer:
                buildMarketWarningMenu(menu, v);
                break;
        }
    }

    /**
     * If no team players are cached, the menu is left empty and a load task is started instead.
     * That task's onPostExecute reopens the menu, and this second call finds the list filled and
     * adds one item per player name, using the view id as the item id.
     */
    private void buildIncreaseClauseMenu(ContextMenu menu, View v) {
        if (teamPlayers == null || teamPlayers.isEmpty()) {
            loadOwnPlayers(v);
        } else {
            for (int i = 0; i < teamPlayers.size(); i++) {
                menu.add(0, v.getId(), 0, teamPlayers.get(i).getName());
            }
        }
    }

    private void setIncreaseClausePlayer(MenuItem item) {
        // The menu item carries only the title, so the chosen player is looked up again by name in
        // the cached list.
        String playerName = item.getTitle().toString();
        increaseClausePlayer = Util.getPlayerByName(playerName, teamPlayers);
        increaseClausePlayerText.setText(playerName);
    }

    private void loadOwnPlayers(View v) {
        // When offline, no task starts and the menu stays empty.
        if(!Util.isOnline()) {
            Util.showOfflineMessage();
        } else {
            loadPlayersTask = new LoadTeamPlayersTask(v);
            loadPlayersTask.execute();
        }
    }

    // Status messages are currently discarded.
    private void logStatus(String message) {
    }

    private void bindViews() {
        navigationBar = (NavigationBar) findViewById(R.id.finances_navigationBar);
        scrollView = (ScrollView) findViewById(R.id.finances_scroll);
        sixthManButton = (Button) findViewById(R.id.finances_sixth_man_btnBuy);
        increaseClauseButton = (Button) findViewById(R.id.finances_increase_clause_btnBuy);
        increaseClausePlayerText = (TextView) findViewById(R.id.finances_increase_clause_txtPlayer);
        marketWarningButton = (Button) findViewById(R.id.finances_player_in_market_warning_btnBuy);
        marketWarningPlayerText = (TextView) findViewById(R.id.finances_player_in_market_warning_txtPlayer);
        opponentsOneLeagueButton = (Button) findViewById(R.id.finances_show_rivals_starters_one_league_btnBuy);
        opponentsAllLeaguesButton = (Button) findViewById(R.id.finances_show_rivals_starters_all_leagues_btnBuy);
        addMoneyButton = (Button) findViewById(R.id.finances_add_money_btnBuy);
        addMoneyTwitterButton = (Button) findViewById(R.id.finances_add_money_twitter_btnBuy);
        noAdsButton = (Button) findViewById(R.id.finances_no_ads_btnBuy);
    }

    /**
     * Follows the same two-step pattern as buildIncreaseClauseMenu, using free agents and group 1
     * instead of team players and group 0.
     */
    private void buildMarketWarningMenu(ContextMenu menu, View v) {
        if (freeAgents == null || freeAgents.isEmpty()) {
            loadFreeAgents(v);
        } else {
            for (int i = 0; i < freeAgents.size(); i++) {
                menu.add(1, v.getId(), 0, freeAgents.get(i).getName());
            }
        }
    }

    private void setMarketWarningPlayer(MenuItem item) {
        String playerName = item.getTitle().toString();
        marketWarningPlayer = Util.getPlayerByName(playerName, freeAgents);
        marketWarningPlayerText.setText(playerName);
    }

    private void loadFreeAgents(View v) {
        if(!Util.isOnline()) {
            Util.showOfflineMessage();
        } else {
            loadFreeAgentsTask = new LoadFreeAgentsTask(v);
            loadFreeAgentsTask.execute();
        }
    }

    /**
     * Queries the full product list with details. For each SKU, any owned purchase is consumed and
     * sent to the server through consumeFailedPurchase, and the price on the button is refreshed.
     * The store content is made visible only after a successful query, while the loading animation
     * is hidden in both outcomes.
     */
    private void queryInventory() {
        final List<String> skus = IabManager.retrieveAllProducts();

        IabHelper.QueryInventoryFinishedListener inventoryQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if(result.isFailure()) {
                    logStatus("No se ha podido recuperar el inventario de google " + result);
                    Util.showToast(R.string.UTIL_ERROR);
                } else {
                    inventory = inv;
                    logStatus(emptyLogMessage());
                    for (int i = 0; i < skus.size(); i++) {
                        String sku = skus.get(i);

                        // A purchase still in the inventory has not been consumed. It is consumed
                        // now and recorded on the server, without any local grant.
                        if (inventory.hasPurchase(sku)) {
                            Purchase purchase = inventory.getPurchase(sku);
                            consumeFailedPurchase(purchase);
                        }

                        updatePrice(sku);
                    }
                    scrollView.setVisibility(View.VISIBLE);
                }
                LoadingAnimation.getInstance().hide(getWindow());
            }
        };

        // Exceptions thrown while starting the query are only printed.
        try {
            iabHelper.queryInventoryAsync(true, skus, inventoryQueryFinishedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String emptyLogMessage() {
        return "";
    }

    /**
     * Writes the formatted price from the SKU details onto the button for that SKU. SKUs not named
     * in the switch change no button, and the Twitter button has no SKU, so it keeps its own text.
     */
    private void updatePrice(String sku) {
        String price = inventory.getSkuDetails(sku).getPrice();
        switch (sku) {
            case "sexto_hombre":
                sixthManButton.setText(price);
                break;
            case "subir_clausula":
                increaseClauseButton.setText(price);
                break;
            case "avisar_jugador_mercado":
                marketWarningButton.setText(price);
                break;
            case "titulares_rivales_una_liga":
                opponentsOneLeagueButton.setText(price);
                break;
            case "titulares_rivales_todas_ligas":
                opponentsAllLeaguesButton.setText(price);
                break;
            case "ingresar_dinero":
                addMoneyButton.setText(price);
                break;
            case "quitar_publicidad":
                noAdsButton.setText(price);
                break;
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Consumes the purchase before recording it on the server, and only a successful consume
     * starts ConsumePurchaseTask. If the consume fails, the animation is hidden and the purchase
     * is neither recorded nor granted.
     */
    private void consumePurchase(Purchase purchase) {
        LoadingAnimation.getInstance().show(getWindow());
        IabHelper.OnConsumeFinishedListener listener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {

                if (result.isSuccess()) {
                    Log.d("FINANCES", "Consuming successful: " + result);
                    logStatus("Consuming successful: " + result);
                    requestPurchaseOnServer(purchase);
                } else {
                    Log.d("FINANCES", "Error consuming: " + result);
                    logStatus("Error consuming: " + result);
                    LoadingAnimation.getInstance().hide(getWindow());
                }
            }
        };
        iabHelper.consumeAsync(purchase, listener);
    }

    private void requestPurchaseOnServer(Purchase purchase) {
        purchaseTask = new ConsumePurchaseTask();
        purchaseTask.execute(purchase);
    }

    /**
     * Maps the current SKU to the chosen player's id; every other SKU yields -1. It depends on the
     * buy buttons having checked that the matching player is non-null before launchPurchase runs.
     */
    private int getSelectedPlayerId() {
        int playerId = -1;
        switch (selectedSku) {
            case "subir_clausula":
                playerId = increaseClausePlayer.getPlayerId();
                break;
            case "avisar_jugador_mercado":
                playerId = marketWarningPlayer.getPlayerId();
                break;
        }
        return playerId;
    }

    /**
     * Recovery path for purchases found in the inventory. Unlike consumePurchase, it shows no
     * loading animation, records the purchase through CreatePurchaseTask without a player id, and
     * grants nothing locally. Errors when starting the consume are reported to Crashlytics.
     */
    private void consumeFailedPurchase(Purchase purchase) {
        IabHelper.OnConsumeFinishedListener consumeFailedTask = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {

                if (result.isSuccess()) {
                    Log.d("FINANCES", "Consuming successful: " + result);
                    logStatus("Consuming successful: " + result);
                    createPurchaseInBackground2(purchase);
                } else {
                    Log.d("FINANCES", "Error consuming: " + result);
                    logStatus("Error consuming: " + result);
                }
            }
        };
        try {
            iabHelper.consumeAsync(purchase, consumeFailedTask);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log("Error consuming failed purchase");
            Crashlytics.logException(e);
        }
    }

    private void createPurchaseInBackground2(Purchase purchase) {
        createPurchaseTask = new CreatePurchaseTask();
        createPurchaseTask.execute(purchase);
    }

    /**
     * Adds 250000 to the team money held in the session; for example, 1000000 becomes 1250000.
     */
    private void addMoneyToTeam() {
        Team team = SessionData.getInstance().getLeague().getMyTeam();
        team.setMoney(team.getMoney() + 250000);
    }

    /**
     * Applies the local effect of a purchase the server accepted, chosen by its SKU. The two
     * player products clear their selection and text, and the market warning player is also
     * removed from the cached free agents, so the menu stops listing it. The money product adds
     * money and sets the flag its button checks, and the ads product saves the preference its
     * button checks. The remaining SKUs only send an analytics event and show a toast.
     */
    public void grantPurchase(Purchase purchase) {
        switch (purchase.getSku()){
            case "sexto_hombre":
                AnalyticsManager.sendEvent("/iap/sixthMan/purchased");
                Util.showToast(R.string.IAP_SIXTH_MAN_PURCHASED);
                break;
            case "subir_clausula":
                increaseClausePlayer = null;
                increaseClausePlayerText.setText("");
                AnalyticsManager.sendEvent("/iap/increaseClause/purchased");
                Util.showToast(R.string.IAP_INCREASE_CLAUSE_PURCHASED);
                break;
            case "avisar_jugador_mercado":
                freeAgents.remove(marketWarningPlayer);
                marketWarningPlayer = null;
                marketWarningPlayerText.setText("");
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
                addMoneyToTeam();
                markAddMoneyDone();
                AnalyticsManager.sendEvent("/iap/addMoney/purchased");
                Util.showToast(R.string.IAP_ADD_MONEY_PURCHASED);
                break;
            case "quitar_publicidad":
                IabManager.saveNoAdsPurchasedInPreferences(true);
                AnalyticsManager.sendEvent("/iap/noAds/purchased");
                Util.showToast(R.string.IAP_NO_ADS_PURCHASED);
                break;
        }
    }

    private void markAddMoneyDone() {
        SessionData.getInstance().getLeague().getMyTeam().setPurchaseAddMoneyDone(true);
    }

    /**
     * A task cancelled with cancel(true) runs onCancelled instead of onPostExecute, so it neither
     * fills a list nor grants a purchase.
     */
    private void cancelTasks() {
        if(loadPlayersTask != null)
            loadPlayersTask.cancel(true);
        if(loadFreeAgentsTask != null)
            loadFreeAgentsTask.cancel(true);
        if(purchaseTask != null)
            purchaseTask.cancel(true);
        if(createPurchaseTask != null)
            createPurchaseTask.cancel(true);
    }

    private void setupClickListeners() {

        // Registering inside the click handler lets the same tap open the menu at once;
        // onCreateContextMenu then builds it from the cache or starts a load.
        increaseClausePlayerText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                registerForContextMenu(v);
                openContextMenu(v);
            }
        });

        marketWarningPlayerText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                registerForContextMenu(v);
                openContextMenu(v);
            }
        });

        // Each buy button sets selectedSku first, because launchPurchase and getSelectedPlayerId
        // read it, and it passes its own request code to the purchase flow.
        sixthManButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSku = "sexto_hombre";
                AnalyticsManager.sendEvent("/iap/sixthMan");
                launchPurchase(10001);
            }
        });

        increaseClauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSku = "subir_clausula";

                // Launch only once a player is chosen, because getSelectedPlayerId reads that
                // player for the payload and the server call.
                if (increaseClausePlayer != null) {
                    AnalyticsManager.sendEvent("/iap/increaseClause");
                    launchPurchase(10002);
                } else {
                    Util.showToast(R.string.IAP_INCREASE_CLAUSE_NO_PLAYER);
                }
            }
        });

        marketWarningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSku = "avisar_jugador_mercado";

                if (marketWarningPlayer != null) {
                    AnalyticsManager.sendEvent("/iap/playerInMarketWarning");
                    launchPurchase(10003);
                } else {
                    Util.showToast(R.string.IAP_PLAYER_IN_MARKET_WARNING_NO_PLAYER);
                }
            }
        });

        opponentsOneLeagueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSku = "titulares_rivales_una_liga";
                AnalyticsManager.sendEvent("/iap/opponentsInfoOne");
                launchPurchase(10004);
            }
        });

        opponentsAllLeaguesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSku = "titulares_rivales_todas_ligas";
                AnalyticsManager.sendEvent("/iap/opponentsInfoAll");
                launchPurchase(10005);
            }
        });

        addMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSku = "ingresar_dinero";

                // While the team's flag set by markAddMoneyDone is true, this product cannot be
                // launched again.
                if(!SessionData.getInstance().getLeague().getMyTeam().isPurchaseAddMoneyDone()) {
                    AnalyticsManager.sendEvent("/iap/addMoney");
                    launchPurchase(10008);
                } else {
                    Util.showToast(R.string.IAP_ADD_MONEY_PURCHASED_ALREADY_DONE);
                }
            }
        });

        // Shares a message instead of buying anything, so selectedSku is left unchanged.
        addMoneyTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.sendEvent("/iap/addMoneyTwitter");
                shareOnTwitter();
            }
        });

        noAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSku = "quitar_publicidad";

                // The preference saved by grantPurchase blocks launching this product again.
                if(!IabManager.isNoAdsPurchased()) {
                    AnalyticsManager.sendEvent("/iap/noAds");
                    launchPurchase(10010);
                } else {
                    Util.showToast(R.string.IAP_NO_ADS_ALREADY_DONE);
                }
            }
        });
    }

    /**
     * Opens a tweet compose intent whose text parameter is the URL-encoded message. On any failure
     * the message is logged to Crashlytics; if encoding itself threw, message still holds its
     * initial value.
     */
    private void shareOnTwitter() {
        String message = "";
        try {
            message = URLEncoder.encode(buildTwitterMessage(), "UTF-8");
            final String urlString = String.format("https://twitter.com/intent/tweet?text=%s", message);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log("Mensaje: " + message);
            Crashlytics.flush();
            Crashlytics.logException(e);
        }
    }

    /**
     * Picks one message uniformly at random from the string array and formats it with the team id.
     * An empty array makes nextInt throw, and shareOnTwitter catches that.
     */
    private String buildTwitterMessage() {
        String[] messages = getResources().getStringArray(R.array.IAP_ADD_MONEY_TWITTER_SHARE_MESSAGES);
        int index = new Random().nextInt(messages.length);
        return String.format(messages[index], SessionData.getInstance().getLeague().getMyTeam().getTeamId());
    }

    private void setupNavigation() {
        View.OnClickListener onClickLeftListener = new View.OnClickListener() {
            public void onClick(View v) {
                closeActivity();
            }
        };

        navigationBar.setButtonLeftListener(onClickLeftListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase flow results arrive here under the request codes passed to launchPurchase.
        Log.d("FINANCES", "onActivityResult(requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling for activity results not related to in-app
            // iabHelper)
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("FINANCES", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onDestroy() {
        // Failures in dispose are reported to Crashlytics, and the field is cleared in either
        // case.
        super.onDestroy();

        if (iabHelper != null) {
            try {
                iabHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log("Error in iabHelper.dispose() in onDestroy method");
                Crashlytics.logException(e);
            }
        }
        iabHelper = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tasks are cancelled when the screen stops, not only when it is destroyed, so any load or
        // server call still running is dropped once the user leaves.
        cancelTasks();
    }

    /**
     * Records a recovered purchase on the server. It has no onPostExecute, so its Boolean result
     * is unused and nothing is granted or shown.
     */
    private class CreatePurchaseTask extends AsyncTask<Purchase, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Purchase... purchase) {
            Purchase p = purchase[0];
            return IapService.getInstance().createPurchaseInBackground(p);
        }
    }

    /**
     * Loads the team's players for the clause menu and keeps the view that asked, so the menu can
     * be reopened on that view when the data arrives. The loading animation covers the whole
     * request.
     */
    private class LoadTeamPlayersTask extends AsyncTask<Void, Void, List<Player>> {

        private View v;

        public LoadTeamPlayersTask(View v) {
            this.v = v;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getWindow());
        }

        @Override
        protected List<Player> doInBackground(Void... params) {
            Team myTeam = SessionData.getInstance().getLeague().getMyTeam();
            List<Player> result = TeamService.getInstance().getPlayersInTeam(myTeam, FinancesActivity.this);
            return result;
        }

        @Override
        protected void onPostExecute(List<Player> result) {
            super.onPostExecute(result);
            LoadingAnimation.getInstance().hide(getWindow());
            // A null result leaves the cache empty and the menu closed, so the next tap tries the
            // load again.
            if (result != null) {
                teamPlayers.clear();
                teamPlayers.addAll(result);
                openContextMenu(v);
            }
        }
    }

    /**
     * Works like LoadTeamPlayersTask, but fills freeAgents from the free-agent list for the market
     * warning menu.
     */
    private class LoadFreeAgentsTask extends AsyncTask<Void, Void, List<Player>> {
        private View v;

        public LoadFreeAgentsTask(View v) {
            this.v = v;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getWindow());
        }

        @Override
        protected List<Player> doInBackground(Void... params) {
            List<Player> result = TeamService.getInstance().getFreeAgents(FinancesActivity.this);
            return result;
        }

        @Override
        protected void onPostExecute(List<Player> result) {
            super.onPostExecute(result);
            LoadingAnimation.getInstance().hide(getWindow());
            if (result != null) {
                freeAgents.clear();
                freeAgents.addAll(result);
                openContextMenu(v);
            }
        }
    }
    /**
     * Records a freshly consumed purchase on the server with the selected player id, and grants it
     * locally when the server returns true. The purchase is kept in p because onPostExecute
     * receives only the result.
     */
    private class ConsumePurchaseTask extends AsyncTask<Purchase, Void, Boolean> {

        private Purchase p;

        @Override
        protected Boolean doInBackground(Purchase... purchase) {
            p = purchase[0];
            // Read on the background thread, so it uses selectedSku and the chosen players as they
            // stand when the task runs.
            final int playerId = getSelectedPlayerId();
            return IapService.getInstance().createPurchase(p, playerId, FinancesActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // grant user
                grantPurchase(p);
            }
            // Hidden in both outcomes, which ends the animation that consumePurchase showed.
            LoadingAnimation.getInstance().hide(getWindow());
        }
    }
}
