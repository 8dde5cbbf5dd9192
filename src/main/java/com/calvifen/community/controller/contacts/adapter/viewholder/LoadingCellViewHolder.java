/*
 * Row holder for a loading cell; its constructor looks up the row's progressBar view once and
 * keeps it in a field.
 */
package com.calvifen.community.controller.contacts.adapter.viewholder;

import android.view.View;
import android.widget.ProgressBar;

import com.calvifen.community.R;

public class LoadingCellViewHolder extends UserViewHolder{
    private ProgressBar progressBar;

    public LoadingCellViewHolder(View itemView) {
        super(itemView);

        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
    }
}
