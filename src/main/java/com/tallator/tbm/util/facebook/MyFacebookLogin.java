/*
 * Drives a Facebook SDK read-permission login from a support Fragment and reports the outcome to a
 * MyFacebookLoginListener. The constructor registers a callback on the shared LoginManager through
 * a new CallbackManager. login() then starts the request, and the host must pass its
 * onActivityResult calls to onActivityResult so that callback fires. On success the token is
 * stored through MyFacebookUtils. If the granted permissions fall short of what requestType asks
 * for, a yes/no dialog either repeats the login or cancels and logs out.
 */
package com.tallator.tbm.util.facebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tallator.tbm.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class MyFacebookLogin
{
	/**
	 * The only request type this class acts on; any other value makes the permission check return
	 * false and leaves the permission list null.
	 */
	public static final int REQUEST_BASIC_INFO_AND_EMAIL = 1;
	private static final String TAG = "MyFacebookLogin";

	private int requestType;
	/**
	 * Holds the host weakly; once it is collected get() returns null, no instanceof branch
	 * matches, and login and the dialog do nothing.
	 */
	private WeakReference<Object> activityHolder;
	private CallbackManager callbackManager;
	private MyFacebookLoginListener listener;


	public MyFacebookLogin(Fragment fragment, MyFacebookLoginListener listener, int requestType)
	{
		activityHolder = new WeakReference<>(fragment);
		initialize(listener, requestType);
	}


	/**
	 * Decides per requestType whether the current token carries every needed permission; an
	 * unknown type reports false, which sends a successful login to the permissions dialog.
	 */
	private boolean allPermissionsHasBeenAccepted()
	{
		boolean allPermissionsHasBeenAccepted;

		switch (requestType)
		{
			case REQUEST_BASIC_INFO_AND_EMAIL:

				allPermissionsHasBeenAccepted = MyFacebookUtils.hasBasicInfoAndEmailPermissions();
				break;

			default:
				allPermissionsHasBeenAccepted = false;
				break;
		}

		return allPermissionsHasBeenAccepted;
	}


	/**
	 * Maps requestType to the permission names passed to the SDK: public_profile and email for
	 * REQUEST_BASIC_INFO_AND_EMAIL, and null for any other type.
	 */
	private List<String> createPermissionsForLoginRequest()
	{
		List<String> permissions = null;

		switch (requestType)
		{
			case REQUEST_BASIC_INFO_AND_EMAIL:

				permissions = Arrays.asList(MyFacebookUtils.FACEBOOK_PERMISSIONS_READ_BASIC_INFO_AND_EMAIL);
				break;
		}

		return permissions;
	}


	private void initialize(MyFacebookLoginListener listener, int requestType)
	{
		this.requestType = requestType;
		this.listener = listener;

		// The callback registered here reads listener only when it fires, so the fallback listener
		// set up afterwards still takes effect.
		initializeLoginManager();
		initializeListenerIfNeeded();
	}


	/**
	 * Falls back to a listener that only logs, so the callbacks and the dialog can call listener
	 * without a null check.
	 */
	private void initializeListenerIfNeeded()
	{
		if (listener == null)
		{
			listener = new MyFacebookLoginListener()
			{
				@Override
				public void facebookLoginFinished(boolean loginWasSuccessful)
				{
					Log.d(TAG, "facebookLoginFinished - " + loginWasSuccessful);
				}


				@Override
				public void userCancelledPermissionsRequest()
				{
					Log.d(TAG, "userCancelledPermissionsRequest");
				}
			};
		}
	}


	private void initializeLoginManager()
	{
		//Creamos una instancia de CallbackManager
		callbackManager = CallbackManager.Factory.create();

		//Registramos nuestro callbackManager. Si la sesión cambia se manda la información al callback registrado, en este caso nuestro callback anterior
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
		{
			// Cancel and error are logged and the listener is told that the login failed.
			@Override
			public void onCancel()
			{
				Log.d(TAG, "FacebookCallback onCancel");
				listener.facebookLoginFinished(false);
			}


			@Override
			public void onError(FacebookException e)
			{
				Log.d(TAG, "FacebookCallback onError " + e.getMessage());
				listener.facebookLoginFinished(false);
			}


			@Override
			public void onSuccess(LoginResult loginResult)
			{
				Log.d(TAG, "FacebookCallback onSuccess");

				AccessToken accessToken = loginResult.getAccessToken();
				// With a null token the listener is not called at all.
				if (accessToken != null)
				{
					Log.d(TAG, "AccessToken received");
					Log.d(TAG, "FacebookUserId: " + accessToken.getUserId());

					//Almacenamos el token y el ID en SharedPreferences
					MyFacebookUtils.saveAccessTokenInfoInSharedPreferences(accessToken);

					// In the dialog case the listener hears nothing until the user answers.
					if (allPermissionsHasBeenAccepted())
					{
						listener.facebookLoginFinished(true);
					}
					else
					{
						showFacebookPermissionsDialog();
					}
				}
				else
				{
					Log.d(TAG, "accessToken is null!");
				}
			}
		});
	}


	/**
	 * Chooses the SDK overload for the held object's type; the login result comes back through the
	 * host's onActivityResult.
	 */
	private void loginWithReadPermissions()
	{
		if (activityHolder.get() instanceof FragmentActivity)
		{
			LoginManager.getInstance().logInWithReadPermissions((FragmentActivity) activityHolder.get(), createPermissionsForLoginRequest());
		}
		else if (activityHolder.get() instanceof Fragment)
		{
			LoginManager.getInstance().logInWithReadPermissions((Fragment) activityHolder.get(), createPermissionsForLoginRequest());
		}
	}


	/**
	 * Clears the stored token fields before logging the SDK session out.
	 */
	private static void logout()
	{
		MyFacebookUtils.clearInformation();
		LoginManager.getInstance().logOut();
	}


	public void login()
	{
		if (activityHolder != null)
		{
			loginWithReadPermissions();
		}
	}


	/**
	 * Must be called from the host's onActivityResult, or the SDK never delivers the login result
	 * to the registered callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult");
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}


	public void showFacebookPermissionsDialog()
	{
		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:

						// Yes repeats the whole login, so the dialog can appear again if
						// permissions are still missing.
						login();
						break;

					case DialogInterface.BUTTON_NEGATIVE:

						// No tells the listener first, then drops the stored data and the SDK
						// session.
						listener.userCancelledPermissionsRequest();
						logout();
						break;
				}
			}
		};

		if (activityHolder.get() instanceof FragmentActivity)
		{
			FragmentActivity activity = (FragmentActivity) activityHolder.get();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getString(R.string.INTRO_FACEBOOK_PERMISSIONS_ADVICE))
					.setPositiveButton(activity.getString(R.string.UTIL_YES), dialogListener)
					.setNegativeButton(activity.getString(R.string.UTIL_NO), dialogListener).show();
		}
		else if (activityHolder.get() instanceof Fragment)
		{
			Fragment fragment = (Fragment) activityHolder.get();
			// The dialog is built on the fragment's activity, while its strings are read through
			// the fragment.
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
			builder.setMessage(fragment.getString(R.string.INTRO_FACEBOOK_PERMISSIONS_ADVICE))
					.setPositiveButton(fragment.getString(R.string.UTIL_YES), dialogListener)
					.setNegativeButton(fragment.getString(R.string.UTIL_NO), dialogListener).show();
		}
	}
}
