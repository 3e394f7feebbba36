/*
 * Tests the market screen against a TestServer: the players on sale grouped under date headers
 * with a rival's offer on one of mine, the five sort orders, and leaving during the first load.
 * headers() and players() walk every list position. They collect header dates from rows with a
 * date view and players from PlayerInMarket items, so the tests compare order without knowing the
 * row layout.
 */
package com.tallator.tbm.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.data.PlayerInMarket;
import com.tallator.tbm.player.Cards;
import com.tallator.tbm.player.Rival;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.ToIntFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Rows without a date view are player rows and are skipped.
     */
    private static List<String> headers(Activity market) {
        List<String> dates = new ArrayList<>();
        for (int k = 0; k < Cards.list(market).getCount(); k++) {
            TextView date = Cards.row(market, k).findViewById(R.id.row_market_header_txtDate);
            if (date != null) {
                dates.add(date.getText().toString());
            }
        }
        return dates;
    }

    private static List<Player> players(Activity market) {
        List<Player> players = new ArrayList<>();
        for (int k = 0; k < Cards.list(market).getCount(); k++) {
            if (Cards.list(market).getItemAtPosition(k) instanceof PlayerInMarket) {
                players.add(Cards.item(market, PlayerInMarket.class, k).getPlayer());
            }
        }
        return players;
    }

    @Test
    public void j35_theMarketListsThePlayersOnSaleUnderTheirDatesWithMyPendingOffers() {
        Activity menu = Journey.leagueMenu("ana");
        Rival me = Rival.me(), rival = Rival.join("bea");
        // My first player goes on sale for 90,000,000. The rival gets enough money and offers that
        // amount, which leaves one pending offer on my player.
        int mine = me.player(0);
        me.call("jugadorligabebasket/jugadorenventa/" + mine + "/90000000", null);
        server.get().setMoney(rival.teamId, 100000000);
        rival.call("ofertabebasket/creaoferta/" + mine + "/" + rival.teamId + "/90000000", null);
        // Opens the market once to learn which players are listed, then gives the second and third
        // their own sale dates. Calendar months are zero-based, so 0 and 1 are the first two
        // months.
        List<Player> agents = players(Cards.market(menu));
        server.get().setSaleDate(agents.get(1).getPlayerId(), new GregorianCalendar(2025, 0, 7).getTime());
        server.get().setSaleDate(agents.get(2).getPlayerId(), new GregorianCalendar(2025, 1, 7).getTime());

        Activity market = Cards.market(menu);

        // Headers run newest first: today's sales, then the later set date, then the earlier one.
        // Row 1 is the first player under today's header.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertEquals(List.of(today, "07/02/2025", "07/01/2025"), headers(market));
        View row = Cards.row(market, 1);
        assertEquals("Equipo de ana", ((TextView) row.findViewById(R.id.player_in_market_txtPlayerTeam)).getText().toString());
        assertEquals("90,000,000 €", ((TextView) row.findViewById(R.id.player_in_market_txtPlayerSaleValue)).getText().toString());
        // The offers icon must be the one-offer variant.
        assertEquals(R.drawable.navbar_offer_1, shadowOf(((Toolbar) market.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_market_action_offers).getIcon()).getCreatedFromResId());
    }

    @Test
    public void j36_theMarketSortsFiveWays() {
        Activity market = Cards.market(Journey.leagueMenu("ana"));
        int[] orders = {R.string.MARKET_ORDER_BY_PLAYER_POSITION, R.string.MARKET_ORDER_BY_PLAYER_VALUE,
            R.string.MARKET_ORDER_BY_SALE_VALUE, R.string.MARKET_ORDER_BY_VALUATION, R.string.MARKET_ORDER_BY_DATE};
        // Sort keys for each order: guards first, then value, sale value and valuation descending
        // through negation. Valuation is scaled by 10 and rounded, so 7.34 becomes -73 and
        // valuations that round alike tie. The date order uses a constant key.
        List<ToIntFunction<Player>> keys = List.of(p -> p.isGuard() ? 0 : 1, p -> -p.getValue(), p -> -p.getSaleValue(),
                p -> Math.round(-p.getValuation() * 10), p -> 0);

        for (int k = 0; k < orders.length; k++) {
            shadowOf(market).clickMenuItem(R.id.menu_market_action_sort);
            AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < sort.getListView().getCount(); i++) {
                titles.add(sort.getListView().getItemAtPosition(i).toString());
            }
            ViewGroup decor = (ViewGroup) market.getWindow().getDecorView();
            int views = decor.getChildCount();
            // The order is clicked by its title, so the dialog's item order does not matter.
            shadowOf(sort).clickOnItem(titles.indexOf(market.getString(orders[k])));
            // Choosing an order adds one view to the decor, and it must be gone again before the
            // list is read.
            assertEquals(views + 1, decor.getChildCount());
            Ui.until(() -> decor.getChildCount() == views);
            // Only the date order shows date headers.
            assertEquals(orders[k] == R.string.MARKET_ORDER_BY_DATE, !headers(market).isEmpty());
            List<Player> players = players(market);
            List<Player> sorted = new ArrayList<>(players);
            // List.sort is stable, so ties keep the shown order. The assertion checks only that
            // keys never decrease, and the date order's constant key checks nothing beyond the
            // headers.
            sorted.sort(Comparator.comparingInt(keys.get(k)));
            assertEquals(market.getString(orders[k]), sorted, players);
        }
    }

    @Test
    public void leavingDuringTheFirstLoadAndComingBackOfflineLeavesNoLoadingOverlay() {
        Activity menu = Journey.leagueMenu("ana");
        // With the gate held, the market's first load is still running when the screen is left.
        // After the load completes and the app goes offline, coming back must not leave the
        // loading overlay.
        CountDownLatch gate = Ui.hold();
        Ui.tap(menu, R.id.league_menu_btnMarket);
        Activity market = Ui.next(menu);
        assertTrue(Ui.loading(market));
        Ui.leave(market);
        gate.countDown();
        Ui.finish();
        Ui.offline();
        Ui.comeBack(market);
        assertFalse(Ui.loading(market));
    }
}
