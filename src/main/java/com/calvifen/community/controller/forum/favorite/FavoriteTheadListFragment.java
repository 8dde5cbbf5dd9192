/*
 * Shows the user's favorite threads in a RecyclerView and removes a thread from favorites when its
 * row is swiped left or right, offering an undo. resetView rebuilds the adapter, layout manager,
 * swipe helper and scroll listener, then calls loadContent, which returns early when
 * startLoading() reports false and otherwise picks a cache lookup, a computed page or the next
 * page from linkInfo. A swipe records the thread and its position, and
 * onAddFavoriteRequestCompleted then drops it from the adapter and shows a snackbar whose action
 * re-adds it at that position.
 */
package com.calvifen.community.controller.forum.favorite;

import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartRecyclerAdapter;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.forum.ThreadListFragment;
import com.calvifen.community.controller.forum.adapter.ThreadRecyclerAdapter;
import com.calvifen.community.controller.forum.listener.ThreadFavoriteClickListener;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.RecyclerViewScrollListener;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.ForumDataManager;
import com.calvifen.community.model.datamanager.ThreadDataManager;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.LinkInfo;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment(R.layout.fragment_thread_list)
public class FavoriteTheadListFragment extends ThreadListFragment {

    /**
     * Snapshot taken on each swipe by a logged-in user and read when the removal result arrives to
     * build the undo action.
     */
    private com.calvifen.community.model.entity.Thread lastRemovedThead;
    private int lastRemovedPosition;

    /**
     * Passed unchanged to every ThreadDataManager call in loadContent.
     */
    @FragmentArg
    protected boolean isMyMessage = false;

    /**
     * Kept so the undo callback can dismiss it; each new message replaces the reference.
     */
    private Snackbar confirmationSnackBar;
    /**
     * Held so resetView can detach the previous helper before attaching a new one; without that,
     * repeated resets would stack helpers and one swipe would be handled several times.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Held for the same reason as the helper: removed before re-adding so the end of the list does
     * not trigger loadContent more than once per scroll.
     */
    private RecyclerViewScrollListener scrollListener;

