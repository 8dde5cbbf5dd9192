/*
 * Builds the home screen list shown to users who are not logged in. After views are injected,
 * resetView wires a vertical RecyclerView to a HomeAdapter; on phones it also fetches header
 * photos and four articles and installs a swipe gesture that opens a thread's forum.
 * reloadListContent runs on the UI thread, clears the adapter and fills its first section with up
 * to ten latest threads. Photo and article click listeners come from the host in onAttach, which
 * can run before or after the adapter exists, so both paths hand them to the adapter. Thread and
 * forum selections arrive through the two listener interfaces and start the response or forum list
 * screens.
 */
package com.calvifen.community.controller.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.AlbumActivity_;
import com.calvifen.community.controller.album.listener.PhotoClickListener;
import com.calvifen.community.controller.forum.ForumListActivity_;
import com.calvifen.community.controller.forum.listener.ForumSelectionListener;
import com.calvifen.community.controller.forum.listener.ThreadSelectionListener;
import com.calvifen.community.controller.home.adapter.HomeAdapter;
import com.calvifen.community.controller.home.adapter.HomeAdapterHeaderItem;
import com.calvifen.community.controller.home.listeners.ArticleSelectionListener;
import com.calvifen.community.controller.response.ResponseActivity_;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.helper.view.FavoriteSwipableRecyclerViewTouchListener;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.datamanager.PhotoDataManager;
import com.calvifen.community.model.datamanager.ThreadDataManager;
import com.calvifen.community.model.entity.Article;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.webservice.ArticleWS;
import com.calvifen.community.view.recyclerview.decoration.DividerItemDecoration;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * This fragment display the disconnected home
 * for smartphones and tablets
 */
