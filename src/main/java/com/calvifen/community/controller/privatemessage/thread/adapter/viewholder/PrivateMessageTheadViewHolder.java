/*
 * Base type for thread-list row holders, letting one adapter return any subclass; it adds nothing.
 */
package com.calvifen.community.controller.privatemessage.thread.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PrivateMessageTheadViewHolder extends RecyclerView.ViewHolder {

    public PrivateMessageTheadViewHolder(View itemView) {
        super(itemView);
    }

}
