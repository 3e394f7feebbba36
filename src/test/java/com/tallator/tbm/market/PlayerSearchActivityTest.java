/*
 * Walks a league member from the market into player search and checks three things: the minimum
 * query length, that a found player's row opens the details card, and that clearing the query
 * empties the list. The second test replaces the purchase store with a lambda that records each
 * payload and buys nothing. That lets the warn-me flow for a free agent run up to the purchase
 * error, and the payload the app built can then be checked.
 */
package com.tallator.tbm.market;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.PlayerInMarket;
import com.tallator.tbm.player.Cards;
import com.tallator.tbm.player.PlayerDetailsActivity;
import com.tallator.tbm.util.inapp_purchase.IabHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerSearchActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @After
    public void unpaidStore() {
        // The store set through IabHelper.setStore is static, so without this reset the recording
        // lambda from j39 would stay in place for later tests in the same run.
        IabHelper.setStore(null);
    }

    @Test
    public void j38_searchThePlayersOfTheLeague() {
        Activity menu = Journey.leagueMenu("ana");
        Activity market = Cards.market(menu);
        // Takes a real player from the market's second row (index 1), so the search uses a name
        // that is known to exist.
        Player agent = Cards.item(market, PlayerInMarket.class, 1).getPlayer();
        shadowOf(market).clickMenuItem(R.id.menu_market_action_search);
        Activity search = Ui.next(market);

        // "ab" is one character short of the three the toast asks for, so the list must stay at
        // zero rows.
        Ui.type(search, R.id.player_search_editSearch, "ab");
        Ui.tap(search, R.id.player_search_btnSearch);
        assertEquals(search.getString(R.string.PLAYERS_SEARCH_AT_LEAST_3_CHARS), Ui.toast());
        assertEquals(0, Cards.list(search).getCount());

        Ui.type(search, R.id.player_search_editSearch, agent.getName());
        Ui.tap(search, R.id.player_search_btnSearch);
        // Results arrive asynchronously, so the test waits until the full name yields exactly one
        // row before checking that row.
        Ui.until(() -> Cards.list(search).getCount() == 1);
        assertEquals(View.VISIBLE, Cards.row(search, 0).findViewById(R.id.player_in_market_imgArrow).getVisibility());
        Activity card = Cards.open(search, 0);
        assertTrue(card instanceof PlayerDetailsActivity);
        assertEquals(agent.getName(), Ui.text(card, R.id.player_details_txtPlayer));

        // No search is tapped here, so the assertion shows that emptying the field alone clears
        // the results.
        Ui.type(search, R.id.player_search_editSearch, "");
        assertEquals(0, Cards.list(search).getCount());
    }

    @Test
    public void j39_warnMeWhenAFreeAgentComesOntoTheMarketUpToTheUnpaidPurchase() {
        List<String> payloads = new ArrayList<>();
        // The lambda returns no purchase, which leads to the UTIL_ERROR_IN_PURCHASE toast asserted
        // below.
        IabHelper.setStore((sku, payload) -> {
            payloads.add(payload);
            return null;
        });
        Activity search = Cards.search(Journey.leagueMenu("ana"), "Mar");
        // A free agent that is not on sale is the case where the row shows the warning icon
        // checked next.
        int row = Cards.find(search, PlayerInMarket.class, p -> p.getPlayer().isFreeAgent() && !p.getPlayer().isOnSale());
        Player agent = Cards.item(search, PlayerInMarket.class, row).getPlayer();
        assertEquals(View.VISIBLE, Cards.row(search, row).findViewById(R.id.player_in_market_imgWarning).getVisibility());

        // The click goes through the list instead of Cards.open because, for this player, it opens
        // the purchase dialog; the last assertions confirm that no activity was started.
        assertTrue(Cards.list(search).performItemClick(Cards.row(search, row), row, row));
        Ui.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(search.getString(R.string.IAP_PLAYER_IN_MARKET_WARNING_TITLE),
                ((TextView) dialog.findViewById(R.id.dialog_iap_txtTitle)).getText().toString());
        dialog.findViewById(R.id.dialog_iap_btnBuy).performClick();

        assertEquals(search.getString(R.string.UTIL_ERROR_IN_PURCHASE), Ui.toast());
        // The payload is the assertion message, so a failure shows it; only the prefix and the
        // trailing player id are fixed, and the middle is left free.
        assertTrue(payloads.get(0), payloads.get(0).startsWith("avisar_jugador_mercado_") && payloads.get(0).endsWith("_" + agent.getPlayerId()));
        assertFalse(search.isFinishing());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
