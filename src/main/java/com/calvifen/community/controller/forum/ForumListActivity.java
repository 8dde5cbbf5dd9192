/*
 * Hosts the forum browsing screens by swapping fragments: a forum list, a thread list for the
 * chosen forum, and on tablet layouts a response view beside a thread list in selector mode.
 * resetView runs after views are injected, again after a restore and when home returns to the
 * forums. It applies any deep link first, then either opens the current forum's thread list or
 * rebuilds the forum list with its tablet-only panes. Selections come back through onForumSelected
 * and onThreadSelected, which replace fragments in the main and content containers and push back
 * stack entries. The forum, thread and startedFromLink fields are shared state: startedFromLink
 * decides whether a thread list is stacked and whether home opens the drawer or goes back to the
 * forum list.
 */
package com.calvifen.community.controller.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.dialog.TutoFragment;
import com.calvifen.community.controller.dialog.TutoFragment_;
import com.calvifen.community.controller.emoji.EmojiKeyboard;
import com.calvifen.community.controller.forum.listener.CreateDiscussionListener;
import com.calvifen.community.controller.forum.listener.ForumSelectionListener;
import com.calvifen.community.controller.forum.listener.ThreadSelectionListener;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.controller.response.ResponseActivity_;
import com.calvifen.community.controller.response.ResponseFragment;
import com.calvifen.community.controller.response.ResponseFragment_;
import com.calvifen.community.helper.DeeplinkHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.PrivateMessageHelper;
import com.calvifen.community.helper.ProfileHelper;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.model.datamanager.ForumDataManager;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.Response;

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
 * The active layout is read from the injected views: contentContainer, forumControlContainer and
 * tutoContainer are null where the layout lacks them, and a non-null contentContainer is treated
 * as the tablet case.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_forum_list)
