/*
 * Shows the forums in a RecyclerView with pull-to-refresh and hands taps up to the hosting
 * activity. resetView builds an adapter, starts the load through ForumDataManager and attaches the
 * adapter. Results come back through onReceptionCompleted or onReceptionFailed, which feed the
 * adapter and stop the spinner. A pull to refresh deletes the stored forums, sets needFullRefresh
 * and calls resetView again, so each refresh builds a new adapter. The host must extend
 * SmartActivityBase, and forum taps reach it only if it implements ForumSelectionListener.
 */
package com.calvifen.community.controller.forum;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.forum.adapter.ForumRecyclerAdapter;
import com.calvifen.community.controller.forum.listener.ForumSelectionListener;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.ForumDataManager;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.view.AufSwipeRefreshLayout;
import com.calvifen.community.view.recyclerview.decoration.DividerItemDecoration;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_theme_list)
public class ForumListFragment extends Fragment implements ModelPhpReceptionListener<List<Forum>>, SwipeRefreshLayout.OnRefreshListener, ForumSelectionListener {

    protected SmartInfo smartInfo;
    @ViewById(R.id.listView)
    protected RecyclerView recyclerView;
    @ViewById(R.id.swipeRefreshLayout)
    protected AufSwipeRefreshLayout swipeRefreshLayout;

    protected ForumSelectionListener forumSelectionListener;
    protected ForumRecyclerAdapter adapter;
    /**
     * Set by onRefresh and cleared by the next reception callback, success or failure; when it is
     * set, onReceptionCompleted also drops smartInfo.
     */
    protected boolean needFullRefresh = false;
    @FragmentArg
    protected Forum selectedForum;
    @App
    protected AufApplication application;
    @FragmentArg
    protected boolean startedFromLink = false;


    @Override
    public void onResume() {
        super.onResume();
        sendGoogleAnalytics();
        if (getActivity() != null) {
            getActivity().setTitle(R.string.forums);
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.initColors();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener leaves forumSelectionListener null; taps
        // then only stop the spinner and redraw the list.
        if (context != null && context instanceof ForumSelectionListener) {
            forumSelectionListener = (ForumSelectionListener) context;
        }
    }

    @AfterViews
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void resetView() {
        // Without a SmartActivityBase host no adapter is built, no load is started, and an error
        // message is shown instead.
        if (getActivity() != null && getActivity() instanceof SmartActivityBase) {

            adapter = new ForumRecyclerAdapter(getContext(), false, (SmartActivityBase) getActivity(), this);
            adapter.setSelectedForum(selectedForum);

            // Get the recyclerView width when it will be set
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null && adapter != null) {
                        adapter.setListViewWidth(recyclerView.getMeasuredWidth());
                    }
                }
            });

            // Setup Layout manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // resetView runs again on every refresh: the divider is added only once.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));
            }

            // The spinner is turned on before the load starts and off when data arrives, or when a
            // web load fails.
            updateSwipeLayout(true);
            ForumDataManager.getListForum(application, this);

            // Set the adapter to the recycler view
            recyclerView.setAdapter(adapter);

            getActivity().setTitle(R.string.forums);
        } else {
            Log.e("AUFCOM", "Activity that hold this fragment have to implements SmartActivityBase");
            AufAppMsg.showDefaultErrorText(getContext(), getView());
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setSelectedForum(Forum forum) {
        this.selectedForum = forum;
        if (adapter != null) {
            adapter.setSelectedForum(forum);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onReceptionCompleted(List<Forum> list, DataSource dataSource) {
        // On the first result after a refresh, the adapter is redrawn and smartInfo is dropped
        // before the new data is added.
        if (needFullRefresh) {
            adapter.notifyDataSetChanged();
            smartInfo = null;
        }
        needFullRefresh = false;

        if (list != null && adapter != null) {
            // The second argument tells the adapter whether the data came from the web.
            // setSmartReady below is likewise true only for web data, so cached data leaves it
            // off.
            adapter.addForums(list, dataSource.equals(DataSource.WEB));
            adapter.notifyDataSetChanged();
            updateSwipeLayout(false);
            updateAdapter();

            if (getActivity() != null && getActivity() instanceof AufActivity) {
                ((AufActivity) getActivity()).setGoogleAnalyticsScreen("forum_list");
            }

            // Notify adapter that a data (from web) was displayed here
            adapter.setSmartReady(dataSource == DataSource.WEB);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateAdapter() {
        adapter.smartNotifyDataSetChanged();
    }

    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void updateSwipeLayout(boolean state) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(state);
        }
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onReceptionFailed(String error, DataSource dataSource) {
        needFullRefresh = false;
        AufAppMsg.showDefaultErrorText(getContext(), getView());
        // The spinner stops only when a web load fails; a failed cache read leaves it running.
        if (swipeRefreshLayout != null && dataSource == DataSource.WEB) {
            updateSwipeLayout(false);
        }
    }

    protected void sendGoogleAnalytics() {
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity) getActivity()).setGoogleAnalyticsScreen("forum_list");
            ((AufActivity) getActivity()).loadGoogleAnalytics();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void onRefresh() {
        GoogleAnalyticsHelper.sendEvent(application, "forum_list_action",
                "refresh", "forum_list");

        if (adapter != null) {
            adapter.setSmartReady(false);
        }
        // The flag is set and the forums held by the application's forumDao are deleted before
        // resetView builds a fresh adapter and requests the list again.
        needFullRefresh = true;
        updateSwipeLayout(true);
        application.forumDao.deleteAll();

        resetView();
    }

    @Override
    public void onForumSelected(Forum forum) {
        if(swipeRefreshLayout != null) {
            updateSwipeLayout(false);
        }
        if (forumSelectionListener != null) {
            forumSelectionListener.onForumSelected(forum);
        }
        // The list is redrawn in a posted runnable, after the host has handled the selection.
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

}
