/*
 * Adapts forums for a RecyclerView through SmartRecyclerAdapter, which also receives an ad banner
 * registered in adReferences. addForums merges incoming pages into items, and its only refresh is
 * the delayed one queued when the ad call completes. smartOnBindViewHolder fills each row with the
 * title, message count, online count, unread badge and selection background. A click records the
 * forum as selected before forwarding it to the outer ForumSelectionListener.
 */
package com.calvifen.community.controller.forum.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvifen.common.smart.activities.SmartActivityBase;
import com.calvifen.common.smart.adapter.SmartRecyclerAdapter;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.community.R;
import com.calvifen.community.controller.forum.listener.ForumSelectionListener;
import com.calvifen.community.helper.StringHelper;
import com.calvifen.community.helper.smart.SmartAdServerAction;
import com.calvifen.community.model.entity.Forum;
import com.smartadserver.android.library.SASBannerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ForumRecyclerAdapter extends SmartRecyclerAdapter<ForumRecyclerAdapter.ForumViewHolder>{

    private Context context;

    private Forum selectedForum;

    private SASBannerView adView;
    /**
     * Handed to the superclass through getAdsReferences; the constructor puts a single entry under
     * key 3.
     */
    private HashMap<Integer, SmartAdViewReference> adReferences;

    private ArrayList<Forum> items;

    private ForumSelectionListener forumSelectionListener;
    /**
     * When true, rows show an unread badge for forums with unread favourites.
     */
    private boolean isFavorite;

    private static final int LAYOUT_RES_ID = R.layout.recycler_adapter_forum_item;

    public ForumRecyclerAdapter(@NonNull Context context,
                                boolean isFavorite,
                                SmartActivityBase smart,
                                ForumSelectionListener forumSelectionListener) {
        super(context, smart);
        this.context = context;
        items = new ArrayList<>();
        this.forumSelectionListener = forumSelectionListener;
        this.isFavorite = isFavorite;
        // A single banner is inflated here and reused for the life of the adapter;
        // smartCallCompleted also uses it to post the delayed refresh.
        adView = (SASBannerView) View.inflate(context, R.layout.ad_banner_view, null);
        SmartAdViewReference smartAdViewReference = new SmartAdViewReference(adView, getSmartInfo().getFormatCenter());
        adReferences = new HashMap<>();
        adReferences.put(3, smartAdViewReference);
    }

    /**
     * Merges without notifying. Disjoint input is appended. Otherwise, when overriding and items
     * holds at least as many forums as the input, known forums are placed in input order into a
     * window at the tail of items. Any other case appends only the forums not yet held.
     */
    public void addForums(List<Forum> forumList, boolean overrideContent){
        if(Collections.disjoint(forumList, items)){
            items.addAll(forumList);
        }else{
            if(overrideContent && items.size()>=forumList.size()){
                LinkedList<Forum> forums = new LinkedList<>(forumList);
                // Start of the tail window, never negative because items.size() >=
                // forumList.size() here. Trace with items [A,B,C,D] and input [D,E]: start at 2; D
                // swaps with C giving [A,B,D,C]; E is new; the insert at 3 gives [A,B,D,E,C].
                int positionToInsert = items.size()-forums.size();
                LinkedList<Forum> forumToAddAtEnd = new LinkedList<>();
                while(!forums.isEmpty()){
                    Forum forumToInsert = forums.pollFirst();
                    int indexOfForumToInsert = items.indexOf(forumToInsert);
                    if(indexOfForumToInsert>=0){
                        // Si l'ancien forum a déplacer et le nouveau sont situés
                        // à la même position dans leur liste respective
                        if(positionToInsert==indexOfForumToInsert){
                            // Equal by equals but possibly a fresher instance, so the held object
                            // is replaced rather than kept.
                            items.set(positionToInsert,forumToInsert);
                        }
                        else{
                            Forum previousForum = items.get(positionToInsert);
                            items.set(positionToInsert,forumToInsert);
                            // The displaced forum takes the old slot of the moved one, so no forum
                            // is lost or duplicated.
                            items.set(indexOfForumToInsert,previousForum);
                        }
                        positionToInsert++;
                    }else{
                        forumToAddAtEnd.addLast(forumToInsert);
                    }
                }
                // New forums go right after the last placed one, not at the very end.
                items.addAll(Math.max(0,positionToInsert), forumToAddAtEnd);
            }else{
                /** On retire d'abord de la liste source les forums déjà présents
                 *  dans la liste de destination pour éviter les doublons.
                 */
                forumList.removeAll(items);
                // The removeAll above changes the caller's list, so forumList must be mutable.
                items.addAll(forumList);
            }
        }
    }

    @Override
    public int getSmartItemCount() {
        return items.size();
    }

    @Override
    public HashMap<Integer, SmartAdViewReference> getAdsReferences() {
        return adReferences;
    }

    @Override
    public SmartInfo getSmartInfo() {
        // The superclass constructor runs before context is assigned, so any call made from it
        // gets null here.
        return context!=null ? SmartAdServerAction.createSmartForHome(context) : null;
    }

    @Override
    @NonNull
    public ForumViewHolder smartOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LAYOUT_RES_ID, parent, false);
        return new ForumViewHolder(view);
    }

    @Override
    public void smartOnBindViewHolder(ForumViewHolder holder, int position) {
        Forum forum = items.get(position);

        holder.titleTextView.setText(forum.getSpannedTitle(context, holder.titleTextView));

        // NbMessages
        long nbMessages = forum.getNbResponses();
        // A negative count hides the view but keeps its space, because INVISIBLE is used rather
        // than GONE.
        if(nbMessages<0)
            holder.messageCountTextView.setVisibility(View.INVISIBLE);
        else {
            holder.messageCountTextView.setVisibility(View.VISIBLE);
            // The count only chooses the plural form; the text shows the thousands-separated
            // value.
            String nbMessageString = context.getResources().getQuantityString(R.plurals.nb_messages, (int) nbMessages, StringHelper.addThousandsSepartor(nbMessages));
            holder.messageCountTextView.setText(nbMessageString);
        }

        // Nb online
        String userConnectedString = context.getResources().getQuantityString(R.plurals.connected_user, forum.getNbOnline(), forum.getNbOnline());
        holder.connectedUserCount.setText(userConnectedString);

        // The badge shows only in the favourites list and only for a positive unread count;
        // otherwise GONE frees its space.
        if(isFavorite && forum.getNbUnreadFavorites()>0){
            holder.unreadCounterTextView.setVisibility(View.VISIBLE);
            holder.unreadCounterTextView.setText(String.format("%1$s", forum.getNbUnreadFavorites()));
        }else
            holder.unreadCounterTextView.setVisibility(View.GONE);

        // A solid colour marks the selected row; the others get the selector drawable back, which
        // also resets recycled rows.
        if(selectedForum!=null && selectedForum.equals(forum))
            holder.forumView.setBackgroundColor(context.getResources().getColor(R.color.aufem_grey_light));
        else
            holder.forumView.setBackgroundResource(R.drawable.selector_background_control_item);

        // Selection is stored before forwarding, but no refresh is triggered, so the highlight
        // changes only when rows are bound again.
        holder.setOnForumClickListener(forum, new ForumSelectionListener() {
            @Override
            public void onForumSelected(Forum forum) {
                selectedForum = forum;
                if(forumSelectionListener!=null)
                    forumSelectionListener.onForumSelected(forum);
            }
        });
    }

    /**
     * Marks the forum whose row is highlighted (two-pane layout).
     */
    public void setSelectedForum(Forum selectedForum) {
        this.selectedForum = selectedForum;
    }

    @Override
    public boolean enableAutoResizeAd() {
        return true;
    }

    @Override
    public void smartCallCompleted() {
        super.smartCallCompleted();
        // Waits 500 ms after the ad call completes, then refreshes all rows; nothing is posted
        // without a banner view.
        if(adView!=null)
            adView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    smartNotifyDataSetChanged();
                }
            }, 500);
    }

    public class ForumViewHolder extends SmartRecyclerAdapter.SmartViewHolder{
        public TextView titleTextView;
        public View forumView;
        public TextView connectedUserCount;
        public TextView messageCountTextView;
        public TextView unreadCounterTextView;

        public ForumViewHolder(View itemView) {
            super(itemView);
            forumView = itemView.findViewById(R.id.rootview);
            titleTextView = (TextView)itemView.findViewById(R.id.title_textview);
            // The online user count is written into the view with id last_update_textview.
            connectedUserCount = (TextView)itemView.findViewById(R.id.last_update_textview);
            messageCountTextView = (TextView)itemView.findViewById(R.id.message_count_textview);
            unreadCounterTextView = (TextView)itemView.findViewById(R.id.unread_counter);
        }

        public void setOnForumClickListener(final Forum forum, final ForumSelectionListener forumSelectionListener){
            // Each bind replaces the previous click listener, so a recycled row always reports the
            // forum it currently shows.
            forumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(forumSelectionListener!=null)
                        forumSelectionListener.onForumSelected(forum);
                }
            });
        }
    }
}
