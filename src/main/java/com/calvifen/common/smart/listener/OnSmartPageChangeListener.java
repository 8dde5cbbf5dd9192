package com.calvifen.common.smart.listener;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;

import com.calvifen.common.smart.adapter.SmartRotatingFragmentStatePageAdapter;

import java.lang.ref.WeakReference;

/**
 * This listener converts the ViewPager positions into item positions using the
 * SmartRotatingFragmentStatePageAdapter
 */
public abstract class OnSmartPageChangeListener implements ViewPager.OnPageChangeListener {

    /* ------ Attributes ----- */

    private WeakReference<SmartRotatingFragmentStatePageAdapter> adapterRef;

    /* ------ Constructors ----- */

    /**
     * Instantiate the listener with a reference the SmartRotatingFragmentStatePageAdapter set to the ViewPager
     * @param adapter the SmartRotatingFragmentStatePageAdapter set to the ViewPager
     */
    public OnSmartPageChangeListener(@NonNull SmartRotatingFragmentStatePageAdapter adapter) {
        // A weak reference, so the listener does not keep the adapter alive. Once the adapter is
        // collected, raw ViewPager positions are passed through.
        this.adapterRef = new WeakReference<SmartRotatingFragmentStatePageAdapter>(adapter);
    }


    /* ----- Implementations ------ */

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Starts as the raw ViewPager position, which is what the subclass receives when no
        // adapter is available.
        int finalposition = position;
        // With a live adapter the pager position is converted to an item position before the
        // subclass sees it.
        if(adapterRef != null && adapterRef.get() != null) {
            finalposition = adapterRef.get().getItemPositionFromAdapterPosition(position);
        }
        onSmartPageScrolled(finalposition, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        int finalposition = position;
        if(adapterRef != null && adapterRef.get() != null) {
            // Same conversion as onPageScrolled, so both callbacks report positions in the same
            // space.
            finalposition = adapterRef.get().getItemPositionFromAdapterPosition(position);
        }
        onSmartPageSelected(finalposition);
    }

    /**
     * Final, so subclasses handle scroll state only through onSmartPageScrollStateChanged. The
     * state is forwarded unchanged because it holds no position.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
        onSmartPageScrollStateChanged(state);
    }


    /* ------ Abstract methods ----- */

    /**
     * This method is similar to onPageScrolled except that the position is replaced by an
     * itemPosition when the adapter is still available.
     * @param position Position index of the first page currently being displayed.
     * Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset  Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    public abstract void onSmartPageScrolled(int position, float positionOffset,
                                             int positionOffsetPixels);

    /**
     * This method is similar to onPageSelected except that the position is replaced by an
     * itemPosition when the adapter is still available.
     * @param position Position index of the selected page.
     */
    public abstract void onSmartPageSelected(int position);

    /**
     * Called from onPageScrollStateChanged with the same state
     * @param state The new scroll state.
     * @see ViewPager#SCROLL_STATE_IDLE
     * @see ViewPager#SCROLL_STATE_DRAGGING
     * @see ViewPager#SCROLL_STATE_SETTLING
     */
    public abstract void onSmartPageScrollStateChanged(int state);

}
