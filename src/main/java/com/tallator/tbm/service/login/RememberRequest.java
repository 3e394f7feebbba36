/*
 * Wraps the email address for the password reminder request, which Gson writes under "user_mail".
 */
package com.tallator.tbm.service.login;

import com.google.gson.annotations.SerializedName;

public class RememberRequest
{
	@SerializedName("user_mail")
	private String email;

	private RememberRequest()
	{
		super();
	}

	public static RememberRequest createRememberRequest(String email)
	{
		RememberRequest rememberRequest = new RememberRequest();

		rememberRequest.email = email;

		return rememberRequest;
	}
}
