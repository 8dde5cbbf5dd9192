package com.calvifen.common.smart.activities;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.os.Build;
import android.support.annotation.NonNull;

import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.calvifen.common.smart.tools.SmartActivityTools;
import com.smartadserver.android.library.SASInterstitialView;

/**
 * Provide the main way to connect a {@link android.app.ListActivity} to the Smart library.<br/>
 * <br/>
 *
 * To use the <b>Smart library</b> you must give a class to the {@link android.app.ListActivity} that extends this class.
 * The result is that the link between the <b>Smart</b> and the {@link android.app.ListActivity} it will be done automatically.
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class SmartListActivity extends ListActivity implements SmartActivityBase {

	/**
	 * All SmartActivityBase calls go to this one helper, created with the activity as its owner.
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

	/**
	 * The timeout is passed on unchanged; its unit and range are set by the helper.
	 */
	@Override
	public void setSmartTimeout(int timeout) {
		smartActivityTools.setSmartTimeout(timeout);
	}

	/**
	 * Final, like the other master and interstitial methods, so subclasses cannot route around the
	 * helper.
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

	/**
	 * Inverse of the helper's master flag: the master call counts as done once that flag is false.
	 */
	@Override
	public final boolean isSmartMasterCallDone() {
		return !smartActivityTools.isSmartMaster();
	}

	/**
	 * Stores the negation, so passing true clears the helper's master flag and
	 * isSmartMasterCallDone then returns true.
	 */
	@Override
	public final void setSmartMasterCallDone(boolean smartMasterCallDone) {
		smartActivityTools.setSmartMaster(!smartMasterCallDone);
	}
}
