/*
 * Draws the theme's list divider as grid lines around RecyclerView cells. getItemOffsets reserves
 * room below every cell and to the right of each cell that does not end a row, and onDraw paints
 * the drawable into that room. Both methods use getSpanCount and the same last-column test on the
 * adapter position, so the reserved space and the drawn lines agree. When the theme gives no
 * divider, both methods return at once and nothing is reserved or drawn.
 */
package com.calvifen.community.view.recyclerview.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Divider lines between the cells of a grid (the theme's list divider): a line under each cell
 * and one on the right of each cell that is not the last of its row.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Only one attribute is requested, so the constructor reads the drawable back at index 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable divider;

    public DividerGridItemDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Horizontal line under the cell
            int left = child.getLeft() - params.leftMargin;
            // The divider width is added to the right edge so that the line also spans the
            // vertical gap beside the cell and meets the neighbouring cell's line.
            int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

            // Vertical line on the right of the cell
            int position = parent.getChildAdapterPosition(child);
            int spanCount = getSpanCount(parent);
            // The row end is found from the adapter position alone. With 3 spans, positions 2, 5
            // and 8 give (position+1)%3 == 0 and get no right line. A single span never gets one,
            // and a position of -1 (RecyclerView.NO_POSITION) also counts as a row end.
            if (spanCount <= 1 || (position + 1) % spanCount == 0) {
                continue;
            }
            top = child.getTop() - params.topMargin;
            bottom = child.getBottom() + params.bottomMargin;
            left = child.getRight() + params.rightMargin;
            right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        int spanCount = getSpanCount(parent);
        boolean lastColumn = spanCount <= 1 || (position + 1) % spanCount == 0;
        // Only the right and bottom edges get offsets, matching where onDraw paints. With a 2x2 px
        // divider and 3 spans, position 0 gets (0,0,2,2) and position 2 gets (0,0,0,2).
        outRect.set(0, 0, lastColumn ? 0 : divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        // Any other layout manager, or none, counts as one column, so no vertical lines are
        // reserved or drawn.
        return 1;
    }
}
