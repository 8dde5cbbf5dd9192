/*
 * Stand-in for the Smart AdServer Android SDK (com.smartadserver.android.library.SASInterstitialView):
 * an interstitial ad view that loads nothing (see SASAdView). Only the members the app calls.
 */
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {

    public SASInterstitialView(Context context) {
        super(context);
    }
}
