/*
 * Holds the fixed strings and numbers that analytics calls report, so each screen, user event,
 * action and custom dimension is named in one place. GoogleAnalyticsHelper takes these values in
 * three forms. sendScreen sets a string as the tracker's screen name. sendEvent sends a string as
 * the action of a hit under category "user-event". sendCustomDimension takes an int index. The
 * class keeps no state and every member is a compile-time constant, so renaming a constant changes
 * only code, while changing a value changes the text that shows up in reports.
 */
package com.calvifen.community.helper.googleanalytics;

public class GoogleAnalyticsConstants {

    /*
      Screen views
     */

    public static final String SCREEN_ALBUM_CATEGORIES_LIST = "album_categories_list";
    /**
     * Screen values are lower snake case. sendScreen sends nothing for a null or empty name, so
     * each value here must stay non-empty to be reported at all.
     */
    public static final String SCREEN_ALBUM_CONTENT = "album_content";
    public static final String SCREEN_ALBUM_CONTENT_EDITION = "album_content_edition";
    public static final String SCREEN_ALBUM_CREATION = "album_creation";
    public static final String SCREEN_ALBUM_EDITION = "album_edition";
    public static final String SCREEN_ALBUM_LIST_BY_CATEGORY = "album_list_by_category";
    public static final String SCREEN_ALBUM_POPULAR = "album_popular";
    public static final String SCREEN_ANSWER_POST = "answer_post";
    /**
     * "contact_us" is also the value of EVENT_CONTACT_US. They do not clash, because screens go
     * into the screen-name field and events into the action field of a hit.
     */
    public static final String SCREEN_CONTACT_US = "contact_us";
    public static final String SCREEN_DISCUSSION_CREATION = "discussion_creation";
    public static final String SCREEN_DISCUSSION_FEED = "discussion_feed";
    public static final String SCREEN_DISCUSSION_LIST = "discussion_list";
    public static final String SCREEN_EXTERNAL = "external";
    public static final String SCREEN_FORUM_LIST = "forum_list";
    public static final String SCREEN_HOME = "home";
    /**
     * Shares "login" with EVENT_LOGIN, kept apart for the same reason: one is a screen name, the
     * other an event action.
     */
    public static final String SCREEN_LOGIN = "login";
    public static final String SCREEN_MENU_LEFT = "menu_left";
    public static final String SCREEN_MENU_RIGHT = "menu_right";
    /**
     * Same string as EVENT_MORE_APPS, again split by screen field versus action field.
     */
    public static final String SCREEN_MORE_APPS = "more_apps";
    public static final String SCREEN_MY_ALBUM = "my_albums";
    /**
     * The constant name is singular but the reported value is "my_albums", the same text
     * EVENT_MY_ALBUMS sends as an action.
     */
    public static final String SCREEN_MY_ANSWER_DISCUSSION_LIST = "my_answer_discussion_list";
    public static final String SCREEN_MY_ANSWER_FORUM_LIST = "my_answer_forum_list";
    public static final String SCREEN_MY_DISCUSSION_DISCUSSION_LIST = "my_discussion_discussion_list";
    public static final String SCREEN_MY_DISCUSSION_FORUM_LIST = "my_discussion_forum_list";
    public static final String SCREEN_MY_FAVORITE_DISCUSSION_LIST = "my_favorite_discussion_list";
    public static final String SCREEN_MY_FAVORITE_FORUM_LIST = "my_favorite_forum_list";
    public static final String SCREEN_PHOTO = "photo";
    public static final String SCREEN_PHOTO_POST = "photo_post";
    public static final String SCREEN_PRIVATE_MESSAGE_THREAD = "private_message_thread";
    public static final String SCREEN_PRIVATE_MESSAGE_THREAD_CREATION = "private_message_thread_creation";
    public static final String SCREEN_PRIVATE_MESSAGE_THREAD_LIST = "private_message_thread_list";
    public static final String SCREEN_PROFILE = "profile";
    /**
     * The search screens have no ACTION counterpart below, unlike most list and edition screens.
     */
    public static final String SCREEN_SEARCH_ALBUM = "search_album";
    public static final String SCREEN_SEARCH_FORUM = "search_forum";
    public static final String SCREEN_SETTINGS = "settings";
    public static final String SCREEN_SIGN_UP = "sign_up";
    public static final String SCREEN_THEME_LIST = "theme_list";
    /**
     * SCREEN_TUTO and SCREEN_TUTORIAL send different strings, so reports show them as two separate
     * screens.
     */
    public static final String SCREEN_TUTO = "tuto";
    public static final String SCREEN_TUTORIAL = "tutorial";

