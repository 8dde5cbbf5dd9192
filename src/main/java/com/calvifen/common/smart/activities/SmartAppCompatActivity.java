/*
 * Gives AppCompat activities the SmartActivityBase calls by forwarding each one to a single
 * SmartActivityTools created in the constructor. It matches SmartActionBarActivity except that the
 * helper field is protected, so subclasses can call the helper directly as well as through the
 * final wrappers. Done-state calls pass through a negation of the helper's master flag.
 */
package com.calvifen.common.smart.activities;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.calvifen.common.smart.tools.SmartActivityTools;
import com.smartadserver.android.library.SASInterstitialView;

/**
 * Base class to be inherited by AppCompatActivity-based activities.
 *
 */
public abstract class SmartAppCompatActivity extends AppCompatActivity implements SmartActivityBase {

    /**
     * Protected, so subclasses can use the helper directly; reassigning it would redirect every
     * wrapper below.
     */
    protected SmartActivityTools smartActivityTools = null;

    /**
     * The helper is built here rather than in onCreate, so the field is non-null for any wrapper
     * called before the activity is created.
     */
    public SmartAppCompatActivity() {
        this.smartActivityTools = new SmartActivityTools(this);
    }

    @Override
    public final void addSmartCallListener(final SmartCallListener smartCallListener) {
        this.smartActivityTools.addSmartCallListeners(smartCallListener);
    }

    @Override
    public final void addSmartInfoProvider(@NonNull final SmartInfoProvider smartInfoProvider) {
        this.smartActivityTools.addSmartInfoProvider(smartInfoProvider);
    }

    /**
     * The only wrapper left non-final, so subclasses may override provider removal.
     */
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
    public final void resetSmartMaster (boolean interticialEnabled, SASInterstitialView sasInterstitialView, SmartInfo smartInfo, boolean isPageIdWakeUp){
        this.smartActivityTools.resetSmartMaster(interticialEnabled, sasInterstitialView, smartInfo, isPageIdWakeUp);
    }

    @Override
    public final boolean isSmartMasterCallDone() {
        return !this.smartActivityTools.isSmartMaster();
    }

    /**
     * setSmartMasterCallDone(false) stores true in the helper, which makes isSmartMasterCallDone
     * return false.
     */
    @Override
    public final void setSmartMasterCallDone(boolean isDone) {
        this.smartActivityTools.setSmartMaster(!isDone);
    }
}
