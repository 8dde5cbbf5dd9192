package com.calvifen.community.controller.privatemessage.threadlist.listener;

import com.calvifen.community.model.entity.privatemessage.MessageThread;

import java.util.List;

/**
 * Listener to recover a loaded MessageThread list
 */
public interface OnMessageThreadListLoadedListener {
    /**
     * Called when messages thread list has been loaded.
     *
     * @param messageThreads successfully loaded messages thread.
     */
    void onMessageThreadListLoaded(List<MessageThread> messageThreads);
}