    @Override
    protected void resetView() {
        // Check if forum or adapter is null.

        if(adapter != null) {
            adapter = null;
        }

        // Exits before recyclerView is touched, leaving adapter null.
        if(getActivity() == null || !(getActivity() instanceof SmartActivityBase)) {
            Log.e("AUFCOM", "Activity that hold this fragment have to implements SmartActivityBase");
            AufAppMsg.showDefaultErrorText(getContext(), getView());
            return;
        }

        if(forum == null) {
            Log.e("AUFCOM", "Forum should never be null. Impossible to load content in the view");
            return;
        }

        // Example: smart page id 0 with identifier 12 triggers a cache lookup for forum 12; a
        // cache miss keeps the current forum.
        if(forum.getSmartPageId() == 0 && forum.getIdentifier() >= 0) {
            // No smart page id: try to get the forum from the forum cache instead
            Forum cachedForum = ForumDataManager.getForumFromCache(getContext(), forum.getIdentifier());
            if(cachedForum != null) {
                forum = cachedForum;
            }
        }

        // Create the adapter
        adapter = new ThreadRecyclerAdapter(getActivity(), forum, isSelectorMode, threadSelectionListener, this, getActivity(), (SmartActivityBase) getActivity());
        adapter.setShouldDisplayLoadingCell(true);
        adapter.setSelectedThread(selectedThread);
        // Set the width once the recyclerView has been measured
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Read inside post so it runs after layout; before measurement the width would
                // still be 0.
                adapter.setListViewWidth(recyclerView.getMeasuredWidth());
            }
        });

        // Disable change animations
        if(recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Swipe left or right only, no drag
        ItemTouchHelper.SimpleCallback recycleViewSwipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // No drag support: move requests are always refused.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Only SmartViewHolder rows carry the smart position needed below; any other
                // holder is ignored.
                if(!(viewHolder instanceof SmartRecyclerAdapter.SmartViewHolder)) {
                    return;
                }

                if(!LoginHelper.isUserLoggedIn(getContext())) {
                    confirmationSnackBar = AufAppMsg.showActionText(getContext(), recyclerView, getString(R.string.ajout_discussion_connexion), getString(R.string.se_connecter), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LoginHelper.showLoginPopup((AufActivity) getActivity(), true);
                        }
                    });
                    // Nothing was removed, so rebinding the row brings the swiped-away view back.
                    adapter.notifyItemChanged(viewHolder.getAdapterPosition());
                    return;
                }

                // This position is used both to look up the thread now and to reinsert it on undo.
                lastRemovedPosition = ((SmartRecyclerAdapter.SmartViewHolder) viewHolder).getSmartAdapterPosition();
                lastRemovedThead = adapter.getItem(lastRemovedPosition);

                if(lastRemovedThead != null) {
                    ThreadFavoriteClickListener removeToFavoriteListener = new ThreadFavoriteClickListener(getContext(), lastRemovedThead);
                    // The fragment receives the result through onAddFavoriteRequestCompleted,
                    // which performs the actual list removal.
                    removeToFavoriteListener.setListener(FavoriteTheadListFragment.this);
                    removeToFavoriteListener.removeFomFavorite(recyclerView);
                } else {
                    adapter.notifyItemChanged(viewHolder.getAdapterPosition());
                    AufAppMsg.showDefaultErrorText(getContext(), getView());
                }
            }
        };

        // Detaching with null releases the old helper's hold on the RecyclerView.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(recycleViewSwipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerViewScrollListener() {
            @Override
            public void endReached() {
                // Reaching the end asks for another page; loadContent still passes through
                // startLoading first.
                loadContent();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Cleared before the first load because the new adapter starts empty.
        isLoading = false;

        loadContent();

        // Registered last, after the first load has been started.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void loadContent() {
        if(!startLoading()) {
            return;
        }

        if(linkInfo == null) {
            // Selector mode with a selected thread not yet in the adapter (position below 0):
            // search the cached favorites first.
            if (isSelectorMode && selectedThread != null && adapter != null && adapter.getThreadPosition(selectedThread) < 0) {
                ThreadDataManager.getAllFavoriteThreadsFromCache(getContext(), forum, isMyMessage, new ModelPhpReceptionListener<List<com.calvifen.community.model.entity.Thread>>() {
                    @Override
                    public void onLinkInfoReady(LinkInfo linkInfo) {
                    }

                    @Override
                    public void onReceptionCompleted(List<com.calvifen.community.model.entity.Thread> threadList, DataSource dataSource) {
                        addThread(threadList, dataSource);
                        // If thread selected is in threadList then scroll to it  :
                        if (isSelectorMode && adapter != null && recyclerView != null && selectedThread != null && threadList.contains(selectedThread)) {
                            // Scrolling is posted so it runs after the added items are laid out;
                            // the null checks repeat because the view may be torn down in between.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null && recyclerView != null && selectedThread != null) {
                                        int position = adapter.getThreadPosition(selectedThread);
                                        recyclerView.scrollToPosition(position);
                                    }
                                }
                            });
                        }
                        isLoading = false;
                    }

                    @Override
                    public void onReceptionFailed(String error, DataSource dataSource) {
                        // Cache failed: request the favorite threads instead
                        if (application != null && forum != null){
                            // On fallback this fragment becomes the listener, so isLoading is left
                            // for its reception callbacks to reset.
                            ThreadDataManager.getFavoriteThreads(application, forum, isMyMessage, FavoriteTheadListFragment.this);
                        } else {
                            isLoading = false;
                        }
                    }
                });
            } else if(isSelectorMode && selectedThread != null && adapter != null) {
                // Load the page following the threads already in the adapter (20 threads per page)
                // Pages are 1-based, as in ThreadListFragment.
                int pageToLoad = adapter.getItemCount() / 20 + 1;

                // Example: 45 items in the adapter gives 45 / 20 + 1 = 3, so page 3 of size 20 is
                // requested.
                ThreadDataManager.getFavoriteThreads(application, forum, isMyMessage, pageToLoad, 20, this);
            } else {
                // First load with no page information.
                ThreadDataManager.getFavoriteThreads(application, forum, isMyMessage, this);
            }
        } else {
            // if nextUrl is not null load it
            if(linkInfo.getNextUrl() != null) {
                // Requests the page named by linkInfo with size 20; when getNextUrl() is null no
                // request is made here.
                ThreadDataManager.getFavoriteThreads(application, forum, isMyMessage, linkInfo.getNextPage(), 20, this);
            }
        }
    }

    @Override
    protected void sendGoogleAnalytics() {
        // Only an AufActivity host records the screen name and sends the analytics.
        if(getActivity() == null || !(getActivity() instanceof AufActivity)) {
            return;
        }

        ((AufActivity) getActivity()).setGoogleAnalyticsScreen("my_favorite_discussion_list");
        ((AufActivity) getActivity()).loadGoogleAnalytics();
    }

    @Override
    public void onAddFavoriteRequestCompleted(com.calvifen.community.model.entity.Thread thread, boolean addedToFavorite) {
        // Removes by thread identity rather than by the swiped position.
        adapter.removeThread(thread);

        // The full refresh is deferred to the RecyclerView's message queue instead of running
        // inside this callback.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.smartNotifyDataSetChanged();
            }
        });

        // Undo action: add the removed thread back to favorites and to the list
        final com.calvifen.community.model.entity.Thread removedThread = lastRemovedThead;
        final int removedPosition = lastRemovedPosition;
        ThreadFavoriteClickListener addToFavoriteListener = new ThreadFavoriteClickListener(getContext(), removedThread);
        addToFavoriteListener.setListener(new ThreadFavoriteClickListener.OnAddFavoriteListener() {
            @Override
            public void onAddFavoriteRequestCompleted(com.calvifen.community.model.entity.Thread thread, boolean addedToFavorite) {
                // The undo result may arrive off the main thread, so the list change is posted to
                // the RecyclerView.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The thread and position are captured when the snackbar is shown, so a
                        // later swipe does not change what gets restored.
                        adapter.addThread(removedPosition, removedThread);
                        // A full notify is used because the reinsert position may have shifted
                        // since the removal.
                        adapter.notifyDataSetChanged();
                        if(confirmationSnackBar != null) {
                            confirmationSnackBar.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAddFavoriteRequestFail() {
                // Nothing to do
            }
        });

        // Tapping the action triggers addToFavoriteListener, which re-adds the favorite; the
        // snackbar is stored so that listener can dismiss it afterwards.
        confirmationSnackBar = AufAppMsg.showActionText(getContext(), getView(), getString(R.string.message_bien_supprime_des_favoris), getString(R.string.annuler), addToFavoriteListener);
    }
}
