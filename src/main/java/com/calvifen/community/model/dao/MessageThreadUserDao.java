package com.calvifen.community.model.dao;

import android.util.Log;

import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.MessageThread;
import com.calvifen.community.model.entity.privatemessage.MessageThreadUser;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for relation rows linking a message thread to a user, keyed by a Long id.
 */
public class MessageThreadUserDao extends BaseDaoImpl<MessageThreadUser, Long> {
    public MessageThreadUserDao(Class<MessageThreadUser> dataClass) throws SQLException {
        super(dataClass);
    }

    public MessageThreadUserDao(ConnectionSource connectionSource, Class<MessageThreadUser> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public MessageThreadUserDao(ConnectionSource connectionSource, DatabaseTableConfig<MessageThreadUser> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }

    /**
     * Get list of user / message thread relation for a given Message Thread
     *
     * @param messageThread Message Thread to be considered for query
     * @return List of relations
     */
    public List<MessageThreadUser> queryForMessageThread(MessageThread messageThread) {
        List<MessageThreadUser> messageThreadUserList;
        try {
            // The match is on the messageThread foreign column.
            PreparedQuery<MessageThreadUser> preparedQuery = this.queryBuilder().where().
                    eq("messageThread", messageThread).prepare();
            messageThreadUserList = query(preparedQuery);
        } catch (SQLException e) {
            Log.e("AUFCOM", "Error while retrieving message thread / User relation from database");
            // On a SQL error the failure is logged and an empty list is returned. Callers cannot
            // tell an error from a thread with no relations.
            messageThreadUserList = new ArrayList<MessageThreadUser>();
        }
        return messageThreadUserList;
    }


    /**
     * Get list of message thread user relation for a given user
     *
     * @param user User to be considered for the query
     * @return List of relations between User / Message thread
     */
    public List<MessageThreadUser> queryForUser(User user) {
        List<MessageThreadUser> messageThreadUserList;
        try {
            // The match is on the user foreign column, so every thread the user takes part in is
            // returned.
            PreparedQuery<MessageThreadUser> preparedQuery = this.queryBuilder().where().
                    eq("user", user).
                    prepare();
            messageThreadUserList = query(preparedQuery);
        } catch (SQLException e) {
            Log.e("AUFCOM", "Error while retrieving message thread / User relation from database");
            // An error gives an empty list here too, the same as a user with no threads.
            messageThreadUserList = new ArrayList<MessageThreadUser>();
        }
        return messageThreadUserList;
    }

    /**
     * Clear all entries of this table
     */
    public void clear() throws SQLException {
        // No where clause is set, so every relation row is deleted. SQL errors reach the caller.
        DeleteBuilder<MessageThreadUser, Long> deleteBuilder = deleteBuilder();
        PreparedDelete<MessageThreadUser> query = deleteBuilder.prepare();
        delete(query);
    }
}
