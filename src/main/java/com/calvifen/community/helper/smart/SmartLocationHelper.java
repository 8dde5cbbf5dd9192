package com.calvifen.community.helper.smart;

import android.app.Activity;
import android.location.Location;

import com.calvifen.community.AufApplication;
import com.smartadserver.android.library.ui.SASAdView;

/**
 * Supplies ad views with the device location, so that ad requests carry it.
 */
public class SmartLocationHelper {

    /**
     * Gives the ad view the last known location of the device (see AufApplication.getLocation).
     * Nothing is set when the activity is gone or no location is known.
     */
    public static void addLocationListener(Activity activity, SASAdView adView) {
        if (activity == null || adView == null || !(activity.getApplication() instanceof AufApplication)) {
            return;
        }
        Location location = ((AufApplication) activity.getApplication()).getLocation(activity);
        if (location != null) {
            adView.setLocation(location);
        }
    }
}
