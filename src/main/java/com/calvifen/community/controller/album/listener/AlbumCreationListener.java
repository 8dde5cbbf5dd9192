/*
 * Callback that receives the newly created Album as its single argument.
 */
package com.calvifen.community.controller.album.listener;

import com.calvifen.community.model.entity.Album;

public interface AlbumCreationListener {
    void onAlbumCreated(Album newAlbum);
}
