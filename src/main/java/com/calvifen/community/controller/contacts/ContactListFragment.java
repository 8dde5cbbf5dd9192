/*
 * Shows the connected user's contacts in a paged list with pull-to-refresh, a selected contact,
 * removal after confirmation and a shortcut to a private message. resetView builds a fresh adapter
 * and scroll listener and requests page 1. loadContent runs off the main thread and asks
 * UserDataManager for the next page, whose replies come back through onLinkInfoReady and
 * onReceptionCompleted. linkInfo and isLoading are the paging state these callbacks share. The
 * view fields must be bound before resetView runs, which ContactListFragment_ does in
 * onViewCreated, ahead of onResume.
 */
package com.calvifen.community.controller.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.contacts.adapter.ContactAdapter;
import com.calvifen.community.controller.contacts.listener.OnContactListLoadedListener;
import com.calvifen.community.controller.contacts.listener.OnSelectContactListener;
import com.calvifen.community.controller.contacts.listener.OnSelectContactToRemoveListener;
import com.calvifen.community.controller.contacts.listener.OnSelectContactToSendPrivateMessageListener;
import com.calvifen.community.controller.privatemessage.thread.PrivateMessageThreadCreationActivity_;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.RecyclerViewScrollListener;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.datamanager.UserDataManager;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.view.AufSwipeRefreshLayout;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The layout and every annotated member take effect only through ContactListFragment_, so a plain
 * ContactListFragment instance gets no bound views, no application and no injected argument.
 */
