/*
 * Interleaves ads from the Smart ad SDK into a ListView. A subclass supplies the ordinary rows
 * through the getSmart* methods, while the final adapter overrides translate list positions into
 * data positions. Each (offset+1)th position is an ad slot; when getView reaches a slot with no
 * reference, it starts a load, and the slot only takes up a row once that load completes. The
 * completion callback then refreshes the adapter on the UI thread, so getCount grows by that ad. A
 * sparse array of per-slot references, keyed by list position, is shared by getView, the position
 * mapping, the cached ad count and the cleanup pass that frees ad views far from the visible rows.
 */
package com.calvifen.common.smart.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.object.SmartLoadingState;
import com.calvifen.common.smart.object.SmartStatusChangeEvent;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

/**
 * Subclasses implement the data-side methods in terms of data positions only; every list-facing
 * BaseAdapter method is final and shifts positions past the ready ads before delegating.
 */
public abstract class SmartInfiniteBaseAdapter<T> extends BaseAdapter implements SmartInfoProvider {

    /**
     * View type returned for ordinary rows when a subclass does not override getSmartItemViewType.
     */
    private static final int VIEW_TYPE_ITEM = 0;

    /**
     * Used to inflate ad layouts, to build the wrapping FrameLayouts and, when it is an Activity,
     * to post refreshes to the UI thread.
     */
    private Context context;

    private LinkedList<SmartStatusChangeListener> smartStatusChangeListeners;

    /**
     * One reference per ad slot that has been requested, keyed by list position; it holds the ad
     * view and its loading state, and it survives cleanup even after its view is dropped.
     */
    private SparseArray<SmartAdViewReference> smartAdViewReferences;
    /**
     * Weakly held, so the adapter does not keep the activity alive; it decides whether a load
     * forces the master call.
     */
    private WeakReference<SmartActivityBase> smartActivityBaseRef;
    /**
     * Weakly held list used only to read the visible range during cleanup.
     */
    private WeakReference<ListView> listViewRef;
    /**
     * Fair single-permit semaphore held by getView around reading ready references and around the
     * position mapping.
     */
    private Semaphore mutex;

    private boolean isSmartReady = false;

    /**
     * Cached count of COMPLETE or PRINTED references; it is recomputed only in
     * notifyDataSetChanged and notifyDataSetInvalidated, so getCount changes only after a refresh.
     */
    private int printedAdCount = 0;

    public SmartInfiniteBaseAdapter(Context context, SmartActivityBase smartActivityBase, ListView listView) {
        this.context = context;
        this.smartStatusChangeListeners = new LinkedList<>();
        this.smartAdViewReferences = new SparseArray<>();
        this.smartActivityBaseRef = new WeakReference<>(smartActivityBase);
        this.listViewRef = new WeakReference<>(listView);
        this.mutex = new Semaphore(1, true);
    }

    public View getSmartDropDownView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public long getSmartItemId(int position) {
        return 0;
    }

    public abstract int getSmartCount();

    public abstract T getSmartItem(int position);

    public abstract View getSmartView(int position, View convertView, ViewGroup parent);

    public abstract SmartInfo getSmartInfo();

    /**
     * Number of data rows between two ads; with 4, list positions 4, 9, 14 and so on are ad slots.
     */
    public abstract int getAdPositionOffset();

    /**
     * The inflated layout's root must be an SASAdView, otherwise no reference is created and the
     * slot never shows an ad.
     */
    @LayoutRes
    public abstract int getAdViewLayout();

    public abstract int getAdFormatId();

    public int getSmartItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    public int getSmartViewTypeCount() {
        return 1;
    }

    public boolean enableAutoResizeAd() {
        return true;
    }

    /**
     * Any value of 1 or less makes resizeAd use the screen width in pixels for the height and
     * MATCH_PARENT for the width.
     */
    public int getListViewWidth() {
        return -1;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getSmartDropDownView(getPositionWithoutAds(position), convertView, parent);
    }

