/*
 * Base type for message row holders, letting one adapter mix date, loading and message rows.
 */
package com.calvifen.community.controller.privatemessage.thread.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PrivateMessageViewHolder extends RecyclerView.ViewHolder {

    public PrivateMessageViewHolder(View itemView) {
        super(itemView);
    }
}
