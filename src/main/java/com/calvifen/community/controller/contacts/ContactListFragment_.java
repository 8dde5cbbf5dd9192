/*
 * Subclass that carries out the annotations declared on ContactListFragment: it inflates the
 * layout, binds the three views, injects the selectedUser argument and the application, and routes
 * annotated methods to the right thread. init_ runs in onCreate, views are bound in onViewCreated
 * through onViewChanged, and the bindings are dropped in onDestroyView. FragmentBuilder_ creates
 * instances with their arguments already set.
 */
package com.calvifen.community.controller.contacts;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.view.AufSwipeRefreshLayout;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactListFragment_ extends ContactListFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    public final static String SELECTED_USER_ARG = "selectedUser";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this fragment's own during init_, so
        // registerOnViewChangedListener attaches to it; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the annotated layout only when the superclass returned no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields lets the destroyed views be released; they are bound again on
        // the next onViewCreated.
        contentView_ = null;
        swipeRefreshLayout = null;
        recyclerView = null;
        noContactTextview = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the view fields here, so they are set before the base class's onResume, and
        // therefore resetView, uses them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactListFragment_.FragmentBuilder_ builder() {
        return new ContactListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        swipeRefreshLayout = ((AufSwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        noContactTextview = ((TextView) hasViews.internalFindViewById(R.id.no_contact));
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(SELECTED_USER_ARG)) {
                // The key matches the one written by FragmentBuilder_.selectedUser.
                selectedUser = ((User) args_.getSerializable(SELECTED_USER_ARG));
            }
        }
    }

    @Override
    public void setSelectedUser(final User selectedUser) {
        // Same-thread check for REUSE: the base method is called directly on the main thread and
        // otherwise posted with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setSelectedUser(selectedUser);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ContactListFragment_.super.setSelectedUser(selectedUser);
                }
            }
            , 0);
        }
    }

    @Override
    public void onReceptionCompleted(final List<User> userList, final DataSource dataSource) {
        // Same routing as setSelectedUser, so list updates coming from network threads reach the
        // adapter on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReceptionCompleted(userList, dataSource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    ContactListFragment_.super.onReceptionCompleted(userList, dataSource);
                }
            }
            , 0);
        }
    }

    @Override
    public void onReceptionFailed(final String error, final DataSource dataSource) {
        // Plain UiThread: the call is posted even when already on the main thread, so the base
        // method runs on a later turn of the main loop.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ContactListFragment_.super.onReceptionFailed(error, dataSource);
            }
        }
        , 0);
    }

    @Override
    protected void loadContent() {
        // The base method runs on the background executor with no delay, and any Throwable it
        // throws is passed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ContactListFragment_.super.loadContent();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ContactListFragment_.FragmentBuilder_, ContactListFragment>
    {


        @Override
        public ContactListFragment build() {
            // Always builds the subclass, so fragments made through the builder get their
            // annotations carried out.
            ContactListFragment_ fragment_ = new ContactListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ContactListFragment_.FragmentBuilder_ selectedUser(User selectedUser) {
            // Stored as a Serializable, which injectFragmentArguments_ reads back in onCreate.
            args.putSerializable("selectedUser", selectedUser);
            return this;
        }

    }

}
