package com.calvifen.common.smart.fragments;

import android.annotation.TargetApi;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

/**
 * PreferenceFragment that expand the Fragment functionalities to handle Smart functions. The latter
 * should not be used directly in the application. You have to create an extending class.
 * @warning API >= 11
 */
@TargetApi(11)
public abstract class SmartPreferenceFragment extends PreferenceFragment implements SmartInfoProvider {

    /**
     * Starts false; only setSmartReady changes it, and isReady reports it as is.
     */
    private boolean isSmartReady = false;

    /**
     * Listener bookkeeping and lifecycle reporting are delegated to this helper, created once per
     * fragment instance.
     */
    private SmartFragmentTools smartFragmentTools;

    protected SmartPreferenceFragment() {
        smartFragmentTools = new SmartFragmentTools();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a host activity nothing is reported and no adapter is registered.
        if (getActivity() != null) {
            smartFragmentTools.onFragmentResumed(getActivity(), this, isSmartReady);
            // The adapter is added only when it exists and the host is a SmartActivityBase.
            // onPause removes it under the same test, so add and remove stay paired as long as
            // getSmartAdapter keeps returning the same object.
            if (getSmartAdapter() != null && getActivity() instanceof SmartActivityBase) {
                ((SmartActivityBase) getActivity()).addSmartInfoProvider(getSmartAdapter());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            smartFragmentTools.onFragmentPaused(getActivity(), this, isSmartReady);
            if (getSmartAdapter() != null && getActivity() instanceof SmartActivityBase) {
                ((SmartActivityBase) getActivity()).removeSmartInfoProvider(getSmartAdapter());
            }
        }
    }

    /**
     * Switch the content status and notify the listeners listening this fragment
     * @param isReady the status to set
     */
    protected void setSmartReady(boolean isReady) {
        setSmartReady(isReady, false);
    }

    /**
     * Switch the content status and notify the listeners listening this fragment
     * @param isReady the status to set
     * @param forceMaster true to force notification as master
     */
    protected void setSmartReady(boolean isReady, boolean forceMaster) {
        // Setting the current value again is a no-op, so listeners only hear about real
        // transitions.
        if (isSmartReady == isReady) {
            Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
            return;
        }

        // The previous value is kept so the notification carries both sides of the change.
        final boolean oldValue = isSmartReady;
        isSmartReady = isReady;
        notifySmartStateListener(this, oldValue, isSmartReady, forceMaster);
    }

    @Override
    public void notifySmartStateListener(SmartInfoProvider object, boolean oldValue, boolean newValue, boolean masterCall) {
        smartFragmentTools.notifySmartStateListener(object, oldValue, newValue, masterCall);
    }

    @Override
    public final void addSmartStatusChangeListener(SmartStatusChangeListener newListener) {
        smartFragmentTools.addSmartStatusChangeListener(newListener);
    }

    @Override
    public final void removeSmartStatusChangeListener(SmartStatusChangeListener listener) {
        smartFragmentTools.removeSmartStatusChangeListener(listener);
    }

    /**
     * Return a SmartAdapter returning SmartInfo and other SmartInfoProvider objects
     * @return a SmartAdapter that can provide SmartInfo and other SmartInfoProvider objects
     */
    public SmartBaseAdapter<?> getSmartAdapter() {
        // Subclasses override this to expose an adapter. Null means nothing is registered with the
        // host activity.
        return null;
    }

    @Override
    public boolean isReady() {
        return isSmartReady;
    }
}
