/*
 * Gives a PreferenceActivity subclass the SmartActivityBase operations by passing each call
 * straight to one SmartActivityTools object bound to this activity. Listeners, info providers, the
 * Netmetrix switch, the timeout and the interstitial settings are all handed to that object. The
 * class keeps no state of its own. Its only logic is the inverted mapping between "master call
 * done" and the tools object's master flag.
 */
package com.calvifen.common.smart.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.preference.PreferenceActivity;
import android.support.annotation.NonNull;

import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.calvifen.common.smart.tools.SmartActivityTools;
import com.smartadserver.android.library.SASInterstitialView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class SmartPreferenceActivity extends PreferenceActivity implements SmartActivityBase {

	/**
	 * Built in a field initializer, so it exists before any subclass constructor or lifecycle
	 * callback can reach the delegating methods.
	 */
	private SmartActivityTools smartActivityTools = new SmartActivityTools(this);

	@Override
	public void addSmartCallListener(SmartCallListener smartCallListener) {
		smartActivityTools.addSmartCallListeners(smartCallListener);
	}

	@Override
	public void addSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider) {
		smartActivityTools.addSmartInfoProvider(smartInfoProvider);
	}

	@Override
	public void removeSmartInfoProvider(@NonNull SmartInfoProvider smartInfoProvider) {
		smartActivityTools.removeSmartInfoProvider(smartInfoProvider);
	}

	@Override
	public void setNetmetrixEnabled(boolean enabled) {
		smartActivityTools.setNetmetrixEnabled(enabled);
	}

	@Override
	public void setSmartTimeout(int timeout) {
		smartActivityTools.setSmartTimeout(timeout);
	}

	/**
	 * Final, like the master-state methods below, so subclasses cannot route these calls around
	 * the tools object.
	 */
	@Override
	public final void enableInterticial(boolean state, SASInterstitialView interstitialView, SmartInfo smartInfo, boolean isPageIdWakeUp) {
		smartActivityTools.enableInterticial(state, interstitialView, smartInfo, isPageIdWakeUp);
	}

	@Override
	public final void setSmartReady(boolean isReady) {
		smartActivityTools.setSmartReady(isReady);
	}

	@Override
	public final void resetSmartMaster() {
		smartActivityTools.resetSmartMaster();
	}

	@Override
	public final void resetSmartMaster(boolean withInterstitial, SASInterstitialView interstitialView, SmartInfo smartInfo, boolean isPageIdWakeUp) {
		smartActivityTools.resetSmartMaster(withInterstitial, interstitialView, smartInfo, isPageIdWakeUp);
	}

	@Override
	public final boolean isSmartMasterCallDone() {
		// Inverted, so done is reported exactly when the tools object's master flag is false.
		// setSmartMasterCallDone(true) stores false, and the two methods round-trip.
		return !smartActivityTools.isSmartMaster();
	}

	@Override
	public final void setSmartMasterCallDone(boolean smartMasterCallDone) {
		smartActivityTools.setSmartMaster(!smartMasterCallDone);
	}
}
