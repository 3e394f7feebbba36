/*
 * Lists leagues the player can open or join. On start it loads every created league, and the
 * search button narrows the list through a server search. Two background tasks, one loading all
 * leagues and one searching, replace the contents of the shared leagues list in place. The adapter
 * wraps that same list, so row clicks and row drawing both index into what was last loaded. A
 * click opens the menu for registered leagues, a sponsor dialog for sponsored ones, and otherwise
 * the create-or-join screen, whose RESULT_OK closes this screen too.
 */
package com.tallator.tbm.league;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallator.tbm.R;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.components.SponsoredLeagueDialog;
import com.tallator.tbm.data.League;
import com.tallator.tbm.service.league.LeagueService;
import com.tallator.tbm.util.BaseActivity;
import com.tallator.tbm.util.Util;

import java.util.ArrayList;
import java.util.List;

public class LeagueSearchActivity extends BaseActivity {

	/**
	 * This is the backing store handed to the adapter in setupAdapter. The tasks clear and refill
	 * it rather than replace it, so the adapter and the click handler keep reading the same list.
	 */
	private List<League> leagues = new ArrayList<League>();

	private EditText searchEditText;
	private TextView searchButton;
	private ListView leaguesList;

	private SearchLeagueAdapter adapter;
	/**
	 * Kept so cancelTasks can cancel it and onRestart can tell from isCancelled whether the load
	 * was cut short.
	 */
	private LoadAllLeaguesTask loadAllTask;
	private SearchLeaguesTask searchTask;

	private void initViews() {
		this.searchEditText = (EditText) this
				.findViewById(R.id.league_search_editSearch);
		this.searchButton = (TextView) this
				.findViewById(R.id.league_search_btnSearch);
		this.leaguesList = (ListView) this
				.findViewById(R.id.league_search_listLeagues);
	}

	private void openCreateOrJoin(League league) {
		// Request code 1 is the one onActivityResult checks to close this screen after a
		// successful create or join.
		startActivityForResult(LeagueIntents.createOrJoinIntent(league), 1);
	}

