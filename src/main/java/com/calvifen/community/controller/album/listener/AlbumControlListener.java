/*
 * Eight parameterless methods, each answering with a boolean, with no default implementations.
 */
package com.calvifen.community.controller.album.listener;

public interface AlbumControlListener {
    boolean showMyAlbums();

    boolean showCategories();

    boolean showMostViewedAlbums();

    boolean showCamera();

    boolean showGallery();

    boolean showAlbumCreation();

    boolean showAlbumEdition();

    boolean deletePhoto();
}
