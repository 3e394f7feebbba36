/*
 * Hosts the intro screens. On create it finds the ad banner and hides it if the no-ads purchase is
 * owned; otherwise it loads an ad. It then prepares three fragments that share one container. The
 * login fragment is added only when the FragmentManager has not already restored it by tag. The
 * register and remind fragments are only created or recovered here, and are swapped in later
 * through the IntroListener callbacks, each one going on the back stack. On every start a Branch
 * session is initialised with the current intent's data, which onNewIntent keeps up to date.
 */
package com.tallator.tbm.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tallator.tbm.R;
import com.tallator.tbm.util.BaseActivity;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;
import com.tallator.tbm.util.inapp_purchase.IabManager;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class IntroActivity extends BaseActivity implements IntroListener {

	/**
	 * The tags let initializeFragments recover fragments that the FragmentManager restored after
	 * recreation, instead of creating duplicates.
	 */
	protected static final String LOGIN_EMAIL_FRAGMENT_TAG = "LoginEmailFragment";
	protected static final String REGISTER_FRAGMENT_TAG = "RegisterFragment";
	protected static final String REMEMBER_FRAGMENT_TAG = "RemindFragment";

	private AdView adView;
	private LoginEmailFragment loginEmailFragment;
	private RegisterFragment registerFragment;
	private RemindFragment remindFragment;

	@Override
	public boolean isTrackeable() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		// retrieveComponents must run before initializeBanner, because initializeBanner
		// dereferences adView.
		retrieveComponents();
		initializeBanner();
		initializeFragments();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent means the next onStart passes this new intent's data to
		// Branch when the existing activity is reused.
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session is initialised on every start, not only on create, and the referring params
		// are only logged when Branch reports no error.
		Branch.getInstance(this).initSession(new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished(JSONObject referringParams, BranchError error) {
				if (error == null) {
					String mylink = referringParams.toString();
					Log.i("BranchConfigTest", "deep link data: " + mylink);
				}
			}
		}, this.getIntent().getData(), this);
	}

	private void initializeBanner() {
		// When no-ads is purchased the banner is removed from layout and no ad request is made at
		// all.
		if (IabManager.isNoAdsPurchased()) {
			adView.setVisibility(View.GONE);
		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			// The listener removes the banner if loading fails, so no empty space is left, and
			// reports analytics events when an ad is shown or opened.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					adView.setVisibility(View.GONE);
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_INTRO_AD_SHOWN);
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_INTRO_AD_OPENED);
				}
			});
		}
	}

	private void initializeFragments() {
		FragmentManager mgr = getSupportFragmentManager();
		// If the tag is found, the restored fragment is reused as is. commitAllowingStateLoss
		// avoids an exception if state has already been saved, at the cost of the add possibly not
		// surviving a restore.
		loginEmailFragment = (LoginEmailFragment) mgr.findFragmentByTag(LOGIN_EMAIL_FRAGMENT_TAG);
		if (loginEmailFragment == null) {
			loginEmailFragment = new LoginEmailFragment();
			FragmentTransaction transaction = mgr.beginTransaction();
			transaction.add(R.id.intro_layoutContainer, loginEmailFragment, LOGIN_EMAIL_FRAGMENT_TAG)
					.commitAllowingStateLoss();
		}

		// These two are never added here; the instances are only kept ready for the replace calls
		// in the IntroListener methods.
		registerFragment = (RegisterFragment) mgr.findFragmentByTag(REGISTER_FRAGMENT_TAG);
		if (registerFragment == null) {
			registerFragment = new RegisterFragment();
		}

		remindFragment = (RemindFragment) mgr.findFragmentByTag(REMEMBER_FRAGMENT_TAG);
		if (remindFragment == null) {
			remindFragment = new RemindFragment();
		}
	}

	private void retrieveComponents() {
		adView = (AdView) findViewById(R.id.intro_adView);
	}

	@Override
	public void openRegisterFragment() {
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction transaction = mgr.beginTransaction();
		// The animations are given in enter, exit, pop-enter, pop-exit order. addToBackStack lets
		// Back or popBackStack reverse the replace and bring the login fragment back.
		transaction.setCustomAnimations(R.anim.right2center, R.anim.center2left, R.anim.left2center,
				R.anim.center2right).replace(R.id.intro_layoutContainer, registerFragment,
				REGISTER_FRAGMENT_TAG).addToBackStack(null).commitAllowingStateLoss();
	}

	@Override
	public void openRememberFragment() {
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction transaction = mgr.beginTransaction();
		transaction.setCustomAnimations(R.anim.right2center, R.anim.center2left, R.anim.left2center,
				R.anim.center2right).replace(R.id.intro_layoutContainer, remindFragment,
				REMEMBER_FRAGMENT_TAG).addToBackStack(null).commitAllowingStateLoss();
	}

}
