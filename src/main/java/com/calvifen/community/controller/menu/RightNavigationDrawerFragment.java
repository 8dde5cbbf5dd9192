/*
 * Right-hand account drawer whose content follows the login state kept by LoginHelper. resetView
 * shows either the account panel or the visitor panel, and for a logged-in user it builds a new
 * MenuAdapter and starts the async picture load. It also asks a background task to mark the
 * current screen's row. adapter and profileItem are shared by resetView, the image callback and
 * updateUserImage, and later callbacks check them against the current state. Clicks close the
 * drawer given to setUp, open an activity or popup, and send an analytics event.
 */
package com.calvifen.community.controller.menu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.AlbumActivity;
import com.calvifen.community.controller.album.AlbumActivity_;
import com.calvifen.community.controller.contacts.ContactsListActivity_;
import com.calvifen.community.controller.forum.favorite.FavoriteActivity_;
import com.calvifen.community.controller.preferences.PreferencesActivity_;
import com.calvifen.community.controller.privatemessage.threadlist.PrivateMessageThreadListActivity_;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.ProfileHelper;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsConstants;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.view.BitmapHelper;
import com.calvifen.community.helper.view.DimensionHelper;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.webservice.listener.LoginListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Account drawer (right side). A logged in user gets the list of his pages (profile, private
 * messages, contacts, favourites, discussions, albums), a logout and a settings button; a visitor
 * gets the login, sign-up and settings buttons.
 */
@EFragment(R.layout.fragment_right_navigation_drawer)
public class RightNavigationDrawerFragment extends Fragment {

    /**
     * Milliseconds between closing the drawer and running the chosen action.
     */
    private static final int NAVDRAWER_ITEM_ACTION_DELAY = 200;

    /**
     * Size of the user picture in the profile row, in dp.
     */
    private static final int USER_IMAGE_SIZE_DP = 32;

    /**
     * Used only by sendEvent, which sends nothing while it is null.
     */
    @App
    protected AufApplication application;

    @ViewById(R.id.menu_connected_container)
    protected LinearLayout menuConnectedContainer;

    @ViewById(R.id.menu_list_view)
    protected ListView listView;

    @ViewById(R.id.right_menu_not_connected)
    protected View notConnectedView;

    @ViewById(R.id.logout_button)
    protected ImageButton logoutButton;

    @ViewById(R.id.settings_button)
    protected ImageButton settingButton;

    /**
     * Replaced by each logged-in resetView and set to null on logout, so a late callback can tell
     * the list has changed.
     */
    private MenuAdapter adapter;
    /**
     * Row of the current adapter whose icon updateUserImage replaces with the user's picture.
     */
    private MenuAdapter.MenuItem profileItem;
    private DrawerLayout drawerLayout;

