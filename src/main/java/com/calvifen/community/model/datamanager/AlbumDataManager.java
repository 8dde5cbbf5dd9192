package com.calvifen.community.model.datamanager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.NetworkHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Category;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.webservice.AlbumWS;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Each method here combines the local ORMLite store, reached through the application's DAOs, with
 * the AlbumWS web calls.
 */
public class AlbumDataManager {

    /**
     * Returns the album identified by the given ID. It will try to retrieve the album via a
     * web request and store it to the local user database if it was successful, or will directly
     * retrieve the album from database if not.
     * @param context       the instancing context
     * @param idAlbum       the id of the expected album
     * @param listener      the instance that will be called when the album is found
     */
    public static void getAlbum(@NonNull final Context context, final long idAlbum, @Nullable final ModelPhpReceptionListener<Album> listener){
        // If network is disabled, check from local database first
        if(!NetworkHelper.isInternetConnectionActive(context)){
            // Offline, nothing happens when the application is not an AufApplication or when there
            // is no listener: no callback and no query.
            if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication) {
                // Build SQL query for this request
                QueryBuilder<Album, Long> albumQueryBuilder = ((AufApplication) context.getApplicationContext()).albumDao.queryBuilder();

                if(listener != null) {
                    try {
                        albumQueryBuilder.where().eq("albumId", idAlbum);

                        List<Album> albums = ((AufApplication) context.getApplicationContext()).albumDao.query(albumQueryBuilder.prepare());

                        // When no row matches, the listener still gets a LOCAL completion, with a
                        // null album.
                        if (albums != null && !albums.isEmpty()) {
                            listener.onReceptionCompleted(albums.get(0), DataSource.LOCAL);
                        } else
                            listener.onReceptionCompleted(null, DataSource.LOCAL);
                    } catch (SQLException e) {
                        // The failure is both logged and passed to the listener, tagged LOCAL.
                        Log.e("AUFCOM", "Ho no, an SQL error has been raised during request album from database.");
                        listener.onReceptionFailed("an SQL error has been raised during request album from database: " + e.getLocalizedMessage(), DataSource.LOCAL);
                    }
                }
            }
        }
        // If network is enabled, do a web request
        else {
            AlbumWS.getAlbum(context, idAlbum, new ModelPhpReceptionListener<Album>() {
                @Override
                public void onReceptionCompleted(final Album receivedObject, DataSource dataSource) {
                    // The listener is told before the album is stored, so a read of the database
                    // made right after the callback may not see it yet.
                    if(listener != null)
                        listener.onReceptionCompleted(receivedObject, dataSource);

                    // Save the received album to the local database in background
                    Thread storeLocalStorageThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A null album from the server is passed to the listener but never
                            // stored.
                            if (receivedObject != null && context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication) {
                                try {
                                    ((AufApplication) context.getApplicationContext()).albumDao.createOrUpdate(receivedObject);
                                } catch (SQLException e) {
                                    Log.w("AUFCOM", "Error while saving the received album into the local database", e);
                                }
                            }
                        }
                    });
                    storeLocalStorageThread.start();
                }

                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {
                    if(listener != null)
                        listener.onLinkInfoReady(linkInfo);
                }

