/*
 * Tests the e-mail and Facebook login on the intro screen against the TestServer rule. Most tests
 * register an account, launch the app, type into the form and tap, then wait for the intro to
 * finish and check that the next activity is the leagues list. The tests also check local
 * validation, server error toasts, the Crashlytics user after login, the token kept in
 * preferences, the permission advice dialog, and that leaving mid-request removes the loading
 * overlay. Some tests narrow LoginManager's granted permissions, and an after-method resets them.
 */
package com.tallator.tbm.intro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.league.LeagueSelectionActivity;
import com.tallator.tbm.util.facebook.MyFacebookUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginEmailFragmentTest {

    @Rule
    public TestServer server = new TestServer();

    @After
    public void grantAllFacebookPermissions() {
        // Null restores the default grant, so a test that removed the e-mail permission cannot
        // affect the next one.
        LoginManager.setGrantedPermissions(null);
    }

    /** J1 and J76: the form logs a registered account in; the crash reporter then knows the user. */
    @Test
    public void logInOpensMyLeaguesAndSetsTheCrashReporterUser() {
        Journey.register("lola", "secreto");
        // Clears the crash reporter's user first, so the assertions below can only pass if the
        // login sets it.
        Crashlytics.setUserIdentifier(null);
        Crashlytics.setUserName(null);
        Crashlytics.setUserEmail(null);
        Activity intro = Ui.launch();

        Ui.type(intro, R.id.login_email_editUser, "lola");
        Ui.type(intro, R.id.login_email_editPassword, "secreto");
        Ui.tap(intro, R.id.login_email_btnLogin);
        // Login is asynchronous, and the intro finishing marks the hand-over to the next screen.
        Ui.until(intro::isFinishing);

        assertTrue(Ui.next(intro) instanceof LeagueSelectionActivity);
        assertEquals(String.valueOf(SessionData.getInstance().getUser().getUserId()), Crashlytics.getUserIdentifier());
        assertEquals("lola", Crashlytics.getUserName());
        // The e-mail is the one held on the test server for the account registered above.
        assertEquals("lola@example.com", Crashlytics.getUserEmail());
    }

    @Test
    public void theLoginChecksShowTheirMessagesAndAWrongPasswordTheServers() {
        Journey.register("lola", "secreto");
        Activity intro = Ui.launch();
        // Checks run user first, then password, each stopping the login with its toast; an empty
        // user is caught first.
        Ui.type(intro, R.id.login_email_editUser, "");
        Ui.tap(intro, R.id.login_email_btnLogin);
        assertEquals(intro.getString(R.string.INTRO_ERROR_NO_USER), Ui.toast());

        Ui.type(intro, R.id.login_email_editUser, "lola");
        Ui.type(intro, R.id.login_email_editPassword, "");
        Ui.tap(intro, R.id.login_email_btnLogin);
        assertEquals(intro.getString(R.string.INTRO_ERROR_NO_PASSWORD), Ui.toast());

        Ui.type(intro, R.id.login_email_editPassword, "otra");
        Ui.tap(intro, R.id.login_email_btnLogin);
        // A wrong password gets through the local checks, and the server's message is shown
        // verbatim.
        assertEquals("Wrong password", Ui.toast());

        // Offline, the same tap gives the offline toast and the intro stays open.
        Ui.offline();
        Ui.tap(intro, R.id.login_email_btnLogin);
        assertEquals(intro.getString(R.string.UTIL_OFFLINE), Ui.toast());
        assertFalse(intro.isFinishing());
    }

    /** J2: the Facebook account signs in and the game server logs its token in. */
    @Test
    public void facebookLogInOpensMyLeagues() {
        Activity intro = Ui.launch();

        Ui.tap(intro, R.id.login_email_btnFacebook);
        Ui.until(intro::isFinishing);

        assertTrue(Ui.next(intro) instanceof LeagueSelectionActivity);
        // The name and the token come from the test server and the LoginManager used in these
        // tests.
        assertEquals("fb1000001", SessionData.getInstance().getUser().getName());
        assertEquals(LoginManager.TOKEN, PreferenceManager.getDefaultSharedPreferences(intro)
                .getString(LoginEmailFragment.PREFERENCES_ACCESS_TOKEN, null));
    }

    /** J2: without the e-mail permission the advice asks again; No signs out, Yes retries. */
    @Test
    public void aFacebookTokenWithoutEmailGetsTheAdvice() {
        // Only public_profile is granted, so the token lacks e-mail and the advice dialog appears
        // instead of a login.
        LoginManager.setGrantedPermissions(Collections.singleton("public_profile"));
        Activity intro = Ui.launch();

        Ui.tap(intro, R.id.login_email_btnFacebook);
        AlertDialog advice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(intro.getString(R.string.INTRO_FACEBOOK_PERMISSIONS_ADVICE), shadowOf(advice).getMessage());
        // No signs out: afterwards there is no current token and none is stored in preferences.
        advice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(intro).contains(MyFacebookUtils.FACEBOOK_ACCESS_TOKEN));
        assertFalse(intro.isFinishing());

        Ui.tap(intro, R.id.login_email_btnFacebook);
        // The grant is restored before Yes, so the retried login gets e-mail and goes through.
        LoginManager.setGrantedPermissions(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.until(intro::isFinishing);
        assertTrue(Ui.next(intro) instanceof LeagueSelectionActivity);
    }

    @Test
    public void leavingWhileLoggingInTakesTheLoadingOverlayAway() {
        Journey.register("lola", "secreto");
        Activity intro = Ui.launch();
        Ui.type(intro, R.id.login_email_editUser, "lola");
        Ui.type(intro, R.id.login_email_editPassword, "secreto");
        // tapAndLeave starts the login and leaves the screen before it completes; after comeBack
        // the overlay must be gone and the intro still open.
        Ui.tapAndLeave(intro, R.id.login_email_btnLogin);
        Ui.comeBack(intro);
        assertFalse(Ui.loading(intro));
        assertFalse(intro.isFinishing());
    }
}
