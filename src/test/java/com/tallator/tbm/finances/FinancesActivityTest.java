/*
 * Tests the shop screen, which is started directly by intent on top of a user's league menu.
 * openShop waits until the shop's scroll view is shown. The tests then read store prices off the
 * buy buttons, pick a free agent from a list dialog and check the toast that each purchase path
 * shows. An after-method puts the SessionData enabled flag back to false after every test.
 */
package com.tallator.tbm.finances;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;

import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.data.Player;
import com.tallator.tbm.service.team.TeamService;
import com.tallator.tbm.util.inapp_purchase.IabManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J77: the shop, declared in the manifest and started by its intent (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class FinancesActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @After
    public void adsBack() {
        // JUnit runs this after each test even when the test fails, so the next test starts with
        // the flag false.
        SessionData.getInstance().setEnabled(false); // the session outlives a Robolectric test
    }

    private static Activity openShop(String user) {
        Activity menu = Journey.leagueMenu(user);
        Activity shop = Ui.start(FinancesActivity.class, new Intent(menu, FinancesActivity.class));
        // Waiting for the scroll view means the tests start only once the shop's content is on
        // screen.
        Ui.until(() -> shop.findViewById(R.id.finances_scroll).isShown());
        return shop;
    }

    @Test
    public void theShopShowsStorePricesAndFreeAgentsAndEndsUnpaid() {
        Activity shop = openShop("tendera");
        // The prices are compared as the buy buttons format them, with a decimal comma and a euro
        // sign.
        assertEquals("0,99 €", Ui.text(shop, R.id.finances_sixth_man_btnBuy));
        assertEquals("4,99 €", Ui.text(shop, R.id.finances_player_in_market_warning_btnBuy));
        assertEquals("8,99 €", Ui.text(shop, R.id.finances_no_ads_btnBuy));

        Ui.tap(shop, R.id.finances_player_in_market_warning_txtPlayer);
        Ui.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = picker.getListView().getAdapter();
        List<String> shown = new ArrayList<>();
        // Every row label of the picker is collected, so the whole list, order included, is
        // compared with TeamService's free agents.
        for (int i = 0; i < items.getCount(); i++) {
            shown.add(items.getItem(i).toString());
        }
        List<String> freeAgents = new ArrayList<>();
        for (Player p : TeamService.getInstance().getFreeAgents(shop)) {
            freeAgents.add(p.getName());
        }
        assertEquals(freeAgents, shown);
        // Picking row 1 rather than 0 shows that the choice really replaces the label.
        shadowOf(picker).clickOnItem(1);
        Ui.idle();
        assertEquals(shown.get(1), Ui.text(shop, R.id.finances_player_in_market_warning_txtPlayer));

        Ui.tap(shop, R.id.finances_player_in_market_warning_btnBuy);
        // In the test run the purchase ends with the purchase-error toast.
        assertEquals(shop.getString(R.string.UTIL_ERROR_IN_PURCHASE), Ui.toast());
    }

    @Test
    public void theShopAsksForAPlayerAndSellsNoAdsOnce() {
        Activity shop = openShop("indecisa");

        // With no player chosen, each player purchase stops early with its own message.
        Ui.tap(shop, R.id.finances_increase_clause_btnBuy);
        assertEquals(shop.getString(R.string.IAP_INCREASE_CLAUSE_NO_PLAYER), Ui.toast());
        Ui.tap(shop, R.id.finances_player_in_market_warning_btnBuy);
        assertEquals(shop.getString(R.string.IAP_PLAYER_IN_MARKET_WARNING_NO_PLAYER), Ui.toast());
        // Marks no-ads as bought in preferences before the tap, so the shop must read this flag
        // when the button is pressed.
        IabManager.saveNoAdsPurchasedInPreferences(true);
        Ui.tap(shop, R.id.finances_no_ads_btnBuy);
        assertEquals(shop.getString(R.string.IAP_NO_ADS_ALREADY_DONE), Ui.toast());
    }
}
