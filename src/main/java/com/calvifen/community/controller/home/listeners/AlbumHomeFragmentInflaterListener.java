/*
 * Callback contract reporting a fragment's inflation height and scroll distance.
 */
package com.calvifen.community.controller.home.listeners;

public interface AlbumHomeFragmentInflaterListener {
    void onAlbumHomeFragmentInflated(float zHeight, float scrollDistance);
}
