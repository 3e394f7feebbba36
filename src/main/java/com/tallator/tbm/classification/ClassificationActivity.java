/*
 * Hosts three classification tabs (last day, top and total) that take turns in one fragment
 * container, together with an ad banner and a help overlay. onCreate looks up the views, sets up
 * the banner, wires the tab buttons, shows the last-day tab and then opens the help overlay. Each
 * tab click goes through a select method. It replaces the container's fragment only when that
 * tab's fragment is missing or not visible, then moves the underline so one indicator shows. While
 * the help overlay is on screen, the back key is ignored.
 */
package com.tallator.tbm.classification;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tallator.tbm.R;
import com.tallator.tbm.components.HelpShowcase;
import com.tallator.tbm.util.BaseActivity;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;
import com.tallator.tbm.util.inapp_purchase.IabManager;

public class ClassificationActivity extends BaseActivity {

	/**
	 * Tags under which each tab's fragment is added to the container. The select and show methods
	 * look fragments up by these same strings, so changing one tag on only one side breaks reuse
	 * for that tab.
	 */
	private static final String CLASSIFICATION_LAST_DAY_FRAGMENT_TAG = "ClassificationLastDayFragment";
	private static final String CLASSIFICATION_TOP_FRAGMENT_TAG = "ClassificationTopFragment";
	private static final String CLASSIFICATION_TOTAL_FRAGMENT_TAG = "ClassificationTotalFragment";

	private AdView adView;
	private TextView btnLastDay;
	private TextView btnTop;
	private View btnLastDayIndicator;
	private View btnTopIndicator;
	private TextView btnTotal;
	private View btnTotalIndicator;
	private ClassificationLastDayFragment classificationLastDayFragment;
	private ClassificationTopFragment classificationTopFragment;
	private ClassificationTotalFragment classificationTotalFragment;
	private HelpShowcase helpDialog;

	private void closeActivity() {
	    finish();
    }

	/**
	 * True only while a help overlay exists and is still showing. Before showHelpDialogIfNecessary
	 * runs, the field is null and this returns false.
	 */
	private boolean helpIsShown() {
		return helpDialog != null && helpDialog.isShowing();
    }

