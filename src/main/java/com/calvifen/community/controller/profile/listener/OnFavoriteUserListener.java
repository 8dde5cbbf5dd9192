/*
 * Declares a listener interface that has no methods to implement.
 */
package com.calvifen.community.controller.profile.listener;

public interface OnFavoriteUserListener {
}
