/*
 * Subclass of SmartRecyclerAdapter's view holder that only passes the item view to the parent
 * constructor.
 */
package com.calvifen.community.controller.album.adapter.viewholder;

import android.view.View;

import com.calvifen.common.smart.adapter.SmartRecyclerAdapter;

public class PhotoViewHolder extends SmartRecyclerAdapter.SmartViewHolder {
    public PhotoViewHolder(View itemView) {
        super(itemView);
    }
}
