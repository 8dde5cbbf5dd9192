/*
 * Shows the responses of one forum thread in a RecyclerView, with paging, pull-to-refresh and
 * favorite toggling. resetView builds a fresh adapter, layout manager and scroll listener, then
 * calls loadContent. loadContent runs in the background: it first resolves the thread (initThread)
 * and the forum (initForum), then asks the data managers for the first page, or for the cache in
 * reversed order, and for later calls the next or previous page taken from linkInfo. Results come
 * back through onReceptionCompleted and onLinkInfoReady. The isLoading flag, claimed through
 * tryStartLoading, allows one page request at a time, and every adapter refresh goes through the
 * UI-thread notifyDataSetChanged.
 */
package com.calvifen.community.controller.response;

import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.forum.listener.ThreadFavoriteClickListener;
import com.calvifen.community.controller.response.adapter.ResponseRecyclerAdapter;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.RecyclerViewScrollListener;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.ForumDataManager;
import com.calvifen.community.model.datamanager.ResponseDataManager;
import com.calvifen.community.model.datamanager.ThreadDataManager;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.model.entity.Thread;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.view.AufSwipeRefreshLayout;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The fragment acts as the listener for its own response lists, for pull-to-refresh, and for the
 * favorite results the adapter reports back. The annotation processor generates a subclass that
 * binds the layout, views, arguments and application.
 */
@EFragment(R.layout.fragment_response_list)
public class ResponseFragment extends Fragment implements ModelPhpReceptionListener<List<Response>>, SwipeRefreshLayout.OnRefreshListener, ThreadFavoriteClickListener.OnAddFavoriteListener {
    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @ViewById(R.id.swipeRefreshLayout)
    protected AufSwipeRefreshLayout swipeRefreshLayout;
    /**
     * May be null when only threadId is supplied; initThread then fetches the thread and stores it
     * here.
     */
    @FragmentArg
    protected Thread thread;
    @FragmentArg
    protected Forum forum;
    /**
     * -1 means no id was supplied; initForum only fetches by id when this is zero or more.
     */
    @FragmentArg
    protected long forumId = -1;
    @FragmentArg
    protected long threadId = -1;
    /**
     * When true, the layout manager stacks items from the bottom, the first load reads the local
     * cache, and later loads go backwards through previous-page links. onRefresh forces it back to
     * false.
     */
    @FragmentArg
    protected boolean revertOrder = false;
    /**
     * In reversed mode, initLazyInfo checks whether the first web page contains this response to
     * decide whether older responses remain to be shown.
     */
    @FragmentArg
    protected Response userNewResponse;
    @App
    protected AufApplication application;
    /**
     * Rebuilt from scratch on every resetView, so any state kept in it is lost on refresh.
     */
    protected ResponseRecyclerAdapter adapter;
    /**
     * Guards against overlapping page requests; set by tryStartLoading or initThread and cleared
     * when a request completes or fails.
     */
    protected boolean isLoading = false;
    /**
     * Null means no page has been requested yet, which sends loadContent down its first-load
     * branch; otherwise its next and previous URLs drive paging.
     */
    protected LinkInfo linkInfo;
    /**
     * Handed to the adapter's lazy cell so that tapping it loads another page through loadContent.
     */
    protected ResponseRecyclerAdapter.OnLazyCellClickListener onLazyCellClickListener;
    /**
     * Row index of the lazy cell. In reversed mode it is reset to the cached count minus one: 12
     * cached responses give 11.
     */
    protected int lazyLoadingCellPosition = 20;

