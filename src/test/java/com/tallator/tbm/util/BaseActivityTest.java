/*
 * Checks that stopping a screen saves the session and that recreating the application restores it.
 * The test keeps the token, stops the league menu, and wipes user, token, leagues and current
 * league from the SessionData singleton. It then reruns the application's onCreate and expects the
 * token, the league, and the user name on a newly started league list to come back.
 */
package com.tallator.tbm.util;

import android.app.Activity;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.data.League;
import com.tallator.tbm.league.LeagueSelectionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** J75: the session saved when a screen stops comes back when the app starts again. */
    @Test
    public void theSessionSavedOnStopIsRestoredAtTheNextStart() {
        Activity menu = Journey.leagueMenu("sara");
        String token = SessionData.getInstance().getToken();
        // Calling onStop directly triggers the save while the activity stays otherwise untouched.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(menu);

        // The asserts below read this same object after onCreate, so the restore must refill this
        // instance rather than replace it.
        SessionData session = SessionData.getInstance();
        session.setUser(null);
        session.setToken(null);
        session.setLeagues(new ArrayList<League>());
        session.setLeague(null);
        RuntimeEnvironment.getApplication().onCreate();

        assertEquals(token, session.getToken());
        assertEquals("Liga de sara", session.getLeague().getName());
        Activity leagues = Ui.start(LeagueSelectionActivity.class, null);
        assertEquals("sara", Ui.text(leagues, R.id.menu_txtUsername));
        ListView list = leagues.findViewById(R.id.league_selection_listLeagues);
        assertEquals("Liga de sara", ((League) list.getItemAtPosition(0)).getName());
    }
}
