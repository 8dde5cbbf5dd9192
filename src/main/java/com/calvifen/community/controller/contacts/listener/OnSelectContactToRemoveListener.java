/*
 * Callback that reports a contact chosen for removal, together with its position.
 */
package com.calvifen.community.controller.contacts.listener;

import com.calvifen.community.model.entity.User;

public interface OnSelectContactToRemoveListener {
    void onContactToRemoveSelected(int position, User contact);
}
