/*
 * Launches the app as a user would and checks that the first screen is IntroActivity, with all six
 * listed login controls shown and the login button labelled "Entrar".
 */
package com.tallator.tbm.intro;

import android.app.Activity;
import android.view.View;

import com.tallator.tbm.R;
import com.tallator.tbm.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void theStartShowsTheLoginScreenWithItsControls() {
        Activity activity = Ui.launch();

        assertTrue(activity instanceof IntroActivity);
        // isShown needs the view and each of its parents to be visible, so a hidden fragment
        // container fails the check as well.
        for (int id : new int[] {R.id.login_email_editUser, R.id.login_email_editPassword, R.id.login_email_txtRemind,
                R.id.login_email_btnLogin, R.id.login_email_btnRegister, R.id.login_email_btnFacebook}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals("Entrar", Ui.text(activity, R.id.login_email_btnLogin));
    }
}
