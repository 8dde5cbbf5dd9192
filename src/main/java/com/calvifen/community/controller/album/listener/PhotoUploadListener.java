/*
 * Two callbacks that report an upload's failure or its completion, each with the Album concerned.
 */
package com.calvifen.community.controller.album.listener;

import com.calvifen.community.model.entity.Album;

public interface PhotoUploadListener {
    void onPhotoUploadFail(Album album);
    void onPhotoUploadComplete(Album album);
}
