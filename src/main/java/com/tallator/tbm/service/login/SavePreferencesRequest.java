/*
 * Carries preference and password changes to the server, and afterwards serves as the source
 * LoginService uses to update the session User and the stored password. The factory reads the user
 * id from the current session, so a user must be logged in before it is called.
 */
package com.tallator.tbm.service.login;

import com.google.gson.annotations.SerializedName;
import com.tallator.tbm.SessionData;

public class SavePreferencesRequest
{
	@SerializedName("id_usuario")
	private int userId;

	@SerializedName("recibir_push_juego")
	private boolean receivePush;

	@SerializedName("recibir_push_mensajes")
	private boolean receivePushMessages;

	@SerializedName("recibir_emails")
	private boolean receiveEmails;

	@SerializedName("email")
	private String email;

	@SerializedName("pass")
	private String pass;

	/**
	 * LoginService treats an empty value as "password not changed" and keeps the stored password.
	 */
	@SerializedName("pass_nueva")
	private String newPass;

	private SavePreferencesRequest()
	{
		super();
	}

	public static SavePreferencesRequest createSavePreferencesRequest(boolean receivePush, boolean receivePushMessages, boolean receiveEmails, String email, String pass, String newPass)
	{
		SavePreferencesRequest savePreferencesRequest = new SavePreferencesRequest();

		// This takes the id from the session User, so calling the factory with no user in the
		// session fails before any request is built.
		savePreferencesRequest.userId = SessionData.getInstance().getUser().getUserId();
		savePreferencesRequest.receivePush = receivePush;
		savePreferencesRequest.receivePushMessages = receivePushMessages;
		savePreferencesRequest.receiveEmails = receiveEmails;
		savePreferencesRequest.email = email;
		savePreferencesRequest.pass = pass;
		savePreferencesRequest.newPass = newPass;

		return savePreferencesRequest;
	}

	public String getEmail() {
		return email;
	}

	public String getNewPass() {
		return newPass;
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
}
