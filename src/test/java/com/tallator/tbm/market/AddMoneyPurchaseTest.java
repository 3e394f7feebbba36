/*
 * Follows buying money from the market's toolbar, through the purchase dialog, to the store's
 * failing answer. It checks the error toast, that the dialog stays open and that the shown money
 * does not change. A TestServer rule backs the journey to the league menu and the market.
 */
package com.tallator.tbm.market;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J56: buy money from the toolbar's money, up to the store's (unpaid) answer. */
@RunWith(RobolectricTestRunner.class)
public class AddMoneyPurchaseTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void buyingMoneyFromTheToolbarEndsUnpaidAndGrantsNothing() {
        Activity menu = Journey.leagueMenu("ahorradora");
        Ui.tap(menu, R.id.league_menu_btnMarket);
        Activity market = Ui.next(menu);
        // The money before buying, compared at the end to show that nothing was added.
        String money = Ui.text(market, R.id.toolbar_txtMoneyValue);

        Ui.tap(market, R.id.toolbar_layoutMoney);
        // The purchase dialog is read only once it exists.
        Ui.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(market.getString(R.string.IAP_ADD_MONEY_TITLE),
                ((TextView) dialog.findViewById(R.id.dialog_iap_txtTitle)).getText().toString());
        // The buy button shows the store's formatted price.
        assertEquals("7,99 €", ((TextView) dialog.findViewById(R.id.dialog_iap_btnBuy)).getText().toString());
        dialog.findViewById(R.id.dialog_iap_btnBuy).performClick();

        assertEquals(market.getString(R.string.UTIL_ERROR_IN_PURCHASE), Ui.toast());
        // A failed purchase keeps the dialog up, so the user can try again.
        assertTrue(dialog.isShowing());
        assertEquals(money, Ui.text(market, R.id.toolbar_txtMoneyValue));
    }
}
