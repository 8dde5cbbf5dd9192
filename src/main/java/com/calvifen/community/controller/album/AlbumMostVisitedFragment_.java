/*
 * Wraps AlbumMostVisitedFragment: onCreate registers it on a private notifier, reads the single
 * shouldCallIvwOnCreate argument and sets application before the parent onCreate runs. The layout
 * is inflated in onCreateView, and onViewCreated triggers onViewChanged, which binds the swipe
 * layout and the list and calls resetView. resetView is called directly here; only
 * updateProgressBarStatus is posted to the main thread.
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
 * Subclass of AlbumMostVisitedFragment. It binds views, reads builder arguments and moves the
 * progress update onto the main thread.
 */
public final class AlbumMostVisitedFragment_
    extends AlbumMostVisitedFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key; its text equals the field it fills, and shouldCallIvwOnCreate(...) writes it.
     */
    public final static String SHOULD_CALL_IVW_ON_CREATE_ARG = "shouldCallIvwOnCreate";
    /**
     * Only this fragment registers on it, so notifyViewChanged reaches only this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped so that init_ registers this fragment on its own notifier, then
        // the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the parent's onCreate sees the argument and application
        // already set.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent returns no view, so the layout is inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false; the fragment manager attaches the returned view itself.
            contentView_ = inflater.inflate(R.layout.fragment_album_most_visited, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references into the destroyed view tree; onViewChanged binds fresh ones after
        // recreation.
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

    /**
     * Use builder().shouldCallIvwOnCreate(...).build() so the flag lands under the key read in
     * onCreate.
     */
    public static AlbumMostVisitedFragment_.FragmentBuilder_ builder() {
        return new AlbumMostVisitedFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Called from onViewCreated, so the lookups run against the inflated layout.
        swipeRefreshLayout = ((AufSwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        // Called straight away on the current thread; unlike updateProgressBarStatus it is not
        // posted.
        resetView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Set before the parent's onCreate runs.
        application = AufApplication_.getInstance();
    }

    private void injectFragmentArguments_() {
        // Without arguments, shouldCallIvwOnCreate keeps its declared value.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(SHOULD_CALL_IVW_ON_CREATE_ARG)) {
                // getBoolean gives false when the stored value is not a boolean.
                this.shouldCallIvwOnCreate = args_.getBoolean(SHOULD_CALL_IVW_ON_CREATE_ARG);
            }
        }
    }

    @Override
    protected void updateProgressBarStatus(final boolean isRefreshing) {
        // Always posted to the main thread, even when called from it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Qualified super call reaches the parent's method; an unqualified call would post
                // again endlessly. isRefreshing is final so the Runnable can capture it.
                AlbumMostVisitedFragment_.super.updateProgressBarStatus(isRefreshing);
            }

        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AlbumMostVisitedFragment_.FragmentBuilder_, AlbumMostVisitedFragment>
    {


        @Override
        public AlbumMostVisitedFragment build() {
            // Builds the subclass so the injection and threading above apply.
            AlbumMostVisitedFragment_ fragment_ = new AlbumMostVisitedFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AlbumMostVisitedFragment_.FragmentBuilder_ shouldCallIvwOnCreate(boolean shouldCallIvwOnCreate) {
            // Stored as a boolean, matching the getBoolean read in injectFragmentArguments_.
            args.putBoolean(SHOULD_CALL_IVW_ON_CREATE_ARG, shouldCallIvwOnCreate);
            return this;
        }

    }

}
