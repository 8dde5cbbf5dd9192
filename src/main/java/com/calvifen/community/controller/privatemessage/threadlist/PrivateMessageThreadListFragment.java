/*
 * Shows the signed-in user's private message threads in a paged list with pull-to-refresh.
 * resetView builds a fresh adapter and scroll listener, then calls loadContent, which runs on a
 * serial background queue and asks MessageThreadDataManager for page 1 or for the next page named
 * by the stored linkInfo. Replies come back through requestListener on the main thread and are
 * dropped if a refresh has replaced the adapter since the request. isLoading blocks overlapping
 * requests and drives the refresh spinner. A delete request reaching onSelectThreadToDelete is
 * confirmed in a dialog and then handed to the host's listener, with this fragment passed as the
 * callback that onThreadDeleted answers.
 */
package com.calvifen.community.controller.privatemessage.threadlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.privatemessage.threadlist.adapter.PrivateMessageThreadListAdapter;
import com.calvifen.community.controller.privatemessage.threadlist.listener.OnMessageThreadListLoadedListener;
import com.calvifen.community.controller.privatemessage.threadlist.listener.PrivateMessageSelectThreadToDeleteListener;
import com.calvifen.community.controller.privatemessage.threadlist.listener.PrivateMessageThreadDeletedListener;
import com.calvifen.community.controller.privatemessage.threadlist.listener.PrivateMessageThreadSelectionListener;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.RecyclerViewScrollListener;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.privatemessage.MessageThreadDataManager;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.MessageThread;
import com.calvifen.community.view.AufSwipeRefreshLayout;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_private_message_list)
public class PrivateMessageThreadListFragment extends Fragment implements ModelPhpReceptionListener<List<MessageThread>>, SwipeRefreshLayout.OnRefreshListener, PrivateMessageThreadDeletedListener, PrivateMessageSelectThreadToDeleteListener {

	/**
	 * Taken from the host context in onAttach; stays null when the host does not implement the
	 * interface.
	 */
	private PrivateMessageThreadSelectionListener privateMessageThreadSelectionListener;
	private PrivateMessageSelectThreadToDeleteListener privateMessageSelectThreadToDeleteListener;

    //Reference to the hosting activity when it listens for the thread list loading
    private OnMessageThreadListLoadedListener onMessageThreadListLoadedListener;

	@ViewById(R.id.recycler_view)
	protected RecyclerView recyclerView;

    @ViewById(R.id.swipeRefreshLayout)
    protected AufSwipeRefreshLayout swipeRefreshLayout;

	@App
    protected AufApplication application;

	@ViewById(R.id.no_data)
	protected TextView noDataTextView;

