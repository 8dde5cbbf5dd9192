/*
 * Adds AndroidAnnotations wiring to PhotoForumPostSelectionFragment. onCreate reads the album and
 * shouldLoadFromWeb arguments, and the root view is kept. Once the view exists, the swipe layout,
 * grid and user info container are bound, and menu clicks are routed to the camera and gallery
 * actions. resetView, updateProgressBarVisibility and onReceptionFailed are queued on the main
 * thread, and onRefresh is sent to a background executor, so each parent method runs on the thread
 * it needs whoever calls it. FragmentBuilder_ writes the same bundle keys that
 * injectFragmentArguments_ reads.
 */
package com.calvifen.community.controller.album;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.view.AufSwipeRefreshLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoForumPostSelectionFragment_
        extends PhotoForumPostSelectionFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Values equal to the literal keys used in injectFragmentArguments_ and FragmentBuilder_; the
     * album key also matches the parent's FragmentArg name.
     */
    public static final String ALBUM_ARG = "album_key";
    public static final String SHOULD_LOAD_FROM_WEB_ARG = "shouldLoadFromWeb";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so init_ registers onViewChanged on it, then
        // restores the previous notifier after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the parent's onCreate sees album and
        // shouldLoadFromWeb already set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so bindings made then are
        // null.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The album content layout is inflated only when the parent does not provide a view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_album_content, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After this, late callbacks such as onReceptionCompleted and updateProgressBarVisibility
        // find these fields null and skip their view work.
        super.onDestroyView();
        contentView_ = null;
        swipeRefreshLayout = null;
        recyclerView = null;
        userInfoContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PhotoForumPostSelectionFragment_.FragmentBuilder_ builder() {
        return new PhotoForumPostSelectionFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        swipeRefreshLayout = (AufSwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.gridview);
        userInfoContainer = hasViews.internalFindViewById(R.id.user_info_container);
        // resetView is queued rather than run here, so it executes after onViewCreated returns,
        // with all three fields set.
        resetView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys present in the bundle overwrite fields; a missing key keeps the parent's
        // default.
        if (args_ != null) {
            if (args_.containsKey(ALBUM_ARG)) {
                album = (Album) args_.getSerializable("album_key");
            }
            if (args_.containsKey(SHOULD_LOAD_FROM_WEB_ARG)) {
                shouldLoadFromWeb = args_.getBoolean("shouldLoadFromWeb");
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _handled;
        int itemId_ = item.getItemId();
        // Both add-photo items are handled here; any other id goes to the parent.
        if (itemId_ == R.id.menu_add_photo_from_camera) {
            addPhotoFromCamera();
            _handled = true;
        } else if (itemId_ == R.id.menu_add_photo_from_gallery) {
            addPhotoFromGallery();
            _handled = true;
        } else {
            _handled = super.onOptionsItemSelected(item);
        }
        return _handled;
    }

    @Override
    protected void resetView() {
        // Every call is queued on the main thread, including the one from onViewChanged and the
        // one from onRefresh's background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PhotoForumPostSelectionFragment_.super.resetView();
            }
        }, 0);
    }

    @Override
    protected void updateProgressBarVisibility() {
        // loadContent can call this from the scroll listener or a refresh; queuing keeps
        // swipeRefreshLayout accessed only on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PhotoForumPostSelectionFragment_.super.updateProgressBarVisibility();
            }
        }, 0);
    }

    @Override
    public void onReceptionFailed(final String error, final DataSource dataSource) {
        // Failures are moved to the main thread here, while successful results are posted to the
        // grid by the parent's onReceptionCompleted itself.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PhotoForumPostSelectionFragment_.super.onReceptionFailed(error, dataSource);
            }
        }, 0);
    }

    @Override
    public void onRefresh() {
        // The parent's refresh, including its database cache clear, runs on a background thread;
        // any Throwable is handed to the default uncaught exception handler instead of being lost
        // in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PhotoForumPostSelectionFragment_.super.onRefresh();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PhotoForumPostSelectionFragment> {

        /**
         * Always builds this subclass so the wiring above applies; arguments not set leave the
         * parent's defaults in place.
         */
        public PhotoForumPostSelectionFragment build() {
            PhotoForumPostSelectionFragment_ fragment_ = new PhotoForumPostSelectionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one argument and returns the builder for chaining; calling a setter
         * twice keeps the last value.
         */
        public FragmentBuilder_ album(Album album) {
            args.putSerializable("album_key", album);
            return this;
        }

        public FragmentBuilder_ shouldLoadFromWeb(boolean shouldLoadFromWeb) {
            args.putBoolean("shouldLoadFromWeb", shouldLoadFromWeb);
            return this;
        }
    }
}
