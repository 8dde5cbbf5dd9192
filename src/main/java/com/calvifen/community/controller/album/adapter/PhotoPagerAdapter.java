/*
 * Supplies the pages of a photo pager: each photo page is a PhotoFragment built on first request
 * and cached by position, while the base class asks getAdFragment for ad pages. getSmartCount
 * reports only photos, and getRotatingOffset hands the base class a fixed value. Photos are only
 * ever appended, so a cached fragment's index stays valid.
 */
package com.calvifen.community.controller.album.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseArray;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartRotatingFragmentStatePageAdapter;
import com.calvifen.common.smart.fragments.SmartViewPagerAdFragment;
import com.calvifen.community.controller.album.PhotoFragment;
import com.calvifen.community.controller.album.PhotoFragment_;
import com.calvifen.community.model.entity.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter displaying photos as fragments, interleaved with rotating ad pages.
 * <p/>
 */
public class PhotoPagerAdapter extends SmartRotatingFragmentStatePageAdapter {

    private List<Photo> items;
    /**
     * Nothing here removes entries, so once a fragment is built for a position, that same instance
     * is returned for it from then on.
     */
    private SparseArray<PhotoFragment> mPageReferenceMap = new SparseArray<>();

    private boolean textVisible = true;

    public PhotoPagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull SmartActivityBase smartActivityBase) {
        super(fragmentManager, smartActivityBase,context);
        items = new ArrayList<>();
    }

    /**
     * Appends without checking for duplicates, leaving existing indexes unchanged for the cached
     * fragments.
     */
    public void addPhoto(List<Photo> photos){
        this.items.addAll(photos);
    }

    /**
     * Affects only fragments built after this call; cached fragments keep the flag they were built
     * with.
     */
    public void setTextVisible(boolean textVisible){
        this.textVisible = textVisible;
    }

    @Override
    public PhotoFragment getSmartItem(int position) {
        PhotoFragment photoFragment = mPageReferenceMap.get(position);

        if (photoFragment == null) {
            // The position must be below items.size(), or ArrayList throws
            // IndexOutOfBoundsException.
            Photo photo = items.get(position);
            photoFragment = PhotoFragment_.builder().photo(photo).position(position).textVisible(textVisible).build();
            mPageReferenceMap.put(position, photoFragment);
        }
        return photoFragment;
    }

    @Override
    public int getSmartCount() {
        return items.size();
    }

    @Override
    public int getRotatingOffset() {
        return 3;
    }

    @Override
    public SmartViewPagerAdFragment getAdFragment(int position) {
        Log.e("AUFCOM", "getAdFragment = "+position);
        // A new fragment is created on each call, and setAlbum is not called here, so its
        // SmartInfo carries no target string.
        return new ViewPagerAdFragment();
    }
}
