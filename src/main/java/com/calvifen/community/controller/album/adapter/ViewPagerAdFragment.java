/*
 * Ad page for the photo pager, holding a single banner view inside a full-size FrameLayout.
 * onCreateView delegates to initView, which builds a new container on each call but inflates the
 * banner only once and moves it into the new container. getSmartInfo returns a fresh targeting
 * object with fixed ids, adding an album target when setAlbum was called. getSmartViewReferences
 * wraps the banner in one lazily built reference using the swipe format.
 */
package com.calvifen.community.controller.album.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvifen.common.smart.fragments.SmartViewPagerAdFragment;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.community.R;
import com.calvifen.community.model.entity.Album;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;

/**
 * Advertisement-only Fragment class used in the adapter of the photo viewPager.
 * <p/>
 */
public class ViewPagerAdFragment extends SmartViewPagerAdFragment {

    /**
     * Returned by onCreateView as the fragment's view; initView replaces it each time it runs.
     */
    protected FrameLayout container;
    /**
     * Kept across initView calls, so the same banner instance is reused in every new container.
     */
    protected SASAdView adView;
    /**
     * Built once in getSmartViewReferences and then reused.
     */
    protected SmartAdViewReference smartAdViewReference;
    /**
     * Optional; while it is null, getSmartInfo sets no target.
     */
    private Album album;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent passed in only decides whether layout params are set; the container is not
        // attached here but returned to the framework.
        initView(getContext(),container);
        return this.container;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    @Override
    public void initView(@NonNull Context context, @Nullable ViewGroup root) {
        this.container = new FrameLayout(context);

        // Can only set measures if a root ViewGroup is defined.
        if(root != null) {
            // Setting matchParent measurements for the container layout.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.container.setLayoutParams(params);
        }

        // Loading the view in order to be able to use it in the getAdView method.
        if(this.adView == null) {
            // Inflated with a null root so it starts with no parent; the layout's root must be a
            // SASBannerView, otherwise the cast throws ClassCastException.
            this.adView = (SASBannerView) View.inflate(context, R.layout.ad_banner_view, null);
        }

        // A View can only have one parent, so the banner is detached from the previous container;
        // adding it while still attached would throw IllegalStateException.
        if(this.adView.getParent() != null){
            ((ViewGroup) this.adView.getParent()).removeView(this.adView);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        this.container.addView(this.adView,params);
    }

    @NonNull
    @Override
    protected SASAdView getAdView() {
        // Holds a value only after initView has run.
        return adView;
    }

    @Override
    public SmartInfo getSmartInfo() {
        // Generating a SmartInfo object with all related informations for the ads.
        SmartInfo smart = new SmartInfo();
        // A new SmartInfo is built on each call, filled with the same fixed ids every time.
        smart.setFormatTop(7747);
        smart.setFormatCenter(7748);
        smart.setFormatBottom(7749);
        smart.setFormatInterstitial(7750);
        smart.setFormatSwipe(23499);
        smart.setFormatPap(14);
        smart.setFormatNative1(25688);
        smart.setFormatNative2(29452);
        smart.setPageIdWakeUp("486425");
        smart.setSiteId(62298);
        String albumTarget = null;
        if(this.album != null) {
            // For example, album id 12 gives "alb=12a;album=12a".
            albumTarget = "alb=" + this.album.getAlbumId() + "a;album=" + this.album.getAlbumId()+"a";
            smart.setTarget(albumTarget);
        }
        smart.setPageId("486409");
        return smart;
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences() {
        SmartAdViewReference[] smartAdViewReferenceArray;
        if(adView != null) {
            if(smartAdViewReference == null){
                // The format comes from a fresh getSmartInfo; since the reference is only built
                // once, it stays tied to the first banner instance.
                smartAdViewReference = new SmartAdViewReference(adView, getSmartInfo().getFormatSwipe());
            }
            smartAdViewReferenceArray = new SmartAdViewReference[]{smartAdViewReference};
        } else {
            // An empty array is returned while initView has not yet run.
            smartAdViewReferenceArray = new SmartAdViewReference[0];
        }
        return smartAdViewReferenceArray;
    }
}
