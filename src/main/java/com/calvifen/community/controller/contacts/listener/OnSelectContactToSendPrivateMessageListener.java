package com.calvifen.community.controller.contacts.listener;

import com.calvifen.community.model.entity.User;

/**
 * Callback for the send-private-message action chosen on a contact.
 */
public interface OnSelectContactToSendPrivateMessageListener {
    /**
     * Interface callback for when the user clicked on the send private message button.
     * @param contact The contact who want a write a private message to.
     */
    void onContactToSendPrivateMessageSelected(User contact);
}
