package com.fenravio.ui.picker;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Even spacing around the cells of a sticker grid.
 */
public class GridDivider extends RecyclerView.ItemDecoration {

    private static final int SPACING_DP = 4;

    private final int halfSpacing;

    public GridDivider(Context context) {
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SPACING_DP,
                context.getResources().getDisplayMetrics());
        halfSpacing = spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each cell gets half the spacing on every side, so neighbours are one full spacing apart.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
