/*
 * Shows a forum's threads in a paged RecyclerView with pull-to-refresh, swipe-to-toggle favorites
 * and loading on scroll to the end. resetView rebuilds the adapter and its listeners, then starts
 * loadContent. loadContent, gated by the isLoading flag through startLoading, asks for the whole
 * cached list, a computed page, the first page or the linkInfo next page. Replies come back
 * through onReceptionCompleted or onReceptionFailed, which add rows, clear isLoading and stop the
 * refresh spinner. onLinkInfoReady stores the paging data, and onRefresh clears the list, deletes
 * the forum's stored threads, drops linkInfo and rebuilds.
 */
package com.calvifen.community.controller.forum;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.forum.adapter.ThreadRecyclerAdapter;
import com.calvifen.community.controller.forum.listener.ThreadFavoriteClickListener;
import com.calvifen.community.controller.forum.listener.ThreadSelectionListener;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.RecyclerViewScrollListener;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.helper.view.FavoriteSwipableRecyclerViewTouchListener;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.ForumDataManager;
import com.calvifen.community.model.datamanager.ThreadDataManager;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Thread;
import com.calvifen.community.view.AufSwipeRefreshLayout;
import com.calvifen.community.view.recyclerview.decoration.DividerItemDecoration;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_thread_list)
public class ThreadListFragment extends Fragment implements ModelPhpReceptionListener<List<com.calvifen.community.model.entity.Thread>>,
        SwipeRefreshLayout.OnRefreshListener, ThreadFavoriteClickListener.OnAddFavoriteListener {

    /**
     * Page size used when asking for a page; with 40 rows loaded, the selector-mode request asks
     * for page 40/20+1 = 3.
     */
    protected static final int ITEM_PER_PAGE = 20;
    /**
     * Null until onLinkInfoReady; while null, loadContent takes a first-load path instead of the
     * next-page path. onRefresh resets it.
     */
    protected LinkInfo linkInfo;
    protected ThreadRecyclerAdapter adapter;
    /**
     * Read and written from the background loadContent and from the reply callbacks; it is set
     * through the synchronized startLoading.
     */
    protected volatile boolean isLoading = false;
    protected ThreadSelectionListener threadSelectionListener;
    /**
     * The previous swipe and scroll listeners are kept so that the next resetView can remove them
     * before it adds new ones.
     */
    private RecyclerView.OnItemTouchListener swipeTouchListener;
    private RecyclerView.OnScrollListener endScrollListener;

    @FragmentArg
    protected Forum forum;

    @App
    protected AufApplication application;

    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @ViewById(R.id.swipeRefreshLayout)
    protected AufSwipeRefreshLayout swipeRefreshLayout;

    @FragmentArg
    @SuppressWarnings("unused")
    public boolean isSelectorMode = false;

    @FragmentArg
    protected Thread selectedThread;

    @Override
    public void onResume() {
        super.onResume();
        // Title and analytics are set only while attached and with a forum known.
        if (getActivity() != null && forum != null){
            getActivity().setTitle(forum.getTitle());
            sendGoogleAnalytics();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof ThreadSelectionListener){
            threadSelectionListener=((ThreadSelectionListener) context);
            // The adapter may already exist when the fragment attaches, so the listener is passed
            // to it here as well.
            if(adapter!=null){
                adapter.setThreadSelectionListener(threadSelectionListener);
            }
        }

    }

    @AfterViews
    protected void resetView() {
        if (adapter != null) {
            adapter = null;
        }

        // The adapter below casts the activity to SmartActivityBase; with any other activity, an
        // error is shown and no adapter is built or loaded.
        if (getActivity() == null || !(getActivity() instanceof SmartActivityBase)) {
            Log.e("AUFCOM", "Activity that hold this fragment have to implements SmartActivityBase");
            AufAppMsg.showDefaultErrorText(getContext(), getView());
            return;
        }

        // A forum with smartPageId 0 and an identifier of 0 or more is swapped for its cached copy
        // when one exists.
        if (forum != null && forum.getSmartPageId() == 0 && forum.getIdentifier() >= 0) {
            Forum cachedForum = ForumDataManager.getForumFromCache(getContext(), forum.getIdentifier());
            if (cachedForum != null) {
                forum = cachedForum;
            }
        }

        adapter = new ThreadRecyclerAdapter(getActivity(), forum, isSelectorMode, threadSelectionListener,this,
                getActivity(), (SmartActivityBase) getActivity());
        // The loading row stays until onLinkInfoReady reports that there is no next URL.
        adapter.setShouldDisplayLoadingCell(true);
        adapter.setSelectedThread(selectedThread);

        // Posted so the width is read after layout; recyclerView may be gone by the time the
        // runnable runs, hence the null check.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(recyclerView!=null){
                    adapter.setListViewWidth(recyclerView.getMeasuredWidth());
                }
            }
        });

        // With change animations off, notifyDataSetChanged redraws rows in place.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // resetView runs again on every refresh: the divider is added only once.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));
        }

        recyclerView.setAdapter(adapter);
        FavoriteSwipableRecyclerViewTouchListener onSwipeTouchListener=new FavoriteSwipableRecyclerViewTouchListener(getContext(),
                recyclerView, R.id.swipe_foreground, R.id.swipe_background, 1, new FavoriteSwipableRecyclerViewTouchListener.SwipeListener() {
            @Override
            public boolean canSwipe(int position) {
                // Every row can be swiped.
                return true;
            }

            @Override
            public void onDismissedBySwipe(RecyclerView recyclerView, int position) {
                // A guest gets a message with a login action, and no favorite request is sent.
                if(!LoginHelper.isUserLoggedIn(getContext())){
                    AufAppMsg.showActionText(getContext(),recyclerView, getString(R.string.ajout_discussion_connexion),
                            getString(R.string.se_connecter), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginHelper.showLoginPopup((AufActivity) getActivity(),true);
                        }
                    });

                } else {
                    final Thread thread = adapter.getItem(position);
                    // If no thread is at the swiped position, only the generic error is shown.
                    if (thread != null) {
                        ThreadFavoriteClickListener addToFavoriteListener = new ThreadFavoriteClickListener(getContext(), thread);
                        addToFavoriteListener.setListener(ThreadListFragment.this);
                        // a thread with no read response yet is not a favorite
                        if (thread.getLastReadResponseId() <= 0) {
                            addToFavoriteListener.addToFavorite(recyclerView);
                        } else {
                            addToFavoriteListener.removeFomFavorite(recyclerView);
                        }

                    } else {
                        AufAppMsg.showDefaultErrorText(getContext(), getView());
                    }
                }

            }
        });

        // resetView runs again on refresh and on view recreation; removing the old listeners keeps
        // them from stacking up.
        if (swipeTouchListener != null) {
            recyclerView.removeOnItemTouchListener(swipeTouchListener);
        }
        if (endScrollListener != null) {
            recyclerView.removeOnScrollListener(endScrollListener);
        }
        swipeTouchListener = onSwipeTouchListener;
        recyclerView.addOnItemTouchListener(onSwipeTouchListener);
        endScrollListener = new RecyclerViewScrollListener() {

            @Override
            public void endReached() {
                // Reaching the end asks for more; while a request is in flight, startLoading
                // rejects the call.
                loadContent();
            }
        };
        recyclerView.addOnScrollListener(endScrollListener);

        // Forced to false so a request still in flight from before the reset cannot block this
        // fresh load.
        isLoading = false;
        loadContent();

        swipeRefreshLayout.setOnRefreshListener(this);

    }

    /**
     * Stores the selection, then posts a redraw and a smooth scroll to the thread's adapter
     * position.
     */
    public void setSelectedThread(final Thread selectedThread) {
        this.selectedThread = selectedThread;
        if (adapter != null) {
            adapter.setSelectedThread(selectedThread);
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        recyclerView.smoothScrollToPosition(adapter.getThreadPosition(selectedThread));
                    }
                });
            }
        }
    }

    @Background
    protected void loadContent() {
        // Returns at once if a load is already running; each request path clears isLoading in its
        // reply callbacks.
        if (startLoading()) {
            if (linkInfo == null) {
                // Selector mode with a selected thread not yet in the adapter first loads the
                // forum's whole cached list.
                if (forum != null && isSelectorMode && selectedThread != null && adapter != null && adapter.getThreadPosition(selectedThread) < 0){
                    ThreadDataManager.getAllThreadsFromCache(getContext(), forum, new ModelPhpReceptionListener<List<Thread>>() {
                        @Override
                        public void onReceptionCompleted(List<Thread> threadList, DataSource dataSource) {
                            addThread(threadList, dataSource);
                            // Scrolls to the selected thread only once the loaded list contains
                            // it.
                            if (isSelectorMode && adapter != null && recyclerView != null && selectedThread != null && threadList.contains(selectedThread)) {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null && recyclerView != null && selectedThread != null) {
                                            recyclerView.scrollToPosition(adapter.getThreadPosition(selectedThread));
                                        }
                                    }
                                });
                            }
                            isLoading = false;
                        }

                        @Override
                        public void onReceptionFailed(String errorMessage, DataSource dataSource) {
                            // A cache miss falls back to getThreads with this fragment as
                            // listener, whose callbacks then clear isLoading.
                            if(application != null && forum != null){
                                ThreadDataManager.getThreads(application, forum, ThreadListFragment.this);
                            } else {
                                isLoading = false;
                            }
                        }

                        @Override
                        public void onLinkInfoReady(LinkInfo linkInfo) {
                        }
                    });
                }
                else if (isSelectorMode && selectedThread != null && adapter != null) {
                    // Integer division picks the page after the rows already shown; for example,
                    // 25 rows give 25/20+1 = 2.
                    ThreadDataManager.getThreads(application, forum, (adapter.getItemCount() / ITEM_PER_PAGE) + 1, ITEM_PER_PAGE, this);

                } else {
                    // The default first load asks for the forum's threads without a page number.
                    ThreadDataManager.getThreads(application, forum, this);
                }
            } else {
                // With no next URL the last page has been reached, and no request is made.
                if (linkInfo.getNextUrl() != null) {
                    ThreadDataManager.getThreads(application, forum, linkInfo.getNextPage(), ITEM_PER_PAGE, this);
                }
            }
        }
    }

    /**
     * synchronized test-and-set, so two callers cannot both start a load.
     */
    protected synchronized boolean startLoading() {
        if (isLoading) {
            return false;
        }
        isLoading = true;
        return true;
    }

    protected void addThread(List<com.calvifen.community.model.entity.Thread> threadList, final DataSource dataSource) {
        if (recyclerView != null && adapter != null) {
            // The flag passed on is true only for data from DataSource.WEB.
            adapter.addThreads(threadList, dataSource.equals(DataSource.WEB));
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    protected void sendGoogleAnalytics() {
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity) getActivity()).setGoogleAnalyticsScreen("discussion_list");
            ((AufActivity) getActivity()).loadGoogleAnalytics();
        }
    }

    /**
     * ENQUEUE posts the call onto the main thread queue even when the caller is already on the
     * main thread.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    @Override
    public void onReceptionCompleted(List<com.calvifen.community.model.entity.Thread> threadList, DataSource dataSource) {
        // A null list adds nothing; the call only ends loading and stops the spinner.
        if (threadList == null) {
            Log.w("AUFCOM", "No object received from feed. Nothing to show");
            isLoading = false;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }

        } else {
            addThread(threadList, dataSource);
            isLoading = false;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }

            // The adapter is marked smart-ready only after web data arrives, not cached data.
            if(dataSource == DataSource.WEB && adapter != null){
                adapter.setSmartReady(true);
            }
        }
    }

    @Override
    public void onReceptionFailed(String errorMessage, DataSource dataSource) {
        Log.e("AUFCOM", "An error occurred while retrieving threads: " + errorMessage);
        AufAppMsg.showDefaultErrorText(getContext(), getView());
        // Clearing the flag lets the next scroll or refresh try again.
        isLoading = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public synchronized void onLinkInfoReady(LinkInfo linkInfo) {
        this.linkInfo = linkInfo;
        // Once there is no next URL the loading row is hidden; linkInfo is dereferenced here
        // without a null check.
        if (adapter != null && this.linkInfo.getNextUrl() == null) {
            adapter.setShouldDisplayLoadingCell(false);
        }
    }

    @Override
    public void onRefresh() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        if (forum != null) {
            // The forum's stored threads are deleted before the reload.
            application.threadDao.deleteThreads(forum);
        }
        // Cleared before resetView, so loadContent takes a first-load path instead of fetching a
        // next page.
        linkInfo = null;
        resetView();
    }

    @Override
    public void onAddFavoriteRequestCompleted(Thread thread, boolean addedToFavorite) {
        AufAppMsg.showInfoText(getContext(), getView(),getString(addedToFavorite ? R.string.message_bien_ajoute_au_favoris:
                R.string.message_bien_supprime_des_favoris));
        if(getActivity() != null) {
            // The adapter refresh runs on the UI thread through the activity, and is skipped once
            // the fragment is detached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onAddFavoriteRequestFail() {
        // Failures give only a short snackbar anchored to the list.
        Snackbar.make(recyclerView, R.string.internal_error, Snackbar.LENGTH_SHORT).show();
    }
}
