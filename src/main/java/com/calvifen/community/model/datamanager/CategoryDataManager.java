package com.calvifen.community.model.datamanager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.Category;
import com.calvifen.community.model.webservice.CategoryWS;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * The local database is read first, then the web request is always made.
 */
public class CategoryDataManager {

    /**
     * Retrieves a list of album categories
     * @param context       the current instancing context
     * @param listener      the listener that will be called when data is available
     */
    public static void getCategoryList(@NonNull Context context, @Nullable ModelPhpReceptionListener<List<Category>> listener){
        try {
            // An application that is not an AufApplication skips the local step.
            if(context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication) {
                // Check if the country is temporary before trying to get data from local database
                if(!CountryHelper.getInstance().isTemporaryCountry()) {
                    // Build SQL query for this request
                    QueryBuilder<Category, Long> categoryQueryBuilder = ((AufApplication) context.getApplicationContext()).categoryDao.queryBuilder();

                    List<Category> categories = ((AufApplication) context.getApplicationContext()).categoryDao.query(categoryQueryBuilder.prepare());
                    // An empty table sends no callback; only the web answer follows.
                    if (categories != null && categories.size() > 0) {
                        if (listener != null) {
                            Log.i("AUFCOM", "Category list loaded from local database.");
                            listener.onReceptionCompleted(categories, DataSource.LOCAL);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // A database error only skips the local step; the web request still runs.
            Log.w("AUFCOM", "Error while retrieving category list from local database");
        }

        // Then do the web request in any case
        CategoryWS.getCategoryList(context, listener);
    }
}
