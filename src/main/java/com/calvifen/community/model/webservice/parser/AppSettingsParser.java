/*
 * Turns the app settings payload from the web service into an AppSettings entity. The String entry
 * point gets the item array from JSONHelper, takes its first object and passes it to the
 * JSONObject overload. That overload checks each top-level key and hands each block to a private
 * parser (advert, local notification, ad server, menu items with nested sections, more apps,
 * filtered URLs, reminder notification and IVW tags). Each field is set only when its key is
 * present and not JSON null, so anything absent keeps the entity's own default. A failure inside
 * one block is caught and logged for that block alone, while the class itself keeps no state
 * between calls.
 */
package com.calvifen.community.model.webservice.parser;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;

import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.model.entity.AppSettings;
import com.calvifen.community.model.entity.AppSettings.AdServer;
import com.calvifen.community.model.entity.AppSettings.Advert;
import com.calvifen.community.model.entity.AppSettings.IvwInfo;
import com.calvifen.community.model.entity.AppSettings.LocalNotif;
import com.calvifen.community.model.entity.AppSettings.MenuItem;
import com.calvifen.community.model.entity.AppSettings.MoreApp;
import com.calvifen.community.model.entity.AppSettings.RemindNotif;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods and constant keys, so it is used without creating an instance and calls do
 * not affect each other.
 */
public class AppSettingsParser
{
    // AppSettings specific keys
    private static final String APPSETTINGS_ISBATCHENABLED_KEY = "isBatchEnabled";
    private static final String APPSETTINGS_ADVERT_KEY = "advert";
    private static final String APPSETTINGS_LOCALNOTIF_KEY = "localNotif";
    private static final String APPSETTINGS_ADSERVER_KEY = "adserver";
    private static final String APPSETTINGS_MENUITEMS_KEY = "menuItems";
    private static final String APPSETTINGS_MOREAPPS_KEY = "moreApps";
    private static final String APPSETTINGS_FILTEREDURLS_KEY = "filteredUrls";
    private static final String APPSETTINGS_REMINDNOTIF_KEY = "remindNotif";

    // Advert specific keys
    private static final String ADVERT_CAPPING_KEY = "capping";

    // LocalNotif specific keys
    private static final String LOCALNOTIF_START_DATE_KEY = "startDate";
    /**
     * Several groups reuse the same literal key, such as "title", "startDate" or "tag"; each
     * constant is only looked up on its own nested object, so the shared names never clash.
     */
    private static final String LOCALNOTIF_ID_KEY = "id";
    private static final String LOCALNOTIF_TITLE_KEY = "title";
    private static final String LOCALNOTIF_MESSAGE_KEY = "message";
    private static final String LOCALNOTIF_LATER_BUTTON_TITLE_KEY = "laterButtonTitle";
    private static final String LOCALNOTIF_NEVER_BUTTON_TITLE_KEY = "neverButtonTitle";
    private static final String LOCALNOTIF_OK_BUTTON_TITLE_KEY = "okButtonTitle";
    private static final String LOCALNOTIF_END_DATE_KEY = "endDate";
    private static final String LOCALNOTIF_IMAGE_URL_KEY = "imageURL";
    private static final String LOCALNOTIF_URL_KEY = "url";

    // AdServer specific keys
    private static final String ADSERVER_NAME_KEY = "name";
    private static final String ADSERVER_SITE_ID_KEY = "siteId";
    /**
     * Maps to "pageIdWakeUp"; a payload key must match this literal exactly or the value is
     * skipped as absent.
     */
    private static final String ADSERVER_PAGE_ID_WAKEUO_KEY = "pageIdWakeUp";
    private static final String ADSERVER_FORMAT_ANALYTICS_KEY = "formatAnalytics";
    private static final String ADSERVER_FORMAT_BOTTOM_KEY = "formatBottom";
    private static final String ADSERVER_FORMAT_CENTER_KEY = "formatCenter";
    private static final String ADSERVER_FORMAT_INTERSTITIAL_KEY = "formatInterstitial";
    private static final String ADSERVER_FORMAT_PREROLL_KEY = "formatPreroll";
    private static final String ADSERVER_FORMAT_SWIPE_KEY = "formatSwipe";
    private static final String ADSERVER_FORMAT_TOP_KEY = "formatTop";
    private static final String ADSERVER_FORMAT_ZERO_PUB_KEY = "formatZeroPub";
    private static final String ADSERVER_FORMAT_NATIVE1_KEY = "formatNative1";
    private static final String ADSERVER_FORMAT_NATIVE2_KEY = "formatNative2";
    private static final String ADSERVER_FORMAT_REFRESH_KEY = "formatRefresh";
    private static final String ADSERVER_FORMAT_POSTROLL_KEY = "formatPostroll";
    private static final String ADSERVER_NETWORK_ID_KEY = "networkId";

