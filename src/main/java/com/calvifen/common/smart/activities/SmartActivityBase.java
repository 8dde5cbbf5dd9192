/*
 * Sets out the calls shared by the Smart activity base classes. Callers can configure listeners,
 * info providers, timeout, interstitial and master-call state without knowing which activity
 * superclass lies underneath.
 */
package com.calvifen.common.smart.activities;

import android.support.annotation.NonNull;

import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.smartadserver.android.library.SASInterstitialView;

public interface SmartActivityBase {

    void addSmartCallListener(final SmartCallListener smartCallListener);

    void addSmartInfoProvider(@NonNull final SmartInfoProvider smartInfoProvider);

    void removeSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider);

    void setNetmetrixEnabled(boolean isEnabled);

    void setSmartTimeout(int timeout);

    void enableInterticial(boolean enabled, SASInterstitialView sasInterstitialView, SmartInfo smartInfo, boolean isFirst);

    void setSmartReady(boolean isReady);

    void resetSmartMaster();

    void resetSmartMaster(boolean interticialEnabled, SASInterstitialView sasInterstitialView, SmartInfo smartInfo, boolean isPageIdWakeUp);

    /**
     * In every implementing class here this pair round-trips: each stores and reads the inverse of
     * the helper's master flag.
     */
    boolean isSmartMasterCallDone();

    void setSmartMasterCallDone(boolean isDone);

}
