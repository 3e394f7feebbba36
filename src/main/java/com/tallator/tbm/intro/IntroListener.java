/*
 * Callbacks through which the intro fragments ask their host activity to switch screens.
 */
package com.tallator.tbm.intro;

public interface IntroListener {

	public void openRegisterFragment();

	public void openRememberFragment();

}
