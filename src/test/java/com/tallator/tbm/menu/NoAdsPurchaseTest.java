package com.tallator.tbm.menu;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.util.inapp_purchase.IabHelper;
import com.tallator.tbm.util.inapp_purchase.IabManager;
import com.tallator.tbm.util.inapp_purchase.Purchase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J58 (no ads from the drawer) and J57 (the purchase flow behind it), up to the store's answer. */
@RunWith(RobolectricTestRunner.class)
public class NoAdsPurchaseTest {

    @Rule
    public TestServer server = new TestServer();

    @After
    public void unpaidStoreAndAds() {
        IabHelper.setStore(null);
        SessionData.getInstance().setEnabled(false); // the session outlives a Robolectric test
    }

    /** From my leagues: drawer, "no ads", the product's dialog with its store price, buy. */
    private static Activity buyNoAds(String user) {
        Activity leagues = Journey.register(user, "secreto");
        ((DrawerLayout) leagues.findViewById(R.id.drawer_root)).openDrawer(GravityCompat.START, false);
        Ui.tap(leagues, R.id.menu_txtNoAds);
        Ui.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(leagues.getString(R.string.IAP_NO_ADS_TITLE), dialogText(R.id.dialog_iap_txtTitle));
        assertEquals("8,99 €", dialogText(R.id.dialog_iap_btnBuy));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_iap_btnBuy).performClick();
        return leagues;
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void removingAdsEndsUnpaidAndKeepsTheAds() {
        Activity leagues = buyNoAds("sinanuncios");

        assertEquals(leagues.getString(R.string.UTIL_ERROR_IN_PURCHASE), Ui.toast());
        assertFalse(IabManager.isNoAdsPurchased());
        assertEquals(View.VISIBLE, leagues.findViewById(R.id.league_selection_adView).getVisibility());
    }

    /** A paid purchase, right after the first login (no league opened yet: S3), is registered and granted. */
    @Test
    public void aPaidPurchaseWithNoLeagueIsRegisteredAndGranted() {
        SessionData.getInstance().setLeague(null); // a new process: app statics outlive a Robolectric test
        IabHelper.setStore((sku, payload) -> new Purchase(sku, "GPA.0001", 1L, payload, "token-1"));

        Activity leagues = buyNoAds("pagador");

        assertEquals(leagues.getString(R.string.IAP_NO_ADS_PURCHASED), Ui.toast()); // only on creamicropago's OK
        assertTrue(IabManager.isNoAdsPurchased());
        assertEquals(View.GONE, leagues.findViewById(R.id.league_selection_adView).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The payload: product, a 17-digit GMT stamp, user, my team (0 with no league) and the player. */
    @Test
    public void thePayloadNamesProductUserTeamAndPlayer() {
        Journey.leagueMenu("firmante");
        SessionData session = SessionData.getInstance();
        String user = "_" + session.getUser().getUserId() + "_";

        assertTrue(IabManager.createPurchaseDeveloperPayload("subir_clausula", 77)
                .matches("subir_clausula_\\d{17}" + user + session.getLeague().getMyTeam().getTeamId() + "_77"));
        session.setLeague(null);
        assertTrue(IabManager.createPurchaseDeveloperPayload("quitar_publicidad", -1)
                .matches("quitar_publicidad_\\d{17}" + user + "0_-1"));
    }
}
