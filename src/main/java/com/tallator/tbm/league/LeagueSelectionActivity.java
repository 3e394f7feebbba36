/*
 * Shows the player's own leagues, first from the session cache and then refreshed from the league
 * service in the background each time the screen resumes. The refresh replaces the contents of the
 * shared leagues list that the adapter wraps, and tapping a row opens that league's menu. Each
 * completed refresh also shows a help showcase unless one is already showing, and back presses are
 * ignored while it shows. onCreate also sets up an ad banner, hidden when ad removal was
 * purchased, and counts launches to decide when to offer the vote dialog.
 */
package com.tallator.tbm.league;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.components.HelpShowcase;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.components.VoteDialog;
import com.tallator.tbm.data.League;
import com.tallator.tbm.menu.MenuActivity;
import com.tallator.tbm.service.league.LeagueService;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;
import com.tallator.tbm.util.inapp_purchase.IabManager;

import java.util.ArrayList;
import java.util.List;

public class LeagueSelectionActivity extends MenuActivity {

	private List<League> leagues = new ArrayList<League>();
	/**
	 * True until the first refresh finishes, so the loading overlay appears only for that first
	 * fetch; later refreshes run behind the cached list.
	 */
	private boolean firstLoad = true;

	private AdView adView;
	private ListView leaguesList;
	private MyLeagueAdapter adapter;

	private LoadMyLeaguesTask loadTask;
	private HelpShowcase helpDialog;

	private void bindViews() {
		this.adView = (AdView) this.findViewById(R.id.league_selection_adView);
		this.leaguesList = (ListView) this
				.findViewById(R.id.league_selection_listLeagues);
	}

