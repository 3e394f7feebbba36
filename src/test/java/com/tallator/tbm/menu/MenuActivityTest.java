package com.tallator.tbm.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;

import com.tallator.tbm.Journey;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** Taps a drawer entry on my leagues; returns the activity it asked to start. */
    private static Intent tapInDrawer(Activity leagues, int id) {
        ((DrawerLayout) leagues.findViewById(R.id.drawer_root)).openDrawer(GravityCompat.START, false);
        Ui.tap(leagues, id);
        return shadowOf(leagues).getNextStartedActivity();
    }

    /** J67: the drawer's header shows who is logged in and the version. */
    @Test
    public void theDrawerShowsTheUserAndTheVersion() {
        Activity leagues = Journey.register("rita", "secreto");
        ((DrawerLayout) leagues.findViewById(R.id.drawer_root)).openDrawer(GravityCompat.START, false);

        assertEquals("rita", Ui.text(leagues, R.id.menu_txtUsername));
        assertEquals(leagues.getString(R.string.MENU_VERSION, "1.0"), Ui.text(leagues, R.id.menu_txtVersion));
    }

    /** J60: the complete rules in the user's language. */
    @Test
    public void rulesLoadTheCompleteRulesForTheLanguage() {
        Activity leagues = Journey.register("rita", "secreto");
        Ui.tap(leagues, R.id.menu_txtRules);
        Activity rules = Ui.next(leagues);

        assertTrue(rules instanceof RulesActivity);
        assertTrue(leagues.isFinishing());
        assertEquals("http://www.game.example/reglas/en/index.html",
                shadowOf((WebView) rules.findViewById(R.id.rules_webView)).getLastLoadedUrl());
    }

    /** J66: the thanks text from the assets, read as windows-1252. */
    @Test
    public void thanksShowTheThanksText() {
        Activity leagues = Journey.register("rita", "secreto");
        Ui.tap(leagues, R.id.menu_txtThanks);
        Activity thanks = Ui.next(leagues);

        assertTrue(thanks instanceof ThanksActivity);
        assertTrue(Ui.text(thanks, R.id.thanks_txtThanks).startsWith("¡Gracias por jugar a TBM, el mánager de baloncesto!\n"));
    }

    /** J61: an e-mail chooser to the feedback address with the user in the subject. */
    @Test
    public void feedbackOpensAnEmailChooserWithTheSubject() {
        Activity leagues = Journey.register("rita", "secreto");
        Intent chooser = tapInDrawer(leagues, R.id.menu_txtFeedback);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"feedback@game.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(leagues.getString(R.string.FEEDBACK_SUBJECT, "rita"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** J62, J64, J65: rate the app, the game's Twitter and Facebook pages open in the browser when no app is there. */
    @Test
    public void theDrawerLinksOpenTheirPagesInTheBrowser() {
        Activity leagues = Journey.register("rita", "secreto");
        int[] entries = {R.id.menu_txtRateApp, R.id.menu_txtTwitter, R.id.menu_txtFacebook};
        int[] browserUrls = {R.string.TBM_GOOGLE_PLAY_BROWSER_URL, R.string.TBM_TWITTER_BROWSER_URL, R.string.TBM_FACEBOOK_BROWSER_URL};
        for (int i = 0; i < entries.length; i++) {
            Intent page = tapInDrawer(leagues, entries[i]);

            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(leagues.getString(browserUrls[i]), page.getDataString());
        }
    }

    /** J62, J64, J65: where the store, Twitter and Facebook apps are installed, the links open in them. */
    @Test
    public void installedAppsOpenTheLinks() {
        Activity leagues = Journey.register("rita", "secreto");
        int[] entries = {R.id.menu_txtRateApp, R.id.menu_txtTwitter, R.id.menu_txtFacebook};
        int[] appUrls = {R.string.TBM_GOOGLE_PLAY_APP_URL, R.string.TBM_TWITTER_APP_URL, R.string.TBM_FACEBOOK_APP_URL};
        for (int i = 0; i < entries.length; i++) {
            String url = leagues.getString(appUrls[i]);
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "app" + i;
            app.activityInfo.name = "app" + i + ".Main";
            shadowOf(MyApplication.getAppContext().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), app);

            assertEquals(url, tapInDrawer(leagues, entries[i]).getDataString());
        }
    }
}
