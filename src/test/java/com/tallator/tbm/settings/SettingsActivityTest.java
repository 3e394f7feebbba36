/*
 * Exercises the settings screen, reached from the league list's profile entry. A saved e-mail,
 * notification flags and new password must reach the next log-in. Each local input check shows its
 * own resource message before anything is sent, while a wrong current password shows the server's
 * text. A save made offline leaves the session user unchanged, and leaving during a save must not
 * leave the loading overlay up.
 */
package com.tallator.tbm.settings;

import android.app.Activity;

import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.data.User;
import com.tallator.tbm.league.LeagueSelectionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Registers a new user through Journey.register and opens settings from the profile entry,
     * asserting the screen really is SettingsActivity, so every test starts there with a fresh
     * account.
     */
    private static Activity settingsOf(String user) {
        Activity leagues = Journey.register(user, "secreto");
        Ui.tap(leagues, R.id.menu_layoutProfile);
        Activity settings = Ui.next(leagues);
        assertTrue(settings instanceof SettingsActivity);
        return settings;
    }

    /**
     * All three fields are typed before the save tap; an empty string leaves a field blank, which
     * is how the validation cases below trigger each check.
     */
    private static void save(Activity settings, String email, String password, String newPassword) {
        Ui.type(settings, R.id.settings_editEmail, email);
        Ui.type(settings, R.id.settings_editPassword, password);
        Ui.type(settings, R.id.settings_editPasswordNew, newPassword);
        Ui.tap(settings, R.id.settings_btnSave);
    }

    /** J59: e-mail, flags and a new password are saved on the server; the next log-in takes them. */
    @Test
    public void savedSettingsReachTheServerAndTheNextLogIn() {
        Activity settings = settingsOf("pepa");
        assertEquals("pepa@example.com", Ui.text(settings, R.id.settings_editEmail));
        assertTrue(settings.findViewById(R.id.settings_imgPush).isShown());

        Ui.tap(settings, R.id.settings_checkboxPush);
        Ui.tap(settings, R.id.settings_checkboxEmails);
        save(settings, "pepa@correo.es", "secreto", "nueva");
        assertEquals(settings.getString(R.string.SETTINGS_PREFERENCES_SAVED), Ui.toast());

        Activity intro = Ui.launch();
        // A fresh launch is expected to prefill the changed password, so the login below uses the
        // saved credentials without typing anything.
        assertEquals("nueva", Ui.text(intro, R.id.login_email_editPassword));
        Ui.tap(intro, R.id.login_email_btnLogin);
        Ui.until(intro::isFinishing);
        assertTrue(Ui.next(intro) instanceof LeagueSelectionActivity);
        User user = SessionData.getInstance().getUser();
        assertEquals("pepa@correo.es", user.getEmail());
        // The two boxes tapped above come back false, while the untouched push-messages flag stays
        // true.
        assertFalse(user.getReceivePush());
        assertTrue(user.getReceivePushMessages());
        assertFalse(user.getReceiveEmails());
    }

    @Test
    public void theSettingsChecksShowTheirMessagesAndAWrongPasswordTheServers() {
        Activity settings = settingsOf("pepa");

        // The checks fire in order: empty e-mail, malformed e-mail ("pepa@correo" lacks a dot in
        // the domain), missing current password, then missing new password. Each case fills just
        // enough to get past the earlier ones.
        save(settings, "", "", "");
        assertEquals(settings.getString(R.string.SETTINGS_ERROR_NO_EMAIL), Ui.toast());
        save(settings, "pepa@correo", "", "");
        assertEquals(settings.getString(R.string.SETTINGS_ERROR_INVALID_EMAIL), Ui.toast());
        save(settings, "pepa@correo.es", "", "nueva");
        assertEquals(settings.getString(R.string.SETTINGS_ERROR_NO_PASSWORD), Ui.toast());
        save(settings, "pepa@correo.es", "secreto", "");
        assertEquals(settings.getString(R.string.SETTINGS_ERROR_NO_PASSWORD_NEW), Ui.toast());
        save(settings, "pepa@correo.es", "otra", "nueva");
        assertEquals("The current password is wrong", Ui.toast());

        Ui.offline();
        save(settings, "pepa@correo.es", "secreto", "nueva");
        assertEquals(settings.getString(R.string.UTIL_OFFLINE), Ui.toast());
        // The session still holds the registration e-mail, so a save that fails for lack of
        // network changes nothing locally.
        assertEquals("pepa@example.com", SessionData.getInstance().getUser().getEmail());
    }

    @Test
    public void leavingWhileSavingLeavesNoLoadingOverlay() {
        Activity settings = settingsOf("pepa");
        // Leaving right after the save tap and then returning must not leave the loading state
        // showing.
        Ui.tapAndLeave(settings, R.id.settings_btnSave);
        Ui.comeBack(settings);
        assertFalse(Ui.loading(settings));
    }
}
