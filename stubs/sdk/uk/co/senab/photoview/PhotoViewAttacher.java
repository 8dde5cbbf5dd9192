package uk.co.senab.photoview;

import android.view.View;

/**
 * Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview, a UI library not available
 * here): only the tap listener type the app uses. PhotoView delivers the single taps itself.
 */
public class PhotoViewAttacher {

    /**
     * Told of a single tap on the view, with the tap position in view coordinates.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
