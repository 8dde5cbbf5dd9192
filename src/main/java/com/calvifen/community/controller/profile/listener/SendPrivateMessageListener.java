package com.calvifen.community.controller.profile.listener;

import com.calvifen.community.model.entity.User;

/**
 * Class managing send PM button clicked
 */
public interface SendPrivateMessageListener  {

  /**
   * The user wants to send a PM
   * @param user the user we want to send the message to
   */
  public void onSendPrivateMessageClicked(User user);
}
