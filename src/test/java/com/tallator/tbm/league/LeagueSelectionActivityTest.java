/*
 * Tests my leagues screen against a TestServer. It lists the server's leagues and opens one into
 * the league menu with all six buttons shown. It also shows the cached leagues with the offline
 * toast when coming back offline, and leaves no loading overlay after leaving during the first
 * load.
 */
package com.tallator.tbm.league;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.data.League;
import com.tallator.tbm.service.league.LeagueService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeagueSelectionActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Before
    public void setUp() {
        Steps.freshStart();
    }

    @Test
    public void myLeaguesListsTheServersLeaguesAndOpensOne() {
        // The league is made on the server through the services before login, so the list must
        // come from the server.
        Steps.userWithLeague("ana", "Liga Norte", "");

        Activity leagues = Steps.login("ana", "Liga Norte");
        ListView list = leagues.findViewById(R.id.league_selection_listLeagues);
        assertEquals(List.of("Liga Norte"), Steps.names(list));

        Steps.tapRow(list, 0);
        Activity menu = Ui.next(leagues);
        assertTrue(menu instanceof LeagueMenuActivity);
        assertEquals("Liga Norte", Ui.text(menu, R.id.toolbar_txtTitle));
        for (int id : new int[] {R.id.league_menu_btnTeam, R.id.league_menu_btnClassification, R.id.league_menu_btnMarket,
                R.id.league_menu_btnNews, R.id.league_menu_btnMessages, R.id.league_menu_btnBets}) {
            assertTrue(menu.findViewById(id).isShown());
        }
    }

    @Test
    public void offlineShowsTheCachedLeaguesOnceAndTheOfflineMessage() throws InterruptedException {
        // Keeps the session's current list object. The wait below compares identity, so it ends
        // once a load has replaced the list.
        List<League> fresh = SessionData.getInstance().getLeagues();
        Activity leagues = Journey.register("eva", "secreto");
        Ui.until(() -> SessionData.getInstance().getLeagues() != fresh);
        shadowOf(leagues).clickMenuItem(R.id.menu_my_leagues_action_add);
        Activity create = Ui.next(leagues);
        Ui.type(create, R.id.league_create_or_join_editLeagueName, "Liga Sur");
        Ui.tap(create, R.id.league_create_or_join_layoutCheckbox);
        Ui.type(create, R.id.league_create_or_join_editTeamName, "Sur");
        // performClick starts the create without Ui.tap's extra handling, so the loop below can
        // see the server's league appear before the create's answer.
        create.findViewById(R.id.league_create_or_join_btnCreate).performClick();
        // a refresh of my leagues lands after the server made the league, before the answer to create
        while (LeagueService.getInstance().getMyLeagues(null).isEmpty()) {
            Thread.sleep(10);
        }
        Ui.until(create::isFinishing);

        // Offline, coming back must show the offline toast and the cached list with Liga Sur once,
        // not doubled by the refresh and the create answer that both carried it.
        Ui.offline();
        Steps.comeBack(leagues);
        assertEquals(leagues.getString(R.string.UTIL_OFFLINE), Ui.toast());
        assertEquals(List.of("Liga Sur"), Steps.names(leagues.findViewById(R.id.league_selection_listLeagues)));
    }

    @Test
    public void leavingDuringTheFirstLoadAndComingBackOfflineLeavesNoLoadingOverlay() {
        Activity first = Journey.register("eva", "secreto");
        Ui.finish();
        // The second selection screen starts with the gate held, so its first load is still
        // running when it is left. The load then completes, and coming back offline must not leave
        // the overlay.
        CountDownLatch gate = Ui.hold();
        Activity leagues = Ui.start(LeagueSelectionActivity.class, new Intent(first, LeagueSelectionActivity.class));
        assertTrue(Ui.loading(leagues));
        Ui.leave(leagues);
        gate.countDown();
        Ui.finish();
        Ui.offline();
        Ui.comeBack(leagues);
        assertFalse(Ui.loading(leagues));
    }
}
