/*
 * Callback that passes a forum search query string to its implementer.
 */
package com.calvifen.community.controller.forum.listener;

public interface OnSearchForum {
  void onSearchForum(String query);
}
