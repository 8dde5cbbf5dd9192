/*
 * Keeps the date text view of a date row in the PrivateMessageViewHolder family, found once in the
 * constructor so each rebind can set the text directly.
 */
package com.calvifen.community.controller.privatemessage.thread.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.calvifen.community.R;

public class PrivateMessageDateCellViewHolder extends PrivateMessageViewHolder {

    private TextView dateTextView;

    public PrivateMessageDateCellViewHolder(View itemView) {
        super(itemView);
        dateTextView = (TextView) itemView.findViewById(R.id.date);
    }

    public TextView getDateTextView() {
        return dateTextView;
    }
}
