/*
 * Callback interface with one no-argument method, reporting a click that carries no data.
 */
package com.calvifen.community.controller.album.listener;

public interface AddFromCameraListener {
    void onAddFromCameraClicked();
}
