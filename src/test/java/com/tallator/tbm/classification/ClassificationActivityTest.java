/*
 * Robolectric tests of the standings screen with its last-day, total and top tabs. Each league is
 * set up by direct calls to the test server, where user() registers a manager and can join a
 * league, and a played day gives the teams points. The app is then driven from the league menu to
 * the classification activity. Rows are checked by building views from the list adapter, and row
 * taps by the intent they start. Further tests cover leaving while a tab loads, a top with fewer
 * than ten teams, and tabs tapped without a network.
 */
package com.tallator.tbm.classification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.data.League;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.team.TeamActivity;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassificationActivityTest {

    /**
     * Each test gets its own TestServer; server.get().playDay() gives the teams their points.
     */
    @Rule
    public TestServer server = new TestServer();
    /** Registers user {@code nick} (password "secreto") and, when leagueId > 0, joins it with team "Equipo de nick". */
    private static JsonObject user(String nick, int leagueId) {
        // Registration sends a JSON body with an empty token; the answer carries "id_user" and the
        // token "clave_seguridad", which the join uses.
        JsonObject u = TestServer.call("loginbebasket/creausuario", "", "{\"user\":\"" + nick + "\",\"email\":\"" + nick + "@example.com\",\"pass\":\"secreto\"}");
        // A leagueId of 0 only registers the user, as the top test does for ana before she creates
        // her own league.
        if (leagueId > 0) {
            // The team name travels in the path, with + in place of each space.
            TestServer.call("ligabebasket/inscribeequipo/Equipo+de+" + nick + "/" + u.get("id_user") + "/" + leagueId + "/laliganotienepass",
                    u.get("clave_seguridad").getAsString(), null);
        }
        return u;
    }

    private static Activity classification(Activity menu) {
        Ui.tap(menu, R.id.league_menu_btnClassification);
        // Ui.next returns the activity the tap started; the class check guards the rest of the
        // test.
        Activity classification = Ui.next(menu);
        assertTrue(classification instanceof ClassificationActivity);
        return classification;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Ana's league with Bea's team, after a game day: from the launcher to the standings. */
    private Activity standingsOfTwoTeams() {
        Activity menu = Journey.leagueMenu("ana");
        // Bea joins through the server while the app sits on the menu, and the played day gives
        // both teams points before the standings load.
        user("bea", SessionData.getInstance().getLeague().getLeagueId());
        server.get().playDay();
        return classification(menu);
    }

    /** The rows: rank, user, team and points, best first, my team highlighted; a tap on Bea's row opens her team. */
    private static void checkStandingsAndOpenBea(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // until() waits for both rows of the asynchronous load.
        Ui.until(() -> list.getAdapter().getCount() == 2);
        // beaRow finds Bea's position whatever order the points give; lastPoints starts at
        // Integer.MAX_VALUE, so the first row always passes the best-first check.
        int beaRow = -1, lastPoints = Integer.MAX_VALUE;
        for (int k = 0; k < 2; k++) {
            // getView with no recycled view builds a new row for each position, so the list needs
            // no scrolling.
            View row = list.getAdapter().getView(k, null, list);
            String user = text(row, R.id.classification_row_txtUser);
            beaRow = user.equals("bea") ? k : beaRow;
            // The rank is the 1-based position: row 0 shows "1".
            assertEquals(String.valueOf(k + 1), text(row, R.id.classification_row_txtPosition));
            assertEquals("Equipo de " + user, text(row, R.id.classification_row_txtTeam));
            int points = Integer.parseInt(text(row, R.id.classification_row_txtPoints));
            assertTrue(points <= lastPoints);
            lastPoints = points;
            // Only ana's row, the session user's, uses the selected background; the cast expects a
            // plain colour drawable.
            int background = ((ColorDrawable) row.findViewById(R.id.classification_root).getBackground()).getColor();
            assertEquals(activity.getColor(user.equals("ana") ? R.color.row_selected_background : R.color.background), background);
        }
        // A row tap must start TeamActivity with the tapped team in the EXTRA_TEAM extra.
        list.performItemClick(list.getAdapter().getView(beaRow, null, list), beaRow, beaRow);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Equipo de bea", ((Team) intent.getSerializableExtra("EXTRA_TEAM")).getName());
    }

    @Test
    public void theLastDayStandingsShowEveryTeamAndOpenTheTappedOne() {
        // The screen opens on the last-day tab, so its list is checked with no tab tap.
        checkStandingsAndOpenBea(standingsOfTwoTeams(), R.id.classification_last_day_listClassification);
    }

    @Test
    public void theOverallStandingsShowEveryTeamAndOpenTheTappedOne() {
        Activity activity = standingsOfTwoTeams();
        Ui.tap(activity, R.id.classification_btnTotal);
        checkStandingsAndOpenBea(activity, R.id.classification_total_listClassification);
    }

    @Test
    public void theTopShowsTheBestTeamsAndMyPosition() {
        // Ana registers with no league and creates "Liga de diez" by a server call; nine rivals
        // join it, making ten teams.
        JsonObject ana = user("ana", 0);
        int league = TestServer.call("ligabebasket/crealiga", ana.get("clave_seguridad").getAsString(), "{\"id_user\":" + ana.get("id_user")
                + ",\"nombre_liga\":\"Liga de diez\",\"pass_liga\":\"\",\"nombre_equipo\":\"Equipo de ana\"}").get("id_liga").getAsInt();
        for (int k = 1; k < 10; k++) {
            user("rival" + k, league);
        }
        server.get().playDay();
        // She then logs in through the app, so the session holds this league when it is opened.
        Activity intro = Ui.launch();
        Ui.type(intro, R.id.login_email_editUser, "ana");
        Ui.type(intro, R.id.login_email_editPassword, "secreto");
        Ui.tap(intro, R.id.login_email_btnLogin);
        Ui.until(intro::isFinishing);
        Activity leagues = Ui.next(intro);
        ListView myLeagues = leagues.findViewById(R.id.league_selection_listLeagues);
        // The test waits until the league list holds just this league, then opens it.
        Ui.until(() -> myLeagues.getAdapter().getCount() == 1 && ((League) myLeagues.getAdapter().getItem(0)).getName().equals("Liga de diez"));
        myLeagues.performItemClick(myLeagues.getAdapter().getView(0, null, myLeagues), 0, 0);
        Activity activity = classification(Ui.next(leagues));

        Ui.tap(activity, R.id.classification_btnTop);
        ListView list = activity.findViewById(R.id.classification_top_listClassification);
        Ui.until(() -> list.getAdapter().getCount() == 10);
        // myRank is the 1-based position of ana's row; the my-position box must show the same
        // rank, along with her team and user.
        int myRank = 0;
        for (int k = 0; k < 10; k++) {
            myRank = text(list.getAdapter().getView(k, null, list), R.id.classification_row_txtUser).equals("ana") ? k + 1 : myRank;
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.classification_top_layoutMyPosition).getVisibility());
        assertEquals(String.valueOf(myRank), Ui.text(activity, R.id.classification_top_txtPosition));
        assertEquals("Equipo de ana", Ui.text(activity, R.id.classification_top_txtTeam));
        assertEquals("ana", Ui.text(activity, R.id.classification_top_txtUser));
        // Top rows are not tappable: performItemClick returns false when no item-click listener is
        // set.
        assertFalse(list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0));
    }

    @Test
    public void leavingWhileAStandingLoadsTakesTheOverlayAwayAndTheTopLoadsAgain() {
        Activity activity = classification(Journey.leagueMenu("ana"));
        // The last-day load is allowed to end first, so the top tab starts a load that is still
        // running.
        Ui.finish();
        FragmentManager tabs = ((FragmentActivity) activity).getSupportFragmentManager();
        activity.findViewById(R.id.classification_btnTop).performClick();
        tabs.executePendingTransactions();
        assertTrue(Ui.loading(activity));
        Ui.leave(activity);
        Ui.finish();
        Ui.comeBack(activity);
        ListView top = activity.findViewById(R.id.classification_top_listClassification);
        // With only ana's team, the top holds one row, and the overlay is gone after coming back.
        Ui.until(() -> top.getAdapter().getCount() == 1 && !Ui.loading(activity));

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after each offline return.
        NetworkInfo online = network.getActiveNetworkInfo();
        // Each of the other two tabs is left during its load, its request ends, and the user comes
        // back with the network gone.
        for (int tab : new int[] {R.id.classification_btnLastDay, R.id.classification_btnTotal}) {
            activity.findViewById(tab).performClick();
            tabs.executePendingTransactions();
            assertTrue(Ui.loading(activity));
            Ui.leave(activity);
            Ui.finish();
            shadowOf(network).setActiveNetworkInfo(null);
            Ui.comeBack(activity);                              // back without the network: no reload hides it
            assertFalse(Ui.loading(activity));
            // The network is restored so the next tab's click starts a load.
            shadowOf(network).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void theTopHidesMyPositionUnderTenTeamsAndTheTabsNeedTheNetwork() {
        Activity activity = classification(Journey.leagueMenu("ana"));
        Ui.tap(activity, R.id.classification_btnTop);
        // With fewer than ten teams, the top toasts its message, lists one row and hides my
        // position.
        assertEquals(activity.getString(R.string.CLASSIFICATION_TOP_MESSAGE), Ui.toast());
        ListView list = activity.findViewById(R.id.classification_top_listClassification);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.classification_top_layoutMyPosition).getVisibility());

        // Offline, each tab tap only toasts the offline message.
        Ui.offline();
        Ui.tap(activity, R.id.classification_btnTotal);
        assertEquals(activity.getString(R.string.UTIL_OFFLINE), Ui.toast());
        Ui.tap(activity, R.id.classification_btnLastDay);
        assertEquals(activity.getString(R.string.UTIL_OFFLINE), Ui.toast());
    }
}
