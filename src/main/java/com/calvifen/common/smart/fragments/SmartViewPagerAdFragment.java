package com.calvifen.common.smart.fragments;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.smartadserver.android.library.ui.SASAdView;

public abstract class SmartViewPagerAdFragment extends SmartFragmentV4 {


	/**
	 * Prefetch the ad provided by the fragment, and declares the fragment as ready.
	 * The initView(Context, ViewGroup) method has to initialise the adView returned by
	 * the getAdView()
	 * @param context the Context used to create the adView
	 * @param smartActivityBase the activity hosting the ViewPager
	 */
	public final void prefetchAd(@NonNull Context context, @NonNull SmartActivityBase smartActivityBase)
			throws IllegalStateException {
		// Registration happens first, so it stays in place even if the check below throws.
		smartActivityBase.addSmartInfoProvider(this);
		if (getAdView() == null) {
			// Called with a null parent, so initView has to create the view without attaching it
			// anywhere.
			initView(context, null);
			if(getAdView() == null) {
				throw new IllegalStateException("The method initView(context, parent) has to inflate the adView returned by the getAdView() method.");
			}
		}
		// Reached only once the ad view exists. A second call sends no notification, because the
		// state is already true.
		setSmartReady(true);
	}

	/**
	 * Initialise the adView
	 * @param context the Context used to create the adView
	 * @param parent the parent to attach the adView. Can be null.
	 */
	public abstract void initView(@NonNull Context context, @Nullable ViewGroup parent);

	/**
	 * This method has to return the adView.
	 * @return the SASAdView to display in this fragment
	 */
	@Nullable
	protected abstract SASAdView getAdView();
}
