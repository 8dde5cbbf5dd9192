package com.calvifen.common.smart.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.fragments.SmartFragmentV4;
import com.calvifen.common.smart.fragments.SmartViewPagerAdFragment;
import com.calvifen.common.smart.listener.SmartCallListener;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartLoadingState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Fragment pager adapter that prefetches an ad fragment every getRotatingOffset() items
 * and inserts it in the pages once its ad has been loaded.
 *
 * getSmartCount() returns the number of regular items, getCount() adds the loaded ads to it.
 * getSmartItem(int) returns a regular item, getAdFragment(int) returns an ad fragment.
 */
public abstract class SmartRotatingFragmentStatePageAdapter extends FragmentStatePagerAdapter implements SmartCallListener {

	/**
	 * Starts at -1 so the first getItem call, at position 0 or more, counts as ascending and is
	 * not taken as a direction change.
	 */
	private int lastGetItemPosition = -1;
	private boolean isAscending = true;

	/**
	 * Prefetched ad fragments, keyed by the adapter position they were inserted at.
	 * loadedAdPosition holds the keys whose ad finished loading. adToReloadPosition holds the keys
	 * left behind by the scroll, which are prefetched again when reached.
	 */
	private SparseArray<SmartViewPagerAdFragment> adFragments = new SparseArray<SmartViewPagerAdFragment>();
	private ArrayList<Integer> loadedAdPosition = new ArrayList<Integer>();
	private ArrayList<Integer> adToReloadPosition = new ArrayList<Integer>();

	/**
	 * Held weakly, so every use checks get() for null; without a live activity no ad is requested
	 * and completions are dropped.
	 */
	private WeakReference<SmartActivityBase> activityBaseRef;
	private Context context;

	public SmartRotatingFragmentStatePageAdapter(FragmentManager fm, SmartActivityBase activityBase, Context context) {
		super(fm);
		this.activityBaseRef = new WeakReference<SmartActivityBase>(activityBase);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		// Order matters. prefetchAdFragment compares with the previous call and may flip
		// isAscending, and computeAdToReloadPositions reads that direction. lastGetItemPosition is
		// updated only after both.
		prefetchAdFragment(position);

		computeAdToReloadPositions(position);

		lastGetItemPosition = position;

		// getAdFragment(position) is evaluated on every ad position as the default argument; its
		// result is returned only when no prefetched fragment is stored.
		return isAdPosition(position) ? adFragments.get(position, getAdFragment(position)) : getSmartItem(getItemPositionFromAdapterPosition(position));
	}

	@Override
	public int getCount() {
		// Only completed ads add pages, so an ad appears after smartCallCompleted, never at
		// prefetch time.
		return getSmartCount() + loadedAdPosition.size();
	}

	@Override
	public final int getItemPosition(Object object) {
		// Every page is recreated on notifyDataSetChanged, since inserting an ad shifts all later
		// items.
		return POSITION_NONE;
	}

	/**
	 * Prefetch an AdFragment for the position passed in params.
	 * @param position
	 */
	protected void prefetchAdFragment(int position){

		// One step back still counts as ascending, so requesting the page behind does not flip
		// direction. Example: last 5, position 4 gives 5 <= 5, ascending; position 3 gives 5 <= 4,
		// descending.
		boolean currentAscending = lastGetItemPosition <= position + 1;

		// If the scroll direction has been changed, store it but don't prefetch anything.
		if ((isAscending && !currentAscending) || (!isAscending && currentAscending)) {
			isAscending = currentAscending;
			return;
		}

		//If ascending -> Position to compute = the next position,
		//Else         -> Position to compute = the previous position.
		int positionToCompute = isAscending ? (position + 1) : (position - 1);

		//If ascending -> Position to insert = the current position,
		//Else         -> Position to insert = the position before the position to compute.
		int positionToInsert = isAscending ? position : positionToCompute - 1;

		// Compute if it's an AdPosition.
		boolean isAdPosition = (positionToCompute % (this.getRotatingOffset() + 1) == 0);

		// If the next position at which an ad should be show is smaller than the number of item and it's an actual AdPosition in the scroll direction,
		// - Verify that a fragment hasn't yet been inserted.
		// - OR the fragment has yet been inserted but need to be reloaded.
		if (positionToCompute < getCount() && isAdPosition && (adFragments.indexOfKey(positionToInsert) < 0 || adToReloadPosition.contains(positionToInsert))) {

			// Append the prefetched ad fragment to the position to insert.
			SmartViewPagerAdFragment adFragment = getAdFragment(positionToInsert);
			// getRotatingOffset() + 1 must not be zero, or the modulo above throws
			// ArithmeticException. With an offset of 4, ascending at 4 and descending at 6 both
			// compute 5 and store the ad under key 4. On reload, append replaces the fragment
			// already under that key.
			adFragments.append(positionToInsert, adFragment);

			// Prefetch the ad.
			if(activityBaseRef != null && activityBaseRef.get() != null){
				// Registered before the request starts, so its completion reaches
				// smartCallCompleted.
				activityBaseRef.get().addSmartCallListener(this);

				adFragment.prefetchAd(context, activityBaseRef.get());
			}

			// The ad fragment at the position inserted do not have to be reloaded.
			adToReloadPosition.remove(Integer.valueOf(positionToInsert));
		}
	}

