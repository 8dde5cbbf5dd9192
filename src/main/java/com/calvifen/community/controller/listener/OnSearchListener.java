/*
 * Callback contract passing entered search keywords to a listener.
 */
package com.calvifen.community.controller.listener;

public interface OnSearchListener {
    void onSearchRequested(String keywords);
}
