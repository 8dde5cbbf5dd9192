/*
 * Shows an album's photos in a paged staggered grid for choosing a photo to post, with
 * pull-to-refresh and menu actions to add a photo from the camera or gallery. resetView builds the
 * adapter and layout, then loadContent asks PhotoDataManager for pages of ITEMS_PER_PAGE photos,
 * passing this fragment as listener. onReceptionCompleted appends each page, onLinkInfoReady
 * records paging state, and the scroll listener asks for the next page at the end of the list.
 * isLoading blocks overlapping requests and drives the refresh spinner, while click, camera and
 * gallery handling goes to the host activity through listeners taken in onAttach.
 */
package com.calvifen.community.controller.album;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.adapter.PhotoAdapter;
import com.calvifen.community.controller.album.listener.AddFromCameraListener;
import com.calvifen.community.controller.album.listener.AddFromGalleryListener;
import com.calvifen.community.controller.album.listener.PhotoClickListener;
import com.calvifen.community.helper.RecyclerViewScrollListener;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.PhotoDataManager;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.view.AufSwipeRefreshLayout;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_album_content)
public class PhotoForumPostSelectionFragment extends Fragment implements
        ModelPhpReceptionListener<List<Photo>>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Paging state from responses: null means no page has been loaded since the last refresh, so
     * loadContent asks for page 1; otherwise its next URL and next page decide whether and what to
     * load.
     */
    private LinkInfo linkInfo;
    /**
     * Page size sent with every request; the first request asks for page 1 with 20 items.
     */
    private static final int ITEMS_PER_PAGE = 20;

    /**
     * True from the moment a request is sent until a result, a failure or the end of paging is
     * seen; it blocks duplicate requests from the scroll listener and is mirrored by the refresh
     * spinner.
     */
    private boolean isLoading;

    // UI
    protected MenuItem editMenu;
    /**
     * Looked up in onCreateOptionsMenu, so these stay null until the options menu has been
     * created.
     */
    protected MenuItem addPhotoCameraMenu;
    protected MenuItem addPhotoGalleryMenu;
    protected MenuItem deleteMenu;
    protected MenuItem updateMenu;
    @ViewById(R.id.gridview)
    protected RecyclerView recyclerView;
    @ViewById(R.id.swipeRefreshLayout)
    protected AufSwipeRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.user_info_container)
    protected View userInfoContainer;

    @App
    protected AufApplication application;
    protected SmartInfo smartInfo;

    // Arguments
    @FragmentArg
    protected boolean shouldLoadFromWeb = false;
    /**
     * Read from the argument stored under album_key; without it resetView logs an error and shows
     * nothing.
     */
    @FragmentArg("album_key")
    protected Album album;

    /**
     * Recreated on every resetView, so a refresh starts from an empty grid.
     */
    private PhotoAdapter adapter;
    private PhotoClickListener photoClickListener;
    private AddFromCameraListener addFromCameraListener;
    private AddFromGalleryListener addFromGalleryListener;
    /**
     * Kept so resetView can remove the previous listener before adding a new one; otherwise each
     * refresh would stack another listener and each end of list would trigger several loads.
     */
    private RecyclerViewScrollListener scrollListener;

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen name to analytics each time the fragment resumes, but only when
        // hosted by an AufActivity.
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            AufActivity activity = (AufActivity) getActivity();
            activity.setGoogleAnalyticsScreen("album_content");
        }
    }

    @AfterViews
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void resetView() {
        // Runs after the views are bound and again after each refresh; each run sets isLoading to
        // false first, so loadContent is not blocked by a request made before the refresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.initColors();
        isLoading = false;
        updateProgressBarVisibility();

        if (album == null) {
            Log.e("AUFCOM", "No album has been passed to the fragment. Nothing to show");
        } else if (recyclerView == null) {
            Log.e("AUFCOM", "No recyclerview found.  Nothing to show");
        } else {
            // Forced to true here, whatever value the fragment argument carried.
            shouldLoadFromWeb = true;
            if (getActivity() != null && getActivity() instanceof SmartActivityBase) {
                // The adapter needs the host as a SmartActivityBase; photoClickListener is null if
                // the host did not implement PhotoClickListener.
                adapter = new PhotoAdapter(getContext(), album, photoClickListener, (SmartActivityBase) getActivity());
                // The trailing loading cell stays until onLinkInfoReady sees a response with no
                // next page.
                adapter.setShouldDisplayLoadingCell(true);
                recyclerView.setAdapter(adapter);
                // The column count comes from a resource, so it can differ by configuration;
                // GAP_HANDLING_NONE tells the layout manager not to move items to close gaps.
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getResources().getInteger(R.integer.album_column_count), StaggeredGridLayoutManager.VERTICAL);
                layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
                recyclerView.setLayoutManager(layoutManager);

                setHasOptionsMenu(true);
                // Options are enabled only once an album and grid exist, and the user info area of
                // the shared layout is hidden on this screen.
                userInfoContainer.setVisibility(View.GONE);
                // The first page is requested before the scroll listener is attached.
                loadContent();
                if (scrollListener != null) {
                    recyclerView.removeOnScrollListener(scrollListener);
                }
                scrollListener = new RecyclerViewScrollListener() {
                    @Override
                    public void endReached() {
                        loadContent();
                    }
                };
                recyclerView.addOnScrollListener(scrollListener);
            } else {
                Log.e("AUFCOM", "Error: Activity doesn't implement SmartActivityBase");
            }
        }
    }

    protected void loadContent() {
        // Returns at once while a request is in flight, so repeated end-of-list callbacks produce
        // a single request.
        if (isLoading) {
            return;
        }
        isLoading = true;
        updateProgressBarVisibility();

        if (album == null) {
            Log.e("AUFCOM", "Some required parameters are missing.");
        } else {
            // Example: after page 1 the stored link info has a next URL, so the next end-of-list
            // call requests linkInfo.getNextPage(); once the merged info has no next URL, this
            // method only turns the spinner off.
            if (linkInfo == null) {
                // First load
                PhotoDataManager.getPhotoList(getContext(), album, "", 1, ITEMS_PER_PAGE, this);
            } else if (linkInfo.getNextUrl() != null) {
                // Next page
                PhotoDataManager.getPhotoList(getContext(), album, "", linkInfo.getNextPage(), ITEMS_PER_PAGE, this);
            } else {
                // End reached
                isLoading = false;
                updateProgressBarVisibility();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Each listener is taken from the host only if it implements that interface; a missing one
        // stays null, and its menu action then only sends the analytics event.
        if (context instanceof PhotoClickListener) {
            Log.i("AUFCOM", "PhotoClickListener set for the fragment");
            photoClickListener = (PhotoClickListener) context;
        } else {
            Log.e("AUFCOM", "No PhotoClickListener set. This may impact the fragment behaviour.");
        }

        if (context instanceof AddFromCameraListener) {
            Log.i("AUFCOM", "AddFromCameraListener set for the fragment");
            addFromCameraListener = (AddFromCameraListener) context;
        } else {
            Log.e("AUFCOM", "No AddFromCameraListener set. This may impact the fragment behaviour.");
        }

        if (context instanceof AddFromGalleryListener) {
            Log.i("AUFCOM", "AddFromGalleryListener set for the fragment");
            addFromGalleryListener = (AddFromGalleryListener) context;
        } else {
            Log.e("AUFCOM", "No AddFromGalleryListener set. This may impact the fragment behaviour.");
        }
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated on each options-menu creation, and the item fields are repointed at
        // the new items.
        inflater.inflate(R.menu.edition_album_content_menu, menu);

        editMenu = menu.findItem(R.id.menu_album_edit);
        addPhotoCameraMenu = menu.findItem(R.id.menu_add_photo_from_camera);
        addPhotoGalleryMenu = menu.findItem(R.id.menu_add_photo_from_gallery);
        deleteMenu = menu.findItem(R.id.menu_delete_photo);
        updateMenu = menu.findItem(R.id.menu_album_update);

        boolean shouldDisplayMenuItems = true;
        // If either drawer of the host AufActivity is open, all five items are hidden; otherwise
        // only the camera and gallery items are shown.
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            AufActivity activity = (AufActivity) getActivity();
            if (activity.getDrawerToggle().isRightDrawerOpen() || activity.getDrawerToggle().isLeftDrawerOpen()) {
                shouldDisplayMenuItems = false;
            }
        }

        if (shouldDisplayMenuItems) {
            if (addPhotoCameraMenu != null) {
                addPhotoCameraMenu.setVisible(true);
            }
            if (addPhotoGalleryMenu != null) {
                addPhotoGalleryMenu.setVisible(true);
            }
            if (updateMenu != null) {
                updateMenu.setVisible(false);
            }
            if (deleteMenu != null) {
                deleteMenu.setVisible(false);
            }
            if (editMenu != null) {
                editMenu.setVisible(false);
            }
        } else {
            editMenu.setVisible(false);
            addPhotoCameraMenu.setVisible(false);
            addPhotoGalleryMenu.setVisible(false);
            deleteMenu.setVisible(false);
            updateMenu.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @OptionsItem(R.id.menu_add_photo_from_camera)
    protected void addPhotoFromCamera() {
        // The event is sent even when no camera listener is attached; the host activity carries
        // out the capture itself.
        GoogleAnalyticsHelper.sendEvent(application,
                "album_content_edition_action", "add_photo_from_camera", "external");
        if (addFromCameraListener != null) {
            addFromCameraListener.onAddFromCameraClicked();
        }
    }

    @OptionsItem(R.id.menu_add_photo_from_gallery)
    protected void addPhotoFromGallery() {
        GoogleAnalyticsHelper.sendEvent(application,
                "album_content_edition_action", "add_photo_from_gallery", "external");
        if (addFromGalleryListener != null) {
            addFromGalleryListener.onAddFromGalleryClicked();
        }
    }

    @UiThread
    protected void updateProgressBarVisibility() {
        // The spinner follows isLoading; a late callback can arrive after the view is gone, when
        // this field is null.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(isLoading);
        }
    }

    // <editor-fold desc="ModelPhpReceptionListener">

    @Override
    public void onReceptionCompleted(final List<Photo> receivedObject, final DataSource dataSource) {
        // This callback is not forced onto the main thread, so adapter and view updates are posted
        // to recyclerView. Only data from the web is flagged true to the adapter.
        isLoading = false;
        // Without a grid (the view has been destroyed), the results are dropped and the spinner is
        // left as it is.
        if (recyclerView == null) {
            return;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.addPhotos(receivedObject, dataSource == DataSource.WEB);
                updateProgressBarVisibility();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    public void onReceptionFailed(String error, DataSource dataSource) {
        // Clears the loading flag so a later scroll or refresh can request content again.
        isLoading = false;
        updateProgressBarVisibility();
        // The error message appears only for web failures; a failed read from another source stays
        // silent.
        if (dataSource == DataSource.WEB && recyclerView != null) {
            AufAppMsg.showDefaultErrorText(getContext(), recyclerView);
        }
    }

    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {
        // The first link info after a refresh is stored as is; later ones are merged into it, and
        // onRefresh sets it back to null to start over.
        if (this.linkInfo == null) {
            this.linkInfo = linkInfo;
        } else {
            this.linkInfo.merge(linkInfo);
        }
        // The check uses the incoming link info, not the merged field: when the latest response
        // has no next URL, the loading cell is removed and the grid redrawn on the view's thread.
        if (adapter != null && recyclerView != null && linkInfo.getNextUrl() == null) {
            adapter.setShouldDisplayLoadingCell(false);
            recyclerView.post(new Runnable() {
                @Override
                public void run() { adapter.notifyDataSetChanged(); }
            });
        }
    }

    // </editor-fold desc="ModelPhpReceptionListener">

    // <editor-fold desc="OnRefreshListener">

    @Override
    @Background
    public void onRefresh() {
        // The subclass sends this to a background executor, so the database cache clear does not
        // run on the main thread.
        GoogleAnalyticsHelper.sendEvent(application,
                "album_content_action", "refresh", "album_content");
        try {
            // Clears this album's cached photos before reloading; a SQLException is only logged
            // and the reload still happens.
            application.photoDao.clearCache(album);
            Log.d("AUFCOM", "Photo cache cleared for the album:" + album);
        } catch (SQLException e) {
            Log.e("AUFCOM", "Error while clearing cache");
        }
        // Resetting linkInfo makes the next loadContent ask for page 1; resetView then builds a
        // new adapter and starts that load.
        linkInfo = null;
        resetView();
    }

    // </editor-fold desc="OnRefreshListener">

}
