/*
 * A RecyclerView adapter for the user's contacts, kept sorted by username, with an optional extra
 * "loading" row at the end. Contacts come in through add, which replaces an equal entry and then
 * re-sorts. When shouldDisplayLoadingCell is true, the count grows by one and the last position
 * uses the loading view type with id -1. Each user row shows either the user's picture or a
 * generated letter icon, highlights selectedUser, and reports clicks to the selection listener.
 * Swipes on rows are sent to the private-message or remove listener. None of add, remove,
 * setSelectedUser or setShouldDisplayLoadingCell notifies the RecyclerView, so callers must do
 * that themselves.
 */
package com.calvifen.community.controller.contacts.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.community.R;
import com.calvifen.community.controller.contacts.adapter.viewholder.LoadingCellViewHolder;
import com.calvifen.community.controller.contacts.adapter.viewholder.UserCellViewHolder;
import com.calvifen.community.controller.contacts.adapter.viewholder.UserViewHolder;
import com.calvifen.community.controller.contacts.listener.OnSelectContactListener;
import com.calvifen.community.controller.contacts.listener.OnSelectContactToRemoveListener;
import com.calvifen.community.controller.contacts.listener.OnSelectContactToSendPrivateMessageListener;
import com.calvifen.community.helper.PicassoCircleTransformation;
import com.calvifen.community.helper.UserIconGenerator;
import com.calvifen.community.helper.recyclerviewswipe.SwipeAdapter;
import com.calvifen.community.helper.recyclerviewswipe.SwipeConfiguration;
import com.calvifen.community.model.entity.User;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Adapter containing users
 */
public class ContactAdapter extends SwipeAdapter<UserViewHolder> {

    /**
     * After every add this list is sorted by username. remove leaves the order of the remaining
     * items unchanged.
     */
    private ArrayList<User> items;
    protected Context context;

    private static final int LAYOUT_RES_ID = R.layout.adapter_contact_item;
    private static final int LAYOUT_LOADING_RES_ID = R.layout.adapter_loading_cell;
    private static final int VIEW_TYPE_USER = 0;
    private static final int VIEW_TYPE_LOADING_CELL = 1;
    /**
     * Compared with equals during binding, so it can be a different instance from the one in
     * items.
     */
    protected User selectedUser;
    /**
     * When true, getItemCount is items.size() + 1 and the extra row is always last.
     */
    private boolean shouldDisplayLoadingCell = false;
    /**
     * Each listener is held weakly so the adapter does not keep its owner alive. The reference is
     * null when no listener was given, and get() can return null once the owner is collected, so
     * both cases are checked at every use.
     */
    private WeakReference<OnSelectContactListener> onSelectContactListenerRef;
    private WeakReference<OnSelectContactToRemoveListener> onSelectContactToRemoveListenerRef;
    private WeakReference<OnSelectContactToSendPrivateMessageListener> onSelectContactToSendPrivateMessageListenerRef;

    public ContactAdapter(@NonNull Context context, @Nullable OnSelectContactListener onSelectContactListener, @Nullable OnSelectContactToRemoveListener onSelectContactToRemoveListener, @Nullable OnSelectContactToSendPrivateMessageListener onSelectContactToSendPrivateMessageListener) {
        super();
        this.context = context;

        if (onSelectContactListener != null) {
            this.onSelectContactListenerRef = new WeakReference<>(onSelectContactListener);
        }

        if (onSelectContactToRemoveListener != null) {
            this.onSelectContactToRemoveListenerRef = new WeakReference<>(onSelectContactToRemoveListener);
        }

        if (onSelectContactToSendPrivateMessageListener != null) {
            this.onSelectContactToSendPrivateMessageListenerRef = new WeakReference<>(onSelectContactToSendPrivateMessageListener);
        }

        // Stable IDs require getItemId to be unique per row. The flag must be set here because
        // RecyclerView rejects changes once observers are attached.
        this.setHasStableIds(true);
        this.items = new ArrayList<>();
    }

    public void setOnSelectContactListener(@Nullable OnSelectContactListener onSelectContactListener) {
        // Passing null removes the selection callback, so clicks do nothing.
        if (onSelectContactListener == null) {
            this.onSelectContactListenerRef = null;
        } else {
            this.onSelectContactListenerRef = new WeakReference<>(onSelectContactListener);
        }
    }

    public User getUser(int index) {
        // Both branches come down to index < items.size(). For example, 3 users plus the loading
        // row give a count of 4; index 3 is the loading row and returns null, and index -1 also
        // returns null.
        if (index >= 0 && ((this.shouldDisplayLoadingCell && index <= this.getItemCount() - 2) || (!this.shouldDisplayLoadingCell && index <= this.getItemCount() - 1))) {
            return this.items.get(index);
        }

        return null;
    }

    public void setShouldDisplayLoadingCell(boolean shouldDisplayLoadingCell) {
        this.shouldDisplayLoadingCell = shouldDisplayLoadingCell;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the very last position can be the loading row, and only while the flag is set.
        return (this.shouldDisplayLoadingCell && position == this.getItemCount() - 1) ? VIEW_TYPE_LOADING_CELL : VIEW_TYPE_USER;
    }

    public void setSelectedUser(User user) {
        this.selectedUser = user;
    }

