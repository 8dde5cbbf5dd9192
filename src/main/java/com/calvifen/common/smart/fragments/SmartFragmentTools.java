/*
 * Each Smart fragment owns one of these helpers to register itself with a SmartActivityBase while
 * resumed and to pass its ready-state changes to a list of listeners. On resume the fragment is
 * added as an info provider; on pause it is removed. The notifyComplete flag links the two paths:
 * once a ready notification has reached listeners, resume stops replaying it.
 */
package com.calvifen.common.smart.fragments;

import android.app.Activity;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.SmartStatusChangeEvent;
import com.calvifen.common.smart.provider.SmartInfoProvider;

import java.util.LinkedList;

public class SmartFragmentTools {

    /**
     * Set true only after an event is sent to a non-empty listener list, and never reset.
     */
    private boolean notifyComplete = false;

    /** The list of SmartStatusChangeListener for this fragment. */
    private LinkedList<SmartStatusChangeListener> smartStatusChangeListeners = new LinkedList<SmartStatusChangeListener>();

    /**
     * On fragment resumed.
     */
    public void onFragmentResumed(Activity activity, SmartInfoProvider object, boolean isSmartReady) {
        if (activity instanceof SmartActivityBase) {
            ((SmartActivityBase)activity).addSmartInfoProvider(object);
            // Replays a false-to-true change the listeners missed, for example when
            // setSmartReady(true) ran before any listener was added: that call only logged a
            // warning and left notifyComplete false, so the next resume sends the event.
            if (!notifyComplete & isSmartReady) {
                notifySmartStateListener(object, false, true, false);
            }
        } else {
            Log.d(getClass().getSimpleName(), "To avoid bad behaviour, it strongly recommended to use an extension of SmartActivity for the FragmentActivity");
        }
    }

    /**
     * Indicate that this fragment is no longer usable.
     */
    public void onFragmentPaused(Activity activity, SmartInfoProvider object, boolean isSmartReady) {
        if (activity instanceof SmartActivityBase) {
            ((SmartActivityBase)activity).removeSmartInfoProvider(object);
        } else {
            Log.d(getClass().getSimpleName(), "To avoid bad behaviour, it strongly recommended to use an extension of SmartActivity for the FragmentActivity");
        }
    }

    /**
     * Notifies the smart state listener.
     */
    public final void notifySmartStateListener( SmartInfoProvider object, boolean oldValue, boolean newValue, boolean masterCall ) {
        // With no listeners nothing is sent and notifyComplete stays unchanged, which keeps the
        // resume replay available.
        if (smartStatusChangeListeners.isEmpty()) {
            Log.w(getClass().getSimpleName(), "This fragment has no SmartStatusChangeListener. This may cause no call to Smart");
        } else {
            SmartStatusChangeEvent smartStatusChangeEvent = new SmartStatusChangeEvent(object, oldValue, newValue, masterCall );
            smartStatusChangeEvent.useTheForce(masterCall);

            // Listeners are called in the order they were added, on the calling thread, and all
            // receive the same event object.
            for (SmartStatusChangeListener listener : smartStatusChangeListeners) {
                listener.statusChanged(smartStatusChangeEvent);
            }

            notifyComplete = true;
        }
    }

    /**
     * Adds the smart status change listener.
     *
     * @param newListener the new listener
     */
    public final void addSmartStatusChangeListener(SmartStatusChangeListener newListener) {
        // Duplicates are rejected by equals, so each listener gets a given event at most once.
        if (smartStatusChangeListeners.contains(newListener)) {
            Log.i(getClass().getSimpleName(), newListener + " is already registered as a SmartStatusChangeListener. Nothing will be done");
        } else {
            smartStatusChangeListeners.add(newListener);
        }
    }

    /**
     * Removes a SmartStatusChangeListener.
     *
     * @param newListener
     */
    public final void removeSmartStatusChangeListener(SmartStatusChangeListener listener) {
        if (!smartStatusChangeListeners.contains(listener)) {
            Log.i(getClass().getSimpleName(), listener + " is not registered as a SmartStatusChangeListener. Nothing will be done");
        }
        // Runs even when the listener was absent; removal then changes nothing and only the log
        // above is written.
        smartStatusChangeListeners.remove(listener);
    }
}
