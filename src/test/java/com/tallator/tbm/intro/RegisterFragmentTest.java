/*
 * Tests the registration form reached from the login screen. A registered account lands on the
 * leagues list, and a later launch finds the login form prefilled with its name and password. The
 * form's local checks, a taken-name error from the server, the offline message, Back to the login
 * form and leaving mid-request are each checked through a toast or the visible state.
 */
package com.tallator.tbm.intro;

import android.app.Activity;

import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.league.LeagueSelectionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    @Rule
    public TestServer server = new TestServer();

    /** J3: the new account lands on my leagues and, from a new start, logs in with its form prefilled. */
    @Test
    public void aNewAccountOpensMyLeaguesAndCanThenLogIn() {
        Journey.register("nuria", "secreto");

        Activity intro = Ui.launch();
        // Both fields are prefilled after a fresh launch, so registration must have stored the
        // account's name and password.
        assertEquals("nuria", Ui.text(intro, R.id.login_email_editUser));
        assertEquals("secreto", Ui.text(intro, R.id.login_email_editPassword));
        Ui.tap(intro, R.id.login_email_btnLogin);
        Ui.until(intro::isFinishing);
        assertTrue(Ui.next(intro) instanceof LeagueSelectionActivity);
    }

    @Test
    public void theRegisterChecksShowTheirMessagesAndATakenNameTheServers() {
        Journey.register("nuria", "secreto");
        Activity intro = Ui.launch();
        Ui.tap(intro, R.id.login_email_btnRegister);

        // Checks go user, then e-mail, then e-mail format, then password, and the first failing
        // field stops the request with its toast.
        Ui.tap(intro, R.id.register_btnRegister);
        assertEquals(intro.getString(R.string.INTRO_ERROR_NO_USER), Ui.toast());
        Ui.type(intro, R.id.register_editUser, "nuria");
        Ui.tap(intro, R.id.register_btnRegister);
        assertEquals(intro.getString(R.string.INTRO_ERROR_NO_EMAIL), Ui.toast());
        // Each address is rejected locally: no at sign, two at signs, a space, an empty local
        // part, no dot in the domain, or an empty label before or after the dot.
        for (String email : new String[] {"nuria", "a@b@c.es", "nu ria@c.es", "@c.es", "nuria@es", "nuria@.es", "nuria@c."}) {
            Ui.type(intro, R.id.register_editEmail, email);
            Ui.tap(intro, R.id.register_btnRegister);
            // The address is the assertion message, so a failure names the one that was accepted.
            assertEquals(email, intro.getString(R.string.INTRO_ERROR_INVALID_EMAIL), Ui.toast());
        }
        Ui.type(intro, R.id.register_editEmail, "otra@example.com");
        Ui.tap(intro, R.id.register_btnRegister);
        assertEquals(intro.getString(R.string.INTRO_ERROR_NO_PASSWORD), Ui.toast());

        Ui.type(intro, R.id.register_editPassword, "secreto");
        Ui.tap(intro, R.id.register_btnRegister);
        // With every field valid the request reaches the server, which rejects the name registered
        // above.
        assertEquals("That user name is already taken", Ui.toast());

        Ui.offline();
        Ui.type(intro, R.id.register_editUser, "otra");
        // The name is changed, so only the missing connection can stop this request.
        Ui.tap(intro, R.id.register_btnRegister);
        assertEquals(intro.getString(R.string.UTIL_OFFLINE), Ui.toast());
        assertFalse(intro.isFinishing());

        Ui.tap(intro, R.id.register_btnBack);
        // Back returns to the login form inside the same activity.
        assertTrue(intro.findViewById(R.id.login_email_btnLogin).isShown());
    }

    @Test
    public void leavingWhileRegisteringTakesTheLoadingOverlayAway() {
        Activity intro = Journey.registerForm("nuria", "secreto");
        Ui.tapAndLeave(intro, R.id.register_btnRegister);
        Ui.comeBack(intro);
        assertFalse(Ui.loading(intro));
        assertFalse(intro.isFinishing());
    }
}
