/*
 * Saves and removes Media rows through ORMLite: a list is stored item by item on the calling
 * thread, and clear empties the table.
 */
package com.calvifen.community.model.dao;

import android.util.Log;

import com.calvifen.community.model.entity.Media;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;

public class MediaDao extends BaseDaoImpl<Media, Long> {

    public MediaDao(Class<Media> dataClass) throws SQLException {
        super(dataClass);
    }

    public MediaDao(ConnectionSource connectionSource, Class<Media> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public MediaDao(ConnectionSource connectionSource, DatabaseTableConfig<Media> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }

    /**
     * Store List of media in database
     *
     * @param mediaList list of media to store
     */
    public void createOrUpdate(List<Media> mediaList) {
        for (Media media : mediaList) {
            try {
                // Uses the inherited single-entity createOrUpdate; a failure is logged with the
                // media's toString text and the loop continues, so part of a list can end up
                // stored.
                createOrUpdate(media);
            } catch (SQLException e) {
                Log.e("AUFCOM", "Error while saving Media '" + media.toString() + "' instance", e);
            }
        }

    }

    /**
     * Clear all entries of this table
     */
    public void clear() throws SQLException {
        // No where clause, so every media row is deleted; SQL errors propagate to the caller.
        DeleteBuilder<Media, Long> deleteBuilder = deleteBuilder();
        PreparedDelete<Media> query = deleteBuilder.prepare();
        delete(query);
    }
}
