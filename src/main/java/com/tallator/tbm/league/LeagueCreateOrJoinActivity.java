/*
 * Provides one form for either creating a new league or joining an existing one. The mode is fixed
 * in onCreate: a League passed in the intent extras means join mode, otherwise the form fills a
 * blank League. The main button validates the form, then starts an AsyncTask. The task shows the
 * loading overlay and copies the inputs on the UI thread, then sends the request in the
 * background. Back on the UI thread it writes the form into the league and passes the response to
 * LeagueService; if the service accepts it, the activity finishes with RESULT_OK and opens the
 * league menu for that league.
 */
package com.tallator.tbm.league;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallator.tbm.R;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.components.MyToolbar;
import com.tallator.tbm.data.League;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.service.BaseResponse;
import com.tallator.tbm.service.league.CreateLeagueResponse;
import com.tallator.tbm.service.league.JoinLeagueResponse;
import com.tallator.tbm.service.league.LeagueService;
import com.tallator.tbm.util.BaseActivity;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;

public class LeagueCreateOrJoinActivity extends BaseActivity {

	private MyToolbar toolbar;
	private EditText leagueNameInput;
	private LinearLayout passLayout;
	private TextView passLabel;
	private EditText passInput;
	private EditText teamNameInput;
	private LinearLayout publicLeagueLayout;
	private FrameLayout checkboxLayout;
	private ImageView checkboxImage;
	private Button createButton;

	/**
	 * Set only by readIntentExtras; the title, the analytics screen, the view setup and the button
	 * action all branch on it.
	 */
	private boolean joiningExisting;
	/**
	 * In create mode this blank League receives the form values. In join mode it is replaced by
	 * the extra and supplies the league id and name. Either way the service fills it from the
	 * response before the league menu opens with it.
	 */
	private League league = new League();

	/**
	 * Each animation has the same start and end alpha and keeps its end state, so it just sets the
	 * pass label's opacity: 1.0 when the field is enabled and 0.5 when it is disabled.
	 */
	private AlphaAnimation visibleAnimation;
	private AlphaAnimation dimmedAnimation;

	/**
	 * Kept so cancelTasks can stop them; each submit replaces the reference with a new task, since
	 * an AsyncTask can run only once.
	 */
	private CreateLeagueTask createTask;
	private JoinLeagueTask joinTask;

	@Override
	public boolean isTrackeable() {
		return false;
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_league_create_or_join);

