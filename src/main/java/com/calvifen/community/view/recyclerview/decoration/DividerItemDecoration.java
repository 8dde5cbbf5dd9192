package com.calvifen.community.view.recyclerview.decoration;

import android.content.Context;

/**
 * Divider line between the rows of a list (the theme's list divider), for a vertical or a
 * horizontal LinearLayoutManager.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    /**
     * @param context     the context
     * @param orientation LinearLayoutManager.VERTICAL or HORIZONTAL
     */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