    /*
      Events
     */

    public static final String EVENT_ADD_DISCUSSION_CLICKED = "add_discussion_clicked";
    /**
     * Each event value becomes the action of a "user-event" hit. The label and screen name passed
     * to sendEvent ride on the same hit, which is what tells apart two sends of one action.
     */
    public static final String EVENT_ADD_PHOTO = "add_photo";
    /**
     * Camera and gallery each have their own value, separate from "add_photo", so the source of a
     * photo is counted apart from the generic add.
     */
    public static final String EVENT_ADD_PHOTO_FROM_CAMERA = "add_photo_from_camera";
    public static final String EVENT_ADD_PHOTO_FROM_GALLERY = "add_photo_from_gallery";
    public static final String EVENT_ADD_TO_FAVORITE = "add_to_favorite";
    public static final String EVENT_ALBUM_CLICKED = "album_clicked";
    public static final String EVENT_ALERT = "alert";
    public static final String EVENT_ALERT_PHOTO = "alert_photo";
    /**
     * The reported value is plural, "all_albums_clicked", unlike the constant name.
     */
    public static final String EVENT_ALL_ALBUM_CLICKED = "all_albums_clicked";
    public static final String EVENT_ANSWER = "answer";
    /**
     * The value contains "discussion", which the constant name lacks:
     * "answer_discussion_swiped_forum". Its _THEME twin differs only in the last word.
     */
    public static final String EVENT_ANSWER_SWIPED_FORUM = "answer_discussion_swiped_forum";
    public static final String EVENT_ANSWER_SWIPED_THEME = "answer_discussion_swiped_theme";
    public static final String EVENT_BACK_HOME = "back_home";
    public static final String EVENT_CATEGORY_CLICKED = "category_clicked";
    public static final String EVENT_CONTACT_US = "contact_us";
    public static final String EVENT_CREATE_ALBUM = "create_album";
    /**
     * Holds the same string as EVENT_ADD_DISCUSSION_CLICKED, "add_discussion_clicked", so hits
     * sent with either constant land under one action.
     */
    public static final String EVENT_CREATE_DISCUSSION = "add_discussion_clicked";
    public static final String EVENT_CREATE_PRIVATE_MESSAGE = "create_private_message";
    /**
     * Deletion has three separate values: the request, the confirm and the cancel. Each outcome
     * therefore counts on its own.
     */
    public static final String EVENT_DELETE_PHOTO = "delete_photo";
    public static final String EVENT_DELETE_PHOTO_CANCEL = "delete_photo_cancel";
    public static final String EVENT_DELETE_PHOTO_CONFIRM = "delete_photo_confirm";
    public static final String EVENT_DISCUSSION_CLICKED = "discussion_clicked";
    public static final String EVENT_DISCUSSION_SWIPED_FORUM = "discussion_swiped_forum";
    public static final String EVENT_DISCUSSION_SWIPED_THEME = "discussion_swiped_theme";
    /**
     * The reported value is "edit_album_photo", not "edit_album"; search reports by that text.
     */
    public static final String EVENT_EDIT_ALBUM = "edit_album_photo";
    /**
     * Like the answer swipes, the value adds "discussion": "favorite_discussion_swiped_forum",
     * with a _THEME twin beside it.
     */
    public static final String EVENT_FAVORITE_SWIPED_FORUM = "favorite_discussion_swiped_forum";
    public static final String EVENT_FAVORITE_SWIPED_THEME = "favorite_discussion_swiped_theme";
    /**
     * The value is "follow_on_pinterest", without the "google" that appears in the constant name.
     */
    public static final String EVENT_FOLLOW_ON_GOOGLE_PINTEREST = "follow_on_pinterest";
    public static final String EVENT_FOLLOW_ON_GOOGLE_PLUS = "follow_on_google_plus";
    /**
     * The value is "follow_on_youtube", again without the "google" in the name.
     */
    public static final String EVENT_FOLLOW_ON_GOOGLE_YOUTUBE = "follow_on_youtube";
    public static final String EVENT_FOLLOW_ON_TWITTER = "follow_on_twitter";
    public static final String EVENT_FOOLOW_ON_FACEBOOK = "follow_on_facebook";
    public static final String EVENT_FORUM_CLICKED = "forum_clicked";
    public static final String EVENT_LEFT_MENU_CLICKED = "left_menu_clicked";
    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_LOGOUT = "logout";
    public static final String EVENT_MORE_APPS = "more_apps";
    public static final String EVENT_MY_ALBUMS = "my_albums";
    public static final String EVENT_MY_ANSWERS = "my_answers";
    public static final String EVENT_MY_CONTACT = "my_contact";
    public static final String EVENT_MY_DISCUSSIONS = "my_discussions";
    /**
     * My-discussion swipes keep forum and theme as two values, matching the pattern of the other
     * swipe events.
     */
    public static final String EVENT_MY_DISCUSSION_SWIPED_FORUM = "my_discussion_swiped_forum";
    public static final String EVENT_MY_DISCUSSION_SWIPED_THEME = "my_discussion_swiped_theme";
    public static final String EVENT_MY_FAVORITES = "my_favorites";
    public static final String EVENT_MY_FRIENDS = "my_friends";
    public static final String EVENT_NEWS_CLICKED = "news_clicked";
    public static final String EVENT_NEXT_PHOTO = "next_photo";
    public static final String EVENT_PHOTO_CLICKED = "photo_clicked";
    public static final String EVENT_PREVIOUS_PHOTO = "previous_photo";
    public static final String EVENT_PUBLISH = "publish";
    public static final String EVENT_RATE_PHOTO = "rate_photo";
    /**
     * Sends the bare word "cancel" as the action. Only the label and screen name on the hit tie it
     * to rating.
     */
    public static final String EVENT_RATE_PHOTO_CANCEL = "cancel";
    /**
     * Likewise the bare word "valid". It is separated from other uses of that word only by the
     * screen name and label set in sendEvent.
     */
    public static final String EVENT_RATE_PHOTO_VALID = "valid";
    public static final String EVENT_REFRESH = "refresh";
    public static final String EVENT_REMOVE_FROM_FAVORITE = "remove_from_favorite";
    public static final String EVENT_RIGHT_MENU_CLICKED = "right_menu_clicked";
    public static final String EVENT_SEARCH_IN_ALBUM = "search_in_album";
    public static final String EVENT_SEARCH_IN_FORUM = "search_in_forum";
    public static final String EVENT_SEARCH_IN_PROFILE = "search_in_profile";
    public static final String EVENT_SEE_ALL_ALBUMS = "see_all_albums";
    public static final String EVENT_SEE_ALL_FORUMS = "see_all_forums";
    public static final String EVENT_SELECT_CATEGORY = "select_category";
    public static final String EVENT_SELECT_FORUM = "select_forum";
    public static final String EVENT_SELECT_LANGUAGE = "select_language";
    /**
     * The constant says NOTIFS but the value uses singular "notif":
     * "select_notif_private_message".
     */
    public static final String EVENT_SELECT_NOTIFS_PRIVATE_MESSAGE = "select_notif_private_message";
    /**
     * Each notification kind pairs a select value with an unselect value further down, so toggles
     * are counted in both directions.
     */
    public static final String EVENT_SELECT_NOTIF_FORUM = "select_notif_forum";
    public static final String EVENT_SELECT_NOTIF_NEWS = "select_notif_news";
    public static final String EVENT_SELECT_PHOTO = "select_photo";
    public static final String EVENT_SELECT_THEME = "select_theme";
    /**
     * Connected and unconnected settings views are separate actions, so reports split them by that
     * state.
     */
    public static final String EVENT_SETTINGS_CONNECTED = "settings_connected";
    public static final String EVENT_SETTINGS_UNCONNECTED = "settings_unconnected";
    public static final String EVENT_SHARE_PHOTO = "share_photo";
    public static final String EVENT_SHOW_DISCUSSION = "show_discussion";
    public static final String EVENT_SHOW_MY_REDUCTION = "show_my_reduction";
    public static final String EVENT_SHOW_TUTORIAL = "show_tutorial";
    public static final String EVENT_SIGN_UP = "sign_up";
    public static final String EVENT_THEME_CLICKED = "theme_clicked";
    /**
     * Mirrors EVENT_SELECT_NOTIFS_PRIVATE_MESSAGE, with singular "notif" in the value.
     */
    public static final String EVENT_UNSELECT_NOTIFS_PRIVATE_MESSAGE = "unselect_notif_private_message";
    public static final String EVENT_UNSELECT_NOTIF_FORUM = "unselect_notif_forum";
    public static final String EVENT_UNSELECT_NOTIF_NEWS = "unselect_notif_news";
    /**
     * Paired with EVENT_SELECT_PHOTO, so both picking and dropping a photo are counted.
     */
    public static final String EVENT_UNSELECT_PHOTO = "unselect_photo";

