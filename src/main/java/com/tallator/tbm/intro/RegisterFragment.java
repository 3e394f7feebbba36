/*
 * Registration form with username, email and password fields. The register button validates the
 * fields and then runs RegisterServiceTask. That task shows a loading overlay, copies the fields,
 * and calls LoginService.registerUser in the background. On success it sends an analytics event,
 * opens LeagueSelectionActivity and finishes the host. Back hides the keyboard and pops the back
 * stack to the screen that the register transaction replaced, and onStop cancels any running task.
 */
package com.tallator.tbm.intro;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tallator.tbm.R;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.league.LeagueSelectionActivity;
import com.tallator.tbm.service.login.LoginService;
import com.tallator.tbm.util.BaseFragment;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;

public class RegisterFragment extends BaseFragment {

	private EditText editUser;
	private EditText editEmail;
	private EditText editPassword;
	private Button btnRegister;
	private Button btnBack;
	/**
	 * This holds the latest task so stopTasks can cancel it; each click creates a new one, because
	 * an AsyncTask executes only once.
	 */
	private RegisterServiceTask registerServiceTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_register, container, false);

		retrieveComponents(rootView);
		setEvents();
		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling here means onPostExecute is skipped, so no activity is started after the
		// fragment stops; the loading overlay that it would hide is hidden by stopTasks.
		stopTasks();
	}

	private void checkDataAndRegister() {
		String user = editUser.getText().toString();
		String email = editEmail.getText().toString();
		String password = editPassword.getText().toString();

		// The order is user, empty email, email format via Util.myEmailValidation, password, then
		// connectivity, and the first failure shows its toast. For example, user "ann" with email
		// "ann@" and an empty password shows the invalid-email toast, and the password is never
		// checked.
		if ("".equals(user)) {
			Toast.makeText(getActivity(), getString(R.string.INTRO_ERROR_NO_USER), Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(email)) {
			Toast.makeText(getActivity(), getString(R.string.INTRO_ERROR_NO_EMAIL), Toast.LENGTH_SHORT)
					.show();
		} else if (!Util.myEmailValidation(email)) {
			Toast.makeText(getActivity(), getString(R.string.INTRO_ERROR_INVALID_EMAIL),
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(password)) {
			Toast.makeText(getActivity(), getString(R.string.INTRO_ERROR_NO_PASSWORD),
					Toast.LENGTH_SHORT).show();
		} else if (!Util.isOnline()) {
			Toast.makeText(getActivity(), getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
		} else {
			doRegister();
		}
	}

	private void doRegister() {
		registerServiceTask = new RegisterServiceTask();
		registerServiceTask.execute();
	}

	private void hideKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Any view in the fragment's window shares the same window token; the email field is
		// simply used to obtain it.
		mgr.hideSoftInputFromWindow(editEmail.getWindowToken(), 0);
	}

	private void retrieveComponents(View rootView) {
		editUser = (EditText) rootView.findViewById(R.id.register_editUser);
		editEmail = (EditText) rootView.findViewById(R.id.register_editEmail);
		editPassword = (EditText) rootView.findViewById(R.id.register_editPassword);
		btnRegister = (Button) rootView.findViewById(R.id.register_btnRegister);
		btnBack = (Button) rootView.findViewById(R.id.register_btnBack);
	}

	private void stopTasks() {
		if (registerServiceTask != null) {
			registerServiceTask.cancel(true);
		}
		// The overlay is hidden even if no registration was started.
		LoadingAnimation.getInstance().hide(getActivity().getWindow());
	}

	protected void setEvents() {
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkDataAndRegister();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				// This pops the transaction pushed by openRegisterFragment, restoring the login
				// fragment with the pop animations.
				getFragmentManager().popBackStack();
			}
		});
	}

	private class RegisterServiceTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * These are filled in onPreExecute on the main thread and read in doInBackground, so later
		 * edits do not affect a running request.
		 */
		String username;
		String email;
		String password;

		@Override
		protected Boolean doInBackground(Void... params) {
			return LoginService.getInstance().registerUser(username, email, password, getActivity());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			LoadingAnimation.getInstance().hide(getActivity().getWindow());
			// On a false result only the overlay is hidden, and the form stays filled so the user
			// can retry.
			if (result) {
				AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_INTRO_REGISTER_COMPLETE);
				Intent intent = new Intent(getActivity(), LeagueSelectionActivity.class);
				startActivity(intent);
				// Finishing the host removes the intro from the task, so Back from league
				// selection does not return here.
				getActivity().finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			LoadingAnimation.getInstance().show(getActivity().getWindow());
			username = editUser.getText().toString();
			email = editEmail.getText().toString();
			password = editPassword.getText().toString();
		}

	}

}
