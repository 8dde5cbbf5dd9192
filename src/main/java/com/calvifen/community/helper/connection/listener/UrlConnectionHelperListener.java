package com.calvifen.community.helper.connection.listener;

public interface UrlConnectionHelperListener {

    /**
     * Reports a finished request under the same action string it was started with.
     */
    void onConnectionFinished(String action, String responseObject);

    /**
     * Notifies the technical error when occurred.
     */
    void onConnectionFailed(String action, int code, String message);

}
