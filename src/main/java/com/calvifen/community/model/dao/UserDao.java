/*
 * Gives ORMLite a typed DAO for User rows keyed by Long, adding nothing to BaseDaoImpl. Each
 * constructor forwards its arguments to the matching superclass constructor. With the class-only
 * constructor, a connection source must be set and initialize called before use.
 */
package com.calvifen.community.model.dao;

import com.calvifen.community.model.entity.User;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for User rows, keyed by the server identifier.
 */
public class UserDao extends BaseDaoImpl<User, Long> {

    public UserDao(Class<User> dataClass) throws SQLException {
        super(dataClass);
    }

    public UserDao(ConnectionSource connectionSource, Class<User> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public UserDao(ConnectionSource connectionSource, DatabaseTableConfig<User> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }
}
