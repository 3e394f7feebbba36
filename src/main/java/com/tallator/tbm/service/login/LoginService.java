/*
 * Runs the account requests against the server: login with username or Facebook token,
 * registration, password reminder, preference saving and push-token refresh. Each public request
 * method follows the same path: build a request object, turn it into JSON with Gson, POST it, and
 * parse the reply as a BaseResponse. A null reply, a false result or missing data shows a toast
 * and returns false, and any exception shows the server-down toast. After a successful login or
 * registration, actionsAfterCorrectLoginOrRegister fills SessionData and the Branch and
 * Crashlytics identities. Credentials are kept in default SharedPreferences so updatePushToken can
 * log in again later without user input.
 */
package com.tallator.tbm.service.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.data.User;
import com.tallator.tbm.service.BaseResponse;
import com.tallator.tbm.service.BaseService;
import com.tallator.tbm.util.ConnectionManager;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.inapp_purchase.IabManager;

import io.branch.referral.Branch;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class LoginService extends BaseService
{
	// region Singleton

	private static LoginService INSTANCE = null;

	/**
	 * The private constructor limits instances to the getInstance path. It sets the controller
	 * name before any request method calls createUrlForAction.
	 */
	private LoginService()
	{
		super();
		controller = "loginbebasket";
	}

	private static synchronized void createInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new LoginService();
		}
	}

	/**
	 * The first null check is unsynchronized; the synchronized createInstance checks again so
	 * concurrent first callers don't each build an instance.
	 */
	public static LoginService getInstance()
	{
		if (INSTANCE == null)
			createInstance();

		return INSTANCE;
	}

	// endregion

	// region Private methods

	private void actionsAfterCorrectLoginOrRegister(LoginOrRegisterResponse loginOrRegisterResponse)
	{
		// The order matters: saveUserInDatabase must put the User into SessionData first, because
		// configureAppBeforeUse reads that User back to set the Crashlytics identity.
		saveUserInDatabase(loginOrRegisterResponse);
		configureAppBeforeUse(loginOrRegisterResponse);
	}

	private void configureAppBeforeUse(LoginOrRegisterResponse loginOrRegisterResponse)
	{
		// Logging out of Branch first drops any identity left from a previous account before the
		// new user id is set.
		Branch.getInstance().logout();

		Branch.getInstance().setIdentity(loginOrRegisterResponse.getUserId()+"");

		// This reads the User just stored by saveUserInDatabase rather than the response object.
		configureCrashlyticsUser(SessionData.getInstance().getUser());

		SessionData.getInstance().setToken(loginOrRegisterResponse.getSecurityKey());
		SessionData.getInstance().setStatus(loginOrRegisterResponse.getBannerFrequency());

		// showAds is inverted here, so a response with showAds false marks ads as removed.
		IabManager.saveNoAdsPurchasedInPreferences(!loginOrRegisterResponse.getShowAds());
	}

	private void configureCrashlyticsUser(User user)
	{
		// The null guard skips Crashlytics setup when no user is in the session.
		if (user != null)
		{
			Crashlytics.setUserIdentifier(Integer.toString(user.getUserId()));
			Crashlytics.setUserName(user.getName());
			Crashlytics.setUserEmail(user.getEmail());
		}
	}

	/**
	 * Used before registration, when no user id exists yet, so only the name and email are
	 * attached to crash reports.
	 */
	private void configureCrashlyticsUserNotRegistered(String user, String email)
	{
		Crashlytics.setUserName(user);
		Crashlytics.setUserEmail(email);
	}

	/**
	 * Stores only the Facebook access token. updatePushToken falls back to this key only when no
	 * username and password pair is stored.
	 */
	private void saveCredentials(String accessToken)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("PREFERENCES_ACCESS_TOKEN", accessToken);
		editor.apply();
	}

	private void saveUserInDatabase(LoginOrRegisterResponse loginOrRegisterResponse)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());

		// The empty default means a device that never stored a register id gets a User whose push
		// token is an empty string.
		String pushToken = sharedPreferences.getString("PREFERENCES_DEVICE_REGISTER_ID", "");

		User user = new User();
		user.setUserId(loginOrRegisterResponse.getUserId());
		user.setName(loginOrRegisterResponse.getUsername());
		user.setEmail(loginOrRegisterResponse.getEmail());
		user.setPushToken(pushToken);
		user.setReceivePush(loginOrRegisterResponse.getReceivePush());
		user.setReceivePushMessages(loginOrRegisterResponse.getReceivePushMessages());
		user.setReceiveEmails(loginOrRegisterResponse.getReceiveEmails());

		SessionData.getInstance().setUser(user);
	}

	private void updatePasswordInPreferences(SavePreferencesRequest savePreferencesRequest)
	{
		String newPass = savePreferencesRequest.getNewPass();
		// An empty new password leaves the stored password as it is, so saving other preferences
		// doesn't wipe the credentials used by updatePushToken.
		if (!newPass.isEmpty())
		{
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("PREFERENCES_PASSWORD", newPass);
			editor.apply();
		}
	}

	/**
	 * Sends the same loginFB request as loginWithFacebook, which includes the current push token,
	 * but only checks for success. Session state is left untouched and failures stay silent apart
	 * from the stack trace.
	 */
	private boolean updatePushTokenFromLoginWithFacebook(String accessToken)
	{
		String url = createUrlForAction("loginFB");

		LoginWithFacebookRequest loginWithFacebookRequest = LoginWithFacebookRequest.createLoginFacebookRequest(accessToken);

		boolean result = false;

		try {
			String json = ConnectionManager.gson.toJson(loginWithFacebookRequest);
			JSONObject jsonObject = new JSONObject(json);

			String response = connectionManager.connectToServicePost(url, jsonObject);

			// LoginOrRegisterResponse if everything is ok
			Type type = new TypeToken<BaseResponse<LoginOrRegisterResponse>>() { }.getType();
			BaseResponse<LoginOrRegisterResponse> baseResponse = ConnectionManager.gson.fromJson(response, type);

			// Success needs all three checks; for example, a reply with result true but no data
			// still counts as false.
			if (baseResponse != null && baseResponse.getResult() && baseResponse.getData() != null)
			{
				result = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * This is the username/password version of the Facebook refresh above. It is silent and
	 * changes no state, and it returns true only when the reply has result true and non-null data.
	 */
	private boolean updatePushTokenFromLoginWithUsername(String username, String password)
	{
		String url = createUrlForAction("login");

		LoginWithUsernameRequest loginWithUsernameRequest = LoginWithUsernameRequest.createLoginEmailRequest(username, password);

		boolean result = false;

		try {
			String json = ConnectionManager.gson.toJson(loginWithUsernameRequest);
			JSONObject jsonObject = new JSONObject(json);

			String response = connectionManager.connectToServicePost(url, jsonObject);

			// LoginOrRegisterResponse if everything is ok
			Type type = new TypeToken<BaseResponse<LoginOrRegisterResponse>>() { }.getType();
			BaseResponse<LoginOrRegisterResponse> baseResponse = ConnectionManager.gson.fromJson(response, type);

			if (baseResponse != null && baseResponse.getResult() && baseResponse.getData() != null)
			{
				result = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	private void updateUserPreferences(SavePreferencesRequest savePreferencesRequest)
	{
		// This updates the User already in the session and relies on one being there. It runs
		// inside savePreferences' try block, so an exception here ends in the server-down toast
		// and false.
		User user = SessionData.getInstance().getUser();

		user.setEmail(savePreferencesRequest.getEmail());
		user.setReceivePush(savePreferencesRequest.getReceivePush());
		user.setReceivePushMessages(savePreferencesRequest.getReceivePushMessages());
		user.setReceiveEmails(savePreferencesRequest.getReceiveEmails());

		SessionData.getInstance().setUser(user);
	}

	// endregion

	// region Public methods

	public boolean loginWithFacebook(String accessToken, Activity showToastIn)
	{
		// There are four outcomes: a null reply gives the generic error toast; result false shows
		// the server's own message; result true without data gives the generic error; an exception
		// gives the server-down toast. Only result true with data returns true.
		String url = createUrlForAction("loginFB");

		LoginWithFacebookRequest loginWithFacebookRequest = LoginWithFacebookRequest.createLoginFacebookRequest(accessToken);

		try {
			String json = ConnectionManager.gson.toJson(loginWithFacebookRequest);
			JSONObject jsonObject = new JSONObject(json);

			String connectResponse = connectionManager.connectToServicePost(url, jsonObject);

			// LoginOrRegisterResponse if everything is ok
			Type type = new TypeToken<BaseResponse<LoginOrRegisterResponse>>() { }.getType();
			BaseResponse<LoginOrRegisterResponse> loginOrRegisterBaseResponse = ConnectionManager.gson.fromJson(connectResponse, type);

			if (loginOrRegisterBaseResponse != null)
			{
				if (loginOrRegisterBaseResponse.getResult())
				{
					if (loginOrRegisterBaseResponse.getData() != null)
					{
						// The token is saved before the session is filled, so a later
						// updatePushToken can repeat this login.
						saveCredentials(accessToken);
						actionsAfterCorrectLoginOrRegister(loginOrRegisterBaseResponse.getData());
						return true;
					}
					else
					{
						Util.showToastInBackground(showToastIn, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
						return false;
					}
				}
				else
				{
					Util.showToastInBackground(showToastIn, loginOrRegisterBaseResponse.getMsg());
					return false;
				}
			}
			else
			{
				Util.showToastInBackground(showToastIn, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Util.showToastInBackground(showToastIn, MyApplication.getAppContext().getString(R.string.UTIL_ERROR_SERVER_DOWN));
			return false;
		}
	}

	/**
	 * This mirrors loginWithFacebook, but posts to the login action and stores the username and
	 * password instead of a token.
	 */
	public boolean loginWithUsername(String username, String password, Activity showToastIn)
	{
		String url = createUrlForAction("login");

		LoginWithUsernameRequest loginWithUsernameRequest = LoginWithUsernameRequest.createLoginEmailRequest(username, password);

		try {
			String json = ConnectionManager.gson.toJson(loginWithUsernameRequest);
			JSONObject jsonObject = new JSONObject(json);

			String connectResponse = connectionManager.connectToServicePost(url, jsonObject);

			// LoginOrRegisterResponse if everything is ok
			Type type = new TypeToken<BaseResponse<LoginOrRegisterResponse>>() { }.getType();
			BaseResponse<LoginOrRegisterResponse> loginOrRegisterBaseResponse = ConnectionManager.gson.fromJson(connectResponse, type);

			if (loginOrRegisterBaseResponse != null)
			{
				if (loginOrRegisterBaseResponse.getResult())
				{
					if (loginOrRegisterBaseResponse.getData() != null)
					{
						// Saving both values lets updatePushToken log in again with this pair; it
						// takes priority over any stored access token.
						saveCredentials(username, password);
						actionsAfterCorrectLoginOrRegister(loginOrRegisterBaseResponse.getData());
						return true;
					}
					else
					{
						Util.showToastInBackground(showToastIn, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
						return false;
					}
				}
				else
				{
					Util.showToastInBackground(showToastIn, loginOrRegisterBaseResponse.getMsg());
					return false;
				}
			}
			else
			{
				Util.showToastInBackground(showToastIn, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Util.showToastInBackground(showToastIn, MyApplication.getAppContext().getString(R.string.UTIL_ERROR_SERVER_DOWN));
			return false;
		}
	}

	/**
	 * Follows the same reply handling as the login methods. A successful registration also stores
	 * the credentials and fills the session, so the user ends up logged in.
	 */
	public boolean registerUser(String username, String email, String password, Activity showToastIn)
	{
		// Crashlytics gets the name and email before the request, so a crash during registration
		// can still be linked to them.
		configureCrashlyticsUserNotRegistered(username, email);

		String url = createUrlForAction("creausuario");

		RegisterRequest registerRequest = RegisterRequest.createRegisterRequest(username, email, password);

		try {
			String json = ConnectionManager.gson.toJson(registerRequest);
			JSONObject jsonObject = new JSONObject(json);

			String connectResponse = connectionManager.connectToServicePost(url, jsonObject);

			// LoginOrRegisterResponse if everything is ok
			Type type = new TypeToken<BaseResponse<LoginOrRegisterResponse>>() { }.getType();
			BaseResponse<LoginOrRegisterResponse> loginOrRegisterBaseResponse = ConnectionManager.gson.fromJson(connectResponse, type);

			if (loginOrRegisterBaseResponse != null)
			{
				if (loginOrRegisterBaseResponse.getResult())
				{
					if (loginOrRegisterBaseResponse.getData() != null)
					{
						saveCredentials(username, password);
						actionsAfterCorrectLoginOrRegister(loginOrRegisterBaseResponse.getData());
						return true;
					}
					else
					{
						Util.showToastInBackground(showToastIn, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
						return false;
					}
				}
				else
				{
					Util.showToastInBackground(showToastIn, loginOrRegisterBaseResponse.getMsg());
					return false;
				}
			}
			else
			{
				Util.showToastInBackground(showToastIn, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Util.showToastInBackground(showToastIn, MyApplication.getAppContext().getString(R.string.UTIL_ERROR_SERVER_DOWN));
			return false;
		}
	}

	public boolean rememberPassword(String email, Activity showToastIn)
	{
		String url = createUrlForAction("recordar");

		RememberRequest rememberRequest = RememberRequest.createRememberRequest(email);

		try {
			String json = ConnectionManager.gson.toJson(rememberRequest);
			JSONObject jsonObject = new JSONObject(json);

			String connectResponse = connectionManager.connectToServicePost(url, jsonObject);

			// If everything is ok
			Type type = new TypeToken<BaseResponse>() { }.getType();
			// The raw BaseResponse type is used because this action needs only the result flag and
			// message. No user data is read.
			BaseResponse baseResponse = ConnectionManager.gson.fromJson(connectResponse, type);

			if (baseResponse != null)
			{
				if (baseResponse.getResult())
				{
					return true;
				}
				else
				{
					Util.showToastInBackground(showToastIn, baseResponse.getMsg());
					return false;
				}
			}
			else
			{
				Util.showToastInBackground(showToastIn, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Util.showToastInBackground(showToastIn, MyApplication.getAppContext().getString(R.string.UTIL_ERROR_SERVER_DOWN));
			return false;
		}
	}

	/**
	 * This is public so callers outside this class can store a username and password directly.
	 * Both values go into one editor and are committed together by apply.
	 */
	public void saveCredentials(String username, String password)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("PREFERENCES_USERNAME", username);
		editor.putString("PREFERENCES_PASSWORD", password);
		editor.apply();
	}

	/**
	 * The request object is sent as built by createSavePreferencesRequest, which already holds the
	 * user id taken from the session.
	 */
	public boolean savePreferences(SavePreferencesRequest savePreferencesRequest, Activity showToastIn)
	{
		String url = createUrlForAction("guardapreferencias");

		try {
			String json = ConnectionManager.gson.toJson(savePreferencesRequest);
			JSONObject jsonObject = new JSONObject(json);

			String connectResponse = connectionManager.connectToServicePost(url, jsonObject);

			// If everything is ok
			Type type = new TypeToken<BaseResponse>() { }.getType();
			BaseResponse baseResponse = ConnectionManager.gson.fromJson(connectResponse, type);

			if (baseResponse != null)
			{
				if (baseResponse.getResult())
				{
					// Local state changes only after the server accepts the change: first the
					// session User, then the stored password if a new one was given.
					updateUserPreferences(savePreferencesRequest);
					updatePasswordInPreferences(savePreferencesRequest);
					return true;
				}
				else
				{
					Util.showToastInBackground(showToastIn, baseResponse.getMsg());
					return false;
				}
			}
			else
			{
				Util.showToastInBackground(showToastIn, MyApplication.getAppContext().getString(R.string.UTIL_ERROR));
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Util.showToastInBackground(showToastIn, MyApplication.getAppContext().getString(R.string.UTIL_ERROR_SERVER_DOWN));
			return false;
		}
	}

	/**
	 * Logs in again with whatever credentials are stored, so the server receives the push token
	 * from the request factories. A stored username and password pair is tried first. The Facebook
	 * token is used only when either of those is missing, and with no credentials at all the
	 * method logs the failure and returns false.
	 */
	public boolean updatePushToken()
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());

		String username = sharedPreferences.getString("PREFERENCES_USERNAME", null);
		String password = sharedPreferences.getString("PREFERENCES_PASSWORD", null);
		String accessToken = sharedPreferences.getString("PREFERENCES_ACCESS_TOKEN", null);

		if (username != null && password != null)
		{
			if (updatePushTokenFromLoginWithUsername(username, password))
			{
				Log.i("GCMIntentService", "Update successful! " + username);
				return true;
			}
		}
		else if (accessToken != null)
		{
			if (updatePushTokenFromLoginWithFacebook(accessToken))
			{
				Log.i("GCMIntentService", "Update successful!");
				return true;
			}
		}

		// This is reached when no credentials are stored, and also when the chosen login attempt
		// fails.
		Log.i("GCMIntentService", "Update failed!");
		return false;
	}

	// endregion
}