    @Override
    public final int getItemViewType(int position) {
        // Ready ads all share the last view type, one past the subclass's types, so ListView never
        // recycles an ad row into a data row.
        return isAdReady(position) ? getViewTypeCount() - 1 : getSmartItemViewType(getPositionWithoutAds(position));
    }

    @Override
    public final int getViewTypeCount() {
        return getSmartViewTypeCount() + 1;
    }

    @Override
    public final int getCount() {
        // Only completed or printed ads add rows, so a pending or failed slot takes no space in
        // the list.
        return getSmartCount() + printedAdCount;
    }

    @Override
    public final Object getItem(int position) {
        Object item;
        if (isAdPosition(position)) {
            // An ad slot returns its reference even before loading finishes, and null if no load
            // was ever started there.
            item = (smartAdViewReferences != null && smartAdViewReferences.indexOfKey(position) >= 0) ?
                    smartAdViewReferences.get(position) : null;
        } else {
            int finalPosition = getPositionWithoutAds(position);
            item = getSmartItem(finalPosition);
        }
        return item;
    }

    @Override
    public final long getItemId(int position) {
        long id;
        if (isAdPosition(position)) {
            // Ad rows have no data id, so they all report -1.
            id = -1;
        } else {
            int finalPosition = getPositionWithoutAds(position);
            id = getSmartItemId(finalPosition);
        }
        return id;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        try {
            // A ready ad is returned directly; every other case, including a slot whose load is
            // still pending, falls through and renders a data row.
            if (isAdPosition(position)) {
                if (isAdReady(position)) {
                    Log.e("SMART", "YES AD IS READY : " + position);
                    mutex.acquire();
                    SmartAdViewReference smartAdViewReference = smartAdViewReferences.get(position);
                    SASAdView adView = smartAdViewReference.getAdView();
                    // Marking PRINTED keeps the slot counted as ready, just as COMPLETE does.
                    smartAdViewReference.setLoadingState(SmartLoadingState.PRINTED);
                    if (adView != null) {
                        // Wraps the ad view in a full-width, wrap-content FrameLayout when no
                        // expand container is set, so the row handed to ListView is that
                        // container, not the bare ad.
                        if (adView.getExpandParentContainer() == null || adView.getExpandParentView() == null) {
                            FrameLayout parentContainer = new FrameLayout(context);
                            parentContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                            parentContainer.setMinimumHeight(0);
                            parentContainer.addView(adView);
                            adView.setExpandParentContainer(parentContainer);
                        }
                        v = (View) adView.getParent();
                        mutex.release();
                        return v;
                    } else {
                        // The view was dropped by cleanup, so the stale reference is removed and a
                        // fresh load starts. Until that load completes the slot is no longer
                        // ready, and this call renders a data row instead.
                        smartAdViewReferences.remove(position);
                        initSmartAdViewReference(position, parent);
                        mutex.release();
                    }
                } else {
                    // No-op if a reference already exists for this slot, so a pending load is
                    // never started twice.
                    initSmartAdViewReference(position, parent);
                }
            }
            // This second acquire follows the release in every branch above, so the mapping below
            // never runs while the ready-ad branch holds the permit.
            mutex.acquire();
            int finalPosition = getPositionWithoutAds(position);
            mutex.release();
            v = getSmartView(finalPosition, convertView, parent);

        } catch (InterruptedException e) {
            Log.e(getClass().getSimpleName(), "/!\\/!\\ -> The thread supposed to retrieve the view has been interrupted");
        }
        return v;
    }

