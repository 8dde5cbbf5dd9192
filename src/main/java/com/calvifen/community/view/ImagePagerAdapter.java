package com.calvifen.community.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * A FragmentPagerAdapter whose pages expose an image view resource id.
 */
public abstract class ImagePagerAdapter extends FragmentPagerAdapter {

    /**
     * {@inheritDoc}
     */
    public ImagePagerAdapter(FragmentManager fm) {
        // Subclasses supply both the fragments and the matching image view ids for each position.
        super(fm);
    }

    /**
     * Returns the resource id of the image view for the given position.
     */
    public abstract int getImageViewResId(int position);
}
