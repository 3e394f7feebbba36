/*
 * Tests the password reminder form opened from the login screen's remind link. A known e-mail gets
 * the sent toast and the login form returns. An empty, malformed or unknown address each get their
 * own message. When offline the form stays, and leaving mid-request clears the loading overlay
 * while the form stays on screen.
 */
package com.tallator.tbm.intro;

import android.app.Activity;

import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemindFragmentTest {

    @Rule
    public TestServer server = new TestServer();

    /** J4: the reminder is sent and the login form comes back. */
    @Test
    public void theReminderIsSentAndTheLoginFormComesBack() {
        Journey.register("olga", "secreto");
        Activity intro = Ui.launch();
        Ui.tap(intro, R.id.login_email_txtRemind);

        Ui.type(intro, R.id.remember_editEmail, "olga@example.com");
        Ui.tap(intro, R.id.remember_btnRemind);

        assertEquals(intro.getString(R.string.INTRO_PASSWORD_SENT), Ui.toast());
        // Idles so any pending fragment change runs before checking that the reminder field has
        // left the view tree.
        Ui.idle();
        assertNull(intro.findViewById(R.id.remember_editEmail));
        assertTrue(intro.findViewById(R.id.login_email_btnLogin).isShown());
    }

    @Test
    public void theRemindChecksShowTheirMessagesAndAnUnknownEmailTheServers() {
        Activity intro = Ui.launch();
        Ui.tap(intro, R.id.login_email_txtRemind);

        Ui.tap(intro, R.id.remember_btnRemind);
        assertEquals(intro.getString(R.string.INTRO_ERROR_NO_EMAIL), Ui.toast());
        // An address with nothing after the at sign fails the local format check.
        Ui.type(intro, R.id.remember_editEmail, "olga@");
        Ui.tap(intro, R.id.remember_btnRemind);
        assertEquals(intro.getString(R.string.INTRO_ERROR_INVALID_EMAIL), Ui.toast());
        Ui.type(intro, R.id.remember_editEmail, "nadie@example.com");
        Ui.tap(intro, R.id.remember_btnRemind);
        // A well-formed but unregistered address reaches the server, and its message is shown
        // verbatim.
        assertEquals("There is no account with that e-mail", Ui.toast());

        Ui.offline();
        Ui.tap(intro, R.id.remember_btnRemind);
        assertEquals(intro.getString(R.string.UTIL_OFFLINE), Ui.toast());
        // After the offline error the form stays open so the user can try again.
        assertTrue(intro.findViewById(R.id.remember_editEmail).isShown());
    }

    @Test
    public void leavingWhileRemindingTakesTheLoadingOverlayAway() {
        Journey.register("olga", "secreto");
        Activity intro = Ui.launch();
        Ui.tap(intro, R.id.login_email_txtRemind);
        Ui.type(intro, R.id.remember_editEmail, "olga@example.com");
        Ui.tapAndLeave(intro, R.id.remember_btnRemind);
        Ui.comeBack(intro);
        assertFalse(Ui.loading(intro));
        // After coming back, the reminder form is still shown rather than the login form.
        assertTrue(intro.findViewById(R.id.remember_editEmail).isShown());
    }
}