@EFragment(R.layout.fragment_home)
public class HomeFragment extends Fragment implements
        ThreadSelectionListener,
        ForumSelectionListener {


    protected static final int MAX_ITEM_PER_SECTION = 5;
    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;

    /**
     * Created in resetView and null until then, which is why onAttach and every network callback
     * check it before use.
     */
    protected HomeAdapter adapter;

    /**
     * ad view implementation for albums
     */
    protected SASAdView adAlbum;

    /**
     * Click listener received from parent activity
     */
    protected PhotoClickListener photoClickListener;
    protected SASAdView adBuzz;
    /**
     * Stays at -1 until assigned; resizeAlbumAd acts only on a positive value.
     */
    protected int albumAdSize = -1;
    /**
     * Click listener received from parent activity
     */
    protected ArticleSelectionListener articleSelectionListener;

    @StringRes(R.string.tous_les_albums)
    protected String tousLesAlbumsString;

    /**
     * Injected application instance, used as the context for the article request and the analytics
     * event.
     */
    @App
    protected AufApplication application;


    protected SmartInfo smartInfo;


    /**
     * Tags analytics with the "home" screen on every resume, but only when the host is an
     * AufActivity; other hosts skip tracking.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity) getActivity()).setGoogleAnalyticsScreen("home");
            ((AufActivity) getActivity()).loadGoogleAnalytics();
        }
    }

    /**
     * Runs once AndroidAnnotations has injected recyclerView, so the layout manager, adapter and
     * touch listener are only built after the view exists. The last adapter argument is true on
     * phones, where is_tablet is false.
     */
    @AfterViews
    public void resetView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new HomeAdapter(getContext(),
                (SmartActivityBase) getActivity(),
                getActivity(),
                !getResources().getBoolean(R.bool.is_tablet));
        adapter.setThreadSelectionListener(this);
        // onAttach may have stored these listeners before the adapter existed, so they are passed
        // on here; if onAttach runs later, it passes them itself.
        if (photoClickListener != null) {
            adapter.setPhotoClickListener(photoClickListener);
        }
        if (articleSelectionListener != null) {
            adapter.setArticleSelectionListener(articleSelectionListener);
        }
        adapter.setForumSelectionListener(this);
        recyclerView.setAdapter(adapter);
        // The divider uses the same vertical orientation as the layout manager.
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation()));


        // Phones only: tablets get no home photos, no articles and, below, no swipe gesture.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            PhotoDataManager.getHomePHotoList(getContext(), new ModelPhpReceptionListener<List<Photo>>() {
                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {

                }

                @Override
                public void onReceptionCompleted(List<Photo> receivedObject, DataSource dataSource) {
                    Log.i("AUFCOM", "Home photos successfully retrieved");
                    // update photo list for home screen header
                    if (receivedObject != null && adapter != null) {
                        adapter.setPhotoList(receivedObject);
                        if (recyclerView != null) {
                            // The notification is queued on the view's UI thread through post, and
                            // only position 0 is redrawn for the new photos.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemChanged(0);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {

                    Log.e("AUFCOM", "Error while retrieving photos for the home");
                }
            });

            // Requests four articles. On success only the adapter's last position is redrawn; for
            // example, with 12 items getItemCount() - 1 gives 11. Failures are ignored.
            ArticleWS.getArticleListForHomeScreen(application, 4, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    if (receivedObject != null && adapter != null && recyclerView != null) {
                        adapter.setArticleList((List) receivedObject);
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            }
                        });
                    }

                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {

                }
            });

        }

        // Swipe support needs a SmartActivityBase host; otherwise an error is logged and no touch
        // listener is added.
        if (getActivity() != null && getActivity() instanceof SmartActivityBase) {

            if (!getResources().getBoolean(R.bool.is_tablet)) {
                FavoriteSwipableRecyclerViewTouchListener swipeTouchListener =
                        new FavoriteSwipableRecyclerViewTouchListener(getContext(),
                                recyclerView,
                                R.id.swipe_foreground,
                                R.id.swipe_background,
                                0,
                                new FavoriteSwipableRecyclerViewTouchListener.SwipeListener() {
                                    @Override
                                    public boolean canSwipe(int position) {
                                        // Only thread rows can be swiped; for any other row this
                                        // returns false.
                                        return adapter.isThreadPosition(position);
                                    }

                                    @Override
                                    public void onDismissedBySwipe(RecyclerView recyclerView,
                                                                   int position) {
                                        // A completed swipe looks up the thread at that position
                                        // and opens its forum through onForumSelected. It shows
                                        // the default error message when the thread or its forum
                                        // is missing.
                                        com.calvifen.community.model.entity.Thread thread =
                                                adapter.getThread(position);

                                        if (thread != null && thread.getForum() != null) {
                                            onForumSelected(thread.getForum());
                                        } else {
                                            AufAppMsg.showDefaultErrorText(getContext(),
                                                    getView());
                                        }
                                    }
                                }
                        );
                recyclerView.addOnItemTouchListener(swipeTouchListener);
            }
        } else {
            Log.e("AUFCOM", "The parent activity has to implement SmartActivityBase. Adapter cannot be created");
        }


    }

    /**
     * A listener is taken from the host context only if it implements the matching interface;
     * otherwise the field keeps its earlier value. When the adapter already exists because
     * resetView has run, it receives the listener at once.
     */
    @Override
    public void onAttach(Context context) {
        if (context instanceof PhotoClickListener) {
            photoClickListener = (PhotoClickListener) context;
            if (adapter != null) {
                adapter.setPhotoClickListener(photoClickListener);
            }
        }
        if (context instanceof ArticleSelectionListener) {
            articleSelectionListener = (ArticleSelectionListener) context;
            if (adapter != null) {
                adapter.setArticleSelectionListener(articleSelectionListener);
            }
        }

        super.onAttach(context);
    }


    /**
     * Records an analytics event for the all-albums action before starting the album screen.
     */
    protected void showAllAlbumClicked() {
        GoogleAnalyticsHelper.sendEvent(
                application,
                "home_action",
                "all_albums_clicked",
                "album_popular"
        );

        AlbumActivity_.intent(this).start();
    }


    private void showNews(Article article) {
        // Does nothing when no host listener was captured in onAttach.
        if (articleSelectionListener != null) {
            articleSelectionListener.onArticleClicked(article);
        }
    }


    /**
     * Picks which media to load for an image view from its layout height. Example with height 200
     * and media heights 100, 250, 400: result becomes the 100 one; since 100 < 200 the loop moves
     * to 250, then stops because 250 is not below 200, so the 250 media is returned. A null view,
     * a null or empty list, or a layout height of zero or less (such as MATCH_PARENT or
     * WRAP_CONTENT) yields null, because the first height test already fails.
     */
    private Article.MediaImage getBestPhotoUrlForImageView(ImageView imageView, List<Article.MediaImage> medias) {
        Article.MediaImage result = null;

        if (imageView != null && medias != null && medias.size() != 0) {
            int height = imageView.getLayoutParams().height;

            // take the first media whose height reaches the image view height, or the last one
            for (int i = 0, size = 0; size < height && i < medias.size(); result = medias.get(i), size = result.getHeight(), i++) {
                // The body is empty: the update clause assigns result, reads its height and
                // advances i, so each height test sees the media just taken.
                ;
            }

        }

        return result;
    }

    /**
     * ENQUEUE posts the call to the UI thread even when already on it, so the clear-and-rebuild
     * always runs as a later message.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void reloadListContent() {

        Log.v("AUFCOM", "CLASS = " + getClass().getName());
        if (adapter != null) {
            // Clearing first and adding a single header gives the disconnected layout one section,
            // index 0, which the thread callbacks fill.
            adapter.clear();
            HomeAdapterHeaderItem headerItem =
                    new HomeAdapterHeaderItem(getString(R.string.dernieres_discussions),
                            getString(R.string.toutes_les_discussions),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HomeFragment.this.showForumList();
                                }
                            });
            adapter.addSection(headerItem);
            // Requests page 1 with 10 threads. Larger replies are cut to the first ten: 15 threads
            // become indices 0 to 9, while 7 threads are added as they are.
            ThreadDataManager.getThreads(getContext(), null, 1, 10,
                    new ModelPhpReceptionListener<List<com.calvifen.community.model.entity.Thread>>() {
                        @Override
                        public void onLinkInfoReady(LinkInfo linkInfo) {

                        }

                        @Override
                        public void onReceptionCompleted(List<com.calvifen.community.model.entity.Thread> receivedObject, DataSource dataSource) {
                            if (HomeFragment.this.adapter != null && recyclerView != null && receivedObject != null) {
                                if (receivedObject.size() >= 10) {
                                    // The boolean passed to addThreads is true only for web data,
                                    // and section 0's loader stays visible unless the data came
                                    // from the web.
                                    adapter.addThreads(receivedObject.subList(0, 10), dataSource == DataSource.WEB, 0);
                                } else {
                                    adapter.addThreads(receivedObject, dataSource == DataSource.WEB, 0);
                                }
                                adapter.setLoaderVisible(0, dataSource != DataSource.WEB);
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });

                            }
                        }

                        @Override
                        public void onReceptionFailed(String error, DataSource dataSource) {

                            // On failure, the loader follows the same web rule and the list is
                            // still refreshed.
                            adapter.setLoaderVisible(0, dataSource != DataSource.WEB);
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

    protected void showForumList() {
        ForumListActivity_.intent(this)
                .start();
    }

    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void resizeAlbumAd() {
        // The album ad gets a square frame whose width and height both equal albumAdSize.
        if (albumAdSize > 0) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.
                    LayoutParams(albumAdSize, albumAdSize);

            adAlbum.setLayoutParams(layoutParams);

        }
    }

    @Override
    public void onThreadSelected(com.calvifen.community.model.entity.Thread thread) {
        // A null thread is ignored; otherwise the response screen opens for that thread.
        if (thread != null) {
            ResponseActivity_.intent(getContext()).thread(thread)
                    .start();
        }
    }

    @Override
    public void onForumSelected(Forum forum) {
        // Also reached from the swipe gesture set up in resetView.
        ForumListActivity_.intent(getContext()).forum(forum).start();
    }
}