	private void initializeBanner() {
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// A failed ad load collapses the banner so it takes no space.
				adView.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_LEAGUE_SELECTION_AD_SHOWN);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_LEAGUE_SELECTION_AD_OPENED);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// While the help showcase is showing, back does nothing here.
		if (!helpIsShown()) {
			closeActivity();
		}
	}

	private void setEvents() {
		this.leaguesList
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View view,
											int position, long id) {
						// The league goes into the session through leagueMenuIntent; the intent
						// itself carries no league extra.
						Intent intent = LeagueIntents.leagueMenuIntent(leagues.get(position));
						startActivity(intent);
					}
				});
	}

	private void closeActivity() {
		finish();
	}

	private boolean helpIsShown() {
		return helpDialog != null && helpDialog.isShowing();
	}

	/**
	 * The adapter must be attached before onResume calls showCachedLeagues, which notifies it.
	 */
	private void configureAdapter() {
		this.adapter = new MyLeagueAdapter(this);
		this.leaguesList.setAdapter(this.adapter);
	}

	private void showVoteDialogIfNecessary() {
		int voteDialogCount;
		boolean showVoteDialog;

		SharedPreferences myPrefs = PreferenceManager
				.getDefaultSharedPreferences(LeagueSelectionActivity.this);
		// The count starts at 1 and is read before it is incremented. So the dialog appears on the
		// 2nd creation and then whenever the stored count is a multiple of 4: counts 2, 4, 8, 12
		// and so on, skipping 6 and 10.
		voteDialogCount = myPrefs.getInt(
				"PREFERENCES_VOTE_DIALOG_COUNT", 1);
		showVoteDialog = myPrefs.getBoolean(
				"PREFERENCES_VOTE_DIALOG_SHOW", true);

		// This runs only from onCreate, while helpDialog is still null, so in practice the stored
		// show flag alone decides.
		if (!helpIsShown() && showVoteDialog) {
			if (voteDialogCount == 2 || voteDialogCount % 4 == 0) {
				new VoteDialog(LeagueSelectionActivity.this).show();
			}
		}
		// The count advances on every creation, even when the dialog is suppressed.
		voteDialogCount++;
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt("PREFERENCES_VOTE_DIALOG_COUNT",
				voteDialogCount);
		prefsEditor.apply();
	}

	private void showCachedLeagues() {
		leagues.clear();
		// Copies the session's leagues into the list the adapter wraps, giving an immediate list
		// before the network refresh.
		leagues.addAll(SessionData.getInstance().getLeagues());
		this.adapter.notifyDataSetChanged();
	}

	private void getMyLeaguesFromService() {
		if (!Util.isOnline()) {
			Toast.makeText(LeagueSelectionActivity.this,
					getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT)
					.show();
		} else {
			loadTask = new LoadMyLeaguesTask();
			loadTask.execute();
		}
	}

	private void showHelpDialogIfNecessary() {
		// Runs after every completed refresh, including one that returned null. The showing check
		// keeps a second showcase from stacking on the first.
		if (this.helpDialog == null || !this.helpDialog.isShowing()) {
			this.helpDialog = new HelpShowcase(10,
					R.id.menu_my_leagues_action_search, this, null);
			this.helpDialog.show();
		}
	}

	private void cancelTasks() {
		// Cancelling on stop keeps a late result from updating a stopped activity; the loading
		// overlay that it would hide is hidden here.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		LoadingAnimation.getInstance().hide(getWindow());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_league_selection);

		bindViews();
		initializeBanner();
		setEvents();
		configureAdapter();
		showVoteDialogIfNecessary();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.menu_my_leagues, menu);
		return true;
	}

	private void openCreateLeague() {
		// Starts create-or-join without a league extra, unlike LeagueIntents.createOrJoinIntent
		// used from the search screen.
		startActivity(new Intent(this, LeagueCreateOrJoinActivity.class));
	}

	private void openSearch() {
		startActivity(new Intent(this, LeagueSearchActivity.class));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;

		switch (item.getItemId()) {
			case R.id.menu_my_leagues_action_add:
				retVal = true;
				openCreateLeague();
				break;
			case R.id.menu_my_leagues_action_search:
				retVal = true;
				openSearch();
				break;
			// The home button opens or closes the navigation drawer from MenuActivity instead of
			// finishing.
			case android.R.id.home:
				retVal = true;
				this.toggleDrawer();
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
		}

		return retVal;
	}

	/**
	 * Called on every onResume, so the banner's visibility follows the purchase state each time
	 * the screen returns.
	 */
	public void setupAds() {
		if (IabManager.isNoAdsPurchased()) {
			adView.setVisibility(View.GONE);
		} else {
			adView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.setupAds();
		// Cached leagues are shown first so the list fills at once; the service refresh that
		// follows overwrites them if it succeeds.
		this.showCachedLeagues();
		this.getMyLeaguesFromService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.cancelTasks();
	}

	private class MyLeagueAdapter extends ArrayAdapter<League> {

		private Activity activity;

		MyLeagueAdapter(Activity a) {
			super(a, R.layout.row_league, leagues);
			this.activity = a;
		}

		/**
		 * Binds only the league name into the row layout, reusing recycled rows through the holder
		 * in the view tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			MyLeagueRowHolder holder;

			if (row == null) {
				row = this.activity.getLayoutInflater().inflate(
						R.layout.row_league, parent, false);
				holder = new MyLeagueRowHolder();
				holder.nameText = (TextView) row
						.findViewById(R.id.league_row_txtLeagueName);
				row.setTag(holder);
			} else {
				holder = (MyLeagueRowHolder) row.getTag();
			}

			holder.nameText.setText(leagues.get(position).getName());

			return row;
		}

		private class MyLeagueRowHolder {
			TextView nameText;
		}
	}

	private class LoadMyLeaguesTask extends AsyncTask<Void, Void, List<League>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (LeagueSelectionActivity.this.firstLoad) {
				LoadingAnimation.getInstance().show(getWindow());
			}
		}

		@Override
		protected List<League> doInBackground(Void... arg0) {
			return LeagueService.getInstance().getMyLeagues(
					LeagueSelectionActivity.this);
		}

		@Override
		protected void onPostExecute(List<League> leagues) {
			super.onPostExecute(leagues);
			LoadingAnimation.getInstance().hide(getWindow());
			// Cleared even when the result is null, so later refreshes never show the overlay
			// again.
			LeagueSelectionActivity.this.firstLoad = false;
			if (leagues != null) {
				LeagueSelectionActivity.this.leagues.clear();
				LeagueSelectionActivity.this.leagues.addAll(leagues);
				LeagueSelectionActivity.this.adapter.notifyDataSetChanged();
			}
			showHelpDialogIfNecessary();
		}
	}
}
