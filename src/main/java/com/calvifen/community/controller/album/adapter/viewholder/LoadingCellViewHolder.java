/*
 * View holder for a cell that contains a progress bar; the bar is looked up by id once in the
 * constructor and handed out by the getter.
 */
package com.calvifen.community.controller.album.adapter.viewholder;

import android.view.View;
import android.widget.ProgressBar;

import com.calvifen.community.R;

public class LoadingCellViewHolder extends PhotoViewHolder {
    private ProgressBar progressBar;

    public LoadingCellViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.progressBar);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
