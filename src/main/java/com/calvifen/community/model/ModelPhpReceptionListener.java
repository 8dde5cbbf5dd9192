package com.calvifen.community.model;

import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.LinkInfo;

/**
 * This interface declares variation of ModelReceptionListener from which some parameters are optionnal.
 * Need to have several callback depending on the type of service called
 *
 * @param <T> The type of result returned on success
 */
public interface ModelPhpReceptionListener<T> {
    /**
     * Called when information about a link was downloaded
     *
     * @param result Informations about a link
     */
    void onLinkInfoReady(LinkInfo result);

    /**
     * Called when a reception is completed
     *
     * @param result     the retrieved data, typed according to the remote request launched
     * @param dataSource the origin of the data
     */
    void onReceptionCompleted(T result, DataSource dataSource);

    /**
     * Called when a reception is failed
     *
     * @param errorMessage the error message to display
     * @param dataSource   the origin of the data
     */
    void onReceptionFailed(String errorMessage, DataSource dataSource);
}
