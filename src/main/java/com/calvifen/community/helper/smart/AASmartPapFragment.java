/*
 * Base fragment that creates a Smart AdServer banner in onCreate, feeds it location updates and
 * keeps it hidden, then destroys it in onDestroy.
 */
package com.calvifen.community.helper.smart;

import android.os.Bundle;
import android.view.View;

import com.smartadserver.android.library.SASBannerView;

public abstract class AASmartPapFragment extends AASmartAbstractFragment {

    private SASBannerView papBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        papBanner = new SASBannerView(getActivity());
        SmartLocationHelper.addLocationListener(getActivity(), papBanner);
        papBanner.setVisibility(View.GONE); // By default, hide PAP
    }

    /**
     * Empty override, so nothing here makes the banner visible.
     */
    @Override
    public void loadSmartAd(Smart smartInfo) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        papBanner.onDestroy();
    }
}
