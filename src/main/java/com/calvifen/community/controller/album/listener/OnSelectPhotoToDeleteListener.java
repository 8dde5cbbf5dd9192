/*
 * Paired callbacks for selecting and deselecting a Photo for deletion, each also passing its list
 * index.
 */
package com.calvifen.community.controller.album.listener;

import com.calvifen.community.model.entity.Photo;

public interface OnSelectPhotoToDeleteListener {
    void onSelectPhotoToDelete(Photo selectedPhoto, int index);
    void onDeselectPhotoToDelete(Photo deselectedPhoto, int index);
}
