package com.calvifen.community.model;

import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.SmartInfo;

/**
 * This class receive callback informations on Model results
 *
 * @param <T> The type of result returned on success
 */
public interface ModelReceptionListener<T> {
    /**
     * Process results when a Model has completed its task
     *
     * @param result              the retrieved data, typed according to the remote request launched
     * @param additionalInfo      additional smart info attached to the result
     * @param dataSource          the datasource the data comes from
     */
    void onReceptionCompleted(T result, SmartInfo additionalInfo, DataSource dataSource);

    /**
     * Called when a reception is failed
     *
     * @param errorMessage the error message to display
     * @param dataSource   the data source where we couldn't retrieve information
     */
    void onReceptionFailed(String errorMessage, DataSource dataSource);
}
