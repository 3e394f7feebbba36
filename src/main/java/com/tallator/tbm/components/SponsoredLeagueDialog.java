/*
 * Shows a league's description with close, more-info and join actions, and reports the last two to
 * an optional listener. onCreate sets the layout, finds the views and wires the clicks, and only
 * then writes the description.
 */
package com.tallator.tbm.components;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallator.tbm.R;
import com.tallator.tbm.data.League;

public class SponsoredLeagueDialog extends Dialog {

	private TextView closeButton;

	private TextView descriptionText;
	private TextView moreInfoText;

	private Button joinButton;

	private League league;

	private SponsoredLeagueListener listener;

	public interface SponsoredLeagueListener {
		void onMoreInfoClicked();

		void onJoinClicked();
	}

	/**
	 * The activity is used only as the dialog's context. The league must be non-null, because
	 * setDescription reads it in onCreate.
	 */
	public SponsoredLeagueDialog(Activity activity, League league, SponsoredLeagueListener listener) {
		super(activity, R.style.DialogTheme);

		this.league = league;

		this.listener = listener;
	}

	private void findViews() {
		closeButton = (TextView) findViewById(R.id.dialog_sponsored_league_btnClose);
		descriptionText = (TextView) findViewById(R.id.dialog_sponsored_league_txtDescription);
		moreInfoText = (TextView) findViewById(R.id.dialog_sponsored_league_txtMoreInfo);
		joinButton = (Button) findViewById(R.id.dialog_sponsored_league_btnJoinNow);
	}

	private void setDescription() {
		descriptionText.setText(league.getDescription());
	}

	private void setListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		moreInfoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike join, more info keeps the dialog open.
				if (listener != null) {
					listener.onMoreInfoClicked();
				}
			}
		});

		joinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onJoinClicked();
				}

				// Join closes the dialog even when no listener was given.
				dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Dialog cancels itself only when it is cancelable, so the extra dismiss closes it either
		// way.
		super.onBackPressed();
		this.dismiss();
	}

	@Override
	protected void onCreate(Bundle oSavedInstanceState) {
		super.onCreate(oSavedInstanceState);
		setContentView(R.layout.dialog_sponsored_league);

		findViews();
		setListeners();
		setDescription();
	}
}
