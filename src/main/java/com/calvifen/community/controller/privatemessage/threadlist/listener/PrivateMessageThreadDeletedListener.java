package com.calvifen.community.controller.privatemessage.threadlist.listener;

import com.calvifen.community.model.entity.privatemessage.MessageThread;

/**
 * Listener that acts when a MessageThread has been deleted.
 */
public interface PrivateMessageThreadDeletedListener {
    /**
     * Called when a MessageThread has been deleted.
     *
     * @param thread         MessageThread that has been deleted.
     */
    void onThreadDeleted(MessageThread thread);
}
