/*
 * Does the same as LoadingCellViewHolder, but for the PrivateMessageViewHolder family: it caches
 * the row's progress bar, found once by id at construction.
 */
package com.calvifen.community.controller.privatemessage.thread.adapter.viewholder;

import android.view.View;
import android.widget.ProgressBar;

import com.calvifen.community.R;

public class PrivateMessageLoadingCellViewHolder extends PrivateMessageViewHolder {

    private ProgressBar progressBar;

    public PrivateMessageLoadingCellViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
