package com.calvifen.common.smart.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.NetmetrixAdViewReference;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.object.SmartLoadingState;
import com.calvifen.common.smart.object.SmartStatusChangeEvent;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.smartadserver.android.library.model.SASNativeParallaxAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * <p></p>
 * Abstract class representing an Adapter that use Smart.
 * All adapter you create for common RecyclerView that need Smart integration must extend this one instead of the base RecyclerView.Adapter.<br/>
 * The implementation of this adapter contains extended Smart features, especially the possibility to respect position of ad's when notifying dataSetChanges while ignoring offset of all kinds that can appear
 * <br/>
 * You must fill the implementation of all methods marked as abstract and same condition as parent.
 * </p>
 */

public abstract class SmartRecyclerAdapter<VH extends SmartRecyclerAdapter.SmartViewHolder> extends RecyclerView.Adapter<SmartRecyclerAdapter.SmartViewHolder> implements SmartInfoProvider, SmartCallListener  {

    /**
     * Ad rows are reported with this type, and onCreateViewHolder builds a banner holder for any
     * row of this type, so getSmartItemViewType must never return this value for an ordinary item.
     */
    private static final int VIEW_TYPE_AD = -100;
    private static final int VIEW_TYPE_ITEM = 1;

    private Context context;
    private LinkedList<SmartStatusChangeListener> smartStatusChangeListeners;
    private ArrayList<SmartAdapterDataObserver> observers;
    private boolean isSmartReady = false;
    private HashMap<Integer, SmartAdViewReference> adsReferences;
    private List<Integer> smartPositions;
    private Semaphore mutex;
    private int maxWidth = 0;
    /**
     * Number of non-Netmetrix references that were COMPLETE or PRINTED at the last updateContent
     * call. It is added to getItemCount and reset to 0 when the ready state drops to false.
     */
    private int completeAdCount = 0;

    public SmartRecyclerAdapter(Context context, SmartActivityBase smart) {
        this.context = context;
        smartStatusChangeListeners = new LinkedList<SmartStatusChangeListener>();
        observers = new ArrayList<SmartAdapterDataObserver>();
        if(smart != null){
            smart.addSmartInfoProvider(this);
            smart.addSmartCallListener(this);
        }
        // This is a single-permit, fair semaphore. It is taken around the rebuild of adsReferences
        // in updateContent and around ad creation and binding.
        mutex = new Semaphore(1, true);
    }

    /**
     * This is called to get the unique ID for the Smart item at the given position.
     * This must respect the terms indicates in {@link RecyclerView.Adapter#getItemId(int)}
     * @param position The position (with NO respect of ad position)
     * @return
     */
    public long getSmartItemId(int position) {
        return 0L;
    }

    /**
     * <p></p>
     * This is called to get the type of view for the specific item at the given view when a smart position is involved
     * You can use heterogeneous views in your RecyclerView using it.
     * @param position The position (with NO respect of ad position)
     * @return
     */
    public int getSmartItemViewType(int position){
        return VIEW_TYPE_ITEM;
    }

    /**
     * <p></p>
     * Override this only if you need real control of ad resizing with you listview width.
     *
     * @return True if the list view width must be passed along with Smart status changes
     */
    public boolean enableAutoResizeAd(){
        return  false;
    }
    /**
     * The list view width
     * @return the widht of the listview
     */
    public int getListViewWidth() {
        return maxWidth;
    }

    /**
     * Set the list view width. If never called, every further behaviors will acts like no width has been defined before
     * @param listViewWidth The listview view width
     */
    public void setListViewWidth(int listViewWidth) {
        this.maxWidth = listViewWidth;
    }

    /**
     * DO NOT TAKE IN ACCOUNT THIS METHOD AS YOUR OF ALL ITEM.
     * @inheritDoc
     * @return
     */
    @Override
    public final int getItemCount() {
        // The row count is the subclass items plus the counted ads. For example, 20 items and 2
        // complete ads give 22 rows.
        return getSmartItemCount() + completeAdCount;
    }

