/*
 * Exposes a list's computed vertical scroll offset, a flag marking it computed, and the view and
 * full list heights.
 */
package com.calvifen.community.view.listview;

public interface QuickReturnListViewInterface {

    public boolean scrollYIsComputed();
    public void setScrollYIsComputed(boolean flag);
    public void computeScrollY();
    public int getComputedScrollY();

    public int getHeight();
    public int getListHeight();
}
