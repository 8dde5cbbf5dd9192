/*
 * Callback that receives the id of the current photo when it is tapped.
 */
package com.calvifen.community.controller.album.listener;

public interface OnPhotoTapListener {
    void photoTap(int currentPhotoId);
}
