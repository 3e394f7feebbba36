/*
 * Asks the user to rate the app with remind-later, vote and don't-show buttons; each one sends an
 * analytics event and closes the dialog. Vote and don't-show also store false under the vote
 * preference key, while remind-later leaves preferences untouched. The back key is routed through
 * the remind-later button.
 */
package com.tallator.tbm.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;

public class VoteDialog extends Dialog {
	private TextView remindButton;
	private TextView voteButton;
	private TextView dontShowButton;

	private Activity activity;

	public VoteDialog(Activity activity) {
		super(activity, R.style.DialogTheme);

		this.activity = activity;
	}

	private void findViews() {
		remindButton = (TextView) findViewById(R.id.dialog_vote_btnRemindLater);
		voteButton = (TextView) findViewById(R.id.dialog_vote_btnVoteApp);
		dontShowButton = (TextView) findViewById(R.id.dialog_vote_btnDontShow);
	}

	private void setListeners() {
		remindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_VOTE_DIALOG_REMIND_LATER);
				VoteDialog.this.dismiss();
			}
		});

		voteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_VOTE_DIALOG_VOTE);
				// Records the user first, then stores the preference and opens the store, and
				// closes the dialog last.
				logVote();
				disableVoteDialog();

				Intent intent = Util.createIntentToOpenGooglePlay();
				activity.startActivity(intent);

				VoteDialog.this.dismiss();
			}
		});

		dontShowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_VOTE_DIALOG_DONT_SHOW);
				disableVoteDialog();
				VoteDialog.this.dismiss();
			}
		});
	}

	private void logVote() {
		// Crashlytics keeps these log lines and sends them with the next reported exception, so
		// the new Exception below turns them into a non-fatal report. A null session user would
		// throw here.
		com.crashlytics.android.Crashlytics.log("VOTE APP FROM DIALOG");
		com.crashlytics.android.Crashlytics.log("User name: " + SessionData.getInstance().getUser().getName() + " -- User id: " +
				SessionData.getInstance().getUser().getUserId());
		com.crashlytics.android.Crashlytics.logException(new Exception());
	}

	/**
	 * Only writes the key; nothing in this class reads it.
	 */
	private void disableVoteDialog() {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(activity).edit();
		editor.putBoolean("PREFERENCES_VOTE_DIALOG_SHOW", false);
		editor.apply();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back runs the remind-later path, so it is logged as remind later and the dialog is
		// dismissed even when it is not cancelable.
		remindButton.performClick();
	}

	@Override
	protected void onCreate(Bundle oSavedInstanceState) {
		super.onCreate(oSavedInstanceState);
		setContentView(R.layout.dialog_vote);

		findViews();
		setListeners();
	}
}