    public void add(User user) {
        // Membership uses User.equals. An equal user is replaced at the same index with the new
        // instance, so its data is refreshed without duplicating the row.
        if (this.items.contains(user)) {
            int index = this.items.indexOf(user);
            this.items.remove(index);
            this.items.add(index, user);
        } else {
            this.items.add(user);
        }

        Collections.sort(this.items, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                if(rhs == null || lhs == null) { return -1; }
                // This is case-sensitive String ordering, so "Zoe" sorts before "adam" because
                // uppercase letters come first.
                return lhs.getUsername().compareTo(rhs.getUsername());
            }
        });
    }

    @Override
    public UserViewHolder onCreateSwipeViewHolder(ViewGroup viewGroup, int viewType) {

        UserViewHolder holder;

        // The view type from getItemViewType picks the layout and the holder class.
        if (viewType == VIEW_TYPE_USER) {
            View view = LayoutInflater.from(this.context).inflate(LAYOUT_RES_ID, viewGroup, true);
            holder = new UserCellViewHolder(view);
        } else {
            View view = LayoutInflater.from(this.context).inflate(LAYOUT_LOADING_RES_ID, viewGroup, true);
            holder = new LoadingCellViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindSwipeViewHolder(UserViewHolder holder, int position) {

        // Loading-row holders are left unbound.
        if (holder instanceof UserCellViewHolder) {

            // Positions of user rows are always below items.size(), so they index items directly.
            final User user = this.items.get(position);

            if (user != null) {
                ((UserCellViewHolder) holder).getUserNameTextView().setText(user.getUsername());

                // The remote picture is used only if the URL is non-null, non-empty and does not
                // contain "nopic" in any letter case. For example, a URL ending in NOPIC.jpg falls
                // through to the letter icon.
                if (user.getUserImageUrl() != null && !user.getUserImageUrl().toLowerCase().contains("nopic") && !user.getUserImageUrl().isEmpty()) {
                    ((UserCellViewHolder) holder).getUserLetterTextView().setVisibility(View.GONE);

                    Picasso.with(this.context)
                            .load(user.getUserImageUrl())
                            .placeholder(R.drawable.user_nopic_circle)
                            .transform(new PicassoCircleTransformation())
                            .into(((UserCellViewHolder) holder).getUserImageView());
                } else {
                    ((UserCellViewHolder) holder).getUserLetterTextView().setVisibility(View.VISIBLE);

                    UserIconGenerator.initGenericUserIcon(this.context, ((UserCellViewHolder) holder).getUserImageView(), ((UserCellViewHolder) holder).getUserLetterTextView(), user.getUsername());

                }
            }

            // Both branches reset color, typeface and the selected state because holders are
            // recycled. Without the else branch, a reused row would stay bold and purple.
            if (this.selectedUser != null && this.selectedUser.equals(user)) {
                ((UserCellViewHolder) holder).getUserNameTextView().setTextColor(this.context.getResources().getColor(R.color.aufem_purple));
                ((UserCellViewHolder) holder).getUserNameTextView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                // Set cell selected
                ((UserCellViewHolder) holder).getItemView().setSelected(true);
            } else {
                ((UserCellViewHolder) holder).getUserNameTextView().setTextColor(this.context.getResources().getColor(R.color.black));
                ((UserCellViewHolder) holder).getUserNameTextView().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                // Unselect cell
                ((UserCellViewHolder) holder).getItemView().setSelected(false);
            }


            ((UserCellViewHolder) holder).getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, not bind time, so a listener
                    // changed or collected later is respected. The final user captured at bind
                    // time is the one reported.
                    if (ContactAdapter.this.onSelectContactListenerRef != null && ContactAdapter.this.onSelectContactListenerRef.get() != null) {
                        ContactAdapter.this.onSelectContactListenerRef.get().onContactSelected(user);
                    }
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The loading row gets -1 so its ID never collides with a user identifier.
        return this.shouldDisplayLoadingCell && position == items.size() ? -1 : this.items.get(position).getIdentifier();
    }

    @Override
    public int getItemCount() {
        return this.shouldDisplayLoadingCell ? this.items.size() + 1 : this.items.size();
    }

    // SwipeAdapter methods
    // --------------------

    @Override
    public SwipeConfiguration onCreateSwipeConfiguration(Context context, int position) {
        // A new configuration is built per position, with the same values each time. Left swipe
        // uses a red background with a trash icon; right swipe uses a green background with a
        // send-message icon.
        return new SwipeConfiguration.Builder(context)
                .setLeftBackgroundColorResource(R.color.aufem_red_swipe)
                .setLeftDrawableResource(R.drawable.icon_corbeille)
                .setLeftSwipeBehaviour(SwipeConfiguration.SwipeBehaviour.NORMAL_SWIPE)
                .setRightBackgroundColorResource(R.color.aufem_green_swipe)
                .setRightDrawableResource(R.drawable.icon_send_mp_blanc)
                .setRightSwipeBehaviour(SwipeConfiguration.SwipeBehaviour.RESTRICTED_SWIPE)
                .setCallbackEnabled(true)
                .build();
    }

    @Override
    public void onSwipe(int position, int direction) {
        // 1: send a private message, -1: remove the contact
        if (direction == 1) {
            Log.e("AUFCOM", "-> Cell swipe to send a private message to the contact");
            if (this.onSelectContactToSendPrivateMessageListenerRef != null && this.onSelectContactToSendPrivateMessageListenerRef.get() != null) {
                // getUser returns null for the loading-row position, and that null is passed to
                // the listener unchanged.
                this.onSelectContactToSendPrivateMessageListenerRef.get().onContactToSendPrivateMessageSelected(this.getUser(position));
            }
        } else if (direction == -1) {
            Log.e("AUFCOM", "Cell swipe to remove contact at position: " + position);
            if (this.onSelectContactToRemoveListenerRef != null && this.onSelectContactToRemoveListenerRef.get() != null) {
                // The adapter does not drop the row itself. The listener receives the position and
                // the user and is expected to call remove and notify.
                this.onSelectContactToRemoveListenerRef.get().onContactToRemoveSelected(position, this.getUser(position));
            }
        }
    }

    public void remove(User contact) {
        // Removal matches by equals and does not notify the RecyclerView.
        this.items.remove(contact);
    }
}
