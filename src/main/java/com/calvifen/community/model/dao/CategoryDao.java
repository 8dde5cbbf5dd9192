/*
 * Stores Category rows through ORMLite: a list save runs on a background thread, and two methods
 * empty the table, one logging the deleted row count and swallowing errors, the other throwing
 * them.
 */
package com.calvifen.community.model.dao;

import android.util.Log;

import com.calvifen.community.model.entity.Category;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;

public class CategoryDao extends BaseDaoImpl<Category, Long> {

    public CategoryDao(Class<Category> dataClass) throws SQLException {
        super(dataClass);
    }

    public CategoryDao(ConnectionSource connectionSource, Class<Category> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public CategoryDao(ConnectionSource connectionSource, DatabaseTableConfig<Category> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }

    /**
     * Store list of categories in database
     *
     * @param categories modified list of categories
     */
    public void createOrUpdate(final List<Category> categories) {
        // The thread is started and not joined, so the method returns before any row is written
        // and callers cannot tell when saving has finished.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (Category category : categories) {
                    try {
                        // Picks the inherited single-entity overload; each category is saved on
                        // its own, so one failure is logged and the rest are still stored.
                        createOrUpdate(category);
                    } catch (SQLException e) {
                        Log.e("AUFCOM", "Error while saving category '" + category.getName() + "' instance", e);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Delete all categories in database
     */
    public void deleteCategories() {
        try {
            DeleteBuilder<Category, Long> deleteBuilder = deleteBuilder();
            PreparedDelete<Category> query = deleteBuilder.prepare();
            // With no where clause every row matches; delete returns the count, so 12 stored
            // categories give the log text "12 rows deleted".
            int rows = delete(query);
            Log.i("AUFCOM", "Clearing Category list completed. " + rows + " rows deleted");
        } catch (SQLException e) {
            Log.e("AUFCOM", "Error while clearing Category cache", e);
        }
    }

    /**
     * Clear all entries of this table
     */
    public void clear() throws SQLException {
        // Same unfiltered delete as deleteCategories, but the SQLException propagates so the
        // caller can react to it.
        DeleteBuilder<Category, Long> deleteBuilder = deleteBuilder();
        PreparedDelete<Category> query = deleteBuilder.prepare();
        delete(query);
    }
}
