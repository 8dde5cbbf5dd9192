/*
 * Holds a section header row's views: an action button, a title and a progress bar. They are
 * looked up once by id so that binding code can reuse them.
 */
package com.calvifen.community.controller.home.adapter.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.community.R;

public class HeaderItemViewHolder extends HomeViewHolder {

    private Button actionButton;
    private TextView titleTextView;
    private ProgressBar progressBar;

    public HeaderItemViewHolder(View itemView) {
        super(itemView);
        // The button id is show_all_forum_button. A layout without any of these ids leaves that
        // field null.
        this.actionButton = (Button) itemView.findViewById(R.id.show_all_forum_button);
        this.titleTextView = (TextView) itemView.findViewById(R.id.title_textview);
        this.progressBar =  (ProgressBar) itemView.findViewById(R.id.home_header_section_progressBar);

    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public Button getActionButton() {
        return actionButton;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
