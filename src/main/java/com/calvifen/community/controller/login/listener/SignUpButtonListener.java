/*
 * Declares the callback a host implements to react when the sign-up button is clicked.
 */
package com.calvifen.community.controller.login.listener;

public interface SignUpButtonListener {
    void signupButtonClicked();
}
