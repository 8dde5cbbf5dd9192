/*
 * Persists Album rows through ORMLite: the inherited DAO handles single rows, a list save runs on
 * a new background thread so the caller returns at once, and clear empties the table.
 */
package com.calvifen.community.model.dao;

import android.util.Log;

import com.calvifen.community.model.entity.Album;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;

public class AlbumDao extends BaseDaoImpl<Album, Long> {

    public AlbumDao(Class<Album> dataClass) throws SQLException {
        super(dataClass);
    }

    public AlbumDao(ConnectionSource connectionSource, Class<Album> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public AlbumDao(ConnectionSource connectionSource, DatabaseTableConfig<Album> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }

    /**
     * Store list of albums in database
     *
     * @param albums modified list of albums
     */
    public void createOrUpdate(final List<Album> albums) {
        // The thread is neither joined nor tracked, so callers get no signal when saving ends; the
        // list is read on that thread, so it should stay unchanged after the call.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (Album album : albums) {
                    try {
                        // Resolves to the inherited single-row createOrUpdate, not this list
                        // method; a failing album is logged and the loop goes on with the next
                        // one.
                        createOrUpdate(album);
                    } catch (SQLException e) {
                        Log.e("AUFCOM", "Error while saving album '" + album.getTitle() + "' instance", e);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Clear all entries of this table
     */
    public void clear() throws SQLException {
        DeleteBuilder<Album, Long> deleteBuilder = deleteBuilder();
        PreparedDelete<Album> query = deleteBuilder.prepare();
        delete(query);
    }

}
