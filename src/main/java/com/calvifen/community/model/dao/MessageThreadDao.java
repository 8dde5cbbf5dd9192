package com.calvifen.community.model.dao;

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
import java.util.Collection;
import java.util.List;

/**
 * DAO for MessageThread rows. Results of query(PreparedQuery) get their user list filled from the
 * related MessageThreadUser rows.
 */
public class MessageThreadDao extends BaseDaoImpl<MessageThread, Long> {
    public MessageThreadDao(Class<MessageThread> dataClass) throws SQLException {
        super(dataClass);
    }

    public MessageThreadDao(ConnectionSource connectionSource, Class<MessageThread> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public MessageThreadDao(ConnectionSource connectionSource, DatabaseTableConfig<MessageThread> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }

    /**
     * Add all the user of the MessageThreadUser Collection to the MessageThread POJO
     *
     * @param preparedQuery the query
     * @return The modified list of MessageThread
     * @throws SQLException if the query fails
     */
    @Override
    public List<MessageThread> query(PreparedQuery<MessageThread> preparedQuery) throws SQLException {
        // In case a call to this method is made, perform matching with MessageThreadUser objects in order to get a list of
        // participants
        List<MessageThread> messageThreadList = super.query(preparedQuery);

        // A null or empty result is returned as it is.
        if (messageThreadList != null && !messageThreadList.isEmpty()) {
            // The new list holds the same thread objects in the same order. Only their users are
            // set.
            List<MessageThread> newMessageThreadList = new ArrayList<MessageThread>(messageThreadList.size());
            for (MessageThread messageThread : messageThreadList) {
                // Perform syncUserList
                Collection<MessageThreadUser> contactList = messageThread.getMessageThreadUserCollection();
                // A thread whose relation collection is null keeps its users unchanged.
                if (contactList != null) {
                    List<User> userList = new ArrayList<User>(contactList.size());
                    for (MessageThreadUser messageThreadUser : contactList) {
                        // One user is added per relation row, in collection order, so two rows
                        // pointing at the same user give a duplicate. Each query replaces the
                        // thread's earlier user list.
                        userList.add(messageThreadUser.getUser());
                    }
                    messageThread.setUsers(userList);
                }
                newMessageThreadList.add(messageThread);
            }
            messageThreadList = newMessageThreadList;
        }
        return messageThreadList;
    }

    /**
     * Clear all entries of this table
     */
    public void clear() throws SQLException {
        // No where clause is set, so every message thread row is deleted. SQL errors reach the
        // caller.
        DeleteBuilder<MessageThread, Long> deleteBuilder = deleteBuilder();
        PreparedDelete<MessageThread> query = deleteBuilder.prepare();
        delete(query);
    }
}
