/*
 * Holds the views of one forum thread row and wires the row's click to a thread selection
 * listener. Most fields are cast straight from findViewById. The swipe text and forum button are
 * optional: they are cast only when their ids exist in the inflated layout, so a layout without
 * them leaves those getters returning null. setOnThreadClickListener sets a click listener on the
 * whole row that reports the bound thread.
 */
package com.calvifen.community.controller.home.adapter.viewholder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.community.R;
import com.calvifen.community.controller.forum.listener.ThreadSelectionListener;

public class ThreadViewHolder extends HomeViewHolder {

    private View itemView;
    private ImageView userImageView;
    private TextView userLetterView;
    private TextView usernameTextView;
    private TextView contentTextView;
    private TextView postTimeTextView;
    private TextView reponseCountTextView;
    private View newResponseBubble;
    private TextView swipeTextView;
    private Button forumButton;

    public ThreadViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.userImageView = (ImageView) itemView.findViewById(R.id.user_icon);
        this.userLetterView = (TextView) itemView.findViewById(R.id.user_icon_letter);
        this.usernameTextView = (TextView) itemView.findViewById(R.id.adapter_home_user_name);
        this.contentTextView = (TextView) itemView.findViewById(R.id.adapter_home_content);
        this.postTimeTextView = (TextView) itemView.findViewById(R.id.adapter_home_post_time);
        this.reponseCountTextView = (TextView) itemView.findViewById(R.id.adapter_home_reponse_count);
        newResponseBubble = itemView.findViewById(R.id.new_response_bubble);
        // Not every row layout has a swipe background. The cast is done only when the view is
        // found, and the swipe view itself is the TextView.
        View swipeView = itemView.findViewById(R.id.swipe_background);
        if( swipeView != null ) {
            swipeTextView = (TextView) swipeView;
        }

        // Same optional lookup for the forum button; rows without one return null from
        // getForumButton.
        View buttonFoumView = itemView.findViewById(R.id.button_forum);
        if(buttonFoumView != null)
            forumButton = (Button) buttonFoumView;
    }

    /**
     * Returns the row's root view, which is also the target of the thread click listener.
     */
    public View getItemView() {
        return itemView;
    }

    public ImageView getUserImageView() {
        return userImageView;
    }

    public TextView getUserLetterView() {
        return userLetterView;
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

    public View getNewResponseBubble() {
        return newResponseBubble;
    }

    public Button getForumButton() {
        return forumButton;
    }

    public TextView getSwipeTextView() {
        return swipeTextView;
    }

    /**
     * Notifies the listener with the given thread when the item view is clicked.
     *
     * @param thread The current thread
     * @param threadSelectionListener The listener
     *
     */
    public void setOnThreadClickListener(final @NonNull com.calvifen.community.model.entity.Thread thread, final ThreadSelectionListener threadSelectionListener) {
        // With a null listener nothing is set, so a recycled row keeps the click listener from its
        // previous bind.
        if (threadSelectionListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The thread is captured when the listener is created, so each bind must set a
                    // new listener for the row to report its current thread.
                    threadSelectionListener.onThreadSelected(thread);
                }
            });
        }
    }
}
