/*
 * Holds one section header of the home list: a title, a button label, the button's click listener
 * and whether a loader is shown. Only the loader flag can change after construction.
 */
package com.calvifen.community.controller.home.adapter;

import android.view.View;

public class HomeAdapterHeaderItem {

    private String title;
    private String buttonTitle;
    private View.OnClickListener listener;
    private boolean isLoaderVisible;

    public HomeAdapterHeaderItem(String title, String buttonTitle, View.OnClickListener listener) {
        this.title = title;
        this.buttonTitle = buttonTitle;
        this.listener = listener;
        // A new header starts with its loader showing until setLoaderVisible(false) is called.
        this.isLoaderVisible = true;
    }

    public String getTitle() {
        return title;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public boolean isLoaderVisible() {
        return isLoaderVisible;
    }

    public void setLoaderVisible(boolean loaderVisible) {
        isLoaderVisible = loaderVisible;
    }
}
