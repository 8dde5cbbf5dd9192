package com.calvifen.community.controller.contacts.listener;

import com.calvifen.community.model.entity.User;

/**
 * Implemented by whoever must react to a contact being picked.
 */
public interface OnSelectContactListener {
    /**
     * Called when the user clic on a contact.
     * @param contact The contact clicked
     */
    void onContactSelected(User contact);
}
