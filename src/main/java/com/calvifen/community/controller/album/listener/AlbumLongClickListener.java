/*
 * Callback that receives the Album on which a long click occurred.
 */
package com.calvifen.community.controller.album.listener;

import com.calvifen.community.model.entity.Album;

public interface AlbumLongClickListener {
    void onAlbumLongClicked(Album album);
}
