/*
 * Robolectric tests of the offers screens: the list of offers received, reached from the market's
 * offers menu item, accepting or rejecting an offer from its card, and a free agent's offer
 * history opened from the player card. Each test first sets data up through Rival calls to the
 * test server. It then drives the screens with the Cards and Ui helpers and checks what they show,
 * the toast, the toolbar money and the offers icon. offersReceived stores menu and offered, and
 * cardOfAnAgentWithMyOffer stores agent, for the assertions that follow them.
 */
package com.tallator.tbm.offers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.PlayerInMarket;
import com.tallator.tbm.player.Cards;
import com.tallator.tbm.player.Rival;
import com.tallator.tbm.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OffersActivityTest {

    /**
     * Serves both as my player's sale price and as the rival's offer, so the list text, the card
     * field and the money gained all derive from it. The rival is funded with 50,000,000, enough
     * for 9,000,000, and accepting raises my money by exactly this amount.
     */
    private static final int OFFER = 9000000;

    @Rule
    public TestServer server = new TestServer();

    /**
     * League menu opened by offersReceived, kept so the accept and reject tests can reopen the
     * market and team list from the same session.
     */
    private Activity menu;
    /**
     * Name of my first roster player as the server sends it, matched against the offer row, the
     * card title and the team list.
     */
    private String offered;
    private Player agent;

    /**
     * Reads a row's label as a String; the view under id must be a TextView, or the cast fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** My first player is on sale and a second user of the league offers for him; opens offers received. */
    private Activity offersReceived() {
        // The league menu has to come first: Rival.me reads the signed-in token and team, and
        // Rival.join reads the open league, from SessionData.
        menu = Journey.leagueMenu("ana");
        Rival me = Rival.me(), rival = Rival.join("bea");
        offered = me.roster().get(0).getAsJsonObject().get("nombre_jugador_liga").getAsString();
        // Puts my first player on sale at OFFER before the rival makes an offer for the same
        // player id at the same value.
        me.call("jugadorligabebasket/jugadorenventa/" + me.player(0) + "/" + OFFER, null);
        // Gives the new rival 50,000,000, so the 9,000,000 offer is within its money.
        server.get().setMoney(rival.teamId, 50000000);
        rival.call("ofertabebasket/creaoferta/" + me.player(0) + "/" + rival.teamId + "/" + OFFER, null);
        Activity market = Cards.market(menu);
        shadowOf(market).clickMenuItem(R.id.menu_market_action_offers);
        Activity offers = Ui.next(market);
        // The list loads asynchronously; waiting for a first row keeps the callers' row reads from
        // running on an empty list.
        Ui.until(() -> Cards.list(offers).getCount() > 0);
        return offers;
    }

    /** A free agent's card in the market, after my offer for him (the agent is kept in {@code agent}). */
    private Activity cardOfAnAgentWithMyOffer() {
        Activity market = Cards.market(Journey.leagueMenu("ana"));
        // Position 1 of the market list must hold a PlayerInMarket, or the cast in Cards.item
        // throws.
        agent = Cards.item(market, PlayerInMarket.class, 1).getPlayer();
        Rival me = Rival.me();
        // The offer is made by the app's own user at exactly the agent's value, which is the value
        // the history row later shows.
        me.call("ofertabebasket/creaoferta/" + agent.getPlayerId() + "/" + me.teamId + "/" + agent.getValue(), null);
        // Opens the card from the list loaded before the offer was made, so only the history
        // screen depends on the server having stored it.
        return Cards.open(market, 1);
    }

    /**
     * Returns the resource id the offers menu icon was created from, read through Robolectric's
     * drawable shadow, so tests can compare it with R.drawable ids.
     */
    private static int offersIcon(Activity market) {
        return shadowOf(((Toolbar) market.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_market_action_offers)
                .getIcon()).getCreatedFromResId();
    }

    @Test
    public void j37_theOffersReceivedForMyPlayersAreListed() {
        Activity offers = offersReceived();

        assertEquals(1, Cards.list(offers).getCount());
        View row = Cards.row(offers, 0);
        assertEquals(offered, text(row, R.id.offer_row_txtPlayerName));
        assertEquals(Util.showCurrencyValue(OFFER), text(row, R.id.offer_row_txtOfferValue));
        // "Rivales" is the team name Rival.join registers for the second user.
        assertEquals("Rivales", text(row, R.id.offer_row_txtOfferTeam));
    }

    @Test
    public void j28_acceptAnOfferReceived() {
        Activity offers = offersReceived();
        // Money is read from the session before accepting, so the toolbar check expects before
        // plus OFFER; for example 20,000,000 becomes 29,000,000.
        int before = SessionData.getInstance().getLeague().getMyTeam().getMoney();
        Activity card = Cards.open(offers, 0);

        assertEquals(offered, Ui.text(card, R.id.player_details_txtPlayer));
        // The card shows the amount with grouping separators, e.g. 9,000,000, while the list row
        // uses showCurrencyValue.
        assertEquals(String.format("%,d", OFFER), Ui.text(card, R.id.player_details_editOfferValue));
        assertEquals(card.getString(R.string.PLAYER_DETAILS_ANSWER_AN_OFFER_ACCEPT), Ui.text(card, R.id.player_details_btnOrange));
        Ui.tap(card, R.id.player_details_btnOrange);

        assertEquals(card.getString(R.string.PLAYER_DETAILS_ANSWER_AN_OFFER_ACCEPTED_RESPONSE), Ui.toast());
        assertTrue(card.isFinishing());
        Activity market = Cards.market(menu);
        assertEquals(Util.showCurrencyValue(before + OFFER), Ui.text(market, R.id.toolbar_txtMoneyValue));
        assertEquals(R.drawable.navbar_offer_inbox, offersIcon(market));
        // find gives -1 when no Player row in my team list carries the sold player's name.
        assertEquals(-1, Cards.find(Cards.team(menu), Player.class, p -> p.getName().equals(offered)));
    }

    @Test
    public void j29_rejectAnOfferReceived() {
        Activity card = Cards.open(offersReceived(), 0);

        assertEquals(card.getString(R.string.PLAYER_DETAILS_ANSWER_AN_OFFER_REJECT), Ui.text(card, R.id.player_details_btnRed));
        Ui.tap(card, R.id.player_details_btnRed);

        assertEquals(card.getString(R.string.PLAYER_DETAILS_ANSWER_AN_OFFER_REJECTED_RESPONSE), Ui.toast());
        assertTrue(card.isFinishing());
        Activity market = Cards.market(menu);
        assertEquals(R.drawable.navbar_offer_inbox, offersIcon(market));
        // After rejecting, the player is still found in the market list by name.
        assertTrue(Cards.find(market, PlayerInMarket.class, p -> p.getPlayer().getName().equals(offered)) > 0);
    }

    @Test
    public void j31_aPlayersOfferHistory() {
        Activity card = cardOfAnAgentWithMyOffer();
        shadowOf(card).clickMenuItem(R.id.menu_player_details_action_offers_historic);
        Activity history = Ui.next(card);
        Ui.until(() -> Cards.list(history).getCount() > 0);

        assertEquals(agent.getName(), ((TextView) history.findViewById(R.id.toolbar_txtTitle)).getText().toString());
        View row = Cards.row(history, 0);
        assertEquals(agent.getValueString(), text(row, R.id.offer_historic_row_txtOfferValue));
        assertEquals(history.getString(R.string.BETS_STATUS_PENDING), text(row, R.id.offer_historic_row_txtStatus));
        // Only the first 10 characters of the date text, the dd/MM/yyyy part, are compared,
        // against today's date in the JVM's default time zone.
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()),
                text(row, R.id.offer_historic_row_txtDate).substring(0, 10));
    }

    @Test
    public void leavingWhileAPlayersOfferHistoryLoadsTakesTheOverlayAwayAndLoadsItAgain() {
        Activity card = cardOfAnAgentWithMyOffer();
        shadowOf(card).clickMenuItem(R.id.menu_player_details_action_offers_historic);

        Activity history;
        synchronized (server.get()) {                           // the stand-in answers once the user has left
            history = Ui.next(card);
            // The loading overlay must be up before leaving, which shows the request has not been
            // answered yet.
            assertTrue(Ui.loading(history));
            Ui.leave(history);
        }
        Ui.finish();
        ConnectivityManager network = (ConnectivityManager) history.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored after the offline return.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Ui.comeBack(history);                                   // back without the network: no reload hides it
        // With no network on return nothing reloads, yet the overlay left from the first load must
        // be gone.
        assertFalse(Ui.loading(history));

        shadowOf(network).setActiveNetworkInfo(online);
        Ui.leave(history);
        Ui.comeBack(history);
        // Back online, leaving and returning reloads the history, which must end with the single
        // offer row and no overlay.
        Ui.until(() -> Cards.list(history).getCount() == 1);
        assertFalse(Ui.loading(history));
    }
}