    /**
     * Without a drawer layout, the menu actions still run but the drawer is not closed.
     */
    public void setUp(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @AfterViews
    void initDrawer() {
        // Runs once the @ViewById fields are bound, so the null checks in resetView pass on this
        // first call.
        resetView();
    }

    /**
     * Shows the part of the drawer matching the login state and rebuilds the account list. Does
     * nothing while the views are not bound.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void resetView() {
        // Stops calls that come before the views are bound or after the fragment is detached, such
        // as resetView called from outside.
        if (getActivity() == null || menuConnectedContainer == null || notConnectedView == null || listView == null) {
            return;
        }
        boolean isLoggedIn = LoginHelper.isUserLoggedIn(getActivity());
        // Exactly one of the two panels is visible at a time.
        menuConnectedContainer.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        notConnectedView.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);

        if (isLoggedIn) {
            User user = LoginHelper.getUserStoredInfos(getActivity());

            // A new adapter on each call keeps rows from piling up when resetView runs again. Rows
            // are, in order: blank, profile, divider, the five pages, blank.
            adapter = new MenuAdapter(getActivity());
            adapter.addBlankItem();
            // The username is used as the label when it is known, otherwise the generic profile
            // string.
            if (user != null && user.getUsername() != null) {
                profileItem = adapter.addItem(user.getUsername(), R.drawable.icon_menu_profile, MenuItemEnum.PROFIL);
            } else {
                profileItem = adapter.addItem(R.string.profile, R.drawable.icon_menu_profile, MenuItemEnum.PROFIL);
            }
            adapter.addDivider();
            adapter.addItem(R.string.mes_messages, R.drawable.icon_menu_messages, MenuItemEnum.MY_MESSAGES);
            adapter.addItem(R.string.mes_contacts, R.drawable.icon_menu_contacts, MenuItemEnum.MY_CONTACTS);
            adapter.addItem(R.string.mes_favoris, R.drawable.icon_menu_favorites, MenuItemEnum.MY_FAVORITES);
            adapter.addItem(R.string.home_mes_discussiosn, R.drawable.icon_menu_discussions, MenuItemEnum.MY_DISCUSSIONS);
            adapter.addItem(R.string.mes_albums, R.drawable.icon_menu_albums, MenuItemEnum.MY_ALBUMS);
            adapter.addBlankItem();
            listView.setAdapter(adapter);

            // Without stored user info the profile row keeps its drawable icon.
            if (user != null) {
                getUserImageBitmap(user);
            }
            setCurentItemSelectedSelected();
        } else {
            // With both fields cleared, a picture arriving after logout is dropped by
            // updateUserImage.
            adapter = null;
            profileItem = null;
            listView.setAdapter(null);
        }
    }

    /**
     * Loads the picture of the user, then shows it round in the profile row. A user without a
     * picture keeps the default icon.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void getUserImageBitmap(final User user) {
        String imageUrl = user.getUserImageUrl();
        // A URL containing "nopic" counts the same as no picture.
        if (imageUrl == null || imageUrl.isEmpty() || imageUrl.contains("nopic")) {
            return;
        }
        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The load can finish after the fragment is detached, and isAdded drops the result
                // then.
                if (loadedImage != null && isAdded()) {
                    updateUserImage(user, BitmapHelper.getRoundedCornerBitmap(loadedImage));
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load is only logged, and the row keeps its default icon.
                Log.w("AUFCOM", "Impossible to load the user picture: " + imageUri);
            }
        });
    }

    /**
     * Puts the picture of the user in the profile row, if the list still shows this user.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateUserImage(User user, Bitmap bitmap) {
        if (adapter == null || profileItem == null || bitmap == null || getActivity() == null) {
            return;
        }
        User connectedUser = LoginHelper.getUserStoredInfos(getActivity());
        // The picture can arrive after another user has logged in. Comparing identifiers keeps the
        // old user's picture off the new user's row.
        if (connectedUser == null || connectedUser.getIdentifier() != user.getIdentifier()) {
            return;
        }
        // The picture is fitted to a square of USER_IMAGE_SIZE_DP converted to pixels, so it
        // matches the other row icons on any screen density.
        int size = (int) DimensionHelper.convertDpToPixel(USER_IMAGE_SIZE_DP, getActivity());
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        profileItem.icon = new BitmapDrawable(getResources(), scaledBitmap);
        // The list shows the new icon only after it is told that the data changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the row of the current screen. The adapter is changed on the main thread.
     */
    @Background
    public void setCurentItemSelectedSelected() {
        // This runs on a background thread, so adapter is copied to a local. The main-thread task
        // then marks the adapter read here, even if resetView replaces the field in the meantime.
        if (adapter != null && getActivity() != null && getActivity() instanceof AufActivity) {
            final AufActivity activity = (AufActivity) getActivity();
            final MenuAdapter currentAdapter = adapter;
            final MenuItemEnum menuItemEnum = activity.getMenuItemEnum();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentAdapter.setSelectedItem(menuItemEnum);
                }
            });
        }
    }

    /**
     * Closes the drawer, then opens the page of the row. Title, divider and blank rows do nothing.
     */
    @ItemClick(R.id.menu_list_view)
    void onMenuItemSelected(final Object selectedItem) {
        // Rows that are not MenuItem return here without closing the drawer.
        if (!(selectedItem instanceof MenuAdapter.MenuItem)) {
            return;
        }
        closeDrawer();
        // The Handler is bound to the main looper, where item clicks arrive. The delay lets the
        // drawer close before the next screen starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment can be detached during the delay, and then nothing is started.
                if (getActivity() == null) {
                    return;
                }
                MenuItemEnum reference = ((MenuAdapter.MenuItem) selectedItem).reference;
                switch (reference) {
                    case PROFIL:
                        showProfile();
                        break;
                    case MY_MESSAGES:
                        PrivateMessageThreadListActivity_.intent(getActivity()).start();
                        break;
                    case MY_CONTACTS:
                        ContactsListActivity_.intent(getActivity()).start();
                        sendEvent(GoogleAnalyticsConstants.EVENT_MY_CONTACT);
                        break;
                    case MY_FAVORITES:
                        // FavoriteActivity_ serves both favourites (isMyMessage false) and
                        // discussions (isMyMessage true).
                        FavoriteActivity_.intent(getActivity()).isMyMessage(false).start();
                        sendEvent(GoogleAnalyticsConstants.EVENT_MY_FAVORITES);
                        break;
                    case MY_DISCUSSIONS:
                        FavoriteActivity_.intent(getActivity()).isMyMessage(true).start();
                        sendEvent(GoogleAnalyticsConstants.EVENT_MY_DISCUSSIONS);
                        break;
                    case MY_ALBUMS:
                        showMyAlbums();
                        sendEvent(GoogleAnalyticsConstants.EVENT_MY_ALBUMS);
                        break;
                    case PREFERENCES:
                        showSettings();
                        break;
                    default:
                        break;
                }
            }
        }, NAVDRAWER_ITEM_ACTION_DELAY);
    }

    private void showProfile() {
        User user = LoginHelper.getUserStoredInfos(getActivity());
        if (user != null) {
            ProfileHelper.showProfilePopup(getActivity(), user, listView);
        }
    }

    /**
     * An AlbumActivity already shown goes to the page of the user's albums instead of starting a
     * new one.
     */
    private void showMyAlbums() {
        // Both branches use the same index, so change them together.
        if (getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).setCurrentIndex(2);
        } else {
            AlbumActivity_.intent(getActivity()).initIndexSelected(2).start();
        }
    }

    @Click(R.id.connection_button)
    void showLogin() {
        closeDrawer();
        if (getActivity() instanceof AufActivity) {
            LoginHelper.showLoginPopup((AufActivity) getActivity(), true);
        }
        sendEvent(GoogleAnalyticsConstants.EVENT_LOGIN);
    }

    @Click(R.id.signup_button)
    void showSignUp() {
        closeDrawer();
        if (getActivity() instanceof AufActivity) {
            LoginHelper.showSignUpPopup((AufActivity) getActivity());
        }
        sendEvent(GoogleAnalyticsConstants.EVENT_SIGN_UP);
    }

    @Click(R.id.logout_button)
    void logout() {
        closeDrawer();
        if (getActivity() != null) {
            // The activity gets the logout callbacks only when it implements LoginListener;
            // otherwise null is passed.
            LoginListener listener = (getActivity() instanceof LoginListener) ? (LoginListener) getActivity() : null;
            LoginHelper.logout(getActivity(), listener);
        }
        // The event is sent even without an activity, since sendEvent needs only the application.
        sendEvent(GoogleAnalyticsConstants.EVENT_LOGOUT);
    }

    /**
     * Also reached from the PREFERENCES case of onMenuItemSelected, which then sends the
     * connected-settings event as well.
     */
    @Click(R.id.settings_button)
    void showSettings() {
        closeDrawer();
        if (getActivity() != null) {
            PreferencesActivity_.intent(getActivity()).start();
        }
        sendEvent(GoogleAnalyticsConstants.EVENT_SETTINGS_CONNECTED);
    }

    /**
     * Settings button of the visitor panel. It opens the same screen but sends its own event.
     */
    @Click(R.id.disconnected_settings_button)
    void showDisconnectedSettings() {
        closeDrawer();
        if (getActivity() != null) {
            PreferencesActivity_.intent(getActivity()).start();
        }
        sendEvent(GoogleAnalyticsConstants.EVENT_SETTINGS_UNCONNECTED);
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    private void sendEvent(String eventName) {
        if (application != null) {
            // Each event from this drawer shares the same action and screen, and only the event
            // name differs.
            GoogleAnalyticsHelper.sendEvent(application, GoogleAnalyticsConstants.ACTION_MENU_RIGHT, eventName,
                    GoogleAnalyticsConstants.SCREEN_MENU_RIGHT);
        }
    }
}
