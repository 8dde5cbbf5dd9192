/*
 * Extends ForumListFragment to inject its fragment arguments and the application instance, inflate
 * a fallback layout, bind the list views and move several callbacks onto the main thread. During
 * onCreate it installs its own notifier so that init_ can register this fragment as a view-change
 * listener. onViewCreated then fires that notifier, which runs onViewChanged to look up
 * swipeRefreshLayout and recyclerView and then call resetView. The nested builder stores arguments
 * under the same keys that injectFragmentArguments_ reads back in onCreate.
 */
package com.calvifen.community.controller.forum;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.view.AufSwipeRefreshLayout;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForumListFragment_
    extends ForumListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys for the argument bundle; the builder writes the same string values, so the two must
     * stay in step.
     */
    public final static String SELECTED_FORUM_ARG = "selectedForum";
    public final static String STARTED_FROM_LINK_ARG = "startedFromLink";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps in a current notifier, so the registration made inside init_ lands
        // in this instance's notifier; the previous one is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so arguments and application are already set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup made by
        // onViewChanged returns null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; fragment_theme_list is inflated only when the parent
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_theme_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view and the bound widgets are cleared so that nothing holds views past destruction
        // and later lookups return null.
        contentView_ = null;
        swipeRefreshLayout = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, since init_ registered it with this notifier.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ForumListFragment_.FragmentBuilder_ builder() {
        return new ForumListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        swipeRefreshLayout = ((AufSwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.listView));
        // resetView runs every time a view is created, and only after both widget fields are
        // bound.
        resetView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // An absent bundle or an absent key leaves the field at the value the parent class gives
        // it.
        if (args_!= null) {
            if (args_.containsKey(STARTED_FROM_LINK_ARG)) {
                startedFromLink = args_.getBoolean(STARTED_FROM_LINK_ARG);
            }
            if (args_.containsKey(SELECTED_FORUM_ARG)) {
                // The cast matches the builder, which stores the forum with putSerializable.
                selectedForum = ((Forum) args_.getSerializable(SELECTED_FORUM_ARG));
            }
        }
    }

    @Override
    protected void resetView() {
        // On the main thread the parent method runs at once; from any other thread it is posted
        // with an empty id and zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.resetView();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ForumListFragment_.super.resetView();
                }

            }, 0L);
        }
    }

    @Override
    public void setSelectedForum(final Forum forum) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setSelectedForum(forum);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ForumListFragment_.super.setSelectedForum(forum);
                }

            }, 0L);
        }
    }

    @Override
    public void onReceptionCompleted(final List<Forum> listForum, final DataSource dataSource) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReceptionCompleted(listForum, dataSource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ForumListFragment_.super.onReceptionCompleted(listForum, dataSource);
                }

            }, 0L);
        }
    }

    @Override
    protected void updateAdapter() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateAdapter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ForumListFragment_.super.updateAdapter();
                }

            }, 0L);
        }
    }

    @Override
    protected void updateSwipeLayout(final boolean state) {
        // Posted even when the caller is already on the main thread, so the swipe state changes
        // only after the current main-thread task finishes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForumListFragment_.super.updateSwipeLayout(state);
            }

        }, 0L);
    }

    @Override
    public void onReceptionFailed(final String errorMessage, final DataSource dataSource) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReceptionFailed(errorMessage, dataSource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ForumListFragment_.super.onReceptionFailed(errorMessage, dataSource);
                }

            }, 0L);
        }
    }

    @Override
    public void onRefresh() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onRefresh();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ForumListFragment_.super.onRefresh();
                }

            }, 0L);
        }
    }

    /**
     * Chains argument setters into the inherited args bundle; build creates the fragment with
     * those arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ForumListFragment_.FragmentBuilder_, ForumListFragment>
    {


        @Override
        public ForumListFragment build() {
            ForumListFragment_ fragment_ = new ForumListFragment_();
            // Arguments are attached before the fragment is returned, so injectFragmentArguments_
            // finds them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ForumListFragment_.FragmentBuilder_ startedFromLink(boolean startedFromLink) {
            args.putBoolean("startedFromLink", startedFromLink);
            return this;
        }

        public ForumListFragment_.FragmentBuilder_ selectedForum(Forum selectedForum) {
            args.putSerializable("selectedForum", selectedForum);
            return this;
        }

    }

}
