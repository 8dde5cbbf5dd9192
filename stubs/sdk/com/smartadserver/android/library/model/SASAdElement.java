/*
 * Stand-in for the Smart AdServer Android SDK (com.smartadserver.android.library.model.SASAdElement):
 * the description of a loaded ad; ads are not rebuilt, so none is ever handed out. Only the
 * members the app calls.
 */
package com.smartadserver.android.library.model;

public class SASAdElement {

    private int portraitWidth;
    private int portraitHeight;

    public int getPortraitWidth() {
        return portraitWidth;
    }

    public int getPortraitHeight() {
        return portraitHeight;
    }
}