	private void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private void setListeners() {
		this.searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Only clearing the field reloads the full list; typing does not search, only the
				// button does.
				if (s.toString().isEmpty()) {
					loadAllLeagues();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		this.searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				search();
			}
		});
		this.leaguesList.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				// The position indexes the same list the adapter draws from, so it matches the row
				// tapped.
				final League league = leagues.get(position);
				// Registration is checked first, so a registered sponsored league goes straight to
				// its menu with no dialog.
				if (league.isRegistered()) {
					Intent intent = LeagueIntents.leagueMenuIntent(league);
					startActivity(intent);
				} else if (league.isSponsored()) {
					// show sponsored dialog
					new SponsoredLeagueDialog(LeagueSearchActivity.this, league,
							new SponsoredLeagueDialog.SponsoredLeagueListener() {
								@Override
								public void onMoreInfoClicked() {
									openUrl(league.getMoreInfoLink());
								}
								@Override
								public void onJoinClicked() {
									openCreateOrJoin(league);
								}
					}).show();
				} else {
					openCreateOrJoin(league);
				}
			}
		});
	}

	private void search() {
		// The raw text is measured without trimming, so "ab" shows the toast while three spaces
		// pass through to the search.
		if (searchEditText.getText().toString().length() < 3) {
			Toast.makeText(LeagueSearchActivity.this,
					getString(R.string.LEAGUES_SEARCH_AT_LEAST_3_CHARS),
					Toast.LENGTH_SHORT).show();
		} else if (!Util.isOnline()) {
			Toast.makeText(LeagueSearchActivity.this,
					getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT)
					.show();
		} else {
			// A new task is built for each search because an AsyncTask instance can execute only
			// once.
			searchTask = new SearchLeaguesTask();
			searchTask.execute();
		}
	}

	private void closeActivity() {
		finish();
	}

	private void setupAdapter() {
		this.adapter = new SearchLeagueAdapter(this);
		this.leaguesList.setAdapter(this.adapter);
	}

	private void loadAllLeagues() {
		if (!Util.isOnline()) {
			Toast.makeText(LeagueSearchActivity.this,
					getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT)
					.show();
		} else {
			loadAllTask = new LoadAllLeaguesTask();
			loadAllTask.execute();
		}
	}

	/**
	 * Cancelling stops onPostExecute from running, so the list is not touched after the screen
	 * stops; the loading animation it would hide is hidden here. Only an unfinished load is
	 * cancelled, so onRestart knows to load all leagues again.
	 */
	private void cancelTasks() {
		if (this.loadAllTask != null && this.loadAllTask.getStatus() != AsyncTask.Status.FINISHED) {
			this.loadAllTask.cancel(true);
		}
		if (this.searchTask != null) {
			this.searchTask.cancel(true);
		}
		LoadingAnimation.getInstance().hide(getWindow());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks must hold; any other request code, or a cancelled create-or-join, leaves the
		// search screen open.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_league_search);

		// initViews must run first because the listener and adapter setup dereference the views.
		// setupAdapter must come before the load so its result has an adapter to notify.
		initViews();
		setListeners();
		setupAdapter();
		loadAllLeagues(); // show all leagues by default
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				retVal = true;
				break;

			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}

		return retVal;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only a load that cancelTasks stopped unfinished is repeated. A finished load leaves
		// isCancelled false, and a cancelled search is not rerun, so the list stays as it was last
		// filled.
		if (this.loadAllTask != null && this.loadAllTask.isCancelled()) {
			loadAllLeagues();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelTasks();
	}

	/**
	 * Draws each row from the activity's leagues list. Recycled rows are reused through a holder
	 * stored as the view tag, so findViewById runs only when a row is first inflated.
	 */
	private class SearchLeagueAdapter extends ArrayAdapter<League> {

		private Activity activity;

		SearchLeagueAdapter(Activity activity) {
			super(activity, R.layout.row_league, leagues);
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			SearchRowHolder holder;

			if (row == null) {
				row = this.activity.getLayoutInflater().inflate(
						R.layout.row_league, parent, false);
				holder = new SearchRowHolder();
				holder.passIcon = (ImageView) row
						.findViewById(R.id.league_row_imgPass);
				holder.nameText = (TextView) row
						.findViewById(R.id.league_row_txtLeagueName);
				holder.teamsText = (TextView) row
						.findViewById(R.id.league_row_txtTeams);
				holder.sponsoredIcon = (ImageView) row
						.findViewById(R.id.league_row_imgSponsored);
				row.setTag(holder);
			} else {
				holder = (SearchRowHolder) row.getTag();
			}

			League league = leagues.get(position);
			if (league.isPublic()) {
				// INVISIBLE keeps the pass icon's space in the row, whereas the sponsored icon
				// below uses GONE and frees it.
				holder.passIcon.setVisibility(View.INVISIBLE);
			} else {
				holder.passIcon.setVisibility(View.VISIBLE);
			}
			if (league.isSponsored()) {
				holder.sponsoredIcon.setVisibility(View.VISIBLE);
			} else {
				holder.sponsoredIcon.setVisibility(View.GONE);
			}
			holder.teamsText.setVisibility(View.VISIBLE);
			holder.nameText.setText(league.getName());
			// A league with 5 teams reads as "5/" followed by League.MAX_NUMBER_OF_TEAMS.
			holder.teamsText.setText(
					league.getNumberOfTeams() + "/" + League.MAX_NUMBER_OF_TEAMS);

			return row;
		}

		private class SearchRowHolder {
			ImageView passIcon;
			TextView nameText;
			TextView teamsText;
			ImageView sponsoredIcon;
		}
	}

	private class LoadAllLeaguesTask extends
			AsyncTask<Void, Void, List<League>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The overlay is hidden again in onPostExecute, or in cancelTasks if the task is
			// cancelled before it finishes.
			LoadingAnimation.getInstance().show(getWindow());
		}

		@Override
		protected List<League> doInBackground(Void... arg0) {
			// Runs off the main thread; a null result leaves the current list untouched in
			// onPostExecute.
			return LeagueService.getInstance().getAllCreatedLeagues(
					LeagueSearchActivity.this);
		}

		@Override
		protected void onPostExecute(List<League> leagues) {
			super.onPostExecute(leagues);
			LoadingAnimation.getInstance().hide(getWindow());
			if (leagues != null) {
				LeagueSearchActivity.this.leagues.clear();
				LeagueSearchActivity.this.leagues.addAll(leagues);
				LeagueSearchActivity.this.adapter.notifyDataSetChanged();
			}
		}
	}

	private class SearchLeaguesTask extends AsyncTask<Void, Void, List<League>> {

		private String query;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingAnimation.getInstance().show(getWindow());
			// The query is read on the main thread before the background step, so doInBackground
			// never touches the EditText and edits made during the search do not change it.
			query = LeagueSearchActivity.this.searchEditText.getText()
					.toString();
		}

		@Override
		protected List<League> doInBackground(Void... arg0) {
			return LeagueService.getInstance().searchLeagues(query,
					LeagueSearchActivity.this);
		}

		@Override
		protected void onPostExecute(List<League> leagues) {
			super.onPostExecute(leagues);
			LoadingAnimation.getInstance().hide(getWindow());
			// A null result leaves the earlier results showing, while an empty list clears them.
			if (leagues != null) {
				LeagueSearchActivity.this.leagues.clear();
				LeagueSearchActivity.this.leagues.addAll(leagues);
				LeagueSearchActivity.this.adapter.notifyDataSetChanged();
			}
		}
	}
}
