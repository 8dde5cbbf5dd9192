/*
 * Data access for Article rows through ORMLite, with the inherited create, query and update calls
 * plus one method that empties the table.
 */
package com.calvifen.community.model.dao;

import com.calvifen.community.model.entity.Article;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class ArticleDao extends BaseDaoImpl<Article, Long> {

    public ArticleDao(Class<Article> dataClass) throws SQLException {
        super(dataClass);
    }

    public ArticleDao(ConnectionSource connectionSource, Class<Article> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public ArticleDao(ConnectionSource connectionSource, DatabaseTableConfig<Article> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }

    /**
     * Clear all entries of this table
     */
    public void clear() throws SQLException {
        // A delete builder with no where clause matches every row, so the prepared delete removes
        // the whole table; the returned row count is discarded and SQL errors reach the caller.
        DeleteBuilder<Article, Long> deleteBuilder = deleteBuilder();
        PreparedDelete<Article> query = deleteBuilder.prepare();
        delete(query);
    }
}
