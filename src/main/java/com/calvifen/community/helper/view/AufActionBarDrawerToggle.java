package com.calvifen.community.helper.view;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;

import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;

/**
 * <p/>
 * ActionBardrawerToggle for Calvifen project
 */
public class AufActionBarDrawerToggle extends ActionBarDrawerToggle {

    /**
     * Android activity who contains this ActionBardrawerToggle
     */
    private AufActivity activity;

    /**
     * TRUE if the right navigation drawer is open, FALSE in other case
     */
    private boolean isRightDrawerOpen;

    /**
     * TRUE if the left navigation drawer is open, FALSE in other case
     */
    private boolean isLeftDrawerOpen;

    /**
     * TRUE if the arrow should be displayed
     */
    private boolean shouldDisplayArraw = false;

    /**
     * View on the left of the menu. can be null but is needed to detect the closing of the left navigation menu
     */
    private View leftNavigationDrawerLayout;

    /**
     * View on the right of the menu. Can be null but is needed to detect di closing of the right navigation menu
     */
    private View rightNavigationDrawerLayout;

    /**
     * Start of x position of the toggle.
     */
    private float profileToggleViewStartX;

    /**
     * Part where the menu drawer is slided from x % to x%.
     */
    private int slideSize = 18;

    /**
     * Constructor
     *
     * @param mActivity    Activity cointaining this ActionBarDrawerToggle
     * @param drawerLayout Drawer layoyt which contains this ActionBarDrawerToggle
     * @param leftDrawer   View of the left drawer. CAN BE NULL
     * @param rightDrawer  View of the right drawer. CAN BE NULL
     */
    public AufActionBarDrawerToggle(AufActivity mActivity, DrawerLayout drawerLayout, View leftDrawer, View rightDrawer) {
        super(mActivity, drawerLayout, R.string.navigation_drawer_open, /* "open drawer" description */
                R.string.navigation_drawer_close
        /* "close drawer" description */);
        this.activity = mActivity;
        this.rightNavigationDrawerLayout = rightDrawer;
        this.leftNavigationDrawerLayout = leftDrawer;

    }

    @Override
    public void onDrawerClosed(View view) {
        // Only the left drawer drives the base toggle animation. The right drawer only updates its
        // flag. A null drawer reference means that side is never tracked.
        if (leftNavigationDrawerLayout != null && view.equals(leftNavigationDrawerLayout)) {
            super.onDrawerClosed(view);

            // Once the left drawer is closed, this puts back the hamburger or the arrow chosen
            // through setDisplayArrow.
            setDrawerIndicatorEnabled(!shouldDisplayArraw);
            isLeftDrawerOpen = false;
        }

        if (rightNavigationDrawerLayout != null && view.equals(rightNavigationDrawerLayout)) {
            isRightDrawerOpen = false;
        }

        // Runs for every drawer so the options menu is rebuilt against the new open flags.
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View view) {

        if (leftNavigationDrawerLayout != null && view.equals(leftNavigationDrawerLayout)) {
            // The base toggle is notified for the left drawer only. The right drawer just sets its
            // flag.
            super.onDrawerOpened(view);
            isLeftDrawerOpen = true;
        }

        if (rightNavigationDrawerLayout != null && view.equals(rightNavigationDrawerLayout)) {
            isRightDrawerOpen = true;
        }

        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

        if (leftNavigationDrawerLayout != null && drawerView.equals(leftNavigationDrawerLayout)) {
            super.onDrawerSlide(drawerView, slideOffset);

            // Forces the hamburger on while sliding, even in arrow mode, so the animation shows.
            // onDrawerClosed restores the chosen indicator.
            setDrawerIndicatorEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Return TRUE if the right drawer is open, FALSE in other case
     *
     * @return TRUE if the rightr drawer is open, FALSE in other case
     */
    public boolean isRightDrawerOpen() {
        return isRightDrawerOpen;
    }

    /**
     * Return TRUE if the left drawer is open, FALSE in other case
     *
     * @return TRUE if the left drawer is open, FALSE in other case
     */
    public boolean isLeftDrawerOpen() {
        return isLeftDrawerOpen;
    }

    /**
     * Set if the arrow icon have to be displayed or not
     *
     * @param display TRUE to have the arrow icon. FALSE to not have the arrow icon
     */
    public void setDisplayArrow(boolean display) {
        this.shouldDisplayArraw = display;

        // Turning the drawer indicator off lets the action bar show its up arrow instead of the
        // hamburger.
        setDrawerIndicatorEnabled(!display);
    }

}
