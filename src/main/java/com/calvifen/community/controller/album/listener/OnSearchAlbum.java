/*
 * Callback that receives a search query string for albums.
 */
package com.calvifen.community.controller.album.listener;

public interface OnSearchAlbum {
    void onSearchAlbum(String query);
}
