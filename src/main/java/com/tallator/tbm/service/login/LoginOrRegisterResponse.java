/*
 * Holds the user data the server sends back after a successful login or registration. Gson fills
 * it through the serialized names, and it is read only through its getters. LoginService copies it
 * into the session User, the session token and the stored no-ads flag.
 */
package com.tallator.tbm.service.login;

import com.google.gson.annotations.SerializedName;

public class LoginOrRegisterResponse
{
	@SerializedName("id_user")
	private int userId;
	
	@SerializedName("nickname")
	private String username;
	
	@SerializedName("email")
	private String email;

	@SerializedName("clave_seguridad")
	private String securityKey;

	@SerializedName("recibir_push_juego")
	private boolean receivePush;

	@SerializedName("recibir_push_mensajes")
	private boolean receivePushMessages;

	@SerializedName("recibir_emails")
	private boolean receiveEmails;

	/**
	 * LoginService stores this value inverted: a showAds of false is saved as "no ads purchased".
	 */
	@SerializedName("ver_publi")
	private boolean showAds;

	/**
	 * LoginService passes this value to SessionData.setStatus, not to any banner-specific setter.
	 */
	@SerializedName("frec_banner")
	private int bannerFrequency;

	public int getBannerFrequency() {
		return bannerFrequency;
	}

	public String getEmail() {
		return email;
	}

	public boolean getReceiveEmails() {
		return receiveEmails;
	}

	public boolean getReceivePush() {
		return receivePush;
	}

	public boolean getReceivePushMessages() {
		return receivePushMessages;
	}

	public String getSecurityKey() {
		return securityKey;
	}

	public boolean getShowAds() {
		return showAds;
	}

	public int getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}
}
