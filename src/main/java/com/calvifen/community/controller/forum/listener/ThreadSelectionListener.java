package com.calvifen.community.controller.forum.listener;

import android.support.annotation.NonNull;

/**
 * <p>Listener listen to thread list item selection</p>
 */
public interface ThreadSelectionListener {

    /**
     * This method is called when a thread item is clicked
     *
     * @param threadSelected Forum thread selected
     */
    void onThreadSelected(@NonNull final com.calvifen.community.model.entity.Thread threadSelected);
}
