/*
 * Shows the responses of one discussion thread by placing a ResponseFragment in the main container
 * once a Thread is available. The thread comes from an intent extra or, when the activity is
 * opened by a discussion message deeplink, is fetched by id through ThreadDataManager and then
 * passed to resetView. When an activity started with request code 10245 returns RESULT_OK, the
 * list is flagged for reversed order. Either the fragment is rebuilt, or the flag and the new
 * Response are pushed into the existing fragment before it refreshes. The action bar starts a
 * discussion in the thread's forum, toggles the right drawer, or closes the screen.
 */
package com.calvifen.community.controller.response;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.forum.CreateDiscussinActivity_;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.helper.DeeplinkHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.PrivateMessageHelper;
import com.calvifen.community.helper.ProfileHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.ThreadDataManager;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.model.entity.Thread;

import java.io.Serializable;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * AndroidAnnotations generates a ResponseActivity_ subclass that performs the injections declared
 * by the annotated fields below.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_response)
public class ResponseActivity extends AufActivity {

    @App
    protected AufApplication application;

    @ViewById(R.id.main_container)
    protected FrameLayout container;

    @ViewById(R.id.content_container)
    protected FrameLayout contentContainer;

    @StringRes(R.string.deeplink_param_discussionid)
    protected String deeplinkDiscussionId;

    @StringRes(R.string.deeplink_discussion_message)
    protected String deeplinkDiscussionMessageHost;

    /**
     * Thread to display, injected from the intent extras and replaced when a deeplink fetch
     * completes; while it is null, resetView adds no fragment.
     */
    @Extra
    protected Thread thread;

    // Tells if we should revert the order of the responses in the view
    private boolean revertOrder = false;

    /**
     * Fragment last built by resetView; while it is still null, onActivityResult rebuilds the
     * whole view instead of updating it.
     */
    private ResponseFragment responseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the superclass restores nothing from a
        // previous instance.
        super.onCreate(null);

        revertOrder = false;