    // MenuItem specific keys
    private static final String MENU_ITEM_TITLE_KEY = "title";
    private static final String MENU_ITEM_ICON_KEY = "icon";
    private static final String MENU_ITEM_TAG_KEY = "tag";
    private static final String MENU_ITEM_TEXT_COLOR_KEY = "textColor";
    private static final String MENU_ITEM_BACKGROUND_COLOR_KEY = "backgroundColor";
    private static final String MENU_ITEM_BACKGROUND_IMAGE_KEY = "backgroundImage";
    private static final String MENU_ITEM_KIND_KEY = "kind";
    private static final String MENU_ITEM_EXTRA_KEY = "extra";
    private static final String MENU_ITEM_START_DATE_KEY = "startDate";
    private static final String MENU_ITEM_END_DATE_KEY = "endDate";
    private static final String MENU_ITEM_INDEX_KEY = "index";
    private static final String MENU_ITEM_HEIGHT_KEY = "height";
    private static final String MENU_ITEM_SECTION_KEY = "section";

    // Section specific keys
    private static final String SECTION_TITLE_KEY = "title";
    private static final String SECTION_KEY_KEY = "key";
    private static final String SECTION_INDEX_KEY = "index";

    // MoreApps specific keys
    private static final String MOREAPPS_TITLE_KEY = "title";
    private static final String MOREAPPS_ICON_KEY = "icon";
    private static final String MOREAPPS_URL_KEY = "url";
    private static final String MOREAPPS_SUBTITLE_KEY = "subtitle";
    private static final String MOREAPPS_BUTTON_TITLE_KEY = "buttonTitle";
    private static final String MOREAPPS_RATING_KEY = "rating";
    private static final String MOREAPPS_TEXT_COLOR_KEY = "textColor";
    private static final String MOREAPPS_BACKGROUND_COLOR_KEY = "backgroundColor";
    private static final String MOREAPPS_BACKGROUND_IMAGE_KEY = "backgroundImage";
    private static final String MOREAPPS_TAG_KEY = "tag";

    //RemindNotif Specific keys
    private static final String REMIND_NOTIF_DURATION_KEY = "duration";
    private static final String REMIND_NOTIF_HOUR_KEY = "hour";
    private static final String REMIND_NOTIF_MINUTE_KEY = "minute";
    private static final String REMIND_NOTIF_TITLE_KEY = "title";
    private static final String REMIND_NOTIF_MESSAGE_KEY = "message";

    // IVW specific keys
    private static final String IVW_REMINDNOTIF_KEY = "ivw";
    private static final String IVW_FORUMS_KEY = "forums";
    private static final String IVW_FORUMS_ID_KEY = "forumId";
    private static final String IVW_ALBUM_CATEGORIES_KEY = "albumCategories";
    private static final String IVW_ALBUM_CATEGORIES_ID_KEY = "albumCategoryId";
    private static final String IVW_TAG_KEY = "tag";


