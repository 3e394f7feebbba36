/*
 * Tests the league search screen, reached from my leagues, against a TestServer. It covers how
 * rows show the sponsored icon, the lock and the team count, searching by name, the
 * three-character and connection checks, joining a listed league through the create-or-join form,
 * the sponsored league dialog, and leaving while a load or search runs. The sponsored league is
 * listed first in every test here, so each expected count includes it. search() waits for the list
 * to reach that count before any test reads rows.
 */
package com.tallator.tbm.league;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeagueSearchActivityTest {

    /**
     * Name of the sponsored league the server lists in each test here; it counts toward the number
     * passed to search().
     */
    private static final String SPONSORED = "Liga Patrocinada Courtside";

    @Rule
    public TestServer server = new TestServer();

    @Before
    public void setUp() {
        Steps.freshStart();
    }

    /** From my leagues: the search screen, once it lists the given number of leagues. */
    private static Activity search(Activity leagues, int count) {
        shadowOf(leagues).clickMenuItem(R.id.menu_my_leagues_action_search);
        Activity search = Ui.next(leagues);
        Ui.until(() -> list(search).getCount() == count);
        return search;
    }

    private static ListView list(Activity search) {
        return search.findViewById(R.id.league_search_listLeagues);
    }

    @Test
    public void listsAllLeaguesWithLockSponsorAndTeamsAndSearchesByName() {
        // Another user's league with a password and one team, so its row shows the lock and 1/15.
        Steps.userWithLeague("bob", "Liga Privada", "clave");
        Activity search = search(Journey.register("ana", "secreto"), 2);

        assertEquals(List.of(SPONSORED, "Liga Privada"), Steps.names(list(search)));
        View sponsored = Steps.row(list(search), 0), locked = Steps.row(list(search), 1);
        assertEquals(View.VISIBLE, sponsored.findViewById(R.id.league_row_imgSponsored).getVisibility());
        // The password icon is INVISIBLE on the sponsored row and keeps its space there. The
        // sponsored icon is GONE on the plain row and drops its space.
        assertEquals(View.INVISIBLE, sponsored.findViewById(R.id.league_row_imgPass).getVisibility());
        assertEquals("0/15", ((TextView) sponsored.findViewById(R.id.league_row_txtTeams)).getText().toString());
        assertEquals(View.GONE, locked.findViewById(R.id.league_row_imgSponsored).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.league_row_imgPass).getVisibility());
        assertEquals("1/15", ((TextView) locked.findViewById(R.id.league_row_txtTeams)).getText().toString());

        // Lower-case priv must still find Liga Privada. The result replaces the full list, so the
        // sponsored league drops out.
        Ui.type(search, R.id.league_search_editSearch, "priv");
        Ui.tap(search, R.id.league_search_btnSearch);
        Ui.until(() -> list(search).getCount() == 1);
        assertEquals(List.of("Liga Privada"), Steps.names(list(search)));
    }

    @Test
    public void searchNeedsThreeCharactersAndAConnection() {
        Activity search = search(Journey.register("ana", "secreto"), 1);

        // Two characters are refused, which shows in the toast and the unchanged list.
        Ui.type(search, R.id.league_search_editSearch, "zz");
        Ui.tap(search, R.id.league_search_btnSearch);
        assertEquals(search.getString(R.string.LEAGUES_SEARCH_AT_LEAST_3_CHARS), Ui.toast());
        assertEquals(List.of(SPONSORED), Steps.names(list(search)));

        // Three characters pass the length check, so going offline makes the connection check the
        // one that fails.
        Ui.offline();
        Ui.type(search, R.id.league_search_editSearch, "zzz");
        Ui.tap(search, R.id.league_search_btnSearch);
        assertEquals(search.getString(R.string.UTIL_OFFLINE), Ui.toast());
        assertEquals(List.of(SPONSORED), Steps.names(list(search)));
    }

    @Test
    public void joinsALeagueAndFindsItInMyLeagues() {
        Steps.userWithLeague("bob", "Liga Abierta", "");
        Activity leagues = Journey.register("ana", "secreto");
        Activity search = search(leagues, 2);

        // Row 1 is the other user's open league, because the sponsored one comes first.
        Steps.tapRow(list(search), 1);
        // The intent is peeked before Ui.next takes the join screen, because receiveResult below
        // needs it to hand the join's result code back to search.
        Intent joinIntent = shadowOf(search).peekNextStartedActivityForResult().intent;
        Activity join = Ui.next(search);
        assertEquals("Liga Abierta", Ui.text(join, R.id.league_create_or_join_editLeagueName));
        // The password field stays hidden for a league without one.
        assertFalse(join.findViewById(R.id.league_create_or_join_editLeaguePass).isShown());
        Ui.type(join, R.id.league_create_or_join_editTeamName, "Ana");
        Ui.tap(join, R.id.league_create_or_join_btnCreate);
        Ui.until(join::isFinishing);
        shadowOf(search).receiveResult(joinIntent, shadowOf(join).getResultCode(), null);
        // Search finishes itself on the join's result.
        assertTrue(search.isFinishing());

        // The league menu is started by the join form, not by search.
        Activity menu = Ui.next(join);
        assertTrue(menu instanceof LeagueMenuActivity);
        assertEquals("Liga Abierta", Ui.text(menu, R.id.toolbar_txtTitle));
        // Resuming my leagues must show the newly joined league.
        Steps.comeBack(leagues);
        assertEquals(List.of("Liga Abierta"), Steps.names(leagues.findViewById(R.id.league_selection_listLeagues)));
    }

    @Test
    public void sponsoredLeagueDialogShowsMoreInfoJoinsAndCloses() {
        Activity search = search(Journey.register("ana", "secreto"), 1);

        // Tapping the sponsored row opens its dialog rather than the join form.
        Steps.tapRow(list(search), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_sponsored_league_txtDescription)).getText().toString()
                .startsWith("Official league sponsored by Courtside Sports"));
        // More info starts a view intent for the sponsor's page and leaves the dialog open; Close
        // then dismisses it.
        dialog.findViewById(R.id.dialog_sponsored_league_txtMoreInfo).performClick();
        Intent browser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.courtgame.example/patrocinio", browser.getDataString());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_sponsored_league_btnClose).performClick();
        assertFalse(dialog.isShowing());

        Steps.tapRow(list(search), 0);
        dialog = ShadowDialog.getLatestDialog();
        // Join now dismisses the dialog and opens the create-or-join form filled with the
        // sponsored league's name.
        dialog.findViewById(R.id.dialog_sponsored_league_btnJoinNow).performClick();
        assertFalse(dialog.isShowing());
        Activity join = Ui.next(search);
        assertTrue(join instanceof LeagueCreateOrJoinActivity);
        assertEquals(SPONSORED, Ui.text(join, R.id.league_create_or_join_editLeagueName));
    }

    @Test
    public void leavingWhileLoadingOrSearchingLeavesNoLoadingOverlayAndTheListLoaded() {
        Activity leagues = Journey.register("ana", "secreto");
        // The gate is released only after search was left, so the first load finishes in the
        // background. Coming back must show the loaded list with no loading overlay.
        CountDownLatch gate = Ui.hold();
        shadowOf(leagues).clickMenuItem(R.id.menu_my_leagues_action_search);
        Activity search = Ui.next(leagues);
        assertTrue(Ui.loading(search));
        Ui.leave(search);
        gate.countDown();
        Ui.finish();
        Ui.comeBack(search);
        Ui.finish();
        assertFalse(Ui.loading(search));
        assertEquals(List.of(SPONSORED), Steps.names(list(search)));

        Ui.type(search, R.id.league_search_editSearch, "zzz");
        // The same rule holds for a search that is started and left at once.
        Ui.tapAndLeave(search, R.id.league_search_btnSearch);
        Ui.comeBack(search);
        assertFalse(Ui.loading(search));
    }
}
