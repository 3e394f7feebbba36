package com.tallator.tbm.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.tallator.tbm.Journey;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.league.LeagueSelectionActivity;
import com.tallator.tbm.util.inapp_purchase.IabManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J70 banners and J71 interstitials, served by the ads stand-in; the no-ads switch. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public TestServer server = new TestServer();

    /** Everything sent to analytics so far (the tracker outlives a test). */
    private static List<String> sent() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getTracker(MyApplication.TrackerId.APP_TRACKER)
                .getSentHits().stream().map(hit -> hit.get("&cd")).collect(Collectors.toList());
    }

    /** Waits until the screens' background tasks are done and their results delivered. */
    private static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Ui.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        Ui.idle();
    }

    @After
    public void adsBack() {
        SessionData.getInstance().setEnabled(false); // the session outlives a Robolectric test
    }

    @Test
    public void bannersShowOnTheScreensThatHaveThem() {
        int before = sent().size();
        Activity menu = Journey.leagueMenu("mirona");
        assertTrue(menu.findViewById(R.id.league_menu_adView).isShown());
        int[][] screens = {{R.id.league_menu_btnMarket, R.id.market_adView}, {R.id.league_menu_btnNews, R.id.news_adView},
                {R.id.league_menu_btnClassification, R.id.classification_adView}};
        for (int[] screen : screens) {
            Ui.tap(menu, screen[0]);
            Activity next = Ui.next(menu);
            Ui.idle();
            assertTrue(next.findViewById(screen[1]).isShown());
        }

        List<String> events = sent().subList(before, sent().size());
        assertTrue(events.toString(), events.containsAll(Arrays.asList("/intro/adShown",
                "/league/myLeagues/adShown", "/league/menu/adShown", "/market/adShown", "/news/adShown",
                "/classification/adShown")));
    }

    /** Ten visits to the league menu (the journey's and nine from my leagues) show one interstitial. */
    @Test
    public void theLeagueMenuShowsAnInterstitialEveryTenthVisit() {
        int before = sent().size();
        Journey.leagueMenu("visitante").finish();
        Activity leagues = Ui.start(LeagueSelectionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LeagueSelectionActivity.class));
        ListView list = leagues.findViewById(R.id.league_selection_listLeagues);
        settle();
        for (int visit = 0; visit < 9; visit++) {
            list.performItemClick(null, 0, 0);
            Ui.next(leagues).finish();
            settle();
        }

        // every frec_banner-th (10, from the login) call, whatever the count the app had stored
        assertEquals(1, Collections.frequency(sent().subList(before, sent().size()), "/league/menu/adInterstitialShown"));
    }

    /** With no-ads set, banners are hidden and no interstitial shows in a whole step. */
    @Test
    public void noAdsHidesBannersAndInterstitials() {
        Activity menu = Journey.leagueMenu("sinpubli");
        IabManager.saveNoAdsPurchasedInPreferences(true);
        Ui.tap(menu, R.id.league_menu_btnMarket);
        Activity market = Ui.next(menu);
        assertEquals(View.GONE, market.findViewById(R.id.market_adView).getVisibility());

        int before = sent().size();
        for (int call = 0; call < 20; call++) {
            InterstitialManager.getInstance().showIfNecessary(InterstitialManager.MARKET);
            Ui.idle();
        }
        assertEquals(0, Collections.frequency(sent().subList(before, sent().size()), "/market/adInterstitialShown"));
    }
}
