/*
 * Callback that receives the MessageThread produced when private message creation completes.
 */
package com.calvifen.community.controller.privatemessage.thread.listener;

import com.calvifen.community.model.entity.privatemessage.MessageThread;

public interface PrivateMessageCreationListener {

    void onPrivateMessageCreationComplete(MessageThread privateMessageThread);

}
