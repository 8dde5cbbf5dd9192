/*
 * Home header tile showing a photo with a title and an overlay, measured as a square taken from
 * the width constraint. Each measure pass records the width spec and forwards it to an optional
 * OnMeasureListener. A listener attached after layout gets the last recorded values at once, so it
 * is called whether it is set before or after measuring. The child views are bound from
 * view_home_header_photo and stay null until then, and setTitle does nothing while the title view
 * is unbound.
 */
package com.calvifen.community.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.community.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_home_header_photo)
public class HomeHeaderPhotoLayout extends FrameLayout {

    @ViewById(R.id.home_header_photo_image)
    protected ImageView imageView;

    @ViewById(R.id.home_header_photo_title)
    protected TextView titleTextView;

    @ViewById(R.id.overlay_image_home)
    protected View overlay;

    @ViewById(R.id.overlay_placeholder_home)
    protected View overlayPlaceHolder;

    protected OnMeasureListener onMeasureListener;

    /**
     * Set by the first onMeasure; until then setOnMeasureListener has nothing to replay, so the -1
     * defaults are never sent.
     */
    private boolean isMeasured = false;
    private int measuredWidth = -1;
    private int measuredHeight = -1;

    public HomeHeaderPhotoLayout(Context context) {
        super(context);
    }

    public HomeHeaderPhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeHeaderPhotoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions ignores heightMeasureSpec, so the height is
        // constrained like the width; with an exact width of 720 px the layout is measured 720 by
        // 720.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        isMeasured = true;
        // Both fields hold the raw packed width MeasureSpec, mode bits included, not a pixel size,
        // and listeners receive the same packed value.
        measuredWidth = widthMeasureSpec;
        measuredHeight = widthMeasureSpec;
        if (onMeasureListener != null) {
            onMeasureListener.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
        // Replays the last measure values to a listener set after layout, since no new measure
        // pass may follow.
        if (isMeasured && this.onMeasureListener != null) {
            this.onMeasureListener.onMeasure(measuredWidth, measuredHeight);
        }
    }

    public View getOverlayPlaceHolder() {
        return overlayPlaceHolder;
    }

    /**
     * Changes only the overlay's background; the photo and title are left as they are.
     */
    public void setAllAlbumMode() {
        overlay.setBackgroundResource(R.drawable.overlay_all_albums);
    }
}
