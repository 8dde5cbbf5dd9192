/*
 * Persists Photo rows through ORMLite: a list save runs on a new background thread, one delete
 * removes the photos of a single album, and clear empties the whole table.
 */
package com.calvifen.community.model.dao;

import android.util.Log;

import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Photo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;

public class PhotoDao extends BaseDaoImpl<Photo, Long> {

    public PhotoDao(Class<Photo> dataClass) throws SQLException {
        super(dataClass);
    }

    public PhotoDao(ConnectionSource connectionSource, Class<Photo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public PhotoDao(ConnectionSource connectionSource, DatabaseTableConfig<Photo> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }

    /**
     * Store list of photos in database
     *
     * @param photos modified list of photos
     */
    public void createOrUpdate(final List<Photo> photos) {
        // The thread is started and forgotten: the method returns before any photo is written, so
        // a clearCache or clear issued right after can run before or between these saves.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (Photo photo : photos) {
                    try {
                        // Calls the inherited per-entity overload; each photo is saved separately
                        // and a failure only logs that photo's title.
                        createOrUpdate(photo);
                    } catch (SQLException e) {
                        Log.e("AUFCOM", "Error while saving photo '" + photo.getTitle() + "' instance", e);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Clear photos related to given album in database
     * @param album album whose photos are deleted
     * @throws SQLException if the deletion fails
     */
    public void clearCache(Album album) throws SQLException {
        DeleteBuilder<Photo,Long> deleteBuilder = deleteBuilder();
        // Matches the album foreign column, so only that album's photos go; photos of other albums
        // and the album row itself stay.
        deleteBuilder.where().eq("album", album);
        PreparedDelete<Photo> preparedDelete = deleteBuilder.prepare();
        delete(preparedDelete);
    }

    /**
     * Clear all entries of this table
     */
    public void clear() throws SQLException {
        DeleteBuilder<Photo, Long> deleteBuilder = deleteBuilder();
        PreparedDelete<Photo> query = deleteBuilder.prepare();
        delete(query);
    }
}
