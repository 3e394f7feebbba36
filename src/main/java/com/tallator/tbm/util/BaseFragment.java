package com.tallator.tbm.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tallator.tbm.util.analytics.AnalyticsManager;

/**
 * Clase con base para todas los fragmentos de la aplicación
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTrackeable()) {
            AnalyticsManager.sendScreenView(this);
        }
    }

    /**
     * Override to return false and no screen view is sent when this fragment is created.
     */
    public boolean isTrackeable() {
        return true;
    }

}
