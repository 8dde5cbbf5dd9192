/*
 * Supplies the three pages of the home screen's ViewPager (albums, latest discussions and buzz)
 * and decides how wide each page is, so neighbouring pages show at the edges. Each page fragment
 * is built once and kept in a field. getItem fills that field when the pager needs a new fragment.
 * instantiateItem then overwrites it with whatever fragment the pager actually attaches, including
 * one restored by the fragment manager. Both paths register this adapter as the albums fragment's
 * inflation listener. The first page's width comes from the screen's available aspect ratio,
 * worked out on the first request and cached.
 */
package com.calvifen.community.controller.home.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calvifen.community.R;
import com.calvifen.community.controller.home.AlbumHomeFragment;
import com.calvifen.community.controller.home.AlbumHomeFragment_;
import com.calvifen.community.controller.home.BuzzFragment;
import com.calvifen.community.controller.home.BuzzFragment_;
import com.calvifen.community.controller.home.HomeActivity;
import com.calvifen.community.controller.home.HomeFragmentConnected;
import com.calvifen.community.controller.home.HomeFragmentConnected_;
import com.calvifen.community.controller.home.listeners.AlbumHomeFragmentInflaterListener;
import com.calvifen.community.view.home.HomeSlidingTabLayout;

public class HomeFragmentAdapter extends FragmentPagerAdapter implements AlbumHomeFragmentInflaterListener {

    private HomeActivity activity;
    private ViewPager viewPager;
    private AlbumHomeFragment albumHomeFragment;
    private HomeFragmentConnected homeFragmentConnected;
    private BuzzFragment buzzFragment;
    /**
     * Cached width ratio for the first page; any value of zero or less means it has not been
     * computed yet.
     */
    private float pageWidth = -1;
    private int paddingSize =100;
    private HomeSlidingTabLayout slidingTabLayout;

    public HomeFragmentAdapter(HomeActivity activity, FragmentManager fm, ViewPager viewPager, HomeSlidingTabLayout slidingTabLayout) {
        super(fm);
        this.activity = activity;
        this.viewPager = viewPager;
        this.slidingTabLayout = slidingTabLayout;
        // With a limit of 3 and only three pages, every page stays attached while the user swipes,
        // so the cached fragment fields stay valid.
        viewPager.setOffscreenPageLimit(3);
        // Lets neighbouring pages draw into the pager's padding instead of being clipped at its
        // edges.
        viewPager.setClipToPadding(false);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                if (albumHomeFragment == null) {
                    albumHomeFragment = AlbumHomeFragment_.builder().build();
                    // The adapter listens for the albums fragment finishing its inflation;
                    // instantiateItem repeats this for restored instances.
                    albumHomeFragment.setAlbumHomeFragmentInflaterListener(this);
                }
                fragment = albumHomeFragment;
                break;
            case 1:
                if (homeFragmentConnected == null)
                    homeFragmentConnected = HomeFragmentConnected_.builder().build();
                fragment = homeFragmentConnected;
                break;
            case 2:
                if (buzzFragment == null)
                    buzzFragment = BuzzFragment_.builder().build();
                fragment = buzzFragment;
                break;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager may return a fragment restored by the fragment manager, so the cache follows it.
        Object item = super.instantiateItem(container, position);
        // The casts rely on each position holding the same fragment type that getItem creates for
        // it.
        switch (position) {
            case 0:
                albumHomeFragment = (AlbumHomeFragment) item;
                albumHomeFragment.setAlbumHomeFragmentInflaterListener(this);
                break;
            case 1:
                homeFragmentConnected = (HomeFragmentConnected) item;
                break;
            case 2:
                buzzFragment = (BuzzFragment) item;
                break;
        }
        return item;
    }

    @Override
    public int getCount() {
        // Must match the number of cases handled in getItem, instantiateItem and getPageTitle.
        return 3;
    }

    @Override
    public float getPageWidth(int position) {
        // Computed only once. The tab layout and toolbar heights used are the ones measured at
        // that first call, and they count as zero if those views are absent.
        if (this.pageWidth <= 0) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            float screenWidth = size.x;

            int slidingTabY = slidingTabLayout == null ? 0 : slidingTabLayout.getMeasuredHeight();

            activity.getResources().getDisplayMetrics();
            // default status bar height when the system dimension is not found
            int statusheight = 20;
            // Looks up the platform's own status bar height resource. If it is not found, the
            // default of 20 pixels stays in use.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
            {
                statusheight = activity.getResources().getDimensionPixelSize(resourceId);
            }
            // Available height is the screen height minus the tab strip, the toolbar and the
            // status bar. For example, on a 1080x1920 screen with heights of 100, 150 and 60, this
            // gives 1610.
            float height = size.y - slidingTabY - (activity.getToolbar() == null ? 0 : activity.getToolbar().getMeasuredHeight()) - statusheight;
            // Dividing the smaller dimension by the larger keeps the ratio at or below 1. In the
            // 1080x1610 example, height is not smaller, so pageWidth = 1080/1610 ≈ 0.67. In
            // landscape, 1920 wide with 770 available, it is 770/1920 ≈ 0.40.
            if (height < screenWidth) {
                this.pageWidth = height / screenWidth;
            } else {
                this.pageWidth = screenWidth / height;
            }
        }

        if (position == 0)
            return (this.pageWidth < 0) ? 2f / 3f : this.pageWidth;
        // Pages 1 and 2 both take 80% of the pager width.
        return position == 1 ? 0.80f : 0.80f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String pageTitle = null;
        switch (position) {
            case 1:
                pageTitle = activity.getString(R.string.dernieres_discussions);
                break;
            case 0:
                pageTitle = activity.getString(R.string.albums);
                break;
            case 2:
                pageTitle = activity.getString(R.string.ca_buzze_sur_calvifen);
                break;
        }
        return pageTitle;
    }

    @Override
    public void onAlbumHomeFragmentInflated(float width, float height) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float screenWidth = size.x;
    }

    /**
     * Returns the cached connected fragment, or builds one that the pager has not attached yet. If
     * the pager later instantiates position 1, instantiateItem replaces the field with the pager's
     * instance.
     */
    public HomeFragmentConnected getHomeFragment() {
        if (homeFragmentConnected == null)
            homeFragmentConnected = HomeFragmentConnected_.builder().build();
        return homeFragmentConnected;
    }
}