    /**
     * Resets and detaches the ad views whose positions lie outside the visible range of the list,
     * widened by the ad position offset on each side.
     */
    protected void cleanSmartAdViewReferences() {
        // Skipped while the list is not attached or has not laid out more than one row, so nothing
        // is released before the first real layout.
        if (listViewRef != null && listViewRef.get() != null && listViewRef.get().getLastVisiblePosition() > 0) {
            // Example: visible rows 10 to 20 with offset 4 keep slots 6 to 24; the slots at 4 and
            // 29 lose their views.
            int firtVisibleItem = listViewRef.get().getFirstVisiblePosition() - getAdPositionOffset();
            int lastVisibleItem = listViewRef.get().getLastVisiblePosition() + getAdPositionOffset();

            for (int i = 0; i < smartAdViewReferences.size(); i++) {
                int positionSmartKey = smartAdViewReferences.keyAt(i);
                if (positionSmartKey < firtVisibleItem || positionSmartKey > lastVisibleItem) {
                    if (smartAdViewReferences.get(positionSmartKey).getAdView() != null) {
                        smartAdViewReferences.get(positionSmartKey).getAdView().reset();
                    }
                    // The reference and its state stay in the array, so the ad keeps its row in
                    // getCount; getView later sees the null view and reloads it.
                    smartAdViewReferences.get(positionSmartKey).setAdView(null);
                }
            }
        }
    }

    /**
     * Converts a list position into a position in the underlying data, skipping the ready ads before it.
     */
    public final int getPositionWithoutAds(int position) {
        // Walks only the ad slots up to and including position. Example with offset 4 and ready
        // ads at 4 and 9: position 10 checks 4 and 9 and returns 10 - 2 = 8.
        int offset = getAdPositionOffset() + 1;
        int finalOffset = 0;
        for (int i = offset - 1; i <= position; i = i + offset) {
            if (isAdReady(i)) {
                finalOffset++;
            }
        }
        return position - finalOffset;
    }

    public final boolean isAdPosition(int position) {
        // Example with offset 4: 9 % 5 == 4, so position 9 is an ad slot, while 10 % 5 == 0 is
        // not.
        return (position % (getAdPositionOffset() + 1)) == getAdPositionOffset();
    }

    @SuppressWarnings("ResourceType")
    private void initSmartAdViewReference(int position, ViewGroup parent) {
        if (smartAdViewReferences.indexOfKey(position) < 0) {
            View adResourceHolderView = LayoutInflater.from(context).inflate(getAdViewLayout(), parent, false);
            if (adResourceHolderView instanceof SASAdView) {
                final SmartAdViewReference smartAdViewReference = new SmartAdViewReference((SASAdView) adResourceHolderView, getAdFormatId());
                // Only the first load per activity forces the master call; the flag is set right
                // away, so later slots load without it.
                boolean forceMasterCall = false;
                if (smartActivityBaseRef != null && smartActivityBaseRef.get() != null) {
                    forceMasterCall = !smartActivityBaseRef.get().isSmartMasterCallDone();
                    if (forceMasterCall) {
                        smartActivityBaseRef.get().setSmartMasterCallDone(true);
                    }
                }
                // PENDING is not counted as ready, so the slot gives no row until the callback
                // below changes the state.
                smartAdViewReference.setLoadingState(SmartLoadingState.PENDING);
                ((SASAdView)adResourceHolderView).loadAd(getSmartInfo().getSiteId(), getSmartInfo().getPageId(), getAdFormatId(),
                        forceMasterCall, getSmartInfo().getTarget(), new SASAdView.AdResponseHandler() {
                    @Override
                    public void adLoadingCompleted(SASAdElement adElement) {
                        Log.d(SmartInfiniteBaseAdapter.this.getClass().getSimpleName(), "Smart call complete with result : " + adElement);
                        smartAdViewReference.setLoadingState(SmartLoadingState.COMPLETE);
                        // Resizes only if cleanup has not already detached the view and it has not
                        // been resized yet.
                        if (smartAdViewReference.getAdView() != null && !smartAdViewReference.getAdView().isResized() && enableAutoResizeAd()) {
                            resizeAd(smartAdViewReference.getAdView(), adElement, getListViewWidth());
                        }
                        // Triggers the refresh that recounts ready ads and inserts this ad's row.
                        smartCallCompleted();
                    }

                    @Override
                    public void adLoadingFailed(Exception e) {
                        Log.d(SmartInfiniteBaseAdapter.this.getClass().getSimpleName(), "Smart call failed with exception : " + e.getMessage());
                        // A failed slot stays in the array as FAIL and is never retried, because
                        // initSmartAdViewReference skips positions that already have a reference;
                        // no refresh is triggered.
                        smartAdViewReference.setLoadingState(SmartLoadingState.FAIL);
                    }
                });
                // Registered by list position, which is the key that isAdReady, getView and
                // cleanup look up.
                smartAdViewReferences.put(position, smartAdViewReference);
            } else {
                Log.e("SMART", "initSmartAdViewReference: The provided ad view resource layout id is not an SASAdViewInstance. Please use a SASAdViewReference as a root of your XML layout file.");
            }
        }
    }

