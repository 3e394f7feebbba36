package com.tallator.tbm;

import android.app.Activity;

import com.tallator.tbm.league.LeagueMenuActivity;
import com.tallator.tbm.league.LeagueSelectionActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ways a user gets from the launcher to the screens, through the app's own forms. */
public final class Journey {

    /** From the launcher: the register form, filled in for a new account and not yet sent. */
    public static Activity registerForm(String user, String password) {
        Activity intro = Ui.launch();
        Ui.tap(intro, R.id.login_email_btnRegister);
        Ui.type(intro, R.id.register_editUser, user);
        Ui.type(intro, R.id.register_editEmail, user + "@example.com");
        Ui.type(intro, R.id.register_editPassword, password);
        return intro;
    }

    /** From the launcher: registers a new account with the register form; ends on my leagues. */
    public static Activity register(String user, String password) {
        Activity intro = registerForm(user, password);
        Ui.tap(intro, R.id.register_btnRegister);
        Ui.until(intro::isFinishing);
        Activity leagues = Ui.next(intro);
        assertTrue(leagues instanceof LeagueSelectionActivity);
        return leagues;
    }

    /** From my leagues: creates a public league with my team in it; ends on its league menu. */
    public static Activity createLeague(Activity leagues, String league, String team) {
        shadowOf(leagues).clickMenuItem(R.id.menu_my_leagues_action_add);
        Activity create = Ui.next(leagues);
        Ui.type(create, R.id.league_create_or_join_editLeagueName, league);
        Ui.tap(create, R.id.league_create_or_join_layoutCheckbox);
        Ui.type(create, R.id.league_create_or_join_editTeamName, team);
        Ui.tap(create, R.id.league_create_or_join_btnCreate);
        Ui.until(create::isFinishing);
        Activity menu = Ui.next(create);
        assertTrue(menu instanceof LeagueMenuActivity);
        return menu;
    }

    /** A new user with a league of its own: from the launcher to the league menu. */
    public static Activity leagueMenu(String user) {
        return createLeague(register(user, "secreto"), "Liga de " + user, "Equipo de " + user);
    }
}
