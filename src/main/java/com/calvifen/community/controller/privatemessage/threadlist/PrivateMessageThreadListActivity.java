/*
 * Shows the list of private message threads and, when the layout has a list container, the
 * selected thread beside it in a sliding pane; with a single-pane layout, picking a thread starts
 * a separate thread activity instead. resetView runs after the views are bound: it handles any
 * deep link, sets up the action bar, places a new list fragment and opens the pane. The three
 * listener interfaces bring in later events: a loaded list triggers an automatic selection, a
 * selection swaps the detail fragment in the main container, and a delete request goes through
 * MessageThreadDataManager. The two fragment fields are shared state that each selection or reset
 * replaces.
 */
package com.calvifen.community.controller.privatemessage.threadlist;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.home.HomeActivity_;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.controller.preferences.PreferencesActivity_;
import com.calvifen.community.controller.privatemessage.thread.PrivateMessageThreadActivity_;
import com.calvifen.community.controller.privatemessage.thread.PrivateMessageThreadFragment;
import com.calvifen.community.controller.privatemessage.thread.PrivateMessageThreadFragment_;
import com.calvifen.community.controller.privatemessage.threadlist.listener.OnMessageThreadListLoadedListener;
import com.calvifen.community.controller.privatemessage.threadlist.listener.PrivateMessageSelectThreadToDeleteListener;
import com.calvifen.community.controller.privatemessage.threadlist.listener.PrivateMessageThreadDeletedListener;
import com.calvifen.community.controller.privatemessage.threadlist.listener.PrivateMessageThreadSelectionListener;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.DeeplinkHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.PrivateMessageHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.datamanager.privatemessage.MessageThreadDataManager;
import com.calvifen.community.model.entity.Country;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.MessageThread;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations generates PrivateMessageThreadListActivity_, and that generated subclass is
 * the one registered and started, so lint's missing-registration warning is suppressed for this
 * class.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_private_message_thread_list)
