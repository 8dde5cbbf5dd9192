/*
 * Queries the Friend table, whose rows link a parent User to another User through iscontact and
 * isBlacklist flags. Each method filters on the parent and one flag to list, count or delete
 * contacts or blacklisted users, and every SQL error goes to the caller.
 */
package com.calvifen.community.model.dao;

import android.util.Log;

import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.user.Friend;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;

public class FriendDao extends BaseDaoImpl<Friend, Long> {

    public FriendDao(Class<Friend> dataClass) throws SQLException {
        super(dataClass);
    }

    public FriendDao(ConnectionSource connectionSource, Class<Friend> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public FriendDao(ConnectionSource connectionSource, DatabaseTableConfig<Friend> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }

    public List<Friend> getContact(User parent) throws SQLException {
        // Foreign-object equality on parent plus iscontact = true; a parent with no contact rows
        // yields an empty list.
        PreparedQuery<Friend> preparedQuery = this.queryBuilder().where().
                eq("parent", parent).and().
                eq("iscontact", true).
                prepare();
        return this.query(preparedQuery);
    }

    public boolean isContact(User parent, User contact) throws SQLException {
        // setCountOf(true) turns the query into a row count, so no Friend objects are built; any
        // count above zero, including duplicate rows for the same pair, counts as a contact.
        PreparedQuery<Friend> preparedQuery = this.queryBuilder().setCountOf(true).where().
                eq("parent", parent).and().
                eq("friend", contact).and().
                eq("iscontact", true).
                prepare();
        long nbMatchingContacts = countOf(preparedQuery);
        return nbMatchingContacts > 0;
    }

    public void clearContact(User parent) throws SQLException {
        DeleteBuilder<Friend, Long> deleteBuilder = deleteBuilder();
        // Only rows flagged iscontact are removed; a row that also has isBlacklist set goes too,
        // while blacklist-only rows stay.
        deleteBuilder.where().eq("parent", parent).and().eq("iscontact", true);
        deleteBuilder.delete();
    }

    public boolean isBlackListed(User parent, User contact) throws SQLException {
        Log.e("AUFCOM", "CONTACT  = " + contact);
        // Mirrors isContact on the isBlacklist flag; the two checks are independent, so one pair
        // can be both a contact and blacklisted.
        PreparedQuery<Friend> preparedQuery = this.queryBuilder().setCountOf(true).where().
                eq("parent", parent).and().
                eq("friend", contact).and().
                eq("isBlacklist", true).
                prepare();
        long nbMatchingContacts = countOf(preparedQuery);
        return nbMatchingContacts > 0;
    }

    public List<Friend> getBlacklist(User parent) throws SQLException {
        PreparedQuery<Friend> preparedQuery = this.queryBuilder().where().
                eq("parent", parent).and().
                eq("isBlacklist", true).
                prepare();
        return this.query(preparedQuery);
    }

    public void clearBlacklist(User parent) throws SQLException {
        DeleteBuilder<Friend, Long> deleteBuilder = deleteBuilder();
        // Counterpart of clearContact for the isBlacklist flag; deleteBuilder.delete() runs the
        // statement directly, with no separate prepare step.
        deleteBuilder.where().eq("parent", parent).and().eq("isBlacklist", true);
        deleteBuilder.delete();
    }
}
