/*
 * Names the menu entries in three groups marked by comments: shortcuts, social links and account
 * items. The constants carry no fields or behaviour.
 */
package com.calvifen.community.controller.menu;

public enum MenuItemEnum
{
    //Shortcut
    SEARCH_FORUMS,
    SEARCH_ALBUMS,
    SEARCH_PROFILE,
    GO_HOME,
    SEE_ALL_FORUMS,
    SEE_ALL_ALBUMS,
    MY_REDUCTION,
    ALL_APPS,
    CONTACT_US,
    //Social
    FACEBOOK,
    TWITTER,
    GOOGLE_PLUS,
    PINTEREST,
    YOUTUBE,
    //Account part
    MY_MESSAGES,
    MY_CONTACTS,
    MY_FAVORITES,
    MY_DISCUSSIONS,
    MY_ALBUMS,
    EDIT_MY_ALBUMS,
    LOGIN,
    PREFERENCES,
    PROFIL
}
