package com.calvifen.community.model.dao;

import android.util.Log;

import com.calvifen.community.model.entity.SmartInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * ORMLite DAO for SmartInfo rows keyed by a Long id and looked up by smartID.
 */
public class SmartInfoDao extends BaseDaoImpl<SmartInfo, Long> {

    public SmartInfoDao(Class<SmartInfo> dataClass) throws SQLException {
        super(dataClass);
    }

    public SmartInfoDao(ConnectionSource connectionSource, Class<SmartInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public SmartInfoDao(ConnectionSource connectionSource, DatabaseTableConfig<SmartInfo> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }

    /**
     * Store a new Smart info in database, replacing any entry with the same smart id
     *
     * @param smartInfo smart info to store
     */
    public void insert(final SmartInfo smartInfo) {
        try {
            TransactionManager.callInTransaction(getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Existing rows with the same smartID are removed first, so after a successful save
                    // this entry is the only one for that id.
                    DeleteBuilder<SmartInfo, Long> deleteBuilder = deleteBuilder();
                    deleteBuilder.where().eq("smartID", smartInfo.getSmartID());
                    delete(deleteBuilder.prepare());

                    // The delete and the save run in one transaction. If the save fails, the old entry
                    // is kept and the error is logged.
                    createOrUpdate(smartInfo);
                    return null;
                }
            });
        } catch (SQLException e) {
            Log.e("AUFCOM", "Error while storing smart info", e);
        }
    }

    /**
     * Retrieve a specific smart info from database
     *
     * @param smartId smart id to look for
     * @return the first matching smart info, or null if none or on error
     */
    public SmartInfo queryForSmartId(String smartId) {
        try {
            // No order is set, so if several rows share the id, which one comes first depends on
            // the database.
            PreparedQuery<SmartInfo> preparedQuery = queryBuilder().where().eq("smartID", smartId).prepare();
            List<SmartInfo> result = query(preparedQuery);
            if(result.size() > 0) {
                return result.get(0);
            }
        } catch (SQLException e) {
            Log.e("AUFCOM", "Error while retrieving smart infos");
        }
        // null is returned both when nothing matches and on a SQL error.
        return null;
    }

    /**
     * Clear all entries of this table
     */
    public void clear() throws SQLException {
        // No where clause is set, so every smart info row is deleted. SQL errors reach the caller.
        DeleteBuilder<SmartInfo, Long> deleteBuilder = deleteBuilder();
        PreparedDelete<SmartInfo> query = deleteBuilder.prepare();
        delete(query);
    }
}
