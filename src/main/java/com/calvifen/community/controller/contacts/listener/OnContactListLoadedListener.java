package com.calvifen.community.controller.contacts.listener;

import com.calvifen.community.model.entity.User;

import java.util.List;

/**
 * Listener that permit to get the new contact list when it has been loaded.
 */
public interface OnContactListLoadedListener {
    /**
     * Called when the new contact list has been loaded
     * @param contactList The new contact list loaded
     */
    void onContactListDidLoaded(List<User> contactList);
}
