package com.calvifen.common.appirater;

/**
 * The rating prompt called by the app. The dialog and its rules are those of Appirater_V4
 * (layout appirater_layout_v4); this name only joins the callers to it.
 */
public class Appirater extends Appirater_V4 {
}
