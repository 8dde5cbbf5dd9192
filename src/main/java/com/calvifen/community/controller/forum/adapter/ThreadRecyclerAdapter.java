/*
 * Feeds a RecyclerView with forum threads through SmartRecyclerAdapter, supplying the item count,
 * ids, view types and an optional ad banner reference built from the forum's ad page id. Thread
 * data lives in one list that callers grow or reorder with addThreads, addThread, removeThread and
 * clear. A trailing loading cell is counted while setShouldDisplayLoadingCell(true) is in effect.
 * Binding fills each thread cell with title, author icon, update time, reply count, favorite state
 * and a new-replies bubble. Selector mode uses another layout and highlights the selected thread,
 * and clicks go to the ThreadSelectionListener and to a ThreadFavoriteClickListener built on each
 * bind.
 */
package com.calvifen.community.controller.forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartRecyclerAdapter;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.community.R;
import com.calvifen.community.controller.forum.listener.ThreadFavoriteClickListener;
import com.calvifen.community.controller.forum.listener.ThreadSelectionListener;
import com.calvifen.community.controller.listener.OnUserIconClickListener;
import com.calvifen.community.helper.PicassoCircleTransformation;
import com.calvifen.community.helper.UserIconGenerator;
import com.calvifen.community.helper.smart.SmartAdServerAction;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.Thread;
import com.smartadserver.android.library.SASBannerView;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ThreadRecyclerAdapter extends SmartRecyclerAdapter<ThreadRecyclerAdapter.ThreadViewHolder>{

    private Context context;
    private Forum forum;

    /**
     * Threads in display order; the item count, the ids and binding index into it directly, and
     * the duplicate checks in addThread and addThreads rely on Thread.equals.
     */
    private List<Thread> items;
    /**
     * When true, one extra cell after the last thread is counted, gets id -1 and is typed
     * VIEW_TYPE_LOADING_CELL.
     */
    private boolean shouldDisplayLoadingCell = false;
    /**
     * Picks the selector layout when holders are created and enables the selected-thread highlight
     * at bind time; it is set only in the constructor.
     */
    private boolean isSelectorMode = false;

    private ThreadSelectionListener threadSelectionListener;
    private com.calvifen.community.model.entity.Thread selectedThread;
    /**
     * Held weakly, so get() returns null once the activity has been collected, and that null is
     * handed on to the click listeners built at bind time.
     */
    private WeakReference<Activity> currentActivity;
    /**
     * Stays null when no favorite callback was given, so binding checks both the reference and its
     * get().
     */
    private WeakReference<ThreadFavoriteClickListener.OnAddFavoriteListener> onAddFavoriteListenerRef;

    private static final int LAYOUT_RES_ID = R.layout.adapter_thread_item;
    private static final int LAYOUT_LOADING_RES_ID = R.layout.adapter_loading_cell;
    private static final int LAYOUT_RES_SELECTOR_ID = R.layout.adapter_thread_selector_item;
    private static final int VIEW_TYPE_THREAD = 0;
    private static final int VIEW_TYPE_LOADING_CELL = 1;

    /**
     * Holds the single banner reference under key 3; SmartRecyclerAdapter reads it through
     * getAdsReferences.
     */
    private HashMap<Integer,SmartAdViewReference> adReferences;
    private SASBannerView adView;

    /**
     * Converts the adapter position with getPositionWithoutAds before indexing, and returns null
     * instead of throwing when the result is negative or past the end of the list.
     */
    public com.calvifen.community.model.entity.Thread getItem(int position) {
        position = getPositionWithoutAds(position);
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setSelectedThread(com.calvifen.community.model.entity.Thread selectedThread) {
        this.selectedThread = selectedThread;
    }

    public void setThreadSelectionListener(ThreadSelectionListener threadSelectionListener) {
        this.threadSelectionListener = threadSelectionListener;
    }

    public ThreadRecyclerAdapter(@NonNull Context context, @NonNull Forum forum, boolean isSelectorMode, @Nullable ThreadSelectionListener threadSelectionListener, @Nullable ThreadFavoriteClickListener.OnAddFavoriteListener onAddFavoriteListener, Activity currentActivity, @NonNull SmartActivityBase smartActivityBase) {
        super(context, smartActivityBase);
        this.context = context;
        this.forum = forum;
        this.currentActivity = new WeakReference<>(currentActivity);
        if(onAddFavoriteListener != null){
            this.onAddFavoriteListenerRef = new WeakReference<>(onAddFavoriteListener);
        }
        this.items = new ArrayList<>();
        this.threadSelectionListener = threadSelectionListener;
        // The stable ids come from getSmartItemId: each thread's id, or -1 for the loading cell.
        setHasStableIds(true);
        this.isSelectorMode = isSelectorMode;

        // adReferences stays null when getSmartInfo() returns null; getAdsReferences() then
        // returns an empty map. Each getSmartInfo() call builds a new SmartInfo.
        if(getSmartInfo() != null) {
            // The banner view is inflated once and reused; smartCallCompleted also uses it to post
            // the list refresh.
            adView = (SASBannerView) View.inflate(context, R.layout.ad_banner_view, null);
            SmartAdViewReference smartAdViewReference = new SmartAdViewReference(adView, getSmartInfo().getFormatCenter());
            adReferences = new HashMap<>();
            adReferences.put(3,smartAdViewReference);
        }
    }

    /**
     * Three paths, all based on Thread.equals. A list sharing no thread with items is appended
     * whole. With overrideContent and a list no longer than items, matching threads are swapped
     * into the tail block of items in the list's order, and unknown ones go right after that
     * block. Otherwise, threads already present are removed from the caller's threadList, which is
     * changed in place, and the rest are appended.
     */
    public void addThreads(@NonNull List<Thread> threadList, boolean overrideContent) {
        if(Collections.disjoint(threadList, items)){
            items.addAll(threadList);
        }else if (overrideContent == true && items.size() >= threadList.size()){
            //Manual override: existing threads are moved to the end block in the new order, new ones are appended after them
            LinkedList<Thread> threads = new LinkedList<>(threadList);
            // Example: items [A,B,C] with threadList [C,B] starts at 1. C at index 2 swaps with B,
            // giving [A,C,B], and the start becomes 2. B is then already at index 2, so the start
            // ends at 3.
            int positionToInsert = items.size() - threads.size();
            LinkedList<Thread> threadToAddAtEnd = new LinkedList<>();

            while(threads.isEmpty() == false){
                Thread threadToInsert = threads.pollFirst();
                int indexOfThreadToInsert = items.indexOf(threadToInsert);
                if(indexOfThreadToInsert >= 0){
                    //Existing thread, simple move to ensure the last thread is at the last position, etc.
                    if(positionToInsert == indexOfThreadToInsert){
                        // Thread is already in correct position
                        items.set(positionToInsert, threadToInsert);
                    }else{
                        // Swap threads
                        Thread previousThread = items.get(positionToInsert);
                        items.set(positionToInsert, threadToInsert);
                        items.set(indexOfThreadToInsert, previousThread);
                    }
                    positionToInsert++;
                }else{
                    //Time to add it at the end
                    threadToAddAtEnd.addLast(threadToInsert);
                }
            }

            // Threads not found in items go at the final positionToInsert, just after the
            // reordered block: items [A,B,D,C] after swapping D from [A,B,C,D] with list [D,E]
            // receive E at index 3, giving [A,B,D,E,C].
            items.addAll(Math.max(0, positionToInsert), threadToAddAtEnd);
        }else{
            threadList.removeAll(items);
            items.addAll(threadList);
        }
    }

    /**
     * Does nothing when an equal thread is already present or the position lies outside 0..size; a
     * position equal to size appends.
     */
    public void addThread(int position, @NonNull Thread thread) {
        if(!items.contains(thread) && position >= 0 && position <= items.size()){
            items.add(position, thread);
        }
    }

    public void removeThread(Thread thread) {
        items.remove(thread);
    }

    public void clear() {
        if(items != null) {
            items.clear();
        }
    }

    public void setShouldDisplayLoadingCell(boolean shouldDisplayLoadingCell) {
        this.shouldDisplayLoadingCell = shouldDisplayLoadingCell;
    }

    @NonNull
    @Override
    public ThreadViewHolder smartOnCreateViewHolder(ViewGroup parent, int viewType) {
        ThreadViewHolder holder;
        // Any view type other than VIEW_TYPE_THREAD gets the loading-cell layout; the thread
        // layout depends on isSelectorMode.
        if(viewType == VIEW_TYPE_THREAD) {
            View itemView;
            if (isSelectorMode == false) {
                itemView = LayoutInflater.from(context).inflate(LAYOUT_RES_ID, parent, false);
            } else {
                itemView = LayoutInflater.from(context).inflate(LAYOUT_RES_SELECTOR_ID, parent, false);
            }
            holder = new ThreadCellViewHolder(itemView);
        }else{
            View itemView = LayoutInflater.from(context).inflate(LAYOUT_LOADING_RES_ID, parent, false);
            holder = new LoadingCellViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void smartOnBindViewHolder(final ThreadViewHolder holder, int position) {
        // Loading cells need no binding, so only ThreadCellViewHolder is filled, and position
        // indexes items directly.
        if(holder instanceof ThreadCellViewHolder) {
            final com.calvifen.community.model.entity.Thread thread = items.get(position);

            //The spanned title is set from a runnable posted to the content view
            ((ThreadCellViewHolder)holder).getContentTextView().post(new Runnable() {
                @Override
                public void run() {
                    ((ThreadCellViewHolder)holder).getContentTextView().setText(thread.getSpannedTitle(context, ((ThreadCellViewHolder)holder).getContentTextView()));
                }
            });

            if (thread.getUser() != null) {
                // A remote picture is loaded only when the URL is non-null, non-empty and does not
                // contain "nopic" in any letter case; otherwise a letter icon is built from the
                // username.
                if (thread.getUser().getUserImageUrl() != null && !thread.getUser().getUserImageUrl().toLowerCase().contains("nopic") && !thread.getUser().getUserImageUrl().isEmpty()) {
                    ((ThreadCellViewHolder)holder).getUserLetterView().setVisibility(View.GONE);
                    // Picasso shows the user_nopic_circle placeholder until the image arrives and
                    // applies PicassoCircleTransformation to it.
                    Picasso.with(context).load(thread.getUser().getUserImageUrl()).placeholder(R.drawable.user_nopic_circle).transform(new PicassoCircleTransformation()).into(((ThreadCellViewHolder)holder).getUserImageView());
                } else {
                    ((ThreadCellViewHolder)holder).getUserLetterView().setVisibility(View.VISIBLE);
                    UserIconGenerator.initGenericUserIcon(context, ((ThreadCellViewHolder)holder).getUserImageView(), ((ThreadCellViewHolder)holder).getUserLetterView(), thread.getUser().getUsername());
                }
                ((ThreadCellViewHolder)holder).getUsernameTextView().setText(thread.getUser().getUsername());
                ((ThreadCellViewHolder)holder).getUserImageView().setOnClickListener(new OnUserIconClickListener(currentActivity.get(), thread.getUser()));
            } else {
                ((ThreadCellViewHolder)holder).getUserLetterView().setVisibility(View.VISIBLE);
                // Without a user, the anonymous string drives both the icon and the name. The
                // icon's click listener is cleared so that a recycled holder no longer opens the
                // previous user.
                UserIconGenerator.initGenericUserIcon(context, ((ThreadCellViewHolder)holder).getUserImageView(), ((ThreadCellViewHolder)holder).getUserLetterView(), context.getString(R.string.anonymous));
                ((ThreadCellViewHolder)holder).getUsernameTextView().setText(context.getString(R.string.anonymous));
                ((ThreadCellViewHolder)holder).getUserImageView().setOnClickListener(null);
            }
            if (thread.getDateLastResponse() != null) {
                String time = thread.getUpdatedDateString(context);
                // A formatted time containing '-' hides the post-time view; any other string is
                // shown in it.
                if (time.contains("-")) {
                    ((ThreadCellViewHolder)holder).getPostTimeTextView().setVisibility(View.GONE);
                } else {
                    ((ThreadCellViewHolder)holder).getPostTimeTextView().setVisibility(View.VISIBLE);
                    ((ThreadCellViewHolder)holder).getPostTimeTextView().setText(time);
                }
            }

            ((ThreadCellViewHolder)holder).getSwipeBackground().setText(thread.getLastReadResponseId() <= 0 ? R.string.ajouter_a_mes_favoris : R.string.supprimer_de_mes_favoris);

            if (thread.getNbResponses() >= 0) {
                // The shown count is getNbResponses() minus one, so 5 responses display 4 through
                // the rep format string.
                String repString = String.format(Locale.getDefault(), context.getString(R.string.rep), thread.getNbResponses() - 1);
                ((ThreadCellViewHolder)holder).getReponseCountTextView().setText(repString);
                ((ThreadCellViewHolder)holder).getReponseCountTextView().setVisibility(View.VISIBLE);
            } else {
                ((ThreadCellViewHolder)holder).getReponseCountTextView().setVisibility(View.GONE);
            }

            final int finalPosition = position;
            ((ThreadCellViewHolder)holder).setOnThreadClickListener(thread, finalPosition, threadSelectionListener);

            if (currentActivity != null) {
                // A new ThreadFavoriteClickListener is made on each bind for this thread. The
                // add-favorite callback is attached only if its weak reference still resolves.
                ThreadFavoriteClickListener threadFavoriteClickListener = new ThreadFavoriteClickListener(context, thread, currentActivity.get());
                ((ThreadCellViewHolder)holder).setOnFavoriteButtonClickListener(threadFavoriteClickListener);
                if(onAddFavoriteListenerRef != null && onAddFavoriteListenerRef.get() != null){
                    threadFavoriteClickListener.setListener(onAddFavoriteListenerRef.get());
                }

            }

            if (((ThreadCellViewHolder)holder).getFavoriteButton() != null) {
                // lastReadResponseId <= 0 picks the empty favorite selector, the same test that
                // chose the swipe background text above.
                Drawable img = context.getResources().getDrawable(thread.getLastReadResponseId() <= 0 ? R.drawable.selector_button_favorite_vide : R.drawable.selector_button_favorite);
                if(img != null) {
                    // setCompoundDrawables needs explicit bounds, so they are copied from the
                    // button's current left drawable; favorite_button must therefore have a left
                    // drawable in the layout.
                    img.setBounds(((ThreadCellViewHolder)holder).getFavoriteButton().getCompoundDrawables()[0].getBounds());
                    ((ThreadCellViewHolder)holder).getFavoriteButton().setCompoundDrawables(img, null, null, null);
                }
            }

            ((ThreadCellViewHolder)holder).setSelectedBackground(isSelectorMode && selectedThread != null && thread.equals(selectedThread));

            // Example: 10 responses with lastReadRank 7 shows the bubble because 10 > 8, while
            // lastReadRank 9 hides it; a negative lastReadResponseId always hides it.
            if (thread.getLastReadResponseId() >= 0 && thread.getNbResponses() > thread.getLastReadRank() + 1) {
                ((ThreadCellViewHolder)holder).getNewResponseBubble().setVisibility(View.VISIBLE);

            } else {
                ((ThreadCellViewHolder)holder).getNewResponseBubble().setVisibility(View.GONE);

            }
        }
    }

    public int getThreadPosition(Thread thread) {
        // Returns the index in items found by equals, or -1 when the thread is absent.
        return items.indexOf(thread);
    }

    @Override
    public HashMap<Integer, SmartAdViewReference> getAdsReferences() {
        // An empty map without ad references (no forum): SmartRecyclerAdapter copies it.
        return adReferences == null ? new HashMap<Integer, SmartAdViewReference>() : adReferences;
    }

    @Override
    public long getSmartItemId(int position) {
        // Example: with 20 threads and the loading cell on, position 20 gets id -1, and positions
        // 0 to 19 get their thread ids.
        return shouldDisplayLoadingCell && position == items.size() ? -1L : items.get(position).getThreadId();

    }

    @Override
    public int getSmartItemViewType(int position) {
        // Only the last counted position is the loading cell, and only while
        // shouldDisplayLoadingCell is true.
        return shouldDisplayLoadingCell && position == getItemCount()-1 ? VIEW_TYPE_LOADING_CELL : VIEW_TYPE_THREAD;
    }

    @Override
    public SmartInfo getSmartInfo() {
        SmartInfo smart = null;
        // Returns null without a context or forum; otherwise starts from the common SmartInfo and
        // sets the forum's ad page id as a string.
        if(context != null && forum != null){
            smart = SmartAdServerAction.createCommonSmart(context);
            smart.setPageId(""+forum.getSmartPageId());
        }
        return smart;
    }

    @Override
    public int getSmartItemCount() {
        // One extra cell is counted for the loading indicator, so 20 threads give 21.
        return shouldDisplayLoadingCell ? items.size() + 1 : items.size();
    }

    @Override
    public void smartCallCompleted() {
        super.smartCallCompleted();

        // When a banner exists, the refresh is posted to the banner view's queue, so it runs on
        // the UI thread after this callback has returned.
        if(adView != null) {
            adView.post(new Runnable() {
                @Override
                public void run() {
                    smartNotifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public boolean enableAutoResizeAd() {
        return true;
    }

    /**
     * A shared base so that smartOnCreateViewHolder and smartOnBindViewHolder use one holder type
     * for both cell kinds.
     */
    abstract class ThreadViewHolder extends SmartViewHolder {
        public ThreadViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up each cell view once at creation. favoriteButton is null-checked before each use, so
     * a layout may omit it, while the other views are used without checks and must exist.
     */
    class ThreadCellViewHolder extends ThreadViewHolder {
        private TextView userLetterView;
        private ImageView userImageView;
        private TextView usernameTextView;
        private TextView contentTextView;
        private TextView postTimeTextView;
        private TextView reponseCountTextView;
        private TextView swipeBackground;
        private Button favoriteButton;
        private View itemView;
        private View swipeForeground;
        private View newResponseBubble;

        public ThreadCellViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            userImageView = (ImageView) itemView.findViewById(R.id.user_icon);
            userLetterView = (TextView) itemView.findViewById(R.id.user_icon_letter);
            usernameTextView = (TextView) itemView.findViewById(R.id.user_name);
            contentTextView = (TextView) itemView.findViewById(R.id.content);
            postTimeTextView = (TextView) itemView.findViewById(R.id.post_time);
            reponseCountTextView = (TextView) itemView.findViewById(R.id.response_count);
            swipeBackground = (TextView) itemView.findViewById(R.id.swipe_background);
            swipeForeground = itemView.findViewById(R.id.swipe_foreground);
            favoriteButton = (Button) itemView.findViewById(R.id.favorite_button);
            newResponseBubble = itemView.findViewById(R.id.new_response_bubble);
        }

        public TextView getUserLetterView() {
            return userLetterView;
        }

        public ImageView getUserImageView() {
            return userImageView;
        }

        public TextView getUsernameTextView() {
            return usernameTextView;
        }

        public TextView getContentTextView() {
            return contentTextView;
        }

        public TextView getPostTimeTextView() {
            return postTimeTextView;
        }

        public TextView getReponseCountTextView() {
            return reponseCountTextView;
        }

        public TextView getSwipeBackground() {
            return swipeBackground;
        }

        public Button getFavoriteButton() {
            return favoriteButton;
        }

        /**
         * Captures the bound thread; when threadSelectionListener is null nothing is set, and any
         * listener already on itemView stays.
         */
        public void setOnThreadClickListener(@NonNull final Thread thread, final int position, final ThreadSelectionListener threadSelectionListener) {
            if (threadSelectionListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        threadSelectionListener.onThreadSelected(thread);
                    }
                });
            }
        }

        public void setOnFavoriteButtonClickListener(ThreadFavoriteClickListener threadFavoriteClickListener) {
            if(favoriteButton != null){
                favoriteButton.setOnClickListener(threadFavoriteClickListener);
            }
        }

        /**
         * Selected cells get the flat aufem_grey_light color on the foreground; other cells get
         * the list-item selector drawable back, which recycled holders need.
         */
        public void setSelectedBackground(boolean selected) {
            if (selected) {
                swipeForeground.setBackgroundColor(context.getResources().getColor(R.color.aufem_grey_light));
            } else {
                swipeForeground.setBackgroundResource(R.drawable.selector_background_list_item);
            }
        }

        public View getNewResponseBubble() {
            return newResponseBubble;
        }
    }

    /**
     * Keeps only the progress bar of the loading layout; binding never fills this holder.
     */
    class LoadingCellViewHolder extends ThreadViewHolder {
        private ProgressBar progressBar;

        public LoadingCellViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
