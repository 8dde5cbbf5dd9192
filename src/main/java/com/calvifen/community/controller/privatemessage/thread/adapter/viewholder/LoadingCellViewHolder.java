/*
 * Holds the progress bar of a loading row, found once by id when the holder is built, so binding
 * code can show or hide it without searching the view again.
 */
package com.calvifen.community.controller.privatemessage.thread.adapter.viewholder;

import android.view.View;
import android.widget.ProgressBar;

import com.calvifen.community.R;

public class LoadingCellViewHolder extends PrivateMessageTheadViewHolder {

    private ProgressBar progressBar;


    public LoadingCellViewHolder(View itemView) {
        super(itemView);
        progressBar= (ProgressBar) itemView.findViewById(R.id.progressBar);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