    @Override
    public final SmartViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        SmartViewHolder viewHolder = null;
        if(viewType == VIEW_TYPE_AD) {
            try {
                mutex.acquire();
                // The container starts empty. The ad view is attached to it only when the holder
                // is bound.
                FrameLayout container = new FrameLayout(context);
                container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                container.setMinimumHeight(0);
                viewHolder =
                        new SmartBannerViewHolder(container);
                viewHolder.setAdsReferences(adsReferences);
                viewHolder.setSmartPositions(smartPositions);
            } catch (InterruptedException e) {
                Log.e("SMART", "/!\\/!\\ -> The thread supposed to retrieve the view has been interrupted");
            }finally {
                mutex.release();
            }
        }
        else{
            viewHolder = smartOnCreateViewHolder(parent, viewType);
            // Item holders share the adapter's current map and list so they can compute
            // getSmartAdapterPosition.
            viewHolder.setAdsReferences(adsReferences);
            viewHolder.setSmartPositions(smartPositions);
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(SmartViewHolder holder, int position) {
        if(holder instanceof SmartBannerViewHolder){
            try {
                // This repeats the relocation logic of getItemViewType. A row that was already
                // relocated now passes isAdPosition, so positionAd stays equal to position.
                int positionAd = position;
                boolean adPosition  = isAdPosition(position);
                final int smartCount = getSmartItemCount();
                final int itemCount = getItemCount();
                if(!adPosition && position >= smartCount + getPrintedAdCount(position) && position < itemCount) {
                    positionAd = getNextAvailableAdToPresent(position);
                }
                mutex.acquire();
                if(adsReferences.containsKey(positionAd)) {
                    SASAdView adView = adsReferences.get(positionAd).getAdView();
                    if(adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                    // Once PRINTED, getPrintedAdCount counts this ad for every position, not only
                    // the ones after its key.
                    adsReferences.get(positionAd).setLoadingState(SmartLoadingState.PRINTED);
                    FrameLayout container = ((SmartBannerViewHolder) holder).getItemView();
                    if (adView != null) {
                        // The ad view is moved into this holder's container only when another
                        // parent currently holds it.
                        if(adView.getParent() != null && adView.getParent() != container) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                            container.addView(adView);
                        }
                        adView.setExpandParentContainer(container);
                        // For parallax ad elements the expand container is cleared again right
                        // after being set.
                        if (adView.getCurrentAdElement() instanceof SASNativeParallaxAdElement) {
                            adView.setExpandParentContainer(null);
                        }
                    }
                    return;
                }
                else{
                    Log.e("SMART", "/!\\/!\\ -> A strange error occurred while retrieving smart view");
                }
            } catch (InterruptedException e) {
                Log.e("SMART", "/!\\/!\\ -> The thread supposed to retrieve the view has been interrupted");
            }finally {
                mutex.release();
            }
        }
        else {
            // The subclass always receives the item index with ads removed, never the raw adapter
            // position.
            position = getPositionWithoutAds(position);
            smartOnBindViewHolder((VH) holder, position);
        }

    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        if(observer != null){
            // The RecyclerView's observer is never registered directly. It is always wrapped so
            // that notifications can be translated with ad positions in mind.
            SmartAdapterDataObserver observerWrapper = new SmartAdapterDataObserver(this, observer);
            observers.add(observerWrapper);
            super.registerAdapterDataObserver(observerWrapper);
        }
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        if(observer != null) {
            // Unregistering only finds wrappers present in observers, matched by the observer they
            // wrap.
            for (SmartAdapterDataObserver observerWrapper : observers) {
                if(observerWrapper.getBaseObserver().equals(observer)) {
                    super.unregisterAdapterDataObserver(observerWrapper);
                    observers.remove(observerWrapper);
                    break;
                }
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        // Every ad row reports the same id. Item rows ask the subclass using the item index.
        if(isAdPosition(position)){
            return -99;
        }
        else{
            int finalPosition = getPositionWithoutAds(position);
            return getSmartItemId(finalPosition);
        }
    }

    /**
     * DO NOT TAKE IN ACCOUNT THIS METHOD AS YOUR OF ALL ITEM.
     * @inheritDoc
     * @param position
     * @return
     */
    @Override
    public final int getItemViewType(int position) {
        boolean isAd = false;
        int positionAd = position;
        boolean adPosition  = isAdPosition(position);
        final int smartCount = getSmartItemCount();
        final int itemCount = getItemCount();
        // This is a row past the range covered by items plus the ads already counted before it,
        // yet still inside getItemCount. Its own key holds no ad, so the next complete ad is moved
        // here. For example, with 3 items and one complete ad keyed 10, itemCount is 4, and row 3
        // takes the ad, which is re-keyed from 10 to 3. This call changes adsReferences and
        // smartPositions.
        if(!adPosition && position >= smartCount + getPrintedAdCount(position) && position < itemCount) {
            positionAd = getNextAvailableAdToPresent(position);
            // getNextAvailableAdToPresent returns -1 when no complete ad remains at or after this
            // row, and the row then falls back to an item type.
            isAd = positionAd >= 0;
        }
        else {
            isAd = adPosition;
        }
        if(isAd){
            return VIEW_TYPE_AD;
        }
        else{
            int finalPosition = getPositionWithoutAds(position);
            return getSmartItemViewType(finalPosition);
        }
    }


    /**
     * Similar to getPositionWithoutAds . This method acts on an absolute position and not on an adapter position (including ads)
     * @param position
     * @return
     */
    public final int getPositionByAddingAds(final int position) {
        int newPosition = position;
        Set<Integer> smartPositionSet = adsReferences == null?null:adsReferences.keySet();
        if(smartPositionSet != null){
            // The sorted key list is built lazily and stays cached until updateContent or
            // setSmartReady(false) sets it back to null.
            if(smartPositions == null) {
                smartPositions = new ArrayList<Integer>(smartPositionSet);
                Collections.sort(smartPositions);
            }
            for(int smartPosition : smartPositions){
                if(newPosition >= smartPosition){
                    // Ads are walked in ascending order and compared with the running position, so
                    // each shift can push the position past a later ad. With complete ads at 2 and
                    // 4, item 3 becomes 3, then 4, then 5, and row 5 is indeed item 3.
                    if(adsReferences.get(smartPosition) != null && (adsReferences.get(smartPosition).getLoadingState() == SmartLoadingState.COMPLETE || adsReferences.get(smartPosition).getLoadingState() == SmartLoadingState.PRINTED)) {
                        newPosition += 1;
                    }
                }
            }
        }
        return newPosition;
    }

    /**
     * This methos act on the adapter position (including ads) and gives back the absolute position
     * @param position
     * @return
     */
    public final int getPositionWithoutAds(final int position) {
        int newPosition = position;
        Set<Integer> smartPositionSet = adsReferences == null?null:adsReferences.keySet();
        if(smartPositionSet != null){
            if(smartPositions == null) {
                smartPositions = new ArrayList<Integer>(smartPositionSet);
                Collections.sort(smartPositions);
            }
            for(int smartPosition : smartPositions){
                // Unlike getPositionByAddingAds, this compares the unshifted adapter position with
                // each ad key. With complete ads at 2 and 4, row 5 maps to item 3 and row 3 maps
                // to item 2.
                if(position >= smartPosition){
                    if(adsReferences.get(smartPosition) != null && (adsReferences.get(smartPosition).getLoadingState() == SmartLoadingState.COMPLETE || adsReferences.get(smartPosition).getLoadingState() == SmartLoadingState.PRINTED)) {
                        newPosition -= 1;
                    }
                }
            }
        }
        return newPosition;
    }

    /**
     * Moves the first complete ad found at or after the given position to the first free position from there.
     * @return the new position of the moved ad, or -1 if no ad could be moved
     */
    private int getNextAvailableAdToPresent(int position){
        int targetPosition = position;
        if(adsReferences != null){
            if(smartPositions == null) {
                Set<Integer> smartPositionSet = adsReferences.keySet();
                smartPositions = new ArrayList<Integer>(smartPositionSet);
                Collections.sort(smartPositions);
            }
            Integer previous = null;
            for(int smartPosition : smartPositions){
                // Only COMPLETE ads are moved. PRINTED ads stay on the row where they were shown.
                if(smartPosition >= position && adsReferences.get(smartPosition) != null && adsReferences.get(smartPosition).getLoadingState() == SmartLoadingState.COMPLETE){
                    previous = smartPosition;
                    // The target starts at the requested row and steps past keys already holding a
                    // non-FAIL ad, so a shown ad is never overwritten.
                    while (smartPositions.contains(targetPosition) && adsReferences.get(targetPosition) != null && adsReferences.get(targetPosition).getLoadingState() != SmartLoadingState.FAIL){
                        targetPosition += 1;
                    }
                    break;
                }
            }
            if(previous != null) {
                smartPositions.remove(previous);
                if (!smartPositions.contains(targetPosition)) {
                    smartPositions.add(targetPosition);
                }
                Collections.sort(smartPositions);
                SmartAdViewReference previousRef = adsReferences.remove(previous);
                adsReferences.remove(previous);
                adsReferences.put(targetPosition, previousRef);
                return targetPosition;
            }
        }

        return -1;
    }

    /**
     * Method for knowing whether the given position (including offset) is reserved for a ad
     * @param position The position to use to determine if it's an ad position
     * @return True if it's a position bound to an advertisement
     */
    public final boolean isAdPosition(final int position) {
        if(adsReferences != null){
            if(smartPositions == null) {
                Set<Integer> keySet = adsReferences.keySet();
                smartPositions = new ArrayList<Integer>(keySet);
                Collections.sort(smartPositions);
            }
            for(int smartPosition : smartPositions){
                if(position == smartPosition){
                    // Keys whose ad is not COMPLETE or PRINTED, for example WAITING or FAIL, are
                    // not ad rows, and that row is treated as an item.
                    return adsReferences.get(position) != null && (adsReferences.get(position).getLoadingState() == SmartLoadingState.COMPLETE || adsReferences.get(position).getLoadingState() == SmartLoadingState.PRINTED);
                }
            }
        }
        return false;
    }

    /**
     * PRINTED ads count regardless of the position argument. COMPLETE ads count only when their
     * key is strictly before it.
     */
    private int getPrintedAdCount(int position) {
        int counter = 0;
        if(adsReferences != null){
            for(int adPositions : adsReferences.keySet()){
                if(adsReferences.get(adPositions).getLoadingState() == SmartLoadingState.PRINTED){
                    counter += 1;
                }
                else if(adPositions < position && adsReferences.get(adPositions).getLoadingState() == SmartLoadingState.COMPLETE){
                    counter += 1;
                }
            }
        }
        return counter;
    }

    @Override
    public final SmartAdViewReference[] getSmartViewReferences() {
        if(adsReferences == null){
            // The map is fetched lazily on first request. A null result yields an empty array.
            adsReferences = getAdsReferences();
        }
        SmartAdViewReference[] adViewReferences = null;
        if(adsReferences == null) {
            adViewReferences = new SmartAdViewReference[0];
        }
        else{
            // The array is sized to the whole map, but Netmetrix references are not written, so
            // one null slot per Netmetrix entry remains at the end.
            adViewReferences = new SmartAdViewReference[adsReferences.size()];
            int counter = 0;
            for(Integer adKey : adsReferences.keySet()){
                SmartAdViewReference ref = adsReferences.get(adKey);
                if(!(ref instanceof NetmetrixAdViewReference)) {
                    // Ad views lacking an expand container or an expand parent view are wrapped in
                    // a full-width, wrap-content FrameLayout. Any current parent is detached
                    // first.
                    if(ref.getAdView().getExpandParentContainer() == null || ref.getAdView().getExpandParentView() == null) {
                        FrameLayout container = new FrameLayout(context);
                        container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                        container.setMinimumHeight(0);
                        if (ref.getAdView().getParent() != null) {
                            try {
                                ((ViewGroup) ref.getAdView().getParent()).removeView(ref.getAdView());
                                container.addView(ref.getAdView());
                                ref.getAdView().setExpandParentContainer(container);
                            } catch (Exception e) {
                                Log.d(getClass().getSimpleName(), "Error while removing view from it's parent", e);
                            }
                        } else {
                            container.addView(ref.getAdView());
                            ref.getAdView().setExpandParentContainer(container);
                        }
                    }
                    adViewReferences[counter] = ref;
                    counter ++;
                }
            }
            Log.d(getClass().getSimpleName(), "Smart adapter provide " + adViewReferences.length + " smart references (" + adViewReferences + ")");
        }
        return adViewReferences;
    }

    /**
     * <p></p>
     * Obtain the map of all ad references that must be handled by Smart.
     * This method SHOULD ONLY RETURN THE MAP OF ADS WHOSE POSITION IS REFLECTED TO THE LOCAL ADAPTER. DON'T HAVE TO BOTHER ABOUT OFFSET CONTROL, THE INTERNAL POSITION MANAGER WILL MANAGER IT
     * @return An HashMap with Integer as key for ad positions and values as AdViewReference object containing ad view, ad Info and ad format
     */
    public abstract HashMap<Integer, SmartAdViewReference> getAdsReferences();

    @Override
    public abstract SmartInfo getSmartInfo();

    /**
     * <p></p>
     * Use this method to notify changes on the Smart Status.
     * @param oldValue The former isReady/IsLoadingState value
     * @param newValue The new isready/Isloadingstate value
     * @param forceMaster True if this change has been notified by the main smart object (not by using inheritance)
     */
    @Override
    public final void notifySmartStateListener(SmartInfoProvider object, boolean oldValue, boolean newValue, boolean forceMaster){
        if(smartStatusChangeListeners != null && !smartStatusChangeListeners.isEmpty()) {
            SmartStatusChangeEvent event = new SmartStatusChangeEvent(object, oldValue, newValue, forceMaster);
            // When auto-resize is on, the event carries option 1 with the current list width as
            // its parameter.
            if(enableAutoResizeAd()){
                event.setOptions(1);
                event.setParam(getListViewWidth());
            }
            for (SmartStatusChangeListener recyclerView : smartStatusChangeListeners) {
                recyclerView.statusChanged(event);
            }
        }
    }

    @Override
    public final void addSmartStatusChangeListener(SmartStatusChangeListener listener) {
        // Duplicates are ignored, so each listener is notified once per change.
        if(smartStatusChangeListeners.contains(listener)) {
            Log.i(getClass().getSimpleName(), listener + " is already registered as a SmartStatusChangeListener. Nothing will be done");
        }else {
            smartStatusChangeListeners.add(listener);
        }
    }

    @Override
    public final void removeSmartStatusChangeListener(SmartStatusChangeListener listener) {
        if(!smartStatusChangeListeners.contains(listener)) {
            Log.i(getClass().getSimpleName(), listener + " is not registered as a SmartStatusChangeListener. Nothing will be done");
        }
        smartStatusChangeListeners.remove(listener);
    }

    /**
     * Set manually the ready status to ready or not ready. Use this method ever when you want to reset the smart state (normally with {@code false} boolean).
     * When you set {@code ready} to false, all existing references of ad WILL BE DISCARDED.
     * @param isReady True if you wish to declare ready otherwise false.
     */
    public void setSmartReady(boolean isReady) {
        this.setSmartReady(isReady, false);
    }

    /**
     * Set manually the ready status to ready or not ready. Use this method ever when you want to reset the smart state (normally with {@code false} boolean).
     * When you set {@code ready} to false, all existing references of ad WILL BE DISCARDED.
     * @param isReady True if you wish to declare ready otherwise false.
     * @param forceMaster True if this change has been notified by the main smart object (not by using inheritance)
     */
    public void setSmartReady(boolean isReady, boolean forceMaster) {
        Log.d(this.getClass().getSimpleName(), "Adapter did receive a smart ready state change. From " + isSmartReady +" to " + isReady);
        // Repeating the current state does nothing and notifies no one.
        if(isSmartReady == isReady){
            Log.d(this.getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
            return;
        }
        // Listeners are notified before the fields change, using the old and new values.
        notifySmartStateListener(this, isSmartReady, isReady, forceMaster);
        if(!isReady && isSmartReady) {
            if(adsReferences != null) {
                for(SmartAdViewReference reference : adsReferences.values()){
                    if(!(reference instanceof NetmetrixAdViewReference)) {
                        // Netmetrix references keep their state. All other references go back to
                        // WAITING before the map is dropped.
                        reference.setLoadingState(SmartLoadingState.WAITING);
                    }
                }
            }
            adsReferences = null;
            completeAdCount = 0;
            // Clearing these forces the next updateContent to rebuild positions and counts from a
            // fresh map.
            smartPositions = null;
        }
        isSmartReady = isReady;
    }

    @Override
    public void smartCallCompleted() {
        // The refresh is posted to the UI thread only when the context is an Activity. With any
        // other context this call does nothing.
        if(context instanceof Activity){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    smartNotifyDataSetChanged();
                }
            });
        }
    }

    private void updateContent() {
        try {
            mutex.acquire();
            // The map is copied so that moving ads between keys does not alter the map returned by
            // the subclass. The map returned must not be null, because the HashMap copy
            // constructor rejects null.
            adsReferences = new HashMap<Integer, SmartAdViewReference>(getAdsReferences());
            int counter = 0;
            for (SmartAdViewReference ref : adsReferences.values()) {
                if(!(ref instanceof NetmetrixAdViewReference)) {
                    if (ref.getLoadingState() == SmartLoadingState.COMPLETE || ref.getLoadingState() == SmartLoadingState.PRINTED) {
                        counter += 1;
                        // PRINTED ads are turned back into COMPLETE, so after a reload every ready
                        // ad is placed again through the position rules.
                        ref.setLoadingState(SmartLoadingState.COMPLETE);
                    }
                }
            }
            completeAdCount = counter;
            // Keys may have changed, so the sorted list is rebuilt lazily on its next use.
            smartPositions = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            mutex.release();
        }
    }

    /**
     * Reloads the ad references from {@link #getAdsReferences()} and notifies that the content has changed.
     */
    public void smartNotifyDataSetChanged(){
        // References and counts are refreshed before notifying, so getItemCount already matches
        // the new map when RecyclerView asks.
        updateContent();
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isReady() {
        return isSmartReady;
    }

    /**
     * <p></p>
     * This is called to get the number of Smart items in the Adapter
     * @return
     */
    public abstract int getSmartItemCount();
    /**
     * <p></p>
     * Use this method exactly like {@link RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)}, except that the adapter will never receive {@link #VIEW_TYPE_AD}
     * Only view types that are different from {@link #VIEW_TYPE_AD}
     * Use {@link #getSmartItemViewType(int)} to customize the view types you want to use in you're recycler view
     * @param parent
     * @param viewType
     * @return a new instance of your {@link SmartViewHolder} subclass
     */
    @NonNull
    public abstract VH smartOnCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * <p></p>
     * This id the event method of the {@link RecyclerView.Adapter}. Use this method ONLY for binding data to the views.
     * You must not rely on this method to insert ad in your recycler view, this is completly handled by the extension and this method
     * will only receive the standard cases of view binding (without any consideration of ad inserting).
     * @param holder The {@link VH} implementation to bind data to
     * @param position The position in this recycler view for binding data
     */
    public abstract void smartOnBindViewHolder(VH holder, int position);

    public abstract static class SmartViewHolder extends  RecyclerView.ViewHolder {

        private HashMap<Integer, SmartAdViewReference> adsReferences;
        private List<Integer> smartPositions;

        RecyclerView mOwnerRecyclerView;

        public SmartViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Custom method to get the the adapter position considering all possible offset (like ad's). This is independent from any LayoutManager specific method
         * @return
         */
        public int getSmartAdapterPosition() {
            // This applies the same mapping as getPositionWithoutAds, but to the map and list this
            // holder received at creation. If the adapter replaces them later, the holder still
            // uses the old ones.
            int position = getAdapterPosition();
            int newPosition = position;
            Set<Integer> smartPositionSet = adsReferences == null?null:adsReferences.keySet();
            if(smartPositionSet != null){
                if(smartPositions == null) {
                    smartPositions = new ArrayList<Integer>(smartPositionSet);
                    Collections.sort(smartPositions);
                }
                for(int smartPosition : smartPositions){
                    if(position >= smartPosition){
                        if(adsReferences.get(smartPosition) != null && (adsReferences.get(smartPosition).getLoadingState() == SmartLoadingState.COMPLETE || adsReferences.get(smartPosition).getLoadingState() == SmartLoadingState.PRINTED)) {
                            newPosition -= 1;
                        }
                    }
                }
            }
            return newPosition;
        }

        public void setSmartPositions(List<Integer> smartPositions) {
            this.smartPositions = smartPositions;
        }

        public void setAdsReferences(HashMap<Integer, SmartAdViewReference> adsReferences) {
            this.adsReferences = adsReferences;
        }
    }

    public static class SmartBannerViewHolder extends SmartViewHolder {

        private FrameLayout container;

        public SmartBannerViewHolder(View itemView) {
            super(itemView);
            // The item view must be a FrameLayout, since the ad view is placed directly inside it.
            this.container = (FrameLayout) itemView;
        }

        public FrameLayout getItemView() {
            return container;
        }
    }

}
