/*
 * Single no-argument callback, reporting a click that passes no data.
 */
package com.calvifen.community.controller.album.listener;

public interface AddFromGalleryListener {
    void onAddFromGalleryClicked();
}
