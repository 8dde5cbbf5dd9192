package com.calvifen.common.smart.listener;

/**
 * Listen to Smart call completion.
 *
 */
public interface SmartCallListener {
    /**
     * Call when the process of making a Smart call is completed
     */
    public void smartCallCompleted();
}
