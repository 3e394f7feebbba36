package com.tallator.tbm.intro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tallator.tbm.R;
import com.tallator.tbm.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J74: a link opens the login screen, whose Branch session gets the link's referring params. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void aLinkOpensTheLoginScreenWithItsReferringParams() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tbm://open?invita=pepe"));
        // resolveActivity matches the intent against the manifest's intent filters, so this fails
        // unless the scheme and host are declared for IntroActivity.
        assertEquals(IntroActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);

        Activity intro = Ui.start(IntroActivity.class, link);

        assertTrue(intro.findViewById(R.id.login_email_btnLogin).isShown());
        // Polls the log until an entry under that tag holds the JSON pair from the query, since
        // the params arrive asynchronously.
        Ui.until(() -> ShadowLog.getLogsForTag("BranchConfigTest").stream()
                .anyMatch(log -> log.msg.contains("\"invita\":\"pepe\"")));
    }
}