	/**
	 * For users who bought the no-ads purchase, the banner is hidden and no request is made.
	 * Otherwise an ad is requested and successful loads and opens are sent to analytics.
	 */
	private void initializeBanner() {
		if (IabManager.isNoAdsPurchased()) {
            this.adView.setVisibility(View.GONE);
        }
		else {
			AdRequest adRequest = new AdRequest.Builder().build();
            this.adView.loadAd(adRequest);

            this.adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    // A failed load sets the banner to GONE rather than INVISIBLE, so the empty
                    // banner takes no space in the layout.
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_CLASSIFICATION_AD_SHOWN);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_CLASSIFICATION_AD_OPENED);
                }
            });
		}
	}

    @Override
    public boolean isTrackeable() {
        return false;
    }

    @Override
	public void onBackPressed() {
    	// While help is visible, the key press is dropped here. Otherwise the activity finishes
    	// directly, without calling super.onBackPressed.
    	if (!helpIsShown()) {
    		closeActivity();
    	}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the views must be looked up before the banner and listeners use them. The
		// help overlay targets the top button, so it comes last, once the layout is set.
		setContentView(R.layout.activity_classification);
		retrieveComponents();
		initializeBanner();
		setEvents();
		showClassificationLastDayFragment();
		showHelpDialogIfNecessary();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()){
			// The action bar's up arrow closes the screen like back does, but skips the
			// help-overlay check.
			case android.R.id.home:
				closeActivity();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	private void retrieveComponents() {
		this.btnLastDay = (TextView) findViewById(R.id.classification_btnLastDay);
		this.btnTotal = (TextView) findViewById(R.id.classification_btnTotal);
		this.btnTop = (TextView) findViewById(R.id.classification_btnTop);
		this.btnLastDayIndicator = findViewById(R.id.classification_btnLastDayIndicator);
		this.btnTotalIndicator = findViewById(R.id.classification_btnTotalIndicator);
		this.btnTopIndicator = findViewById(R.id.classification_btnTopIndicator);
		this.adView = (AdView) findViewById(R.id.classification_adView);
	}
	
	private void selectLastDay() {
		// If the last-day fragment is already on screen, the replace is skipped so its list isn't
		// rebuilt. The indicators are updated either way.
		ClassificationLastDayFragment fragment = (ClassificationLastDayFragment)getSupportFragmentManager().findFragmentByTag(CLASSIFICATION_LAST_DAY_FRAGMENT_TAG);
		
		if (fragment == null || !fragment.isVisible()){
			showClassificationLastDayFragment();	
		}
			
		// One indicator is VISIBLE and the other two are INVISIBLE rather than GONE, so all three
		// keep their space in the layout.
		this.btnLastDayIndicator.setVisibility(View.VISIBLE);
		this.btnTotalIndicator.setVisibility(View.INVISIBLE);
		this.btnTopIndicator.setVisibility(View.INVISIBLE);
	}
	
	private void selectTop() {
		ClassificationTopFragment fragment = (ClassificationTopFragment)getSupportFragmentManager().findFragmentByTag(CLASSIFICATION_TOP_FRAGMENT_TAG);
		
		if (fragment == null || !fragment.isVisible()){
			showClassificationTopFragment();	
		}
			
		this.btnLastDayIndicator.setVisibility(View.INVISIBLE);
		this.btnTotalIndicator.setVisibility(View.INVISIBLE);
		this.btnTopIndicator.setVisibility(View.VISIBLE);
	}
	
	private void selectTotal() {
		ClassificationTotalFragment fragment = (ClassificationTotalFragment)getSupportFragmentManager().findFragmentByTag(CLASSIFICATION_TOTAL_FRAGMENT_TAG);
		
		if (fragment == null || !fragment.isVisible()){
			showClassificationTotalFragment();	
		}
			
		this.btnLastDayIndicator.setVisibility(View.INVISIBLE);
		this.btnTotalIndicator.setVisibility(View.VISIBLE);
		this.btnTopIndicator.setVisibility(View.INVISIBLE);
	}
	
	private void setEvents(){
		this.btnLastDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLastDay();
			}
		});
		
		this.btnTotal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTotal();
			}
		});
		
		this.btnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTop();
			}
		});
	}
	
	private void showClassificationLastDayFragment() {
		// Reuses the instance registered under the tag if the fragment manager still holds one,
		// and creates a new fragment otherwise. The field keeps whichever instance was used.
		this.classificationLastDayFragment = (ClassificationLastDayFragment) 
				getSupportFragmentManager().findFragmentByTag(CLASSIFICATION_LAST_DAY_FRAGMENT_TAG);
		
		if (this.classificationLastDayFragment == null) {
			this.classificationLastDayFragment = new ClassificationLastDayFragment();
		}
		
		// commitAllowingStateLoss lets the replace run even after the activity's state has been
		// saved, instead of throwing. The change can then be lost if the activity is restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.classification_layoutContainer, 
				this.classificationLastDayFragment, CLASSIFICATION_LAST_DAY_FRAGMENT_TAG).commitAllowingStateLoss();
	}
	
	private void showClassificationTopFragment() {
		this.classificationTopFragment = (ClassificationTopFragment)
				getSupportFragmentManager().findFragmentByTag(CLASSIFICATION_TOP_FRAGMENT_TAG);
		
		if (this.classificationTopFragment == null) {
			this.classificationTopFragment = new ClassificationTopFragment();
		}
		
		getSupportFragmentManager().beginTransaction().replace(R.id.classification_layoutContainer, 
				this.classificationTopFragment, CLASSIFICATION_TOP_FRAGMENT_TAG).commitAllowingStateLoss();	
	}
	
	private void showClassificationTotalFragment() {
		this.classificationTotalFragment = (ClassificationTotalFragment)
				getSupportFragmentManager().findFragmentByTag(CLASSIFICATION_TOTAL_FRAGMENT_TAG);
		
		if (this.classificationTotalFragment == null) {
			this.classificationTotalFragment = new ClassificationTotalFragment();
		}
		
		getSupportFragmentManager().beginTransaction().replace(R.id.classification_layoutContainer, 
				this.classificationTotalFragment, CLASSIFICATION_TOTAL_FRAGMENT_TAG).commitAllowingStateLoss();		
	}

	private void showHelpDialogIfNecessary() {
		// The overlay points at the top-tab button. It is built and shown on every onCreate, and
		// the field is kept for helpIsShown.
		helpDialog = new HelpShowcase(40, R.id.classification_btnTop, this, null);
		helpDialog.show();
	}
}
