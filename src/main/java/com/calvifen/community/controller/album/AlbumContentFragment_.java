/*
 * Extends AlbumContentFragment to read builder arguments, bind child views and move calls onto the
 * needed thread. FragmentBuilder_ stores the album, owner flag and web-load flag in the arguments
 * bundle, and onCreate copies them into fields before the parent's onCreate runs. After the view
 * exists, onViewChanged looks up the child views and queues resetView. Many overrides post the
 * parent method to the main thread, while onRefresh and deleteTopPoolPhoto run on a background
 * executor.
 */
package com.calvifen.community.controller.album;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.view.AufSwipeRefreshLayout;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlbumContentFragment_ extends AlbumContentFragment implements HasViews, OnViewChangedListener {

    /**
     * ALBUM_ARG uses the same "album_key" name as the activity's album extra.
     */
    public final static String ALBUM_ARG = "album_key";
    public final static String IS_MY_ALBUM_ARG = "isMyAlbum";
    public final static String SHOULD_LOAD_FROM_WEB_ARG = "shouldLoadFromWeb";

    /**
     * Owned by this instance and installed only briefly in onCreate, so that this fragment's
     * listener registration lands on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers with it, then restores the previous
        // one. Arguments are injected before super.onCreate so the parent already sees the fields.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups need a live
        // content view.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent's view is used if it supplies one; otherwise fragment_album_content is
        // inflated without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_album_content, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference once the view is gone; onViewChanged fills them again for the
        // next view.
        super.onDestroyView();
        contentView_ = null;
        swipeRefreshLayout = null;
        recyclerView = null;
        userIconImageView = null;
        userNameTextView = null;
        dateTextView = null;
        photoCountTextView = null;
        userIconTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notification comes after contentView_ is set in onCreateView, so the lookups in
        // onViewChanged search the real view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AlbumContentFragment_.FragmentBuilder_ builder() {
        return new AlbumContentFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null; resetView is queued only after all
        // seven lookups.
        swipeRefreshLayout = (AufSwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.gridview);
        userIconImageView = (ImageView) hasViews.internalFindViewById(R.id.user_icon);
        userNameTextView = (TextView) hasViews.internalFindViewById(R.id.user_name_textview);
        dateTextView = (TextView) hasViews.internalFindViewById(R.id.update_date_textview);
        photoCountTextView = (TextView) hasViews.internalFindViewById(R.id.photo_count_textview);
        userIconTextView = (TextView) hasViews.internalFindViewById(R.id.user_icon_letter);
        resetView();
    }

    /**
     * Absent keys leave the field defaults; the album comes back from the bundle as Serializable
     * and is cast.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(ALBUM_ARG)) {
                album = (Album) args_.getSerializable(ALBUM_ARG);
            }
            if (args_.containsKey(IS_MY_ALBUM_ARG)) {
                isMyAlbum = args_.getBoolean(IS_MY_ALBUM_ARG);
            }
            if (args_.containsKey(SHOULD_LOAD_FROM_WEB_ARG)) {
                shouldLoadFromWeb = args_.getBoolean(SHOULD_LOAD_FROM_WEB_ARG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result_;
        // Each menu id maps to one parent action and reports handled; other ids go to the parent.
        switch (item.getItemId()) {
            case R.id.menu_album_edit:
                editAlbumButtonClicked();
                result_ = true;
                break;
            case R.id.menu_delete_photo:
                deletePhotos();
                result_ = true;
                break;
            case R.id.menu_add_photo_from_camera:
                addPhotoFromCamera();
                result_ = true;
                break;
            case R.id.menu_add_photo_from_gallery:
                addPhotoFromGallery();
                result_ = true;
                break;
            case R.id.menu_album_update:
                editAlbum();
                result_ = true;
                break;
            default:
                result_ = super.onOptionsItemSelected(item);
                break;
        }
        return result_;
    }

    @Override
    protected void resetView() {
        // Queued on the main thread with zero delay rather than run inline, so it runs after the
        // current call such as onViewChanged returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlbumContentFragment_.super.resetView();
            }
        }, 0L);
    }

    @Override
    protected void updateHeader() {
        // Runs inline when already on the main thread; otherwise it is posted there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updateHeader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    AlbumContentFragment_.super.updateHeader();
                }
            }, 0L);
        }
    }

    @Override
    protected void deleteSelectedPhotos() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlbumContentFragment_.super.deleteSelectedPhotos();
            }
        }, 0L);
    }

    @Override
    protected void deletePhotoFromView(final Photo photo) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlbumContentFragment_.super.deletePhotoFromView(photo);
            }
        }, 0L);
    }

    @Override
    protected void updateProgressBarVisibility() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlbumContentFragment_.super.updateProgressBarVisibility();
            }
        }, 0L);
    }

    @Override
    protected void showPasswordPopup() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlbumContentFragment_.super.showPasswordPopup();
            }
        }, 0L);
    }

    @Override
    public void onReceptionCompleted(final List<Photo> photoList, final DataSource dataSource) {
        // The photo list and data source are captured and handed to the parent on the main thread,
        // whatever thread delivered them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlbumContentFragment_.super.onReceptionCompleted(photoList, dataSource);
            }
        }, 0L);
    }

    @Override
    public void onReceptionFailed(final String status, final DataSource dataSource) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlbumContentFragment_.super.onReceptionFailed(status, dataSource);
            }
        }, 0L);
    }

    @Override
    protected void deleteTopPoolPhoto() {
        // Runs off the main thread; any Throwable is passed to the default uncaught handler so it
        // isn't lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AlbumContentFragment_.super.deleteTopPoolPhoto();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The refresh work runs on the background executor, with failures routed the same way as
        // in deleteTopPoolPhoto.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AlbumContentFragment_.super.onRefresh();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Each setter writes one key into the shared args bundle, and build attaches that bundle to a
     * new fragment, so any key that is never set is simply absent when the arguments are injected.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<AlbumContentFragment_.FragmentBuilder_, AlbumContentFragment> {

        @Override
        public AlbumContentFragment build() {
            AlbumContentFragment_ fragment_ = new AlbumContentFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AlbumContentFragment_.FragmentBuilder_ album(Album album) {
            args.putSerializable(ALBUM_ARG, album);
            return this;
        }

        public AlbumContentFragment_.FragmentBuilder_ isMyAlbum(boolean isMyAlbum) {
            args.putBoolean(IS_MY_ALBUM_ARG, isMyAlbum);
            return this;
        }

        public AlbumContentFragment_.FragmentBuilder_ shouldLoadFromWeb(boolean shouldLoadFromWeb) {
            args.putBoolean(SHOULD_LOAD_FROM_WEB_ARG, shouldLoadFromWeb);
            return this;
        }
    }
}
