/*
 * Shows the signed-in user's albums in a grid, or else a prompt to sign in or to create a first
 * album. resetView checks for a stored user and picks which of the grid, the connection prompt and
 * the create-album prompt is visible. When a user is found, it builds a fresh adapter and asks
 * AlbumWS for that user's albums, with this fragment as the listener; onReceptionCompleted or
 * onReceptionFailed then ends the load. The isLoading flag is shared by these steps, so a
 * resetView that arrives mid-load is dropped. onRefresh clears that flag and the album cache
 * before running resetView again.
 */
package com.calvifen.community.controller.album;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.adapter.AlbumAdapter;
import com.calvifen.community.controller.album.listener.AlbumLongClickListener;
import com.calvifen.community.controller.album.listener.AlbumSelectionListener;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.webservice.AlbumWS;
import com.calvifen.community.view.AufSwipeRefreshLayout;
import com.calvifen.community.view.recyclerview.decoration.DividerGridItemDecoration;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Listens both to the album web service, receiving a List of Album, and to the pull-to-refresh
 * gesture, so results and refreshes both land in this one instance.
 */
@EFragment(R.layout.fragment_my_album)
public class MyAlbumFragment extends Fragment implements ModelPhpReceptionListener<List<Album>>, SwipeRefreshLayout.OnRefreshListener {

    @App
    protected AufApplication application;

    @ViewById(R.id.gridview)
    protected RecyclerView recyclerView;

    @ViewById(R.id.suggest_create_album_container)
    protected ViewGroup suggestCreateAlbumContainer;

    @ViewById(R.id.suggest_connexion_container)
    protected ViewGroup suggestConnectionContainer;

    @ViewById(R.id.swipeRefreshLayout)
    protected AufSwipeRefreshLayout swipeRefreshLayout;

    @OptionsMenuItem(R.id.menu_add_album)
    protected MenuItem addMenu;

    protected SmartInfo smartInfo;

    /**
     * Album adapter used in the recycler view.
     */
    private AlbumAdapter albumAdapter;
    /**
     * List of all album to sorting by element, witout duplication.
     */
    private ArrayList<Album> albumsList;

    /**
     * Used to know user selected one album, to open his page
     */
    private AlbumSelectionListener albumSelectionListener;

    /**
     * Used to know user long selection one album
     */
    private AlbumLongClickListener albumLongClickListener;

    /**
     * Flag for avoid multiple loading of albums
     */
    private boolean isLoading;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Takes the album tap and long-press listeners from the host context when it implements them,
     * so they can be handed to each adapter. If the host does not implement one, that field stays
     * null and the adapter gets null for it.
     */
    @Override
    public void onAttach(Context context) {
        // Initialize event
        if (context instanceof AlbumSelectionListener) {
            this.albumSelectionListener = (AlbumSelectionListener) context;
            Log.i("AUFCOM", "AlbumSelectionListener set");
        } else {
            Log.w("AUFCOM", "No AlbumSelectionListener set. The fragment behaviour can be impacted");
        }
        if (context instanceof AlbumLongClickListener) {
            this.albumLongClickListener = (AlbumLongClickListener) context;
        } else {
            Log.w("AUFCOM", "No AlbumLongClickListener set. The fragment behaviour can be impacted");
        }

        super.onAttach(context);
    }