public class ForumListActivity extends AufActivity implements ForumSelectionListener,
        ThreadSelectionListener,
        FragmentManager.OnBackStackChangedListener,
        TutoFragment.OnCloseTutorialButtonListener,
        CreateDiscussionListener {

    protected static final int CONTAINER_ID = R.id.main_container;
    protected static final int CONTENT_CONTAINER_ID = R.id.content_container;
    /**
     * Tag the tutorial fragment is added under, so onCloseTutorialButtonClicked can find and
     * remove it.
     */
    protected static final String TUTO_FRAGMENT_TRANSACTION = "TutoFragmentTransaction";

    @App
    protected AufApplication application;

    @ViewById(R.id.main_container)
    protected FrameLayout container;
    @ViewById(R.id.content_container)
    protected FrameLayout contentContainer;
    @ViewById(R.id.forum_control_container)
    protected FrameLayout forumControlContainer;
    @ViewById(R.id.tuto_container)
    protected FrameLayout tutoContainer;

    @Extra
    protected Forum forum;
    @Extra
    protected com.calvifen.community.model.entity.Thread thread;
    @Extra
    protected boolean loadFromDirectAccess = false;
    /**
     * True while a forum is being opened as the screen's root (from an extra, a deep link or a
     * restore). onForumSelected then skips the back stack, and showMenu opens the drawer instead
     * of going back. resetView sets it false again whenever the main container exists.
     */
    @Extra
    protected boolean startedFromLink = false;

    /**
     * Set by showTutorial and cleared by onCloseTutorialButtonClicked; while true, back presses
     * only close the tutorial.
     */
    protected boolean isTutoVisible = false;

    @StringRes(R.string.deeplink_discussion)
    protected String deeplinkDiscussionHost;
    @StringRes(R.string.deeplink_discussion_message)
    protected String deeplinkDiscussionMessageHost;
    @StringRes(R.string.deeplink_forum)
    protected String deeplinkForumHost;
    @StringRes(R.string.deeplink_param_forumid)
    protected String deeplinkParamForumId;
    @StringRes(R.string.deeplink_param_discussionid)
    protected String deeplinkParamDiscussionId;

    /**
     * Current fragments. Whether they are null picks the analytics action names, and showMenu
     * nulls them all before rebuilding the forum list.
     */
    protected ForumListFragment forumListFragment;
    protected ThreadListFragment threadListFragment;
    protected ResponseFragment responseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means the base activity is handed no saved state; the forum is brought back
        // in onRestoreInstanceState instead, which then rebuilds the view.
        super.onCreate(null);
        setNetmetrixEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 10245 that carries a Response is handled, and
        // only while a thread is open; the new response is shown at once in the content pane.
        if (requestCode == 10245 && resultCode == Activity.RESULT_OK &&
                data.hasExtra("Response") && thread != null) {
            Serializable responseObject = data.getSerializableExtra("Response");
            if (responseObject instanceof Response) {
                // Build content fragment
                responseFragment = ResponseFragment_.builder()
                        .userNewResponse((Response) responseObject)
                        .thread(thread)
                        .revertOrder(true)
                        .build();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The left pane becomes a selector-mode thread list when none exists, or when the
                // current one is a plain list and a forum is known; an existing selector list is
                // kept as it is.
                if (threadListFragment == null || (!threadListFragment.isSelectorMode && forum != null)) {
                    // Build left fragment
                    threadListFragment = ThreadListFragment_.builder()
                            .forum(forum)
                            .isSelectorMode(true)
                            .build();

                    fragmentTransaction.replace(CONTAINER_ID, threadListFragment);
                }
                // Both pane changes go in one commit and are not added to the back stack.
                fragmentTransaction.replace(CONTENT_CONTAINER_ID, responseFragment);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the forum is saved; the thread and the fragment references are not.
        if (savedInstanceState != null) {
            savedInstanceState.putSerializable("forum_key", forum);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.e("AUFCOM", "ForumListActivity : onRestoreInstanceState");
        // A restored forum is handled like one opened from a link, so resetView shows its thread
        // list as the root without a back stack entry.
        if (savedInstanceState != null && savedInstanceState.containsKey("forum_key")) {
            Serializable objTemp = savedInstanceState.getSerializable("forum_key");
            if (objTemp instanceof Forum) {
                forum = (Forum) objTemp;
                startedFromLink = true;
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
        resetView();
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    @AfterViews
    public void resetView() {
        // Deep link data is applied first because onReceiveDeeplink may set forum, and forum
        // decides which branch below runs.
        HashMap<String, Object> deepLinkData = DeeplinkHelper.parseDeepLink(this, getIntent());
        if (deepLinkData.size() > 0) {
            onReceiveDeeplink(deepLinkData);
        }
        super.resetView();
        FragmentManager fm = getSupportFragmentManager();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        if (container != null) {
            if (forum != null) {
                // Drops the top back stack entry before the forum's thread list is opened.
                fm.popBackStack();
                // Nothing lies under this thread list (started with a forum extra, a link or a
                // restore), so it is shown as the root and not stacked over an empty container.
                startedFromLink = true;
                onForumSelected(forum);
                initActionBar(true);
            } else {
                // Clears the whole back stack so the forum list becomes the root again.
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                forumListFragment = ForumListFragment_.builder().build();
                fragmentTransaction.replace(CONTAINER_ID, forumListFragment);

                // Tablet layout only. The right-pane thread list is built without a forum and held
                // in a local variable, so the threadListFragment field is left unchanged.
                if (contentContainer != null) {
                    // Tablette only : show tuto for new user
                    showTutorial();

                    // Build content fragment
                    ThreadListFragment threadListFragment = ThreadListFragment_.builder().build();
                    fragmentTransaction.replace(CONTENT_CONTAINER_ID, threadListFragment);
                }

                // Tablette only : show control container
                if (forumControlContainer != null) {
                    //Add forum control fragment
                    ForumControlFragment controlFragment = ForumControlFragment_.builder().build();
                    fragmentTransaction.replace(R.id.forum_control_container, controlFragment);
                }

                fragmentTransaction.commit();
                initActionBar(true);
                setTitle(R.string.forums);
            }
            // Cleared after either branch, so later forum selections on a phone are stacked again.
            startedFromLink = false;
        }
        updateBubblePrivateMessage(this);
    }

    /**
     * The base activity's resetView alone, for subclasses that build their own fragments instead
     * of the forum list.
     */
    protected void resetBaseView() {
        super.resetView();
    }

    @Override
    protected void onReceiveDeeplink(HashMap<String, Object> data) {
        super.onReceiveDeeplink(data);
        if (data != null && data.size() != 0) {
            // A missing host becomes an empty string so the comparison below never works on null.
            String host = data.containsKey("host") ? (String) data.get("host") : "";
            // Only the discussion host is acted on; any other host changes nothing in this class.
            if (host.equals(deeplinkDiscussionHost)) {
                // The forum id arrives as a string; a non-numeric value is treated as no forum id.
                Long forumId = data.containsKey(deeplinkParamForumId)
                        ? parseForumId(data.get(deeplinkParamForumId)) : null;
                if (forumId != null) {
                    // When the cache has no such forum, a bare Forum holding only the id and an
                    // empty title is used. For example, a forum id of "42" that is not cached
                    // gives a Forum with identifier 42.
                    forum = ForumDataManager.getForumFromCache(this.getApplicationContext(), forumId);
                    if (forum == null) {
                        forum = new Forum();
                        forum.setIdentifier(forumId);
                        forum.setTitle("");
                    }
                    setTitle(" " + this.getString(R.string.forums));
                }
                // Set for every discussion link, even when no usable forum id arrived.
                startedFromLink = true;
            }
        }
    }

    /**
     * Parses "123" to 123L; a non-numeric string such as "abc" yields null instead of throwing.
     * The value is cast to String before parsing.
     */
    private Long parseForumId(Object value) {
        try {
            return Long.parseLong((String) value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Always enables the up button when an action bar exists, and passes the inverse of
     * iconVisible to setDisplayArrow, so true means no arrow. resetView passes true,
     * onThreadSelected false, and onForumSelected passes the is_tablet resource.
     */
    public void initActionBar(boolean iconVisible) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        setDisplayArrow(!iconVisible);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.discussion_list_menu, menu);

        MenuItem startDiscussionMenu = menu.findItem(R.id.menu_start_discussion);
        MenuItem profileMenu = menu.findItem(R.id.menu_profile);

        // Start-discussion and profile items are hidden while the login, profile or private
        // message popup is showing; initProfileMenu runs in both cases.
        if (!LoginHelper.isCreateLoginPopupVisible(this) &&
                !ProfileHelper.isProfilePopupVisible(this) &&
                !PrivateMessageHelper.isCreatePrivateMessagePopupVisible(this)) {
            startDiscussionMenu.setVisible(true);
            profileMenu.setVisible(true);
            initProfileMenu(menu);

        } else {
            startDiscussionMenu.setVisible(false);
            profileMenu.setVisible(false);
            initProfileMenu(menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @OptionsItem(R.id.menu_start_discussion)
    public boolean startNewDiscussion() {
        // Without the main container nothing happens, yet the item is still reported as handled.
        // The analytics action name records whether a thread list has been built.
        if (container != null) {
            String actionName = "forum_list_action";
            if (threadListFragment != null) {
                actionName = "discussion_list_action";
            }
            GoogleAnalyticsHelper.sendEvent(application,
                    actionName, "add_discussion_clicked",
                    "discussion_creation");

            CreateDiscussinActivity_.intent(this).forum(forum).start();
        }
        return true;
    }

    @OptionsItem(R.id.menu_profile)
    protected boolean showProfile() {
        // Precedence for the action name: a thread list wins over a forum list, which wins over
        // the default.
        String actionName = "theme_list_action";
        if (forumListFragment != null) {
            actionName = "forum_list_action";
        }
        if (threadListFragment != null) {
            actionName = "discussion_list_action";
        }
        GoogleAnalyticsHelper.sendEvent(application, actionName,
                "right_menu_clicked", "menu_right");
        toogleRightDrawer();
        return true;
    }

    @OptionsItem(android.R.id.home)
    protected boolean showMenu() {
        // Same action name precedence as showProfile.
        String actionName = "theme_list_action";
        if (forumListFragment != null) {
            actionName = "forum_list_action";
        }
        if (threadListFragment != null) {
            actionName = "discussion_list_action";
        }
        GoogleAnalyticsHelper.sendEvent(application, actionName,
                "left_menu_clicked", "menu_left");

        // With an empty back stack, or while the forum is the screen's root, home opens the left
        // drawer. Otherwise the forum and fragment references are dropped and resetView, now
        // taking its no-forum branch, clears the back stack and rebuilds the forum list.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 || startedFromLink) {
            toggleLeftDrawer();
        } else {
            forum = null;
            threadListFragment = null;
            forumListFragment = null;
            resetView();
        }
        return true;
    }

    @Override
    public void onForumSelected(Forum forum) {
        // Ignored when the layout has no main container.
        if (container != null) {
            // Tablette only : show tuto for new user
            showTutorial();

            application.clearAllRequest();
            this.forum = forum;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Build thread list fragment
            threadListFragment = ThreadListFragment_.builder().forum(forum).build();

            // Tablet: the thread list goes in the right pane. The left forum list is created with
            // this selection if missing; otherwise it is only told the new selection, so it is not
            // rebuilt.
            if (contentContainer != null) {
                // in case of tablette
                fragmentTransaction.replace(CONTENT_CONTAINER_ID, threadListFragment);

                // Build left fragment
                if (forumListFragment == null) {
                    forumListFragment = ForumListFragment_.builder().selectedForum(forum).build();
                    fragmentTransaction.replace(CONTAINER_ID, forumListFragment);
                } else {
                    this.forumListFragment.setSelectedForum(forum);
                }
            } else if (container != null) {
                // in case of smartphone
                fragmentTransaction.replace(CONTAINER_ID, threadListFragment);

                // Phone: the thread list replaces the forum list and is stacked so back returns to
                // the forums, unless the forum is the screen's root.
                if (!startedFromLink) {
                    fragmentTransaction.addToBackStack(null);
                }
            }

            fragmentTransaction.commit();
            // On a phone is_tablet is false, so initActionBar(false) turns the arrow on; on a
            // tablet it stays off.
            initActionBar(getResources().getBoolean(R.bool.is_tablet));
        }
    }

    @Override
    public void onThreadSelected(com.calvifen.community.model.entity.Thread thread) {
        // The thread is kept so onActivityResult can later attach a new response to it. Tablets
        // change panes here; phones open a separate response activity.
        this.thread = thread;
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // The forum is taken from the thread so a rebuilt left list shows the thread's forum.
            forum = thread.getForum();
            // Build content fragment
            responseFragment = ResponseFragment_.builder().thread(thread).revertOrder(false)
                    .build();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // An existing selector-mode list only moves its selection; otherwise a selector list
            // for the thread's forum replaces the left pane.
            if (threadListFragment != null && threadListFragment.isSelectorMode) {
                threadListFragment.setSelectedThread(thread);
            } else {
                // Build left fragment
                threadListFragment = ThreadListFragment_.builder().forum(forum).isSelectorMode(true)
                        .selectedThread(thread).build();

                fragmentTransaction.replace(CONTAINER_ID, threadListFragment);
            }

            fragmentTransaction.replace(CONTENT_CONTAINER_ID, responseFragment);
            // Stacked, so back brings back the previous panes.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            initActionBar(false);
        } else {
            ResponseActivity_.intent(this).thread(thread).start();
        }
    }

    @Override
    public void onBackStackChanged() {
        // Rebuilds the options menu on every back stack change, so onCreateOptionsMenu re-checks
        // the popups and redraws the profile item.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Both setTitle overloads also copy the title to the toolbar whenever getToolbar returns
        // one.
        super.setTitle(title);
        if (getToolbar() != null) {
            getToolbar().setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (getToolbar() != null) {
            getToolbar().setTitle(titleId);
        }
    }

    public void showTutorial() {
        SharedPreferences preferences = getSharedPreferences("aufeminincommunautepreferences", MODE_PRIVATE);
        // Shown only when the preference key has never been written and the layout has a tutorial
        // container. Closing writes the key, so it appears once; only the key's presence is
        // checked, never its stored value.
        if (!preferences.contains("aufeminindiscussionfirst") && tutoContainer != null) {
            isTutoVisible = true;
            // Add tuto view
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            TutoFragment tutoFragment = TutoFragment_.builder().build();
            tutoFragment.addView(R.layout.tuto_swipe_add_favorite);
            transaction.replace(R.id.tuto_container, tutoFragment, TUTO_FRAGMENT_TRANSACTION);
            transaction.commit();
            tutoContainer.setVisibility(View.VISIBLE);
        }
    }

    public boolean isTutoVisible(){
        return isTutoVisible;
    }

    @Override
    public void onBackPressed() {
        // While the tutorial is up, back only closes it. Otherwise an open emoji keyboard is
        // hidden and normal back handling still runs in the same press.
        if(isTutoVisible){
            onCloseTutorialButtonClicked();
        }
        else {
            if(EmojiKeyboard.isKeyboardVisible(this)) {
                EmojiKeyboard.hideKeyboard(this, R.id.emoji_keyboard_container);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onCloseTutorialButtonClicked() {
        // The preference is written and the fragment removed only when the tutorial container
        // exists; the action bar is shown and the flag cleared in every case.
        if (tutoContainer != null) {
            tutoContainer.setVisibility(View.GONE);
            SharedPreferences preferences = getSharedPreferences("aufeminincommunautepreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("aufeminindiscussionfirst", false);
            editor.apply();
            // Removal is guarded by the tag lookup because the tutorial fragment may never have
            // been added.
            if (getSupportFragmentManager().findFragmentByTag(TUTO_FRAGMENT_TRANSACTION) != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(getSupportFragmentManager().findFragmentByTag(TUTO_FRAGMENT_TRANSACTION));
                fragmentTransaction.commit();
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
        isTutoVisible = false;
        setGoogleAnalyticsScreen("discussion_list");
    }

    @Override
    public MenuItemEnum getMenuItemEnum() {
        return MenuItemEnum.SEE_ALL_FORUMS;
    }
}
