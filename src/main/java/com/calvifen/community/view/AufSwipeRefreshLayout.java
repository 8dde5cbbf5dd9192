/*
 * A swipe-to-refresh layout whose spinner colors change only when initColors is called; neither
 * constructor applies them, so callers must call it after creating or inflating the view.
 */
package com.calvifen.community.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.calvifen.community.R;

/**
 * A SwipeRefreshLayout that can apply the app's purple progress indicator colors.
 */
public class AufSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * {@inheritDoc}
     */
    public AufSwipeRefreshLayout(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    public AufSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Init color scheme.
     */
    public void initColors() {
        // The spinner cycles through these four purple resources in the order given, darkest
        // first.
        setColorSchemeResources(
                R.color.aufem_purple_darkest,
                R.color.aufem_purple,
                R.color.aufem_purple_middle,
                R.color.aufem_purple_light
        );
    }
}
