package com.calvifen.community.controller.profile.listener;

import com.calvifen.community.model.entity.User;

/**
 * Handle the click on a profile inside the profile view
 */
public interface OnProfileClickListener  {
    /**
     * Navigate to the selected profile
     * @param user selected user
     */
    void onProfileClick(User user);
}
