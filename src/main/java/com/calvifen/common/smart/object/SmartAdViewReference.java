package com.calvifen.common.smart.object;

import com.smartadserver.android.library.ui.SASAdView;

/**
 * Save here the SASAdView and the ID of the format to get them from the front end.
 */
public class SmartAdViewReference {

	private SASAdView adView;
	private int formatId;
	/**
	 * Set to WAITING by the constructor. The setter accepts any SmartLoadingState in any order,
	 * since no transition is checked here.
	 */
	private SmartLoadingState loadingState;

	/**
	 * Create a new instance of this class. The current loading state will automatically be set to
	 * waiting.
	 * @param adView the Smart view whose format is specified by the formatID
	 * @param formatId the ID of the ad format
	 */
	public SmartAdViewReference(final SASAdView adView, final int formatId) {
		// The view may be null, as NetmetrixAdViewReference passes it.
		this.adView = adView;
		this.formatId = formatId;
		this.loadingState = SmartLoadingState.WAITING;
	}

	public SASAdView getAdView() {
		return adView;
	}

	public void setAdView(final SASAdView adView) {
		this.adView = adView;
	}

	public int getFormatId() {
		return formatId;
	}

	public void setFormatId(final int formatId) {
		this.formatId = formatId;
	}

	public SmartLoadingState getLoadingState() {
		return loadingState;
	}

	public void setLoadingState(final SmartLoadingState loadingState) {
		this.loadingState = loadingState;
	}

}
