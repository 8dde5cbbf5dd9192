/*
 * Callback that receives the id of the current photo after a swipe.
 */
package com.calvifen.community.controller.album.listener;

public interface OnPhotoSwipeListener {
    void onPhotoSwipe(int currentPhotoId);
}