	/**
	 * Compute for all the inserted fragments if they need to be reloaded.
	 * @param position
	 */
	protected void computeAdToReloadPositions(int position){
		// Marks ads more than one page behind in the current direction; keys already marked are
		// not added again. Example ascending: at position 10 key 4 is
		// marked (4 < 9); at position 5 it is not.
		for(int i = 0; i < adFragments.size(); i++){
			int key = adFragments.keyAt(i);

			// Mark every inserted ad left behind in the scroll direction to be reloaded.
			if(isAscending && key < position-1){
				if(!adToReloadPosition.contains(key)) adToReloadPosition.add(key);
			} else if (!isAscending && key > position+1){
				if(!adToReloadPosition.contains(key)) adToReloadPosition.add(key);
			}

		}

	}

	/**
	 * Subtracts the loaded ads at or before the position. Example: an ad loaded at 4 maps position
	 * 7 to item 6 and position 3 to item 3.
	 */
	public int getItemPositionFromAdapterPosition(int position){
		int newPosition = position;

		for(int i = 0; i < loadedAdPosition.size(); i++){
			if(loadedAdPosition.get(i) <= position){
				newPosition--;
			}
		}

		return newPosition;
	}

	/**
	 * A prefetched ad that has not finished loading still leaves a regular item at its position.
	 */
	protected boolean isAdPosition(int position){
		return loadedAdPosition.contains(position);
	}

	/**
	 * Get the item at this position. This method shouldn't try to get the ad. Use getAdFragment(position) for this.
	 * @param position the position in the adapter
	 * @return the fragment
	 */
	public abstract Fragment getSmartItem(int position);

	/**
	 * This method returns the ad fragment at this position.
	 * @param adapterPosition the position in the adapter
	 * @return the ad fragment
	 */
	public abstract SmartViewPagerAdFragment getAdFragment(int adapterPosition);

	/**
	 * Number of regular items, without ads.
	 */
	public abstract int getSmartCount();

	/**
	 * Ads are computed at positions that are multiples of this value plus one.
	 */
	public abstract int getRotatingOffset();

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void smartCallCompleted() {
		// The lists and notifyDataSetChanged are touched only on the UI thread. Without a live
		// activity the completion is dropped and the loaded positions stay as they were.
		if(activityBaseRef != null && activityBaseRef.get() != null && activityBaseRef.get() instanceof Activity) {
			((Activity)activityBaseRef.get()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Rebuilt from scratch, so an ad no longer reporting a complete load leaves
					// the pages.
					loadedAdPosition.clear();
					for (int i = 0; i < adFragments.size(); i++) {
						SmartFragmentV4 fragment = ((SmartFragmentV4)adFragments.valueAt(i));
						int adFragmentPosition = adFragments.keyAt(i);

						boolean isLoaded = false;
                        // Loaded as soon as any view reference reached COMPLETE.
                        for(SmartAdViewReference reference : fragment.getSmartViewReferences()){
                            if(reference.getLoadingState() == SmartLoadingState.COMPLETE){
                                isLoaded = true;
                                break;
                            }
                        }

						if(isLoaded){
							loadedAdPosition.add(adFragmentPosition);
						} else {
							loadedAdPosition.remove(Integer.valueOf(adFragmentPosition));
						}
					}
					// With POSITION_NONE, this rebuilds every page against the new count.
					notifyDataSetChanged();
				}
			});
		}
	}
}
