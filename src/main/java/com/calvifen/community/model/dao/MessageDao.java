/*
 * Gives ORMLite a typed DAO for Message rows keyed by Long and adds one bulk step that empties the
 * table. Each constructor hands its arguments to the matching BaseDaoImpl constructor, so table
 * setup stays in the library.
 */
package com.calvifen.community.model.dao;

import com.calvifen.community.model.entity.privatemessage.Message;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Message rows of private message threads.
 */
public class MessageDao extends BaseDaoImpl<Message, Long> {

    public MessageDao(Class<Message> dataClass) throws SQLException {
        super(dataClass);
    }

    public MessageDao(ConnectionSource connectionSource, Class<Message> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public MessageDao(ConnectionSource connectionSource, DatabaseTableConfig<Message> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }

    /**
     * Clear all entries of this table
     */
    public void clear() throws SQLException {
        DeleteBuilder<Message, Long> deleteBuilder = deleteBuilder();
        // With no where clause, the prepared DELETE matches every row. The count of deleted rows
        // that delete returns is dropped.
        PreparedDelete<Message> query = deleteBuilder.prepare();
        delete(query);
    }
}
