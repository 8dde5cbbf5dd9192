/*
 * Shows one private-message thread in a RecyclerView. It loads older pages as the user scrolls,
 * polls for new messages, posts answers, deletes selected messages and acknowledges messages as
 * they are shown. resetView clears the paging state and calls loadContent, which asks
 * MessageDataManager for page 1 or, once onLinkInfoReady has stored a LinkInfo, for its next page.
 * onReceptionCompleted drops messages already in messageList, inserts the rest on the side chosen
 * by shouldAddFirst and restarts the retrieveLastMessages poll. isLoading drives the activity
 * progress indicator and the refresh menu item through updateProgressBarState, and onPause cancels
 * the pending poll.
 */
package com.calvifen.community.controller.privatemessage.thread;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.privatemessage.thread.adapter.PrivateMessageThreadAdapter;
import com.calvifen.community.controller.privatemessage.thread.listener.MessageShownListener;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.PrivateMessageHelper;
import com.calvifen.community.helper.RecyclerViewScrollListener;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.datamanager.privatemessage.MessageDataManager;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.Message;
import com.calvifen.community.model.entity.privatemessage.MessageThread;
import com.calvifen.community.model.webservice.privatemessage.MessageWS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EFragment(R.layout.fragment_private_message_thread)
public class PrivateMessageThreadFragment extends Fragment implements ModelPhpReceptionListener<List<Message>>, MessageShownListener {

    /***************************************************************************************
     *
     * Constants and enumeraions
     *
     **************************************************************************************/
    private static final int ITEM_PER_PAGE = 25;

    private static final String AUTO_UPDATE_THREAD_ID = "AutoUpdateThreadId";

    /***************************************************************************************
     *
     * Global fields
     *
     **************************************************************************************/

    @FragmentArg
    protected MessageThread messageThread;

    /**
     * When true, resetView moves focus to the answer field and forces the soft keyboard open.
     */
    @FragmentArg
    protected boolean withFocus;

    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @ViewById(R.id.answer_content)
    protected EditText answerContentEditText;

    @ViewById(R.id.send_button)
    protected ImageButton sendButton;

    @ViewById(R.id.progressBar)
    protected ProgressBar progressBar;

    @App
    protected AufApplication application;

    protected PrivateMessageThreadAdapter adapter;

    /**
     * Starts true because the first load begins as soon as the views are ready; the refresh action
     * view ignores clicks while it is true.
     */
    private boolean isLoading = true;
    private RecyclerViewScrollListener scrollListener;

    /**
     * True only while a request for an older page is in flight. onReceptionCompleted reads it to
     * choose the insertion side and to skip auto-scrolling, and both reception callbacks reset it
     * to false.
     */
    private boolean shouldAddFirst = false;

    /**
     * A null value means no page has been received yet, so loadContent requests page 1; otherwise
     * its next page is requested.
     */
    private LinkInfo linkInfo;

    protected MenuItem refreshMenuItem;

    /**
     * Holds every message received so far, plus posted answers, and is used to drop duplicates
     * from later responses.
     */
    private LinkedList<Message> messageList;

