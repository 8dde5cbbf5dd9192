/*
 * Caches the widgets of the second message row layout: the same container, icon, icon letter,
 * title and content views as PrivateMessageMeCellViewHolder, plus an unread bubble view. Every
 * view is found once by id in the constructor and handed back unchanged by its getter. Binding
 * code can then, for example, toggle the bubble's visibility for each message without searching
 * the row again.
 */
package com.calvifen.community.controller.privatemessage.thread.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.community.R;

public class PrivateMessageOtherCellViewHolder extends PrivateMessageViewHolder {

    private View container;
    private ImageView userIconImageView;
    private TextView userLetterTextView;
    private TextView titleTextView;
    private TextView contentTextView;
    private View unreadBubbleView;

    public PrivateMessageOtherCellViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.private_message_container);
        userIconImageView = (ImageView) itemView.findViewById(R.id.user_icon);
        titleTextView = (TextView) itemView.findViewById(R.id.message_title);
        // The letter view is looked up after the title here, unlike in
        // PrivateMessageMeCellViewHolder; lookup order does not change which views are found.
        userLetterTextView = (TextView) itemView.findViewById(R.id.user_icon_letter);
        contentTextView = (TextView) itemView.findViewById(R.id.message_content);
        unreadBubbleView = itemView.findViewById(R.id.unread_bubble);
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

    public View getUnreadBubbleView() {
        return unreadBubbleView;
    }
}