    /**
     * Returns null in three cases: JSONHelper yields a null or empty array, the first item is not
     * a JSON object, or reading isBatchEnabled fails. In each case, a JSONException is printed and
     * swallowed. Callers must therefore check for null, whereas a non-null result may still lack
     * any section whose own parse failed.
     */
    public static AppSettings parseAppSettings(@NonNull String response)
    {
        try {
            JSONArray jsonArray = JSONHelper.getItemsFromJSON(response);
            if (jsonArray != null && jsonArray.length() > 0)
            {
                // Only the first element is used. With a payload holding two items, the second is
                // never read.
                JSONObject appSettingsObj = jsonArray.getJSONObject(0);

                return parseAppSettings(appSettingsObj);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The only JSONException that escapes this overload comes from isBatchEnabled, because every
     * other block has its own catch. The returned object is always non-null when no exception
     * escapes, even for an empty object {}, which yields a default AppSettings.
     */
    public static AppSettings parseAppSettings(@NonNull JSONObject appSettingsObj) throws JSONException
    {
        AppSettings appSettings = new AppSettings();

        // has() plus isNull() keeps a missing key and an explicit null apart from a real value, so
        // both leave the flag at its default.
        if (appSettingsObj.has(APPSETTINGS_ISBATCHENABLED_KEY) && !appSettingsObj.isNull(APPSETTINGS_ISBATCHENABLED_KEY))
        {
            // Only the integer 1 turns the flag on. For example, 1 gives true, while 0 or 2 give
            // false. A value getInt cannot read as an int throws outside any try here, so the
            // whole parse aborts rather than just this field.
            appSettings.setIsBatchEnabled(appSettingsObj.getInt(APPSETTINGS_ISBATCHENABLED_KEY) == 1);
        }

        // getJSONObject throws when the key holds a non-object such as a string. The catch below
        // then leaves the Advert unset, and the remaining blocks still run.
        if (appSettingsObj.has(APPSETTINGS_ADVERT_KEY) && !appSettingsObj.isNull(APPSETTINGS_ADVERT_KEY))
        {
            try
            {
                JSONObject advertObj = appSettingsObj.getJSONObject(APPSETTINGS_ADVERT_KEY);

                appSettings.setAdvert(parseAdvert(advertObj));
            }
            catch (JSONException e)
            {
                Log.w("AUFCOM", "Error while parsing Advert from appSettings");
            }
        }

        // A bad local notification block only drops LocalNotif. Missing inner keys are not an
        // error; they simply stay unset.
        if (appSettingsObj.has(APPSETTINGS_LOCALNOTIF_KEY) && !appSettingsObj.isNull(APPSETTINGS_LOCALNOTIF_KEY))
        {
            try
            {
                JSONObject localNotifObj = appSettingsObj.getJSONObject(APPSETTINGS_LOCALNOTIF_KEY);

                appSettings.setLocalNotif(parseLocalNotif(localNotifObj));
            }
            catch (JSONException e)
            {
                Log.w("AUFCOM", "Error while parsing LocalNotif from appSettings");
            }
        }

        // Any one non-integer numeric field inside the block makes parseAdServer throw, so the
        // AdServer is dropped as a whole instead of being partly filled.
        if (appSettingsObj.has(APPSETTINGS_ADSERVER_KEY) && !appSettingsObj.isNull(APPSETTINGS_ADSERVER_KEY))
        {
            try
            {
                JSONObject adServerObj = appSettingsObj.getJSONObject(APPSETTINGS_ADSERVER_KEY);

                appSettings.setAdServer(parseAdServer(adServerObj));
            }
            catch (JSONException e)
            {
                Log.w("AUFCOM", "Error while parsing AdServer from appSettings");
            }
        }

        // All-or-nothing for the list: if any single menu item or any of its sections fails,
        // setMenuItems is never called and no partial array is kept.
        if (appSettingsObj.has(APPSETTINGS_MENUITEMS_KEY) && !appSettingsObj.isNull(APPSETTINGS_MENUITEMS_KEY))
        {
            try
            {
                JSONArray menuItemsArray = appSettingsObj.getJSONArray(APPSETTINGS_MENUITEMS_KEY);

                appSettings.setMenuItems(parseMenuItems(menuItemsArray));
            }
            catch (JSONException e)
            {
                Log.w("AUFCOM", "Error while parsing MenuItems from appSettings");
            }
        }

        // Same all-or-nothing rule as menu items: one element that is not an object drops the
        // entire MoreApps array.
        if (appSettingsObj.has(APPSETTINGS_MOREAPPS_KEY) && !appSettingsObj.isNull(APPSETTINGS_MOREAPPS_KEY))
        {
            try {
                JSONArray moreAppsArray = appSettingsObj.getJSONArray(APPSETTINGS_MOREAPPS_KEY);

                appSettings.setMoreApps(parsMoreApps(moreAppsArray));
            } catch (JSONException e) {
                Log.w("AUFCOM", "Error while parsing MoreApps from appSettings");
            }
        }

        // Expects a JSON array. A single string under this key makes getJSONArray throw, and
        // filtered URLs are then left unset.
        if (appSettingsObj.has(APPSETTINGS_FILTEREDURLS_KEY) && !appSettingsObj.isNull(APPSETTINGS_FILTEREDURLS_KEY))
        {
            try
            {
                JSONArray filteredUrlsArray = appSettingsObj.getJSONArray(APPSETTINGS_FILTEREDURLS_KEY);

                appSettings.setFilteredUrls(parseFilteredUrls(filteredUrlsArray));
            }
            catch (JSONException e)
            {
                Log.w("AUFCOM", "Error while parsing FilteredUrls from appSettings");
            }
        }

        // The reminder block is independent of localNotif; either can fail without affecting the
        // other.
        if (appSettingsObj.has(APPSETTINGS_REMINDNOTIF_KEY) && !appSettingsObj.isNull(APPSETTINGS_REMINDNOTIF_KEY))
        {
            try
            {
                JSONObject remindNotifObj = appSettingsObj.getJSONObject(APPSETTINGS_REMINDNOTIF_KEY);

                appSettings.setRemindNotif(parseRemindNotif(remindNotifObj));
            }
            catch (JSONException e)
            {
                Log.w("AUFCOM", "Error while parsing RemindNotif from appSettings");
            }
        }

        // NumberFormatException is listed next to JSONException because parseIvwInfos converts ids
        // with Integer.parseInt. Leaving it out would let a non-numeric id escape this overload
        // and the String overload as well, since that one only catches JSONException.
        if (appSettingsObj.has(IVW_REMINDNOTIF_KEY) && !appSettingsObj.isNull(IVW_REMINDNOTIF_KEY))
        {
            try
            {
                JSONObject remindNotifObj = appSettingsObj.getJSONObject(IVW_REMINDNOTIF_KEY);

                appSettings.setIvwInfo(parseIvwInfos(remindNotifObj));
            }
            catch (JSONException | NumberFormatException e)
            {
                Log.w("AUFCOM", "Error while parsing IvwInfo from appSettings");
            }
        }
        else {
            // Reached when "ivw" is absent or JSON null. This is logged at info level, unlike the
            // warn used for a failed parse above, and IvwInfo stays unset.
            Log.i("AUFCOM", "No IVW info provided in the appSettings");
        }

        return appSettings;
    }

    /**
     * Builds two id-to-tag maps, one from "forums" and one from "albumCategories", each only when
     * its key holds a non-null value. Exceptions are not caught here, so if the album categories
     * fail after the forums were read, the whole IvwInfo is lost and setIvwInfo is never called.
     */
    private static IvwInfo parseIvwInfos(@NonNull JSONObject ivwInfoObj) throws JSONException {
        IvwInfo ivwInfo = new IvwInfo();

        if (ivwInfoObj.has(IVW_FORUMS_KEY) && !ivwInfoObj.isNull(IVW_FORUMS_KEY))
        {
            JSONArray forumObjects = ivwInfoObj.getJSONArray(IVW_FORUMS_KEY);

            // The array length serves only as initial capacity. An empty array gives an empty
            // SparseArray, which is still stored via setForumTags.
            SparseArray<String> forums = new SparseArray<>(forumObjects.length());
            for (int i = 0; i < forumObjects.length(); i++)
            {
                JSONObject forumObj = forumObjects.getJSONObject(i);

                // Unlike the other parsers, these reads have no has() guard, so each forum entry
                // must carry both forumId and tag or getString throws and the ivw block is
                // dropped. The id arrives as text and is converted below. For example,
                // {"forumId":"12","tag":"a"} and {"forumId":"7","tag":"b"} end up as keys 7 and
                // 12, since SparseArray keeps keys sorted.
                String forumId = forumObj.getString(IVW_FORUMS_ID_KEY);
                String forumTag = forumObj.getString(IVW_TAG_KEY);

                // A non-numeric forumId raises NumberFormatException, which the handler around
                // the parseIvwInfos call catches along with JSONException, so only the ivw section
                // is skipped. SparseArray.append is fastest when ids arrive in increasing order;
                // for an id that repeats an earlier one, the later tag replaces the earlier.
                forums.append(Integer.parseInt(forumId), forumTag);
                Log.e("TEST", "forumTags (" + forumId + ";" + forumTag + ")");
            }
            ivwInfo.setForumTags(forums);
        }

        if (ivwInfoObj.has(IVW_ALBUM_CATEGORIES_KEY) && !ivwInfoObj.isNull(IVW_ALBUM_CATEGORIES_KEY))
        {
            // The same rules as the forum loop apply here, except that ids come from
            // albumCategoryId. A missing id or tag, or a non-numeric id, discards the entire
            // IvwInfo, forums included.
            JSONArray forumObjects = ivwInfoObj.getJSONArray(IVW_ALBUM_CATEGORIES_KEY);

            SparseArray<String> forums = new SparseArray<>(forumObjects.length());
            for (int i = 0; i < forumObjects.length(); i++)
            {
                JSONObject forumObj = forumObjects.getJSONObject(i);

                String forumId = forumObj.getString(IVW_ALBUM_CATEGORIES_ID_KEY);
                String forumTag = forumObj.getString(IVW_TAG_KEY);


                // Integer.parseInt rejects decimals and out-of-range values as well as letters.
                // For example, "3.0" or "99999999999" both raise NumberFormatException.
                forums.append(Integer.parseInt(forumId), forumTag);
                Log.e("TEST", "categoryTags (" + forumId + ";" + forumTag + ")");
            }
            // Album category tags are stored through setCategoriesTags, separate from the forum
            // map, although both use the same SparseArray shape.
            ivwInfo.setCategoriesTags(forums);
        }

        return ivwInfo;
    }

    /**
     * Reads the single capping value as text, leaving any interpretation to whoever uses Advert.
     */
    private static Advert parseAdvert(@NonNull JSONObject advertObj) throws JSONException
    {
        Advert advert = new Advert();

        if (advertObj.has(ADVERT_CAPPING_KEY) && !advertObj.isNull(ADVERT_CAPPING_KEY))
        {
            advert.setCapping(advertObj.getString(ADVERT_CAPPING_KEY));
        }

        return advert;
    }

    /**
     * Every field here is read with getString, including the dates and URLs, so no format is
     * checked at this point. For example, an endDate of "tomorrow" is stored unchanged.
     */
    private static LocalNotif parseLocalNotif(@NonNull JSONObject localNotifObj) throws JSONException
    {
        LocalNotif localNotif = new LocalNotif();

        if (localNotifObj.has(LOCALNOTIF_ID_KEY) && !localNotifObj.isNull(LOCALNOTIF_ID_KEY))
        {
            localNotif.setId(localNotifObj.getString(LOCALNOTIF_ID_KEY));
        }

        if (localNotifObj.has(LOCALNOTIF_TITLE_KEY) && !localNotifObj.isNull(LOCALNOTIF_TITLE_KEY))
        {
            localNotif.setTitle(localNotifObj.getString(LOCALNOTIF_TITLE_KEY));
        }

        if (localNotifObj.has(LOCALNOTIF_MESSAGE_KEY) && !localNotifObj.isNull(LOCALNOTIF_MESSAGE_KEY))
        {
            localNotif.setMessage(localNotifObj.getString(LOCALNOTIF_MESSAGE_KEY));
        }

        if (localNotifObj.has(LOCALNOTIF_OK_BUTTON_TITLE_KEY) && !localNotifObj.isNull(LOCALNOTIF_OK_BUTTON_TITLE_KEY))
        {
            localNotif.setOkButtonTitle(localNotifObj.getString(LOCALNOTIF_OK_BUTTON_TITLE_KEY));
        }

        if (localNotifObj.has(LOCALNOTIF_LATER_BUTTON_TITLE_KEY) && !localNotifObj.isNull(LOCALNOTIF_LATER_BUTTON_TITLE_KEY))
        {
            localNotif.setLaterButtonTitle(localNotifObj.getString(LOCALNOTIF_LATER_BUTTON_TITLE_KEY));
        }

        if (localNotifObj.has(LOCALNOTIF_NEVER_BUTTON_TITLE_KEY) && !localNotifObj.isNull(LOCALNOTIF_NEVER_BUTTON_TITLE_KEY))
        {
            localNotif.setNeverButtonTitle(localNotifObj.getString(LOCALNOTIF_NEVER_BUTTON_TITLE_KEY));
        }

        if (localNotifObj.has(LOCALNOTIF_IMAGE_URL_KEY) && !localNotifObj.isNull(LOCALNOTIF_IMAGE_URL_KEY))
        {
            localNotif.setImageUrl(localNotifObj.getString(LOCALNOTIF_IMAGE_URL_KEY));
        }

        // Start and end dates are stored independently. Nothing here checks that the start comes
        // before the end, or that both are present.
        if (localNotifObj.has(LOCALNOTIF_START_DATE_KEY) && !localNotifObj.isNull(LOCALNOTIF_START_DATE_KEY))
        {
            localNotif.setStartDate(localNotifObj.getString(LOCALNOTIF_START_DATE_KEY));
        }

        if (localNotifObj.has(LOCALNOTIF_END_DATE_KEY) && !localNotifObj.isNull(LOCALNOTIF_END_DATE_KEY))
        {
            localNotif.setEndDate(localNotifObj.getString(LOCALNOTIF_END_DATE_KEY));
        }

        if (localNotifObj.has(LOCALNOTIF_URL_KEY) && !localNotifObj.isNull(LOCALNOTIF_URL_KEY))
        {
            localNotif.setUrl(localNotifObj.getString(LOCALNOTIF_URL_KEY));
        }

        return localNotif;
    }

    /**
     * Name is the only text field. All other ad server values go through getInt, so a value getInt
     * cannot convert throws and drops the whole block in the caller's catch.
     */
    private static AdServer parseAdServer(@NonNull JSONObject adServerObj) throws JSONException
    {
        AdServer adServer = new AdServer();

        if (adServerObj.has(ADSERVER_NAME_KEY) && !adServerObj.isNull(ADSERVER_NAME_KEY))
        {
            adServer.setName(adServerObj.getString(ADSERVER_NAME_KEY));
        }

        if (adServerObj.has(ADSERVER_SITE_ID_KEY) && !adServerObj.isNull(ADSERVER_SITE_ID_KEY))
        {
            // getInt fails on text such as "abc". The resulting JSONException propagates because
            // there is no local catch, so fields set before this one are discarded with the
            // AdServer.
            adServer.setSiteId(adServerObj.getInt(ADSERVER_SITE_ID_KEY));
        }

        if (adServerObj.has(ADSERVER_PAGE_ID_WAKEUO_KEY) && !adServerObj.isNull(ADSERVER_PAGE_ID_WAKEUO_KEY))
        {
            adServer.setPageIdWakeUp(adServerObj.getInt(ADSERVER_PAGE_ID_WAKEUO_KEY));
        }

        if (adServerObj.has(ADSERVER_FORMAT_ANALYTICS_KEY) && !adServerObj.isNull(ADSERVER_FORMAT_ANALYTICS_KEY))
        {
            adServer.setFormatAnalytics(adServerObj.getInt(ADSERVER_FORMAT_ANALYTICS_KEY));
        }

        if (adServerObj.has(ADSERVER_FORMAT_BOTTOM_KEY) && !adServerObj.isNull(ADSERVER_FORMAT_BOTTOM_KEY))
        {
            adServer.setFormatBottom(adServerObj.getInt(ADSERVER_FORMAT_BOTTOM_KEY));
        }

        if (adServerObj.has(ADSERVER_FORMAT_CENTER_KEY) && !adServerObj.isNull(ADSERVER_FORMAT_CENTER_KEY))
        {
            adServer.setFormatCenter(adServerObj.getInt(ADSERVER_FORMAT_CENTER_KEY));
        }

        if (adServerObj.has(ADSERVER_FORMAT_INTERSTITIAL_KEY) && !adServerObj.isNull(ADSERVER_FORMAT_INTERSTITIAL_KEY))
        {
            adServer.setFormatInterstitial(adServerObj.getInt(ADSERVER_FORMAT_INTERSTITIAL_KEY));
        }

        if (adServerObj.has(ADSERVER_FORMAT_PREROLL_KEY) && !adServerObj.isNull(ADSERVER_FORMAT_PREROLL_KEY))
        {
            adServer.setFormatPreroll(adServerObj.getInt(ADSERVER_FORMAT_PREROLL_KEY));
        }

        if (adServerObj.has(ADSERVER_FORMAT_SWIPE_KEY) && !adServerObj.isNull(ADSERVER_FORMAT_SWIPE_KEY))
        {
            adServer.setFormatSwipe(adServerObj.getInt(ADSERVER_FORMAT_SWIPE_KEY));
        }

        if (adServerObj.has(ADSERVER_FORMAT_TOP_KEY) && !adServerObj.isNull(ADSERVER_FORMAT_TOP_KEY))
        {
            adServer.setFormatTop(adServerObj.getInt(ADSERVER_FORMAT_TOP_KEY));
        }

        if (adServerObj.has(ADSERVER_FORMAT_ZERO_PUB_KEY) && !adServerObj.isNull(ADSERVER_FORMAT_ZERO_PUB_KEY))
        {
            adServer.setFormatZeroPub(adServerObj.getInt(ADSERVER_FORMAT_ZERO_PUB_KEY));
        }

        if (adServerObj.has(ADSERVER_FORMAT_NATIVE1_KEY) && !adServerObj.isNull(ADSERVER_FORMAT_NATIVE1_KEY))
        {
            adServer.setFormatNative1(adServerObj.getInt(ADSERVER_FORMAT_NATIVE1_KEY));
        }

        if (adServerObj.has(ADSERVER_FORMAT_NATIVE2_KEY) && !adServerObj.isNull(ADSERVER_FORMAT_NATIVE2_KEY))
        {
            adServer.setFormatNative2(adServerObj.getInt(ADSERVER_FORMAT_NATIVE2_KEY));
        }

        if (adServerObj.has(ADSERVER_FORMAT_REFRESH_KEY) && !adServerObj.isNull(ADSERVER_FORMAT_REFRESH_KEY))
        {
            adServer.setFormatRefresh(adServerObj.getInt(ADSERVER_FORMAT_REFRESH_KEY));
        }

        if (adServerObj.has(ADSERVER_FORMAT_POSTROLL_KEY) && !adServerObj.isNull(ADSERVER_FORMAT_POSTROLL_KEY))
        {
            adServer.setFormatPostRoll(adServerObj.getInt(ADSERVER_FORMAT_POSTROLL_KEY));
        }

        if (adServerObj.has(ADSERVER_NETWORK_ID_KEY) && !adServerObj.isNull(ADSERVER_NETWORK_ID_KEY))
        {
            adServer.setNetworkId(adServerObj.getInt(ADSERVER_NETWORK_ID_KEY));
        }

        return adServer;
    }

    /**
     * Keeps the payload order, one MenuItem per element. An empty array yields a zero-length
     * array, not null, and any element that is not an object makes getJSONObject throw, aborting
     * the list.
     */
    private static MenuItem[] parseMenuItems(@NonNull JSONArray menuItemsArray) throws JSONException
    {
        int count = menuItemsArray.length();
        MenuItem[] menuItems = new MenuItem[count];

        for (int i = 0; i < count; i++)
        {
            JSONObject menuItemObj = menuItemsArray.getJSONObject(i);

            menuItems[i] = parseMenuItem(menuItemObj);
        }

        return menuItems;
    }

    /**
     * Text fields come first, then index and height via getInt, then the optional nested sections.
     * An error in any of them fails this item and, through parseMenuItems, the whole menu list.
     */
    private static MenuItem parseMenuItem(@NonNull JSONObject menuItemObj) throws JSONException
    {
        MenuItem menuItem = new MenuItem();

        if (menuItemObj.has(MENU_ITEM_TAG_KEY) && !menuItemObj.isNull(MENU_ITEM_TAG_KEY))
        {
            menuItem.setTag(menuItemObj.getString(MENU_ITEM_TAG_KEY));
        }

        if (menuItemObj.has(MENU_ITEM_KIND_KEY) && !menuItemObj.isNull(MENU_ITEM_KIND_KEY))
        {
            menuItem.setKind(menuItemObj.getString(MENU_ITEM_KIND_KEY));
        }

        if (menuItemObj.has(MENU_ITEM_EXTRA_KEY) && !menuItemObj.isNull(MENU_ITEM_EXTRA_KEY))
        {
            menuItem.setExtra(menuItemObj.getString(MENU_ITEM_EXTRA_KEY));
        }

        if (menuItemObj.has(MENU_ITEM_TITLE_KEY) && !menuItemObj.isNull(MENU_ITEM_TITLE_KEY))
        {
            menuItem.setTitle(menuItemObj.getString(MENU_ITEM_TITLE_KEY));
        }

        if (menuItemObj.has(MENU_ITEM_ICON_KEY) && !menuItemObj.isNull(MENU_ITEM_ICON_KEY))
        {
            menuItem.setIcon(menuItemObj.getString(MENU_ITEM_ICON_KEY));
        }

        if (menuItemObj.has(MENU_ITEM_TEXT_COLOR_KEY) && !menuItemObj.isNull(MENU_ITEM_TEXT_COLOR_KEY))
        {
            menuItem.setTextColor(menuItemObj.getString(MENU_ITEM_TEXT_COLOR_KEY));
        }

        if (menuItemObj.has(MENU_ITEM_BACKGROUND_COLOR_KEY) && !menuItemObj.isNull(MENU_ITEM_BACKGROUND_COLOR_KEY))
        {
            menuItem.setBackgroundColor(menuItemObj.getString(MENU_ITEM_BACKGROUND_COLOR_KEY));
        }

        if (menuItemObj.has(MENU_ITEM_BACKGROUND_IMAGE_KEY) && !menuItemObj.isNull(MENU_ITEM_BACKGROUND_IMAGE_KEY))
        {
            menuItem.setBackgroundImage(menuItemObj.getString(MENU_ITEM_BACKGROUND_IMAGE_KEY));
        }

        if (menuItemObj.has(MENU_ITEM_START_DATE_KEY) && !menuItemObj.isNull(MENU_ITEM_START_DATE_KEY))
        {
            menuItem.setStartDate(menuItemObj.getString(MENU_ITEM_START_DATE_KEY));
        }

        if (menuItemObj.has(MENU_ITEM_END_DATE_KEY) && !menuItemObj.isNull(MENU_ITEM_END_DATE_KEY))
        {
            menuItem.setEndDate(menuItemObj.getString(MENU_ITEM_END_DATE_KEY));
        }

        if (menuItemObj.has(MENU_ITEM_INDEX_KEY) && !menuItemObj.isNull(MENU_ITEM_INDEX_KEY))
        {
            menuItem.setIndex(menuItemObj.getInt(MENU_ITEM_INDEX_KEY));
        }

        if (menuItemObj.has(MENU_ITEM_HEIGHT_KEY) && !menuItemObj.isNull(MENU_ITEM_HEIGHT_KEY))
        {
            menuItem.setHeight(menuItemObj.getInt(MENU_ITEM_HEIGHT_KEY));
        }

        // "section" must hold an array of objects. A single object here throws in getJSONArray.
        if (menuItemObj.has(MENU_ITEM_SECTION_KEY) && !menuItemObj.isNull(MENU_ITEM_SECTION_KEY))
        {
            JSONArray sectionArray = menuItemObj.getJSONArray(MENU_ITEM_SECTION_KEY);

            menuItem.setSection(parsSections(sectionArray));
        }

        return menuItem;
    }

    /**
     * Mirrors parseMenuItems for the nested sections: it keeps the same order and size, returns an
     * empty array for an empty input, and fails as a whole on any bad element.
     */
    private static MenuItem.Section[] parsSections(@NonNull JSONArray sectionArray) throws JSONException
    {
        int count = sectionArray.length();
        MenuItem.Section[] sections = new MenuItem.Section[count];

        for (int i = 0; i < count; i++)
        {
            JSONObject sectionObj = sectionArray.getJSONObject(i);

            sections[i] = parseSection(sectionObj);
        }

        return sections;
    }

    /**
     * The title and key are text, while index goes through getInt. The order of entries in the
     * result follows the JSON array, not the index values, so any sorting by index happens
     * elsewhere.
     */
    private static MenuItem.Section parseSection(@NonNull JSONObject sectionObj) throws JSONException
    {
        MenuItem.Section section = new MenuItem.Section();

        if (sectionObj.has(SECTION_TITLE_KEY) && !sectionObj.isNull(SECTION_TITLE_KEY))
        {
            section.setTitle(sectionObj.getString(SECTION_TITLE_KEY));
        }

        if (sectionObj.has(SECTION_KEY_KEY) && !sectionObj.isNull(SECTION_KEY_KEY))
        {
            section.setKey(sectionObj.getString(SECTION_KEY_KEY));
        }

        if (sectionObj.has(SECTION_INDEX_KEY) && !sectionObj.isNull(SECTION_INDEX_KEY))
        {
            section.setIndex(sectionObj.getInt(SECTION_INDEX_KEY));
        }

        return section;
    }

    /**
     * One MoreApp per element, in payload order. A zero-length input gives a zero-length array,
     * and one bad element aborts the whole list.
     */
    private static MoreApp[] parsMoreApps(@NonNull JSONArray moreAppsArray) throws JSONException
    {
        int count = moreAppsArray.length();
        MoreApp[] moreApps = new MoreApp[count];

        for (int i = 0; i < count; i++)
        {
            JSONObject moreAppObj = moreAppsArray.getJSONObject(i);

            moreApps[i] = parseMoreApp(moreAppObj);
        }

        return moreApps;
    }

    /**
     * Every field except rating is read as text. Absent or null keys leave the matching fields at
     * their defaults.
     */
    private static MoreApp parseMoreApp(@NonNull JSONObject moreAppObj) throws JSONException
    {
        MoreApp moreApp = new MoreApp();

        if (moreAppObj.has(MOREAPPS_TAG_KEY) && !moreAppObj.isNull(MOREAPPS_TAG_KEY))
        {
            moreApp.setTag(moreAppObj.getString(MOREAPPS_TAG_KEY));
        }

        if (moreAppObj.has(MOREAPPS_TITLE_KEY) && !moreAppObj.isNull(MOREAPPS_TITLE_KEY))
        {
            moreApp.setTitle(moreAppObj.getString(MOREAPPS_TITLE_KEY));
        }

        if (moreAppObj.has(MOREAPPS_ICON_KEY) && !moreAppObj.isNull(MOREAPPS_ICON_KEY))
        {
            moreApp.setIcon(moreAppObj.getString(MOREAPPS_ICON_KEY));
        }

        if (moreAppObj.has(MOREAPPS_URL_KEY) && !moreAppObj.isNull(MOREAPPS_URL_KEY))
        {
            moreApp.setUrl(moreAppObj.getString(MOREAPPS_URL_KEY));
        }

        if (moreAppObj.has(MOREAPPS_SUBTITLE_KEY) && !moreAppObj.isNull(MOREAPPS_SUBTITLE_KEY))
        {
            moreApp.setSubtitle(moreAppObj.getString(MOREAPPS_SUBTITLE_KEY));
        }

        if (moreAppObj.has(MOREAPPS_BUTTON_TITLE_KEY) && !moreAppObj.isNull(MOREAPPS_BUTTON_TITLE_KEY))
        {
            moreApp.setButtonTitle(moreAppObj.getString(MOREAPPS_BUTTON_TITLE_KEY));
        }

        if (moreAppObj.has(MOREAPPS_RATING_KEY) && !moreAppObj.isNull(MOREAPPS_RATING_KEY))
        {
            // Rating is read with getInt, so a value getInt cannot convert fails the whole
            // MoreApps list. No range is enforced here.
            moreApp.setRating(moreAppObj.getInt(MOREAPPS_RATING_KEY));
        }

        if (moreAppObj.has(MOREAPPS_TEXT_COLOR_KEY) && !moreAppObj.isNull(MOREAPPS_TEXT_COLOR_KEY))
        {
            moreApp.setTextColor(moreAppObj.getString(MOREAPPS_TEXT_COLOR_KEY));
        }

        if (moreAppObj.has(MOREAPPS_BACKGROUND_COLOR_KEY) && !moreAppObj.isNull(MOREAPPS_BACKGROUND_COLOR_KEY))
        {
            moreApp.setBackgroundColor(moreAppObj.getString(MOREAPPS_BACKGROUND_COLOR_KEY));
        }

        if (moreAppObj.has(MOREAPPS_BACKGROUND_IMAGE_KEY) && !moreAppObj.isNull(MOREAPPS_BACKGROUND_IMAGE_KEY))
        {
            moreApp.setBackgroundImage(moreAppObj.getString(MOREAPPS_BACKGROUND_IMAGE_KEY));
        }

        return moreApp;
    }

    /**
     * Copies each element by position into a String array of the same length, with no check for
     * duplicates or URL format. An empty JSON array gives an empty result.
     */
    private static String[] parseFilteredUrls(@NonNull JSONArray filteredUrlsArray) throws JSONException
    {
        int count = filteredUrlsArray.length();
        String[] filteredUrls = new String[count];

        for (int i = 0; i < count; i++)
        {
            filteredUrls[i] = filteredUrlsArray.getString(i);
        }

        return filteredUrls;
    }


    /**
     * Duration, hour and minute are integers, while title and message are text. Each is set only
     * when present and non-null, so a block with only a message leaves the timing fields at their
     * defaults.
     */
    private static RemindNotif parseRemindNotif(@NonNull JSONObject remindNotifObj) throws JSONException
    {
        RemindNotif remindNotif = new RemindNotif();

        if (remindNotifObj.has(REMIND_NOTIF_DURATION_KEY) && !remindNotifObj.isNull(REMIND_NOTIF_DURATION_KEY))
        {
            remindNotif.setDuration(remindNotifObj.getInt(REMIND_NOTIF_DURATION_KEY));
        }

        if (remindNotifObj.has(REMIND_NOTIF_HOUR_KEY) && !remindNotifObj.isNull(REMIND_NOTIF_HOUR_KEY))
        {
            // Hour and minute are stored as received, without range checks. For example, an hour
            // of 25 or a minute of -1 reaches RemindNotif unchanged.
            remindNotif.setHour(remindNotifObj.getInt(REMIND_NOTIF_HOUR_KEY));
        }

        if (remindNotifObj.has(REMIND_NOTIF_MINUTE_KEY) && !remindNotifObj.isNull(REMIND_NOTIF_MINUTE_KEY))
        {
            remindNotif.setMinute(remindNotifObj.getInt(REMIND_NOTIF_MINUTE_KEY));
        }

        if (remindNotifObj.has(REMIND_NOTIF_TITLE_KEY) && !remindNotifObj.isNull(REMIND_NOTIF_TITLE_KEY))
        {
            remindNotif.setTitle(remindNotifObj.getString(REMIND_NOTIF_TITLE_KEY));
        }

        if (remindNotifObj.has(REMIND_NOTIF_MESSAGE_KEY) && !remindNotifObj.isNull(REMIND_NOTIF_MESSAGE_KEY))
        {
            remindNotif.setMessage(remindNotifObj.getString(REMIND_NOTIF_MESSAGE_KEY));
        }

        return remindNotif;
    }
}
