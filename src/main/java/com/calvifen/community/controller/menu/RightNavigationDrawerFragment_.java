/*
 * Builds the concrete right-hand navigation drawer fragment on top of
 * RightNavigationDrawerFragment using AndroidAnnotations helpers. Creation registers this fragment
 * with a private view-change notifier. Once the view exists, that notifier calls onViewChanged,
 * which looks up the drawer widgets, wires their click handlers to the parent's actions and then
 * calls initDrawer. Three view-update methods always run their parent code on the main thread, and
 * setCurentItemSelectedSelected always runs its parent code on a background executor. Widget
 * references are cleared in onDestroyView, so they are only valid while a view exists.
 */
package com.calvifen.community.controller.menu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.model.entity.User;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RightNavigationDrawerFragment_
    extends RightNavigationDrawerFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered during onCreate and fires it from onViewCreated, once the
     * content view can be searched.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier so that the registration in init_
        // attaches to it, and restores the previous notifier after super.onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null both before onCreateView and after onDestroyView, so a lookup outside that
        // window gives null rather than throwing.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; the drawer layout is inflated only when
        // the parent returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_right_navigation_drawer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view and every bound widget keeps stale references out of a later view;
        // onViewChanged binds them again.
        contentView_ = null;
        menuConnectedContainer = null;
        listView = null;
        notConnectedView = null;
        logoutButton = null;
        settingButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The fragment registers itself as the listener, so onViewChanged receives the fragment's
        // own view lookups.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated so that contentView_ is already set when the widgets
        // are looked up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these lookups yields null when the id is missing from the inflated layout.
        menuConnectedContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.menu_connected_container));
        listView = ((ListView) hasViews.internalFindViewById(R.id.menu_list_view));
        notConnectedView = hasViews.internalFindViewById(R.id.right_menu_not_connected);
        logoutButton = ((ImageButton) hasViews.internalFindViewById(R.id.logout_button));
        settingButton = ((ImageButton) hasViews.internalFindViewById(R.id.settings_button));
        {
            View view_connection_button = hasViews.internalFindViewById(R.id.connection_button);
            View view_signup_button = hasViews.internalFindViewById(R.id.signup_button);
            View view_disconnected_settings_button = hasViews.internalFindViewById(R.id.disconnected_settings_button);
            // Each listener is attached only if its view was found; a missing button simply gets
            // no handler.
            if (view_connection_button!= null) {
                view_connection_button.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RightNavigationDrawerFragment_.this.showLogin();
                    }

                }
                );
            }
            if (logoutButton!= null) {
                logoutButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RightNavigationDrawerFragment_.this.logout();
                    }

                }
                );
            }
            if (view_signup_button!= null) {
                view_signup_button.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RightNavigationDrawerFragment_.this.showSignUp();
                    }

                }
                );
            }
            if (settingButton!= null) {
                settingButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RightNavigationDrawerFragment_.this.showSettings();
                    }

                }
                );
            }
            if (view_disconnected_settings_button!= null) {
                view_disconnected_settings_button.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RightNavigationDrawerFragment_.this.showDisconnectedSettings();
                    }

                }
                );
            }
        }
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the adapter's item object, not the position, so the parent receives
                    // whatever the list adapter holds at that row.
                    RightNavigationDrawerFragment_.this.onMenuItemSelected(parent.getAdapter().getItem(position));
                }

            }
            );
        }
        // Runs last, after every widget field and listener has been bound.
        initDrawer();
    }

    @Override
    public void resetView() {
        // On the main thread the parent code runs at once; on any other thread it is posted with
        // zero delay and runs later, so the caller does not wait for it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.resetView();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    RightNavigationDrawerFragment_.super.resetView();
                }

            }, 0);
        }
    }

    @Override
    protected void getUserImageBitmap(final User user) {
        // Uses the same main-thread dispatch as resetView; the user is captured as a final value
        // for the posted task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.getUserImageBitmap(user);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    RightNavigationDrawerFragment_.super.getUserImageBitmap(user);
                }

            }, 0);
        }
    }

    @Override
    protected void updateUserImage(final User user, final Bitmap bitmap) {
        // Same dispatch again; both the user and the bitmap are captured for the posted task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateUserImage(user, bitmap);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    RightNavigationDrawerFragment_.super.updateUserImage(user, bitmap);
                }

            }, 0);
        }
    }

    @Override
    public void setCurentItemSelectedSelected() {
        // Always hands the parent code to the background executor, even when called from the main
        // thread, so this call returns before selection is updated.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RightNavigationDrawerFragment_.super.setCurentItemSelectedSelected();
                } catch (Throwable e) {
                    // Any failure in the background task goes to the default uncaught-exception
                    // handler instead of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RightNavigationDrawerFragment_.FragmentBuilder_, RightNavigationDrawerFragment>
    {


        @Override
        public RightNavigationDrawerFragment build() {
            // Builds this subclass rather than the parent so that the view binding above applies,
            // and attaches any arguments set on the builder.
            RightNavigationDrawerFragment_ fragment_ = new RightNavigationDrawerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
