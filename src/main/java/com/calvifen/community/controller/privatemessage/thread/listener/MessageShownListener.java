/*
 * Callback that receives a Message once it has been shown.
 */
package com.calvifen.community.controller.privatemessage.thread.listener;

import com.calvifen.community.model.entity.privatemessage.Message;

public interface MessageShownListener {

    void onMessageShown(Message message);

}
