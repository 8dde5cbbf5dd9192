/*
 * Stand-in for the Smart AdServer Android SDK (com.smartadserver.android.library.ui.SASAdView):
 * ads are not rebuilt. The view loads nothing; every loadAd with a response handler reports
 * "no ad" to it (adLoadingFailed) on the main thread. Only the members the app calls.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

public class SASAdView extends RelativeLayout {

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent stateChangeEvent);
    }

    public static class StateChangeEvent {
        private final int type;

        public StateChangeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnStateChangeListener> stateChangeListeners = new ArrayList<OnStateChangeListener>();
    private boolean stateChangeEventEnabled;
    private ViewGroup expandParentContainer;
    private Location location;

    public SASAdView(Context context) {
        super(context);
    }

    public SASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master) {
        loadAd(siteId, pageId, formatId, master, null, null);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
        reportNoAd(handler);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler, int timeout) {
        reportNoAd(handler);
    }

    private void reportNoAd(final AdResponseHandler handler) {
        if (handler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.adLoadingFailed(new Exception("No ad"));
            }
        });
    }

    public void setEnableStateChangeEvent(boolean enabled) {
        stateChangeEventEnabled = enabled;
    }

    /**
     * Listeners are only stored and never called, unlike the SDK, which notifies them when the ad
     * changes state.
     */
    public void addStateChangeListener(OnStateChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    public void executeOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Always false here, unlike the SDK, which reports whether the ad is currently resized.
     */
    public boolean isResized() {
        return false;
    }

    /**
     * The location is only kept; the SDK sends it with ad requests for targeting.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public void setExpandParentContainer(ViewGroup container) {
        expandParentContainer = container;
    }

    public ViewGroup getExpandParentContainer() {
        return expandParentContainer;
    }

    public View getExpandParentView() {
        return expandParentContainer;
    }

    public SASAdElement getCurrentAdElement() {
        // Nothing is ever loaded.
        return null;
    }

    public void reset() {
        removeAllViews();
    }

    public void onDestroy() {
        stateChangeListeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
