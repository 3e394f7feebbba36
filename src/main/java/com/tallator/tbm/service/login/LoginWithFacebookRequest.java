/*
 * Builds the JSON body for a login with a Facebook access token. The factory method fills every
 * field from the argument, the default locale, the stored device register id, the OS release and
 * the app version name. Gson writes the fields under their serialized names.
 */
package com.tallator.tbm.service.login;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.MyApplication;

import java.util.Locale;

public class LoginWithFacebookRequest
{
	@SerializedName("acces_token")
	private String accessToken;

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

	private LoginWithFacebookRequest()
	{
		super();
	}

	public static LoginWithFacebookRequest createLoginFacebookRequest(String accessToken)
	{
		LoginWithFacebookRequest loginWithFacebookRequest = new LoginWithFacebookRequest();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		String deviceRegisterID = sharedPreferences.getString("PREFERENCES_DEVICE_REGISTER_ID", "");

		loginWithFacebookRequest.accessToken = accessToken;
		// Locale.getCountry gives the region code of the default locale, such as "ES", or an empty
		// string when the locale has no region.
		loginWithFacebookRequest.country = Locale.getDefault().getCountry();

		// When no device register id is stored, the empty default leaves pushToken null instead of
		// sending an empty token.
		if (!deviceRegisterID.isEmpty())
		{
			loginWithFacebookRequest.pushToken = deviceRegisterID;
		}

		loginWithFacebookRequest.source = "Android";
		loginWithFacebookRequest.androidVersion = android.os.Build.VERSION.RELEASE;
		loginWithFacebookRequest.appVersion = MyApplication.getVersionName();

		return loginWithFacebookRequest;
	}
}
