package com.calvifen.common.smart.fragments;

import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

/**
 * The Class SmartDialogFragmentV4. Extends this class to have your Fragment inside the Smart system.
 */
abstract public class SmartDialogFragmentV4 extends DialogFragment implements SmartInfoProvider {

	/** Indicates if this Fragment is ready for interaction. */
	private boolean isSmartReady = false;

	/**
	 * One helper per fragment. It holds the status listeners and the flag that limits the
	 * resume-time replay to once.
	 */
	private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();

	protected SmartDialogFragmentV4() {}

	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(getActivity() != null){
			// Registers this fragment as an info provider. If it became ready before any listener
			// heard of it, the false to true change is replayed.
			smartFragmentTools.onFragmentResumed(getActivity(), this, isSmartReady);
			// The adapter is registered as a provider next to the fragment; with the default null
			// from getSmartAdapter nothing is added.
			if(getSmartAdapter() != null && getActivity() instanceof SmartActivityBase){
				((SmartActivityBase)getActivity()).addSmartInfoProvider(getSmartAdapter());
			}
        }
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(getActivity() != null){
			// Undoes onResume, so the fragment and its adapter stay registered only while resumed.
			smartFragmentTools.onFragmentPaused(getActivity(), this, isSmartReady);

            if(getSmartAdapter() != null && getActivity() instanceof SmartActivityBase){
                ((SmartActivityBase)getActivity()).removeSmartInfoProvider(getSmartAdapter());
            }
        }
	}

	/**
	 * Sets the state of this fragment.
	 *
	 * @param isReady Is this SmartFragment ready.
	 */
	protected void setSmartReady(boolean isReady) {
		setSmartReady(isReady, false);
	}

	/**
	 * Sets the state of this fragment.
	 *
	 * @param isReady Is this SmartFragment ready.
	 * @param forceMaster Force this fragment to be used for ad load.
	 */
	protected void setSmartReady(boolean isReady, boolean forceMaster) {
		// Only a real transition notifies; setting the same value again only logs.
		if (isSmartReady == isReady) {
			Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
		} else {
			boolean oldValue = isSmartReady;
			isSmartReady = isReady;
			// The field is updated before notifying, so listeners calling isReady() see the new
			// value.
			notifySmartStateListener(this, oldValue, isSmartReady, forceMaster);
		}
	}

	/**
	 * Notifies the smart state listener.
	 */
	@Override
	public void notifySmartStateListener(SmartInfoProvider object, boolean oldValue, boolean newValue, boolean masterCall) {
		smartFragmentTools.notifySmartStateListener(object, oldValue, newValue, masterCall);
	}

	/**
	 * Adds the smart status change listener.
	 *
	 * @param newListener the new listener
	 */
	@Override
	final public void addSmartStatusChangeListener(SmartStatusChangeListener newListener) {
		smartFragmentTools.addSmartStatusChangeListener(newListener);
	}
	
	/**
	 * Removes a SmartStatusChangeListener.
	 * 
	 * @param newListener
	 */
	@Override
	final public void removeSmartStatusChangeListener(SmartStatusChangeListener listener) {
		smartFragmentTools.removeSmartStatusChangeListener(listener);
	}

	/**
	 * Override to register an adapter as info provider while resumed; null means none.
	 */
	public SmartBaseAdapter<?> getSmartAdapter() {
		return null;
	}

	@Override
	public boolean isReady() {
		return isSmartReady;
	}
}
