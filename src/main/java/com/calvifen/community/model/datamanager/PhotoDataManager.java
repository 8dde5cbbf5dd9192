/*
 * Moves photo data between PhotoWS web calls and the photoDao and albumDao tables held by
 * AufApplication. Home photos come from the web when online and are then copied to the local table
 * on a background thread, or come from that table when offline. Uploads and deletions go through
 * PhotoWS first and adjust cached album and photo rows only after the server reports success; a
 * local SQL failure is logged and the listener is still told of success. Album photo lists are
 * shown from the local table first and then always requested from the server.
 */
package com.calvifen.community.model.datamanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.NetworkHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.webservice.AlbumWS;
import com.calvifen.community.model.webservice.PhotoWS;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * PhotoDataManager, handle the operations related to the Photo entity class.
 */

public class PhotoDataManager {

    /**
     * Takes exactly one of two paths based on connectivity at call time: the web list when online,
     * otherwise up to ten cached photos. There is no cache read while online.
     */
    public static void getHomePHotoList(@NonNull final Context context, @Nullable final ModelPhpReceptionListener<List<Photo>> listener){
        if(NetworkHelper.isInternetConnectionActive(context)) {
            PhotoWS.getHomePHotoList(context, new ModelPhpReceptionListener<List<Photo>>() {
                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {
                    if(listener != null) {
                        listener.onLinkInfoReady(linkInfo);
                    }
                }

                @Override
                public void onReceptionCompleted(final List<Photo> receivedObject, DataSource source) {
                    if(listener != null) {
                        listener.onReceptionCompleted(receivedObject, source);
                    }
                    // The listener is called before the database write, and the write runs on a
                    // new thread that nothing waits for, so a read right after the callback may
                    // not yet see the new rows.
                    new Thread() {
                        public void run() {
                            if (context.getApplicationContext() != null
                                    && context.getApplicationContext() instanceof AufApplication) {
                                ((AufApplication) context.getApplicationContext()).photoDao.createOrUpdate(receivedObject);
                            }
                        }
                    }.start();
                }

                @Override
                public void onReceptionFailed(String errorMessage, DataSource source) {
                    if(listener != null) {
                        listener.onReceptionFailed(errorMessage, source);
                    }
                }
            });
        } else if(context.getApplicationContext() != null &&
                context.getApplicationContext() instanceof AufApplication) {
            // Attempt to retrieve the list of Photo from database
            if(listener != null) {
                // The offline read happens only when a listener is given, since its result has no
                // other destination.
                List<Photo> photos ;
                QueryBuilder<Photo, Long> queryBuilder = ((AufApplication) context.getApplicationContext()).photoDao.queryBuilder();
                // A limit of 10 with descending photoId order gives the ten highest ids; for
                // example, with ids 1 to 25 stored, it returns 25 down to 16.
                queryBuilder.limit(10L);
                queryBuilder.orderBy("photoId", false);

                try {
                    photos = ((AufApplication) context.getApplicationContext()).photoDao.query(queryBuilder.prepare());

                    // A null or empty result is reported as a successful empty list, not as a
                    // failure, so the cache path always hands the caller a list.
                    if(photos == null || photos.isEmpty()) {
                        listener.onReceptionCompleted(new ArrayList<Photo>(), DataSource.LOCAL);
                    } else {
                        listener.onReceptionCompleted(photos, DataSource.LOCAL);
                    }
                } catch (Exception e) {
                    // Any exception from the query, not only SQLException, becomes a failure
                    // callback marked LOCAL.
                    listener.onReceptionFailed("An SQL Error has raised during retrieving photos from cache", DataSource.LOCAL);
                }
            }
        }
    }

    /**
     * Unlike the other methods, this one takes the AufApplication directly and makes no
     * connectivity or temporary-country check.
     */
    public static void uploadPhoto (AufApplication context, User user, final Album album, Bitmap bitmap, String title, String description, final ModelPhpReceptionListener<Boolean> listener){
        PhotoWS.uploadPhoto (context, user, album, bitmap, title, description, new ModelPhpReceptionListener<Boolean>() {
            @Override
            public void onLinkInfoReady(LinkInfo linkInfo) {}

            @Override
            public void onReceptionCompleted(Boolean receivedObject, DataSource source) {
                try {
                    // When the album had no photos before this upload, all cached albums are
                    // cleared instead of updating one row, so none of them remains in the local
                    // table.
                    if (album.getNbPhotos() == 0) {
                        // Clear the cached albums
                        context.albumDao.clear();

                    } else {
                        // Otherwise the count is raised by one and written back, for example 4
                        // becomes 5; the caller's Album object is changed as well.
                        album.setNbPhotos(album.getNbPhotos() + 1);
                        context.albumDao.update(album);
                    }
                } catch (SQLException e) {
                    Log.w("AUFCOM", "Error while updating album into the local database");
                }
                if (listener != null) {
                    // Success is always reported as WEB, whatever source PhotoWS gave, and even
                    // when the local album update failed.
                    listener.onReceptionCompleted(receivedObject, DataSource.WEB);
                }
            }

            @Override
            public void onReceptionFailed(String errorMessage, DataSource source) {
                if (listener != null) {
                    listener.onReceptionFailed(errorMessage, DataSource.WEB);
                }
            }
        });
    }

