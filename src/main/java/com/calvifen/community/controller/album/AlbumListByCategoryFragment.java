/*
 * Shows the albums of one category as a paged grid that loads more when scrolled to the end and
 * restarts from page one on pull to refresh. resetView builds a fresh adapter and starts the first
 * load. loadContent runs in the background and asks AlbumDataManager for a page, with this
 * fragment as the callback. onLinkInfoReady stores the paging info that decides the next page or
 * the end of the list. The two reception callbacks append albums or report an error, then clear
 * isLoading and update the refresh spinner.
 */
package com.calvifen.community.controller.album;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.fragments.SmartFragmentV4;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.adapter.AlbumAdapter;
import com.calvifen.community.controller.album.listener.AlbumSelectionListener;
import com.calvifen.community.helper.RecyclerViewScrollListener;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.AlbumDataManager;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Category;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.view.AufSwipeRefreshLayout;
import com.calvifen.community.view.recyclerview.decoration.DividerGridItemDecoration;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * This fragment display a list of {@link Album} by a given {@link Category}.
 * It calls API and display items.
 *
 */
@EFragment(R.layout.fragment_album_by_category)
public class AlbumListByCategoryFragment extends SmartFragmentV4 implements ModelPhpReceptionListener<List<Album>>, SwipeRefreshLayout.OnRefreshListener {

    // Constants
    private static final int ITEMS_PER_PAGE = 20;

    // Members

    @FragmentArg("category_key")
    protected Category category;
    @FragmentArg
    protected boolean shouldLoadFromWeb = false;
    /**
     * Paging state from the last response. Null means nothing has been received yet, so the next
     * load asks for page 1; a null next URL means the last page has been reached and loadContent
     * stops.
     */
    protected LinkInfo linkInfo;
    /**
     * True from the moment a request is sent until one of the reception callbacks runs. It keeps
     * scroll events from firing duplicate requests.
     */
    protected boolean isLoading = false;

    private AlbumSelectionListener albumSelectionListener;
    private AlbumAdapter adapter;
    private DividerGridItemDecoration itemDecoration;
    private RecyclerView.OnScrollListener scrollListener;

    @ViewById(R.id.swipeRefreshLayout)
    protected AufSwipeRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @App
    protected AufApplication application;

    /************************************
     ************** LIFECYCLE ***********
     ************************************/

    @Override
    public void onResume() {
        super.onResume();
        // Reports the analytics screen only when the host is an AufActivity.
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity)getActivity()).setGoogleAnalyticsScreen("album_list_by_category");
            ((AufActivity)getActivity()).loadGoogleAnalytics();
        }
        // The title follows the category name each time the fragment resumes.
        if (getActivity() != null && category != null) {
            getActivity().setTitle(category.getName());
        }
    }

    /**
     * Create views after the injection
     */
    @AfterViews
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void resetView() {
        if(getActivity() != null) {

            // Initialize list items
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.album_column_count), GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // The listener captured here is the one set in onAttach; a later attach updates this
            // adapter directly.
            adapter = new AlbumAdapter(getContext(), false, (SmartActivityBase) getActivity(), albumSelectionListener, null);
            adapter.setShouldDisplayLoadingCell(true);
            recyclerView.setAdapter(adapter);
            // The old decoration and scroll listener are removed before new ones are added;
            // otherwise every refresh would stack another divider and another end-of-list trigger.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            itemDecoration = new DividerGridItemDecoration(getContext());
            recyclerView.addItemDecoration(itemDecoration);

            // Load the first page
            isLoading = false;
            loadContent();

            // Action on pull to refresh
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.initColors();

            updateProgressBarVisibility();

            // Prepare to display the loading more cell when the user reaches the limit
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new RecyclerViewScrollListener() {
                @Override
                public void endReached() {
                    // Each time the end of the list is reached another page is requested.
                    // loadContent itself ignores the call while loading or after the last page.
                    loadContent();
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Assigned before super, since onAttach precedes view creation. The adapter exists here
        // only on a later attach, in which case it is updated directly.
        if (context instanceof AlbumSelectionListener) {
            albumSelectionListener = (AlbumSelectionListener) context;
            Log.i("AUFCOM", "AlbumSelectionListener set");
            if (adapter != null) {
                adapter.setAlbumSelectionListener(albumSelectionListener);
            }
        }
        else {
            Log.w("AUFCOM", "No AlbumSelectionListener set. The fragment behaviour can be impacted");
        }
        super.onAttach(context);
    }

    /************************************
     ********** EVENTS HANDLING *********
     ************************************/

    /**
     * Load content
     */
    @Background
    protected void loadContent() {

        if (isLoading)
            return;

        if (linkInfo != null && linkInfo.getNextUrl() == null)
            return;

        isLoading = true;

        if(linkInfo == null) {
            // The first page uses the fragment's context, later pages the application injected
            // with @App.
            AlbumDataManager.getAlbumList(getContext(), category, 1, ITEMS_PER_PAGE, this);
        }
        else if(linkInfo.getNextUrl() != null) {
            AlbumDataManager.getAlbumList(application, category, linkInfo.getNextPage(), ITEMS_PER_PAGE, this);
        }
    }

    private void initHeader() {
    }

    /************************************
     ********** UI INTERACTION **********
     ************************************/

    /**
     * Update the status of the ProgressBar
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void updateProgressBarVisibility() {

        // Mirrors isLoading, so the spinner shows while a request is pending.
        swipeRefreshLayout.setRefreshing(isLoading);
    }

    /************************************
     ************** CALLBACK ************
     ************************************/

    @Override
    public void onReceptionCompleted(List<Album> receivedObject, DataSource dataSource) {

        // Cleared first so the next scroll to the end can request another page.
        isLoading = false;

        // New albums are appended to the adapter's list. The redraw is posted to the RecyclerView
        // so it runs on the UI thread.
        adapter.addAlbums(receivedObject, false);
        if(recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        updateProgressBarVisibility();
    }

    @Override
    public void onReceptionFailed(String error, DataSource dataSource) {
        isLoading = false;
        AufAppMsg.showDefaultErrorText(getContext(), getView());
        updateProgressBarVisibility();

        // Only a failed web request hides the loading cell; failures from other sources leave it
        // showing.
        if (dataSource == DataSource.WEB && recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setShouldDisplayLoadingCell(false);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /*****************************************
     ************ PULL TO REFRESH ************
     *****************************************/

    @Override
    public void onRefresh() {

        GoogleAnalyticsHelper.sendEvent(application, "album_list_by_category_action", "refresh", "album_list_by_category");
        // Clearing linkInfo makes the reload start again from page 1.
        linkInfo = null;
        resetView();
    }

    /*****************************************
     ************** LINKINFO *****************
     *****************************************/

    @Override
    public synchronized void onLinkInfoReady(LinkInfo linkInfo) {

        this.linkInfo = linkInfo;

        Log.e("AUFCOM", "LinkInfo Received : " + linkInfo);

        if(adapter != null && this.linkInfo.getNextUrl() == null) {
            adapter.setShouldDisplayLoadingCell(false);
        }
    }

    /*****************************************
     *************** SMART AD ****************
     *****************************************/

    @Override
    public SmartInfo getSmartInfo() {
        // No smart info and no ad view references are supplied for this screen.
        return null;
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        return new SmartAdViewReference[0];
    }
}
