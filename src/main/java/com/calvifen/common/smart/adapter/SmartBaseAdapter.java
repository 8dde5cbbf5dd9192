package com.calvifen.common.smart.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.listener.SmartStatusChangeListener;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.common.smart.object.SmartLoadingState;
import com.calvifen.common.smart.object.SmartStatusChangeEvent;
import com.calvifen.common.smart.provider.SmartInfoProvider;
import com.smartadserver.android.library.ui.SASAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * <p>
 * This one is the core of the implementation for an {@link android.widget.Adapter} using the <b>ToolBox Smart</b> library. You should use the right one
 * depending on the kind of view you use in your application.
 * </p>
 * <p>
 * Subclasses provide the content items through the getSmart...() methods and the ads through
 * {@link #getAdsReferences()}; this class merges both into the adapter positions.
 * </p>
 */
public abstract class SmartBaseAdapter<T> extends BaseAdapter implements SmartInfoProvider, SmartCallListener {

	/**
	 * Type 0 is reserved for ads and getViewTypeCount adds one for it, so subclass view types must
	 * stay within 1..getSmartViewTypeCount().
	 */
	private static final int VIEW_TYPE_AD = 0;
	private static final int VIEW_TYPE_ITEM = 1;


	private boolean isSmartReady = false;
	/**
	 * Ads COMPLETE or PRINTED at the last updateContent; added to the content count in getCount.
	 */
	private int completeAdCount = 0;

	/**
	 * Keyed by adapter position, ads included; null until first filled and again once Smart stops
	 * being ready.
	 */
	private HashMap<Integer, SmartAdViewReference> adsReferences;
	/**
	 * Sorted cache of the map keys, rebuilt lazily when null; reset it whenever adsReferences is
	 * replaced.
	 */
	private List<Integer> smartPositions;

	private Context context;
	private LinkedList<SmartStatusChangeListener> smartStatusChangeListeners;

	private WeakReference<SmartActivityBase> smartActivityBaseWeakRef;

	/**
	 * One fair permit, taken by getView and updateContent while they change ad entries.
	 */
	private Semaphore mutex;

	/**
	 * Instantiates a new smart base adapter.
	 *
	 * @param context the context
	 * @param smart   the smart activity
	 */
	public SmartBaseAdapter(Context context, SmartActivityBase smart) {
		this.context = context;
		smartStatusChangeListeners = new LinkedList<SmartStatusChangeListener>();
		// Registers with the activity here; setSmartReady repeats it whenever Smart becomes ready.
		smart.addSmartInfoProvider(this);
		smart.addSmartCallListener(this);
		smartActivityBaseWeakRef = new WeakReference<>(smart);
		mutex = new Semaphore(1, true);
	}

	/**
	 * @return the data object associated to that {@link android.widget.Adapter}
	 */
	public abstract T getSmartItem(int position);

	/**
	 * @return the item id associated to that position. `{@link android.widget.Adapter#getItemId(int)}`
	 */
	public long getSmartItemId(int position) {
		return 0;
	}

	/**
	 * @return the smart view associated to that position. `{@link android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)}`
	 */
	public abstract View getSmartView(final int position, View convertView, ViewGroup parent);

	/**
	 * @return the size of the adapter without counting the ads views. `{@link android.widget.Adapter#getCount()}`
	 */
	public abstract int getSmartCount();

	/**
	 * @return The view type at this position. `{@link android.widget.Adapter#getItemViewType(int)}`
	 */
	public int getSmartItemViewType(int position) {
		return VIEW_TYPE_ITEM;
	}

	/**
	 * @return The total number of types that will be the return values of getView(int, View, ViewGroup).
	 */
	public int getSmartViewTypeCount() {
		return 1;
	}

	/**
	 * @return use getView with the drop down context
	 * @see #getSmartView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getSmartDropDownView(int position, View convertView,
	                                 ViewGroup parent) {
		return null;
	}


	/**
	 * @return if true resize the ads to fit in the available space
	 */
	public boolean enableAutoResizeAd() {
		return true;
	}

	/**
	 * @return list view width, -1 by default
	 */
	public int getListViewWidth() {
		// Sent with status change events only while enableAutoResizeAd() is true.
		return -1;
	}

	/**
	 * @return the drop down view associated to that position
	 * @see #getSmartDropDownView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getDropDownView(int position, View convertView,
	                                  ViewGroup parent) {
		if (isAdPosition(position)) {
			return adsReferences.get(position).getAdView();
		}

		int finalPosition = getPositionWithoutAds(position);
		return getSmartDropDownView(finalPosition, convertView, parent);
	}

	/**
	 * @return the view type associated to that position. `{@link android.widget.Adapter#getItemViewType(int)}`
	 */
	@Override
	public final int getItemViewType(int position) {
		if (isAdPosition(position)) {
			return VIEW_TYPE_AD;
		} else {
			return getSmartItemViewType(getPositionWithoutAds(position));
		}
	}

	/**
	 * @return the number of views `{@link android.widget.Adapter#getViewTypeCount()}`
	 */
	@Override
	public final int getViewTypeCount() {
		// VIEW_TYPE_AD is count as the first element
		return getSmartViewTypeCount() + 1;
	}


	@Override
	public final int getCount() {
		// Ads are counted as of the last updateContent: 10 content items and 2 loaded ads give 12
		// rows.
		return getSmartCount() + completeAdCount;
	}

	@Override
	public final Object getItem(int position) {
		Object o;

		if (isAdPosition(position)) {
			o = adsReferences == null ? null : adsReferences.get(position);
		} else {
			int finalPosition = getPositionWithoutAds(position);
			o = getSmartItem(finalPosition);
		}

		return o;
	}

	@Override
	public final long getItemId(int position) {
		long l;
		if (isAdPosition(position)) { // ! Don't use id when ad
			l = -1;
		} else {
			int finalPosition = getPositionWithoutAds(position);
			l = getSmartItemId(finalPosition);
		}
		return l;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Each branch releases before returning, so finally releases only when a path did not.
		boolean locked = false;
		try {
			int positionAd = position;
			boolean isSmartView = isAdPosition(positionAd);
			int smartCount = getSmartCount();
			int count = getCount();

			// past the content items, move the next loaded ad to this position
			if (!isSmartView && position >= smartCount + getPrintedAdCount(position) && position < count) {
				// Example: 10 items, 2 loaded ads stored at 15 and 20, none printed. Position 10
				// passes 10 >= 10 + 0 and 10 < 12, so the ad at 15 moves to 10.
				positionAd = getNextAvailableAdToPresent(position);
				if (positionAd >= 0)
					isSmartView = true;
			}

			mutex.acquire();
			locked = true;

			if (isSmartView && adsReferences.get(positionAd).getAdView() != null) {
				SASAdView adView;

				if (adsReferences.containsKey(positionAd)) {
					adView = adsReferences.get(positionAd).getAdView();
					// PRINTED ads count in getPrintedAdCount at every position until updateContent
					// turns them back to COMPLETE.
					adsReferences.get(positionAd).setLoadingState(
							SmartLoadingState.PRINTED);
				} else {
					adView = adsReferences.get(positionAd).getAdView();
					adsReferences.get(positionAd).setLoadingState(
							SmartLoadingState.PRINTED);
				}

				if (adView.getExpandParentContainer() == null || adView.getExpandParentView() == null) {

					FrameLayout parentAd = new FrameLayout(context);
					// AbsListView.LayoutParams since the container is a list row: full width,
					// content height, no forced minimum.
					parentAd.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					parentAd.setMinimumHeight(0);
					parentAd.addView(adView);
					adView.setExpandParentContainer(parentAd);

				}
				mutex.release();
				locked = false;
				// The row is the ad's parent, so the ad must already sit in its container, built
				// here or in getSmartViewReferences.
				return (View) adView.getParent();
			} else {
				final int finalPosition = getPositionWithoutAds(position);
				mutex.release();
				locked = false;
				return getSmartView(finalPosition, convertView, parent);
			}
		} catch (InterruptedException e) {
			Log.e("SMART", "/!\\/!\\ -> The thread supposed to retrieve the view has been interrupted");
		} finally {
			if (locked) {
				mutex.release();
			}
		}

		return null;
	}

	/**
	 * This method get the real index position of the object, given the index position that has ads.
	 *
	 * @param position the adapter position that accounts for the ads in the listview
	 * @return the position corresponding to the real data position
	 */
	final public int getPositionWithoutAds(int position) {
		// Every COMPLETE or PRINTED ad at or before the position shifts it down one; WAITING and
		// FAIL do not. Ads at 2 and 5: position 6 maps to 4.
		Set<Integer> smartPositionSet = adsReferences == null ? null : adsReferences.keySet();

		if (smartPositionSet != null) {
			if (smartPositions == null) {
				smartPositions = new ArrayList<Integer>(smartPositionSet);
				Collections.sort(smartPositions);
			}

			int newPosition = position;
			for (int smartPosition : smartPositions) {
				if (position >= smartPosition && adsReferences.get(smartPosition) != null &&
						(adsReferences.get(smartPosition).getLoadingState() == SmartLoadingState.COMPLETE ||
								adsReferences.get(smartPosition).getLoadingState() == SmartLoadingState.PRINTED)) {
					newPosition--;
				}
			}

			position = newPosition;
		}

		return position;
	}


	/**
	 * Move the first loaded ad found from the given position to the next free position in order to print it
	 *
	 * @param position the position from which to look for a loaded ad
	 * @return the new position of the ad, or -1 if none is available
	 */
	private int getNextAvailableAdToPresent(int position) {

		// Takes the smallest COMPLETE key at or after the position, then steps past keys held by
		// non-FAIL ads to the first free slot.
		if (adsReferences != null) {
			if (smartPositions == null) {
				Set<Integer> smartPositionSet = adsReferences.keySet();
				smartPositions = new ArrayList<Integer>(smartPositionSet);
				Collections.sort(smartPositions);
			}

			for (int smartPosition : smartPositions) {
				if (smartPosition >= position
						&& adsReferences.get(smartPosition) != null
						&& adsReferences.get(smartPosition).getLoadingState() == SmartLoadingState.COMPLETE) {

					while (smartPositions.contains(position)
							&& adsReferences.get(position) != null
							&& adsReferences.get(position).getLoadingState() != SmartLoadingState.FAIL) {
						position++;
					}

					// Boxed so List.remove(Object) drops the value, not the element at that index.
					smartPositions.remove((Integer) smartPosition);
					if (!smartPositions.contains(position)) {
						smartPositions.add(position);
					}
					Collections.sort(smartPositions);

					SmartAdViewReference ref = adsReferences.remove(smartPosition);
					adsReferences.remove(smartPosition);
					// Re-keying makes isAdPosition report the ad at its new position; returning at
					// once ends the loop over the changed list.
					adsReferences.put(position, ref);
					return position;
				}
			}
		}
		return -1;
	}

	/**
	 * Detect if the position of the requested view is an ad view position
	 *
	 * @param position the gievn adapter position
	 * @return true if the given adapter position is an ad position
	 */
	final public boolean isAdPosition(int position) {
		if (adsReferences != null) {
			if (smartPositions == null) {
				Set<Integer> smartPositionSet = adsReferences.keySet();
				smartPositions = new ArrayList<Integer>(smartPositionSet);
				Collections.sort(smartPositions);
			}

			for (int smartPosition : smartPositions) {
				// A key is an ad row only while its ad is COMPLETE or PRINTED; WAITING and FAIL
				// keys are content rows.
				if (position == smartPosition)
					return adsReferences.get(position) != null
							&& (adsReferences.get(position).getLoadingState() == SmartLoadingState.COMPLETE
							|| adsReferences.get(position).getLoadingState() == SmartLoadingState.PRINTED);
			}
		}
		return false;
	}


	/**
	 * Provide the number of ads already printed plus the loaded ads placed before the current position
	 *
	 * @param position the given position
	 * @return number of ads counted
	 */
	private int getPrintedAdCount(int position) {
		int counter = adsReferences == null ? 0 : 0;
		if (adsReferences != null) {
			for (int adPositions : adsReferences.keySet()) {
				if (adsReferences.get(adPositions).getLoadingState() == SmartLoadingState.PRINTED)
					counter++;
				else if (adPositions < position && adsReferences.get(adPositions).getLoadingState() == SmartLoadingState.COMPLETE)
					counter++;
			}
		}
		return counter;
	}

	/**
	 * Provide the smart view references still in memory in the adapter
	 * The smart library warns the activity that there is a new ad reference in
	 * the adapter and the activity give it to the library
	 *
	 * @return the smart view references given to the Smart library
	 */
	@Override
	final public SmartAdViewReference[] getSmartViewReferences() {

		if (adsReferences == null) {
			// Kept as the subclass returns it, not copied; updateContent later swaps in a copy.
			adsReferences = getAdsReferences();
		}

		if (adsReferences == null) {
			// Empty array rather than null when the subclass gives no references.
			return new SmartAdViewReference[0];
		} else {
			SmartAdViewReference[] adViewReference = new SmartAdViewReference[adsReferences.size()];
			int counter = 0;

			for (int adPosition : adsReferences.keySet()) {
				SmartAdViewReference ref = adsReferences.get(adPosition);

				if (ref.getAdView() != null && (ref.getAdView().getExpandParentContainer() == null || ref.getAdView().getExpandParentView() == null)) {
					FrameLayout parentAd = new FrameLayout(context);
					parentAd.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					parentAd.setMinimumHeight(0);
					if (ref.getAdView() != null) {
						// A view can have only one parent, so it is detached before joining the
						// new container.
						if (ref.getAdView().getParent() != null) {
							((ViewGroup) ref.getAdView().getParent()).removeView(ref.getAdView());
						}
						parentAd.addView(ref.getAdView());
						ref.getAdView().setExpandParentContainer(parentAd);
					}
				}

				adViewReference[counter] = ref;
				counter++;
			}

			Log.d(getClass().getSimpleName(), "Smart adapter provide " + adViewReference.length
					+ " smart references (" + adViewReference + ")");

			return adViewReference;
		}
	}

	/**
	 * Provide an {@link java.util.HashMap} containing all the smart ads references and
	 * their position in the listview
	 *
	 * @return the ads references by position
	 */
	public abstract HashMap<Integer, SmartAdViewReference> getAdsReferences();

	@Override
	public abstract SmartInfo getSmartInfo();

	@Override
	public final void notifySmartStateListener(SmartInfoProvider object, boolean oldValue, boolean newValue, boolean masterCall) {
		if (smartStatusChangeListeners != null && !smartStatusChangeListeners.isEmpty()) {
			SmartStatusChangeEvent event = new SmartStatusChangeEvent(object, oldValue, newValue, masterCall);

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
	final public void addSmartStatusChangeListener(SmartStatusChangeListener listener) {
		// Duplicates are ignored, so each listener gets one call per event.
		if (smartStatusChangeListeners.contains(listener)) {
			Log.i(getClass().getSimpleName(), listener + " is already registered as a SmartStatusChangeListener. Nothing will be done");
		} else {
			smartStatusChangeListeners.add(listener);
		}
	}

	@Override
	final public void removeSmartStatusChangeListener(SmartStatusChangeListener listener) {
		if (!smartStatusChangeListeners.contains(listener)) {
			Log.i(getClass().getSimpleName(), listener + " is not registered as a SmartStatusChangeListener. Nothing will be done");
		}

		smartStatusChangeListeners.remove(listener);
	}

	public void setSmartReady(boolean isReady) {
		setSmartReady(isReady, false);
	}

	/**
	 * Warn when the status has changed.
	 * Determine the type of status that has changed. Figures out if it is a
	 * 'ready' status or a 'not ready' status. And alert the smart library.
	 */
	public void setSmartReady(boolean isReady, boolean forceMaster) {
		Log.d(getClass().getSimpleName(), "Adapter did receive a smart ready state change. From " + isSmartReady + " to " + isReady);
		// An unchanged state does nothing: no registration, no notification.
		if (isSmartReady == isReady) {
			Log.d(getClass().getSimpleName(), "Smart status haven't changed. Nothing to do.");
		} else {

			// Register to Smart activity info provider
			if (isReady && smartActivityBaseWeakRef != null && smartActivityBaseWeakRef.get() != null) {
				smartActivityBaseWeakRef.get().addSmartInfoProvider(this);
				smartActivityBaseWeakRef.get().addSmartCallListener(this);
			}

			// Runs before isSmartReady changes, so isReady() still returns the old value inside
			// the callbacks.
			notifySmartStateListener(this, isSmartReady, isReady, forceMaster);

			if (!isReady && isSmartReady) {
				// On ready to not ready, ads return to WAITING and the map, cache and count are
				// dropped, so getCount gives only content rows.
				if (adsReferences != null)
					for (SmartAdViewReference ref : adsReferences.values()) {
						ref.setLoadingState(SmartLoadingState.WAITING);
					}
				adsReferences = null;
				completeAdCount = 0;
				smartPositions = null;
			}

			isSmartReady = isReady;
		}
	}

	/**
	 * Implements {@link SmartCallListener} to redraw the views after completion
	 */
	@Override
	public void smartCallCompleted() {
		// Refresh is posted to the UI thread only when the context is an Activity; otherwise
		// nothing redraws here.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Determine the positions where the ads should be displayed and counts it
	 */
	private void updateContent() {
		boolean locked = false;
		try {
			mutex.acquire();
			locked = true;
			// getAdsReferences() must not return null here, as the HashMap copy constructor
			// rejects null.
			adsReferences = new HashMap<Integer, SmartAdViewReference>(getAdsReferences());
			int counter = 0;
			for (SmartAdViewReference ref : adsReferences.values()) {
				if (ref.getLoadingState() == SmartLoadingState.COMPLETE
						|| ref.getLoadingState() == SmartLoadingState.PRINTED) {
					counter++;
					// PRINTED goes back to COMPLETE so the next layout pass counts printed ads
					// from zero.
					ref.setLoadingState(SmartLoadingState.COMPLETE);
				}
			}
			completeAdCount = counter;
			// Keys may have moved, so the sorted cache is rebuilt on next use.
			smartPositions = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (locked) {
				mutex.release();
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Ad entries and count are refreshed before observers query the adapter again.
		updateContent();
		super.notifyDataSetChanged();

	}

	@Override
	public void notifyDataSetInvalidated() {
		updateContent();
		super.notifyDataSetInvalidated();
	}

	@Override
	public boolean isReady() {
		return isSmartReady;
	}

}
