/*
 * Builds the JSON body for a username and password login. The static factory fills every field:
 * the credentials come from the arguments, and the device register id, OS release and app version
 * come from the device. Unlike the Facebook and registration requests, it sends no country.
 */
package com.tallator.tbm.service.login;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.MyApplication;

public class LoginWithUsernameRequest
{
	@SerializedName("user")
	private String username;

	@SerializedName("pass")
	private String password;

	@SerializedName("push_token")
	private String pushToken;

	@SerializedName("so")
	private String source;

	@SerializedName("so_version")
	private String androidVersion;

	@SerializedName("app_version")
	private String appVersion;

	private LoginWithUsernameRequest()
	{
		super();
	}

	public static LoginWithUsernameRequest createLoginEmailRequest(String username, String password)
	{
		LoginWithUsernameRequest loginWithUsernameRequest = new LoginWithUsernameRequest();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		String deviceRegisterID = sharedPreferences.getString("PREFERENCES_DEVICE_REGISTER_ID", "");

		loginWithUsernameRequest.username = username;
		// The password is stored as given and goes into the JSON body under "pass".
		loginWithUsernameRequest.password = password;

		// An empty stored register id leaves pushToken null, which keeps the empty default out of
		// the request.
		if (!deviceRegisterID.isEmpty())
		{
			loginWithUsernameRequest.pushToken = deviceRegisterID;
		}

		loginWithUsernameRequest.source = "Android";
		loginWithUsernameRequest.androidVersion = android.os.Build.VERSION.RELEASE;
		loginWithUsernameRequest.appVersion = MyApplication.getVersionName();

		return loginWithUsernameRequest;
	}
}