    public final boolean isAdReady(int position) {
        if (isAdPosition(position) && smartAdViewReferences.indexOfKey(position) >= 0) {
            // Both COMPLETE and PRINTED count as ready, matching the states counted by
            // getPrintedAdCount.
            return (smartAdViewReferences.get(position) != null && (smartAdViewReferences.get(position).getLoadingState() == SmartLoadingState.COMPLETE || smartAdViewReferences.get(position).getLoadingState() == SmartLoadingState.PRINTED));
        } else {
            return false;
        }
    }

    private int getPrintedAdCount() {
        int nbPrintedItem = 0;
        if (smartAdViewReferences == null) {
            nbPrintedItem = 0;
        } else {
            for (int i = 0; i < smartAdViewReferences.size(); i++) {
                SmartLoadingState stateReference = smartAdViewReferences.valueAt(i).getLoadingState();
                // Counts every reference in the array whatever its position, so getCount includes
                // every completed ad.
                if (stateReference == SmartLoadingState.PRINTED || stateReference == SmartLoadingState.COMPLETE) {
                    nbPrintedItem++;
                }
            }
        }
        return nbPrintedItem;
    }

    @Override
    public final SmartAdViewReference[] getSmartViewReferences() {
        SmartAdViewReference[] smartAdViewReferencesArray;
        if (smartAdViewReferences == null) {
            smartAdViewReferencesArray = new SmartAdViewReference[0];
        } else {
            smartAdViewReferencesArray = new SmartAdViewReference[smartAdViewReferences.size()];
            int count = 0;
            for (int i = 0; i < smartAdViewReferences.size(); i++) {
                SmartAdViewReference reference = smartAdViewReferences.valueAt(i);
                // Same wrapping as in getView, but the view is first removed from any current
                // parent, because a view cannot be added to a second parent.
                if (reference.getAdView() != null && (reference.getAdView().getExpandParentContainer() == null || reference.getAdView().getExpandParentView() == null)) {
                    FrameLayout parentContainer = new FrameLayout(context);
                    parentContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    parentContainer.setMinimumHeight(0);
                    if (reference.getAdView().getParent() != null) {
                        ((ViewGroup)reference.getAdView().getParent()).removeView(reference.getAdView());
                    }
                    parentContainer.addView(reference.getAdView());
                    reference.getAdView().setExpandParentContainer(parentContainer);
                }
                smartAdViewReferencesArray[count] = reference;
                count++;
            }
            Log.d(getClass().getSimpleName(), "Smart adapter provide " + smartAdViewReferencesArray.length + " smart references (" + smartAdViewReferencesArray + ")");
        }
        return smartAdViewReferencesArray;
    }

    @Override
    public final void notifySmartStateListener(SmartInfoProvider object, boolean previousState,
                                               boolean currentState, boolean isSystemEvent) {
        if (smartStatusChangeListeners != null && !smartStatusChangeListeners.isEmpty()) {
            SmartStatusChangeEvent event = new SmartStatusChangeEvent(object, previousState, currentState, isSystemEvent);
            // With auto-resize enabled, listeners also get option 1 and the width from
            // getListViewWidth as the event parameter.
            if (enableAutoResizeAd()) {
                event.setOptions(1);
                event.setParam(getListViewWidth());
            }
            for (SmartStatusChangeListener listener : smartStatusChangeListeners) {
                listener.statusChanged(event);
            }
        }
    }

