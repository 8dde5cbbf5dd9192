/*
 * Stores and removes Thread entities in the local ORMLite database, with Long ids, by extending
 * the library's base DAO. The batch save hands its list to a background java.lang.Thread and
 * returns at once, so callers get no signal when it finishes and errors are only logged. Deletion
 * works either for one forum or for the whole table.
 */
package com.calvifen.community.model.dao;

import android.support.annotation.NonNull;
import android.util.Log;

import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.Thread;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * This class is a custom DAO, for use with local store provided by ORMLite.
 * It defines direct access to database for an instance of an object.
 */
public class ThreadDao extends BaseDaoImpl<Thread, Long> {

    public ThreadDao(Class<Thread> dataClass) throws SQLException {
        super(dataClass);
    }

    public ThreadDao(ConnectionSource connectionSource, Class<Thread> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public ThreadDao(ConnectionSource connectionSource, DatabaseTableConfig<Thread> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public void createOrUpdate(final List<Thread> threads){
        // The name is fully qualified because Thread here means the entity class. The list is read
        // on the new thread, so changing it meanwhile can raise the exception caught below, which
        // stops the remaining saves.
        final java.lang.Thread createOrUpdateThread = new java.lang.Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for(Thread currentThread : threads){
                        // Each save has its own try, so one failed row is logged and the loop goes
                        // on to the next.
                        try {
                            ThreadDao.this.createOrUpdate(currentThread);
                        }
                        catch (SQLException e) {
                            Log.e("AUFCOM", "Error while saving thread '"+currentThread.getTitle()+"' instance", e);
                        }
                    }
                }
                catch (ConcurrentModificationException e){
                    Log.e("AUFCOM", "ConcurrentModificationException while storing threads into local database");
                }
            }
        });
        createOrUpdateThread.start();
    }

    /**
     * Clears all threads cache relative to the given forum
     * @param forum the current forum targeted
     */
    public void deleteThreads(@NonNull Forum forum) {
        try {
            DeleteBuilder<Thread, Long> deleteBuilder = this.deleteBuilder();
            deleteBuilder.where().eq("forum", forum);

            PreparedDelete<Thread> threadsToDelete = deleteBuilder.prepare();
            // The deleted row count is only logged, and an SQLException is logged here rather than
            // thrown, unlike clear().
            int nbRowsDeleted = this.delete(threadsToDelete);

            Log.i("AUFCOM", "Clearing threads list completed. "+nbRowsDeleted+" rows deleted");
        }
        catch (SQLException e) {
            Log.e("AUFCOM", "Error while clearing threads cache", e);
        }
    }

    /**
     * Clears all threads cache
     */
    public void clear() throws SQLException {
        // A delete builder with no where clause matches every row, and any SQLException goes to
        // the caller.
        DeleteBuilder<Thread, Long> deleteBuilder = this.deleteBuilder();

        this.delete(deleteBuilder.prepare());
    }
}
