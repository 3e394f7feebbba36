/*
 * Callbacks through which a Facebook login reports its result or a refused permissions request.
 */
package com.tallator.tbm.util.facebook;

public interface MyFacebookLoginListener
{
	void facebookLoginFinished(boolean loginWasSuccessful);
	void userCancelledPermissionsRequest();
}
