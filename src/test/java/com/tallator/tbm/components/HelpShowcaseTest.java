/*
 * Robolectric tests that drive the league menu and team screens against the TestServer rule and
 * check the first-time help overlays. A shown overlay holds back Back until it is closed, and
 * closing one clears its PREFERENCES_SHOW_HELP_ flag. The next overlay in a chain then appears,
 * and reopening the screen shows none. The help helper finds the overlay by walking the view tree
 * from the window's decor view. The close helper clicks that overlay's button and then idles, so
 * the dismissal and any chained overlay are applied before the next assertion.
 */
package com.tallator.tbm.components;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.league.LeagueMenuActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J73: the first-time help overlays, each shown until closed once, chains followed. */
@RunWith(RobolectricTestRunner.class)
public class HelpShowcaseTest {

    @Rule
    public TestServer server = new TestServer();

    /** The help overlay showing on the screen, or null. */
    private static ShowcaseView help(View view) {
        // Depth-first search: a shown ShowcaseView is returned at once, and a hidden one is passed
        // over, so a closed overlay still in the tree counts as none.
        if (view instanceof ShowcaseView && view.isShown()) {
            return (ShowcaseView) view;
        }
        // The loop condition also tests instanceof, so a plain view runs zero iterations and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ShowcaseView found = help(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void close(Activity activity) {
        // If no overlay is shown, help returns null and this call throws, so close also asserts
        // that an overlay is up.
        help(activity.getWindow().getDecorView()).findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button)
                .performClick();
        Ui.idle();
    }

    @Test
    public void theLeagueMenuHelpHoldsBackAndShowsOnce() {
        Activity menu = Journey.leagueMenu("novata");
        // Back while the overlay is showing must not finish the menu.
        menu.onBackPressed();
        assertFalse(menu.isFinishing());

        close(menu);
        assertNull(help(menu.getWindow().getDecorView()));
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        // A fresh menu instance proves the closed state was persisted rather than kept in the old
        // activity.
        Activity again = Ui.start(LeagueMenuActivity.class, new Intent(menu, LeagueMenuActivity.class));
        assertNull(help(again.getWindow().getDecorView()));
    }

    /** My team's blackboard: workout, tactic, confirm starters, then the team and its budget. */
    @Test
    public void theTeamHelpChainRunsInOrderOnce() {
        Activity menu = Journey.leagueMenu("entrenadora");
        close(menu);
        Ui.tap(menu, R.id.league_menu_btnTeam);
        Activity team = Ui.next(menu);
        Ui.tap(team, R.id.team_btnPlayers);
        Ui.tap(team, R.id.team_btnBlackboard);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(team);
        // Order matters: each flag must be true before its close and false after, which proves the
        // overlays come one at a time in exactly this order.
        for (String help : new String[] {"TEAM_WORKOUT", "TEAM_TACTIC", "TEAM_CONFIRM_STARTERS", "TEAM", "TEAM_BUDGET"}) {
            // A default of true means a missing key counts as help not yet seen.
            assertTrue(help, preferences.getBoolean("PREFERENCES_SHOW_HELP_" + help, true));
            close(team);
            assertFalse(help, preferences.getBoolean("PREFERENCES_SHOW_HELP_" + help, true));
        }
        assertNull(help(team.getWindow().getDecorView()));
        Ui.tap(team, R.id.team_btnPlayers);
        Ui.tap(team, R.id.team_btnBlackboard);
        assertNull(help(team.getWindow().getDecorView()));
    }
}
