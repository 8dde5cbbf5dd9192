/*
 * Supplies the three tabs of the album section: most-visited albums at position 0, the category
 * list at 1 and MyAlbumFragment at 2. Each fragment is built lazily on its first getItem call and
 * cached in a field. onDestroy drops that cache, so later calls build fresh instances.
 * getPageTitle uses the same position order to pick each tab's string resource.
 */
package com.calvifen.community.controller.album.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calvifen.community.R;
import com.calvifen.community.controller.album.AlbumMostVisitedFragment;
import com.calvifen.community.controller.album.AlbumMostVisitedFragment_;
import com.calvifen.community.controller.album.CategoryListFragment;
import com.calvifen.community.controller.album.CategoryListFragment_;
import com.calvifen.community.controller.album.MyAlbumFragment;
import com.calvifen.community.controller.album.MyAlbumFragment_;

public class AlbumSectionPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private AlbumMostVisitedFragment albumMostVisitedFragment;
    private CategoryListFragment categoryListFragment;
    private MyAlbumFragment myAlbumFragment;

    public AlbumSectionPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * Clears the cached fragments and nothing else; a later getItem creates new instances.
     */
    public void onDestroy() {
        albumMostVisitedFragment = null;
        categoryListFragment = null;
        myAlbumFragment = null;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 fall through and return null; getCount keeps the pager from
        // asking for them.
        Fragment fragment = null;
        switch (position) {
            case 0:
                if (albumMostVisitedFragment == null) {
                    // Only the most-visited tab is built with shouldCallIvwOnCreate set.
                    albumMostVisitedFragment = AlbumMostVisitedFragment_.builder()
                            .shouldCallIvwOnCreate(true)
                            .build();
                }
                fragment = albumMostVisitedFragment;
                break;
            case 1:
                if (categoryListFragment == null) {
                    categoryListFragment = CategoryListFragment_.builder()
                            .build();
                }
                fragment = categoryListFragment;
                break;
            case 2:
                if (myAlbumFragment == null) {
                    myAlbumFragment = MyAlbumFragment_.builder()
                            .build();
                }
                fragment = myAlbumFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the number of cases handled in getItem and getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String string = null;
        switch (position) {
            case 0:
                string = context.getString(R.string.les_plus_visites);
                break;
            case 1:
                string = context.getString(R.string.les_themes);
                break;
            case 2:
                string = context.getString(R.string.mes_albums);
                break;
        }
        return string;
    }
}
