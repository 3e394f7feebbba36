/*
 * Builds an intent for TeamActivity using the application context, with the given team attached
 * under EXTRA_TEAM.
 */
package com.tallator.tbm.team;

import android.content.Intent;

import com.tallator.tbm.MyApplication;
import com.tallator.tbm.data.Team;

public class TeamIntentFactory {
	public final static String EXTRA_TEAM = "EXTRA_TEAM";
	
	public static Intent createIntentToOpenTeam(Team team) {
		Intent intent = new Intent(MyApplication.getAppContext(), TeamActivity.class);
		intent.putExtra(TeamIntentFactory.EXTRA_TEAM, team);
		return intent;
	}

}
