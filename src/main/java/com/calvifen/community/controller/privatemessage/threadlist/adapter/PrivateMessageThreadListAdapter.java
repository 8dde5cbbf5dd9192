/*
 * Feeds a RecyclerView with private message threads through SwipeAdapter, with an optional loading
 * row after the last thread. The owner fills the list with addThreads, which appends new threads
 * and, when asked, replaces and regroups threads already present. setSelectedThread and
 * setShouldDisplayLoadingCell only store state that the next bind and count calls read. Binding
 * shows each thread's first participant, title, date and read state, and tapping a row reports the
 * thread to the selection listener. A right swipe reports the thread as selected from a swipe; a
 * left swipe hands it to the delete listener.
 */
package com.calvifen.community.controller.privatemessage.threadlist.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.R;
import com.calvifen.community.controller.listener.OnUserIconClickListener;
import com.calvifen.community.controller.privatemessage.thread.adapter.viewholder.LoadingCellViewHolder;
import com.calvifen.community.controller.privatemessage.thread.adapter.viewholder.PrivateMessageTheadCellViewHolder;
import com.calvifen.community.controller.privatemessage.thread.adapter.viewholder.PrivateMessageTheadViewHolder;
import com.calvifen.community.controller.privatemessage.threadlist.listener.PrivateMessageSelectThreadToDeleteListener;
import com.calvifen.community.controller.privatemessage.threadlist.listener.PrivateMessageThreadSelectionListener;
import com.calvifen.community.helper.PicassoCircleTransformation;
import com.calvifen.community.helper.UserIconGenerator;
import com.calvifen.community.helper.recyclerviewswipe.SwipeAdapter;
import com.calvifen.community.helper.recyclerviewswipe.SwipeConfiguration;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.MessageThread;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter to fill RecyclerView with PrivateMessage threads.
 * It implements swipe behaviour: swiping right opens a thread, swiping left asks to delete it.
 */
public class PrivateMessageThreadListAdapter extends SwipeAdapter<PrivateMessageTheadViewHolder>{
    /********************************************
     * Constants                                *
     ********************************************/
    private static final int LAYOUT_RES_ID = R.layout.adapter_private_message_thread_item;
    /**
     * Layout for the extra row shown after the threads while more are being loaded.
     */
    private static final int LAYOUT_LOADING_RES_ID = R.layout.adapter_loading_cell;
    /**
     * View type values returned by getItemViewType and checked in onCreateSwipeViewHolder to
     * choose the layout and holder.
     */
    private static final int VIEW_TYPE_THREAD = 0;
    private static final int VIEW_TYPE_LOADING_CELL = 1;

    /********************************************
     * Variables                                *
     ********************************************/

    /** Current Context (used by UI helpers like resources & layouts inflating)*/
    protected Context context;
    /** Current Activity (used by OnUserIconClickListener when the user icon is clicked)*/
    private WeakReference<Activity> currentActivityRef;
    /** Current message thread list to display */
    private ArrayList<MessageThread> messageThreads;
    /** Optional PrivateMessageThreadSelectionListener to follow thread selection */
    private PrivateMessageThreadSelectionListener privateMessageThreadSelectionListener;
    /** Optional PrivateMessageSelectThreadToDeleteListener to follow thread deletion requests */
    private PrivateMessageSelectThreadToDeleteListener privateMessageSelectThreadToDeleteListener;
    /** Currently selected MessageThread, highlighted in the list.*/
    private MessageThread selectedThread;
    /** Flag to know if loading cell should be displayed at the end of the list. */
    private boolean shouldDisplayLoadingCell = false;

    /********************************************
     * Constructor                              *
     ********************************************/
    /**
     * Default public constructor
     *
     * @param context Context used for inflating layouts and resources
     * @param currentActivity current Activity
     * @param privateMessageThreadSelectionListener optional listener to follow thread selection
     * @param privateMessageSelectThreadToDeleteListener optional listener to follow thread deletion requests
     */
    public PrivateMessageThreadListAdapter(@NonNull Context context, @NonNull Activity currentActivity, @Nullable PrivateMessageThreadSelectionListener privateMessageThreadSelectionListener, @Nullable PrivateMessageSelectThreadToDeleteListener privateMessageSelectThreadToDeleteListener){
        this.context = context;
        this.messageThreads = new ArrayList<>();
        // Held weakly so the adapter does not keep a finished Activity in memory; readers must
        // handle get() returning null.
        this.currentActivityRef = new WeakReference<>(currentActivity);
        // Both listeners may be null; every call site checks for null before notifying.
        this.privateMessageThreadSelectionListener = privateMessageThreadSelectionListener;
        this.privateMessageSelectThreadToDeleteListener = privateMessageSelectThreadToDeleteListener;
    }

