/*
 * Inflates the home header photo layout into this view and binds its image, title and overlay
 * children to the parent's fields. Each constructor registers this view with its own notifier.
 * onFinishInflate then inflates the layout and notifies that notifier, which calls onViewChanged
 * to look up the children; it is called after XML inflation or directly by build.
 */
package com.calvifen.community.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.community.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of HomeHeaderPhotoLayout that inflates view_home_header_photo into itself and binds
 * its children. Use it as the XML tag, or build(..) in code.
 */
public final class HomeHeaderPhotoLayout_
    extends HomeHeaderPhotoLayout
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HomeHeaderPhotoLayout_(Context context) {
        super(context);
        init_();
    }

    public HomeHeaderPhotoLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public HomeHeaderPhotoLayout_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static HomeHeaderPhotoLayout build(Context context) {
        HomeHeaderPhotoLayout_ instance = new HomeHeaderPhotoLayout_(context);
        // A view built in code gets no onFinishInflate from an inflater, so build calls it to
        // inflate and bind the children.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes a second onFinishInflate call skip inflating, so the children are not
        // added twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_home_header_photo, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs after binding, so the fields are already set when the parent's onFinishInflate
        // runs.
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in only for the registration, then the previous one is
        // put back, so any notifier active around construction keeps its listeners.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public
    <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static HomeHeaderPhotoLayout build(Context context, AttributeSet attrs) {
        HomeHeaderPhotoLayout_ instance = new HomeHeaderPhotoLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static HomeHeaderPhotoLayout build(Context context, AttributeSet attrs, int defStyle) {
        HomeHeaderPhotoLayout_ instance = new HomeHeaderPhotoLayout_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, because findViewById returns null.
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.home_header_photo_image));
        titleTextView = ((TextView) hasViews.internalFindViewById(R.id.home_header_photo_title));
        overlay = hasViews.internalFindViewById(R.id.overlay_image_home);
        overlayPlaceHolder = hasViews.internalFindViewById(R.id.overlay_placeholder_home);
    }

}
