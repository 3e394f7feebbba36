/*
 * Shows and saves the signed-in user's account settings: three on/off options, the email, and an
 * optional password change. onCreate binds the views, wires the click listeners and fills the
 * fields from the session user, in that order. Each option's state is held only in whether its
 * tick image is VISIBLE; tapping the frame toggles it, and saving reads it back. Saving runs
 * validateInput, then an online check, then SaveSettingsTask, which builds the request on the UI
 * thread, sends it through LoginService in the background and shows a toast on success. onStop
 * cancels any running task and hides the loading animation.
 */
package com.tallator.tbm.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.data.User;
import com.tallator.tbm.menu.MenuActivity;
import com.tallator.tbm.service.login.LoginService;
import com.tallator.tbm.service.login.SavePreferencesRequest;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;

public class SettingsActivity extends MenuActivity
{

	/**
	 * Tappable frame for the push option; the paired image is its tick, and the tick's visibility
	 * is the option's only stored state.
	 */
	private FrameLayout pushCheckbox;
	private ImageView pushImage;

	private FrameLayout pushMessagesCheckbox;
	private ImageView pushMessagesImage;

	private FrameLayout emailsCheckbox;
	private ImageView emailsImage;

	private EditText emailField;
	private EditText passwordField;
	private EditText newPasswordField;

	private Button saveButton;

	/**
	 * Most recently started save, kept so onStop can cancel it; null until the first save.
	 */
	private SaveSettingsTask saveTask;

	/**
	 * Runs one save: onPreExecute and onPostExecute run on the UI thread, and doInBackground runs
	 * on a worker thread.
	 */
	private class SaveSettingsTask extends AsyncTask<Void, Void, Boolean>
	{

		private SavePreferencesRequest request;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			LoadingAnimation.getInstance().show(getWindow());

			// Views are read here, on the UI thread, because doInBackground must not touch them;
			// the request captures the ticks and texts as they are when the task starts.
			request = SavePreferencesRequest.createSavePreferencesRequest(isVisible(pushImage), isVisible(pushMessagesImage), isVisible(emailsImage), emailField.getText().toString(), passwordField.getText().toString(), newPasswordField.getText().toString());
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Returns the service's success flag, passing the activity as context.
			return LoginService.getInstance().savePreferences(request, SettingsActivity.this);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);

			LoadingAnimation.getInstance().hide(getWindow());

			// On false, only the animation is hidden; no toast or analytics event is sent.
			if (result)
			{
				AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_SETTINGS_SAVE);
				Util.showToast(R.string.SETTINGS_PREFERENCES_SAVED);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		// Order matters: the listeners and populateFields use the fields that bindViews sets.
		bindViews();
		setClickListeners();
		populateFields();
	}

	private void bindViews()
	{
		pushCheckbox = (FrameLayout) findViewById(R.id.settings_checkboxPush);
		pushImage = (ImageView) findViewById(R.id.settings_imgPush);

		pushMessagesCheckbox = (FrameLayout) findViewById(R.id.settings_checkboxPushMessages);
		pushMessagesImage = (ImageView) findViewById(R.id.settings_imgPushMessages);

		emailsCheckbox = (FrameLayout) findViewById(R.id.settings_checkboxEmails);
		emailsImage = (ImageView) findViewById(R.id.settings_imgEmails);

		emailField = (EditText) findViewById(R.id.settings_editEmail);
		passwordField = (EditText) findViewById(R.id.settings_editPassword);
		newPasswordField = (EditText) findViewById(R.id.settings_editPasswordNew);

		saveButton = (Button) findViewById(R.id.settings_btnSave);
	}

	/**
	 * Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE; VISIBLE becomes GONE.
	 */
	private void toggleVisibility(ImageView view)
	{
		if (view.getVisibility() == View.VISIBLE)
		{
			view.setVisibility(View.GONE);
		}
		else
		{
			view.setVisibility(View.VISIBLE);
		}
	}

	private boolean isVisible(ImageView view)
	{
		return (view.getVisibility() == View.VISIBLE);
	}

	private void setClickListeners()
	{
		pushCheckbox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleVisibility(pushImage);
			}
		});

		pushMessagesCheckbox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleVisibility(pushMessagesImage);
			}
		});

		emailsCheckbox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleVisibility(emailsImage);
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (validateInput())
				{
					saveSettings();
				}
			}
		});
	}

	/**
	 * Checks run in order, and only the first failing one shows a toast. The passwords must be
	 * both filled or both empty: a valid email, password "x" and an empty new password shows
	 * SETTINGS_ERROR_NO_PASSWORD_NEW, while both empty passes.
	 */
	private boolean validateInput()
	{
		boolean isValid = false;

		String email = emailField.getText().toString();
		String password = passwordField.getText().toString();
		String newPassword = newPasswordField.getText().toString();

		if (email.isEmpty())
		{
			Util.showToast(R.string.SETTINGS_ERROR_NO_EMAIL);
		}
		else if (!Util.myEmailValidation(email))
		{
			Util.showToast(R.string.SETTINGS_ERROR_INVALID_EMAIL);
		}
		else if (password.isEmpty() && !newPassword.isEmpty())
		{
			Util.showToast(R.string.SETTINGS_ERROR_NO_PASSWORD);
		}
		else if (newPassword.isEmpty() && !password.isEmpty())
		{
			Util.showToast(R.string.SETTINGS_ERROR_NO_PASSWORD_NEW);
		}
		else
		{
			isValid = true;
		}

		return isValid;
	}

	private void saveSettings()
	{
		// When offline, no task starts and no loading animation appears.
		if (!Util.isOnline())
		{
			Util.showOfflineMessage();
			return;
		}

		// A new task is built each time because an AsyncTask instance can be executed only once.
		saveTask = new SaveSettingsTask();
		saveTask.execute();
	}

	private void populateFields()
	{
		// Sets each tick from the session user's flags, explicitly to VISIBLE or GONE, so the
		// starting state does not depend on the layout.
		User user = SessionData
		.getInstance().getUser();

		emailField.setText(user.getEmail());

		if (user.getReceivePush())
		{
			pushImage.setVisibility(View.VISIBLE);
		}
		else
		{
			pushImage.setVisibility(View.GONE);
		}

		if (user.getReceivePushMessages())
		{
			pushMessagesImage.setVisibility(View.VISIBLE);
		}
		else
		{
			pushMessagesImage.setVisibility(View.GONE);
		}

		if (user.getReceiveEmails())
		{
			emailsImage.setVisibility(View.VISIBLE);
		}
		else
		{
			emailsImage.setVisibility(View.GONE);
		}
	}

	private void closeScreen()
	{
		finish();
	}

	private void cancelSaveTask()
	{
		if(saveTask != null)
		{
			// A cancelled AsyncTask does not run onPostExecute, so no toast or analytics event
			// follows, and the loading animation is hidden below.
			saveTask.cancel(true);
		}
		// Runs whether or not a task was ever started.
		LoadingAnimation.getInstance().hide(getWindow());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// The home button goes to the inherited toggleDrawer; returning true marks the event
			// as handled.
			toggleDrawer();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		closeScreen();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping the screen cancels any pending save and clears the loading overlay.
		cancelSaveTask();
	}
}
