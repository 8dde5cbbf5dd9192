/*
 * Callback that receives the list index and the Photo that was selected.
 */
package com.calvifen.community.controller.album.listener;

import com.calvifen.community.model.entity.Photo;

public interface PhotoClickListener {
    void onPhotoSelected(int index, Photo selectedPhoto);
}
