/*
 * Extends the home list for logged-in users. reloadListContent waits until the fragment is
 * attached and falls back to the parent's single-section list when no user is logged in; otherwise
 * it builds three sections: latest discussions, favorites and the user's own discussions. The
 * sections are then filled in turn. loadLastThread runs in the background, and only a reply tagged
 * as web data, whether it succeeded or failed, triggers loadFavorite. loadFavorite triggers
 * loadMyMessage the same way, and each of these two starts one second after it is scheduled.
 * shouldLoadListContentOnAttach carries a reload requested before attachment over to onAttach.
 */
package com.calvifen.community.controller.home;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.R;
import com.calvifen.community.controller.forum.favorite.FavoriteActivity_;
import com.calvifen.community.controller.home.adapter.HomeAdapterHeaderItem;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.ThreadDataManager;
import com.calvifen.community.model.entity.LinkInfo;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment(R.layout.fragment_home)
public class HomeFragmentConnected extends HomeFragment {

    /**
     * Section indexes in the adapter follow the order of the addSection calls in
     * reloadListContent: 0 is latest discussions, 1 is favorites and 2 is the user's own
     * discussions.
     */
    private static final int FAVORITE_SECTION_ID = 1;
    private static final int DISCUSSION_SECTION_ID = 2;
    private static final int ANSWERS_SECTION_ID = 3;
    private static final int ERROR_MESSAGE_DURATION = 7000;  //7s

    /*
    Set when reloadListContent is called before the fragment is attached,
    so that the list content is loaded in onAttach.
     */
    private boolean shouldLoadListContentOnAttach;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears any pending deferred reload when the view is created; onAttach runs before
        // onCreateView, so it has already acted on the flag by then.
        shouldLoadListContentOnAttach = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onAttach(Context context) {
        // super runs first, so the host's photo and article listeners are captured before a
        // deferred reload starts.
        super.onAttach(context);
        if (shouldLoadListContentOnAttach) {
            reloadListContent();
        }
    }


