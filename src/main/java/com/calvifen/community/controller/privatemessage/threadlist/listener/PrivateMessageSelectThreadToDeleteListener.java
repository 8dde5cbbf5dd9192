package com.calvifen.community.controller.privatemessage.threadlist.listener;

import com.calvifen.community.model.entity.privatemessage.MessageThread;

/**
 * Listener that acts when a MessageThread has been selected to be deleted
 */
public interface PrivateMessageSelectThreadToDeleteListener {
    /**
     * Called when a MessageThread has been selected to be deleted.
     *
     * @param thread         MessageThread that has been selected to be deleted.
     * @param privateMessageThreadDeletedListener optional listener notified once the thread is deleted.
     */
    void onSelectThreadToDelete(MessageThread thread, PrivateMessageThreadDeletedListener privateMessageThreadDeletedListener);
}