        // A non-empty map means the intent carried a deeplink; an empty one skips loading.
        HashMap<String, Object> deepLinkData = DeeplinkHelper.parseDeepLink(getApplicationContext(), getIntent());
        if (deepLinkData.size() > 0) {
            onReceiveDeeplink(deepLinkData);
        }
    }

    /**
     * Loads the thread referenced by a discussion message deeplink and shows it.
     *
     * @param deepLinkData Data from deeplink parser.
     */
    @Override
    protected void onReceiveDeeplink(HashMap<String, Object> deepLinkData) {
        super.onReceiveDeeplink(deepLinkData);

        if (deepLinkData != null && deepLinkData.size() != 0) {
            // A missing host falls back to an empty string, which fails the host match below.
            String host = deepLinkData.containsKey("host") ? (String) deepLinkData.get("host") : "";
            if(host.equals(deeplinkDiscussionMessageHost) && deepLinkData.containsKey(deeplinkDiscussionId)) {
                Long discussionId;
                try {
                    // The id is read as a string, so "42" parses to 42, while a non-numeric value
                    // is logged and the deeplink is ignored.
                    discussionId = Long.parseLong((String) deepLinkData.get(deeplinkDiscussionId));
                } catch (NumberFormatException e) {
                    Log.e("AUFCOM", "Invalid discussion id in the deeplink", e);
                    return;
                }

                // Nothing is shown for the deeplink until onReceptionCompleted stores the thread
                // and rebuilds the view.
                ThreadDataManager.getThread(getApplicationContext(), null, discussionId, new ModelPhpReceptionListener<Thread>() {

                    @Override
                    public void onLinkInfoReady(LinkInfo linkInfo) {
                        // DO NOTHING
                    }

                    @Override
                    public void onReceptionCompleted(Thread receivedObject, DataSource dataSource) {
                        thread = receivedObject;
                        // resetView is annotated to run on the UI thread, so calling it from this
                        // callback does not depend on which thread delivers the result.
                        resetView();
                    }

                    @Override
                    public void onReceptionFailed(String errorMessage, DataSource dataSource) {
                        Log.e("AUFCOM", "Error while loding thread from id in the deeplink: "+errorMessage);
                        // A failure keeps whatever list is already shown and displays a generic
                        // error in the main container.
                        AufAppMsg.showDefaultErrorText(getApplicationContext(), container);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reset the view order if the user has created a new response
        if(requestCode == 10245 && resultCode == Activity.RESULT_OK) {
            // Keep in memory order modification
            revertOrder = true;

            // Reloads the list
            if(responseFragment == null) {
                // With no fragment yet, a full reset builds one that already has revertOrder set
                // to true.
                resetView();
            } else {
                // Otherwise the existing fragment is updated in place: reverse its order and give
                // it the newly created response if the result carries one under the "Response"
                // key.
                responseFragment.revertOrder = true;

                if(data.hasExtra("Response")) {
                    Serializable responseObject = data.getSerializableExtra("Response");
                    if(responseObject instanceof Response) {
                        responseFragment.userNewResponse = (Response) responseObject;
                    }
                }

                // Refreshes the current fragment rather than replacing it.
                responseFragment.resetView();
            }

        } else {
            // Any other request code or result clears the flag, so a later resetView shows the
            // normal order.
            revertOrder = false;
        }
    }

    /**
     * Runs after view injection and on every reload. Each call replaces the fragment in
     * main_container with a new one built from the current thread and revertOrder, then refreshes
     * the action bar and the options menu.
     */
    @AfterViews
    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void resetView() {
        super.resetView();

        if (thread != null) {
            responseFragment = ResponseFragment_.builder().thread(thread).revertOrder(revertOrder).build();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_container, responseFragment);
            fragmentTransaction.commit();
        }

        initActionBar(true);

        // refresh profile icon
        supportInvalidateOptionsMenu();
    }

    public void initActionBar(boolean only) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);

            // The arrow is shown only when only is false; resetView always passes true, so it
            // stays hidden here.
            setDisplayArrow(!only);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.discussion_list_menu, menu);

        MenuItem startDiscussionMenu = menu.findItem(R.id.menu_start_discussion);
        MenuItem profileMenu = menu.findItem(R.id.menu_profile);

        // While a login, profile or private-message popup is visible, both actions are hidden; the
        // profile menu is initialised either way.
        if (LoginHelper.isCreateLoginPopupVisible(this) ||
            ProfileHelper.isProfilePopupVisible(this) ||
                    PrivateMessageHelper.isCreatePrivateMessagePopupVisible(this)) {
            startDiscussionMenu.setVisible(false);
            profileMenu.setVisible(false);

            initProfileMenu(menu);
        } else {
            // intitialize add button
            startDiscussionMenu.setVisible(true);

            // initialize profile button
            profileMenu.setVisible(true);
            initProfileMenu(menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @OptionsItem (R.id.menu_start_discussion)
    public boolean startNewDiscussion() {
        // Skipped when views are not injected or no thread is loaded; the item is still reported as handled.
        if (container != null && thread != null) {
            // Tracking
            GoogleAnalyticsHelper.sendEvent(application, "discussion_feed_action",
                    "add_discussion_clicked", "discussion_creation");

            // The new discussion is created in the forum of the thread being viewed.
            CreateDiscussinActivity_.intent(this).forum(thread.getForum()).start();
        }
        return true;
    }

    @OptionsItem (R.id.menu_profile)
    protected boolean showProfile() {
        // Tracking
        GoogleAnalyticsHelper.sendEvent(application, "discussion_feed_action",
                "right_menu_clicked", "menu_right");

        // Opens or closes the right drawer depending on its current state.
        toogleRightDrawer();

        return true;
    }

    @OptionsItem (android.R.id.home)
    protected boolean showMenu() {
        // Tracking
        GoogleAnalyticsHelper.sendEvent(application, "discussion_feed_action",
                "left_menu_clicked", "menu_left");

        // The home button ends this activity instead of opening a menu.
        finish();
        return true;
    }


    @Override
    public MenuItemEnum getMenuItemEnum() {
        return MenuItemEnum.SEE_ALL_FORUMS;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is also written to the toolbar when one exists, so the visible toolbar matches
        // the activity title.
        super.setTitle(title);

        if(getToolbar() != null) {
            getToolbar().setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Same as the CharSequence overload, for a string resource id.
        super.setTitle(titleId);

        if(getToolbar() != null) {
            getToolbar().setTitle(titleId);
        }
    }
}
