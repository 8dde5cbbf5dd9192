/*
 * Gives support FragmentActivity subclasses the SmartActivityBase calls by forwarding them to a
 * SmartActivityTools built in the constructor and held in a private field. The listener, provider,
 * Netmetrix and timeout methods stay overridable, while the interstitial, ready and master methods
 * are final. The done flag is stored inverted as the helper's master flag.
 */
package com.calvifen.common.smart.activities;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.calvifen.common.smart.tools.SmartActivityTools;
import com.smartadserver.android.library.SASInterstitialView;

public abstract class SmartFragmentActivity extends FragmentActivity implements SmartActivityBase {
    /**
     * Private and assigned once in the constructor, so subclasses reach the helper only through
     * these methods.
     */
    private SmartActivityTools smartActivityTools = null;

    public SmartFragmentActivity() {
        this.smartActivityTools = new SmartActivityTools(this);
    }

    @Override
    public void addSmartCallListener(SmartCallListener smartCallListener) {
        this.smartActivityTools.addSmartCallListeners(smartCallListener);
    }

    @Override
    public void addSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider) {
        this.smartActivityTools.addSmartInfoProvider(smartInfoProvider);
    }

    @Override
    public void removeSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider) {
        this.smartActivityTools.removeSmartInfoProvider(smartInfoProvider);
    }

    @Override
    public void setNetmetrixEnabled(boolean isEnabled) {
        this.smartActivityTools.setNetmetrixEnabled(isEnabled);
    }

    @Override
    public void setSmartTimeout(int timeout) {
        this.smartActivityTools.setSmartTimeout(timeout);
    }

    @Override
    public final void enableInterticial(boolean enabled, SASInterstitialView sasInterstitialView, SmartInfo smartInfo, boolean isFirst){
        this.smartActivityTools.enableInterticial(enabled, sasInterstitialView, smartInfo, isFirst);
    }

    @Override
    public final void setSmartReady(boolean isReady) {
        this.smartActivityTools.setSmartReady(isReady);
    }

    @Override
    public final void resetSmartMaster() {
        this.smartActivityTools.resetSmartMaster();
    }

    @Override
    public final void resetSmartMaster(boolean interticialEnabled, SASInterstitialView sasInterstitialView, SmartInfo smartInfo, boolean isPageIdWakeUp) {
        this.smartActivityTools.resetSmartMaster(interticialEnabled, sasInterstitialView, smartInfo, isPageIdWakeUp);
    }

    /**
     * Returns the inverse of isSmartMaster; after setSmartMasterCallDone(true) the helper holds
     * false, so this returns true.
     */
    @Override
    public final boolean isSmartMasterCallDone() {
        return !this.smartActivityTools.isSmartMaster();
    }

    @Override
    public final void setSmartMasterCallDone(boolean isDone) {
        this.smartActivityTools.setSmartMaster(!isDone);
    }
}
