/*
 * Robolectric tests of the bets list. Each test drives the screen as a user would, through the
 * BetsSteps helpers. It then checks what the screen shows (toast, toolbar money, row widgets) and
 * what the test server holds, read back by direct HTTP calls under the session's token. Rows are
 * addressed by the position constants of BetsSteps, and row() scrolls each one into view before a
 * read or tap. The user starts with 5,000,000 €, the base of every money figure asserted below.
 */
package com.tallator.tbm.bets;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.tallator.tbm.bets.BetsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BetsFragmentTest {

    /**
     * The rule gives each test its own TestServer; server.get() is used below to change a team's
     * money directly on the server.
     */
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void noHelp() {
        // The help overlays are switched off in shared preferences before any activity starts, so
        // they don't sit over the rows the tests tap.
        BetsSteps.noHelp();
    }

    private static String text(View row, int id) {
        // Casts to TextView, so it also reads the labels of EditText and ToggleButton, both
        // TextView subclasses; the row must come from row(), which puts it on screen.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** My bets and challenges as the stand-in keeps them, newest first. */
    private static JsonArray serverBets() {
        return BetsSteps.mine("apuestabebasket/listaapuestasequipo/" + myTeamId()).getAsJsonArray("apuesta");
    }

    private static int serverMoney() {
        // Reads the budget ("presupuesto") of my team through the players-of-team call, with my
        // team id in both slots; j48 compares it with the toolbar to show the charge happened on
        // the server too.
        return BetsSteps.mine("jugadorligabebasket/consultarjugadoresequipo/" + myTeamId() + "/" + myTeamId())
                .get("presupuesto").getAsInt();
    }

    private static String name(JsonObject bet, String player) {
        // Returns the league player name under the given key of a bet object: "jugador" for my
        // player, "jugador_retado" for the challenged one.
        return bet.getAsJsonObject(player).get("nombre_jugador_liga").getAsString();
    }

    @Test
    public void j48BetOnMyTeam() {
        Activity bets = BetsSteps.open(Journey.leagueMenu("ana"));
        View row = row(bets, TEAM_WINS);
        assertEquals("My team wins the day (x3)", text(row, R.id.row_bet_txtName));
        // This row's medium stake is 100,000 €, so after the bet the money falls from 5,000,000 €
        // to 4,900,000 €, both on screen and on the server.
        assertEquals("100,000 €", text(row, R.id.row_bet_btnMediumBet));

        tap(bets, TEAM_WINS, R.id.row_bet_btnMediumBet);
        tap(bets, TEAM_WINS, R.id.row_bet_btnBet);

        assertEquals(bets.getString(R.string.BETS_MAKE_BET_RESPONSE), Ui.toast());
        assertEquals("4,900,000 €", Ui.text(bets, R.id.toolbar_txtMoneyValue));
        assertEquals(4_900_000, serverMoney());
        // A successful bet unchecks the stake toggle of its row, so the next bet needs a stake
        // chosen again.
        assertFalse(((ToggleButton) row(bets, TEAM_WINS).findViewById(R.id.row_bet_btnMediumBet)).isChecked());
    }

    @Test
    public void j49BetOnAPlayer() {
        Activity bets = BetsSteps.open(Journey.leagueMenu("ana"));

        // A null title picks the first player in the picker's menu; the returned name is what the
        // server must record.
        String player = pick(bets, PLAYER_MVP, R.id.row_bet_txtPlayer, null);
        assertEquals(player, text(row(bets, PLAYER_MVP), R.id.row_bet_txtPlayer));
        tap(bets, PLAYER_MVP, R.id.row_bet_btnLowBet);
        tap(bets, PLAYER_MVP, R.id.row_bet_btnBet);

        assertEquals(bets.getString(R.string.BETS_MAKE_BET_RESPONSE), Ui.toast());
        // The low stake here is 25,000 €: 5,000,000 − 25,000 = 4,975,000.
        assertEquals("4,975,000 €", Ui.text(bets, R.id.toolbar_txtMoneyValue));
        // serverBets is newest first, so index 0 is the bet just made.
        assertEquals(player, name(serverBets().get(0).getAsJsonObject(), "jugador"));
        // The player picker is emptied after the bet.
        assertEquals("", text(row(bets, PLAYER_MVP), R.id.row_bet_txtPlayer));
    }

    @Test
    public void j50ChallengeARivalTeam() {
        // Challenges need a second team, so this league is built with a rival who joined it.
        Activity bets = BetsSteps.open(BetsSteps.leagueMenuWithRival("ana"));

        pick(bets, CHALLENGE_TEAM, R.id.row_bet_txtChallengedTeam, "Equipo de rival");
        View row = row(bets, CHALLENGE_TEAM);
        assertEquals("Equipo de ana", text(row, R.id.row_bet_txtMyTeam));
        assertEquals("Equipo de rival", text(row, R.id.row_bet_txtChallengedTeam));
        tap(bets, CHALLENGE_TEAM, R.id.row_bet_btnHighBet);
        tap(bets, CHALLENGE_TEAM, R.id.row_bet_btnBet);

        assertEquals(bets.getString(R.string.BETS_MAKE_BET_RESPONSE), Ui.toast());
        // A pending challenge leaves the toolbar at 5,000,000 €, although the server stores its
        // 75,000 stake with status "Pendiente".
        assertEquals("5,000,000 €", Ui.text(bets, R.id.toolbar_txtMoneyValue));
        JsonObject challenge = serverBets().get(0).getAsJsonObject();
        assertEquals("Pendiente", challenge.get("estado_apuesta").getAsString());
        assertEquals(75_000, challenge.get("cantidadApostada_apuesta").getAsInt());
        assertEquals("Equipo de rival", challenge.getAsJsonObject("equipo_retado").get("nombre_equipo").getAsString());
    }

    @Test
    public void j51ChallengeARivalsPlayerWithOneOfMine() {
        Activity bets = BetsSteps.open(BetsSteps.leagueMenuWithRival("ana"));

        // The rival team is chosen first: until then the challenged-player picker only toasts the
        // no-team message, as the next test shows.
        pick(bets, CHALLENGE_PLAYER, R.id.row_bet_txtChallengedTeam, "Equipo de rival");
        String mine = pick(bets, CHALLENGE_PLAYER, R.id.row_bet_txtMyPlayer, null);
        String theirs = pick(bets, CHALLENGE_PLAYER, R.id.row_bet_txtChallengedPlayer, null);
        View row = row(bets, CHALLENGE_PLAYER);
        assertEquals(mine, text(row, R.id.row_bet_txtMyPlayer));
        assertEquals(theirs, text(row, R.id.row_bet_txtChallengedPlayer));
        tap(bets, CHALLENGE_PLAYER, R.id.row_bet_btnLowBet);
        tap(bets, CHALLENGE_PLAYER, R.id.row_bet_btnBet);

        assertEquals(bets.getString(R.string.BETS_MAKE_BET_RESPONSE), Ui.toast());
        JsonObject challenge = serverBets().get(0).getAsJsonObject();
        assertEquals(mine, name(challenge, "jugador"));
        assertEquals(theirs, name(challenge, "jugador_retado"));
        assertEquals("Equipo de rival", challenge.getAsJsonObject("equipo_retado").get("nombre_equipo").getAsString());
    }

    @Test
    public void eachMissingChoiceOrOfflineShowsItsMessageWithoutACallAndTheStakeIsBoundByMyMoney() {
        Activity bets = BetsSteps.open(BetsSteps.leagueMenuWithRival("ana"));

        // With no stake chosen or typed, Bet gives the no-value message.
        tap(bets, TEAM_WINS, R.id.row_bet_btnBet);
        assertEquals(bets.getString(R.string.BETS_MAKE_BET_ERROR_NO_VALUE), Ui.toast());
        // With a stake but no player, a player row complains about the player instead.
        tap(bets, PLAYER_OVER_20, R.id.row_bet_btnLowBet);
        tap(bets, PLAYER_OVER_20, R.id.row_bet_btnBet);
        assertEquals(bets.getString(R.string.BETS_MAKE_BET_ERROR_NO_PLAYER), Ui.toast());
        tap(bets, CHALLENGE_TEAM, R.id.row_bet_btnLowBet);
        tap(bets, CHALLENGE_TEAM, R.id.row_bet_btnBet);
        assertEquals(bets.getString(R.string.BETS_MAKE_BET_ERROR_NO_TEAM_CHALLENGED), Ui.toast());
        // Tapping the challenged-player picker before any team is chosen toasts the no-team
        // message.
        tap(bets, CHALLENGE_PLAYER, R.id.row_bet_txtChallengedPlayer);
        assertEquals(bets.getString(R.string.BETS_MAKE_BET_ERROR_NO_TEAM_CHALLENGED), Ui.toast());
        pick(bets, CHALLENGE_PLAYER, R.id.row_bet_txtChallengedTeam, "Equipo de rival");
        tap(bets, CHALLENGE_PLAYER, R.id.row_bet_btnLowBet);
        tap(bets, CHALLENGE_PLAYER, R.id.row_bet_btnBet);
        assertEquals(bets.getString(R.string.BETS_MAKE_BET_ERROR_NO_MY_PLAYER), Ui.toast());
        pick(bets, CHALLENGE_PLAYER, R.id.row_bet_txtMyPlayer, null);
        tap(bets, CHALLENGE_PLAYER, R.id.row_bet_btnBet);
        assertEquals(bets.getString(R.string.BETS_MAKE_BET_ERROR_NO_PLAYER_CHALLENGED), Ui.toast());
        // None of the failed attempts reached the server.
        assertEquals(0, serverBets().size());

        server.get().setMoney(myTeamId(), 10_000);          // spent elsewhere: the server says no
        tap(bets, TEAM_WINS, R.id.row_bet_btnLowBet);
        tap(bets, TEAM_WINS, R.id.row_bet_btnBet);
        // The server's refusal text is shown as it comes, and the toolbar keeps 5,000,000 €, so a
        // refused bet is not charged on screen.
        assertEquals("You do not have enough money", Ui.toast());
        assertEquals("5,000,000 €", Ui.text(bets, R.id.toolbar_txtMoneyValue));

        server.get().setMoney(myTeamId(), 5_000_000);       // a typed stake over my money bets all of it
        ((EditText) row(bets, TEAM_TOP3).findViewById(R.id.row_bet_editBetValue)).setText("9000000");
        tap(bets, TEAM_TOP3, R.id.row_bet_btnBet);
        assertEquals(bets.getString(R.string.BETS_MAKE_BET_RESPONSE), Ui.toast());
        // The stake is capped at the money held: 5,000,000 − 5,000,000 = 0 €, and the server
        // records 5,000,000, not the 9,000,000 typed.
        assertEquals("0 €", Ui.text(bets, R.id.toolbar_txtMoneyValue));
        assertEquals(5_000_000, serverBets().get(0).getAsJsonObject().get("cantidadApostada_apuesta").getAsInt());

        // Offline, the tap only toasts the offline message, and the server still holds just the
        // one all-in bet from above.
        Ui.offline();
        tap(bets, TEAM_WINS, R.id.row_bet_btnLowBet);
        tap(bets, TEAM_WINS, R.id.row_bet_btnBet);
        assertEquals(bets.getString(R.string.UTIL_OFFLINE), Ui.toast());
        assertEquals(1, serverBets().size());
    }

    @Test
    public void aTypedStakeStaysWithItsOwnBetWhenRowsAreRedrawnOrReused() {
        Activity bets = BetsSteps.open(Journey.leagueMenu("ana"));

        // A stake typed on one row must survive a redraw and must not travel with a recycled row
        // view to another position.
        stake(bets, TEAM_WINS).setText("30000");
        tap(bets, TEAM_TOP3, R.id.row_bet_btnLowBet);                       // redraws every row
        for (int position : new int[] {PLAYER_OVER_20, PLAYER_MVP}) {       // reuse the rows scrolled away
            // These rows never had a stake typed, so an empty field shows the recycled view did
            // not bring 30000 along; typing 40000 then checks nothing leaks back to TEAM_WINS.
            assertEquals("", stake(bets, position).getText().toString());
            stake(bets, position).setText("40000");
        }
        assertEquals("30000", stake(bets, TEAM_WINS).getText().toString());
        tap(bets, TEAM_WINS, R.id.row_bet_btnBet);

        assertEquals(bets.getString(R.string.BETS_MAKE_BET_RESPONSE), Ui.toast());
        assertEquals(30_000, serverBets().get(0).getAsJsonObject().get("cantidadApostada_apuesta").getAsInt());
        // After the bet, the typed stake is cleared from its row.
        assertEquals("", stake(bets, TEAM_WINS).getText().toString());
    }

    @Test
    public void aSquadWithNoPlayersIsAskedForOnceAndOpensNoMenu() {
        // Before the league opens again, both managers release every player, so both player
        // pickers have nothing to list.
        Activity bets = BetsSteps.open(BetsSteps.leagueMenuWithRival("ana", () -> {
            releaseAll(SessionData.getInstance().getToken(), String.valueOf(myTeamId()));
            releaseAll(rival[0], rival[1]);
        }));
        pick(bets, CHALLENGE_PLAYER, R.id.row_bet_txtChallengedTeam, "Equipo de rival");
        // The dialog record is reset here, so a dialog found at the end can only come from the two
        // picker taps.
        ShadowAlertDialog.reset();
        try {
            for (int picker : new int[] {R.id.row_bet_txtMyPlayer, R.id.row_bet_txtChallengedPlayer}) {
                tap(bets, CHALLENGE_PLAYER, picker);
                // Each tap shows the loading overlay; waiting for it to go lets the empty answer
                // arrive.
                Ui.until(() -> !Ui.loading(bets));
            }
        } finally {
            Ui.leave(bets);                                  // a request asked again and again stops here
        }
        // An empty squad opens no context menu and no other dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leavingWhileTheBetsOrMyPlayersLoadTakesTheOverlayAwayAndTheBetsLoadAgain() {
        Activity bets = BetsSteps.open(Journey.leagueMenu("ana"));
        // The test starts on the history tab and lets its load end, so opening the bets tab starts
        // a new load that is still running.
        Ui.tap(bets, R.id.bets_btnBetsHistoric);
        Ui.finish();
        openTab(bets, R.id.bets_btnBets);
        // openTab runs the fragment transaction at once, so the overlay is up before any answer
        // arrives.
        assertTrue(Ui.loading(bets));
        awayAndBack(bets);
        // Coming back loads the bets again: the list fills and the overlay is gone.
        Ui.until(() -> list(bets, R.id.bets_listBets).getAdapter().getCount() > 0 && !Ui.loading(bets));

        // Tapping my player picker starts loading my squad; leaving and coming back must take that
        // overlay away.
        row(bets, CHALLENGE_PLAYER).findViewById(R.id.row_bet_txtMyPlayer).performClick();
        assertTrue(Ui.loading(bets));
        awayAndBack(bets);
        assertFalse(Ui.loading(bets));
    }

    /**
     * Goes through row(), which scrolls first, so the field belongs to that position even when
     * list views are recycled.
     */
    private static EditText stake(Activity bets, int position) {
        return row(bets, position).findViewById(R.id.row_bet_editBetValue);
    }
}