    @Override
    public final void addSmartStatusChangeListener(SmartStatusChangeListener listener) {
        // A listener is stored at most once; duplicates are logged and ignored.
        if (smartStatusChangeListeners.contains(listener)) {
            Log.i(getClass().getSimpleName(), listener + " is already registered as a SmartStatusChangeListener. Nothing will be done");
        } else {
            smartStatusChangeListeners.add(listener);
        }
    }

    @Override
    public final void removeSmartStatusChangeListener(SmartStatusChangeListener listener) {
        if (!smartStatusChangeListeners.contains(listener)) {
            Log.i(getClass().getSimpleName(), listener + " is not registered as a SmartStatusChangeListener. Nothing will be done");
        }
        // Removal runs even when the listener is absent, which only has the effect of logging.
        smartStatusChangeListeners.remove(listener);
    }

    public void setSmartReady(boolean smartReady) {
        setSmartReady(smartReady, false);
    }

    public void setSmartReady(boolean isReady, boolean forceMasterCall) {
        Log.d(getClass().getSimpleName(), "Adapter did receive a smart ready state change. From " + isSmartReady + " to " + isReady);
        // Listeners are notified before the field changes, so they receive both the previous and
        // the new value; forceMasterCall travels as the event's system-event flag.
        notifySmartStateListener(this, isSmartReady, isReady, forceMasterCall);
        isSmartReady = isReady;
    }

    public void smartCallCompleted() {
        // Without an Activity context nothing is refreshed, so completed ads get no rows until
        // something else calls notifyDataSetChanged.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Recounting must happen before super notifies the ListView, because the list reads
        // getCount right after.
        printedAdCount = getPrintedAdCount();
        cleanSmartAdViewReferences();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Unlike notifyDataSetChanged, this does not run cleanup, so ad views keep their
        // references.
        printedAdCount = getPrintedAdCount();
        super.notifyDataSetInvalidated();
    }

    /**
     * Resizes the ad view to the given width, keeping the creative's aspect ratio.
     */
    private void resizeAd(final SASAdView adViewToResize, final SASAdElement adElement, final int width) {
        if (adViewToResize != null) {
            // Runs on the UI thread, since the response handler that calls this may run elsewhere.
            adViewToResize.executeOnUIThread(new Runnable() {
                @Override
                public void run() {
                    adViewToResize.setVisibility(LinearLayout.VISIBLE);
                    int creativeHeight = adElement.getPortraitHeight();
                    int creativeWidth = adElement.getPortraitWidth();

                    double ratio = (double) creativeHeight / (double) creativeWidth;
                    // Keeps the creative's aspect ratio. Example: width 1080 with a 320 by 50
                    // creative gives ratio 0.15625 and height round(168.75) = 169.
                    int height = (int) Math.round((width > 1 ? width : adViewToResize.getResources().getDisplayMetrics().widthPixels) * ratio);

                    // The subclasses are tested before MarginLayoutParams, which they extend, so
                    // each view keeps its parent's layout params type; anything else gets
                    // AbsListView params.
                    if (adViewToResize.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        adViewToResize.setLayoutParams(new LinearLayout.LayoutParams((width > 1 ? width : LinearLayout.LayoutParams.MATCH_PARENT), height));
                    } else if (adViewToResize.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        adViewToResize.setLayoutParams(new RelativeLayout.LayoutParams((width > 1 ? width : RelativeLayout.LayoutParams.MATCH_PARENT), height));
                    } else if (adViewToResize.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        adViewToResize.setLayoutParams(new FrameLayout.LayoutParams((width > 1 ? width : FrameLayout.LayoutParams.MATCH_PARENT), height));
                    } else if (adViewToResize.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        adViewToResize.setLayoutParams(new ViewGroup.MarginLayoutParams((width > 1 ? width : ViewGroup.MarginLayoutParams.MATCH_PARENT), height));
                    } else {
                        adViewToResize.setLayoutParams(new AbsListView.LayoutParams((width > 1 ? width : AbsListView.LayoutParams.MATCH_PARENT), height));
                    }
                }
            });
        }
    }

    @Override
    public boolean isReady() {
        return isSmartReady;
    }

}
