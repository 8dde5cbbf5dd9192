package com.calvifen.community.controller.forum;

import android.os.Bundle;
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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds views, fragment arguments and the application instance into ThreadListFragment, runs
 * loadContent in the background and posts onReceptionCompleted to the main thread. Create
 * instances through builder() so that arguments are attached before onCreate runs.
 */
public final class ThreadListFragment_
    extends ThreadListFragment
    implements HasViews, OnViewChangedListener
{

    public final static String FORUM_ARG = "forum";
    public final static String IS_SELECTOR_MODE_ARG = "isSelectorMode";
    public final static String SELECTED_THREAD_ARG = "selectedThread";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The own notifier is current only while init_ registers this fragment, then the previous
        // one is restored. Arguments are injected before super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so every lookup returns null then.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_thread_list is inflated only when the base class returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_thread_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to the destroyed view. onViewChanged binds them again for the next
        // view.
        contentView_ = null;
        recyclerView = null;
        swipeRefreshLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the view fields and then calls resetView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ThreadListFragment_.FragmentBuilder_ builder() {
        return new ThreadListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        swipeRefreshLayout = ((AufSwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        resetView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Only keys that are present are copied. A missing key leaves the field's default.
            if (args_.containsKey(FORUM_ARG)) {
                forum = ((Forum) args_.getSerializable(FORUM_ARG));
            }
            if (args_.containsKey(IS_SELECTOR_MODE_ARG)) {
                isSelectorMode = args_.getBoolean(IS_SELECTOR_MODE_ARG);
            }
            if (args_.containsKey(SELECTED_THREAD_ARG)) {
                selectedThread = ((com.calvifen.community.model.entity.Thread) args_.getSerializable(SELECTED_THREAD_ARG));
            }
        }
    }

    @Override
    public void onReceptionCompleted(final List<com.calvifen.community.model.entity.Thread> threadList, final DataSource dataSource) {
        // Applies @UiThread with ENQUEUE: always posted, even from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ThreadListFragment_.super.onReceptionCompleted(threadList, dataSource);
            }

        }, 0L);
    }

    @Override
    protected void loadContent() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // The parent's loadContent runs off the main thread.
                    ThreadListFragment_.super.loadContent();
                } catch (Throwable e) {
                    // Forwards any failure to the default uncaught-exception handler, so it
                    // surfaces as a crash instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ThreadListFragment_.FragmentBuilder_, ThreadListFragment>
    {


        @Override
        public ThreadListFragment build() {
            // Returns the base type, but the instance is this subclass, so argument injection and
            // thread dispatch still apply.
            ThreadListFragment_ fragment_ = new ThreadListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ThreadListFragment_.FragmentBuilder_ forum(Forum forum) {
            args.putSerializable(FORUM_ARG, forum);
            return this;
        }

        public ThreadListFragment_.FragmentBuilder_ isSelectorMode(boolean isSelectorMode) {
            args.putBoolean(IS_SELECTOR_MODE_ARG, isSelectorMode);
            return this;
        }

        public ThreadListFragment_.FragmentBuilder_ selectedThread(com.calvifen.community.model.entity.Thread selectedThread) {
            args.putSerializable(SELECTED_THREAD_ARG, selectedThread);
            return this;
        }

    }

}
