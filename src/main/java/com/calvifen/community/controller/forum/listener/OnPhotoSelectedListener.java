/*
 * Callback for choosing a photo or removing the chosen one.
 */
package com.calvifen.community.controller.forum.listener;

import com.calvifen.community.model.entity.Photo;

public interface OnPhotoSelectedListener {

    void onPhotoSelected(Photo photo);

    void onRemovePhoto();

}
