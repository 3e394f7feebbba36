/*
 * Tests the team screen through Robolectric: a user's own squad opened from the league menu and a
 * rival's opened from the standings. It also covers the blackboard where five starters and a
 * tactic are picked and confirmed, the workout, the purchase prompts and the first-visit help.
 * Every test starts from Journey.leagueMenu for a new user under the TestServer rule, and a second
 * manager can join that league through direct server calls. Helpers read the UI back as plain
 * strings: players-tab rows with a trailing "*" for starters, blackboard slot names, and the names
 * a slot's menu offers.
 */
package com.tallator.tbm.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.gson.JsonObject;
import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.data.ClassificationItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team screen (J16-J20) from the league menu and the standings, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeamActivityTest {

    /**
     * Blackboard slot views in display order; the helpers number slots 1..6, so slot k is SLOTS[k
     * - 1].
     */
    private static final int[] SLOTS = {R.id.team_blackboard_playerInBlackboard1,
            R.id.team_blackboard_playerInBlackboard2, R.id.team_blackboard_playerInBlackboard3,
            R.id.team_blackboard_playerInBlackboard4, R.id.team_blackboard_playerInBlackboard5,
            R.id.team_blackboard_playerInBlackboard6};

    @Rule
    public TestServer server = new TestServer();

    /**
     * Default shared preferences, kept so tests can set prompt counters and read help flags after
     * setup.
     */
    private SharedPreferences prefs;

    @Before
    public void noHelp() {
        // Marking every team help flag false keeps the showcase overlays from covering the views
        // the tests tap; commit() writes synchronously, so screens launched next already see the
        // values.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("PREFERENCES_SHOW_HELP_TEAM", false)
                .putBoolean("PREFERENCES_SHOW_HELP_TEAM_BUDGET", false)
                .putBoolean("PREFERENCES_SHOW_HELP_TEAM_OPPONENT", false)
                .putBoolean("PREFERENCES_SHOW_HELP_TEAM_TACTIC", false)
                .putBoolean("PREFERENCES_SHOW_HELP_TEAM_CONFIRM_STARTERS", false)
                .putBoolean("PREFERENCES_SHOW_HELP_TEAM_WORKOUT", false).commit();
    }

    /** My team from the league menu's tile. */
    private static TeamActivity openMyTeam(Activity menu) {
        Ui.tap(menu, R.id.league_menu_btnTeam);
        return (TeamActivity) Ui.next(menu);
    }

    /** Opens the blackboard tab and waits for the squad on it. */
    private static TeamActivity blackboard(TeamActivity team) {
        Ui.tap(team, R.id.team_btnBlackboard);
        // "---" is what an empty slot shows (see the tactic change in the last test), so waiting
        // until slot 1 differs waits for the loaded line-up.
        Ui.until(() -> !"---".equals(slot(team, 1)));
        return team;
    }

    /** A team from its row in the last-day standings. */
    private static TeamActivity openFromStandings(Activity menu, String teamName) {
        Ui.tap(menu, R.id.league_menu_btnClassification);
        Activity standings = Ui.next(menu);
        ListView list = standings.findViewById(R.id.classification_last_day_listClassification);
        // Expects exactly two rows, the user's team and the rival's, so this helper assumes a
        // league that rivalJoins has just filled.
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Clicks only the row whose team name matches, passing i as both position and id the
            // way a real list tap does.
            if (((ClassificationItem) list.getAdapter().getItem(i)).getTeam().getName().equals(teamName)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return (TeamActivity) Ui.next(standings);
    }

    /** A second manager joins my league through the stand-in's own calls; its team's name. */
    private static String rivalJoins() throws Exception {
        // Creates the rival with an empty second argument, then enrols its team using the returned
        // id_user, the session's current league id, and the returned clave_seguridad as the second
        // argument; the session must already hold a league.
        JsonObject user = TestServer.call("loginbebasket/creausuario", "",
                "{\"user\":\"rival\",\"email\":\"rival@example.com\",\"pass\":\"secreto\"}");
        TestServer.call("ligabebasket/inscribeequipo/Rivales/" + user.get("id_user").getAsInt() + "/"
                + SessionData.getInstance().getLeague().getLeagueId() + "/laliganotienepass",
                user.get("clave_seguridad").getAsString(), null);
        return "Rivales";
    }

    /** The name the blackboard shows in slot k (1..6). */
    private static String slot(Activity team, int k) {
        // Each slot is a compound view, so the name comes from its player_in_blackboard_txtName
        // child.
        return ((TextView) team.findViewById(SLOTS[k - 1]).findViewById(R.id.player_in_blackboard_txtName))
                .getText().toString();
    }

    /** The players tab as the user reads it: the headers, and each name with "*" if starting. */
    private static List<String> rows(Activity team) {
        Ui.tap(team, R.id.team_btnPlayers);
        ListView list = team.findViewById(R.id.team_players_listPlayers);
        // Waiting for more than two rows means players have loaded beyond the two position
        // headers.
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(R.id.player_row_txtPlayerName);
            // Header rows have no player-name view, so a null lookup records the header's title
            // instead. Player rows get "*" when the starter icon is visible. A full squad gives 12
            // entries: the guards header at 0, five guards, the forwards/centres header at 6, and
            // five more.
            rows.add(name == null ? ((TextView) row.findViewById(R.id.team_header_row_txtPosition)).getText().toString()
                    : name.getText() + (row.findViewById(R.id.player_row_imgStarter).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return rows;
    }

    private static void tapSlot(Activity team, int k) {
        team.findViewById(SLOTS[k - 1]).performClick();
        // Letting the main looper run after the click lets the slot's menu dialog be built before
        // callers read it.
        Ui.idle();
    }

    /** The names the menu of slot k offers (the menu stays open). */
    private static List<String> offered(Activity team, int k) {
        tapSlot(team, k);
        // Reads the newest AlertDialog's list and leaves it open, so pickFirst can click an item
        // in it.
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            names.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return names;
    }

    /** Taps slot k and picks the first name its menu offers; returns that name. */
    private static String pickFirst(Activity team, int k) {
        String name = offered(team, k).get(0);
        // Clicking item 0 through the shadow chooses the very name read above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Ui.idle();
        return name;
    }

    private static String confirm(Activity team) {
        Ui.tap(team, R.id.team_blackboard_btnConfirmStarters);
        return Ui.toast();
    }

    private static boolean shown(Activity team, int id) {
        return team.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static List<String> starters(List<String> rows) {
        List<String> starters = new ArrayList<>();
        // Keeps only rows marked "*" and cuts that last character, leaving bare player names
        // comparable with slot texts.
        rows.stream().filter(r -> r.endsWith("*")).forEach(r -> starters.add(r.substring(0, r.length() - 1)));
        return starters;
    }

    @Test
    public void j16_mySquadFromTheMenuAndARivalsFromTheStandings() throws Exception {
        Activity menu = Journey.leagueMenu("ana");
        // The rival joins after Journey has created this user's league, whose id it reads from the
        // session.
        String rival = rivalJoins();

        TeamActivity team = openMyTeam(menu);
        assertEquals("Equipo de ana", Ui.text(team, R.id.toolbar_txtTitle));
        List<String> mine = rows(team);
        // Twelve rows means two headers and ten players, five of them starting.
        assertEquals(12, mine.size());
        assertEquals(team.getString(R.string.TEAM_GUARDS), mine.get(0));
        assertEquals(team.getString(R.string.TEAM_FORWARDS_OR_CENTERS), mine.get(6));
        assertEquals(5, starters(mine).size());

        team.onBackPressed();
        TeamActivity theirs = openFromStandings(menu, rival);
        assertEquals(rival, Ui.text(theirs, R.id.toolbar_txtTitle));
        // A rival's team does not show the blackboard button.
        assertFalse(shown(theirs, R.id.team_btnBlackboard));
        List<String> squad = rows(theirs);
        assertEquals(12, squad.size());
        // Rows 1..5 are the rival's guards; none may appear among this user's rows, so the two
        // squads differ.
        assertTrue(squad.subList(1, 6).stream().noneMatch(mine::contains));
    }

    @Test
    public void leavingWhileTheStartersAreSentTakesTheOverlayAway() {
        TeamActivity team = blackboard(openMyTeam(Journey.leagueMenu("dani")));
        // The confirm request is started and the screen is left at once, before any answer
        // arrives.
        Ui.tapAndLeave(team, R.id.team_blackboard_btnConfirmStarters);
        Ui.offline();
        Ui.comeBack(team);                                      // back without the network: no reload hides it
        assertFalse(Ui.loading(team));
    }

    @Test
    public void j17_theFiveStartersAreConfirmedAndShownOnTheNextVisit() {
        Activity menu = Journey.leagueMenu("bea");
        TeamActivity team = blackboard(openMyTeam(menu));
        // Replacing slot 1 with the first bench name changes the line-up, and confirming must
        // report success.
        String picked = pickFirst(team, 1);
        assertEquals(picked, slot(team, 1));
        assertEquals(team.getString(R.string.TEAM_CONFIRM_STARTERS), confirm(team));

        team.onBackPressed();
        // Reopening from the menu rebuilds the screen, so slot 1 and the players tab must show the
        // pick as saved, not as leftover screen state.
        TeamActivity again = blackboard(openMyTeam(menu));
        assertEquals(picked, slot(again, 1));
        assertTrue(starters(rows(again)).contains(picked));
    }

    @Test
    public void j18_theTacticIsSentWithTheStarters() {
        Activity menu = Journey.leagueMenu("carla");
        TeamActivity team = blackboard(openMyTeam(menu));
        // Changing tactic empties slot 4 and turns it into a guard slot, so the name picked there
        // is a guard.
        Ui.tap(team, R.id.team_blackboard_btnChangeTactic);
        String guard = pickFirst(team, 4);
        assertEquals(team.getString(R.string.TEAM_CONFIRM_STARTERS), confirm(team));

        team.onBackPressed();
        TeamActivity again = blackboard(openMyTeam(menu));
        // The saved 4-1 line-up shows slot 5 instead of 6, and the guard is listed as a starter
        // above the forwards/centres header, among the guards.
        assertTrue(shown(again, R.id.team_blackboard_layoutPlayer5));
        assertFalse(shown(again, R.id.team_blackboard_layoutPlayer6));
        assertEquals(guard, slot(again, 4));
        List<String> rows = rows(again);
        assertTrue(rows.indexOf(guard + "*") < rows.indexOf(again.getString(R.string.TEAM_FORWARDS_OR_CENTERS)));
    }

    @Test
    public void j19_afterTheWorkoutAPlayersCardCountsOneMore() {
        Activity menu = Journey.leagueMenu("dora");
        TeamActivity team = blackboard(openMyTeam(menu));
        Ui.tap(team, R.id.team_blackboard_btnWorkout);
        // Accepts the confirmation dialog that the workout button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(team.getString(R.string.TEAM_WORKOUT_DONE), Ui.toast());

        List<String> rows = rows(team);
        ListView list = team.findViewById(R.id.team_players_listPlayers);
        // Row 1 is the first guard, since row 0 is a header; its card must carry the same name,
        // with "*" removed, and a workout count of one.
        list.getAdapter().getView(1, null, list).performClick();
        Activity card = Ui.next(team);
        assertEquals(rows.get(1).replace("*", ""), Ui.text(card, R.id.player_details_txtPlayer));
        assertEquals("1", Ui.text(card, R.id.player_details_txtWorkout));
    }

    @Test
    public void j20_theSixthManAndRivalStartersPromptsEndAtTheUnpaidAnswer() throws Exception {
        Activity menu = Journey.leagueMenu("elena");
        String rival = rivalJoins();
        // The prompts show once every frec_banner * 2 visits: this visit is that one.
        int every = SessionData.getInstance().getStatus() * 2;
        // Both counters are set to the trigger value, so this visit shows the sixth-man prompt on
        // this user's team and the opponents-info prompt on the rival's; for example a status of 5
        // gives 10.
        prefs.edit().putInt("PREFERENCES_SHOW_DIALOG_SIXTH_MAN_COUNT", every)
                .putInt("PREFERENCES_SHOW_DIALOG_OPPONENTS_INFO_COUNT", every).commit();

        TeamActivity team = openMyTeam(menu);
        buyFromPrompt(team, R.string.IAP_SIXTH_MAN_TITLE);
        team.onBackPressed();
        buyFromPrompt(openFromStandings(menu, rival), R.string.IAP_SHOW_OPPONENTS_INFO_TITLE);
    }

    /** The prompt on the screen offers that product; buying it ends at the store's unpaid answer. */
    private static void buyFromPrompt(Activity team, int title) {
        // The newest dialog must be the purchase prompt with the given title. Buying is expected
        // to end in the purchase-error message, and closing it keeps the prompt from covering
        // later steps.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(team.getString(title), ((TextView) prompt.findViewById(R.id.dialog_iap_txtTitle)).getText().toString());
        prompt.findViewById(R.id.dialog_iap_btnBuy).performClick();
        assertEquals(team.getString(R.string.UTIL_ERROR_IN_PURCHASE), Ui.toast());
        prompt.findViewById(R.id.dialog_iap_btnClose).performClick();
    }

    @Test
    public void theFirstVisitExplainsTheBlackboardThenMyTeamAndMyBudget() {
        // Clears every preference so each help flag falls back to its default of true and the help
        // sequence starts from the beginning.
        prefs.edit().clear().commit();
        Activity menu = Journey.leagueMenu("gala");
        TeamActivity team = openMyTeam(menu);
        Ui.tap(team, R.id.team_btnBlackboard);
        // The order in which help overlays appear: three for the blackboard, then the team one
        // (empty suffix), then the budget one. Each must be pending before its button is tapped
        // and stored false afterwards.
        for (String help : new String[] {"_WORKOUT", "_TACTIC", "_CONFIRM_STARTERS", "", "_BUDGET"}) {
            String key = "PREFERENCES_SHOW_HELP_TEAM" + help;
            ViewGroup content = team.findViewById(android.R.id.content);
            ShowcaseView showing = null;
            // Searches the content root's children for a ShowcaseView that is showing; if several
            // show, the last one found is used.
            for (int i = 0; i < content.getChildCount(); i++) {
                if (content.getChildAt(i) instanceof ShowcaseView && ((ShowcaseView) content.getChildAt(i)).isShowing()) {
                    showing = (ShowcaseView) content.getChildAt(i);
                }
            }
            assertTrue(key, prefs.getBoolean(key, true));
            showing.findViewById(R.id.showcase_button).performClick();
            Ui.idle();
            assertFalse(key, prefs.getBoolean(key, true));
        }
    }

    @Test
    public void theBlackboardOffersEachSlotItsPositionAndNeedsAllFiveStarters() {
        Activity menu = Journey.leagueMenu("fina");
        TeamActivity team = openMyTeam(menu);
        List<String> rows = rows(team);
        // Rows 1..5 are guards and 7..11 forwards/centres; dropping the starters leaves the bench
        // names each slot's menu should offer, in list order.
        List<String> benchGuards = new ArrayList<>(rows.subList(1, 6));
        List<String> benchBigs = new ArrayList<>(rows.subList(7, 12));
        benchGuards.removeIf(r -> r.endsWith("*"));
        benchBigs.removeIf(r -> r.endsWith("*"));
        blackboard(team);
        // Kept so the end of the test can check that unconfirmed changes restore the saved slot 4.
        String fourth = slot(team, 4);

        // 3-2: three guards, two forwards/centres; the fifth sits in slot 6.
        assertFalse(shown(team, R.id.team_blackboard_layoutPlayer5));
        assertTrue(shown(team, R.id.team_blackboard_layoutPlayer6));
        assertEquals(benchGuards, offered(team, 1));
        assertEquals(benchBigs, offered(team, 4));
        assertEquals(benchBigs, offered(team, 6));

        // 4-1: slot 4 is emptied and takes a guard; the fifth sits in slot 5; all five are needed.
        Ui.tap(team, R.id.team_blackboard_btnChangeTactic);
        assertTrue(shown(team, R.id.team_blackboard_layoutPlayer5));
        assertFalse(shown(team, R.id.team_blackboard_layoutPlayer6));
        assertEquals("---", slot(team, 4));
        assertEquals(benchGuards, offered(team, 4));
        // Closing the menu without picking leaves slot 4 empty, so only four starters are set when
        // confirming.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(team.getString(R.string.TEAM_CONFIRM_STARTERS_ERROR), confirm(team));

        // Back from the players tab, unconfirmed picks are gone and the saved line-up is shown.
        Ui.tap(team, R.id.team_btnPlayers);
        Ui.tap(team, R.id.team_btnBlackboard);
        assertEquals(fourth, slot(team, 4));
        assertTrue(shown(team, R.id.team_blackboard_layoutPlayer6));
    }
}