    @Override
    public void onResume() {
        super.onResume();
        // Analytics are reported only when the host is an AufActivity; other hosts skip them
        // without error.
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity) getActivity()).setGoogleAnalyticsScreen("discussion_feed");
            ((AufActivity) getActivity()).loadGoogleAnalytics();
        }
    }

    /**
     * Runs after view injection, and again from onRefresh and from initForum's callback. ENQUEUE
     * always posts to the main thread, so calls made from background listeners never touch views
     * directly.
     */
    @AfterViews
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void resetView() {
        // The adapter constructor needs a SmartActivityBase; any other host gets only an error
        // message and no content.
        if (getActivity() != null && getActivity() instanceof SmartActivityBase) {

            adapter = new ResponseRecyclerAdapter(getContext(), getActivity(), revertOrder, (SmartActivityBase) getActivity());
            adapter.setThread(thread);
            // The adapter is marked ready for the forum only when the forum has a positive smart
            // page id. Otherwise it waits for initForum or for a web result.
            if (forum != null && forum.getSmartPageId() > 0) {
                adapter.setForum(forum);
                adapter.setSmartReady(true);
            }
            // The bottom loading cell is used only in normal order; reversed mode relies on the
            // lazy cell instead.
            adapter.setShouldDisplayLoadingCell(!revertOrder);
            onLazyCellClickListener = new ResponseRecyclerAdapter.OnLazyCellClickListener() {
                @Override
                public void onClick(View v) {
                    loadContent();
                }
            };
            adapter.setOnAddFavoriteListener(this);
            // Clearing both values makes the following loadContent start again from the first page
            // instead of continuing an earlier pagination.
            isLoading = false;
            linkInfo = null;
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(adapter);
            // The reverseLayout argument follows revertOrder, so position 0 sits at the bottom
            // edge in reversed mode.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, revertOrder);
            recyclerView.setLayoutManager(layoutManager);

            // The measured width exists only after a layout pass, so the read is posted. The null
            // checks cover a view or adapter that is gone by the time it runs.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null && adapter != null) {
                        adapter.setListViewWidth(recyclerView.getMeasuredWidth());
                    }
                }
            });
            notifyDataSetChanged();
            // Existing listeners are removed first, so repeated resets do not stack several
            // listeners that would each start a load when the end is reached.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerViewScrollListener() {
                    @Override
                    public void endReached() {
                        // In reversed mode, reaching the end never pages; older responses come
                        // only from a tap on the lazy cell.
                        if (!revertOrder) {
                            loadContent();
                        }
                    }
            });

            swipeRefreshLayout.setOnRefreshListener(this);

            //Charge le contenu du feed
            loadContent();
        } else {
            Log.e("AUFCOM", "Activity that hold this fragment have to implements SmartActivityBase");
            AufAppMsg.showDefaultErrorText(getContext(), getView());
        }
    }

    /**
     * Resolves the forum in one of three ways. When only forumId is known, it fetches the forum
     * asynchronously and, on success, optionally resolves the thread and rebuilds the view. When a
     * forum object was given, it swaps it for the cached copy with the same identifier. With
     * neither, it shows an error.
     */
    private void initForum(final boolean shouldUpdateThread, final boolean shouldLoadContentOnComplete) {
        //Cas où l'on a fourni un forumId en arguments
        if (forum == null && forumId >= 0) {
            ForumDataManager.getForum(getContext(), forumId, new ModelPhpReceptionListener<Forum>() {
                @Override
                public void onReceptionCompleted(Forum receivedObject, DataSource dataSource) {
                    // A null forum is ignored without any message, so the view stays empty.
                    if (receivedObject != null) {
                        forum = receivedObject;
                        if (adapter != null) {
                            adapter.setForum(forum);
                            adapter.setSmartReady(true);
                        }
                        if (shouldUpdateThread) {
                            initThread(shouldLoadContentOnComplete);
                        }
                        if (shouldLoadContentOnComplete) {
                            // resetView calls loadContent again, which now finds the forum set and
                            // goes on to request responses.
                            resetView();
                        }
                    }
                }

                @Override
                public void onReceptionFailed(String errorCode, DataSource dataSource) {
                    Log.e("AUFCOM", "Error: Impossible to retrieve forum");
                    if (getActivity() != null) {
                        AufAppMsg.showDefaultErrorText(getContext(), getView());
                    }
                }

                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {

                }
            });
            //Cas où l'on a fourni le forum "entier" en arguments
        } else if (forum != null) {
            // The forum argument only supplies its identifier; the instance actually used is the
            // one read back from the cache.
            forumId = forum.getIdentifier();
            forum = ForumDataManager.getForumFromCache(getContext(), forumId);
            if (adapter != null) {
                adapter.setForum(forum);
                adapter.setSmartReady(true);
            }
            if (shouldUpdateThread) {
                initThread(shouldLoadContentOnComplete);
            }
        } else {
            Log.e("AUFCOM", "No forum or forum ID provided. Impossible to retrieve data");
            if(getActivity() != null) {
                AufAppMsg.showDefaultErrorText(getContext(), getView());
            }
        }
    }

    /**
     * Fetches the thread when only threadId is known. isLoading is raised for the duration, so
     * tryStartLoading refuses page requests until the thread has arrived.
     */
    private void initThread(final boolean shouldLoadContentOnComplete) {
        if (thread == null && threadId >= 0) {
            //Récupère l'entité Thread via son id
            if (forum == null) {
                initForum(true, shouldLoadContentOnComplete);
            }
            isLoading = true;
            // The listener can report more than once, distinguished by dataSource. Only the first
            // non-null thread clears isLoading and, if requested, starts loadContent; later
            // results just refresh the adapter's copy.
            ThreadDataManager.getThread(getContext(), forum, threadId, new ModelPhpReceptionListener<Thread>() {
                @Override
                public void onReceptionCompleted(Thread receivedObject, DataSource dataSource) {
                    if (receivedObject != null) {
                        final boolean firstThread = thread == null;
                        thread = receivedObject;
                        if (adapter != null) {
                            adapter.setThread(thread);
                        }
                        notifyDataSetChanged();
                        if (firstThread) {
                            isLoading = false;
                            if (shouldLoadContentOnComplete) {
                                loadContent();
                            }
                        }
                    } else if (thread == null && dataSource == DataSource.WEB) {
                        isLoading = false;
                        //Erreur
                        Log.e("AUFCOM", "Error: Impossible to retrieve the thread");
                        if (getActivity() != null) {
                            AufAppMsg.showDefaultErrorText(getContext(), getView());
                        }
                    }
                }

                @Override
                public void onReceptionFailed(String errorCode, DataSource dataSource) {
                    // Same rule as a null result: a cache failure, or a failure after a thread is
                    // already known, is ignored.
                    if (dataSource == DataSource.WEB && thread == null) {
                        isLoading = false;
                        //Erreur
                        Log.e("AUFCOM", "Error: Impossible to retrieve the thread");
                        if (getActivity() != null) {
                            AufAppMsg.showDefaultErrorText(getContext(), getView());
                        }
                    }
                }

                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {

                }
            });
        } else if (thread != null && adapter != null) {
            adapter.setThread(thread);
            notifyDataSetChanged();
        } else {
            Log.e("AUFCOM", "Error: No thread and no threadId provided. Impossible to retrieve data");
            if(getActivity() != null) {
                AufAppMsg.showDefaultErrorText(getContext(), getView());
            }
        }
    }

    /**
     * Reversed mode only. Requests the thread's first response page from the web to learn whether
     * older responses exist beyond what the cache showed, and stores the pagination links for
     * later backward loads.
     */
    private void initLazyInfo() {
        //On va déterminer si le dernier elem inserré est bien le dernier de la liste via la linkInfo
        if (revertOrder && thread != null) {
            ResponseDataManager.getResponses(getContext(), thread, new ModelPhpReceptionListener<List<Response>>() {
                @Override
                public void onReceptionCompleted(List<Response> receivedObject, DataSource dataSource) {
                    // If the web page does not contain the user's new response, older responses
                    // remain, so the lazy cell is shown at lazyLoadingCellPosition. The contains
                    // check relies on Response equality.
                    if (dataSource == DataSource.WEB && adapter != null && receivedObject != null && !receivedObject.contains(userNewResponse) && adapter != null) {
                        adapter.setShouldDisplayLazyCell(true, lazyLoadingCellPosition, onLazyCellClickListener);
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onReceptionFailed(String errorCode, DataSource dataSource) {
                    Log.e("AUFCOM", "Failed to retrieve lazy info links: " + errorCode);
                }

                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {
                    ResponseFragment.this.linkInfo = linkInfo;
                    // The previous URL is overwritten with the last URL, which gives loadContent's
                    // reversed branch the previous URL it requires to request another page.
                    ResponseFragment.this.linkInfo.setPreviousUrl(ResponseFragment.this.linkInfo.getLastUrl());
                    // When the adapter already holds every item, the lazy cell is hidden; for
                    // example 35 responses held out of 35 total.
                    if (adapter != null && linkInfo != null && adapter.getResponseCount() == linkInfo.getTotalItems()) {
                        adapter.setShouldDisplayLazyCell(false, -1, null);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Adapter changes must happen on the main thread, and onReceptionCompleted, which calls this,
     * can run from background callbacks.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void addResponses(List<Response> responseList) {
        adapter.addResponses(responseList);
        notifyDataSetChanged();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs on a background thread. Each call advances one step: it resolves a missing thread, then
     * a missing forum, and only then requests a page, so several calls may be needed before
     * responses appear.
     */
    @Background
    protected void loadContent() {
        if (thread == null) {
            //Récupère l'entité Thread via son id
            initThread(true);
        } else {
            // A forum embedded in the thread is used directly only if it has a smart page id.
            // Otherwise only its id is kept, so initForum fetches the full forum.
            if (forum == null && thread.getForum() != null) {
                if (thread.getForum().getSmartPageId() > 0) {
                    forum = thread.getForum();
                } else {
                    forumId = thread.getForumId();
                }
            } else if (forum == null && thread.getForumId() > 0) {
                forumId = thread.getForumId();
            }

            adapter.setThread(thread);

            //Cas où l'on a pas encore le forum car non fourni en arguments
            if (forum == null) {
                // With shouldLoadContentOnComplete true, initForum calls resetView once the forum
                // arrives, and that call re-enters loadContent with the forum set.
                initForum(false, true);
            } else {
                // If another request holds isLoading, this call does nothing; scroll or tap
                // triggers that arrive during a load are dropped rather than queued.
                if (tryStartLoading()) {
                    //On lance la requête de liens uniquement au premier appel
                    if (linkInfo == null) {
                        //Récupère le contenu
                        if (!revertOrder) {
                            ResponseDataManager.getResponses(getContext(), thread, new ModelPhpReceptionListener<List<Response>>() {
                                @Override
                                public void onReceptionCompleted(List<Response> receivedObject, DataSource dataSource) {
                                    ResponseFragment.this.onReceptionCompleted(receivedObject, dataSource);
                                    ResponseFragment.this.notifyDataSetChanged();
                                }

                                @Override
                                public void onReceptionFailed(String errorCode, DataSource dataSource) {
                                    ResponseFragment.this.onReceptionFailed(errorCode, dataSource);
                                }

                                @Override
                                public void onLinkInfoReady(LinkInfo linkInfo) {
                                    ResponseFragment.this.onLinkInfoReady(linkInfo);
                                }
                            });

                        } else {
                            // Reversed mode first shows everything cached for the thread, then
                            // initLazyInfo checks the web for responses not yet seen.
                            ResponseDataManager.getAllResponsesFromCache(getContext(), thread, new ModelPhpReceptionListener<List<Response>>() {
                                @Override
                                public void onReceptionCompleted(List<Response> receivedObject, DataSource dataSource) {
                                    // The lazy cell goes on the last cached row: 8 cached
                                    // responses put it at index 7, and an empty list gives -1.
                                    lazyLoadingCellPosition = receivedObject.size() - 1;
                                    ResponseFragment.this.onReceptionCompleted(receivedObject, dataSource);
                                    if (recyclerView != null) {
                                        recyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // With reverseLayout, position 0 is the bottom edge,
                                                // so this brings the first item into view once the
                                                // new rows are laid out.
                                                recyclerView.scrollToPosition(0);
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                    initLazyInfo();
                                }

                                @Override
                                public void onReceptionFailed(String errorCode, DataSource dataSource) {
                                    ResponseFragment.this.onReceptionFailed(errorCode, dataSource);
                                }

                                @Override
                                public void onLinkInfoReady(LinkInfo linkInfo) {
                                    ResponseFragment.this.onLinkInfoReady(linkInfo);
                                }
                            });
                        }

                        //Dans le cas où on a déjà récupéré les liens, cela signifie qu'on veut charger le bloc suivant (pagination classique en revertOrder:false)
                    } else if (revertOrder && linkInfo.getPreviousUrl() != null || !revertOrder && linkInfo.getNextUrl() != null) {

                        //Cas du revertOrder:true
                        if (revertOrder && linkInfo.getPreviousUrl() != null) {
                            // Requests 20 responses per page, the same number as the default lazy
                            // cell position.
                            ResponseDataManager.getResponses(getContext(), thread, linkInfo.getPreviousPage(), 20,
                                    new ModelPhpReceptionListener<List<Response>>() {
                                        @Override
                                        public void onReceptionCompleted(List<Response> receivedObject, DataSource dataSource) {
                                            // Only web results are added here; a cached answer for
                                            // this page is ignored and leaves isLoading raised
                                            // until the web result arrives.
                                            if (recyclerView != null && adapter != null && dataSource == DataSource.WEB) {
                                                adapter.addResponses(receivedObject);
                                                isLoading = false;
                                                if (swipeRefreshLayout != null) {
                                                    swipeRefreshLayout.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (swipeRefreshLayout != null) {
                                                                swipeRefreshLayout.setRefreshing(false);
                                                            }
                                                        }
                                                    });
                                                }
                                                // The lazy cell stays visible until the adapter's
                                                // count equals the total reported by the link info.
                                                if (linkInfo != null && adapter.getResponseCount() == linkInfo.getTotalItems()) {
                                                    adapter.setShouldDisplayLazyCell(false, -1, null);
                                                } else {
                                                    adapter.setShouldDisplayLazyCell(true, lazyLoadingCellPosition, onLazyCellClickListener);
                                                }
                                                notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onReceptionFailed(String errorCode, DataSource dataSource) {
                                            ResponseFragment.this.onReceptionFailed(errorCode, dataSource);
                                        }

                                        @Override
                                        public void onLinkInfoReady(LinkInfo linkInfo) {
                                            ResponseFragment.this.onLinkInfoReady(linkInfo);
                                        }
                                    });

                            //Cas du revertOrder:false
                        } else if (!revertOrder && linkInfo.getNextUrl() != null) {
                            ResponseDataManager.getResponses(getContext(), thread, linkInfo.getNextPage(), 20,
                                    new ModelPhpReceptionListener<List<Response>>() {
                                        @Override
                                        public void onReceptionCompleted(List<Response> receivedObject, DataSource dataSource) {
                                            ResponseFragment.this.onReceptionCompleted(receivedObject, dataSource);
                                            ResponseFragment.this.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onReceptionFailed(String errorCode, DataSource dataSource) {
                                            ResponseFragment.this.onReceptionFailed(errorCode, dataSource);
                                        }

                                        @Override
                                        public void onLinkInfoReady(LinkInfo linkInfo) {
                                            ResponseFragment.this.onLinkInfoReady(linkInfo);
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }

    /**
     * Synchronized test-and-set: loadContent runs on background threads and can be started at the
     * same time by a scroll and a tap, and only one of them may claim the load.
     */
    private synchronized boolean tryStartLoading() {
        if (isLoading) {
            return false;
        }
        isLoading = true;
        return true;
    }

    /**
     * Enqueued on the main thread so any background callback can call it; it does nothing if no
     * adapter exists yet.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void notifyDataSetChanged() {
        if(adapter != null) {
            adapter.smartNotifyDataSetChanged();
        }
    }

    /**
     * Stores the latest links and hides the loading cell when no further page exists in the
     * current direction: no next URL in normal order, or no previous URL in reversed order.
     */
    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {
        this.linkInfo = linkInfo;
        //On s'assure qu'il y a quelque chose de chargeable sinon on masque la cellule de chargement
        //On gère les deux cas selon la direction de chargement (liste normale ou ré-ordonnée)
        if (adapter != null && (this.linkInfo.getNextUrl() == null && !revertOrder || this.linkInfo.getPreviousUrl() == null && revertOrder)) {
            adapter.setShouldDisplayLoadingCell(false);
            notifyDataSetChanged();
        }
    }

    /**
     * Shared completion path for page loads. A null list is only logged and leaves isLoading
     * unchanged. A list is appended, the loading flag is cleared, and the refresh spinner is
     * stopped.
     */
    @Override
    public void onReceptionCompleted(List<Response> receivedObject, DataSource dataSource) {
        if (receivedObject == null) {
            Log.w("AUFCOM", "No object received from feed. Nothing to show");
        } else {
            addResponses(receivedObject);
            isLoading = false;
            if (swipeRefreshLayout != null) {
                // The spinner is stopped in a posted runnable because this method can run off the
                // main thread.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }

            // The adapter becomes ready only after web data, not after cached data.
            if (adapter != null && dataSource == DataSource.WEB) {
                adapter.setSmartReady(true);
            }

            //Si une dernière réponse lue est connue, on la remplace par la dernière réponse reçue
            if (thread != null && thread.getLastReadResponseId() > 0 && receivedObject.size() > 0) {
                thread.setLastReadResponseId(receivedObject.get(receivedObject.size() - 1).getResponseId());
                User user = LoginHelper.getUserStoredInfos(getContext());
                if (user != null) {
                    Log.e("AUFCOM", "Smart PATCH ON ");
                    ThreadDataManager.addThreadToFavorite(getContext(), thread, user, null);
                }
            }
        }
    }

    /**
     * Also used by the page listeners in loadContent; it releases isLoading so the next scroll or
     * tap can retry.
     */
    @Override
    public void onReceptionFailed(String errorCode, DataSource dataSource) {
        Log.e("AUFCOM", "An error occurred while retrieving responses: " + errorCode);
        AufAppMsg.showDefaultErrorText(getContext(), getView());
        isLoading = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Clears the adapter and the thread's stored responses, drops the pagination links and
     * rebuilds the view. The stored responses are deleted before resetView, so the reload starts
     * from an empty store.
     */
    @Override
    public void onRefresh() {
        if (adapter != null) {
            adapter.clear();
            notifyDataSetChanged();
            adapter.setSmartReady(false);
        }
        try {
            if (thread != null) {
                application.responseDao.clear(getContext(), thread);
            }
        } catch (SQLException e) {
            Log.e("AUFCOM", "Error while clearing response cache");
        }
        linkInfo = null;
        // A refresh always returns to normal order, whatever revertOrder was given as an argument.
        revertOrder = false;
        resetView();
    }

    /**
     * Chooses the added or removed message from addedToFavorite, then refreshes rows so the
     * favorite state shown matches.
     */
    @Override
    public void onAddFavoriteRequestCompleted(Thread thread, boolean addedToFavorite) {
        Snackbar.make(recyclerView, addedToFavorite ? R.string.message_bien_ajoute_au_favoris : R.string.message_bien_supprime_des_favoris, Snackbar.LENGTH_SHORT).show();
        notifyDataSetChanged();
    }

    /**
     * A failed favorite request only shows a generic error; no adapter state is changed.
     */
    @Override
    public void onAddFavoriteRequestFail() {
        Snackbar.make(recyclerView, R.string.internal_error, Snackbar.LENGTH_SHORT).show();
    }
}
