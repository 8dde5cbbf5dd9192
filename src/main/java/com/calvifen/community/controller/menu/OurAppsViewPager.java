package com.calvifen.community.controller.menu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the "our apps" carousel of the left drawer.
 */
public class OurAppsViewPager extends ViewPager {

    public OurAppsViewPager(Context context) {
        super(context);
    }

    public OurAppsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
