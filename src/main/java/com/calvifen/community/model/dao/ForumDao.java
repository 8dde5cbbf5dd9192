/*
 * Reads and writes Forum rows through ORMLite: it lists all forums, saves a list on the caller's
 * thread, picks forums whose counter is above zero ordered by position, and empties the table. The
 * two filtered queries return null instead of throwing when the query cannot be built or run, so
 * callers must check for null.
 */
package com.calvifen.community.model.dao;

import android.util.Log;

import com.calvifen.community.model.entity.Forum;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;

public class ForumDao extends BaseDaoImpl<Forum, Long> {

    public ForumDao(Class<Forum> dataClass) throws SQLException {
        super(dataClass);
    }

    public ForumDao(ConnectionSource connectionSource, Class<Forum> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public ForumDao(ConnectionSource connectionSource, DatabaseTableConfig<Forum> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }

    public List<Forum> getForums() throws SQLException {
        // No where or orderBy is set, so every forum comes back in whatever order the database
        // returns.
        PreparedQuery<Forum> preparedQuery = this.queryBuilder().prepare();
        List<Forum> forumList = query(preparedQuery);
        return forumList;
    }

    public void createOrUpdate(List<Forum> forumList) {
        // Runs on the calling thread and saves each forum on its own; a failing forum is logged
        // and skipped, and an empty list writes nothing.
        for (Forum forum : forumList) {
            try {
                createOrUpdate(forum);
            } catch (SQLException e) {
                Log.e("AUFCOM", "Error while saving forum '" + forum.getTitle() + "' instance", e);
            }
        }
    }

    /**
     * Get list of favorite forums
     *
     * @return forums with unread favorites ordered by position, or null on error
     */
    public List<Forum> queryForFavorites() {
        QueryBuilder<Forum, Long> queryBuilder = queryBuilder();
        try {
            // Keeps only rows whose nbUnreadFavorites is above zero: forums A (count 0, position
            // 3), B (count 2, position 1) and C (count 5, position 2) give B then C.
            queryBuilder.where().gt("nbUnreadFavorites", 0);
            queryBuilder.orderBy("position", true);
            PreparedQuery<Forum> preparedQuery = queryBuilder.prepare();
            return query(preparedQuery);
        } catch (SQLException e) {
            Log.e("AUFCOM", "Error while creating query for all favorites");
        }
        return null;
    }

    /**
     * Get List of forums where I posted message
     *
     * @return forums with created threads ordered by position, or null on error
     */
    public List<Forum> queryForMyMessages() {
        QueryBuilder<Forum, Long> queryBuilder = queryBuilder();
        try {
            // Same pattern as queryForFavorites, but it filters on nbCreatedThreads above zero,
            // still ascending by position.
            queryBuilder.where().gt("nbCreatedThreads", 0);
            queryBuilder.orderBy("position", true);
            PreparedQuery<Forum> preparedQuery = queryBuilder.prepare();
            return query(preparedQuery);
        } catch (SQLException e) {
            Log.e("AUFCOM", "Error while creating query for all favorites");
        }
        return null;
    }

    /**
     * Delete all forums in database
     */
    public void deleteAll() {
        try {
            DeleteBuilder<Forum, Long> deleteBuilder = deleteBuilder();
            PreparedDelete<Forum> query = deleteBuilder.prepare();
            // The unfiltered delete clears the whole table; errors are logged and swallowed,
            // unlike clear below, which throws them.
            int rows = delete(query);
            Log.i("AUFCOM", "Clearing forums list completed. " + rows + " rows deleted");
        } catch (SQLException e) {
            Log.e("AUFCOM", "Error while clearing forums cache", e);
        }
    }

    /**
     * Clear all entries of this table
     */
    public void clear() throws SQLException {
        DeleteBuilder<Forum, Long> deleteBuilder = deleteBuilder();
        PreparedDelete<Forum> query = deleteBuilder.prepare();
        delete(query);
    }
}
