package com.tallator.tbm.league;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.Ui;
import com.tallator.tbm.service.BaseResponse;
import com.tallator.tbm.service.league.CreateLeagueResponse;
import com.tallator.tbm.service.league.LeagueService;
import com.tallator.tbm.service.login.LoginService;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Steps the league tests share: a fresh start, a user made through the app's services, rows. */
final class Steps {

    /** As a new process: no leagues left in the session by an earlier test, no help overlays. */
    static void freshStart() {
        SessionData.getInstance().setLeagues(new ArrayList<>());
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit()
                .putBoolean("PREFERENCES_SHOW_HELP_LEAGUE_SELECTION", false)
                .putBoolean("PREFERENCES_SHOW_HELP_LEAGUE_MENU", false).commit();
    }

    /** A user registered through the app's service, with a league made on the server; its team id. */
    static int userWithLeague(String user, String league, String pass) {
        assertTrue(LoginService.getInstance().registerUser(user, user + "@example.com", "secreto", null));
        BaseResponse<CreateLeagueResponse> created = LeagueService.getInstance().createLeague(league, pass, "Equipo de " + user);
        assertTrue(created.getResult());
        return created.getData().getTeam().getTeamId();
    }

    /** From the launcher: the login form; ends on my leagues once they are loaded. */
    static Activity login(String user, String... leagues) {
        Activity intro = Ui.launch();
        Ui.type(intro, R.id.login_email_editUser, user);
        Ui.type(intro, R.id.login_email_editPassword, "secreto");
        Ui.tap(intro, R.id.login_email_btnLogin);
        Ui.until(intro::isFinishing);
        Activity mine = Ui.next(intro);
        Ui.until(() -> names(mine.findViewById(R.id.league_selection_listLeagues)).equals(List.of(leagues)));
        return mine;
    }

    /** The user comes back to a screen (e.g. Back from the next one). */
    static void comeBack(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.league_row_txtLeagueName)).getText().toString());
        }
        return names;
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        Ui.idle();
    }
}