                @Override
                public void onReceptionFailed(String errorMessage, DataSource dataSource) {
                    if(listener != null)
                        listener.onReceptionFailed(errorMessage, dataSource);
                }
            });
        }
    }

    /**
     * Retrieves a list of albums that are assigned to the given category
     * @param context       the current instancing context
     * @param category      the category that the albums belong to
     * @param startPage     the page to retrieve, starting at 1
     * @param nbItems       the number of items that wanted to be retrieved by request
     */
    public static void getAlbumList(@NonNull Context context, @NonNull Category category, int startPage, int nbItems, ModelPhpReceptionListener<List<Album>> listener){
        // Check if the country is temporary before trying to get data from local database
        if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication) {
            // For a temporary country the local store is skipped and only the web result is
            // delivered.
            if(!CountryHelper.getInstance().isTemporaryCountry()) {
                try {
                    // Build SQL query for this request
                    QueryBuilder<Album, Long> albumsQueryBuilder = ((AufApplication) context.getApplicationContext()).albumDao.queryBuilder();
                    // Pages start at 1. For example, startPage 3 with nbItems 20 skips 40 rows and
                    // reads at most 20. The long casts do the product in 64 bits, so it cannot
                    // overflow int.
                    long nbItemsToSkip = (long) (startPage - 1) * (long) nbItems;
                    albumsQueryBuilder.offset(nbItemsToSkip);
                    albumsQueryBuilder.limit((long) nbItems);

                    // Add query to select only albums assigned to the current category
                    albumsQueryBuilder.where().eq("category", category);

                    List<Album> albumList = ((AufApplication) context.getApplicationContext()).albumDao.query(albumsQueryBuilder.prepare());
                    // The local page is delivered only when it holds more than two albums; smaller
                    // results wait for the web answer.
                    if (albumList != null && albumList.size() > 2) {
                        Log.i("AUFCOM", "Album list retrieved from database. No connection done.");
                        if (listener != null)
                            listener.onReceptionCompleted(albumList, DataSource.LOCAL);
                    }
                } catch (SQLException e) {
                    // A database error only skips the local step; the web request below still
                    // runs.
                    Log.w("AUFCOM", "Error while retrieving albums list from local database.");
                }
            }
        }
        // Then do the web request in any case
        AlbumWS.getAlbumList(context, category, startPage, nbItems, listener);
    }

    /**
     * Retrieves a list of TOP10 albums
     * @param context       the current instancing context
     * @param listener      the instance that will be called when requested albums will be retrieved
     */
    public static void getAlbumsTopTen(@NonNull Context context, @Nullable ModelPhpReceptionListener<List<Album>> listener){
        AlbumWS.getAlbumsTopTen(context, listener);
    }

    /**
     * Retrieves a list of albums that are put in the mobile home
     * @param context   the current instancing context
     * @param listener  the listener that will be notified in case of error or when items will be available
     */
    public static void getAlbumsHome(@NonNull Context context, ModelPhpReceptionListener<List<Album>> listener) {
        AlbumWS.getAlbumsHome(context, listener);
    }

    /**
     * Retrieves the list of albums that are associated to the given user ID
     * @param context           the current instancing context
     * @param user              the current user
     * @param listener          the instance that will be called when requested albums will be retrieved
     */
    public static void getMyAlbumsList(@NonNull Context context, @NonNull User user, @Nullable ModelPhpReceptionListener<List<Album>> listener){
        try {
            if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication) {
                // Build SQL query for this request
                PreparedQuery<Album> albumsByUserIdQuery = ((AufApplication) context.getApplicationContext()).albumDao.queryBuilder().where().eq("userId", user.getIdentifier()).prepare();

                List<Album> albumUserList = ((AufApplication) context.getApplicationContext()).albumDao.query(albumsByUserIdQuery);
                // An empty local result sends no callback; only the web answer follows.
                if (albumUserList != null && albumUserList.size() > 0) {
                    Log.i("AUFCOM", "My album list retrieved from local database.");
                    if (listener != null)
                        listener.onReceptionCompleted(albumUserList, DataSource.LOCAL);
                }
            }
        } catch (SQLException e) {
            Log.w("AUFCOM", "Error while loading my album list from local database.", e);
        }

        // Then do the web request in any case
        AlbumWS.getMyAlbumsList(context, user, listener);
    }

    /**
     * Create a new album
     * @param context           the current instancing context
     * @param user              the current user
     * @param title             the title of the new album
     * @param category          the category assigned to the new album
     * @param privacy           the privacy setting of the new album
     * @param isPrivateAlbum    boolean to set the album private or not
     * @param password          album access code if the album was set to private
     * @param listener          the instance that will be called when the created album will be retrieved
     */
    public static void addAlbum(@NonNull final  Context context, @NonNull User user, @NonNull String title, @NonNull Category category, int privacy, boolean isPrivateAlbum, @Nullable String password, @Nullable final ModelPhpReceptionListener<Album> listener){
        // The album is stored on the callback's own thread, not on a background thread as in
        // getAlbum.
        AlbumWS.addAlbum(context, user, title, category, privacy, isPrivateAlbum, password, new ModelPhpReceptionListener<Album>() {
            @Override
            public void onReceptionCompleted(Album album, DataSource dataSource) {
                // The listener is always told WEB, whatever source the service reports.
                if (listener != null)
                    listener.onReceptionCompleted(album, DataSource.WEB);

                try {
                    if(context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication)
                        ((AufApplication)context.getApplicationContext()).albumDao.createOrUpdate(album);
                } catch (SQLException e) {
                    Log.v("AUFCOM", "Error while updating album in the local database", e);
                }
            }

            // Link info from this request is not passed on to the listener.
            @Override
            public void onLinkInfoReady(LinkInfo linkInfo) {

            }

            @Override
            public void onReceptionFailed(String errorMessage, DataSource dataSource) {
                if (listener != null)
                    listener.onReceptionFailed(errorMessage, DataSource.WEB);
            }
        });
    }

    /**
     * Update a specific Album
     * @param context           the current instancing context
     * @param user              the current user
     * @param album             the album to update
     * @param category          the category assigned to the album
     * @param isPrivateAlbum    boolean to set the album private or not
     * @param password          album access code if the album was set to private
     * @param listener          the instance that will be called when the updated album will be retrieved
     */
    public static void updateAlbum(@NonNull final Context context, @NonNull User user, @NonNull Album album, @NonNull Category category, boolean isPrivateAlbum, String password, ModelPhpReceptionListener<Album> listener){

        // Inside the callback, "album" is the object returned by the server, not the parameter,
        // and that is the one stored.
        AlbumWS.updateAlbum(context, user, album, category, isPrivateAlbum, password, new ModelPhpReceptionListener<Album>() {
            @Override
            public void onReceptionCompleted(Album album, DataSource dataSource) {
                // Reported as WEB whatever source the service gives.
                if (listener != null)
                    listener.onReceptionCompleted(album, DataSource.WEB);

                try {
                    if(context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication)
                        ((AufApplication)context.getApplicationContext()).albumDao.createOrUpdate(album);
                } catch (SQLException e) {
                    Log.v("AUFCOM", "Error while updating album in the local database", e);
                }
            }

            @Override
            public void onLinkInfoReady(LinkInfo linkInfo) {

            }

            @Override
            public void onReceptionFailed(String errorMessage, DataSource dataSource) {
                if (listener != null)
                    listener.onReceptionFailed(errorMessage, DataSource.WEB);
            }
        });
    }

    /**
     * Deletes a specific Album
     * @param context           the current instancing context
     * @param album             the album to delete
     * @param user              the current user
     * @param listener          the instance that will be called when delete confirmation will be retrieved
     */
    public static void deleteAlbum(@NonNull final Context context, @NonNull final Album album, @NonNull User user, @Nullable final ModelPhpReceptionListener<Void> listener) {
        // The local row is removed only after the server confirms the deletion; on failure the
        // local copy stays.
        AlbumWS.deleteAlbum(context, album, user, new ModelPhpReceptionListener<Void>() {
            @Override
            public void onReceptionCompleted(Void receivedObject, DataSource dataSource) {
                if(listener != null)
                    listener.onReceptionCompleted(receivedObject, dataSource);

                if(context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication){
                    try {
                        ((AufApplication)context.getApplicationContext()).albumDao.delete(album);
                    } catch (SQLException e) {
                        Log.e("AUFCOM", "Error while deleting album from the local database");
                    }
                }
            }

            @Override
            public void onLinkInfoReady(LinkInfo linkInfo) {
                if(listener != null)
                    listener.onLinkInfoReady(linkInfo);
            }

            @Override
            public void onReceptionFailed(String errorMessage, DataSource dataSource) {
                if(listener != null)
                    listener.onReceptionFailed(errorMessage, dataSource);
            }
        });
    }

}
