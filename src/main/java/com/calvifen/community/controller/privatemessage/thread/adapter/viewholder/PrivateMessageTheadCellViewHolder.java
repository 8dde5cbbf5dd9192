/*
 * Caches the views of one thread row: a root view, a user icon image and its letter, a username, a
 * title, a date and an unread bubble. All are found once by id in the constructor, and the getters
 * return those references, so an adapter can fill each recycled row cheaply.
 */
package com.calvifen.community.controller.privatemessage.thread.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.community.R;

public class PrivateMessageTheadCellViewHolder extends PrivateMessageTheadViewHolder {

    private View rootView;

    private ImageView userIconImageView;
    private TextView userLetterView;
    private TextView usernameTextView;
    private TextView titleTextView;
    private TextView dateTextView;
    private View unreadBubbleView;

    public PrivateMessageTheadCellViewHolder(View itemView) {
        super(itemView);
        // View.findViewById also matches the view it is called on, so if the inflated root itself
        // carries R.id.itemview, rootView is the same object as itemView. Otherwise it is a child
        // of itemView, or null when no view has that id.
        rootView = itemView.findViewById(R.id.itemview);
        userIconImageView = (ImageView)itemView.findViewById(R.id.user_icon);
        userLetterView = (TextView) itemView.findViewById(R.id.user_icon_letter);
        usernameTextView = (TextView)itemView.findViewById(R.id.username);
        titleTextView = (TextView) itemView.findViewById(R.id.message_title);
        dateTextView = (TextView) itemView.findViewById(R.id.date);
        unreadBubbleView=itemView.findViewById(R.id.unread_bubble);
    }

    public View getItemView() {
        return rootView;
    }

    public ImageView getUserIconImageView() {
        return userIconImageView;
    }

    public TextView getUserLetterView() {
        return userLetterView;
    }

    public TextView getUsernameTextView() {
        return usernameTextView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getDateTextView() {
        return dateTextView;
    }

    public View getUnreadBubbleView() {
        return unreadBubbleView;
    }
}
