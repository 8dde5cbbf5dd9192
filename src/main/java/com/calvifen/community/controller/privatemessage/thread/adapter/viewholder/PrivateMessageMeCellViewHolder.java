/*
 * Caches the widgets of one message row layout: a container, a user icon image, a letter text view
 * for the icon, a title and the message content. Each view is looked up once by id in the
 * constructor, and each getter returns that same reference, so binding code can fill a recycled
 * row without new lookups. If the inflated layout has no view with one of these ids, findViewById
 * returns null and that field stays null.
 */
package com.calvifen.community.controller.privatemessage.thread.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.community.R;

public class PrivateMessageMeCellViewHolder extends PrivateMessageViewHolder {

    private View container;
    private ImageView userIconImageView;
    private TextView userLetterTextView;
    private TextView titleTextView;
    private TextView contentTextView;

    public PrivateMessageMeCellViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.private_message_container);
        userIconImageView = (ImageView) itemView.findViewById(R.id.user_icon);
        userLetterTextView = (TextView) itemView.findViewById(R.id.user_icon_letter);
        titleTextView = (TextView) itemView.findViewById(R.id.message_title);
        contentTextView = (TextView) itemView.findViewById(R.id.message_content);
    }

    public TextView getUserLetterTextView() {
        return userLetterTextView;
    }

    public View getContainer() {
        return container;
    }

    public ImageView getUserIconImageView() {
        return userIconImageView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getContentTextView() {
        return contentTextView;
    }

}
