/*
 * Builds intents for the league screens: one opens the league menu for a given league, the other
 * opens create-or-join with the league attached as an extra.
 */
package com.tallator.tbm.league;

import android.content.Intent;

import com.tallator.tbm.MyApplication;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.League;

public class LeagueIntents {

	public static Intent leagueMenuIntent(League league) {
		Intent intent = new Intent(MyApplication.getAppContext(), LeagueMenuActivity.class);
		// The menu intent carries no league extra, so building it stores the league in the session
		// singleton as a side effect.
		SessionData.getInstance().setLeague(league);
		return intent;
	}

	public static Intent createOrJoinIntent(League league) {
		Intent intent = new Intent(MyApplication.getAppContext(), LeagueCreateOrJoinActivity.class);
		intent.putExtra("EXTRA_LEAGUE", league);
		return intent;
	}
}
