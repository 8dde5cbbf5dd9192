package com.calvifen.community.controller.profile.listener;

import com.calvifen.community.model.entity.User;

/**
 * Interface class for Blacklisted users functions
 *
 */
public interface OnBlackListListener  {
    /**
     * Handle the remove on the black list at the user profile screen
     * @param user person to remove
     */
    void removeFromBlacklist(User user);
}
