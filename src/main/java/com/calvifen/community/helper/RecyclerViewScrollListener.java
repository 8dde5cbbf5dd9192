package com.calvifen.community.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener telling when the last item of a list becomes visible, to load the next page.
 * While the last item stays visible it tells it once for each item count, so a list that did not
 * grow is not asked twice.
 */
public abstract class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private int lastNotifiedItemCount = -1;

    /**
     * Called when the last item of the list becomes visible
     */
    public abstract void endReached();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (layoutManager == null || adapter == null) {
            return;
        }
        int itemCount = adapter.getItemCount();
        if (itemCount == 0) {
            return;
        }
        boolean lastItemVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastItemVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= itemCount - 1;
        } else {
            lastItemVisible = !recyclerView.canScrollVertically(1);
        }
        if (!lastItemVisible) {
            lastNotifiedItemCount = -1;
        } else if (itemCount != lastNotifiedItemCount) {
            lastNotifiedItemCount = itemCount;
            endReached();
        }
    }
}
