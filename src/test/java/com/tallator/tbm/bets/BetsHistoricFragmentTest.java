/*
 * Robolectric tests of the bets history tab. The @Before builds a league with a rival, creates two
 * bets and a challenge for the user and a challenge from the rival by direct server calls, then
 * opens the history and waits for its four rows. Tests tap Accept, Reject or Cancel on a row, then
 * check the toast, the row's status and buttons, the toolbar money, and the status the server
 * reports. The helpers scroll a row into view before reading or tapping it, and the row positions
 * follow the newest-first constants.
 */
package com.tallator.tbm.bets;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tallator.tbm.R;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.tallator.tbm.bets.BetsSteps.get;
import static com.tallator.tbm.bets.BetsSteps.list;
import static com.tallator.tbm.bets.BetsSteps.mine;
import static com.tallator.tbm.bets.BetsSteps.myTeamId;
import static com.tallator.tbm.bets.BetsSteps.rival;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BetsHistoricFragmentTest {

    /**
     * Each test gets its own TestServer; server.get() is used to empty a team's money and to play
     * a game day.
     */
    @Rule
    public TestServer server = new TestServer();

    /** The history, newest first: the rival's challenge to me, my challenge to it, my bets on a player and on my team. */
    private static final int HIS_CHALLENGE = 0, MY_CHALLENGE = 1, MY_PLAYER_BET = 2, MY_TEAM_BET = 3;

    private Activity bets;

    /**
     * I bet 50,000 on my team and 25,000 on a player and challenge the rival with 25,000; the rival
     * challenges me with 100,000 (handicap). Then I open my bets history.
     */
    @Before
    public void aLeagueWithBetsAndChallenges() {
        BetsSteps.noHelp();
        bets = BetsSteps.open(BetsSteps.leagueMenuWithRival("ana", () -> {
            // These calls go straight to the server as the session user while the app sits on the
            // league menu, so the history has them when it loads.
            mine("apuestabebasket/creaapuesta/1/1/50000/" + myTeamId() + "/-1");
            mine("apuestabebasket/creaapuesta/2/1/25000/" + myTeamId() + "/5");
            mine("apuestabebasket/creareto/3/1/25000/" + myTeamId() + "/" + rival[1]);
            get(rival[0], "apuestabebasket/creareto/3/2/100000/" + rival[1] + "/" + myTeamId());
        }));
        Ui.tap(bets, R.id.bets_btnBetsHistoric);
        // until() waits for the asynchronous load; a count of four means all four setup calls are
        // listed.
        Ui.until(() -> list(bets, R.id.bets_historic_listBets).getAdapter().getCount() == 4);
    }

    private View row(int position) {
        return BetsSteps.row(bets, R.id.bets_historic_listBets, position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private boolean shown(int position, int id) {
        // isShown is false when the view or any of its ancestors is not visible, so this checks
        // that a button is really on screen, not only its own visibility flag.
        return row(position).findViewById(id).isShown();
    }

    private void tap(int position, int id) {
        row(position).findViewById(id).performClick();
        // Ui.idle lets the click's work run before the test reads the toast or the row.
        Ui.idle();
    }

    private static String serverStatus(int position) {
        // Reads the server's list directly; the tests rely on it having the screen's newest-first
        // order, so the same position constant picks the same bet.
        return mine("apuestabebasket/listaapuestasequipo/" + myTeamId()).getAsJsonArray("apuesta").get(position)
                .getAsJsonObject().get("estado_apuesta").getAsString();
    }

    @Test
    public void j52MyBetsAndChallengesHistory() {
        assertEquals("My team beats the rival with a handicap: 9.5", text(HIS_CHALLENGE, R.id.row_bet_historic_txtTitle));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(HIS_CHALLENGE, R.id.row_bet_historic_txtDate));
        assertEquals(bets.getString(R.string.BETS_VALUES, "100,000 €", "2", "0 €"), text(HIS_CHALLENGE, R.id.row_bet_historic_txtValues));
        assertEquals(bets.getString(R.string.BETS_STATUS_PENDING), text(HIS_CHALLENGE, R.id.row_bet_historic_txtStatus));
        assertEquals("Equipo de rival", text(HIS_CHALLENGE, R.id.row_bet_historic_txtTeam));
        assertEquals("Equipo de ana", text(HIS_CHALLENGE, R.id.row_bet_historic_txtChallengedTeam));
        assertEquals(true, shown(HIS_CHALLENGE, R.id.row_bet_historic_btnAccept));
        assertEquals(false, shown(HIS_CHALLENGE, R.id.row_bet_historic_btnCancel));

        // My own challenge shows the rival as the challenged team and offers Cancel but not
        // Accept.
        assertEquals("Equipo de rival", text(MY_CHALLENGE, R.id.row_bet_historic_txtChallengedTeam));
        assertEquals(false, shown(MY_CHALLENGE, R.id.row_bet_historic_btnAccept));
        assertEquals(true, shown(MY_CHALLENGE, R.id.row_bet_historic_btnCancel));

        assertEquals("The player scores a valuation over 20", text(MY_PLAYER_BET, R.id.row_bet_historic_txtTitle));
        // A player bet shows its player section; my team bet is accepted at once and can still be
        // cancelled.
        assertEquals(true, shown(MY_PLAYER_BET, R.id.row_bet_historic_layoutPlayer));
        assertEquals(bets.getString(R.string.BETS_STATUS_ACCEPTED), text(MY_TEAM_BET, R.id.row_bet_historic_txtStatus));
        assertEquals(true, shown(MY_TEAM_BET, R.id.row_bet_historic_btnCancel));
    }

    @Test
    public void j53CancelABetAndMyPendingChallenge() {
        // 5,000,000 − 50,000 − 25,000 = 4,925,000: the two bets are charged, but my pending
        // challenge is not.
        assertEquals("4,925,000 €", Ui.text(bets, R.id.toolbar_txtMoneyValue));

        tap(MY_TEAM_BET, R.id.row_bet_historic_btnCancel);
        assertEquals(bets.getString(R.string.BETS_CANCEL_BET_RESPONSE), Ui.toast());
        assertEquals(bets.getString(R.string.BETS_STATUS_CANCELLED), text(MY_TEAM_BET, R.id.row_bet_historic_txtStatus));
        assertEquals(false, shown(MY_TEAM_BET, R.id.row_bet_historic_btnCancel));
        // Cancelling the 50,000 bet refunds it: 4,925,000 + 50,000 = 4,975,000, and the row loses
        // its Cancel button.
        assertEquals("4,975,000 €", Ui.text(bets, R.id.toolbar_txtMoneyValue));

        tap(MY_CHALLENGE, R.id.row_bet_historic_btnCancel);
        assertEquals(bets.getString(R.string.BETS_CANCEL_CHALLENGE_RESPONSE), Ui.toast());
        assertEquals(bets.getString(R.string.BETS_STATUS_CANCELLED), text(MY_CHALLENGE, R.id.row_bet_historic_txtStatus));
        // Cancelling the uncharged challenge leaves the money at 4,975,000, and the server now
        // reports "Cancelada".
        assertEquals("4,975,000 €", Ui.text(bets, R.id.toolbar_txtMoneyValue));
        assertEquals("Cancelada", serverStatus(MY_CHALLENGE));
    }

    @Test
    public void j54AcceptAChallenge() {
        tap(HIS_CHALLENGE, R.id.row_bet_historic_btnAccept);

        assertEquals(bets.getString(R.string.BETS_ACCEPT_CHALLENGE_RESPONSE), Ui.toast());
        assertEquals(bets.getString(R.string.BETS_STATUS_ACCEPTED), text(HIS_CHALLENGE, R.id.row_bet_historic_txtStatus));
        assertEquals(false, shown(HIS_CHALLENGE, R.id.row_bet_historic_btnAccept));
        // Accepting charges me the rival's 100,000 stake: 4,925,000 − 100,000 = 4,825,000.
        assertEquals("4,825,000 €", Ui.text(bets, R.id.toolbar_txtMoneyValue));
        assertEquals("Aceptada", serverStatus(HIS_CHALLENGE));
    }

    @Test
    public void j55RejectAChallenge() {
        tap(HIS_CHALLENGE, R.id.row_bet_historic_btnReject);

        assertEquals(bets.getString(R.string.BETS_REJECT_CHALLENGE_RESPONSE), Ui.toast());
        assertEquals(bets.getString(R.string.BETS_STATUS_REJECTED), text(HIS_CHALLENGE, R.id.row_bet_historic_txtStatus));
        assertEquals(false, shown(HIS_CHALLENGE, R.id.row_bet_historic_btnReject));
        // Rejecting moves no money, and the row hides Reject once the status is rejected.
        assertEquals("4,925,000 €", Ui.text(bets, R.id.toolbar_txtMoneyValue));
        assertEquals("Rechazada", serverStatus(HIS_CHALLENGE));
    }

    @Test
    public void aRefusedAcceptKeepsTheChallengePendingAndSettledBetsShowWonInGreenAndLostInRed() {
        server.get().setMoney(Integer.parseInt(rival[1]), 0);                    // the challenger spent its money
        tap(HIS_CHALLENGE, R.id.row_bet_historic_btnAccept);
        // The server's refusal is shown as it comes; the challenge stays pending, with Accept
        // still shown and the money unchanged at 4,925,000 €.
        assertEquals("The challenging team no longer has enough money", Ui.toast());
        assertEquals(true, shown(HIS_CHALLENGE, R.id.row_bet_historic_btnAccept));
        assertEquals("4,925,000 €", Ui.text(bets, R.id.toolbar_txtMoneyValue));

        mine("apuestabebasket/creaapuesta/1/2/25000/" + myTeamId() + "/-1");    // in the top 3 of two teams: won
        mine("apuestabebasket/creaapuesta/2/2/25000/" + myTeamId() + "/5");     // player 5 the day's MVP: lost
        // Playing a day settles the two new bets; switching to the bets tab and back loads the
        // history again, now with six rows.
        server.get().playDay();
        Ui.tap(bets, R.id.bets_btnBets);
        Ui.tap(bets, R.id.bets_btnBetsHistoric);
        Ui.until(() -> list(bets, R.id.bets_historic_listBets).getAdapter().getCount() == 6);

        // The lost player bet is newest and shown in red; the won team bet is green, 25,000 at
        // multiplier 2 gives 50,000 €, and a settled bet offers no Cancel.
        assertEquals(bets.getString(R.string.BETS_STATUS_LOST), text(0, R.id.row_bet_historic_txtStatus));
        assertEquals(bets.getResources().getColor(R.color.red), color(0));
        assertEquals(bets.getString(R.string.BETS_STATUS_WON), text(1, R.id.row_bet_historic_txtStatus));
        assertEquals(bets.getResources().getColor(R.color.green), color(1));
        assertEquals(bets.getString(R.string.BETS_VALUES, "25,000 €", "2", "50,000 €"), text(1, R.id.row_bet_historic_txtValues));
        assertEquals(false, shown(1, R.id.row_bet_historic_btnCancel));
    }

    @Test
    public void leavingWhileTheHistoryOrAnAnswerLoadsTakesTheOverlayAwayAndTheHistoryLoadsAgain() {
        // The test starts on the bets tab and lets its load finish, so reopening the history
        // starts a load that is still running when the user leaves.
        Ui.tap(bets, R.id.bets_btnBets);
        Ui.finish();
        BetsSteps.openTab(bets, R.id.bets_btnBetsHistoric);
        assertTrue(Ui.loading(bets));
        BetsSteps.awayAndBack(bets);
        Ui.until(() -> list(bets, R.id.bets_historic_listBets).getAdapter().getCount() == 4 && !Ui.loading(bets));

        // Accept starts a request with the overlay up; leaving and returning must drop that
        // overlay.
        row(HIS_CHALLENGE).findViewById(R.id.row_bet_historic_btnAccept).performClick();
        assertTrue(Ui.loading(bets));
        BetsSteps.awayAndBack(bets);
        assertFalse(Ui.loading(bets));
    }

    private int color(int position) {
        // The status text colour, compared above with the red and green colour resources.
        return ((TextView) row(position).findViewById(R.id.row_bet_historic_txtStatus)).getCurrentTextColor();
    }
}
