/*
 * Runs the album browsing screen in one of two layouts, chosen by which views the layout binds: a
 * tabbed pager when viewPager exists, or a control panel plus a main container whose fragment is
 * swapped. resetView runs after view binding and again after state restore. It first lets a
 * deeplink adjust initIndexSelected, then builds the pager adapter or the control fragment and
 * shows the matching section. currentPageIndex and the static CURRENT_INDEX record the section
 * shown; they are saved across rotation and reused in onResume. Selecting an album opens the
 * content or photo swipe activity, with a password dialog for protected albums.
 */
package com.calvifen.community.controller.album;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.adapter.AlbumSectionPagerAdapter;
import com.calvifen.community.controller.album.listener.AlbumControlListener;
import com.calvifen.community.controller.album.listener.AlbumLongClickListener;
import com.calvifen.community.controller.album.listener.AlbumSelectionListener;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.helper.DeeplinkHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.PrivateMessageHelper;
import com.calvifen.community.helper.ProfileHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Category;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.view.album.AlbumViewPager;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@SuppressLint("Registered")
@EActivity(R.layout.activity_album)
public class AlbumActivity extends AufActivity implements AlbumSelectionListener, CategoryListFragment.CategorySelectionListener,
        AlbumControlListener, TabLayout.OnTabSelectedListener, AlbumLongClickListener {

    /**
     * Static, so its value outlives this activity instance. The showX methods and onTabSelected
     * write it, and onResume reads it only in the container layout. Values seen here are 0 for
     * most viewed, 1 for categories and 2 for my albums.
     */
    public static int CURRENT_INDEX = 0;
    private static final int CONTROL_CONTAINER_RES_ID = R.id.control_container;
    private static final int MAIN_CONTAINER_RES_ID = R.id.main_container;

    @App
    protected AufApplication application;

    @ViewById(R.id.container)
    protected LinearLayout container;
    @StringRes(R.string.deeplink_album_category)
    protected String deelLinkAlbumCategory;
    @StringRes(R.string.deeplink_albumpopular)
    protected String deelLinkAlbumPopular;
    @ViewById(R.id.pager)
    protected AlbumViewPager viewPager;
    @ViewById(R.id.tabsLayout)
    protected TabLayout tabLayout;
    /**
     * Only created in the pager branch of resetView, so it stays null in the container layout; the
     * login and logout handlers rely on their catch blocks for that case.
     */
    private AlbumSectionPagerAdapter adapter;
    @ViewById(MAIN_CONTAINER_RES_ID)
    protected FrameLayout mainContainer;
    @ViewById(CONTROL_CONTAINER_RES_ID)
    protected FrameLayout controlContainer;

    /**
     * Starting section passed by the caller. A deeplink host, a restored bundle or
     * currentPageIndex on resume can overwrite it before resetView reads it.
     */
    @Extra
    protected int initIndexSelected = 0;
    /**
     * -1 means no section has been recorded yet, so the first showMostViewedAlbums call is not
     * skipped by its "already on 0" check.
     */
    protected int currentPageIndex = -1; // Allows to keep trace of the view shown to the user, even after screen rotation

    //region AuFActivity lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        invalidateOptionsMenu();

        if (viewPager != null) {
            // Example: the user rotates while on tab 2, the bundle restores currentPageIndex to 2,
            // and the pager returns to 2 rather than to the extra's original value.
            initIndexSelected = (currentPageIndex >= 0) ? currentPageIndex : initIndexSelected;
            viewPager.setCurrentItem(initIndexSelected, false);
        } else if (controlContainer != null) {
            // In the container layout the last section recorded in the static index becomes the
            // start index for the next resetView.
            initIndexSelected = CURRENT_INDEX;
        }

        if (tabLayout != null) {
            // Registered on every resume and cleared in onDestroy, so tab changes only reach this
            // activity while it is live.
            tabLayout.setOnTabSelectedListener(this);
        }

        loadGoogleAnalytics();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.e("AUFCOM", "AlbumActivity : onSaveInstanceState");

        if (savedInstanceState != null) {
            // Stored boxed as a serializable Integer under "position_start_key";
            // onRestoreInstanceState reads it back with getInt, which returns 0 when the key is
            // absent.
            savedInstanceState.putSerializable("position_start_key", currentPageIndex);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.e("AUFCOM", "AlbumActivity : onRestoreInstanceState");

        if (savedInstanceState != null) {
            // A missing key yields 0, which selects the most viewed section.
            int index = savedInstanceState.getInt("position_start_key");
            this.currentPageIndex = index;
            this.initIndexSelected = index;
        }

        super.onRestoreInstanceState(savedInstanceState);

        // Rebuilds the screen with the restored index; the bundle values must be set before this
        // call for the pager or control fragment to open on them.
        resetView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (tabLayout != null) {
            tabLayout.setOnTabSelectedListener(null);
        }

        deelLinkAlbumCategory = null;
        deelLinkAlbumPopular = null;

        if (this.adapter != null) {
            this.adapter = null;
        }
    }

    @AfterViews
    @Override
    public void resetView() {
        // Must run before the branches below, because onReceiveDeeplink can change
        // initIndexSelected, which both branches read.
        HashMap<String, Object> deepLinkData = DeeplinkHelper.parseDeepLink(this, getIntent());
        if (deepLinkData.size() > 0) {
            onReceiveDeeplink(deepLinkData);
        }

        if (viewPager != null) {
            // A new adapter is built on every resetView call, and the pager and tabs are rebound
            // to it.
            adapter = new AlbumSectionPagerAdapter(
                    getApplicationContext(),
                    getSupportFragmentManager());
            viewPager.setAdapter(adapter);

            // In this branch tabLayout is expected to be bound alongside the pager; the tabs take
            // their titles and selection from it.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.aufem_purple));
            tabLayout.setTabTextColors(getResources().getColor(R.color.aufem_grey_medium),
                    getResources().getColor(R.color.aufem_purple));
        } else if (mainContainer != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // The control fragment receives the same index that the switch below uses to fill the
            // main container.
            AlbumControlFragment fragment = AlbumControlFragment_.builder()
                    .isCreateAlbumVisible(true)
                    .selectedIndex(initIndexSelected)
                    .build();

            fragmentTransaction.replace(CONTROL_CONTAINER_RES_ID, fragment);

            // Commit your transactions
            fragmentTransaction.commit();

            // 1 only records the categories index, because showCategories swaps no fragment; 2
            // shows my albums; 0 and any other value fall back to most viewed.
            switch (initIndexSelected) {
                case 0:
                default:
                    showMostViewedAlbums();
                    break;
                case 1:
                    showCategories();
                    break;
                case 2:
                    showMyAlbums();
                    break;
            }
        }
        // The base reset runs after this screen's own content is in place, followed by the action
        // bar title and the private message bubble.
        super.resetView();
        initActionBar(true);
        updateBubblePrivateMessage(this);
    }

    @Override
    protected void onReceiveDeeplink(HashMap<String, Object> data) {
        super.onReceiveDeeplink(data);

        if (data == null || data.size() == 0) {
            return;
        }

        // When the host is missing or matches neither deeplink resource, initIndexSelected keeps
        // its current value.
        String host = "";
        if (data.containsKey("host")) {
            host = (String) data.get("host");
        }
        if (host.equals(deelLinkAlbumCategory)) {
            this.initIndexSelected = 1;
        } else if (host.equals(deelLinkAlbumPopular)) {
            this.initIndexSelected = 0;
        }
    }
    //endregion

    //region AufActivity : Menu Actions
    public void initActionBar(boolean iconVisible) {
        //ActionBar
        ActionBar actionBar = getSupportActionBar();

        // Both calls are needed for the home icon to act as the button that showMenu handles.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        setTitle(" " + getString(R.string.albums));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;

        MenuInflater menuInflater = getMenuInflater();

        if (menuInflater != null) {
            menuInflater.inflate(R.menu.profile_menu, menu);
            MenuItem profileMenu = menu.findItem(R.id.menu_profile);

            // The profile item is hidden while either drawer is open or any login, profile or
            // private message popup is visible; initProfileMenu runs in both cases.
            if (((drawerToggle != null && drawerToggle.isRightDrawerOpen()) ||
                    (drawerToggle != null && drawerToggle.isLeftDrawerOpen())) ||
                    LoginHelper.isCreateLoginPopupVisible(this) ||
                    ProfileHelper.isProfilePopupVisible(this) ||
                    PrivateMessageHelper.isCreatePrivateMessagePopupVisible(this)) {
                profileMenu.setVisible(false);
                initProfileMenu(menu);
            } else {
                profileMenu.setVisible(true);
                initProfileMenu(menu);
            }

            // The base class adds its own menu handling; when no inflater is available the method
            // returns false and shows no menu.
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    public void setCurrentIndex(int index) {
        // An index at or above the page count, or a call before the pager adapter exists, is
        // ignored; otherwise the pager scrolls with animation.
        if (adapter != null && index < adapter.getCount()) {
            viewPager.setCurrentItem(index, true);
        }
    }
    //endregion

    //region MenuItem Listener
    @OptionsItem(android.R.id.home)
    protected boolean showMenu() {
        // Returns true so the home press is consumed and not handled further.
        toggleLeftDrawer();
        return true;
    }

    @OptionsItem(R.id.menu_profile)
    protected boolean showMenuProfile() {
        toogleRightDrawer();
        return true;
    }
    //endregion

    //region AlbumSelectionListener (when an Album is selected) Implementation
    @Override
    public void onAlbumSelected(final Album album, boolean isMyAlbum) {
        // The user's own albums skip any password check and open the editable content screen
        // directly.
        if (isMyAlbum == true) {
            AlbumContentActivity_.intent(this)
                    .album(album)
                    .isMyAlbum(true)
                    .start();
        } else {
            // A non-empty password makes the user type it before viewing; a null or empty password
            // opens the album at once.
            if (album.getPassword() != null && !album.getPassword().isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.album_protege);
                builder.setMessage(R.string.album_protege_description);

                builder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                final EditText input = new EditText(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                builder.setView(input);

                // Passing null here and attaching the click handler in onShow keeps the dialog
                // from closing by itself, since the button only exists after show.
                builder.setPositiveButton(R.string.ok, null);

                final AlertDialog alertDialog = builder.create();

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Exact, case-sensitive match against the album's password; on
                                // success the photo swipe opens at the first photo.
                                if (input.getText().toString().equals(album.getPassword()) == true) {
                                    PhotoSwipeActivity_.intent(AlbumActivity.this)
                                            .album(album)
                                            .currentPosition(0)
                                            .isMyAlbum(false)
                                            .start();
                                } else {
                                    // Posted so the error message and the cleared field run after
                                    // this click handler returns, by which time the dialog is
                                    // already dismissed.
                                    input.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Shown on the screen: the dialog (and its field) is closed right after.
                                            AufAppMsg.showErrorText(getApplicationContext(), container, getString(R.string.mot_de_passe_incorrect));
                                            input.setText("");
                                        }
                                    });
                                    dialog.dismiss(); // Close popUp when the password is wrong
                                }
                            }
                        });
                    }
                });

                alertDialog.show();
            } else {
                // An album with no photos opens the content screen instead, because the photo
                // swipe would start at position 0 with nothing to show.
                if (album.getNbPhotos() == 0) {
                    AlbumContentActivity_.intent(this)
                            .album(album)
                            .isMyAlbum(false)
                            .start();
                } else {
                    PhotoSwipeActivity_.intent(this)
                            .album(album)
                            .currentPosition(0)
                            .isMyAlbum(false)
                            .start();
                }
            }
        }
    }
    //endregion

    //region CategorySelectionListener (when a Category is selected) Implementation
    @Override
    public void onCategorySelected(Category category) {
        // In the container layout the category list replaces the main content and is added to the
        // back stack, so Back returns to the previous section. Otherwise a separate list activity
        // opens and carries the current start index.
        if (controlContainer != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            AlbumListByCategoryFragment fragment = AlbumListByCategoryFragment_.builder()
                    .category(category)
                    .build();

            fragmentTransaction.replace(MAIN_CONTAINER_RES_ID, fragment);
            fragmentTransaction.addToBackStack(null);

            // Commit your transactions
            fragmentTransaction.commit();
        } else {
            AlbumListActivity_.intent(this)
                    .category(category)
                    .initIndexSelected(this.initIndexSelected)
                    .start();
        }
    }
    //endregion

    //region LoginListener Implementation
    @Override
    public void onLoginSuccessfull(User user) {
        // Rebuilds the menu so the profile item reflects the logged-in state.
        this.supportInvalidateOptionsMenu();

        // Refresh MyAlbum Fragment content
        try {
            // Page 2 is the my albums tab in the pager; in the container layout adapter is null
            // and the resulting exception is logged and ignored.
            Fragment fragment = adapter.getItem(2);
            if (fragment instanceof MyAlbumFragment) {
                ((MyAlbumFragment) fragment).resetView();
            }
        } catch (Exception e) {
            Log.e("AUFCOM", "A strange error occured while refreshing myalbum fragment view");
        }

        // Called after the local refresh so the base login handling still runs even if the
        // fragment refresh failed.
        super.onLoginSuccessfull(user);
    }
    //endregion

    //region LogoutListener Implementation
    @Override
    public void onLogoutSuccessfull() {
        // Same refresh as on login, so the my albums tab stops showing the logged-out user's
        // albums.
        this.supportInvalidateOptionsMenu();

        // Refresh MyAlbum Fragment content
        try {
            Fragment fragment = adapter.getItem(2);
            if (fragment instanceof MyAlbumFragment) {
                ((MyAlbumFragment) fragment).resetView();
            }
        } catch (Exception e) {
            Log.e("AUFCOM", "A strange error occured while refreshing myalbum fragment view");
        }

        super.onLogoutSuccessfull();
    }
    //endregion

    //region Album Control Listener
    @Override
    public boolean showMostViewedAlbums() {
        boolean result = false;
        // Already showing most viewed returns true without a new transaction; with no main
        // container the method returns false and records nothing.
        if (this.currentPageIndex != 0) {
            if (mainContainer != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                AlbumMostVisitedFragment fragment = AlbumMostVisitedFragment_.builder().build();

                fragmentTransaction.replace(MAIN_CONTAINER_RES_ID, fragment);

                // Commit your transactions
                fragmentTransaction.commit();
                // Recorded only after the commit is queued, so a layout without a main container
                // never records this section.
                this.currentPageIndex = 0;
                CURRENT_INDEX = 0;
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public boolean showCategories() {
        // No implementation to move on page, as this page is simple "List"
        this.currentPageIndex = 1;
        CURRENT_INDEX = 1;
        return true;
    }

    @Override
    public boolean showMyAlbums() {
        boolean result = false;
        // Unlike showMostViewedAlbums there is no "already shown" check, so each call replaces the
        // fragment again.
        if (mainContainer != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            MyAlbumFragment fragment = MyAlbumFragment_.builder().build();

            fragmentTransaction.replace(MAIN_CONTAINER_RES_ID, fragment);

            // Commit your transactions
            fragmentTransaction.commit();
            this.currentPageIndex = 2;
            CURRENT_INDEX = 2;
            result = true;
        }
        return result;
    }

    @Override
    public boolean showAlbumCreation() {
        // Opens album creation with index 2, the my albums section, as its start index.
        AlbumCreationActivity_.intent(this).initIndexSelected(2).start();
        return true;
    }

    @Override
    public boolean showAlbumEdition() {
        // Returning false reports this action as unsupported on this screen; the following three
        // do the same.
        return false;
    }

    @Override
    public boolean deletePhoto() {
        return false;
    }

    @Override
    public boolean showCamera() {
        return false;
    }

    @Override
    public boolean showGallery() {
        return false;
    }
    //endregion

    //region TabLayout.onTabSelectedListener Implementation
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int i = tab.getPosition();

        // Reselecting the current tab, or the pager reporting the tab already recorded, does
        // nothing, which avoids duplicate reloads and analytics hits.
        if (i != currentPageIndex) {
            currentPageIndex = i;
            CURRENT_INDEX = i;

            // The pager is moved explicitly with animation, and the fragment at that position then
            // reloads its data.
            final Fragment fragment = adapter.getItem(i);
            viewPager.setCurrentItem(i, true);

            if (fragment instanceof AlbumMostVisitedFragment) {
                ((AlbumMostVisitedFragment) fragment).reloadSmartInfo();
            } else if (fragment instanceof CategoryListFragment) {
                ((CategoryListFragment) fragment).reloadSmartInfo();
            } else if (fragment instanceof MyAlbumFragment) {
                ((MyAlbumFragment) fragment).reloadSmartInfo();
            }
            // Logged once per real section change, in addition to the call on each resume.
            loadGoogleAnalytics();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Unselect and reselect events need no action here and only write an empty log entry.
        Log.e("AUFCOM", "");
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        Log.e("AUFCOM", "");
    }
    //endregion

    //region AufActivity Implementation
    @Override
    public MenuItemEnum getMenuItemEnum() {
        // Identifies this screen as the all-albums entry for the shared menu in the base activity.
        return MenuItemEnum.SEE_ALL_ALBUMS;
    }
    //endregion

    //region AlbumLongClickListener Implementation
    @Override
    public void onAlbumLongClicked(Album album) {
        // Long-clicking an album opens the creation activity with that album, but only when the
        // container view is bound.
        if (container != null) {
            AlbumCreationActivity_.intent(this)
                    .album(album)
                    .start();
        }
    }
    //endregion
}
