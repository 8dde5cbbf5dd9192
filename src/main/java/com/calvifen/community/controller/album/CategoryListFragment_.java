/*
 * Wraps CategoryListFragment so that its views and application reference are filled in by the
 * fragment's own notifier. init_ registers the fragment and sets application during onCreate, and
 * onCreateView keeps the root view. onViewCreated then fires the notifier, so onViewChanged looks
 * up the refresh layout and the list and calls resetView. onDestroyView clears those references
 * again, and progress updates are routed to the main thread.
 */
package com.calvifen.community.controller.album;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.view.AufSwipeRefreshLayout;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of CategoryListFragment. It binds views and moves the progress update onto the main
 * thread.
 */
public final class CategoryListFragment_
    extends CategoryListFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView. It is null before that call and after onDestroyView,
     * which is what internalFindViewById checks.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped so that init_ registers this fragment on its own notifier, then
        // the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when no view exists, so a lookup made outside the
        // view's lifetime leaves the fields null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent returns no view, so the layout is inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_album_theme_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the old hierarchy be released while the fragment
        // object lives on. The next onViewCreated sets them again.
        contentView_ = null;
        swipeRefreshLayout = null;
        recyclerView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View lookup and resetView run only after the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CategoryListFragment_.FragmentBuilder_ builder() {
        return new CategoryListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        swipeRefreshLayout = ((AufSwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        // Runs for every new view, so a fragment whose view is recreated rebuilds its state
        // through resetView each time.
        resetView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set here, before super.onCreate, so the parent's onCreate can already use it.
        application = AufApplication_.getInstance();
    }

    @Override
    protected void updateProgressBarStatus(final boolean isRefreshing) {
        // Always posted to the main thread, even when called from it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CategoryListFragment_.super.updateProgressBarStatus(isRefreshing);
            }

        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CategoryListFragment_.FragmentBuilder_, CategoryListFragment>
    {


        @Override
        public CategoryListFragment build() {
            CategoryListFragment_ fragment_ = new CategoryListFragment_();
            // args is the bundle filled through the builder's arg calls. The fragment reads it
            // back with getArguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
