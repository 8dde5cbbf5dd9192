package com.calvifen.community.helper.connection.listener;

public interface UrlConnectionHelperListener {

    /**
     * Reports a finished request: the response body, and the URL it was sent to.
     */
    void onConnectionFinished(String result, String url);

    /**
     * Notifies the technical error when occurred.
     */
    void onConnectionFailed(String error, int responseCode, String url);

}