    /*
      Actions
     */

    public static final String ACTION_ALBUM_CATEGORIES_LIST = "album_categories_list_action";
    /**
     * Each ACTION value is a SCREEN value plus "_action". For example, SCREEN_HOME "home" gives
     * ACTION_HOME "home_action". Renaming a screen value without its action breaks that pairing.
     */
    public static final String ACTION_ALBUM_CONTENT = "album_content_action";
    public static final String ACTION_ALBUM_CONTENT_EDITION = "album_content_edition_action";
    public static final String ACTION_ALBUM_CREATION = "album_creation_action";
    public static final String ACTION_ALBUM_EDITION = "album_edition_action";
    public static final String ACTION_ALBUM_LIST_BY_CATEGORY = "album_list_by_category_action";
    public static final String ACTION_ALBUM_POPULAR = "album_popular_action";
    public static final String ACTION_ANSWER_POST = "answer_post_action";
    public static final String ACTION_DISCUSSION_CREATION = "discussion_creation_action";
    public static final String ACTION_DISCUSSION_FEED = "discussion_feed_action";
    public static final String ACTION_DISCUSSION_LIST = "discussion_list_action";
    public static final String ACTION_FORUM_LIST = "forum_list_action";
    public static final String ACTION_HOME = "home_action";
    public static final String ACTION_LOGIN = "login_action";
    public static final String ACTION_MENU_LEFT = "menu_left_action";
    public static final String ACTION_MENU_RIGHT = "menu_right_action";
    /**
     * Named MY_ALBUMS while the screen constant is SCREEN_MY_ALBUM, but the values still pair:
     * "my_albums" plus "_action".
     */
    public static final String ACTION_MY_ALBUMS = "my_albums_action";
    public static final String ACTION_MY_ANSWER_DISCUSSION_LIST = "my_answer_discussion_list_action";
    public static final String ACTION_MY_ANSWER_FORUM_LIST = "my_answer_forum_list_action";
    public static final String ACTION_MY_DISCUSSION_DISCUSSION_LIST = "my_discussion_discussion_list_action";
    public static final String ACTION_MY_DISCUSSION_FORUM_LIST = "my_discussion_forum_list_action";
    public static final String ACTION_MY_FAVORITE_DISCUSSION_LIST = "my_favorite_discussion_list_action";
    public static final String ACTION_MY_FAVORITE_FORUM_LIST = "my_favorite_forum_list_action";
    public static final String ACTION_PHOTO = "photo_action";
    public static final String ACTION_PHOTO_POST = "photo_post_action";
    public static final String ACTION_SETTINGS = "settings_action";
    public static final String ACTION_SIGN_UP = "sign_up_action";
    /**
     * Screens with no action here are contact_us, external, more_apps, the private-message
     * screens, profile, the search screens, tuto and tutorial.
     */
    public static final String ACTION_THEME_LIST = "theme_list_action";

    /*
      Custom dimensions
     */

    public static final int CUSTOM_DIMENSION_THEME = 1;
    /**
     * Each dimension constant is the index passed as the dimension argument of
     * sendCustomDimension, which hands it to setCustomDimension with the value string. For
     * example, CUSTOM_DIMENSION_FORUM sends its value at index 2.
     */
    public static final int CUSTOM_DIMENSION_FORUM = 2;
    public static final int CUSTOM_DIMENSION_DISCUSSION = 3;
    public static final int CUSTOM_DIMENSION_CATEGORY = 4;
    /**
     * The indices run from 1 to 5 with no gaps or repeats, so each constant fills its own slot.
     */
    public static final int CUSTOM_DIMENSION_ALBUM = 5;

}
