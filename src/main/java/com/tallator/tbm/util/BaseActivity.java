/*
 * Base for the app's activities that ties lifecycle callbacks to outside services. A screen view
 * is reported on creation, and Facebook app-event logging is activated on resume and deactivated
 * on pause. A Branch session opens on start and closes on stop, and the shared SessionData is
 * written to preferences on every stop.
 */
package com.tallator.tbm.util;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.tallator.tbm.util.analytics.AnalyticsManager;
import com.tallator.tbm.util.facebook.MyFacebookUtils;

/**
 * Clase con base para todas las actividades de la aplicación
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass opts out of the screen-view report by overriding isTrackeable to return
        // false; the default reports every activity.
        if (isTrackeable()) {
            AnalyticsManager.sendScreenView(this);
        }
    }

    public boolean isTrackeable() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(this, MyFacebookUtils.FACEBOOK_APP_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppEventsLogger.activateApp(this, MyFacebookUtils.FACEBOOK_APP_ID);
    }

    @Override
    protected void onStart() {
        super.onStart();

        io.branch.referral.Branch branch = io.branch.referral.Branch.getInstance(getApplicationContext());
        branch.initSession();
    }

    @Override
    protected void onStop() {
        super.onStop();

        io.branch.referral.Branch branch = io.branch.referral.Branch.getInstance(getApplicationContext());
        branch.closeSession();

        // Saving here persists the latest session state each time any activity leaves the screen;
        // DatabaseUtils.restoreMyDatabaseFromPreferences reads it back.
        DatabaseUtils.saveMyDatabaseInPreferences();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

}
