/*
 * Tests the rate-the-app prompt on the leagues screen, where each return to the screen counts as a
 * visit. visitAgain returns to the screen through the drawer's thanks page and Back, and
 * voteDialog yields the latest dialog only if it is a VoteDialog that is still showing. answer
 * clicks one of the prompt's buttons and asserts that the prompt closed. The visit count and the
 * show flag live in default preferences, and the test writes them directly to jump ahead to later
 * visits.
 */
package com.tallator.tbm.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoteDialogTest {

    @Rule
    public TestServer server = new TestServer();

    /** My leagues again, as the user gets back to it: through the drawer's thanks and Back. */
    private static Activity visitAgain(Activity leagues) {
        Ui.tap(leagues, R.id.menu_txtThanks);
        Activity thanks = Ui.next(leagues);
        thanks.onBackPressed();
        return Ui.next(thanks);
    }

    private static Dialog voteDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Other dialogs and dismissed ones give null, so null means no prompt is on screen now.
        return dialog instanceof VoteDialog && dialog.isShowing() ? dialog : null;
    }

    private static void answer(int button) {
        voteDialog().findViewById(button).performClick();
        Ui.idle();
        assertNull(voteDialog());
    }

    /** J63: the prompt shows on visits 2, 4, 8, 12…; remind later, vote and don't show. */
    @Test
    public void thePromptShowsOnItsVisitsAndTakesItsThreeAnswers() {
        Activity leagues = Journey.register("vera", "secreto");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(leagues);
        // The first visit, right after registering, brings no prompt.
        assertNull(voteDialog());

        // Second visit shows the prompt and is answered with remind later; the third shows none;
        // the fourth shows it again and is answered with vote.
        leagues = visitAgain(leagues);
        answer(R.id.dialog_vote_btnRemindLater);
        leagues = visitAgain(leagues);
        assertNull(voteDialog());
        leagues = visitAgain(leagues);
        answer(R.id.dialog_vote_btnVoteApp);
        // Voting starts an activity whose data is the store URL from resources, and it turns the
        // show flag off.
        Intent play = shadowOf(leagues).getNextStartedActivity();
        assertEquals(leagues.getString(R.string.TBM_GOOGLE_PLAY_BROWSER_URL), play.getDataString());
        assertFalse(prefs.getBoolean("PREFERENCES_VOTE_DIALOG_SHOW", true));

        // With the flag off, jumping the count to 8 still brings no prompt, unlike the jump to 12
        // below once the flag is back on.
        prefs.edit().putInt("PREFERENCES_VOTE_DIALOG_COUNT", 8).commit();
        leagues = visitAgain(leagues);
        assertNull(voteDialog());

        prefs.edit().putBoolean("PREFERENCES_VOTE_DIALOG_SHOW", true).putInt("PREFERENCES_VOTE_DIALOG_COUNT", 12).commit();
        visitAgain(leagues);
        answer(R.id.dialog_vote_btnDontShow);
        assertFalse(prefs.getBoolean("PREFERENCES_VOTE_DIALOG_SHOW", true));
        // The visit raised the stored count from 12 to 13, and don't show leaves the flag false.
        assertEquals(13, prefs.getInt("PREFERENCES_VOTE_DIALOG_COUNT", 0));
    }
}
