/*
 * Holds the views of a user row, each looked up once in the constructor so that binding code
 * reaches them through getters without repeated findViewById calls: the rootview child, the
 * user_icon image, the user_icon_letter text and the username text. Note that getItemView returns
 * the rootview child found inside the row, not the holder's own itemView.
 */
package com.calvifen.community.controller.contacts.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.community.R;

public class UserCellViewHolder extends UserViewHolder {
    private ImageView userImageView;
    private TextView userNameTextView;
    private TextView userLetterTextView;
    private View rootView;

    public UserCellViewHolder(View itemView) {
        super(itemView);
        rootView = itemView.findViewById(R.id.rootview);
        userImageView = (ImageView) itemView.findViewById(R.id.user_icon);
        userLetterTextView = (TextView) itemView.findViewById(R.id.user_icon_letter);
        userNameTextView = (TextView) itemView.findViewById(R.id.username);
    }

    public View getItemView() {
        return rootView;
    }

    public ImageView getUserImageView() {
        return userImageView;
    }

    public TextView getUserNameTextView() {
        return userNameTextView;
    }

    public TextView getUserLetterTextView() {
        return userLetterTextView;
    }
}
