/*
 * Wraps FavoriteForumListFragment with argument injection, view binding and main-thread dispatch.
 * onCreate runs init_, which registers this object for view-change notices, copies the argument
 * Bundle into fields and fetches the application instance. onCreateView keeps the root view, and
 * onViewCreated fires onViewChanged, which looks up the swipe layout and list by id and then calls
 * resetView. Most overridden callbacks run the parent method directly on the main looper's thread
 * and otherwise queue it through UiThreadExecutor; updateSwipeLayout always queues.
 * FragmentBuilder_ writes the Bundle that injectFragmentArguments_ later reads back.
 */
package com.calvifen.community.controller.forum.favorite;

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

public final class FavoriteForumListFragment_
        extends FavoriteForumListFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by FragmentBuilder_ when writing arguments and by
     * injectFragmentArguments_ when reading them, so both sides must use the same constant.
     */
    public final static String SELECTED_FORUM_ARG = "selectedForum";

    public final static String IS_MY_MESSAGE_ARG = "isMyMessage";

    public final static String STARTED_FROM_LINK_ARG = "startedFromLink";

    /**
     * Collects listeners registered during onCreate and is fired from onViewCreated once the view
     * hierarchy exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registration inside init_ lands on
        // it; the previous notifier is put back after super.onCreate so the swap does not outlast
        // this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so injected arguments and the application field are already
        // set when the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView; the unchecked cast fails only
        // where the caller assigns the result to a mismatched type.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent wins; the fallback inflates without attaching, because the
        // fragment manager adds the returned view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_theme_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references after the parent's teardown keeps the old hierarchy from
        // being held; onViewChanged binds fresh ones on the next onViewCreated.
        super.onDestroyView();
        contentView_ = null;
        this.swipeRefreshLayout = null;
        this.recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, so binding and resetView run last, against the
        // view stored in contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both lookups search contentView_ through internalFindViewById, and resetView runs only
        // after both fields have been assigned.
        swipeRefreshLayout = ((AufSwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.listView));
        resetView();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Only keys that are present are copied, so a missing key keeps the field's declared
        // default and a null Bundle leaves all three fields unchanged.
        if (args!= null) {
            if (args.containsKey(STARTED_FROM_LINK_ARG)) {
                startedFromLink = args.getBoolean(STARTED_FROM_LINK_ARG);
            }
            if (args.containsKey(SELECTED_FORUM_ARG)) {
                selectedForum = ((Forum) args.getSerializable(SELECTED_FORUM_ARG));
            }
            if (args.containsKey(IS_MY_MESSAGE_ARG)) {
                isMyMessage = args.getBoolean(IS_MY_MESSAGE_ARG);
            }
        }
    }

    @Override
    protected void resetView() {
        // Identity check against the main looper's thread: there the parent runs before this
        // method returns; on any other thread it is queued with zero delay and the caller
        // continues at once.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.resetView();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    // The qualified super call reaches the parent implementation from inside the
                    // Runnable; an unqualified resetView() would re-enter this override.
                    FavoriteForumListFragment_.super.resetView();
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
                    FavoriteForumListFragment_.super.setSelectedForum(forum);
                }
            }, 0L);
        }
    }

    @Override
    public void onReceptionCompleted(final List<Forum> aItems, final DataSource aDataSource) {
        // Whichever thread delivers the received list, the parent's handling of it runs on the
        // main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReceptionCompleted(aItems, aDataSource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    FavoriteForumListFragment_.super.onReceptionCompleted(aItems, aDataSource);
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
                    FavoriteForumListFragment_.super.updateAdapter();
                }
            }, 0L);
        }
    }

    @Override
    protected void updateSwipeLayout(final boolean aIsLoading) {
        // Unlike the other overrides this one queues even on the main thread, so the parent's
        // update runs only after the current message finishes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FavoriteForumListFragment_.super.updateSwipeLayout(aIsLoading);
            }
        }, 0L);
    }

    @Override
    public void onReceptionFailed(final String aMessage, final DataSource aDataSource) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onReceptionFailed(aMessage, aDataSource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    FavoriteForumListFragment_.super.onReceptionFailed(aMessage, aDataSource);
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
                    FavoriteForumListFragment_.super.onRefresh();
                }
            }, 0L);
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FavoriteForumListFragment> {

        @Override
        public FavoriteForumListFragment build() {
            // The builder always creates this subclass, so argument injection and thread dispatch
            // apply even though the declared return type is the parent.
            FavoriteForumListFragment_ fragment_ = new FavoriteForumListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes under the key injectFragmentArguments_ reads and returns the builder
         * for chaining.
         */
        public FragmentBuilder_ startedFromLink(boolean startedFromLink) {
            args.putBoolean(STARTED_FROM_LINK_ARG, startedFromLink);
            return this;
        }

        public FragmentBuilder_ selectedForum(Forum selectedForum) {
            args.putSerializable(SELECTED_FORUM_ARG, selectedForum);
            return this;
        }

        public FragmentBuilder_ isMyMessage(boolean isMyMessage) {
            args.putBoolean(IS_MY_MESSAGE_ARG, isMyMessage);
            return this;
        }
    }
}
