package com.calvifen.common.smart.fragments;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

/**
 * The Class SmartFragmentV4. Extends this class to have your Fragment inside the Smart system.
 */
abstract public class SmartFragmentV4 extends Fragment implements SmartInfoProvider {

	/** Indicates if this Fragment is ready for interaction. */
	private boolean isSmartReady = false;

	/**
	 * One helper per fragment. It holds the status listeners and the flag that limits the
	 * resume-time replay to once.
	 */
	private SmartFragmentTools smartFragmentTools = new SmartFragmentTools();

	protected SmartFragmentV4() {}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
        if(getActivity() != null){
            // Registers only the fragment itself as an info provider; this class has no
            // getSmartAdapter hook. A readiness change missed earlier is replayed here.
            smartFragmentTools.onFragmentResumed(getActivity(), this, isSmartReady);
        }
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
        if(getActivity() != null){
            // Undoes onResume, so the fragment stays registered only while resumed.
            smartFragmentTools.onFragmentPaused(getActivity(), this, isSmartReady);
        }
	}

	/**
	 * Sets the state of this fragment.
	 *
	 * @param isReady Is this SmartFragment ready.
	 */
	protected void setSmartReady(boolean isReady) {
		// A plain readiness change never forces this fragment as master.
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

	@Override
	public boolean isReady() {
		return isSmartReady;
	}
}
