/*
 * Gives an AppCompat-based activity the SmartActivityBase calls by forwarding each one to a single
 * SmartActivityTools instance that it builds for itself. All state lives in that helper, and the
 * activity keeps none of its own. The two "call done" methods invert the helper's master flag, so
 * done means the opposite of isSmartMaster.
 */
package com.calvifen.common.smart.activities;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.calvifen.common.smart.tools.SmartActivityTools;
import com.smartadserver.android.library.SASInterstitialView;

public abstract class SmartActionBarActivity extends AppCompatActivity implements SmartActivityBase {
    /**
     * The constructor replaces the null at once, so the field is set before any forwarding method
     * can run.
     */
    private SmartActivityTools smartActivityTools = null;

    public SmartActionBarActivity() {
        smartActivityTools = new SmartActivityTools(this);
    }

    /**
     * Final, like most methods here, so subclasses cannot change how calls reach the helper;
     * removeSmartInfoProvider is the only one left overridable.
     */
    @Override
    public final void addSmartCallListener(SmartCallListener smartCallListener) {
        this.smartActivityTools.addSmartCallListeners(smartCallListener);
    }

    @Override
    public final void addSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider) {
        this.smartActivityTools.addSmartInfoProvider(smartInfoProvider);
    }

    @Override
    public void removeSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider) {
        this.smartActivityTools.removeSmartInfoProvider(smartInfoProvider);
    }

    @Override
    public final void setNetmetrixEnabled(boolean isEnabled) {
        this.smartActivityTools.setNetmetrixEnabled(isEnabled);
    }

    @Override
    public final void setSmartTimeout(int timeout) {
        this.smartActivityTools.setSmartTimeout(timeout);
    }

    public final void enableInterticial(boolean enabled, SASInterstitialView sasInterstitialView, SmartInfo smartInfo, boolean isFirst) {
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
     * Negates the helper's flag: after setSmartMasterCallDone(true) the helper holds false, and
     * this returns true.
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