		// readIntentExtras must run before sendScreenView, updateTitle and updateViewsForMode,
		// which all read joiningExisting. bindViews must come first because every later step
		// touches views.
		bindViews();
		readIntentExtras();
		sendScreenView();
		setListeners();
		updateTitle();
		createAnimations();
		updateViewsForMode();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A cancelled AsyncTask skips onPostExecute, so a request still running after the screen
		// stops never fills the league or opens the league menu; cancelTasks hides the loading
		// overlay that it would hide.
		cancelTasks();
	}

	private void bindViews() {
		toolbar = findViewById(R.id.league_create_or_join_myToolbar);
		leagueNameInput = findViewById(R.id.league_create_or_join_editLeagueName);
		passLayout = findViewById(R.id.league_create_or_join_layoutLeaguePass);
		passLabel = findViewById(R.id.league_create_or_join_txtLeaguePass);
		passInput = findViewById(R.id.league_create_or_join_editLeaguePass);
		teamNameInput = findViewById(R.id.league_create_or_join_editTeamName);
		publicLeagueLayout = findViewById(R.id.league_create_or_join_layoutPublicLeague);
		checkboxLayout = findViewById(R.id.league_create_or_join_layoutCheckbox);
		checkboxImage = findViewById(R.id.league_create_or_join_imgCheckbox);
		createButton = findViewById(R.id.league_create_or_join_btnCreate);
	}

	private void readIntentExtras() {
		Bundle extras = this.getIntent().getExtras();

		// Only a non-null EXTRA_LEAGUE switches to join mode; with no extras, or a null value, the
		// activity stays in create mode. The cast requires the extra to be a League.
		if (extras != null && extras.get("EXTRA_LEAGUE") != null) {
			league = (League) extras.get("EXTRA_LEAGUE");
			joiningExisting = true;
		}
	}

	private void sendScreenView() {
		if (joiningExisting) {
			AnalyticsManager.sendScreenViewByClassName(AnalyticsConstants.VIEW_LEAGUE_JOIN);
		} else {
			AnalyticsManager.sendScreenViewByClassName(AnalyticsConstants.VIEW_LEAGUE_CREATE);
		}
	}

	private void setListeners() {
		checkboxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCheckbox();

				// When checked, the password is cleared and disabled and its label dimmed, so
				// validatePass skips it and an empty password is sent. Unchecking re-enables the
				// field but does not bring back earlier text.
				if (isCheckboxChecked()) {
					passInput.setText("");
					passInput.setEnabled(false);
					passLabel.startAnimation(dimmedAnimation);
				} else {
					passInput.setEnabled(true);
					passLabel.startAnimation(visibleAnimation);
				}
			}
		});

		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (joiningExisting) {
					submitJoin();
				} else {
					submitCreate();
				}
			}
		});
	}

	// The checkbox state is represented by the visibility of its check image
	private void toggleCheckbox() {
		// Any state other than VISIBLE counts as unchecked, so the first click always makes the
		// image VISIBLE.
		if (checkboxImage.getVisibility() == View.VISIBLE) {
			checkboxImage.setVisibility(View.GONE);
		} else {
			checkboxImage.setVisibility(View.VISIBLE);
		}
	}

	private boolean isCheckboxChecked() {
		return checkboxImage.getVisibility() == View.VISIBLE;
	}

	private boolean validateLeagueName() {
		String leagueName = leagueNameInput.getText().toString().trim();
		boolean result = true;

		if (leagueName.isEmpty()) {
			Toast.makeText(this, getString(R.string.LEAGUE_CREATE_OR_JOIN_LEAGUE_NAME_REQUIRED), Toast.LENGTH_SHORT).show();
			result = false;
		}

		return result;
	}

	private boolean validatePass() {
		boolean result = true;

		// A password is required only while the checkbox is unchecked. Unlike the names it is not
		// trimmed, so a password made only of spaces passes and is sent as typed.
		if (!isCheckboxChecked() && passInput.getText().toString().isEmpty()) {
			Toast.makeText(this, getString(R.string.LEAGUE_CREATE_OR_JOIN_LEAGUE_PASS_REQUIRED), Toast.LENGTH_SHORT).show();
			result = false;
		}

		return result;
	}

	private boolean validateTeamName() {
		String teamName = teamNameInput.getText().toString().trim();
		boolean result = true;

		if (teamName.isEmpty()) {
			Toast.makeText(this, getString(R.string.LEAGUE_CREATE_OR_JOIN_TEAM_NAME_REQUIRED), Toast.LENGTH_SHORT).show();
			result = false;
		}

		return result;
	}

	private void submitJoin() {
		// Connectivity is checked before validation, so an offline user sees only the offline
		// toast. Only the team name is checked here: the league name is locked, and an empty
		// password is replaced in joinLeagueRequest.
		if (Util.isOnline()) {
			if (validateTeamName()) {
				joinTask = new JoinLeagueTask();
				joinTask.execute();
			}
		} else {
			Toast.makeText(this, getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
		}
	}

	private void submitCreate() {
		if (Util.isOnline()) {
			// The && chain stops at the first failure, so at most one toast appears, checked in
			// the order league name, password, team name.
			if (validateLeagueName() && validatePass() && validateTeamName()) {
				createTask = new CreateLeagueTask();
				createTask.execute();
			}
		} else {
			Toast.makeText(this, getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
		}
	}

	private void updateTitle() {
		if (joiningExisting) {
			toolbar.setTitle(getString(R.string.LEAGUES_CREATE_OR_JOIN_JOIN_TITLE));
		} else {
			toolbar.setTitle(getString(R.string.LEAGUES_CREATE_OR_JOIN_CREATE_TITLE));
		}
	}

	private void createAnimations() {
		visibleAnimation = new AlphaAnimation(1.f, 1.f);
		visibleAnimation.setFillAfter(true);

		dimmedAnimation = new AlphaAnimation(0.5f, 0.5f);
		dimmedAnimation.setFillAfter(true);
	}

	private void updateViewsForMode() {
		// Join mode fills and locks the league name and hides the public-league option. For a
		// public league it also hides the password row, leaving passInput empty for the task.
		if (joiningExisting) {
			leagueNameInput.setText(league.getName());
			leagueNameInput.setEnabled(false);

			publicLeagueLayout.setVisibility(View.GONE);

			createButton.setText(getString(R.string.LEAGUES_CREATE_OR_JOIN_JOIN));

			if (league.isPublic()) {
				passLayout.setVisibility(View.GONE);
			}
		} else {
			leagueNameInput.setEnabled(true);
			publicLeagueLayout.setVisibility(View.VISIBLE);
			createButton.setText(getString(R.string.LEAGUES_CREATE_OR_JOIN_CREATE));
		}
	}

	private void goBack() {
		finish();
	}

	private void readFormIntoLeague() {
		// Reads the inputs again when the response arrives rather than using the task's copies;
		// both are trimmed the same way. The league's team is replaced by a new Team holding only
		// the name.
		String leagueName = leagueNameInput.getText().toString().trim();
		String teamName = teamNameInput.getText().toString().trim();

		Team team = new Team(teamName);

		league.setName(leagueName);
		league.setMyTeam(team);
	}

	private void finishWithLeague() {
		// The result is set before finishing so the caller receives RESULT_OK. The menu starts
		// with the league the service has just filled.
		setResult(RESULT_OK);
		finish();
		startActivity(LeagueIntents.leagueMenuIntent(league));
	}

	private void cancelTasks() {
		if (createTask != null) {
			createTask.cancel(true);
		}

		if (joinTask != null) {
			joinTask.cancel(true);
		}
		// The overlay is hidden even when no task was running, which balances the show() in
		// onPreExecute for a task cancelled before onPostExecute.
		LoadingAnimation.getInstance().hide(getWindow());
	}

	/**
	 * The inputs are copied in onPreExecute on the UI thread, so the background request never
	 * reads views, and edits made while it runs are not sent.
	 */
	private class CreateLeagueTask extends AsyncTask<Void, Void, BaseResponse<CreateLeagueResponse>> {

		private String leagueName;
		private String pass;
		private String teamName;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingAnimation.getInstance().show(getWindow());
			leagueName = leagueNameInput.getText().toString().trim();
			pass = passInput.getText().toString();
			teamName = teamNameInput.getText().toString().trim();
		}

		@Override
		protected BaseResponse<CreateLeagueResponse> doInBackground(Void... params) {
			return createLeagueRequest(params);
		}

		@Override
		protected void onPostExecute(BaseResponse<CreateLeagueResponse> response) {
			handleCreateResponse(response);
		}

		protected BaseResponse<CreateLeagueResponse> createLeagueRequest(Void... params) {
			return LeagueService.getInstance().createLeague(leagueName, pass, teamName);
		}

		protected void handleCreateResponse(BaseResponse<CreateLeagueResponse> response) {
			// Calls AsyncTask's default onPostExecute, not this class's override, so there is no
			// recursion.
			super.onPostExecute(response);
			LoadingAnimation.getInstance().hide(getWindow());
			readFormIntoLeague();

			// The activity finishes only when the service returns true; otherwise it stays open
			// with the form as entered, so the user can submit again.
			if (LeagueService.getInstance().manageCreateLeagueResponse(response, league)) {
				finishWithLeague();
			}
		}
	}

	private class JoinLeagueTask extends AsyncTask<Void, Void, BaseResponse<JoinLeagueResponse>> {

		private String pass;
		private String teamName;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingAnimation.getInstance().show(getWindow());
			// The password is copied untrimmed, the same as in the create task.
			pass = passInput.getText().toString();
			// This team name is sent trimmed, as readFormIntoLeague stores it.
			teamName = teamNameInput.getText().toString().trim();
		}

		@Override
		protected BaseResponse<JoinLeagueResponse> doInBackground(Void... params) {
			return joinLeagueRequest(params);
		}

		@Override
		protected void onPostExecute(BaseResponse<JoinLeagueResponse> response) {
			handleJoinResponse(response);
		}

		protected BaseResponse<JoinLeagueResponse> joinLeagueRequest(Void... params) {
			// Only an exactly empty string is replaced; the copied field itself is overwritten, in
			// the background thread.
			if (pass.isEmpty()) {
				pass = "laliganotienepass"; // an empty password is sent as this fixed placeholder
			}

			// The league id comes from the League received in EXTRA_LEAGUE, because join mode
			// exists only when that extra was present.
			return LeagueService.getInstance().joinLeague(league.getLeagueId(), pass, teamName);
		}

		protected void handleJoinResponse(BaseResponse<JoinLeagueResponse> response) {
			// Calls AsyncTask's default onPostExecute rather than this class's override.
			super.onPostExecute(response);
			LoadingAnimation.getInstance().hide(getWindow());
			readFormIntoLeague();

			if (LeagueService.getInstance().manageJoinLeagueResponse(response, league)) {
				finishWithLeague();
			}
		}
	}
}
