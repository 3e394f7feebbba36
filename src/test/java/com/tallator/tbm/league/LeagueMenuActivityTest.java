/*
 * Tests the league menu screen under Robolectric against a TestServer rule: the market-closing
 * countdown, the share dialog and the text each chosen app is sent, the rules page, the
 * tweet-for-money dialog, the bets button, and the countdown stopping and restarting across
 * leaving and coming back. Every test starts from Steps.freshStart. Most reach the menu through
 * Journey helpers, then act on its views, menu items and dialogs. Time moves only by idling the
 * paused main looper, which is why the countdown checks can expect an exact drop in seconds.
 */
package com.tallator.tbm.league;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.bets.BetsActivity;
import com.tallator.tbm.menu.RulesActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeagueMenuActivityTest {

    /**
     * Matches only a countdown with zero days left and captures hours, minutes and seconds as two
     * digits each. Any other text, such as the dash placeholder or the closed message, fails to
     * match.
     */
    private static final Pattern COUNTING = Pattern.compile("Cierre del mercado: 0 días, (\\d\\d):(\\d\\d):(\\d\\d)");

    @Rule
    public TestServer server = new TestServer();

    @Before
    public void setUp() {
        Steps.freshStart();
    }

    /**
     * Converts the shown countdown to seconds and fails the test if the text does not match
     * COUNTING. For 01:02:03 it returns 1*3600 + 2*60 + 3 = 3723.
     */
    private static long secondsLeft(Activity menu) {
        Matcher m = COUNTING.matcher(Ui.text(menu, R.id.league_menu_txtCountdown));
        assertTrue(m.matches());
        return Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
    }

    @Test
    public void countdownRunsToTheServersMarketClosingTime() {
        Activity menu = Journey.leagueMenu("ana");
        // The countdown is read only once it has switched to the counting form, since before that
        // it may still show another text.
        Ui.until(() -> COUNTING.matcher(Ui.text(menu, R.id.league_menu_txtCountdown)).matches());
        long before = secondsLeft(menu);

        // Idling the main looper for three seconds moves the clock forward by exactly that much. A
        // countdown ticking on the main thread must then read exactly three seconds less, with no
        // slack for rounding.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(before - 3, secondsLeft(menu));
    }

    @Test
    public void countdownShowsDashesWhileUnknownAndClosedOncePast() {
        Activity leagues = Journey.register("ana", "secreto");
        Activity first = Journey.createLeague(leagues, "Liga Reloj", "Reloj");
        Ui.until(() -> COUNTING.matcher(Ui.text(first, R.id.league_menu_txtCountdown)).matches());
        // From here on the app is offline, so what the two menus opened below show rests on the
        // stored preference the test edits.
        Ui.offline();
        Steps.comeBack(leagues);
        ListView list = leagues.findViewById(R.id.league_selection_listLeagues);

        // commit writes synchronously, so the key is already gone when the next menu reads it.
        // Without a closing time, the countdown shows its format string filled with four dashes.
        PreferenceManager.getDefaultSharedPreferences(leagues).edit().remove("PREFERENCES_MARKET_CLOSING_TIME").commit();
        Steps.tapRow(list, 0);
        Activity unknown = Ui.next(leagues);
        assertEquals(unknown.getString(R.string.LEAGUE_MENU_COUNTDOWN, "----"), Ui.text(unknown, R.id.league_menu_txtCountdown));

        // A closing time long in the past turns the countdown into the done message rather than a
        // negative count.
        PreferenceManager.getDefaultSharedPreferences(leagues).edit()
                .putString("PREFERENCES_MARKET_CLOSING_TIME", "2000-01-01 20:00:00").commit();
        Steps.tapRow(list, 0);
        Activity closed = Ui.next(leagues);
        assertEquals(closed.getString(R.string.LEAGUE_MENU_COUNTDOWN_DONE), Ui.text(closed, R.id.league_menu_txtCountdown));
    }

    /**
     * Builds a fake installed app for the share query: a label plus an activity in the given
     * package, named package + ".Share". For example, com.example.notes gets
     * com.example.notes.Share.
     */
    private static ResolveInfo app(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    /** Opens the share dialog with these apps installed; returns its list. */
    private static ListView share(Activity menu, ResolveInfo... apps) {
        // Each app must be registered for ACTION_SEND with type text/plain before the menu item is
        // clicked, because the dialog lists what the package manager resolves at that moment.
        for (ResolveInfo app : apps) {
            shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        }
        // clickMenuItem returns false if the menu has no such item, which would leave no share
        // dialog to read.
        assertTrue(shadowOf(menu).clickMenuItem(R.id.menu_league_menu_action_share));
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_listApps);
    }

    /** Taps an app of the share dialog; returns the text it is sent. */
    private static String sendTo(Activity menu, ListView list, int position, String packageName) {
        // A freshly built row view stands in for the tapped one, and the position doubles as the
        // item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // getNextStartedActivity also removes the intent from the queue, so consecutive sendTo
        // calls each see their own send.
        Intent sent = shadowOf(menu).getNextStartedActivity();
        assertEquals(packageName, sent.getComponent().getPackageName());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void sharesAPrivateLeagueWithItsPassword() {
        Activity leagues = Journey.register("eva", "secreto");
        shadowOf(leagues).clickMenuItem(R.id.menu_my_leagues_action_add);
        Activity form = Ui.next(leagues);
        Ui.type(form, R.id.league_create_or_join_editLeagueName, "Liga Clave");
        Ui.type(form, R.id.league_create_or_join_editLeaguePass, "clave");
        Ui.type(form, R.id.league_create_or_join_editTeamName, "Eva");
        Ui.tap(form, R.id.league_create_or_join_btnCreate);
        // Waits for the create form to finish before taking the activity it started.
        Ui.until(form::isFinishing);
        Activity menu = Ui.next(form);

        ListView list = share(menu, app("com.example.notes", "Notes"), app("com.twitter.android", "Twitter"),
                app("com.whatsapp", "WhatsApp"));
        assertEquals(menu.getString(R.string.LEAGUE_MENU_SHARE_TITLE, "Liga Clave"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_txtTitle)).getText().toString());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.share_row_txtApp)).getText().toString());
        }
        // Here the dialog lists the apps in the reverse of their registration order, so positions
        // 0 and 1 below are the last two apps registered.
        assertEquals(List.of("WhatsApp", "Twitter", "Notes"), labels);

        // A non-tweet app gets the long private message: the app name, the league name, its
        // password and both store links.
        assertEquals(menu.getString(R.string.LEAGUE_PRIVATE_SHARE_MESSAGE, menu.getString(R.string.app_name), "Liga Clave", "clave",
                menu.getString(R.string.GOOGLE_PLAY_URL), menu.getString(R.string.ITUNES_URL)), sendTo(menu, list, 0, "com.whatsapp"));
        // The tweet package gets the shorter tweet message: the league name, the password and the
        // web link instead of the store links.
        assertEquals(menu.getString(R.string.LEAGUE_PRIVATE_SHARE_MESSAGE_TWITTER, "Liga Clave", "clave",
                menu.getString(R.string.WEB_3BM_URL)), sendTo(menu, list, 1, "com.twitter.android"));
    }

    @Test
    public void sharesAPublicLeagueWithTwitterVariantsGettingTheTweet() {
        // This journey's league is public, so both messages below are the public variants, which
        // carry no password.
        Activity menu = Journey.leagueMenu("ana");
        // A package that only starts with the tweet app's package still gets the tweet text, and
        // it is listed ahead of the notes app, at position 0.
        ListView list = share(menu, app("com.example.notes", "Notes"), app("com.twitter.android.lite", "Twitter Lite"));

        assertEquals(menu.getString(R.string.LEAGUE_PUBLIC_SHARE_MESSAGE_TWITTER, "Liga de ana", menu.getString(R.string.WEB_3BM_URL)),
                sendTo(menu, list, 0, "com.twitter.android.lite"));
        assertEquals(menu.getString(R.string.LEAGUE_PUBLIC_SHARE_MESSAGE, menu.getString(R.string.app_name), "Liga de ana",
                menu.getString(R.string.GOOGLE_PLAY_URL), menu.getString(R.string.ITUNES_URL)), sendTo(menu, list, 1, "com.example.notes"));
    }

    @Test
    public void rulesOpenTheBasicRulesPage() {
        Activity menu = Journey.leagueMenu("ana");
        assertTrue(shadowOf(menu).clickMenuItem(R.id.menu_league_menu_action_rules));
        Activity rules = Ui.next(menu);
        assertTrue(rules instanceof RulesActivity);
        // Checks the exact page the WebView last loaded, not just that the rules screen opened.
        assertEquals("http://www.game.example/reglasbasicas/en/index.html",
                shadowOf((WebView) rules.findViewById(R.id.rules_webView)).getLastLoadedUrl());
    }

    @Test
    public void tweetForMoneyOpensItsDialogAndTheTweet() {
        Activity menu = Journey.leagueMenu("ana");
        assertTrue(shadowOf(menu).clickMenuItem(R.id.menu_league_menu_action_iap_twitter));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.IAP_ADD_MONEY_TWITTER_TITLE),
                ((TextView) dialog.findViewById(R.id.dialog_iap_txtTitle)).getText().toString());
        assertEquals(menu.getString(R.string.IAP_FREE), ((TextView) dialog.findViewById(R.id.dialog_iap_btnBuy)).getText().toString());

        // Tapping the free button dismisses the dialog and starts a view intent for a tweet. The
        // tweet's text must end with the hashtag and this session's own team id.
        dialog.findViewById(R.id.dialog_iap_btnBuy).performClick();
        assertFalse(dialog.isShowing());
        Intent tweet = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
        assertTrue(tweet.getData().getQueryParameter("text").endsWith("#TBM "
                + SessionData.getInstance().getLeague().getMyTeam().getTeamId()));
    }

    @Test
    public void betsOpenWhenActivatedOrShowTheirMessage() {
        Activity menu = Journey.leagueMenu("ana");
        Ui.tap(menu, R.id.league_menu_btnBets);
        // With bets active by default, the button opens the bets screen.
        assertTrue(Ui.next(menu) instanceof BetsActivity);

        // Adds a second user whose league has bets switched off on the server, keyed by the team
        // id that userWithLeague returns. Logging in as that user then waits for that league to be
        // listed.
        server.get().setBetsActivated(Steps.userWithLeague("bob", "Liga Norte", ""), false);
        Activity leagues = Steps.login("bob", "Liga Norte");
        Steps.tapRow(leagues.findViewById(R.id.league_selection_listLeagues), 0);
        Activity bobsMenu = Ui.next(leagues);
        Ui.tap(bobsMenu, R.id.league_menu_btnBets);
        // For this user the same button stays on the menu and shows the bets message as a toast.
        assertEquals(bobsMenu.getString(R.string.LEAGUE_MENU_BETS_MESSAGE), Ui.toast());
    }

    @Test
    public void leavingStopsTheCountdownAndComingBackRestartsItAndAClosingTimeFetchCutShort() {
        Activity menu = Journey.leagueMenu("ana");
        Ui.until(() -> COUNTING.matcher(Ui.text(menu, R.id.league_menu_txtCountdown)).matches());
        // After leaving, the text stays frozen through three seconds of idling, so the ticking has
        // stopped rather than just being hidden.
        Ui.leave(menu);
        String left = Ui.text(menu, R.id.league_menu_txtCountdown);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, Ui.text(menu, R.id.league_menu_txtCountdown));
        // Coming back resumes ticking, checked by the same exact three-second drop.
        Ui.comeBack(menu);
        long back = secondsLeft(menu);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(back - 3, secondsLeft(menu));

        // With the stored closing time removed, a new menu has to get it again. The held gate is
        // released only after that menu was left, so the answer lands in the background. The
        // countdown must still start once the menu comes back.
        PreferenceManager.getDefaultSharedPreferences(menu).edit().remove("PREFERENCES_MARKET_CLOSING_TIME").commit();
        CountDownLatch gate = Ui.hold();
        Activity again = Ui.start(LeagueMenuActivity.class, menu.getIntent());
        Ui.leave(again);
        gate.countDown();
        Ui.finish();
        Ui.comeBack(again);
        Ui.until(() -> COUNTING.matcher(Ui.text(again, R.id.league_menu_txtCountdown)).matches());
    }
}