    @Override
    @UiThread
    protected void reloadListContent() {

        Log.v("AUFCOM", "Start try to load adapter content");

        // this fragment need to be attach to do correct operations

        if (!isAdded()) {
            Log.v("AUFCOM", "Fragment not yet attached, wait till attached");
            // Not yet added: the request is remembered and the method returns; onAttach calls it
            // again once attached.
            shouldLoadListContentOnAttach = true;
            return;
        }
        //Display the disconnected list if the user is not connected
        if (!LoginHelper.isUserLoggedIn(getActivity())) {
            Log.v("AUFCOM", "User not logged in, load the disconnected content");
            // The super call runs the parent's disconnected build, with one section and up to ten
            // threads, directly.
            super.reloadListContent();
            return;
        }

        Log.v("AUFCOM", "Start Loading adapter content");

        // Nothing is built while the adapter is null, which is the case until resetView has run.
        if (adapter != null) {
            adapter.clear();
            HomeAdapterHeaderItem headerItem =
                    new HomeAdapterHeaderItem(getString(R.string.dernieres_discussions),
                            getString(R.string.toutes_les_discussions),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HomeFragmentConnected.this.showForumList();
                                }
                            });
            adapter.addSection(headerItem);
            headerItem =
                    new HomeAdapterHeaderItem(getString(R.string.home_mes_favoris),
                            getString(R.string.home_tous_mes_favoris),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Both headers open the same screen. The favorites header
                                    // passes isMyMessage(false) and the own-discussions header
                                    // passes true, the same flags that loadFavorite and
                                    // loadMyMessage pass to getFavoriteThreads.
                                    FavoriteActivity_.intent(getActivity())
                                            .isMyMessage(false).start();
                                }
                            });
            adapter.addSection(headerItem);
            headerItem =
                    new HomeAdapterHeaderItem(getString(R.string.home_mes_discussiosn),
                            getString(R.string.home_toutes_mes_discussiosn),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FavoriteActivity_.intent(getContext())
                                            .isMyMessage(true).start();
                                }
                            });
            adapter.addSection(headerItem);
            // Refreshes at once, so the three empty headers appear before any thread request
            // starts.
            adapter.notifyDataSetChanged();
            loadLastThread();
        }

    }

    /**
     * Runs the request off the UI thread; every UI change from its callbacks is posted back
     * through recyclerView.
     */
    @Background
    protected void loadLastThread() {
        ThreadDataManager.getThreads(getContext(),
                null,
                1,
                10,
                new ModelPhpReceptionListener<List<com.calvifen.community.model.entity.Thread>>() {

                    @Override
                    public void onLinkInfoReady(LinkInfo linkInfo) {

                    }

                    @Override
                    public void onReceptionCompleted(List<com.calvifen.community.model.entity.Thread> receivedObject,
                                                     DataSource dataSource) {
                        if (adapter != null && recyclerView != null && receivedObject != null) {
                            // Same trimming as the parent: at most ten threads go into section 0.
                            if (receivedObject.size() >= 10) {
                                adapter.addThreads(receivedObject.subList(0, 10),
                                        dataSource == DataSource.WEB,
                                        0);
                            } else {
                                adapter.addThreads(receivedObject,
                                        dataSource == DataSource.WEB,
                                        0);
                            }
                            adapter.setLoaderVisible(0,
                                    dataSource != DataSource.WEB);
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    // The chain moves on only for web data. A reply from another
                                    // source stops here, so favorites load only after the web data
                                    // for section 0 has been handled.
                                    if (dataSource== DataSource.WEB) {
                                        loadFavorite();
                                    }
                                }
                            });

                        }
                    }

                    @Override
                    public void onReceptionFailed(String error, DataSource dataSource) {
                        // On a failed web request the next load is still triggered, so one failed
                        // section does not block the sections after it.
                        adapter.setLoaderVisible(0, dataSource != DataSource.WEB);
                        if (recyclerView != null) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    if (dataSource== DataSource.WEB) {
                                        loadFavorite();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Starts on a background thread one second after being scheduled. The context check skips the
     * request if the fragment has been detached in the meantime.
     */
    @Background(delay = 1000)
    protected void loadFavorite() {
        if (getContext() != null) {
            ThreadDataManager.getFavoriteThreads(getContext(),
                    null,
                    false,
                    1,
                    10,
                    new ModelPhpReceptionListener<List<com.calvifen.community.model.entity.Thread>>() {

                        @Override
                        public void onLinkInfoReady(LinkInfo linkInfo) {

                        }

                        @Override
                        public void onReceptionCompleted(List<com.calvifen.community.model.entity.Thread> receivedObject,
                                                         DataSource dataSource) {
                            if (adapter != null && recyclerView != null && receivedObject != null) {
                                // Replies are trimmed to ten threads and placed in
                                // FAVORITE_SECTION_ID, index 1.
                                if (receivedObject.size() >= 10) {
                                    adapter.addThreads(receivedObject.subList(0, 10),
                                            dataSource == DataSource.WEB,
                                            FAVORITE_SECTION_ID);
                                } else {
                                    adapter.addThreads(receivedObject,
                                            dataSource == DataSource.WEB,
                                            FAVORITE_SECTION_ID);
                                }
                                adapter.setLoaderVisible(FAVORITE_SECTION_ID,
                                        dataSource != DataSource.WEB);
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();

                                        // A web-sourced reply hands over to loadMyMessage, the
                                        // last step of the chain.
                                        if (dataSource== DataSource.WEB) {
                                            loadMyMessage();
                                        }
                                    }
                                });

                            }
                        }

                        @Override
                        public void onReceptionFailed(String error, DataSource dataSource) {
                            adapter.setLoaderVisible(FAVORITE_SECTION_ID, dataSource != DataSource.WEB);
                            if (recyclerView != null) {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                        if (dataSource== DataSource.WEB) {
                                            loadMyMessage();
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

    @Background(delay = 1000)
    protected void loadMyMessage() {
        // Same delayed background start and context guard as loadFavorite; the context is read
        // once, so the value that was checked is the one passed to the request.
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The true flag, unlike loadFavorite's false, matches the own-discussions header. Results
        // are trimmed to ten and go to DISCUSSION_SECTION_ID, index 2, the third section.
        ThreadDataManager.getFavoriteThreads(context,
                null,
                true,
                1,
                10,
                new ModelPhpReceptionListener<List<com.calvifen.community.model.entity.Thread>>() {

                    @Override
                    public void onLinkInfoReady(LinkInfo linkInfo) {

                    }

                    @Override
                    public void onReceptionCompleted(List<com.calvifen.community.model.entity.Thread> receivedObject,
                                                     DataSource dataSource) {
                        if (adapter != null && recyclerView != null && receivedObject != null) {
                            if (receivedObject.size() >= 10) {
                                adapter.addThreads(receivedObject.subList(0, 10),
                                        dataSource == DataSource.WEB,
                                        DISCUSSION_SECTION_ID);
                            } else {
                                adapter.addThreads(receivedObject,
                                        dataSource == DataSource.WEB,
                                        DISCUSSION_SECTION_ID);
                            }
                            adapter.setLoaderVisible(DISCUSSION_SECTION_ID,
                                    dataSource != DataSource.WEB);
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Last step of the chain: no further load follows, whatever
                                    // the data source.
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        }
                    }

                    @Override
                    public void onReceptionFailed(String error, DataSource dataSource) {
                        adapter.setLoaderVisible(DISCUSSION_SECTION_ID, dataSource != DataSource.WEB);
                        if (recyclerView != null) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
    }

}
