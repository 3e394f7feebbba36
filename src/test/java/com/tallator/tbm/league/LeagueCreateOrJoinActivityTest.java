/*
 * Tests the create-or-join league form. createForm opens the form from the leagues menu action,
 * submit taps its button and returns the toast, and leagueWithAPasswordForm fills in a private
 * league for a newly registered user. The tests check that a created league opens its menu and can
 * be found and joined through LeagueService by a second user. They also check each field and the
 * connection, the server's password checks on the join path, and that leaving mid-request clears
 * the loading overlay. Steps.freshStart runs before each test.
 */
package com.tallator.tbm.league;

import android.app.Activity;
import android.widget.ListView;

import com.tallator.tbm.Journey;
import com.tallator.tbm.R;
import com.tallator.tbm.TestServer;
import com.tallator.tbm.Ui;
import com.tallator.tbm.data.League;
import com.tallator.tbm.service.league.LeagueService;
import com.tallator.tbm.service.login.LoginService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeagueCreateOrJoinActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Before
    public void setUp() {
        Steps.freshStart();
    }

    private static Activity createForm(Activity leagues) {
        // The add action in the options menu opens the form as a new activity.
        shadowOf(leagues).clickMenuItem(R.id.menu_my_leagues_action_add);
        return Ui.next(leagues);
    }

    private static String submit(Activity form) {
        Ui.tap(form, R.id.league_create_or_join_btnCreate);
        return Ui.toast();
    }

    /** A new user's create form, filled in for the league "Liga Clave" with the password "clave". */
    private static Activity leagueWithAPasswordForm() {
        Activity create = createForm(Journey.register("ana", "secreto"));
        Ui.type(create, R.id.league_create_or_join_editLeagueName, "Liga Clave");
        Ui.type(create, R.id.league_create_or_join_editLeaguePass, "clave");
        Ui.type(create, R.id.league_create_or_join_editTeamName, "Ana");
        return create;
    }

    @Test
    public void createsALeagueWithAPasswordThatAnotherUserFindsAndJoins() {
        Activity create = leagueWithAPasswordForm();
        Ui.tap(create, R.id.league_create_or_join_btnCreate);
        Ui.until(create::isFinishing);
        Activity menu = Ui.next(create);
        assertTrue(menu instanceof LeagueMenuActivity);
        assertEquals("Liga Clave", Ui.text(menu, R.id.toolbar_txtTitle));

        // Registers the second user directly through the service, without going through the UI.
        assertTrue(LoginService.getInstance().registerUser("bob", "bob@example.com", "secreto", null));
        List<League> found = LeagueService.getInstance().searchLeagues("Clave", null);
        // A search on part of the name finds exactly one league, and it is not public because it
        // was given a password.
        assertEquals(1, found.size());
        assertFalse(found.get(0).isPublic());
        assertTrue(LeagueService.getInstance().joinLeague(found.get(0).getLeagueId(), "clave", "Bob").getResult());
    }

    @Test
    public void createChecksNamePasswordTeamAndConnection() {
        Activity create = createForm(Journey.register("ana", "secreto"));
        // Checks run league name, then password, then team name; a team name of only spaces counts
        // as empty.
        assertEquals(create.getString(R.string.LEAGUE_CREATE_OR_JOIN_LEAGUE_NAME_REQUIRED), submit(create));
        Ui.type(create, R.id.league_create_or_join_editLeagueName, "Liga Clave");
        assertEquals(create.getString(R.string.LEAGUE_CREATE_OR_JOIN_LEAGUE_PASS_REQUIRED), submit(create));
        Ui.type(create, R.id.league_create_or_join_editLeaguePass, "clave");
        Ui.type(create, R.id.league_create_or_join_editTeamName, "   ");
        assertEquals(create.getString(R.string.LEAGUE_CREATE_OR_JOIN_TEAM_NAME_REQUIRED), submit(create));

        // Tapping the checkbox row clears the password and disables its field, so the password
        // check no longer blocks the submit.
        Ui.tap(create, R.id.league_create_or_join_layoutCheckbox);
        assertEquals("", Ui.text(create, R.id.league_create_or_join_editLeaguePass));
        assertFalse(create.findViewById(R.id.league_create_or_join_editLeaguePass).isEnabled());
        Ui.type(create, R.id.league_create_or_join_editTeamName, "Ana");
        Ui.offline();
        assertEquals(create.getString(R.string.UTIL_OFFLINE), submit(create));
        assertFalse(create.isFinishing());
    }

    @Test
    public void joinChecksTheTeamNameAndTheServerThePassword() {
        Steps.userWithLeague("bob", "Liga Privada", "clave");
        Activity leagues = Journey.register("ana", "secreto");
        shadowOf(leagues).clickMenuItem(R.id.menu_my_leagues_action_search);
        Activity search = Ui.next(leagues);
        ListView list = search.findViewById(R.id.league_search_listLeagues);
        // Waits until both rows have loaded, then taps row 1, the second.
        Ui.until(() -> list.getCount() == 2);
        Steps.tapRow(list, 1);
        Activity join = Ui.next(search);

        Ui.type(join, R.id.league_create_or_join_editTeamName, "  ");
        assertEquals(join.getString(R.string.LEAGUE_CREATE_OR_JOIN_TEAM_NAME_REQUIRED), submit(join));
        // Spaces around the name pass the check; the last assertion shows the team is saved as
        // "Ana".
        Ui.type(join, R.id.league_create_or_join_editTeamName, " Ana ");
        // With a valid team name the join reaches the server, which first asks for the private
        // league's password and then rejects a wrong one.
        assertEquals("This league is private: enter its password", submit(join));
        Ui.type(join, R.id.league_create_or_join_editLeaguePass, "mala");
        assertEquals("Wrong league password", submit(join));
        Ui.type(join, R.id.league_create_or_join_editLeaguePass, "clave");
        Ui.tap(join, R.id.league_create_or_join_btnCreate);
        Ui.until(join::isFinishing);

        // The joined league is the first in Ana's list, and its team has the trimmed name.
        assertEquals("Ana", LeagueService.getInstance().getMyLeagues(null).get(0).getMyTeam().getName());
    }

    @Test
    public void leavingWhileCreatingTakesTheLoadingOverlayAway() {
        Activity create = leagueWithAPasswordForm();
        // Leaves while the create request runs; on return the overlay must be gone.
        Ui.tapAndLeave(create, R.id.league_create_or_join_btnCreate);
        Ui.comeBack(create);
        assertFalse(Ui.loading(create));
    }
}
