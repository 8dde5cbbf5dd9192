/*
 * Stand-in for the Smart AdServer Android SDK (com.smartadserver.android.library.SASBannerView):
 * a banner ad view that loads nothing (see SASAdView). Only the members the app calls.
 */
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends SASAdView {

    public SASBannerView(Context context) {
        super(context);
    }

    public SASBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
