/*
 * Robolectric tests of the player card for my own players, market players and rivals' players
 * found by search. They cover putting a player on sale, taking him off the market, releasing him,
 * making and cancelling offers, paying clauses and the in-app purchases tied to clauses. Setup
 * goes straight to the test server through Rival; the user then reaches the card through
 * Cards.team, Cards.market or Cards.search followed by Cards.open. The checks read views, the
 * latest toast or dialog, the session money and the server's data on a reopened list. Purchases go
 * through a store installed by buy that records payloads and answers unpaid, and the After method
 * removes it.
 */
package com.tallator.tbm.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.PlayerInMarket;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.inapp_purchase.IabHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.tallator.tbm.player.Cards.find;
import static com.tallator.tbm.player.Cards.item;
import static com.tallator.tbm.player.Cards.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerDetailsActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Filled by the store lambda in buy, one entry per purchase attempt; JUnit makes a new test
     * instance per method, so index 0 is this test's first purchase.
     */
    private final List<String> payloads = new ArrayList<>();

    @After
    public void unpaidStore() {
        IabHelper.setStore(null);
    }

    /**
     * isShown is true only when the view and every ancestor are visible, so a hidden parent layout
     * also counts as not shown; the id must exist on the card.
     */
    private static boolean shown(Activity card, int id) {
        return card.findViewById(id).isShown();
    }

    /** My team's first guard: its row position in the team list. */
    private static int firstPlayer(Activity team) {
        // A predicate that accepts any Player yields the first row holding a Player, skipping rows
        // of other item types, or -1 if there is none.
        return find(team, Player.class, p -> true);
    }

    private static int freeAgent(Activity market) {
        // Gives -1 if the market lists no free agent, in which case item and open fail.
        return find(market, PlayerInMarket.class, p -> p.getPlayer().isFreeAgent());
    }

    private static String money(Activity menu) {
        // Opens the market again from the league menu on each call, so the toolbar shows the money
        // after the last action.
        return Ui.text(Cards.market(menu), R.id.toolbar_txtMoneyValue);
    }

    private static int myMoney() {
        // Reads money from the session rather than the screen, so it works while the card is still
        // open.
        return SessionData.getInstance().getLeague().getMyTeam().getMoney();
    }

    /** Taps the clause button, then buy in the purchase dialog; the billing stand-in answers unpaid. */
    private void buy(Activity card, int button, int title) {
        // The store must be set before the tap. It records the payload and returns null, which the
        // card answers with the purchase error toast checked below.
        IabHelper.setStore((sku, payload) -> {
            payloads.add(payload);
            return null;
        });
        Ui.tap(card, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title string confirms that the dialog is the purchase dialog for this button.
        assertEquals(card.getString(title), ((TextView) dialog.findViewById(R.id.dialog_iap_txtTitle)).getText().toString());
        dialog.findViewById(R.id.dialog_iap_btnBuy).performClick();
        assertEquals(card.getString(R.string.UTIL_ERROR_IN_PURCHASE), Ui.toast());
    }

    @Test
    public void j21_theCardShowsMyPlayerFromTheTeamAndAFreeAgentFromTheMarket() {
        Activity menu = Journey.leagueMenu("ana");
        Activity team = Cards.team(menu);
        // item and open both look up the first Player row; the list is not reloaded in between, so
        // both name the same row.
        Player mine = item(team, Player.class, firstPlayer(team));
        Activity card = open(team, firstPlayer(team));

        assertTrue(card instanceof PlayerDetailsActivity);
        assertEquals(mine.getName(), Ui.text(card, R.id.player_details_txtPlayer));
        assertEquals("E", Ui.text(card, R.id.player_details_txtPosition));
        assertEquals(mine.getValueString(), Ui.text(card, R.id.player_details_txtPlayerValueValue));
        assertEquals(mine.getClauseValueString(), Ui.text(card, R.id.player_details_txtClauseValue));
        // The sale field starts at the player's value with grouping separators, e.g. 1500000 shown
        // as 1,500,000.
        assertEquals(String.format("%,d", mine.getValue()), Ui.text(card, R.id.player_details_editSaleValue));
        assertEquals(card.getString(R.string.PLAYER_DETAILS_PUT_PLAYER_ON_SALE), Ui.text(card, R.id.player_details_btnOrange));
        assertEquals(card.getString(R.string.PLAYER_DETAILS_FIRE_PLAYER), Ui.text(card, R.id.player_details_btnRed));
        assertTrue(shown(card, R.id.player_details_btnIncreaseClause));
        assertFalse(shown(card, R.id.player_details_layoutOffer));

        Activity market = Cards.market(menu);
        Player agent = item(market, PlayerInMarket.class, freeAgent(market)).getPlayer();
        card = open(market, freeAgent(market));
        assertEquals(agent.getName(), Ui.text(card, R.id.player_details_txtPlayer));
        // A free agent has no clause or workout value, so dashes are shown, and the offer layout
        // replaces the red button and the clause actions.
        assertEquals("- €", Ui.text(card, R.id.player_details_txtClauseValue));
        assertEquals("-", Ui.text(card, R.id.player_details_txtWorkout));
        assertEquals(card.getString(R.string.PLAYER_DETAILS_MAKE_OFFER), Ui.text(card, R.id.player_details_btnOrange));
        assertTrue(shown(card, R.id.player_details_layoutOffer));
        assertFalse(shown(card, R.id.player_details_btnRed));
        assertFalse(shown(card, R.id.player_details_layoutClauseActions));
    }

    @Test
    public void j22_theTwitterButtonOpensThePlayersProfile() {
        Activity market = Cards.market(Journey.leagueMenu("ana"));
        // The first market row whose player has a non-empty Twitter handle; the test needs the
        // server's market to hold one.
        int row = find(market, PlayerInMarket.class, p -> !p.getPlayer().getTwitter().isEmpty());
        Player player = item(market, PlayerInMarket.class, row).getPlayer();
        Activity card = open(market, row);

        Ui.tap(card, R.id.player_details_btnTwitter);

        Intent twitter = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/" + player.getTwitter(), twitter.getDataString());
        assertFalse(player.getTwitter().startsWith("@"));
    }

    @Test
    public void j23_putMyPlayerOnSale() {
        Activity menu = Journey.leagueMenu("ana");
        Activity team = Cards.team(menu);
        Player mine = item(team, Player.class, firstPlayer(team));
        Activity card = open(team, firstPlayer(team));

        // Bare digits are typed, e.g. 2000000 + 250000 = 2250000, and the field reformats them as
        // 2,250,000; the market row later shows the same amount via showCurrencyValue.
        Ui.type(card, R.id.player_details_editSaleValue, String.valueOf(mine.getValue() + 250000));
        assertEquals(String.format("%,d", mine.getValue() + 250000), Ui.text(card, R.id.player_details_editSaleValue));
        Ui.tap(card, R.id.player_details_btnOrange);

        assertEquals(card.getString(R.string.PLAYER_DETAILS_PUT_PLAYER_ON_SALE_RESPONSE), Ui.toast());
        assertTrue(card.isFinishing());
        Activity market = Cards.market(menu);
        // Finds my player's row in the reopened market by id, so the check reads the price the
        // server stored.
        int row = find(market, PlayerInMarket.class, p -> p.getPlayer().getPlayerId() == mine.getPlayerId());
        assertEquals(Util.showCurrencyValue(mine.getValue() + 250000),
                Cards.row(market, row).<TextView>findViewById(R.id.player_in_market_txtPlayerSaleValue).getText().toString());
    }

    @Test
    public void leavingWhileARequestRunsTakesTheOverlayAway() {
        Activity team = Cards.team(Journey.leagueMenu("ana"));
        Player mine = item(team, Player.class, firstPlayer(team));
        Activity card = open(team, firstPlayer(team));
        Ui.type(card, R.id.player_details_editSaleValue, String.valueOf(mine.getValue()));
        // Taps the sale button and leaves the card before the answer arrives; on return the
        // loading overlay must not be left up.
        Ui.tapAndLeave(card, R.id.player_details_btnOrange);
        Ui.comeBack(card);
        assertFalse(Ui.loading(card));
    }

    @Test
    public void salePriceChecks() {
        Activity team = Cards.team(Journey.leagueMenu("ana"));
        Player mine = item(team, Player.class, firstPlayer(team));
        Activity card = open(team, firstPlayer(team));
        String tooHigh = card.getString(R.string.PLAYER_DETAILS_PUT_PLAYER_ON_SALE_ERROR_TOO_HIGH);
        String low = card.getString(R.string.PLAYER_DETAILS_PUT_PLAYER_ON_SALE_ERROR);

        // Each pair holds the typed price and the expected error toast. 1234567890 and 100000001
        // are too high, while an empty entry, a non-numeric one and one below the player's value
        // count as low.
        String[][] checks = {{"1234567890", tooHigh}, {"", low}, {"abc", low}, {"100000001", tooHigh},
            {String.valueOf(mine.getValue() - 1), low}};
        for (String[] check : checks) {
            Ui.type(card, R.id.player_details_editSaleValue, check[0]);
            Ui.tap(card, R.id.player_details_btnOrange);
            // The typed text is the assertion message, so a failure names its input.
            assertEquals(check[0], check[1], Ui.toast());
        }
        // No rejected price closes the card.
        assertFalse(card.isFinishing());
    }

    @Test
    public void j24_takeMyPlayerOffTheMarket() {
        Activity menu = Journey.leagueMenu("ana");
        // Uses the player at team position 1 and puts him on sale directly at his value, so the
        // market lists him and his card shows the quit button.
        Player mine = item(Cards.team(menu), Player.class, 1);
        Rival.me().call("jugadorligabebasket/jugadorenventa/" + mine.getPlayerId() + "/" + mine.getValue(), null);
        Activity market = Cards.market(menu);
        Activity card = open(market, find(market, PlayerInMarket.class, p -> p.getPlayer().getPlayerId() == mine.getPlayerId()));

        assertEquals(card.getString(R.string.PLAYER_DETAILS_QUIT_FROM_MARKET), Ui.text(card, R.id.player_details_btnOrange));
        assertFalse(shown(card, R.id.player_details_btnRed));
        Ui.tap(card, R.id.player_details_btnOrange);

        assertEquals(card.getString(R.string.PLAYER_DETAILS_QUIT_FROM_MARKET_RESPONSE), Ui.toast());
        assertTrue(card.isFinishing());
        assertEquals(-1, find(Cards.market(menu), PlayerInMarket.class, p -> p.getPlayer().getPlayerId() == mine.getPlayerId()));
    }

    @Test
    public void j25_releaseMyPlayerAfterConfirming() {
        Activity menu = Journey.leagueMenu("ana");
        Activity team = Cards.team(menu);
        Player mine = item(team, Player.class, firstPlayer(team));
        int before = myMoney();
        Activity card = open(team, firstPlayer(team));

        Ui.tap(card, R.id.player_details_btnRed);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Releasing refunds 80% of the value, rounded; for example 1,250,000 × 0.8 = 1,000,000,
        // shown in the confirm message and added to the money.
        int refund = Math.round(mine.getValue() * 0.8f);
        assertEquals(card.getString(R.string.PLAYER_DETAILS_FIRE_PLAYER_ADVICE) + " (" + Util.showCurrencyValue(refund) + ")",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(card.getString(R.string.PLAYER_DETAILS_FIRE_PLAYER_RESPONSE), Ui.toast());
        assertTrue(card.isFinishing());
        assertEquals(Util.showCurrencyValue(before + refund), money(menu));
        // The released player no longer exists in the session data.
        assertNull(SessionData.getInstance().findPlayer(mine.getPlayerId()));
    }

    @Test
    public void j26_offerForAFreeAgentWithTheSteppers() {
        Activity menu = Journey.leagueMenu("ana");
        Activity market = Cards.market(menu);
        int row = freeAgent(market);
        Player agent = item(market, PlayerInMarket.class, row).getPlayer();
        Activity card = open(market, row);

        // One step up adds 100,000. Up, Up, DoubleUp and Down then total 1,100,000 over the value,
        // which makes the double step 1,000,000.
        Ui.tap(card, R.id.player_details_btnUp);
        assertEquals(String.format("%,d", agent.getValue() + 100000), Ui.text(card, R.id.player_details_editOfferValue));
        Ui.tap(card, R.id.player_details_btnUp);
        Ui.tap(card, R.id.player_details_btnDoubleUp);
        Ui.tap(card, R.id.player_details_btnDown);
        int offer = agent.getValue() + 1100000;
        assertEquals(String.format("%,d", offer), Ui.text(card, R.id.player_details_editOfferValue));
        Ui.tap(card, R.id.player_details_btnOrange);

        assertEquals(card.getString(R.string.PLAYER_DETAILS_MAKE_OFFER_RESPONSE), Ui.toast());
        assertTrue(card.isFinishing());
        // Hands the card's result code and intent to the market by hand, so the row highlighting
        // that follows the result can be checked before any reload.
        shadowOf(market).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertTrue(Cards.highlighted(market, row));
        // the stand-in holds my offer for that player at that value
        market = Cards.market(menu);
        // Reopening the market reads the server's data, so the row must still be highlighted and
        // carry an offer of exactly value + 1,100,000.
        row = find(market, PlayerInMarket.class, p -> p.getPlayer().getPlayerId() == agent.getPlayerId());
        assertTrue(Cards.highlighted(market, row));
        assertEquals(offer, item(market, PlayerInMarket.class, row).getOffer().getValue());
    }

    @Test
    public void offerPriceChecksAndSteppers() {
        Activity market = Cards.market(Journey.leagueMenu("ana"));
        Player agent = item(market, PlayerInMarket.class, freeAgent(market)).getPlayer();
        Activity card = open(market, freeAgent(market));
        String tooHigh = card.getString(R.string.PLAYER_DETAILS_MAKE_OFFER_ERROR_TOO_HIGH);
        String low = card.getString(R.string.PLAYER_DETAILS_MAKE_OFFER_ERROR);
        // An ACTION_DOWN touch on the offer field; the next assertion expects the field to show
        // the agent's value.
        card.findViewById(R.id.player_details_editOfferValue).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(String.format("%,d", agent.getValue()), Ui.text(card, R.id.player_details_editOfferValue));

        String[][] checks = {{"1234567890", tooHigh}, {"", low}, {"x", low}, {"100000001", tooHigh},
            {String.valueOf(agent.getValue() - 1), low}};
        for (String[] check : checks) {
            Ui.type(card, R.id.player_details_editOfferValue, check[0]);
            Ui.tap(card, R.id.player_details_btnOrange);
            assertEquals(check[0], check[1], Ui.toast());
        }
        // 99,999,900 plus a double step of 1,000,000 is 100,999,900, above the limit that already
        // rejects 100,000,001.
        Ui.type(card, R.id.player_details_editOfferValue, "99999900");
        Ui.tap(card, R.id.player_details_btnDoubleUp);
        Ui.tap(card, R.id.player_details_btnOrange);
        assertEquals(tooHigh, Ui.toast());
        Ui.type(card, R.id.player_details_editOfferValue, "150000");
        // From 150,000 the double step down leaves the value as it is, while a single step down
        // takes it to 50,000.
        Ui.tap(card, R.id.player_details_btnDoubleDown);
        assertEquals("150,000", Ui.text(card, R.id.player_details_editOfferValue));
        Ui.tap(card, R.id.player_details_btnDown);
        assertEquals("50,000", Ui.text(card, R.id.player_details_editOfferValue));
        assertFalse(card.isFinishing());
    }

    @Test
    public void j27_cancelMyPendingOffer() {
        Activity menu = Journey.leagueMenu("ana");
        Activity market = Cards.market(menu);
        Player agent = item(market, PlayerInMarket.class, freeAgent(market)).getPlayer();
        Rival me = Rival.me();
        // My offer is made directly at the agent's value, and the market is then reopened so its
        // row shows the pending offer highlighted.
        me.call("ofertabebasket/creaoferta/" + agent.getPlayerId() + "/" + me.teamId + "/" + agent.getValue(), null);
        market = Cards.market(menu);
        int row = find(market, PlayerInMarket.class, p -> p.getPlayer().getPlayerId() == agent.getPlayerId());
        assertTrue(Cards.highlighted(market, row));
        Activity card = open(market, row);

        assertEquals(card.getString(R.string.PLAYER_DETAILS_CANCEL_AN_OFFER), Ui.text(card, R.id.player_details_btnOrange));
        assertEquals(String.format("%,d", agent.getValue()), Ui.text(card, R.id.player_details_editOfferValue));
        Ui.tap(card, R.id.player_details_btnOrange);

        assertEquals(card.getString(R.string.PLAYER_DETAILS_CANCEL_AN_OFFER_RESPONSE), Ui.toast());
        assertTrue(card.isFinishing());
        market = Cards.market(menu);
        // After cancelling, the reopened market shows the agent's row without the highlight.
        assertFalse(Cards.highlighted(market, find(market, PlayerInMarket.class, p -> p.getPlayer().getPlayerId() == agent.getPlayerId())));
    }

    @Test
    public void j30_payARivalsClause() {
        Activity menu = Journey.leagueMenu("ana");
        // The rival's first roster player, whose clause and name come from the server's JSON.
        JsonObject theirs = Rival.join("bea").roster().get(0).getAsJsonObject();
        int clause = theirs.get("clausula").getAsInt();
        // My money is set to clause + 1,000, so after paying the toolbar must show exactly 1,000;
        // for example a clause of 4,000,000 with money of 4,001,000.
        server.get().setMoney(Rival.me().teamId, clause + 1000);
        Activity search = Cards.search(menu, theirs.get("nombre_jugador_liga").getAsString());
        // The search by that name must list the rival's player first.
        Activity card = open(search, 0);

        // On a rival's player the orange button is hidden and the red one pays the clause.
        assertFalse(shown(card, R.id.player_details_btnOrange));
        assertEquals(card.getString(R.string.PLAYER_DETAILS_PAY_CLAUSE), Ui.text(card, R.id.player_details_btnRed));
        Ui.tap(card, R.id.player_details_btnRed);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(card.getString(R.string.PLAYER_DETAILS_PAY_CLAUSE_ADVICE, Util.showCurrencyValue(clause)),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(card.getString(R.string.PLAYER_DETAILS_PAY_CLAUSE_RESPONSE), Ui.toast());
        assertTrue(card.isFinishing());
        assertEquals(Util.showCurrencyValue(1000), money(menu));
    }

    @Test
    public void clauseChecks() {
        Activity menu = Journey.leagueMenu("ana");
        Rival rival = Rival.join("bea");
        JsonObject paid = rival.roster().get(0).getAsJsonObject(), other = rival.roster().get(1).getAsJsonObject();
        server.get().setMoney(Rival.me().teamId, 50000000);
        Rival.me().call("clausulazobebasket/creaclausulazo/" + Rival.me().teamId + "/" + paid.get("id_jugador_liga").getAsInt(), null);
        server.get().setMoney(Rival.me().teamId, other.get("clausula").getAsInt() - 1);

        Activity card = open(Cards.search(menu, paid.get("nombre_jugador_liga").getAsString()), 0);
        Ui.tap(card, R.id.player_details_btnRed);
        // For the player whose clause is already paid, the tap gives the not-clausulable toast and
        // the sold image is shown.
        assertEquals(card.getString(R.string.PLAYER_DETAILS_PAY_CLAUSE_NOT_CLAUSULABLE), Ui.toast());
        assertTrue(shown(card, R.id.player_details_imgSold));

        card = open(Cards.search(menu, other.get("nombre_jugador_liga").getAsString()), 0);
        Ui.tap(card, R.id.player_details_btnRed);
        // For the other player the confirm dialog comes first, and only confirming it gives the
        // not-enough-money toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(card.getString(R.string.PLAYER_DETAILS_PAY_CLAUSE_NOT_ENOUGH_MONEY), Ui.toast());
        assertFalse(card.isFinishing());
    }

    @Test
    public void j32_raiseMyPlayersClauseUpToTheUnpaidPurchase() {
        Activity team = Cards.team(Journey.leagueMenu("ana"));
        Player mine = item(team, Player.class, firstPlayer(team));
        Activity card = open(team, firstPlayer(team));

        buy(card, R.id.player_details_btnIncreaseClause, R.string.IAP_INCREASE_CLAUSE_TITLE);

        // The payload must start with subir_clausula_ and end with an underscore and my player's
        // id; the payload itself is the assertion message.
        assertTrue(payloads.get(0), payloads.get(0).startsWith("subir_clausula_") && payloads.get(0).endsWith("_" + mine.getPlayerId()));
        // The purchase is unpaid, so the clause keeps its old value.
        assertEquals(mine.getClauseValueString(), Ui.text(card, R.id.player_details_txtClauseValue));
    }

    /** A rival pays the clause of my first player; returns my team's list. */
    private Activity clausePaidByARival() {
        Activity menu = Journey.leagueMenu("ana");
        Rival rival = Rival.join("bea");
        // The rival gets 50,000,000 and pays the clause of my first roster player directly on the
        // server before my team list is opened.
        server.get().setMoney(rival.teamId, 50000000);
        rival.call("clausulazobebasket/creaclausulazo/" + rival.teamId + "/" + Rival.me().player(0), null);
        return Cards.team(menu);
    }

    @Test
    public void j33_keepAPlayerWhoseClauseWasPaidUpToTheUnpaidPurchase() {
        Activity team = clausePaidByARival();
        // The first Player row that is not clausulable is the one whose clause was paid.
        Player mine = item(team, Player.class, find(team, Player.class, p -> !p.isClausulable()));
        Activity card = open(team, find(team, Player.class, p -> !p.isClausulable()));

        assertTrue(shown(card, R.id.player_details_imgSold));
        // A paid clause shows the sold image and hides the raise-clause button.
        assertFalse(shown(card, R.id.player_details_btnIncreaseClause));
        buy(card, R.id.player_details_btnRejectClause, R.string.IAP_REJECT_CLAUSE_TITLE);

        // The derecho_tanteo_ payload ends with an underscore and the player's id, and the reject
        // button stays after the unpaid purchase.
        assertTrue(payloads.get(0), payloads.get(0).startsWith("derecho_tanteo_") && payloads.get(0).endsWith("_" + mine.getPlayerId()));
        assertTrue(shown(card, R.id.player_details_btnRejectClause));
    }

    @Test
    public void j34_collectTheClauseMoneyUpToTheUnpaidPurchase() {
        Activity team = clausePaidByARival();
        Player mine = item(team, Player.class, find(team, Player.class, p -> !p.isClausulable()));
        Activity card = open(team, find(team, Player.class, p -> !p.isClausulable()));
        // Money is read after the card opens; with the purchase unpaid it must be the same
        // afterwards, and the card stays open.
        int before = myMoney();

        buy(card, R.id.player_details_btnAcceptClause, R.string.IAP_ACCEPT_CLAUSE_TITLE);

        assertTrue(payloads.get(0), payloads.get(0).startsWith("cobrar_clausula_") && payloads.get(0).endsWith("_" + mine.getPlayerId()));
        assertFalse(card.isFinishing());
        assertEquals(before, myMoney());
    }
}
