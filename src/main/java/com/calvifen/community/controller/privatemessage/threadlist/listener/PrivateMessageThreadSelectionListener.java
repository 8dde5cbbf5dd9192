package com.calvifen.community.controller.privatemessage.threadlist.listener;

import com.calvifen.community.model.entity.privatemessage.MessageThread;

/**
 * Listener that acts when a MessageThread has been selected to be displayed
 */
public interface PrivateMessageThreadSelectionListener {
    /**
     * Called when a MessageThread has been selected to be displayed .
     *
     * @param thread         MessageThread that has been selected to be displayed.
     * @param fromSwipe      true if the selection comes from a swipe.
     */
    void onMessageThreadSelected(MessageThread thread, boolean fromSwipe);
}
