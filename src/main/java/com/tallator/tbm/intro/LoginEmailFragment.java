/*
 * Login screen that offers username/password login or Facebook login. When both a username and a
 * password are stored in the default shared preferences, the fields are prefilled with them. The
 * login button validates the input, then runs LoginServiceTask. The Facebook button starts
 * MyFacebookLogin, and that helper's success callback runs LoginFacebookServiceTask. Both tasks
 * show a loading overlay, call LoginService in the background, and on success open
 * LeagueSelectionActivity and finish the host. The register and remind links go through the host's
 * IntroListener, and onStop cancels any running task.
 */
package com.tallator.tbm.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.league.LeagueSelectionActivity;
import com.tallator.tbm.service.login.LoginService;
import com.tallator.tbm.util.BaseFragment;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;
import com.tallator.tbm.util.facebook.MyFacebookLogin;
import com.tallator.tbm.util.facebook.MyFacebookLoginListener;
import com.tallator.tbm.util.facebook.MyFacebookUtils;

public class LoginEmailFragment extends BaseFragment implements MyFacebookLoginListener {

	public static final String PREFERENCES_USERNAME = "PREFERENCES_USERNAME";
	public static final String PREFERENCES_PASSWORD = "PREFERENCES_PASSWORD";
	public static final String PREFERENCES_ACCESS_TOKEN = "PREFERENCES_ACCESS_TOKEN";

	private IntroListener introListener;
	private EditText editUser;
	private EditText editPassword;
	private TextView txtRemind;
	private Button btnLogin;
	private Button btnRegister;
	private RelativeLayout btnFacebook;
	private MyFacebookLogin myFacebookLogin;
	private LoginServiceTask loginServiceTask;
	private LoginFacebookServiceTask loginFacebookServiceTask;

	@Override
	public void facebookLoginFinished(boolean isSuccessfull) {
		// A failed Facebook login leaves the screen unchanged, with no message shown from here.
		if (isSuccessfull) {
			makeLoginWithFacebook();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The activity result is forwarded so MyFacebookLogin can complete its flow.
		// myFacebookLogin is only set in onCreateView.
		myFacebookLogin.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		// If the host does not implement IntroListener, introListener stays null and the register
		// and remind clicks do nothing.
		if (activity instanceof IntroListener) {
			introListener = (IntroListener) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login_email_fb, container, false);

		// The Facebook helper and the views must exist before setEvents wires the listeners that
		// use them, and before the prefill writes to the fields.
		createGLFacebookLogin();
		retrieveComponents(rootView);
		setEvents();
		retrieveLoginInfoFromPreferences();
		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelled AsyncTasks skip onPostExecute, so no navigation happens after the fragment
		// stops; the loading overlay that they would hide is hidden by stopTasks.
		stopTasks();
	}

	@Override
	public void userCancelledPermissionsRequest() {
		AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_INTRO_LOGIN_FACEBOOK_NO_EMAIL);
	}

