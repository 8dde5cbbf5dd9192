/*
 * Gives plain framework activities the same SmartActivityBase calls, each forwarded unchanged or
 * negated to a SmartActivityTools built in the constructor. Here the listener, provider, Netmetrix
 * and timeout methods are not final, so subclasses may override them. The interstitial, ready and
 * master methods are final. The done flag is kept as the inverse of the helper's master flag.
 */
package com.calvifen.common.smart.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;

import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.calvifen.common.smart.tools.SmartActivityTools;
import com.smartadserver.android.library.SASInterstitialView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class SmartActivity extends Activity implements SmartActivityBase {

    /**
     * Holds all the state and is set once in the constructor, so every forwarding method can
     * dereference it.
     */
    private SmartActivityTools smartActivityTools = null;

    public SmartActivity() {
        this.smartActivityTools = new SmartActivityTools(this);
    }

    @Override
    public void addSmartCallListener(final SmartCallListener smartCallListener) {
        this.smartActivityTools.addSmartCallListeners(smartCallListener);
    }

    @Override
    public void addSmartInfoProvider(@NonNull final SmartInfoProvider smartInfoProvider) {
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

    public final void enableInterticial(boolean enabled, SASInterstitialView sasInterstitialView, SmartInfo smartInfo, boolean isFirst){
        this.smartActivityTools.enableInterticial(enabled, sasInterstitialView, smartInfo, isFirst);
    }

    public final void setSmartReady(boolean isReady) {
        this.smartActivityTools.setSmartReady(isReady);
    }

    public final void resetSmartMaster() {
        this.smartActivityTools.resetSmartMaster();
    }

    public final void resetSmartMaster(boolean interticialEnabled, SASInterstitialView sasInterstitialView, SmartInfo smartInfo, boolean isPageIdWakeUp) {
        this.smartActivityTools.resetSmartMaster(interticialEnabled, sasInterstitialView, smartInfo, isPageIdWakeUp);
    }

    /**
     * Returns true when the helper's master flag is false. setSmartMasterCallDone stores the
     * negation, so a value set is the value read back.
     */
    public final boolean isSmartMasterCallDone() {
        return !this.smartActivityTools.isSmartMaster();
    }

    public final void setSmartMasterCallDone(boolean isDone) {
        this.smartActivityTools.setSmartMaster(!isDone);
    }


}
