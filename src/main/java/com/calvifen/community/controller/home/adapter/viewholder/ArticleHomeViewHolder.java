/*
 * Holds the views of the article block: a title, a progress bar, four numbered news slots and an
 * ad view. Each news slot is made of a container, an image and a title text. Every view is found
 * once by id in the constructor and handed out unchanged through a getter.
 */
package com.calvifen.community.controller.home.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.community.R;
import com.smartadserver.android.library.ui.SASAdView;

public class ArticleHomeViewHolder extends HomeViewHolder {

    private ProgressBar progressBar;
    private TextView title;
    private View container1;
    private ImageView    newsImage1;
    private TextView     textView1;
    private View    container2;
    private ImageView    newsImage2;
    private TextView     textView2;
    private View    container3;
    private ImageView    newsImage3;
    private TextView     textView3;
    private View    container4;
    private ImageView    newsImage4;
    private TextView     textView4;
    private SASAdView    adView;
    private View itemView;

    public ArticleHomeViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        // The progress bar and title come from the footer ids, while each news slot uses ids
        // numbered 1 to 4 in the same order as the fields and getters.
        progressBar =  (ProgressBar) itemView.findViewById(R.id.home_footer_progressBar);
        title =  (TextView)    itemView.findViewById(R.id.home_footer_title);
        // Containers are kept as plain Views because only the View API is needed for them, while
        // images and titles are cast to their widget types.
        container1 =             itemView.findViewById(R.id.news_container1);
        newsImage1 =  (ImageView) itemView.findViewById(R.id.news_image_1);
        textView1 =  (TextView)  itemView.findViewById(R.id.news_title_1);
        container2 =             itemView.findViewById(R.id.news_container2);
        newsImage2 =  (ImageView) itemView.findViewById(R.id.news_image_2);
        textView2 =  (TextView)  itemView.findViewById(R.id.news_title_2);
        container3 =             itemView.findViewById(R.id.news_container3);
        newsImage3 =  (ImageView) itemView.findViewById(R.id.news_image_3);
        textView3 =  (TextView)  itemView.findViewById(R.id.news_title_3);
        container4 =             itemView.findViewById(R.id.news_container4);
        newsImage4 =  (ImageView) itemView.findViewById(R.id.news_image_4);
        textView4 =  (TextView)  itemView.findViewById(R.id.news_title_4);
        // The ad view comes from ad_buzz, a different id from the album block's ad_album.
        adView = (SASAdView)  itemView.findViewById(R.id.ad_buzz);
    }

    /**
     * The getters return the views exactly as found. A null from findViewById passes through
     * unchanged, so slot numbers and view ids must stay in step.
     */
    public TextView getTitle() {
        return title;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public View getContainer1() {
        return container1;
    }

    public ImageView getNewsImage1() {
        return newsImage1;
    }

    public TextView getTextView1() {
        return textView1;
    }

    public View getContainer2() {
        return container2;
    }

    public ImageView getNewsImage2() {
        return newsImage2;
    }

    public TextView getTextView2() {
        return textView2;
    }

    public View getContainer3() {
        return container3;
    }

    public ImageView getNewsImage3() {
        return newsImage3;
    }

    public TextView getTextView3() {
        return textView3;
    }

    public View getContainer4() {
        return container4;
    }

    public ImageView getNewsImage4() {
        return newsImage4;
    }

    public TextView getTextView4() {
        return textView4;
    }

    public SASAdView getAdView() {
        return adView;
    }
}