@EFragment(R.layout.fragment_contact_list)
public class ContactListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        ModelPhpReceptionListener<List<User>>,
        OnSelectContactListener,
        OnSelectContactToSendPrivateMessageListener, OnSelectContactToRemoveListener {

    /**
     * Bound by ContactListFragment_ in onViewChanged and set back to null in onDestroyView, so
     * these views exist only between view creation and view destruction.
     */
    @ViewById(R.id.swipeRefreshLayout)
    protected AufSwipeRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;

    /**
     * Read from the fragment arguments under the key selectedUser when the fragment is created,
     * then given to each new adapter in resetView as its starting selection.
     */
    @FragmentArg
    protected User selectedUser;

    @ViewById(R.id.no_contact)
    protected TextView noContactTextview;

    /**
     * Supplies friendDao for the cache clear in onRefresh and is passed to every UserDataManager
     * call.
     */
    @App
    protected AufApplication application;


    protected ContactAdapter adapter;
    /**
     * Paging state: null until the first reply's link info arrives, then merged with each later
     * one; a null next URL means the last page has been reached.
     */
    protected LinkInfo linkInfo;
    /**
     * Keeps the scroll listener from starting a second load while one is in flight; set when a
     * load starts and cleared by both reception callbacks.
     */
    protected boolean isLoading = false;
    private OnContactListLoadedListener onContactListLoadedListener;
    private OnSelectContactListener onSelectContactListener;
    private RecyclerViewScrollListener scrollListener;

    @Override
    public void onResume() {
        super.onResume();
        // Every resume discards the adapter and the paging state and reloads from page 1, so the
        // list is rebuilt even after returning from another screen.
        resetView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // When the host activity implements the interface, it receives the selections that
        // onContactSelected forwards; an adapter that outlives a detach is given the same
        // listener.
        if(context instanceof OnSelectContactListener) {
            Log.i("AUFCOM", "OnSelectContactListener set for the current fragment");
            onSelectContactListener = (OnSelectContactListener) context;

            if(adapter != null) {
                adapter.setOnSelectContactListener(onSelectContactListener);
            }

        }else {
            Log.i("AUFCOM", "No OnSelectContactListener set. The fragment behaviour may be broken");
        }

        // When set, the host is told about the first batch of contacts received; see
        // onReceptionCompleted.
        if(context instanceof OnContactListLoadedListener) {
            Log.i("AUFCOM", "OnContactListLoadedListener set for the current fragment");
            onContactListLoadedListener = (OnContactListLoadedListener) context;
        }else {
            Log.i("AUFCOM", "No OnContactListLoadedListener set. The fragment behaviour may be broken");
        }
    }

    /**
     * Returns the screen to its initial state and starts loading page 1. It dereferences the bound
     * views, so it must run after onViewCreated and before onDestroyView.
     */
    protected void resetView() {
        linkInfo = null;
        isLoading = false;
        noContactTextview.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        //View styling
        swipeRefreshLayout.initColors();
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new ContactAdapter(getActivity(), this, this, this);
        adapter.setSelectedUser(selectedUser);


        //Init recycler view
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Each reset creates a new listener, and removing the previous one keeps a single
        // endReached trigger; otherwise every resume would add another listener and each would
        // start its own load.
        if(scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerViewScrollListener() {
            @Override
            public void endReached() {
                // endReached can fire repeatedly while the user keeps scrolling; the flag lets
                // only the first call through until a reply clears it.
                if(!isLoading) {
                    isLoading = true;
                    loadContent();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        swipeRefreshLayout.setRefreshing(false);

        loadContent();
    }

    /**
     * OnSelectContactListener implementation
     */

    @Override
    public void onContactSelected(User user) {
        // Updates the local selection first so the list redraws with it, then hands the contact to
        // the host if one was attached.
        setSelectedUser(user);
        if(onSelectContactListener != null) {
            onSelectContactListener.onContactSelected(user);
        }
    }

    /**
     * REUSE runs the body directly when already on the main thread and posts it otherwise, as
     * ContactListFragment_ shows, so the adapter is only touched on the main thread.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setSelectedUser(User selectedUser) {
        this.selectedUser = selectedUser;
        adapter.setSelectedUser(this.selectedUser);
        adapter.notifyDataSetChanged();
    }


    /**
     * Load Content
     */

    @Background
    protected void loadContent() {
        // Runs on a background thread through ContactListFragment_. Setting the flag here also
        // covers the calls from resetView and onRefresh, which do not pass through the scroll
        // guard.
        isLoading = true;

        User user = LoginHelper.getUserStoredInfos(getActivity());

        // Without stored login data there is no user to query for, so an error message is shown
        // and nothing is requested.
        if(user == null) {
            Log.w("AUFCOM", "No user connected. Impossible to retrieve contact list");
            AufAppMsg.showDefaultErrorText(getContext(), getView());
            return;
        }

        // After the last page there is nothing more to load, so no loading cell is shown.
        if(linkInfo != null && linkInfo.getNextUrl() == null) {
            isLoading = false;
            return;
        }

        // The adapter is only changed on the main thread, where the list lays it out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.setShouldDisplayLoadingCell(true);
                adapter.notifyDataSetChanged();
            }
        });

        // Page choice: with no link info yet, page 1 is requested; after that, the next page from
        // linkInfo is requested, for example page 2 once page 1's reply reported a next URL.
        if(linkInfo == null) {
            UserDataManager.getContactList(application, user, 1, this);
        }else if(linkInfo.getNextUrl() != null) {
            UserDataManager.getContactList(application, user, linkInfo.getNextPage(), this);
        }

    }

    /**
     * Pull-to-refresh drops the connected user's cached contacts, then rebuilds the list from page
     * 1. A failed cache clear is only logged, and the reload still happens.
     */
    @Override
    public void onRefresh() {
        // On résupère les données de l'utilisateur connecté
        User connectedUser = LoginHelper.getUserStoredInfos(getActivity());
        if (connectedUser != null) {
            try {
                // On supprime les contacts stockés en cache
                application.friendDao.clearContact(connectedUser);
            } catch (SQLException e) {
                Log.d("AUFCOM", "error while clearing cache", e);
            }
        }

        resetView();

        // Posted so that it runs after resetView's setRefreshing(false); the spinner then stays on
        // until a web reply or a web failure turns it off.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Runs on the main thread. An empty or null web reply means there is nothing further, so the
     * loading cell is dropped; any other non-null list is appended. For example, an empty cached
     * list adds nothing and leaves the loading cell on, while an empty web list hides it.
     */
    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onReceptionCompleted(List<User> userList, DataSource dataSource) {
        isLoading = false;

        if((userList == null || userList.size() == 0) && dataSource == DataSource.WEB){
            adapter.setShouldDisplayLoadingCell(false);
        }else {
            if(userList != null) {
                // A null user at position 0 is taken to mean this is the first batch, and the host
                // receives the whole list before it is added.
                if(adapter.getUser(0) == null && onContactListLoadedListener != null) {
                    onContactListLoadedListener.onContactListDidLoaded(userList);
                }

                for(User user: userList) {
                    adapter.add(user);
                }
            }
        }


        adapter.notifyDataSetChanged();

        // Only web replies switch between the empty-contacts text and the list and stop the
        // spinner; replies from other sources leave those views as they were.
        if(dataSource == DataSource.WEB) {
            if(adapter.getItemCount() == 0) {

                noContactTextview.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            }else {

                noContactTextview.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

            }

            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Always posted to the main thread by ContactListFragment_. A web failure stops the spinner,
     * hides the loading cell and shows the empty-contacts text even if contacts are already
     * listed; failures from other sources only clear the loading flag.
     */
    @Override
    @UiThread
    public void onReceptionFailed(String error, DataSource dataSource) {
        isLoading = false;

        Log.e("AUFCOM", "Reception failed");

        if(dataSource == DataSource.WEB) {
            swipeRefreshLayout.setRefreshing(false);

            noContactTextview.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            adapter.setShouldDisplayLoadingCell(false);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The first link info is kept as received, and later ones are merged into it through
     * LinkInfo.merge.
     */
    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {
        if(this.linkInfo == null) {
            this.linkInfo = linkInfo;
        }else {
            this.linkInfo.merge(linkInfo);
        }

        // The received link info decides here, not the merged one: when it has no next URL, the
        // last page is in and the loading cell is removed on the main thread.
        if(adapter != null && recyclerView != null && linkInfo.getNextUrl() == null) {
            // Called from the network thread: the adapter is changed on the main thread.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setShouldDisplayLoadingCell(false);
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Remove a contact from the friend list
     */
    @Override
    public void onContactToRemoveSelected(int position, User contact) {
        // Asks for confirmation first, and the contact is removed only from the Yes button. No and
        // cancel both re-bind the row at position, so it is redrawn from the adapter's data.
        User user = LoginHelper.getUserStoredInfos(getActivity());

        if (user == null) {
            Log.w("AUFCOM", "No user connected. Impossible to retrieve contact list");
            AufAppMsg.showDefaultErrorText(getContext(), getView());
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.confirmation_suppression_contact);
        builder.setTitle(R.string.confirmation_suppression_contact_title);
        builder.setPositiveButton(R.string.oui_maj, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                doRemoveContact(contact);
            }
        });
        builder.setNegativeButton(R.string.non_maj, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(position);
                    }
                });
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(position);
                    }
                });
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The spinner is shown before the request, and the reply below switches it off.
     */
    private void doRemoveContact(User contact) {
        // The request goes to the server. On success, the User returned by the reply, not the
        // argument, is removed from the adapter, and the empty-contacts text replaces the list
        // once nothing remains. Both callbacks move their UI work to the main thread and skip it
        // when the fragment has no activity.
        swipeRefreshLayout.setRefreshing(true);

        User user = LoginHelper.getUserStoredInfos(getActivity());

        if (user == null) {
            Log.w("AUFCOM", "No user connected. Impossible to retrieve contact list");
            AufAppMsg.showDefaultErrorText(getContext(), getView());
            return;
        }

        if (contact != null) {
            UserDataManager.removeContact(application, user, contact, new ModelReceptionListener() {

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    // TOCHECK Gestion des erreurs? que fait-on?
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                AufAppMsg.showDefaultErrorText(getContext(), getView());
                            }
                        });
                    }
                }

                @Override
                public void onReceptionCompleted(Object receivedData, SmartInfo smartInfo, DataSource dataSource) {
                    if (receivedData != null && receivedData instanceof User) {
                        if (getActivity() != null) {
                            final User receivedObject = (User) receivedData;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.remove(receivedObject);
                                    adapter.notifyDataSetChanged();
                                    AufAppMsg.showInfoText(getContext(), getView(), getString(R.string.supression_contact_success));

                                    if(adapter.getItemCount() == 0) {
                                        noContactTextview.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }

                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Send a private message to the selected contact
     */

    @Override
    public void onContactToSendPrivateMessageSelected(User contact) {
        // Opens the private-message thread creation screen with this contact set as the recipient.
        PrivateMessageThreadCreationActivity_.intent(this).recipient(contact).start();
    }
}
