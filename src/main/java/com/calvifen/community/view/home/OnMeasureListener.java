/*
 * Callback through which HomeHeaderPhotoLayout reports its measure values.
 */
package com.calvifen.community.view.home;

public interface OnMeasureListener {
    void onMeasure(int width, int height);
}