public class PrivateMessageThreadListActivity extends AufActivity implements PrivateMessageThreadSelectionListener,
        PrivateMessageSelectThreadToDeleteListener,OnMessageThreadListLoadedListener {

    /**
     * Tag given to the list fragment in whichever container receives it, so the fragment manager
     * can find it later by this tag.
     */
    private static final String PRIVATE_MESSAGE_THREAD_LIST_TRANSACTION = "PrivateMessageThreadListTransaction";

    @App
    protected AufApplication application;

    @ViewById(R.id.main_container)
    protected FrameLayout container;

    @ViewById(R.id.list_container)
    protected FrameLayout listContainer;

    @ViewById(R.id.sliding_pane_layout)
    protected SlidingPaneLayout slidingPaneLayout;

    /**
     * Detail fragment now in the main container. It is null until the first selection, and on
     * phones its being non-null decides whether a new selection first slides the pane closed.
     */
    private PrivateMessageThreadFragment privateMessageThreadFragment;
    /**
     * Rebuilt on every resetView. It is told which thread is selected after each detail swap.
     */
    private PrivateMessageThreadListFragment privateMessageThreadListFragment;

    /**
     * The two-pane layout is detected by the presence of the list container; a single-pane layout
     * has only the main container.
     */
    private static final int CONTAINER_ID = R.id.main_container;
    private static final int LIST_CONTAINER_ID = R.id.list_container;

    /**
     * Thread passed in through the intent. When set, it is opened instead of the first loaded
     * thread, and because it is never cleared, every list load that auto-selects reopens it.
     */
    @Extra
    protected MessageThread selectedMessageThead;

    /**
     * Passing null instead of savedInstanceState stops the framework from restoring old fragments,
     * so the fresh list fragment placed in resetView is the only one present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /* don't restore the saved state */
        super.onCreate(null);
    }

    /**
     * Runs once the annotated views are bound, so listContainer, container and slidingPaneLayout
     * are each set or null depending on which layout was inflated.
     */
    @AfterViews
    @Override
    protected void resetView() {
        super.resetView();

        // Deeplink verification
        HashMap<String, Object> deepLinkData = null;
        // size() is called directly on the result, so parseDeepLink has to return a map, empty
        // when the intent carries no link; a non-empty map is handled as a deep link.
        deepLinkData = DeeplinkHelper.parseDeepLink(this, getIntent());
        if (deepLinkData.size() > 0) {
            onReceiveDeeplink(deepLinkData);
        }

        initActionBar();

        // Set title
        setTitle(R.string.mes_messages);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Instantiate a fragment
        privateMessageThreadListFragment = PrivateMessageThreadListFragment_.builder().build();

        // Two-pane layouts put the list in the list container and single-pane layouts put it in
        // the main container. If neither container exists, nothing is added, but the empty
        // transaction is still committed.
        if (listContainer != null) {
            fragmentTransaction.replace(LIST_CONTAINER_ID, privateMessageThreadListFragment, PRIVATE_MESSAGE_THREAD_LIST_TRANSACTION);
        } else if (container != null) {
            fragmentTransaction.replace(CONTAINER_ID, privateMessageThreadListFragment, PRIVATE_MESSAGE_THREAD_LIST_TRANSACTION);
        }
        fragmentTransaction.commit();

        //Verify the private message unread message
        super.updateBubblePrivateMessage(this);

        // Only the two-pane layout has a sliding pane. Opening it shows the list first, and the
        // parallax distance of 100 pixels shifts the list by up to that much while the pane
        // slides.
        if (slidingPaneLayout != null) {
            slidingPaneLayout.openPane();
            slidingPaneLayout.setParallaxDistance(100);
            slidingPaneLayout.setShadowResourceRight(R.drawable.drawer_shadow);
            slidingPaneLayout.setCoveredFadeColor(getResources().getColor(R.color.black_overlay));
        }
    }

    @Override
    protected void onReceiveDeeplink(HashMap<String, Object> data) {
        super.onReceiveDeeplink(data);

        // Only when a temporary country is set does the dialog explain that the content needs
        // another domain, offering the preferences screen or a return home.
        if (CountryHelper.getInstance().isTemporaryCountry()) {
            Country temporaryCountry = CountryHelper.getInstance().getCurrentCountry(getApplicationContext());
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.impossible_afficher_contenu))
                    .setMessage(getString(R.string.connection_autre_domaine_requise, getString(temporaryCountry.getDomainNameResId()), getString(temporaryCountry.getDomainNameResId())))
                    .setPositiveButton(getString(R.string.changer_la_langue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPreferences();
                        }
                    }).setNegativeButton(getString(R.string.annuler),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showHome();
                }
            }).show();
            // show() does not block, so the temporary country is cleared before the user answers,
            // and the dialog appears once for this deep link.
            CountryHelper.getInstance().setTemporaryCountry(getApplicationContext(), null);
        }
    }

    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * The home button toggles the left drawer instead of navigating up.
     */
    @OptionsItem(android.R.id.home)
    protected void showMenu() {
        toggleLeftDrawer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.private_message_menu, menu);

        MenuItem newMessageMenuItem = menu.findItem(R.id.menu_new_message);
        MenuItem profileMenuItem = menu.findItem(R.id.menu_profile);

        // While the creation popup is visible, both the new-message and profile items are hidden;
        // otherwise both are shown. Each item is null-checked in case the inflated menu lacks it.
        if (PrivateMessageHelper.isCreatePrivateMessagePopupVisible(this)) {
            if (newMessageMenuItem != null) {
                newMessageMenuItem.setVisible(false);
            }

            if (profileMenuItem != null) {
                profileMenuItem.setVisible(false);
            }
        } else {
            if (newMessageMenuItem != null) {
                newMessageMenuItem.setVisible(true);
            }

            if (profileMenuItem != null) {
                profileMenuItem.setVisible(true);
            }
        }

        super.initProfileMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @OptionsItem(R.id.menu_profile)
    protected void showRightMenu() {
        toogleRightDrawer();
    }

    /**
     * The popup is opened with a null second argument.
     */
    @OptionsItem(R.id.menu_new_message)
    protected void showNewThread() {
        PrivateMessageHelper.showCreatePrivateMessagePopup(this, null);
    }

    @Override
    public void onMessageThreadSelected(final MessageThread messageThread , boolean toAnswer  ) {
        // The detail fragment is swapped in place only in the two-pane layout; without a list
        // container, a separate thread activity is started with the same thread and focus flag.
        if (listContainer != null) {
            // On a phone with a thread already shown, the pane slides closed first and the
            // fragment swap waits for onPanelClosed. On a tablet, or for the first selection, the
            // swap happens at once.
            if (privateMessageThreadFragment != null && !getResources().getBoolean(R.bool.is_tablet)) {
                slidingPaneLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
                    @Override public void onPanelSlide(View panel, float slideOffset) {}
                    @Override public void onPanelOpened(View panel) {}
                    @Override public void onPanelClosed(View panel) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        // Instantiate a fragment
                        privateMessageThreadFragment =  PrivateMessageThreadFragment_.builder().messageThread(messageThread).withFocus(false).build();
                        fragmentTransaction.replace(CONTAINER_ID, privateMessageThreadFragment);
                        fragmentTransaction.commit();

                        if (privateMessageThreadListFragment != null) {
                            privateMessageThreadListFragment.setSelectedThread(messageThread);
                        }
                        // Removing the listener makes the swap run only once per close, not again
                        // on later pane closes.
                        slidingPaneLayout.setPanelSlideListener(null);
                    }
                });
                slidingPaneLayout.closePane();
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Instantiate a fragment
                privateMessageThreadFragment = PrivateMessageThreadFragment_.builder().messageThread(messageThread).withFocus(toAnswer).build();

                fragmentTransaction.replace(CONTAINER_ID, privateMessageThreadFragment);

                // Replace whatever is in the fragment_container view with this
                // fragment,
                try {
                    // commitAllowingStateLoss lets the swap go ahead even after the activity's
                    // state is saved, as when a load callback arrives late. Any exception is only
                    // logged, and the list's selection is still updated afterwards.
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    Log.e("AUFCOM", "Fragment is not attached to an activity. Impossible to commit");
                }
                if (privateMessageThreadListFragment != null) {
                    privateMessageThreadListFragment.setSelectedThread(messageThread);
                }
            }
        } else {
            PrivateMessageThreadActivity_.intent(this).messageThread(messageThread).withFocus(toAnswer).start();
        }
    }

    @Override
    public void onSelectThreadToDelete(final MessageThread messageThread, final PrivateMessageThreadDeletedListener listener) {
        // Deletion needs the stored user. Without one, an error message is shown in the main
        // container and nothing is deleted; a null thread is ignored without any message.
        final User user = LoginHelper.getUserStoredInfos(this);

        if (user == null) {
            AufAppMsg.showDefaultErrorText(getApplicationContext(), container);
        } else {
            if (messageThread != null) {
                // The deletion finishes asynchronously, and the listener hears about it only
                // through onReceptionCompleted. On failure it is never called, so the thread stays
                // in the list and the error text appears instead.
                MessageThreadDataManager.deleteThread(application, user, messageThread, new ModelReceptionListener() {
                    @Override
                    public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                        Log.i("AUFCOM", "The thread " + messageThread.getTitle() + " has been deleted.");

                        if (listener != null) {
                            listener.onThreadDeleted(messageThread);
                        }
                    }

                    @Override
                    public void onReceptionFailed(String error, DataSource dataSource) {
                        Log.w("AUFCOM", "An error occured while deleting thread : " + error);
                        AufAppMsg.showDefaultErrorText(getApplicationContext(), container);
                    }
                });
            }
        }
    }

    @Override
    public void onLogoutSuccessfull() {
        super.onLogoutSuccessfull();
        this.finish();
    }

    @Override
    public MenuItemEnum getMenuItemEnum() {
        return MenuItemEnum.MY_MESSAGES;
    }

    @Override
    public void onMessageThreadListLoaded(List<MessageThread> messageThreadList) {
        // Auto-selection happens only in the two-pane layout and only with at least one thread.
        // The intent's thread wins; otherwise the first entry is used, so threads A then B with no
        // extra open A without focus. The creation popup is then closed.
        if (messageThreadList  != null && messageThreadList.size() >0 && listContainer != null) {

            if (selectedMessageThead != null) {
                onMessageThreadSelected(selectedMessageThead,false);
            } else {
                onMessageThreadSelected(messageThreadList.get(0),false);
            }
            PrivateMessageHelper.closeCreatePrivateMessagePopup(this);
        }
    }

    protected void showPreferences() {
        PreferencesActivity_.intent(this).start();
    }

    protected void showHome() {
        // finish only schedules destruction, so the home intent is still started from this
        // activity.
        this.finish();
        HomeActivity_.intent(this).start();
    }
}
