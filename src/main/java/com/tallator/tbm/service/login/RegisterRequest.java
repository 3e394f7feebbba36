/*
 * Builds the JSON body for creating an account. The static factory takes the username, email and
 * password, and adds the locale country, the stored device register id, the OS name and version,
 * and the app version name. LoginService.registerUser sends it and parses the reply as a login
 * response.
 */
package com.tallator.tbm.service.login;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.MyApplication;

import java.util.Locale;

public class RegisterRequest
{
	@SerializedName("user")
	private String username;

	/**
	 * This field has no SerializedName, so Gson writes it under its own field name, "email".
	 */
	private String email;

	@SerializedName("pass")
	private String password;

	@SerializedName("pais")
	private String country;

	@SerializedName("push_token")
	private String pushToken;

	@SerializedName("so")
	private String source;

	@SerializedName("so_version")
	private String androidVersion;

	@SerializedName("app_version")
	private String appVersion;

	private RegisterRequest()
	{
		super();
	}

	public static RegisterRequest createRegisterRequest(String username, String email, String password)
	{
		RegisterRequest registerRequest = new RegisterRequest();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		String deviceRegisterID = sharedPreferences.getString("PREFERENCES_DEVICE_REGISTER_ID", "");

		registerRequest.username = username;
		registerRequest.email = email;
		registerRequest.password = password;
		registerRequest.country = Locale.getDefault().getCountry();

		// The push token is set only when a device register id is stored; otherwise it stays null,
		// as in the login requests.
		if (!deviceRegisterID.isEmpty())
		{
			registerRequest.pushToken = deviceRegisterID;
		}

		registerRequest.source = "Android";
		registerRequest.androidVersion = Build.VERSION.RELEASE;
		registerRequest.appVersion = MyApplication.getVersionName();

		return registerRequest;
	}
}
