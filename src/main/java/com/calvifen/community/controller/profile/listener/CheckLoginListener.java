/*
 * Declares a login check that takes a screen name and returns a boolean.
 */
package com.calvifen.community.controller.profile.listener;

public interface CheckLoginListener {
    public boolean checkLogin(String screenName);
}
