/*
 * Callback that receives the selected Album and a boolean force flag.
 */
package com.calvifen.community.controller.album.listener;

import com.calvifen.community.model.entity.Album;

public interface AlbumSelectionListener {
    void onAlbumSelected(Album selectedAlbum, boolean force);
}
