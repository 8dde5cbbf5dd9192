/*
 * Abstract common base for the home list's view holders, typing them as SmartRecyclerAdapter's
 * view holders.
 */
package com.calvifen.community.controller.home.adapter.viewholder;

import android.view.View;

import com.calvifen.common.smart.adapter.SmartRecyclerAdapter;

public abstract class HomeViewHolder extends SmartRecyclerAdapter.SmartViewHolder {
    public HomeViewHolder(View itemView) {
        super(itemView);
    }
}
