package com.calvifen.community.controller.forum.listener;

import android.support.annotation.Nullable;

import com.calvifen.community.model.entity.Response;

/**
 * Receives the result of adding a response to a thread; only success is reported here.
 */
public interface AddResponseListener {

    /**
     * This method is called when the request to add a response on a thread has been successful
     *
     * @param responseAdded the response added (can be <code>null</code>)
     */
    void onAddResponseCompleted(@Nullable final Response responseAdded);
}