	/**
	 * Paging state from the last reply. Null means no page has been paged yet, so loadContent asks
	 * for page 1. A non-null value whose next URL is null means the list is complete.
	 */
	protected LinkInfo linkInfo;
	/**
	 * True while a page request is out. It is set on the background queue and cleared on the main
	 * thread by the reply handlers, by onRefresh and by resetView.
	 */
	protected boolean isLoading;
	private RecyclerViewScrollListener scrollListener;
	protected PrivateMessageThreadListAdapter adapter;
	/**
	 * Kept apart from the adapter so that a rebuilt adapter, or one created after
	 * setSelectedThread, can be given the same highlighted thread again.
	 */
	protected MessageThread selectedMessageThread;
	

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity()!=null && getActivity() instanceof AufActivity){
        	((AufActivity)getActivity()).setGoogleAnalyticsScreen("private_message_thread_list");
        }
    }

	/**
	 * The adapter already exists when the fragment is attached again, so it is updated here. A
	 * later resetView passes only the stored selection listener to its new adapter.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof PrivateMessageThreadSelectionListener){
			this.privateMessageThreadSelectionListener = (PrivateMessageThreadSelectionListener) context;
			if(this.adapter != null){
				this.adapter.setPrivateMessageThreadSelectionListener(this.privateMessageThreadSelectionListener);
			}
		}
		if(context instanceof PrivateMessageSelectThreadToDeleteListener){
			this.privateMessageSelectThreadToDeleteListener = (PrivateMessageSelectThreadToDeleteListener) context;
			if(this.adapter != null){
				this.adapter.setPrivateMessageSelectThreadToDeleteListener(this.privateMessageSelectThreadToDeleteListener);
			}
		}

        if(context instanceof OnMessageThreadListLoadedListener){
            this.onMessageThreadListLoadedListener = (OnMessageThreadListLoadedListener) context;
        }
	}
	
	/**
	 * Runs once the views are bound and again from onRefresh. Each call makes a new adapter, and
	 * requestListener uses that change to ignore replies to requests sent earlier.
	 */
	@AfterViews
	public void resetView() {
		this.isLoading = false;
		this.adapter = new PrivateMessageThreadListAdapter(getContext(), getActivity(), privateMessageThreadSelectionListener, this);
		if(this.selectedMessageThread != null){
			this.adapter.setSelectedThread(this.selectedMessageThread);
		}
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		// Removing the old listener keeps one scroll listener per RecyclerView, so reaching the
		// end starts one load, not one per resetView call.
		if(scrollListener != null) {
			recyclerView.removeOnScrollListener(scrollListener);
		}
		scrollListener = new RecyclerViewScrollListener() {
			@Override
			public void endReached() {
				// Repeated end-of-list events are harmless, because loadContent does nothing while
				// isLoading is true.
				loadContent();
			}
		};
		recyclerView.addOnScrollListener(scrollListener);
		loadContent();
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.initColors();
		noDataTextView.setVisibility(View.GONE);
	}

	@UiThread
	protected void updateProgressBarState(){
		if(swipeRefreshLayout != null){
			swipeRefreshLayout.setRefreshing(isLoading);
		}
	}

	/**
	 * The serial queue runs one loadContent at a time, so two calls cannot both pass the isLoading
	 * check. Example: the first call finds linkInfo null and requests page 1. If the reply carries
	 * a next URL, the next end-of-list scroll requests linkInfo.getNextPage().
	 */
	@Background(serial = "privateMessageThreadListLoad")
	protected void loadContent() {
        User user = LoginHelper.getUserStoredInfos(getActivity());
		// With no stored user, the spinner is stopped and the activity's right drawer is toggled.
		// runOnUiThread is used because this code runs on the background queue.
		if (user == null) {
			Log.w("AUFCOM", "No user connected. Impossible to retrieve Thread list");
			this.isLoading = false;
            updateProgressBarState();
            if(getActivity() != null && getActivity() instanceof AufActivity){
				final AufActivity activity = (AufActivity) getActivity();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.toogleRightDrawer();
					}
				});
			}
		} else {
			if(!this.isLoading){
				this.isLoading = true;
                updateProgressBarState();
				if(this.linkInfo == null){
					MessageThreadDataManager.getMessageThreadList(application, user, 1, requestListener());
				}else if(linkInfo.getNextUrl() != null){
					MessageThreadDataManager.getMessageThreadList(application, user, linkInfo.getNextPage(), requestListener());
                }else{
					// Last page already shown: no request, so no reply will clear the flag.
					this.isLoading = false;
					updateProgressBarState();
				}
			}
		}
	}

	/**
	 * Hands the answers of one request on to this fragment, on the main thread, unless a refresh
	 * has replaced the adapter since: a page asked for before the refresh would land in the new
	 * list and overwrite its link info.
	 */
	private ModelPhpReceptionListener<List<MessageThread>> requestListener(){
		// Captured when the request is made. The identity comparisons below work only because
		// resetView and onRefresh, both on the main thread, are the only places that swap the
		// adapter.
		final PrivateMessageThreadListAdapter requestAdapter = this.adapter;
		// Posting to the main looper before comparing means the adapter field is read on the same
		// thread that replaces it.
		final Handler handler = new Handler(Looper.getMainLooper());
		return new ModelPhpReceptionListener<List<MessageThread>>() {
			@Override
			public void onLinkInfoReady(final LinkInfo result) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(requestAdapter == adapter){
							PrivateMessageThreadListFragment.this.onLinkInfoReady(result);
						}
					}
				});
			}

			@Override
			public void onReceptionCompleted(final List<MessageThread> result, final DataSource dataSource) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(requestAdapter == adapter){
							PrivateMessageThreadListFragment.this.onReceptionCompleted(result, dataSource);
						}
					}
				});
			}

			@Override
			public void onReceptionFailed(final String errorMessage, final DataSource dataSource) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(requestAdapter == adapter){
							PrivateMessageThreadListFragment.this.onReceptionFailed(errorMessage, dataSource);
						}
					}
				});
			}
		};
	}

	/**
	 * Opens the thread at the given position through the host's selection listener. That listener
	 * must have been set in onAttach.
	 */
	protected void answer(final int position){
		MessageThread messageThread = adapter.getMessageThread(position);
		privateMessageThreadSelectionListener.onMessageThreadSelected(messageThread, true);
	}

	/**
	 * Yes hands the thread to delete. No closes the dialog and redraws every row on the
	 * RecyclerView's next message-queue turn.
	 */
	protected void confirmDelete(final MessageThread messageThread){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.supprimer_thread_confirmation_message);
		builder.setTitle(R.string.supprimer_le_fil_de_discussion);
		builder.setPositiveButton(R.string.oui_maj, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete(messageThread);
			}
		});
		builder.setNegativeButton(R.string.non_maj, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						PrivateMessageThreadListFragment.this.adapter.notifyDataSetChanged();
					}
				});
			}
		});
		builder.show();
	}

	/**
	 * This fragment is passed along so the host can report a finished deletion through
	 * onThreadDeleted.
	 */
	protected void delete(@NonNull MessageThread messageThread){
		//Ask the fragment holder to delete it
		if(privateMessageSelectThreadToDeleteListener !=null ){
			privateMessageSelectThreadToDeleteListener.onSelectThreadToDelete(messageThread, this);
		}
	}

	/**
	 * ENQUEUE always posts to the UI thread, even from the UI thread. The value is stored even
	 * while no adapter exists, so resetView can apply it later.
	 */
	@UiThread(propagation = UiThread.Propagation.ENQUEUE)
	public void setSelectedThread(final MessageThread messageThread){
		this.selectedMessageThread = messageThread;
		if(adapter != null){
			this.adapter.setSelectedThread(this.selectedMessageThread);
			this.adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * REUSE runs the body at once on the main thread and posts it otherwise. A paged request
	 * therefore always completes here, or in onReceptionFailed, which clears isLoading.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)  
	@Override  
	public void onReceptionCompleted(List<MessageThread> messageThreadList, DataSource dataSource) {
		// An empty reply keeps linkInfo as it is. Example: if page 2 comes back empty while page 1
		// rows are shown, the spinner stops and the no-data text stays hidden.
		if(messageThreadList == null || messageThreadList.isEmpty()){
			Log.w("AUFCOM", "No object received from feed. Nothing to show");
			this.isLoading = false;
			if(swipeRefreshLayout != null){
				swipeRefreshLayout.setRefreshing(false);
			}
			// Only an empty list shows it: the local cache page may be empty while rows are shown.
			if(noDataTextView != null && adapter.getMessageThread(0) == null){
				noDataTextView.setVisibility(View.VISIBLE);
			}
			return;
		}
		if(noDataTextView != null){
			noDataTextView.setVisibility(View.GONE);
		}
		// Tells the adapter whether these threads came from the network rather than from the local
		// cache.
		// The host is told about the first batch shown, to open a thread in the two-pane layout.
		boolean firstBatch = adapter.getItemCount() == 0;
		adapter.addThreads(messageThreadList, dataSource == DataSource.WEB);
		adapter.notifyDataSetChanged();
		if (firstBatch && onMessageThreadListLoadedListener != null) {
			onMessageThreadListLoadedListener.onMessageThreadListLoaded(messageThreadList);
		}
		this.isLoading = false;
		if(swipeRefreshLayout != null){
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * linkInfo is left unchanged, so the next end-of-list scroll retries the same page.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	@Override
	public void onReceptionFailed(String errorMessage, DataSource dataSource) {
		Log.e("AUFCOM", "An error occurred while retrieving threads: " + errorMessage);
		AufAppMsg.showDefaultErrorText(getContext(), getView());
		this.isLoading = false;
		if(swipeRefreshLayout != null){
			swipeRefreshLayout.setRefreshing(false);
		}
	}

    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {
        //Stores the linkInfo and hides the loading cell when there is no next page
        this.linkInfo = linkInfo;

        // The loading cell is only ever switched off here. A refresh brings it back only through
        // the new adapter that resetView creates.
        if (this.adapter != null && this.linkInfo.getNextUrl() == null) {
            this.adapter.setShouldDisplayLoadingCell(false);
        }

    }

    /**
     * Clears shown rows, then the local thread cache, where a failure is only logged. It resets
     * paging and rebuilds through resetView, which requests page 1.
     */
    @Override
    public void onRefresh() {
		if(adapter != null){
			adapter.clear();
			adapter.notifyDataSetChanged();
		}

		try {
			application.messageThreadDao.clear();
		} catch(SQLException e){
			Log.w("AUFCOM", "Error while clearing messageThread cache");
		}
		// A request still in flight would otherwise keep isLoading set and block the new page-1
		// load. Its reply is dropped anyway, because the adapter is replaced.
		this.isLoading = false;
		this.linkInfo = null;
        this.resetView();
    }

	/**
	 * REUSE lets the host call this from any thread, and the adapter is only touched on the main
	 * thread.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	@Override
	public void onThreadDeleted(MessageThread thread) {
		adapter.remove(thread);
		adapter.notifyDataSetChanged();
		AufAppMsg.showInfoText(getContext(), getView(), getString(R.string.la_discussion_a_bien_ete_supprimee));
	}

	/**
	 * The listener argument is ignored. The dialog appears only when the host supplied a delete
	 * listener, because without one delete would do nothing.
	 */
	@Override
	public void onSelectThreadToDelete(MessageThread messageThread, PrivateMessageThreadDeletedListener listener) {
		if(this.privateMessageSelectThreadToDeleteListener!=null){
			this.confirmDelete(messageThread);
		}
	}

}