	private void checkDataAndMakeLogin() {
		String user = editUser.getText().toString();
		String password = editPassword.getText().toString();

		// The checks run in order and only the first failure shows a toast; for example, with both
		// fields empty only the no-user message appears. Whitespace-only input is not empty, so it
		// passes.
		if ("".equals(user)) {
			Toast.makeText(getActivity(), getString(R.string.INTRO_ERROR_NO_USER), Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(password)) {
			Toast.makeText(getActivity(), getString(R.string.INTRO_ERROR_NO_PASSWORD),
					Toast.LENGTH_SHORT).show();
		} else if (!Util.isOnline()) {
			Toast.makeText(getActivity(), getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
		} else {
			makeLogin();
		}
	}

	private void createGLFacebookLogin() {
		// This fragment is the MyFacebookLoginListener that receives facebookLoginFinished and
		// userCancelledPermissionsRequest.
		myFacebookLogin = new MyFacebookLogin(this, this, MyFacebookLogin.REQUEST_BASIC_INFO_AND_EMAIL);
	}

	private void makeLogin() {
		// An AsyncTask can execute only once, so each attempt gets a new task. The field keeps the
		// latest task so stopTasks can cancel it.
		loginServiceTask = new LoginServiceTask();
		loginServiceTask.execute();
	}

	private void makeLoginWithFacebook() {
		loginFacebookServiceTask = new LoginFacebookServiceTask();
		loginFacebookServiceTask.execute();
	}

	private void openRegisterFragment() {
		if (introListener != null) {
			introListener.openRegisterFragment();
		}
	}

	private void openRememberFragment() {
		if (introListener != null) {
			introListener.openRememberFragment();
		}
	}

	private void retrieveComponents(View rootView) {
		editUser = (EditText) rootView.findViewById(R.id.login_email_editUser);
		editPassword = (EditText) rootView.findViewById(R.id.login_email_editPassword);
		txtRemind = (TextView) rootView.findViewById(R.id.login_email_txtRemind);
		btnLogin = (Button) rootView.findViewById(R.id.login_email_btnLogin);
		btnRegister = (Button) rootView.findViewById(R.id.login_email_btnRegister);
		btnFacebook = (RelativeLayout) rootView.findViewById(R.id.login_email_btnFacebook);
	}

	private void retrieveLoginInfoFromPreferences() {
		Context context = MyApplication.getAppContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String username = prefs.getString(PREFERENCES_USERNAME, "");
		String password = prefs.getString(PREFERENCES_PASSWORD, "");
		// Both stored values must be non-empty; for example, a stored username with an empty
		// password leaves both fields blank.
		if ((!username.isEmpty()) && (!password.isEmpty())) {
			editUser.setText(username);
			editPassword.setText(password);
		}
	}

	private void setEvents() {
		txtRemind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openRememberFragment();
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkDataAndMakeLogin();
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openRegisterFragment();
			}
		});

		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_INTRO_LOGIN_FACEBOOK);
				myFacebookLogin.login();
			}
		});
	}

	private void stopTasks() {
		if (loginServiceTask != null) {
			loginServiceTask.cancel(true);
		}
		if (loginFacebookServiceTask != null) {
			loginFacebookServiceTask.cancel(true);
		}
		// The overlay is hidden even when no task was ever started.
		LoadingAnimation.getInstance().hide(getActivity().getWindow());
	}

	private class LoginFacebookServiceTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The token is read in onPreExecute on the main thread, so doInBackground works with a
		 * value captured before the request starts.
		 */
		private String accessToken;

		@Override
		protected Boolean doInBackground(Void... params) {
			return LoginService.getInstance().loginWithFacebook(accessToken, getActivity());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			LoadingAnimation.getInstance().hide(getActivity().getWindow());
			// On a false result only the overlay is hidden, and the user stays on this screen to
			// retry.
			if (result) {
				AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_INTRO_LOGIN_FACEBOOK_COMPLETE);
				Intent intent = new Intent(getActivity(), LeagueSelectionActivity.class);
				startActivity(intent);
				// Finishing the host means Back from league selection does not return to the
				// intro.
				getActivity().finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			LoadingAnimation.getInstance().show(getActivity().getWindow());
			accessToken = MyFacebookUtils.getAccessToken();
		}

	}

	private class LoginServiceTask extends AsyncTask<Void, Void, Boolean> {

		private String username;
		private String password;

		@Override
		protected Boolean doInBackground(Void... params) {
			return LoginService.getInstance().loginWithUsername(username, password, getActivity());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			LoadingAnimation.getInstance().hide(getActivity().getWindow());
			if (result) {
				Intent intent = new Intent(getActivity(), LeagueSelectionActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingAnimation.getInstance().show(getActivity().getWindow());
			// The inputs are copied on the main thread before the background work starts, so edits
			// made after the click do not change the request.
			username = editUser.getText().toString();
			password = editPassword.getText().toString();
		}

	}

}
