/*
 * Shows the menu for the session's league: buttons to the team, classification, market, news,
 * messages and bets screens, plus a banner ad, a help overlay and a countdown to the market
 * closing time. The closing time is a "yyyy-MM-dd HH:mm:ss" string cached in default shared
 * preferences. setupData starts the countdown from the cached value at once and, when online,
 * ClosingTimeTask fetches a new value, saves it and restarts the countdown. onStop cancels both
 * tasks and the timer; onRestart either refetches or only restarts the countdown, depending on
 * whether the fetch was cut short. Toolbar items open the share dialog, the rules and a purchase
 * dialog that leads to a tweet link.
 */
package com.tallator.tbm.league;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.bets.BetsActivity;
import com.tallator.tbm.classification.ClassificationActivity;
import com.tallator.tbm.components.HelpShowcase;
import com.tallator.tbm.components.IapDialog;
import com.tallator.tbm.components.MyToolbar;
import com.tallator.tbm.components.ShareDialog;
import com.tallator.tbm.data.League;
import com.tallator.tbm.market.MarketActivity;
import com.tallator.tbm.menu.RulesActivity;
import com.tallator.tbm.messages.ConversationsActivity;
import com.tallator.tbm.news.NewsActivity;
import com.tallator.tbm.service.league.LeagueService;
import com.tallator.tbm.team.TeamIntentFactory;
import com.tallator.tbm.util.BaseActivity;
import com.tallator.tbm.util.InterstitialManager;
import com.tallator.tbm.util.Typefaces;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;
import com.tallator.tbm.util.inapp_purchase.IabManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class LeagueMenuActivity extends BaseActivity {

    /**
     * The parser is shared across instances and uses the device time zone. It is only used from
     * onCreate, onRestart and onPostExecute, all on the UI thread.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Splits whole seconds into days and the remainder into hh:mm:ss. For example, 90061 s gives 1
     * day (86400) with 3661 s left, which is 1 h, 1 min and 1 s, so the result is "1 <days label>,
     * 01:01:01". Days are not zero-padded and hours run from 0 to 23.
     */
    private String formatCountdown(long secondsTotal) {
        long days = secondsTotal / 86400;
        long hours = (secondsTotal % 86400) / 3600;
        long minutes = (secondsTotal % 86400) % 3600 / 60;
        long seconds = ((secondsTotal % 86400) % 3600) % 60;
        String prettyDays = getString(R.string.LEAGUE_MENU_COUNTDOWN_DAYS);
        return String.format(Locale.getDefault(), "%d %s, %02d:%02d:%02d", days, prettyDays, hours, minutes, seconds);
    }

    /**
     * Read once from SessionData in onCreate; the title, the team button and the bets check all
     * use this reference.
     */
    private League league;

    private RelativeLayout layoutRoot;

    private MyToolbar toolbar;

    private RelativeLayout btnTeam;
    private RelativeLayout btnClassification;
    private RelativeLayout btnMarket;
    private RelativeLayout btnNews;
    private RelativeLayout btnMessages;
    private RelativeLayout btnBets;

    private LinearLayout layoutCountdown;
    private TextView txtCountdown;

    private AdView adView;

    private HelpShowcase helpOverlay;

    /**
     * Kept so cancelTasks can stop them and onRestart can tell whether the fetch was cancelled.
     */
    private InterstitialTask interstitialTask;
    private ClosingTimeTask closingTimeTask;

    /**
     * Stays empty until loadClosingTime runs; an empty or unparsable value makes startCountdown
     * show "----".
     */
    private String closingTime = "";

    /**
     * At most one timer exists at a time, because startCountdown cancels the previous one before
     * creating another.
     */
    private CountDownTimer countdownTimer;

    @Override
    public void onBackPressed() {
        // Back is ignored while the help overlay is showing; otherwise the activity finishes.
        if (!isHelpShowing()) {
            exitScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_league_menu);

        // loadLeague must run before setToolbarTitle and the click listeners, which read league.
        // bindViews must run before applyFont, setupData and loadAds, which use the views.
        loadLeague();
        bindViews();
        applyFont();
        setupData();
        loadAds();
        setToolbarTitle();
        setClickListeners();
        loadInterstitial();
        showHelp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_league_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                exitScreen();
                result = true;
                break;
            case R.id.menu_league_menu_action_share:
                showShareDialog();
                result = true;
                break;
            case R.id.menu_league_menu_action_rules:
                openRules();
                result = true;
                break;
            case R.id.menu_league_menu_action_iap_twitter:
                showPurchaseDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so a no-ads purchase made elsewhere hides the banner on return.
        // Otherwise the banner is made visible again, even after hideAds ran for a failed load.
        if (IabManager.isNoAdsPurchased()) {
            hideAds();
        } else {
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stopped the countdown, and a closing-time fetch it cancelled is started again.
        if (closingTimeTask != null && closingTimeTask.isCancelled()) {
            // setupData reloads the cached time and starts a new fetch, since a cancelled
            // AsyncTask cannot be run again.
            setupData();
        } else {
            startCountdown();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelTasks();
    }

    private void loadLeague() {
        league = SessionData.getInstance().getLeague();
    }

    private void bindViews() {
        layoutRoot = findViewById(R.id.league_menu_layoutRoot);
        toolbar = findViewById(R.id.league_menu_myToolbar);
        btnTeam = findViewById(R.id.league_menu_btnTeam);
        btnClassification = findViewById(R.id.league_menu_btnClassification);
        btnMarket = findViewById(R.id.league_menu_btnMarket);
        btnNews = findViewById(R.id.league_menu_btnNews);
        btnMessages = findViewById(R.id.league_menu_btnMessages);
        btnBets = findViewById(R.id.league_menu_btnBets);
        layoutCountdown = findViewById(R.id.league_menu_layoutCountdown);
        txtCountdown = findViewById(R.id.league_menu_txtCountdown);
        adView = findViewById(R.id.league_menu_adView);
    }

    private void applyFont() {
        Typeface digital = Typefaces.getInstance().getTypeface("fonts/digital_7_mono.ttf");
        txtCountdown.setTypeface(digital);
    }

    // Starts with the cached closing time and refreshes it from the server when online
    private void setupData() {
        // The cached value is shown first, so the countdown appears even offline or before the
        // fetch returns.
        loadClosingTime();
        startCountdown();

        if (Util.isOnline()) {
            closingTimeTask = new ClosingTimeTask();
            closingTimeTask.execute();
        }
    }

    private void loadAds() {
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        // A failed load hides the banner and moves the countdown; the loaded and opened events are
        // only reported to analytics.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                hideAds();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_LEAGUE_MENU_AD_SHOWN);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_LEAGUE_MENU_AD_OPENED);
            }
        });
    }

    private void setToolbarTitle() {
        toolbar.setTitle(league.getName());
    }

    private void setClickListeners() {
        btnTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = TeamIntentFactory.createIntentToOpenTeam(league.getMyTeam());
                startActivity(intent);
            }
        });

        btnClassification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LeagueMenuActivity.this, ClassificationActivity.class);
                startActivity(intent);
            }
        });

        btnMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LeagueMenuActivity.this, MarketActivity.class);
                startActivity(intent);
            }
        });

        btnNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LeagueMenuActivity.this, NewsActivity.class);
                startActivity(intent);
            }
        });

        btnMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LeagueMenuActivity.this, ConversationsActivity.class);
                startActivity(intent);
            }
        });

        btnBets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bets open only when the team's bets purchase flag is set; otherwise a long toast
                // is shown and nothing opens.
                if (league.getMyTeam().isPurchaseActivateBetsDone()) {
                    Intent intent = new Intent(LeagueMenuActivity.this, BetsActivity.class);
                    startActivity(intent);
                } else {
                    Util.showToastLong(R.string.LEAGUE_MENU_BETS_MESSAGE);
                }
            }
        });
    }

    private void showHelp() {
        // A new overlay is created only when none is showing, so repeated calls do not stack
        // overlays.
        if (helpOverlay == null || !helpOverlay.isShowing()) {
            helpOverlay = new HelpShowcase(20, R.id.league_menu_viewHelp, this, null);
            helpOverlay.show();
        }
    }

    private void loadInterstitial() {
        // The task does no background work; it only runs showIfNecessary on the UI thread after
        // onCreate has returned.
        interstitialTask = new InterstitialTask();
        interstitialTask.execute();
    }

    private void exitScreen() {
        finish();
    }

    private boolean isHelpShowing() {
        return helpOverlay != null && helpOverlay.isShowing();
    }

    // Hides the banner and moves the countdown to the bottom of the screen
    private void hideAds() {
        adView.setVisibility(View.GONE);

        // The cast holds only while layoutCountdown's parent is a RelativeLayout. The rule is
        // never removed, so the countdown stays at the bottom even if onResume makes the banner
        // visible again.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutCountdown.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutCountdown.setLayoutParams(params);
    }

    private void cancelTasks() {
        // Only an unfinished fetch is cancelled, so onRestart knows to fetch it again.
        if (closingTimeTask != null && closingTimeTask.getStatus() != AsyncTask.Status.FINISHED) {
            closingTimeTask.cancel(true);
        }

        // Cancelled without a status check; cancelling a finished task has no effect.
        if (interstitialTask != null) {
            interstitialTask.cancel(true);
        }

        // The countdown stops too, so it no longer holds the activity or writes to its views.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    private void saveClosingTime() {
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // following loadClosingTime already sees the new value.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefs.putString("PREFERENCES_MARKET_CLOSING_TIME", closingTime);
        prefs.apply();
    }

    private void loadClosingTime() {
        closingTime = PreferenceManager.getDefaultSharedPreferences(this).getString("PREFERENCES_MARKET_CLOSING_TIME", "");
    }

    private void startCountdown() {
        Date closing = null;

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        try {
            // Uses the shared formatter; an empty or malformed string throws, the error is
            // printed, and closing stays null, which leads to the "----" text.
            closing = dateFormat.parse(closingTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (closing != null) {
            Date now = new Date();
            // For example, a closing time 5 seconds ahead gives 5000 ms, with a tick about every
            // 1000 ms. If the time has already passed, the value is zero or negative and the timer
            // goes straight to onFinish.
            long millisTotal = closing.getTime() - now.getTime();
            countdownTimer = new CountDownTimer(millisTotal, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division rounds down, so 4999 ms remaining shows as 4 seconds.
                    long secondsTotal = millisUntilFinished / 1000;
                    String time = formatCountdown(secondsTotal);
                    txtCountdown.setText(getString(R.string.LEAGUE_MENU_COUNTDOWN, time));
                }

                @Override
                public void onFinish() {
                    txtCountdown.setText(getString(R.string.LEAGUE_MENU_COUNTDOWN_DONE));
                }
            }.start();
        } else {
            txtCountdown.setText(getString(R.string.LEAGUE_MENU_COUNTDOWN, "----"));
        }
    }

    private void openRules() {
        Intent intent = new Intent(LeagueMenuActivity.this, RulesActivity.class);
        intent.putExtra("EXTRA_SHOW_MENU", false);
        intent.putExtra("EXTRA_COMES_FROM_LEAGUE_MENU", true);
        startActivity(intent);
    }

    private void showPurchaseDialog() {
        IapDialog dialog = new IapDialog(LeagueMenuActivity.this, "ingresar_dinero_twitter", new IapDialog.IapListener() {
            @Override
            public void onClickBuy() {
                AnalyticsManager.sendEvent("/iap/addMoneyTwitter");
                shareOnTwitter();
            }

            @Override
            public void onClickBuyAll() {
                // NOP
            }
        });
        dialog.show();
    }

    private void shareOnTwitter() {
        String message = "";
        String urlTemplate = "https://twitter.com/intent/tweet?text=%s";

        try {
            // The text is URL-encoded as UTF-8 before it goes into the query string. Any
            // exception, including having no app for the view intent, is caught and logged to
            // Crashlytics together with the encoded message.
            message = URLEncoder.encode(buildTwitterMessage(), "UTF-8");
            String urlStr = String.format(urlTemplate, message);
            Uri url = Uri.parse(urlStr);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log("Mensaje: " + message);
            Crashlytics.flush();
            Crashlytics.logException(e);
        }
    }

    private String buildTwitterMessage() {
        String[] messages = getResources().getStringArray(R.array.IAP_ADD_MONEY_TWITTER_SHARE_MESSAGES);
        // A random template is chosen each time. An empty array makes nextInt throw, and
        // shareOnTwitter catches that exception.
        int index = new Random().nextInt(messages.length);
        // The team id is read through SessionData rather than the league field, and each template
        // is formatted with it.
        int teamId = SessionData.getInstance().getLeague().getMyTeam().getTeamId();
        return String.format(messages[index], teamId);
    }

    private void showShareDialog() {
        AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_LEAGUE_SHARE);
        ShareDialog dialog = new ShareDialog(this, 1);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes 1 to 3 show a toast with the result code; any other code is ignored.
        switch (requestCode) {
            case 1:
                Toast.makeText(this, "FACEBOOK - RESULT: " + resultCode, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "TWITTER - RESULT: " + resultCode, Toast.LENGTH_SHORT).show();
                break;
            case 3:
               Toast.makeText(this, "WHATSAPP - RESULT: " + resultCode, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private class InterstitialTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return prepareInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showAd(result);
        }

        protected Void prepareInBackground(Void... params) {
            return null;
        }

        protected void showAd(Void result) {
            // Calls AsyncTask's default onPostExecute, not this class's override.
            super.onPostExecute(result);
            InterstitialManager.getInstance().showIfNecessary(InterstitialManager.LEAGUE_MENU);
        }
    }

    private class ClosingTimeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return fetchClosingTime(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleClosingTime(result);
        }

        protected String fetchClosingTime(Void... params) {
            // Runs on the background thread and passes this activity to the service.
            return LeagueService.getInstance().getMarketClosingTime(LeagueMenuActivity.this);
        }

        protected void handleClosingTime(String result) {
            super.onPostExecute(result);

            // A null result keeps the cached time and the running countdown. Any other value is
            // saved and restarted without checking it, so a value the formatter cannot parse is
            // still cached and shows "----".
            if (result != null) {
                closingTime = result;
                saveClosingTime();
                startCountdown();
            }
        }
    }
}
