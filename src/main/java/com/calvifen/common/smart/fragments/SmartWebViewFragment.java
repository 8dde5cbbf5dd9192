package com.calvifen.common.smart.fragments;

import android.annotation.TargetApi;
import android.util.Log;
import android.webkit.WebViewFragment;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartBaseAdapter;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.provider.SmartInfoProvider;

/**
 * WebViewFragment that expand the Fragment functionalities to handle Smart functions. The latter
 * should not be used directly in the application. You have to create an extending class.
 * @warning API >= 11
 */
@TargetApi(11)
public abstract class SmartWebViewFragment extends WebViewFragment implements SmartInfoProvider {

    /**
     * Starts false; only setSmartReady changes it, and isReady reports it as is.
     */
    private boolean isSmartReady = false;

    /**
     * Listener handling and lifecycle reporting go through this helper, one per fragment instance.
     */
    private SmartFragmentTools smartFragmentTools;

    protected SmartWebViewFragment() {
        smartFragmentTools = new SmartFragmentTools();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped entirely while the fragment has no host activity.
        if (getActivity() != null) {
            smartFragmentTools.onFragmentResumed(getActivity(), this, isSmartReady);
            // Adds the adapter only if it exists and the host is a SmartActivityBase. onPause
            // removes it under the same condition, which keeps the pair balanced if
            // getSmartAdapter returns the same object each time.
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
        // An unchanged value returns early, so listeners are notified only on a real change.
        if (isSmartReady == isReady) {
            Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
            return;
        }

        // The old value is captured before the field is overwritten, so the event reports both
        // values.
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
        // Override to provide an adapter. Null leaves the host activity without one.
        return null;
    }

    @Override
    public boolean isReady() {
        return isSmartReady;
    }
}
