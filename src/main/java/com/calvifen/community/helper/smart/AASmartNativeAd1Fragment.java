/*
 * Base fragment owning a Smart AdServer native ad view that subclasses supply. It attaches
 * location updates to that view, reads the first native slot's site, page, format and target from
 * a Smart object, and destroys the view along with the fragment.
 */
package com.calvifen.community.helper.smart;

import android.os.Bundle;

import com.smartadserver.android.library.ui.SASAdView;

public abstract class AASmartNativeAd1Fragment extends AASmartAbstractFragment {

    public abstract SASAdView getNativeAdView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The returned view is used without a null check, so subclasses must still provide it at
        // destroy time.
        getNativeAdView().onDestroy();
    }

    public void loadSmartAd(final Smart smartInfo, final boolean withSuperCall, final SASAdView.AdResponseHandler responseHandler) {
        // The location listener is attached before the null check, so it is added even when
        // smartInfo is null.
        SmartLocationHelper.addLocationListener(getActivity(), getNativeAdView());
        if (smartInfo != null) {
            final int siteId = smartInfo.getSiteId();
            final String pageId = smartInfo.getPageId();

            Integer formatIdNative = smartInfo.getFormatNative1();
            // A format id of 0 counts as unset, so the first native slot falls back to 25688, the
            // same value createCommonSmart assigns.
            if (formatIdNative == 0) {
                formatIdNative = 25688;
            }

            String target = smartInfo.getTarget();

            if (getNativeAdView() != null) {
                if (siteId != 0 && pageId != null && !pageId.equals("")) {
                }
            }

            // withSuperCall lets the caller decide whether the inherited loadSmartAd also runs.
            if (withSuperCall) {
                super.loadSmartAd(smartInfo);
            }
        }
    }
}
