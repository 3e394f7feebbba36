/*
 * Checks the login service's register and username log-in calls against the TestServer rule. Each
 * success is checked through the token and user it leaves in the SessionData singleton, and a
 * failed log-in must return false.
 */
package com.tallator.tbm.service.login;

import android.app.Activity;

import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void aRegisteredUserLogsInAndAWrongPasswordGetsTheServersMessage() {
        Activity activity = Ui.launch();
        LoginService service = LoginService.getInstance();

        assertTrue(service.registerUser("pau", "pau@example.com", "secreto", activity));
        String registerToken = SessionData.getInstance().getToken();
        assertNotNull(registerToken);

        // Clearing the token first means the next equality check proves the log-in set it again.
        // It also shows that register and log-in give the same token for one account.
        SessionData.getInstance().setToken(null);
        assertTrue(service.loginWithUsername("pau", "secreto", activity));
        assertEquals(registerToken, SessionData.getInstance().getToken());
        assertEquals("pau", SessionData.getInstance().getUser().getName());

        // The expected text is the server's own wording, not a string resource, so a wrong
        // password must carry the server's message through unchanged.
        assertFalse(service.loginWithUsername("pau", "otra", activity));
        assertEquals("Wrong password", Ui.toast());
    }
}