    /********************************************
     * Override SwipeAdapter                    *
     ********************************************/
    @Override
    public PrivateMessageTheadViewHolder onCreateSwipeViewHolder(ViewGroup parent, int viewType) {
        PrivateMessageTheadViewHolder holder;
        // Any view type other than VIEW_TYPE_THREAD gets the loading cell layout and holder.
        if (viewType == VIEW_TYPE_THREAD) {
            // Infate the layout
            View v = LayoutInflater.from(context).inflate(LAYOUT_RES_ID, parent, true);

            // Generate your custom holder
            holder = new PrivateMessageTheadCellViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(LAYOUT_LOADING_RES_ID, parent, true);

            // Generate your custom holder
            holder = new LoadingCellViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindSwipeViewHolder(PrivateMessageTheadViewHolder holder, int position) {
        // Loading cell holders are left unbound, because they have no thread data.
        if (holder instanceof PrivateMessageTheadCellViewHolder) {
            // The position indexes messageThreads directly, because the loading cell, when shown,
            // is always the last position.
            final MessageThread messageThread = messageThreads.get(position);

            User participant = null;
            Collection<User> participants = messageThread.getUsers();
            // Only the first user in the collection's iteration order is shown, and an empty
            // collection leaves participant null so the name and icon are not set.
            if (participants.size() > 0){
                participant = participants.iterator().next();
            }
            if (participant != null) {
                ((PrivateMessageTheadCellViewHolder)holder).getUsernameTextView().setText(participant.getUsername());
            }

            // The selected thread is matched with equals, not by identity, so a refreshed copy of
            // the same thread still shows as selected.
            if (this.selectedThread != null && this.selectedThread.equals(messageThread)){
                ((PrivateMessageTheadCellViewHolder)holder).getTitleTextView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                ((PrivateMessageTheadCellViewHolder)holder).getTitleTextView().setTextColor(context.getResources().getColor(R.color.aufem_purple));
                // This happens before the unread bubble below reads isRead, so the selected row
                // never shows the bubble and stays read in the model afterwards.
                messageThread.setRead(true);         //If the message is selected, set it to read.
                ((PrivateMessageTheadCellViewHolder)holder).getItemView().setSelected(true);
            } else {
                ((PrivateMessageTheadCellViewHolder)holder).getTitleTextView().setTypeface(null, messageThread.isRead() ? Typeface.NORMAL : Typeface.BOLD);
                ((PrivateMessageTheadCellViewHolder)holder).getTitleTextView().setTextColor(context.getResources().getColor(R.color.black));
                ((PrivateMessageTheadCellViewHolder)holder).getItemView().setSelected(false);
            }

            ((PrivateMessageTheadCellViewHolder)holder).getDateTextView().setText(messageThread.getLastUpdatedDateString(context));
            ((PrivateMessageTheadCellViewHolder)holder).getTitleTextView().setText(messageThread.getSpannedTitle(context, ((PrivateMessageTheadCellViewHolder) holder).getTitleTextView()));
            ((PrivateMessageTheadCellViewHolder)holder).getUnreadBubbleView().setVisibility(messageThread.isRead() ? View.GONE : View.VISIBLE);

            if (participant != null) {
                // A remote picture is loaded only when the URL is non-null, non-empty, does not
                // contain "nopic" in any letter case, and the Activity is still alive. Otherwise
                // the letter icon built from the username is shown instead.
                if (participant.getUserImageUrl() != null && ((participant.getUserImageUrl() == null || !participant.getUserImageUrl().isEmpty()) && (participant.getUserImageUrl() == null || !participant.getUserImageUrl().toLowerCase().contains("nopic"))) && currentActivityRef != null && currentActivityRef.get() != null) {
                    ((PrivateMessageTheadCellViewHolder) holder).getUserLetterView().setVisibility(View.GONE);
                    // The placeholder covers the icon while Picasso loads, and the circle
                    // transformation crops the downloaded image.
                    Picasso.with(context).load(participant.getUserImageUrl()).placeholder(R.drawable.user_nopic_circle).transform(new PicassoCircleTransformation()).into(((PrivateMessageTheadCellViewHolder) holder).getUserIconImageView());
                } else {
                    ((PrivateMessageTheadCellViewHolder) holder).getUserLetterView().setVisibility(View.VISIBLE);
                    // Fallback icon: the letter view is made visible and filled from the
                    // participant's username.
                    UserIconGenerator.initGenericUserIcon(context, ((PrivateMessageTheadCellViewHolder)holder).getUserIconImageView(), ((PrivateMessageTheadCellViewHolder)holder).getUserLetterView(), participant.getUsername());
                }

                ((PrivateMessageTheadCellViewHolder)holder).getUsernameTextView().setText(participant.getUsername());
                // Add on click listener on user pic
                ((PrivateMessageTheadCellViewHolder)holder).getUserIconImageView().setOnClickListener(new OnUserIconClickListener(currentActivityRef.get(), participant));
            }

            ((PrivateMessageTheadCellViewHolder) holder).getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The thread captured at bind time is reported with fromSwipe false, to tell a
                    // tap apart from a right swipe.
                    if (privateMessageThreadSelectionListener != null) {
                        privateMessageThreadSelectionListener.onMessageThreadSelected(messageThread, false);
                    }
                }
            });
        }
    }

    @Override
    public SwipeConfiguration onCreateSwipeConfiguration(Context context, int position) {
        // Built for each position but identical for all: the left side uses the red background and
        // trash icon with normal swipe behaviour, and the right side uses the green background and
        // send icon with restricted behaviour.
        return new SwipeConfiguration.Builder(context)
                .setLeftBackgroundColorResource(R.color.aufem_red_swipe)
                .setLeftDrawableResource(R.drawable.icon_corbeille)
                .setLeftSwipeBehaviour(SwipeConfiguration.SwipeBehaviour.NORMAL_SWIPE)
                .setRightBackgroundColorResource(R.color.aufem_green_swipe)
                .setRightDrawableResource(R.drawable.icon_send_mp_blanc)
                .setRightSwipeBehaviour(SwipeConfiguration.SwipeBehaviour.RESTRICTED_SWIPE)
                .setCallbackEnabled(true) // Callback "onSwipe" enabled
                .build();
    }

    @Override
    public void onSwipe(int position, int resultSwipeDirection) {
        // 1 = swipe to the right, -1 = swipe to the left
        if (resultSwipeDirection == 1) {
            // The right swipe is treated as opening the thread.
            Log.e("AUFCOM", "-> onSwipeReceived RIGHT");
            if (privateMessageThreadSelectionListener != null) {
                // getMessageThread returns null for the loading cell position or an out-of-range
                // one, and that null is passed to the listener as is.
                privateMessageThreadSelectionListener.onMessageThreadSelected(getMessageThread(position), true);
            }
        }
        else if (resultSwipeDirection == -1) {
            Log.e("AUFCOM", "Cell swipe to remove thread at position: " + position);
            if (privateMessageSelectThreadToDeleteListener != null) {
                // The deleted listener argument is null, so the delete listener gets no callback
                // to report completion through this adapter.
                privateMessageSelectThreadToDeleteListener.onSelectThreadToDelete(getMessageThread(position), null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The loading cell adds one row after the threads. For example, 5 threads with the flag on
        // give 6 rows.
        return shouldDisplayLoadingCell ? messageThreads.size() + 1 : messageThreads.size();
    }

    @Override
    public long getItemId(int position) {
        // The loading cell gets id -1; each thread row uses its thread's identifier.
        return shouldDisplayLoadingCell && position == messageThreads.size() ? -1 : messageThreads.get(position).getIdenfifier();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the loading cell, and only while the flag is set.
        return shouldDisplayLoadingCell && position == getItemCount() -1 ? VIEW_TYPE_LOADING_CELL : VIEW_TYPE_THREAD;
    }

    /********************************************
     * Public methods                           *
     ********************************************/

    /**
     * Returns current message thread at the specified position.
     *
     * @param position position of thread we want to retrieve in RecyclerView
     *
     * @return a MessageThread object at the specified position or null if none.
     */
    public MessageThread getMessageThread(int position) {
        // Valid thread positions are 0 to size-1 whether or not the loading cell is shown. With 5
        // threads and the loading cell on, position 5 is the loading cell and returns null, as do
        // negative positions.
        return position >= 0 && (shouldDisplayLoadingCell && position < getItemCount() - 1 || !shouldDisplayLoadingCell && position < getItemCount()) ? messageThreads.get(position) : null;
    }

    public void remove(MessageThread messageThread) {
        // Removes the first thread equal to the argument; the selected thread and the loading flag
        // are left unchanged.
        messageThreads.remove(messageThread);
    }

    public void setPrivateMessageSelectThreadToDeleteListener(PrivateMessageSelectThreadToDeleteListener privateMessageSelectThreadToDeleteListener) {
        this.privateMessageSelectThreadToDeleteListener = privateMessageSelectThreadToDeleteListener;
    }

    public void setPrivateMessageThreadSelectionListener(PrivateMessageThreadSelectionListener privateMessageThreadSelectionListener) {
        this.privateMessageThreadSelectionListener = privateMessageThreadSelectionListener;
    }

    public void setShouldDisplayLoadingCell(boolean shouldDisplayLoadingCell) {
        // Only stores the flag; getItemCount, getItemViewType, getItemId and getMessageThread read
        // it on their next call.
        this.shouldDisplayLoadingCell = shouldDisplayLoadingCell;
    }

    /**
     * Add this MessageThread list to the current one depending on the value of overrideContent. If overrideContent is
     * true, duplicated thread are overridden. If false, they aren't added.
     *
     * @param thread         Thread to add to current list
     * @param overrideContent Does thread should override current one threads or not?
     */
    public void addThreads(@NonNull List<MessageThread> thread, boolean overrideContent) {
        // If no incoming thread equals a current one, all incoming threads are appended in their
        // order.
        if (Collections.disjoint(thread, this.messageThreads)){
            this.messageThreads.addAll(thread);
        } else if (overrideContent && this.messageThreads.size() >= thread.size()){

            // Override path, taken only when some threads overlap and the incoming list is no
            // longer than the current one. Matching threads are replaced by the incoming objects
            // and moved into a block that starts size minus incoming-size from the end.
            LinkedList<MessageThread> threads = new LinkedList<>(thread);

            // Start of that block. With current [A,B,C,D] and incoming [D',C'] that equal D and C,
            // the start is 4-2=2.
            int positionToInsert = this.messageThreads.size() - threads.size();
            LinkedList<MessageThread> threadToAddAtEnd = new LinkedList<>();
            while (!threads.isEmpty()){
                MessageThread threadToInsert = threads.pollFirst();
                // Lookup uses equals, so an incoming copy finds its older version in the list.
                int indexOfThreadToInsert = this.messageThreads.indexOf(threadToInsert);
                if (indexOfThreadToInsert >= 0) {
                    if (positionToInsert == indexOfThreadToInsert){
                        this.messageThreads.set(positionToInsert, threadToInsert);
                    } else {
                        // Swap: the thread occupying the target slot moves to the old index of the
                        // incoming thread. In the example, D' goes to 2 and C moves to 3, then C'
                        // replaces C at 3, giving [A,B,D',C'].
                        MessageThread previousThread = this.messageThreads.get(positionToInsert);
                        this.messageThreads.set(positionToInsert, threadToInsert);
                        this.messageThreads.set(indexOfThreadToInsert, previousThread);
                    }
                    // Advances only for matched threads; unmatched incoming threads do not take a
                    // slot in the block.
                    positionToInsert++;
                } else {
                    // New threads are held back, keeping their incoming order, to be inserted
                    // after the matched block.
                    threadToAddAtEnd.addLast(threadToInsert);
                }
            }
            // Inserts the new threads right after the matched block, not at the very end. With
            // current [A,B,C] and incoming [X,C'], C' is swapped into index 1 giving [A,C',B],
            // then X goes in at index 2, giving [A,C',X,B].
            this.messageThreads.addAll(Math.max(0, positionToInsert), threadToAddAtEnd);

        } else {
            // No override, or more incoming than current threads: threads already present are
            // removed from the caller's list itself, and only the rest are appended.
            thread.removeAll(this.messageThreads);
            this.messageThreads.addAll(thread);
        }
    }

    public void clear() {
        if (messageThreads != null) {
            // Only the threads are emptied; the selected thread and the loading flag keep their
            // values.
            messageThreads.clear();
        }
    }

    public void setSelectedThread(MessageThread selectedThread) {
        // Read by onBindSwipeViewHolder, so rows show the new selection only once they are bound
        // again.
        this.selectedThread = selectedThread;
    }

}
