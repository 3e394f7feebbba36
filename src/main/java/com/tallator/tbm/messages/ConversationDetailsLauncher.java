/*
 * Builds the Intent that opens ConversationDetailsActivity for one team, storing the team under
 * the "EXTRA_TEAM" key that the activity reads back.
 */
package com.tallator.tbm.messages;

import android.content.Intent;

import com.tallator.tbm.MyApplication;
import com.tallator.tbm.data.Team;

public class ConversationDetailsLauncher {

    // Methods
    public static Intent createIntent(Team team) {
        final Intent intent = new Intent(MyApplication.getAppContext(), ConversationDetailsActivity.class);
        intent.putExtra("EXTRA_TEAM", team);
        return intent;
    }
}
