/*
 * Holds the album block's views: six photo header layouts, a progress bar and an ad view. All are
 * looked up once by id when the holder is built, and callers reach them through getters.
 */
package com.calvifen.community.controller.home.adapter.viewholder;

import android.view.View;
import android.widget.ProgressBar;

import com.calvifen.community.R;
import com.calvifen.community.view.home.HomeHeaderPhotoLayout;
import com.smartadserver.android.library.ui.SASAdView;

public class AlbumHomeViewHolder extends HomeViewHolder {

    protected HomeHeaderPhotoLayout[] headerLayouts;
    protected ProgressBar progressBar;
    protected SASAdView adView;
    private View itemView;

    public AlbumHomeViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        // The array order is fixed and callers index into it. Index 0 is top right, 1 top left, 2
        // middle left, 3 bottom left, 4 bottom middle and 5 bottom right. Note that the top-right
        // layout comes before the top-left one.
        headerLayouts = new HomeHeaderPhotoLayout[6];
        headerLayouts[0] = (HomeHeaderPhotoLayout) itemView.findViewById(R.id.home_header_top_right);
        headerLayouts[1] = (HomeHeaderPhotoLayout) itemView.findViewById(R.id.home_header_top_left);
        headerLayouts[2] = (HomeHeaderPhotoLayout) itemView.findViewById(R.id.home_header_middle_left);
        headerLayouts[3] = (HomeHeaderPhotoLayout) itemView.findViewById(R.id.home_header_bottom_left);
        headerLayouts[4] = (HomeHeaderPhotoLayout) itemView.findViewById(R.id.home_header_bottom_middle);
        headerLayouts[5] = (HomeHeaderPhotoLayout) itemView.findViewById(R.id.home_header_bottom_right);
        // Any id missing from the inflated layout leaves the matching field null, and its getter
        // then returns null.
        progressBar = (ProgressBar) itemView.findViewById(R.id.home_header_progressBar);
        adView = (SASAdView) itemView.findViewById(R.id.ad_album);
    }

    public HomeHeaderPhotoLayout[] getHeaderLayouts(){
        return headerLayouts;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public SASAdView getAdView() {
        return adView;
    }
}
