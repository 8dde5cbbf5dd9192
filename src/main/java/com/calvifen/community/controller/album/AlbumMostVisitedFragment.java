/*
 * Shows the top ten albums in a grid with pull to refresh. resetView wires the refresh listener,
 * starts the spinner, builds a new adapter and asks AlbumDataManager for the top ten, with this
 * fragment as the callback. Received albums are appended to the adapter and redrawn on the UI
 * thread. The spinner stops on a web result or on a failure. The AlbumSelectionListener taken from
 * the host in onAttach is handed to the adapter.
 */
package com.calvifen.community.controller.album;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.adapter.AlbumAdapter;
import com.calvifen.community.controller.album.listener.AlbumSelectionListener;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.AlbumDataManager;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.view.AufSwipeRefreshLayout;
import com.calvifen.community.view.recyclerview.decoration.DividerGridItemDecoration;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * This fragment displays the most visited albums, fetched from the remote server.
 *
 */
@EFragment(R.layout.fragment_album_most_visited)
public class AlbumMostVisitedFragment extends Fragment implements ModelPhpReceptionListener<List<Album>>, SwipeRefreshLayout.OnRefreshListener {

    @FragmentArg
    protected boolean shouldCallIvwOnCreate;

    @ViewById(R.id.swipeRefreshLayout)
    protected AufSwipeRefreshLayout swipeRefreshLayout;

    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @App
    protected AufApplication application;

    protected AlbumAdapter albumAdapter;

    private AlbumSelectionListener albumSelectionListener;

    private boolean shouldLoadOnStart = false;

    private DividerGridItemDecoration dividerDecoration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared on the first view creation, so it stays false for any later view creation of
        // this instance.
        if (shouldCallIvwOnCreate) {
            shouldCallIvwOnCreate = false;
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Drops the host reference when the fragment is destroyed.
        albumSelectionListener = null;
        super.onDestroy();
    }

    /**
     * Called after view injection and again from onRefresh. Each call creates a new adapter, which
     * empties the grid until the new result arrives, and swaps the divider so decorations do not
     * pile up.
     */
    @AfterViews
    public void resetView() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.initColors();

        updateProgressBarStatus(true);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.album_column_count), GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        if (dividerDecoration != null) {
            recyclerView.removeItemDecoration(dividerDecoration);
        }
        dividerDecoration = new DividerGridItemDecoration(getContext());
        recyclerView.addItemDecoration(dividerDecoration);

        albumAdapter = new AlbumAdapter(getContext(), false, (SmartActivityBase) getActivity(), albumSelectionListener, null);
        recyclerView.setAdapter(albumAdapter);

        // Load the top ten albums
        AlbumDataManager.getAlbumsTopTen(getContext(), this);
    }

    /**
     * Only sets the analytics screen name, and only when the host is an AufActivity.
     */
    public void reloadSmartInfo() {
        if(getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity)getActivity()).setGoogleAnalyticsScreen("album_popular");
        }
    }

    @Override
    public void onAttach(Context context) {
        // Set before super so resetView, which runs after attach, passes it to the adapter. On a
        // reattach with an existing adapter, the adapter is updated directly.
        if (context instanceof AlbumSelectionListener) {
            albumSelectionListener = (AlbumSelectionListener) context;
            if (albumAdapter != null) {
                albumAdapter.setAlbumSelectionListener(albumSelectionListener);
            }
            Log.i("AUFCOM", "AlbumSelectionListener set");
        }
        else {
            Log.w("AUFCOM", "No AlbumSelectionListener set. The fragment behaviour can be impacted");
        }
        super.onAttach(context);
    }

    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void updateProgressBarStatus(boolean isRefreshing) {
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    protected void selectAlbum(int position) {

        // Only sends an analytics event, and only when a selection listener is attached.
        if(albumSelectionListener != null) {
            GoogleAnalyticsHelper.sendEvent(application, "album_popular_action", "album_clicked", "photo");
        }
    }

    /**********************************
     * LINKINFO CALLBACK
     **********************************/

    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {
    }

    /**********************************
     * MODEL CALLBACK
     **********************************/

    @Override
    public void onReceptionCompleted(List<Album> receivedObject, DataSource dataSource) {
        // The second argument is true only for web data. A result from any other source fills the
        // list but leaves the spinner running until a web result or a failure arrives.
        albumAdapter.addAlbums(receivedObject, dataSource == DataSource.WEB);
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    albumAdapter.notifyDataSetChanged();
                }
            });
        }
        if (dataSource.equals(DataSource.WEB)) {
            updateProgressBarStatus(false);
        }
        if(shouldLoadOnStart) {
            shouldLoadOnStart = false;
        }
    }

    @Override
    public void onReceptionFailed(String error, DataSource dataSource) {
        // A failure from any source stops the spinner and shows the default error text on the
        // fragment's view.
        updateProgressBarStatus(false);
        AufAppMsg.showDefaultErrorText(getContext(), getView());
    }

    /*****************************************
     ************ PULL TO REFRESH ************
     *****************************************/

    @Override
    public void onRefresh() {

        GoogleAnalyticsHelper.sendEvent(application, "album_popular_action", "refresh", "album_popular");

        // The spinner is turned on here and again inside resetView. The refresh then reloads the
        // top ten from scratch.
        updateProgressBarStatus(true);
        resetView();
    }
}