    /**
     * Deletes on the server first; the local photo row and album state are touched only after
     * PhotoWS reports success.
     */
    public static void deletePhoto (@NonNull final Context context, final Photo photo, final Album album, final User user, final ModelPhpReceptionListener<Boolean> listener){
        PhotoWS.deletePhoto(context, photo, user, new ModelPhpReceptionListener<Void>() {
            @Override
            public void onLinkInfoReady(LinkInfo linkInfo) {}

            @Override
            public void onReceptionCompleted(Void receivedObject, DataSource source) {
                try {
                    if(context.getApplicationContext() != null
                            && context.getApplicationContext() instanceof AufApplication) {
                        ((AufApplication) context.getApplicationContext()).photoDao.delete(photo);
                        Log.i("AUFCOM", "Photo removed from the local database");

                        // Update the photo count of the album.
                        album.setNbPhotos(album.getNbPhotos() - 1);
                        // The count has just been lowered in memory, for example 1 becomes 0. At
                        // zero the cover URL is emptied and the album row is written; otherwise
                        // only the cover check runs, and the lowered count is not written to
                        // albumDao here.
                        if (album.getNbPhotos() == 0) {
                            album.setUrlImage("");
                            ((AufApplication) context.getApplicationContext()).albumDao.update(album);
                            Log.i("AUFCOM", "Thumb remove from the album");
                        } else if(album.getUrlImage().equals(photo.getImageThumb())
                                || album.getUrlImage().equals(photo.getImageMain())) {
                            // This photo was the album cover, refresh the album list
                            AlbumWS.getMyAlbumsList(context, user, null);
                        }
                    }
                } catch (SQLException e) {
                    Log.w("AUFCOM", "Error while removing photo from the local database");
                }
                if (listener != null) {
                    // The payload is always null although the listener is typed Boolean, so
                    // callers learn of success from the callback itself, not from its value.
                    listener.onReceptionCompleted(null, DataSource.WEB);
                }
            }

            @Override
            public void onReceptionFailed(String errorMessage, DataSource source) {
                if (listener != null) {
                    listener.onReceptionFailed(errorMessage, DataSource.WEB);
                }
            }
        });
    }

    /**
     * The given listener may be called twice: once with cached rows marked LOCAL, then by PhotoWS
     * directly with the server reply, which this method does not cache.
     */
    public static void getPhotoList(@NonNull final Context context, @NonNull final Album album, final String password, int page, int itemPerPage, final ModelPhpReceptionListener<List<Photo>> listener){
        // Load the photo list locally first
        if(context.getApplicationContext() != null
                && context.getApplicationContext() instanceof AufApplication
                && !CountryHelper.getInstance().isTemporaryCountry()) {
            // Attempt to retrieve the list of photo from database
            try {
                QueryBuilder<Photo, Long> queryBuilder = ((AufApplication) context.getApplicationContext()).photoDao.queryBuilder();
                queryBuilder.limit((long) itemPerPage);
                // Pages start at 1: page 3 with 20 per page gives offset 40 and limit 20, which is
                // the 41st to 60th rows the query returns.
                queryBuilder.offset(((long) page-1)*itemPerPage);
                // Photos are filtered by the album foreign field, which ORMLite compares on the
                // album's id.
                queryBuilder.where().eq("album", album);
                final List<Photo> photos = ((AufApplication) context.getApplicationContext()).photoDao.query(queryBuilder.prepare());

                // An empty page sends nothing locally, leaving the caller to wait for the server
                // reply.
                if(photos != null && photos.size() > 0) {
                    Log.i("AUFCOM", "Photo list loaded from local database. No connection required.");
                    if (listener != null) {
                        listener.onReceptionCompleted(photos, DataSource.LOCAL);
                    }
                }
            } catch (SQLException e) {
                // A failed local read is only logged, and the server request below still runs.
                Log.w("AUFCOM", "Error While loading photo list from local database", e);
            }

        }
        //We always refresh the photo list from the server
        PhotoWS.getPhotoList(context, album, password, page, itemPerPage, listener);
    }

}
