/*
 * Common RecyclerView.ViewHolder base that both UserCellViewHolder and LoadingCellViewHolder
 * extend; it adds nothing itself.
 */
package com.calvifen.community.controller.contacts.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UserViewHolder extends RecyclerView.ViewHolder{
    public UserViewHolder(View itemView) {
        super(itemView);
    }
}