    /***************************************************************************************
     *
     * Life cyle
     *
     **************************************************************************************/

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity) getActivity()).setGoogleAnalyticsScreen("private_message_thread");
        }
    }

    @Override
    public void onPause() {
        // Cancelling the delayed poll here, and interrupting it if it is running, stops background
        // fetches after the fragment leaves the screen.
        BackgroundExecutor.cancelAll(AUTO_UPDATE_THREAD_ID, true);
        super.onPause();
    }

    /***************************************************************************************
     *
     * Class methods
     *
     **************************************************************************************/

    @AfterViews
    public void resetView() {
        // Clearing linkInfo and messageList, together with the new adapter below, makes a refresh
        // start over from page 1 with an empty list.
        linkInfo = null;
        setHasOptionsMenu(true);
        shouldAddFirst = false;
        messageList = new LinkedList<>();

        if(messageThread == null) {
            Log.e("AUFCOM", "No message thread set. Immpossible to show anything.");
        } else if(getActivity() == null) {
            Log.w("AUFCOM", "No activity attached to the frament. Impossible to retrieve the user.");
        } else {

            // Init adapter
            adapter = new PrivateMessageThreadAdapter(getContext(), getActivity());
            adapter.setMessageShownListener(this);

            // The layout is reversed, so adapter position 0 is drawn at the bottom; addFirst and
            // smoothScrollToPosition(0) both act on that bottom edge.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true));
            recyclerView.setAdapter(adapter);

            // The old listener is removed first, so repeated resetView calls from the refresh
            // button do not stack listeners that would each trigger loadContent.
            if(scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new RecyclerViewScrollListener() {
                @Override
                public void endReached() {
                    loadContent();
                }
            };
            recyclerView.addOnScrollListener(scrollListener);

            // Do the call to the webservice
            loadContent();

            // requestFocus is only attempted when withFocus is set, and the keyboard is forced
            // open only if focus was actually taken.
            if(withFocus && getActivity() != null && answerContentEditText.requestFocus()) {
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    }

    protected void loadContent() {
        // The progress state is shown before the request goes out, so the refresh button is
        // already blocked while the call is pending.
        isLoading = true;
        updateProgressBarState();

        User user = LoginHelper.getUserStoredInfos(getActivity());

        if(user == null) {
            Log.w("AUFCOM", "No user logged in. Impossible to retrieve the t");
        } else if(linkInfo == null) {
            MessageDataManager.getMessages(application, user, messageThread, 1, this);
        } else if(linkInfo.getNextUrl() != null) {
            // An older page goes above the shown messages, so the list is not scrolled back down.
            shouldAddFirst = true;
            MessageDataManager.getMessages(application, user, messageThread, linkInfo.getNextPage(), this);
        } else {
            // A LinkInfo without a next URL means the oldest page has already been loaded, so
            // scrolling to the end only clears the loading state.
            isLoading = false;
            shouldAddFirst = false;
            updateProgressBarState();
        }
    }

    protected void setUiLocked(boolean locked) {
        if(sendButton != null) {
            sendButton.setEnabled(locked);
        }
    }

    /***************************************************************************************
     *
     * Overriden methods
     *
     **************************************************************************************/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        refreshMenuItem = menu.findItem(R.id.menu_refresh);

        // check if no view is visible
        boolean shouldDisplayMenuItems = true;

        // Retrieve toggle
        if(getActivity() != null && getActivity() instanceof AufActivity) {
            AufActivity activity = (AufActivity) getActivity();

            // The refresh item is hidden while either drawer or the new-message popup is open, so
            // it does not show over them.
            if (activity.getDrawerToggle().isRightDrawerOpen() || activity.getDrawerToggle().isLeftDrawerOpen()) {
                shouldDisplayMenuItems = false;
            } else if (PrivateMessageHelper.isCreatePrivateMessagePopupVisible((AufActivity) getActivity())) {
                shouldDisplayMenuItems = false;
            }
        }

        refreshMenuItem.setVisible(shouldDisplayMenuItems);

        View actionViewRefreshMenuItem = refreshMenuItem.getActionView();
        if(actionViewRefreshMenuItem != null) {
            final ImageView iconRefreshImageView = (ImageView) actionViewRefreshMenuItem.findViewById(R.id.refresh_image);
            final ProgressBar refreshProgressBar = (ProgressBar) actionViewRefreshMenuItem.findViewById(R.id.progressBar);

            // The action view starts in the current loading state; updateProgressBarState flips it
            // later as isLoading changes.
            if(isLoading) {
                iconRefreshImageView.setVisibility(View.GONE);
                refreshProgressBar.setVisibility(View.VISIBLE);
            } else {
                iconRefreshImageView.setVisibility(View.VISIBLE);
                refreshProgressBar.setVisibility(View.GONE);
            }

            actionViewRefreshMenuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A refresh is ignored while loading, so it cannot start a second set of
                    // requests over one that is still running.
                    if(!isLoading) {
                        resetView();
                    }
                }
            });
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /***************************************************************************************
     *
     * Click methods
     *
     **************************************************************************************/

    @Click(R.id.send_button)
    protected void send() {
        User user = LoginHelper.getUserStoredInfos(application);

        // Without a stored user, nothing is sent: an error is shown and the right drawer is
        // toggled.
        if(user == null) {
            AufAppMsg.showDefaultErrorText(getContext(), getView());

            if(getActivity() instanceof AufActivity) {
                ((AufActivity) getActivity()).toogleRightDrawer();
            }
        } else {
            if(sendButton != null && answerContentEditText != null) {
                // The controls stay locked, with the button replaced by the progress bar, until
                // updateViewWithMessage unlocks them on success or failure.
                sendButton.setEnabled(false);
                answerContentEditText.setEnabled(false);
                sendButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                String content = answerContentEditText.getText().toString();

                // Do the WS call
                MessageDataManager.postAnswer(application, user, messageThread, "", content, new ModelReceptionListener() {
                    @Override
                    public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                        // A result that is not a Message is routed through onReceptionFailed,
                        // which shows the error and unlocks the controls by passing null.
                        if(receivedObject instanceof Message){
                            updateViewWithMessage((Message) receivedObject);
                            // Adding the posted answer to messageList lets the duplicate filter in
                            // onReceptionCompleted drop it when the next poll returns it again.
                            messageList.add((Message) receivedObject);
                        } else{
                            onReceptionFailed("Received object after post is in a wrong format ", DataSource.WEB);
                        }
                    }

                    @Override
                    public void onReceptionFailed(String error, DataSource dataSource) {
                        Log.e("AUFCOM", "Error while posting message: " + error);
                        AufAppMsg.showInfoText(getContext(), getView(), error);
                        updateViewWithMessage(null);
                    }
                });
            }
        }
    }

    @Click(R.id.main_content)
    protected void unfocusEditText() {
        answerContentEditText.clearFocus();

        if(getActivity() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Clearing focus alone leaves the keyboard up, so it is also hidden through the window
            // token of the answer field.
            inputMethodManager.hideSoftInputFromWindow(answerContentEditText.getWindowToken(), 0);
        }
    }

    /***************************************************************************************
     *
     * Class methods
     *
     **************************************************************************************/

    protected void deleteMessages(final Set<Integer> positionList) {
        isLoading = true;
        updateProgressBarState();

        User user = LoginHelper.getUserStoredInfos(application);

        if(user == null) {
            Log.e("AUFCOM","No user connected");
        } else {
            // Retrieve message
            ArrayList<Message> messages = new ArrayList<>();

            // Positions whose item is not a Message are left out of the request, but positionList
            // is passed on unchanged to removeMessageFromThread.
            for(Integer position : positionList) {
                Object object = adapter.getItem(position);

                if(object instanceof Message) {
                    messages.add((Message) object);
                }
            }

            // Send the message to the server
            MessageWS.deleteMessages(application, user, messages, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    // Rows are removed only after the server accepts the deletion; on failure they
                    // stay and only the loading state is cleared.
                    removeMessageFromThread(positionList);
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    Log.i("AUFCOM","Error while deleting messages");

                    isLoading = false;
                    updateProgressBarState();
                }
            });
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void removeMessageFromThread(Set<Integer> positionList) {
        isLoading = false;
        updateProgressBarState();

        // From the last position down, so each removal leaves the positions still to remove in place.
        for(Integer position : new TreeSet<>(positionList).descendingSet()) {
            adapter.remove(position);
        }

        // The selection is cleared after the removals, so the next deletion does not reuse
        // positions that have since shifted.
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }

    /***************************************************************************************
     *
     * UI methods
     *
     **************************************************************************************/

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateViewWithMessage(Message message) {
        // Enable view controls
        if(sendButton != null && answerContentEditText != null && progressBar != null) {
            sendButton.setEnabled(true);
            answerContentEditText.setEnabled(true);
            sendButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        // A null message comes from the failure path, where only the controls are restored and the
        // list is left unchanged.
        if(message == null) {
            Log.w("AUFCOM", "No message provided. Nothing to update");
        } else {

            if(adapter != null) {
                // addFirst places the answer at position 0, which the reversed layout draws at the
                // bottom, and scrolling to 0 brings it into view.
                adapter.addFirst(message);
                adapter.notifyDataSetChanged();
            }

            if(answerContentEditText != null) {
                answerContentEditText.setText("");
            }

            // Scroll the view to the top
            if(recyclerView != null) {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Each call queues one fetch of page 1 after 30000 ms. Its answer comes back through
     * onReceptionCompleted, which cancels and calls this again, so polling forms a chain; a failed
     * fetch does not schedule another.
     */
    @Background(delay = 30000, id = AUTO_UPDATE_THREAD_ID)
    protected void retrieveLastMessages() {
        User user = LoginHelper.getUserStoredInfos(getActivity());

        if(user == null) {
            Log.w("AUFCOM", "No user logged in. Impossible to retrieve the t");
        } else {
            MessageWS.getMessages(application, user, messageThread, 1, this);
            isLoading = true;
            updateProgressBarState();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void updateProgressBarState() {
        // Annotated to run on the UI thread, reusing the current thread when it is already the UI
        // thread; it mirrors the refresh-item setup in onCreateOptionsMenu.
        if(getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(isLoading);
        }

        if(refreshMenuItem != null) {
            View actionViewRefreshMenuItem = refreshMenuItem.getActionView();

            if (actionViewRefreshMenuItem != null) {
                final ImageView iconRefreshImageView = (ImageView) actionViewRefreshMenuItem.findViewById(R.id.refresh_image);
                final ProgressBar refreshProgressBar = (ProgressBar) actionViewRefreshMenuItem.findViewById(R.id.progressBar);

                if (isLoading) {
                    iconRefreshImageView.setVisibility(View.GONE);
                    refreshProgressBar.setVisibility(View.VISIBLE);
                } else {
                    iconRefreshImageView.setVisibility(View.VISIBLE);
                    refreshProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /***************************************************************************************
     *
     * Reception methods
     *
     **************************************************************************************/

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onReceptionCompleted(final List<Message> messages, final DataSource dataSource) {
        if(sendButton != null && answerContentEditText != null && progressBar != null) {
            sendButton.setEnabled(true);
            sendButton.setVisibility(View.VISIBLE);
            answerContentEditText.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }

        if(messages == null) {
            Log.w("AUFCOM", "Returned result are null or in an invalid format. Impossible to update feed");

            isLoading = false;
            shouldAddFirst = false;
            updateProgressBarState();
        } else {
            // The counter starts at the batch size and loses one for each message already shown.
            // For example, a batch of 25 with 3 already in messageList leaves 22 new messages.
            int newMessageCounter = messages.size();

            for(Message message : messageList) {
                if(messages.contains(message)) {
                    // This removes items from the list passed in by the caller, so only unseen
                    // messages are sorted and inserted below.
                    messages.remove(message);
                    newMessageCounter -= 1;
                }
            }

            // Messages newer than those shown (the periodic poll's answer) go below them, while an
            // older page goes above.
            boolean newerThanShown = !shouldAddFirst && !messageList.isEmpty();
            messageList.addAll(messages);

            // The batch is sorted by Message's natural ordering before insertion; messageList is
            // updated first, and its order does not matter for the contains check.
            Collections.sort(messages);

            if(adapter != null) {
                // newerThanShown is true only for a response that is neither an older page nor the
                // first load, which in practice means a poll result.
                if(newerThanShown) {
                    // addFirst puts each at position 0, so the oldest of them goes in first.
                    for(int i = messages.size() - 1; i >= 0; i--) {
                        adapter.addFirst(messages.get(i));
                    }
                } else {
                    // The first page and older pages go through addMessages as one sorted batch.
                    adapter.addMessages(messages);
                }
                adapter.notifyDataSetChanged();
            }

            // For example, a poll that brings 2 unseen messages scrolls to position 0, while an
            // older page never scrolls the list away from where the user is reading.
            if(newMessageCounter > 0 && !shouldAddFirst) {
                recyclerView.smoothScrollToPosition(0);
            }

            // Restart background timer
            BackgroundExecutor.cancelAll(AUTO_UPDATE_THREAD_ID, true);
            retrieveLastMessages();

            isLoading = false;
            shouldAddFirst = false;
            updateProgressBarState();
        }
    }

    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {
        this.linkInfo = linkInfo;

        // Show or hide the loading cell
        if(adapter != null && this.linkInfo.getNextUrl() == null) {
            adapter.setShouldDisplayLoadingCell(false);

            // The refresh is posted to the RecyclerView's queue rather than run at once, since
            // this callback may arrive while a layout is in progress.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else if(adapter != null) {
            adapter.setShouldDisplayLoadingCell(true);

            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onReceptionFailed(String error, DataSource dataSource) {
        if(sendButton != null) {
            sendButton.setEnabled(true);
            sendButton.setVisibility(View.VISIBLE);
        }

        if(answerContentEditText != null) {
            answerContentEditText.setEnabled(true);
        }

        progressBar.setVisibility(View.GONE);

        AufAppMsg.showDefaultErrorText(getContext(), getView());

        Log.w("AUFCOM", "Error while retrieving messages list: " + error);
        isLoading = false;
        shouldAddFirst = false;
        // A failed fetch does not call retrieveLastMessages, so the poll chain stops until another
        // successful load restarts it.
        updateProgressBarState();
    }

    /***************************************************************************************
     *
     * Message shown listener
     *
     **************************************************************************************/

    @Override
    @Background
    public void onMessageShown(final Message message) {
        // Only unread messages are acknowledged, and a message is marked read locally once the
        // server confirms, so it is not sent again when shown later.
        if(!message.isRead()) {
            User user = LoginHelper.getUserStoredInfos(application);

            if(user == null) {
                Log.e("AUFCOM", "No user connected");
                AufAppMsg.showDefaultErrorText(getContext(), getView());

                // Retrieving activity
                if(getActivity() instanceof AufActivity) {
                    ((AufActivity) getActivity()).toogleRightDrawer();
                }
            } else {
                MessageWS.ackMessageRead(application, user, message, new ModelPhpReceptionListener<Void>() {
                    @Override
                    public void onReceptionCompleted(Void receivedObject, DataSource dataSource) {
                        Log.i("AUFCOM", "Message marked as read");
                        // The local flag changes only on success; after a failure the message
                        // stays unread and is acknowledged again the next time it is shown.
                        message.setRead(true);
                    }

                    @Override
                    public void onReceptionFailed(String error, DataSource dataSource) {
                        Log.w("AUFCOM", "Error while marking message as read : " + error);
                    }

                    @Override
                    public void onLinkInfoReady(LinkInfo linkInfo) {
                    }
                });
            }
        }
    }
}
