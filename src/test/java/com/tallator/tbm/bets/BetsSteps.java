package com.tallator.tbm.bets;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.data.League;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bets screens as a user works them, and a second manager who talks to the stand-in by HTTP. */
final class BetsSteps {

    /** The help overlays of my leagues, the league menu and bets stay away (these tests are not about them). */
    static void noHelp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PREFERENCES_SHOW_HELP_LEAGUE_SELECTION", false)
                .putBoolean("PREFERENCES_SHOW_HELP_LEAGUE_MENU", false)
                .putBoolean("PREFERENCES_SHOW_HELP_BETS", false).commit();
    }

    /** From the league menu, through the bets tile, to the bets list once its rows arrived. */
    static Activity open(Activity menu) {
        Ui.tap(menu, R.id.league_menu_btnBets);
        Activity bets = Ui.next(menu);
        assertTrue(bets instanceof BetsActivity);
        Ui.until(() -> list(bets, R.id.bets_listBets).getAdapter().getCount() > 0);
        return bets;
    }

    static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The rows of the bets list, in the order of the stand-in's listatiposapuesta. */
    static final int TEAM_WINS = 0, TEAM_TOP3 = 1, PLAYER_OVER_20 = 2, PLAYER_MVP = 3, CHALLENGE_TEAM = 4,
            CHALLENGE_PLAYER = 6;

    /** Scrolls a list to the row at that position and returns the row on screen. */
    static View row(Activity activity, int listId, int position) {
        ListView list = list(activity, listId);
        list.setSelection(position);
        Ui.idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static View row(Activity bets, int position) {
        return row(bets, R.id.bets_listBets, position);
    }

    /** Taps a view of a row of the bets list. */
    static void tap(Activity bets, int position, int id) {
        row(bets, position).findViewById(id).performClick();
        Ui.idle();
    }

    /**
     * Taps a picker of a row, waits for its context menu and chooses the item with that title (null:
     * the first item); returns the title chosen.
     */
    static String pick(Activity bets, int position, int pickerId, String title) {
        ShadowAlertDialog.reset();
        tap(bets, position, pickerId);
        Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int k = 0; k < items.getCount(); k++) {
            String item = ((MenuItem) items.getItem(k)).getTitle().toString();
            if (title == null || item.equals(title)) {
                shadowOf(menu).clickOnItem(k);
                Ui.idle();
                return item;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /** The second manager of the last leagueMenuWithRival: {token, teamId}. */
    static String[] rival;

    static Activity leagueMenuWithRival(String user) {
        return leagueMenuWithRival(user, () -> { });
    }

    /**
     * A new user creates a league, a second manager ("rival") joins it, {@code meanwhile} runs, and the
     * user goes back to my leagues, which reloads them (rivals, money), and opens the league again:
     * ends on its league menu.
     */
    static Activity leagueMenuWithRival(String user, Runnable meanwhile) {
        Activity leagues = Journey.register(user, "secreto");
        Activity menu = Journey.createLeague(leagues, "Liga de " + user, "Equipo de " + user);
        rival = joinAsRival("rival");
        meanwhile.run();
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(leagues);
        ListView list = leagues.findViewById(R.id.league_selection_listLeagues);
        Ui.until(() -> list.getChildCount() == 1 && !((League) list.getAdapter().getItem(0)).getRivals().isEmpty());
        list.performItemClick(list.getChildAt(0), 0, 0);
        return Ui.next(leagues);
    }

    // ---- a second manager, by plain HTTP to the stand-in ----------------------------------------

    /** Registers a user who joins the session's league; returns {token, teamId}. */
    static String[] joinAsRival(String nick) {
        JsonObject user = post("loginbebasket/creausuario",
                "{\"user\":\"" + nick + "\",\"email\":\"" + nick + "@example.com\",\"pass\":\"secreto\"}");
        String token = user.get("clave_seguridad").getAsString();
        JsonObject joined = get(token, "ligabebasket/inscribeequipo/Equipo%20de%20" + nick + "/" + user.get("id_user")
                + "/" + SessionData.getInstance().getLeague().getLeagueId() + "/laliganotienepass");
        return new String[] {token, joined.getAsJsonObject("equipo").get("id_equipo").getAsString()};
    }

    /** The manager with that key releases every player of the team. */
    static void releaseAll(String token, String teamId) {
        for (JsonElement p : get(token, "jugadorligabebasket/consultarjugadoresequipo/" + teamId + "/" + teamId)
                .getAsJsonArray("jugadores")) {
            get(token, "jugadorligabebasket/despedirjugador/" + p.getAsJsonObject().get("id_jugador_liga").getAsString());
        }
    }

    /** The user leaves the bets screen while a request runs, it ends, and the user comes back. */
    static void awayAndBack(Activity bets) {
        Ui.leave(bets);
        Ui.finish();
        Ui.comeBack(bets);
    }

    /** Taps a tab of the bets screen and opens it at once, so its load is still running. */
    static void openTab(Activity bets, int tab) {
        bets.findViewById(tab).performClick();
        ((android.support.v4.app.FragmentActivity) bets).getSupportFragmentManager().executePendingTransactions();
    }

    /** The session's user calls the stand-in directly (to set up what a job works on). */
    static JsonObject mine(String path) {
        return get(SessionData.getInstance().getToken(), path);
    }

    static int myTeamId() {
        return SessionData.getInstance().getLeague().getMyTeam().getTeamId();
    }

    static JsonObject get(String token, String path) {
        return call(token, path, null);
    }

    private static JsonObject post(String path, String body) {
        return call(null, path, body);
    }

    private static JsonObject call(String token, String path, String body) {
        return TestServer.call(path, token, body);
    }
}
