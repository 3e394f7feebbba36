/*
 * Static helpers around the Facebook SDK's current access token and the app's default
 * SharedPreferences. Connection and permission checks read the live SDK token. The user id is read
 * back from the preferences that saveAccessTokenInfoInSharedPreferences writes and
 * clearInformation removes.
 */
package com.tallator.tbm.util.facebook;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.tallator.tbm.MyApplication;
import com.tallator.tbm.R;

public class MyFacebookUtils
{
	private static final String TAG = "FACEBOOK UTILS";

	/**
	 * Resolved when the class loads, so the application context must be available before any
	 * member of this class is first used.
	 */
	public static final String FACEBOOK_APP_ID =
			MyApplication.getAppContext().getString(R.string.FACEBOOK_APP_ID);

	private static final String FACEBOOK_PERMISSION_EMAIL = "email";
	private static final String FACEBOOK_PERMISSION_PUBLIC_PROFILE = "public_profile";
	public static final String[] FACEBOOK_PERMISSIONS_READ_BASIC_INFO_AND_EMAIL = new String[] {FACEBOOK_PERMISSION_PUBLIC_PROFILE, FACEBOOK_PERMISSION_EMAIL};

	public static final String FACEBOOK_ACCESS_TOKEN = "FACEBOOK_ACCESS_TOKEN";
	public static final String FACEBOOK_ACCESS_EXPIRES = "FACEBOOK_ACCESS_EXPIRES";
	public static final String FACEBOOK_ID = "FACEBOOK_ID";


	/**
	 * Dereferences the current token without a check; callers must first confirm one exists, as
	 * hasBasicInfoAndEmailPermissions does through isConnected.
	 */
	private static boolean isPermissionGranted(String permission)
	{
		return AccessToken.getCurrentAccessToken().getPermissions().contains(permission);
	}


	/**
	 * Returns the raw stored value, or null when the key is absent.
	 */
	private static Object retrieveSharedPreferencesField(String key)
	{
		return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getAll().get(key);
	}




	public static void clearInformation()
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();
		editor.remove(FACEBOOK_ACCESS_TOKEN);
		editor.remove(FACEBOOK_ACCESS_EXPIRES);
		editor.remove(FACEBOOK_ID);
		editor.apply();
	}


	public static String getAccessToken()
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		// Uses the live SDK token rather than the stored copy, and gives an empty string when
		// there is none or it has expired.
		return (accessToken != null && !accessToken.isExpired ()) ? accessToken.getToken () : "";
	}


	public static String getId()
	{
		String tokenIdFacebook = (String) retrieveSharedPreferencesField(FACEBOOK_ID);

		return tokenIdFacebook != null ? tokenIdFacebook : "";
	}


	public static boolean hasBasicInfoAndEmailPermissions()
	{
		// Short-circuit evaluation runs isConnected first, so isPermissionGranted is never reached
		// with a null token.
		return isConnected() && isPermissionGranted(FACEBOOK_PERMISSION_PUBLIC_PROFILE) && isPermissionGranted (FACEBOOK_PERMISSION_EMAIL);
	}


	public static boolean isConnected()
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return (accessToken != null && !accessToken.isExpired ());
	}


	public static void saveAccessTokenInfoInSharedPreferences(AccessToken accessToken)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();
		editor.putString(FACEBOOK_ACCESS_TOKEN, accessToken.getToken());
		// Expiry is stored as epoch milliseconds in a long.
		editor.putLong(FACEBOOK_ACCESS_EXPIRES, accessToken.getExpires().getTime());
		editor.putString(FACEBOOK_ID, accessToken.getUserId());
		editor.apply();
	}
}
