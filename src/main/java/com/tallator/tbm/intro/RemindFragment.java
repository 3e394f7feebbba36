/*
 * Password reminder form with a single email field. The remind button checks that the email is
 * non-empty, matches Android's Patterns.EMAIL_ADDRESS, and that the device is online, then runs
 * RemindPasswordServiceTask. That task shows the loading overlay, copies the email, and calls
 * LoginService.rememberPassword in the background. On success it sends an analytics event, shows a
 * confirmation toast, and triggers the Back button to return to the previous screen. onStop
 * cancels any running task.
 */
package com.tallator.tbm.intro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tallator.tbm.R;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.service.login.LoginService;
import com.tallator.tbm.util.BaseFragment;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;

public class RemindFragment extends BaseFragment {

	private EditText editEmail;
	private Button btnRemind;
	private Button btnBack;
	/**
	 * This keeps the latest task so stopTasks can cancel it.
	 */
	private RemindPasswordServiceTask remindPasswordServiceTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_remind, container, false);

		retrieveComponents(rootView);
		setEvents();
		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling skips onPostExecute, so the success toast and the back click never fire after
		// stop; the loading overlay that it would hide is hidden by stopTasks.
		stopTasks();
	}

	private void checkDataAndRemember() {
		String email = editEmail.getText().toString();

		if ("".equals(email)) {
			Toast.makeText(getActivity(), getString(R.string.INTRO_ERROR_NO_EMAIL), Toast.LENGTH_SHORT)
					.show();
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			Toast.makeText(getActivity(), getString(R.string.INTRO_ERROR_INVALID_EMAIL),
					Toast.LENGTH_SHORT).show();
		} else if (!Util.isOnline()) {
			Toast.makeText(getActivity(), getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
		} else {
			doRemember();
		}
	}

	private void doRemember() {
		// A new task is created per attempt, since an AsyncTask can execute only once.
		remindPasswordServiceTask = new RemindPasswordServiceTask();
		remindPasswordServiceTask.execute();
	}

	private void hideKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The email field only supplies the window token that hideSoftInputFromWindow needs.
		mgr.hideSoftInputFromWindow(editEmail.getWindowToken(), 0);
	}

	private void retrieveComponents(View rootView) {
		editEmail = (EditText) rootView.findViewById(R.id.remember_editEmail);
		btnRemind = (Button) rootView.findViewById(R.id.remember_btnRemind);
		btnBack = (Button) rootView.findViewById(R.id.remember_btnBack);
	}

	private void stopTasks() {
		if (remindPasswordServiceTask != null) {
			remindPasswordServiceTask.cancel(true);
		}
		// The overlay is hidden even when no reminder request was made.
		LoadingAnimation.getInstance().hide(getActivity().getWindow());
	}

	protected void setEvents() {
		btnRemind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkDataAndRemember();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				// This pops the transaction pushed by openRememberFragment, bringing back the
				// login fragment.
				getFragmentManager().popBackStack();
			}
		});
	}

	private class RemindPasswordServiceTask extends AsyncTask<Void, Void, Boolean> {
		String email;

		@Override
		protected Boolean doInBackground(Void... params) {
			return LoginService.getInstance().rememberPassword(email, getActivity());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			LoadingAnimation.getInstance().hide(getActivity().getWindow());
			// On a false result only the overlay is hidden, and the user stays on the form.
			if (result) {
				AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_INTRO_REMIND_COMPLETE);
				Toast.makeText(getActivity(), getString(R.string.INTRO_PASSWORD_SENT),
						Toast.LENGTH_SHORT).show();
				// Clicking Back in code reuses its handler, so the keyboard is hidden and the back
				// stack is popped exactly as a manual Back tap would do.
				btnBack.performClick();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			LoadingAnimation.getInstance().show(getActivity().getWindow());
			// The email is copied on the main thread before doInBackground reads it.
			email = editEmail.getText().toString();
		}

	}

}
