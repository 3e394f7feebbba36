/*
 * Shows a full-screen interstitial ad on one call in every N to showIfNecessary, unless the no-ads
 * product was bought; N comes from the session status, or is 20 when that is 0. A lazily created
 * singleton holds one ad, loaded when the manager is built and requested again each time it
 * closes. The call count is kept in default shared preferences, so it carries across launches.
 * Each call records the screen type, which picks the analytics events the ad listener sends when
 * the ad opens or sends the user out of the app.
 */
package com.tallator.tbm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;
import com.tallator.tbm.util.inapp_purchase.IabManager;

public class InterstitialManager {

    /**
     * Screen types passed to showIfNecessary; each one picks its own pair of analytics events in
     * setAnalyticsEvents.
     */
    public static final int BETS = 0;
    public static final int LEAGUE_MENU = 1;
    public static final int MARKET = 2;
    public static final int PLAYER_DETAILS = 3;
    public static final int TEAM = 4;
    private static final String PREFERENCES_SHOW_INTERSTITIAL_COUNT = "PREFERENCES_SHOW_INTERSTITIAL_COUNT";
    private static final String TAG = "InterstitialManager";
    /**
     * Read once, when the class loads; a value of 0 is replaced by 20 in initializeStep.
     */
    private static int SHOW_INTERSTITIAL_STEP = SessionData.getInstance().getStatus();
    private static InterstitialManager INSTANCE = null;
    /**
     * Field initializers run before the constructor body, so context is set before adUnitId and
     * sharedPreferences use it.
     */
    private Context context = MyApplication.getAppContext();
    private SharedPreferences sharedPreferences;
    private InterstitialAd interstitialAd;
    private String adUnitId = context.getString(R.string.interstitial_ad_unit_id);
    private int type;
    private String analyticsEventShown;
    private String analyticsEventOpened;

    private InterstitialManager() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        initializeAd();
        initializeStep();
    }

    /**
     * Synchronized so two threads that both saw a null INSTANCE end up with a single manager.
     */
    private synchronized static void createInstance() {
        if (INSTANCE == null) {
            INSTANCE = new InterstitialManager();
        }
    }

    public static InterstitialManager getInstance() {
        if (INSTANCE == null) {
            createInstance();
        }
        return INSTANCE;
    }

    private void initializeAd() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            // When the ad closes, the next one is requested, so isLoaded can be true again at the
            // next eligible call.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(TAG, "onAdClosed");
                // Cargamos el siguiente anuncio
                requestNewInterstitial();
            }

            // analyticsEventOpened and analyticsEventShown hold whatever the latest
            // showIfNecessary call set.
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.d(TAG, "onAdLeftApplication");
                AnalyticsManager.sendEvent(analyticsEventOpened);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d(TAG, "onAdOpened");
                AnalyticsManager.sendEvent(analyticsEventShown);
            }
        });
        requestNewInterstitial();
    }

    private void initializeStep() {
        if (SHOW_INTERSTITIAL_STEP == 0) {
            SHOW_INTERSTITIAL_STEP = 20; // Por defecto
        }
    }

    /**
     * True when the stored count is a multiple of the step: with step 20, counts 0, 20 and 40 give
     * true and 1 to 19 give false. The count is read before updateCount, so the very first call
     * qualifies.
     */
    private boolean isShowInterstitialStep() {
        int count = sharedPreferences.getInt(PREFERENCES_SHOW_INTERSTITIAL_COUNT, 0);
        return count % SHOW_INTERSTITIAL_STEP == 0;
    }

    private void requestNewInterstitial() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = builder.build();
        interstitialAd.loadAd(request);
    }

    private void setAnalyticsEvents() {
        switch (type) {
            case BETS:
                analyticsEventShown = AnalyticsConstants.ACTION_BETS_AD_INTERSTITIAL_SHOWN;
                analyticsEventOpened = AnalyticsConstants.ACTION_BETS_AD_INTERSTITIAL_OPENED;
                break;
            case LEAGUE_MENU:
                analyticsEventShown = AnalyticsConstants.ACTION_LEAGUE_MENU_AD_INTERSTITIAL_SHOWN;
                analyticsEventOpened = AnalyticsConstants.ACTION_LEAGUE_MENU_AD_INTERSTITIAL_OPENED;
                break;
            case MARKET:
                analyticsEventShown = AnalyticsConstants.ACTION_MARKET_AD_INTERSTITIAL_SHOWN;
                analyticsEventOpened = AnalyticsConstants.ACTION_MARKET_AD_INTERSTITIAL_OPENED;
                break;
            case PLAYER_DETAILS:
                analyticsEventShown = AnalyticsConstants.ACTION_PLAYER_AD_INTERSTITIAL_SHOWN;
                analyticsEventOpened = AnalyticsConstants.ACTION_PLAYER_AD_INTERSTITIAL_OPENED;
                break;
            case TEAM:
                analyticsEventShown = AnalyticsConstants.ACTION_TEAM_AD_INTERSTITIAL_SHOWN;
                analyticsEventOpened = AnalyticsConstants.ACTION_TEAM_AD_INTERSTITIAL_OPENED;
                break;
        }
    }

    private void updateCount() {
        int count = sharedPreferences.getInt(PREFERENCES_SHOW_INTERSTITIAL_COUNT, 0);
        count++;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREFERENCES_SHOW_INTERSTITIAL_COUNT, count);
        // apply writes the new count to disk asynchronously.
        editor.apply();
    }

    /**
     * The events are set before show so the listener reports this screen; a type outside the five
     * constants keeps the previous events. The count rises on every call, whether the ad was
     * shown, not yet loaded or suppressed by the no-ads purchase.
     */
    public void showIfNecessary(int type) {
        this.type = type;
        setAnalyticsEvents();

        if (!IabManager.isNoAdsPurchased() && isShowInterstitialStep() && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        updateCount();
    }
}