    /**
     * Queued on the UI thread, so it runs after pending work. It does nothing when detached, while
     * a load is in progress, or once the views have been released and swipeRefreshLayout is null.
     */
    @AfterViews
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    public void resetView() {
        if(getActivity() == null || isLoading || swipeRefreshLayout == null) {
            return;
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.initColors();

        // Lets onCreateOptionsMenu run again, so the add item's visibility follows the current
        // login state.
        setHasOptionsMenu(true);
        if (swipeRefreshLayout == null) {
            return;
        }
        // Everything is hidden first, and then one branch below re-shows exactly the views for the
        // login state.
        swipeRefreshLayout.setVisibility(View.GONE);
        suggestConnectionContainer.setVisibility(View.GONE);
        suggestCreateAlbumContainer.setVisibility(View.GONE);
        User user = LoginHelper.getUserStoredInfos(getActivity());
        // With no stored user, only the sign-in/sign-up prompt is shown and no request is made.
        if (user == null) {
            swipeRefreshLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            suggestConnectionContainer.setVisibility(View.VISIBLE);
            suggestCreateAlbumContainer.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            suggestConnectionContainer.setVisibility(View.GONE);
            suggestCreateAlbumContainer.setVisibility(View.GONE);

            // The adapter needs the host as a SmartActivityBase; any other host gets an empty grid
            // and only a log line.
            if(getActivity() != null && getActivity() instanceof SmartActivityBase) {
                // In all case, have to initialize recyclerview with adapter
                if (recyclerView.getLayoutManager() == null) {
                    // The layout manager and divider are added only on the first pass. The divider
                    // goes through addItemDecoration, which adds one more divider on every call,
                    // so a second pass would stack them.
                    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.album_column_count), GridLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext()));
                }
                // Each reset builds a new adapter and, just below, an empty albumsList, so a
                // reload starts from nothing instead of merging into old results.
                albumAdapter = new AlbumAdapter(getContext(), true, (SmartActivityBase) getActivity(), albumSelectionListener, albumLongClickListener);
                recyclerView.setAdapter(albumAdapter);

                // Request the albums of the connected user
                albumsList = new ArrayList<Album>();
                // Raised before the request so that another resetView is ignored until a reception
                // callback lowers it; the spinner follows this flag.
                isLoading = true;
                updateProgressBarVisibility();
                // The result comes back later through onReceptionCompleted or onReceptionFailed on
                // this fragment.
                AlbumWS.getMyAlbumsList(getContext(), user, this);
            } else {
                Log.e("AUFCOM", "The activity have to implement SmartActivityBase to show content in the current recycler vies. Abort layout");
            }
        }
    }


    /**
     * The add-album item is hidden while either navigation drawer of an AufActivity host is open.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.create_album_menu, menu);
        MenuItem addMenu = menu.findItem(R.id.menu_add_album);
        boolean shouldDisplayAddMenu = true;
        if(getActivity() != null && getActivity() instanceof AufActivity) {
            AufActivity activty = (AufActivity) getActivity();
            if(activty.getDrawerToggle().isRightDrawerOpen()
                || activty.getDrawerToggle().isLeftDrawerOpen()) {
                shouldDisplayAddMenu = false;
            }
        }
        // It is also hidden with no stored user; for example, a closed drawer with no login still
        // gives false.
        shouldDisplayAddMenu = shouldDisplayAddMenu && LoginHelper.getUserStoredInfos(getActivity()) != null;
        addMenu.setVisible(shouldDisplayAddMenu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sends an analytics event and then opens the album creation screen. Both the menu item and
     * the create button go through here.
     */
    @OptionsItem(R.id.menu_add_album)
    protected void createNewAlbum() {
        GoogleAnalyticsHelper.sendEvent(application, "my_albums_action", "create_album", "album_creation");
        AlbumCreationActivity_.intent(this).start();
    }

    @Click(R.id.create_album_button)
    protected  void addFirstAlbumClicked() {
        // Open album creation
        createNewAlbum();
    }

    @Click(R.id.signin_button)
    protected  void signInClicked() {
        // Open login popup
        GoogleAnalyticsHelper.sendEvent(application, "my_albums_action", "login", "login");
        // The analytics event is sent first, even when the host is not an AufActivity and no popup
        // can be shown.
        if(getActivity() != null && getActivity() instanceof AufActivity) {
            LoginHelper.showLoginPopup((AufActivity) getActivity(), false);
        }
    }
    @Click(R.id.signup_button)
    protected void signUpClicked() {
        // Open sign up popup
        GoogleAnalyticsHelper.sendEvent(application, "my_albums_action", "sign_up", "sign_up");
        if(getActivity() != null && getActivity() instanceof AufActivity) {
            LoginHelper.showSignUpPopup((AufActivity) getActivity());
        }
    }

    /**
     * Sets the refresh spinner to match isLoading; it is skipped when the views have been
     * released.
     */
    @UiThread
    protected void updateProgressBarVisibility() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(isLoading);
        }
    }

    /**
     * If no adapter exists yet, one is built here with a fresh list, but only while the host is
     * still a SmartActivityBase; otherwise the result is dropped.
     */
    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onReceptionCompleted(List<Album> albumList, DataSource dataSource) {
        if(albumAdapter == null) {
            if(getActivity() == null || !(getActivity() instanceof SmartActivityBase)) {
                // Activity can no more link to the fragment, reloading ending
                return;
            }

            // Okay, loading compatible with the context
            albumAdapter = new AlbumAdapter(getContext(), true, (SmartActivityBase) getActivity(), albumSelectionListener, albumLongClickListener);
            recyclerView.setAdapter(albumAdapter);
            albumsList = new ArrayList<Album>();
        }
        // The load has ended, so a later resetView or refresh is accepted again.
        isLoading = false;
        updateProgressBarVisibility();
        // The create-album prompt appears only when both the kept list and the new result are
        // empty. A refresh that returns nothing after albums were shown keeps the old grid.
        if(albumsList.size() == 0 && albumList.size() == 0) {
            // No one albums for the current user, display message to help  it
            if(swipeRefreshLayout != null) {
                swipeRefreshLayout.setVisibility(View.GONE);
                suggestConnectionContainer.setVisibility(View.GONE);
                suggestCreateAlbumContainer.setVisibility(View.VISIBLE);
            }
        } else {
           // Specific checking for avoid duplication of albums
            ArrayList<Album> newAlbums = new ArrayList<Album>();
            // Keeps only albums not already held, compared with contains (that is, Album.equals).
            // For example, if [A, B] is held and [B, C] arrives, newAlbums is [C] and the list
            // becomes [A, B, C].
            for(Album album: albumList) {
                if (!albumsList.contains(album)) {
                    // It isn't in the list, add it again in new list
                    newAlbums.add(album);
                }
            }


            // If the view was released before the result arrived, the new albums are not merged
            // into albumsList either.
            if(swipeRefreshLayout != null) {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                suggestConnectionContainer.setVisibility(View.GONE);
                suggestCreateAlbumContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                albumsList.addAll(newAlbums);
                // The adapter is emptied and refilled with the whole merged list, so each album
                // appears once. The flag tells it whether the data came from DataSource.WEB.
                albumAdapter.clear();
                albumAdapter.addAlbums(albumsList, dataSource == DataSource.WEB);
                recyclerView.setAdapter(albumAdapter);
            }
        }
    }

    /**
     * Ends the load and shows the create-album prompt; no error message is displayed.
     */
    @Override
    @UiThread
    public void onReceptionFailed(String message, DataSource dataSource) {
        isLoading = false;
        updateProgressBarVisibility();
        if(suggestCreateAlbumContainer != null) {
            suggestCreateAlbumContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {

    }

    /**
     * Triggered by the pull-to-refresh gesture. A SQLException from clearing the album DAO is only
     * logged, and the refresh goes on.
     */
    @Override
    public void onRefresh() {
        GoogleAnalyticsHelper.sendEvent(application, "my_albums_action", "refresh", "my_albums");
        try {
            application.albumDao.clear();
        } catch (SQLException e) {
            Log.e("AUFCOM", "Error while clear album cache", e);
        }
        // Must be cleared, because resetView returns at once while isLoading is true.
        this.isLoading = false;
        resetView();
    }

    /**
     * Only sets the analytics screen name, and only when hosted by an AufActivity.
     */
    public void reloadSmartInfo() {
        if(getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity) getActivity()).setGoogleAnalyticsScreen("my_albums");
        }
    }
}
