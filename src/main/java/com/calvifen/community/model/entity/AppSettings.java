/*
 * Holds the app's settings as a tree of plain mutable beans: a top-level object with a batch flag
 * and one field per part, plus one static nested class per part (ad server, capping, tracking
 * tags, a one-time message, menu entries with sections, listed apps, a reminder). Setters fill
 * each part, the parts are handed to the top level, and readers get them back through the getters.
 * Nothing here validates, copies or defaults a value, so objects, strings and arrays stay null and
 * numbers stay 0 or false until set. Only MoreApp is Serializable, and because it is static it
 * serializes without the outer object.
 */
package com.calvifen.community.model.entity;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * Settings the app downloads at start from the app-settings host (AppSettingsWS), filled by
 * AppSettingsParser. A plain in-memory object, kept by AppSettingsDataManager; it is not a
 * database table.
 */
public class AppSettings {

    /**
     * False until setIsBatchEnabled runs, so settings that never set it read as disabled.
     */
    private boolean isBatchEnabled;
    /**
     * Null until setAdvert runs; the same holds for every object and array field of this class.
     */
    private Advert advert;
    private LocalNotif localNotif;
    private AdServer adServer;
    /**
     * The setters keep the exact arrays they are given, so a later write into a passed array shows
     * up here. An empty array also stays distinct from a null one.
     */
    private MenuItem[] menuItems;
    private MoreApp[] moreApps;
    /**
     * Each string of this array is kept as received; nothing here matches or normalises them.
     */
    private String[] filteredUrls;
    private RemindNotif remindNotif;
    private IvwInfo ivwInfo;

    public boolean isBatchEnabled() {
        return isBatchEnabled;
    }

    public void setIsBatchEnabled(boolean isBatchEnabled) {
        this.isBatchEnabled = isBatchEnabled;
    }

    public void setAdvert(Advert advert) {
        this.advert = advert;
    }

    /**
     * Returns null when no LocalNotif was set, so callers must check before reading its fields.
     */
    public LocalNotif getLocalNotif() {
        return localNotif;
    }

    public void setLocalNotif(LocalNotif localNotif) {
        this.localNotif = localNotif;
    }

    public void setAdServer(AdServer adServer) {
        this.adServer = adServer;
    }

    public void setMenuItems(MenuItem[] menuItems) {
        this.menuItems = menuItems;
    }

    /**
     * Returns the stored array itself, not a copy, or null if none was set. Writing an element
     * through it changes what every later caller sees.
     */
    public MoreApp[] getMoreApps() {
        return moreApps;
    }

    public void setMoreApps(MoreApp[] moreApps) {
        this.moreApps = moreApps;
    }

    public void setFilteredUrls(String[] filteredUrls) {
        this.filteredUrls = filteredUrls;
    }

    public void setRemindNotif(RemindNotif remindNotif) {
        this.remindNotif = remindNotif;
    }

    public void setIvwInfo(IvwInfo ivwInfo) {
        this.ivwInfo = ivwInfo;
    }

    /**
     * Ad server description sent by the settings host.
     */
    public static class AdServer {

        /**
         * Holds a name and a set of int ids. Every int starts at 0 and stays 0 if its setter never
         * runs, so a real 0 cannot be told apart from an absent value.
         */
        private String name;
        private int siteId;
        private int pageIdWakeUp;
        /**
         * Each format field is an independent int with its own accessors; none is checked against
         * another or against siteId.
         */
        private int formatAnalytics;
        private int formatBottom;
        private int formatCenter;
        private int formatInterstitial;
        private int formatPreroll;
        private int formatSwipe;
        private int formatTop;
        private int formatZeroPub;
        private int formatNative1;
        private int formatNative2;
        private int formatRefresh;
        private int formatPostRoll;
        private int networkId;

        /**
         * The name is the only String of AdServer; it stays null until set.
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSiteId() {
            return siteId;
        }

        public void setSiteId(int siteId) {
            this.siteId = siteId;
        }

        public int getPageIdWakeUp() {
            return pageIdWakeUp;
        }

        public void setPageIdWakeUp(int pageIdWakeUp) {
            this.pageIdWakeUp = pageIdWakeUp;
        }

        public int getFormatAnalytics() {
            return formatAnalytics;
        }

        public void setFormatAnalytics(int formatAnalytics) {
            this.formatAnalytics = formatAnalytics;
        }

        public int getFormatBottom() {
            return formatBottom;
        }

        public void setFormatBottom(int formatBottom) {
            this.formatBottom = formatBottom;
        }

        public int getFormatCenter() {
            return formatCenter;
        }

        public void setFormatCenter(int formatCenter) {
            this.formatCenter = formatCenter;
        }

        public int getFormatInterstitial() {
            return formatInterstitial;
        }

        public void setFormatInterstitial(int formatInterstitial) {
            this.formatInterstitial = formatInterstitial;
        }

        public int getFormatPreroll() {
            return formatPreroll;
        }

        public void setFormatPreroll(int formatPreroll) {
            this.formatPreroll = formatPreroll;
        }

        public int getFormatSwipe() {
            return formatSwipe;
        }

        public void setFormatSwipe(int formatSwipe) {
            this.formatSwipe = formatSwipe;
        }

        public int getFormatTop() {
            return formatTop;
        }

        public void setFormatTop(int formatTop) {
            this.formatTop = formatTop;
        }

        public int getFormatZeroPub() {
            return formatZeroPub;
        }

        public void setFormatZeroPub(int formatZeroPub) {
            this.formatZeroPub = formatZeroPub;
        }

        public int getFormatNative1() {
            return formatNative1;
        }

        public void setFormatNative1(int formatNative1) {
            this.formatNative1 = formatNative1;
        }

        public int getFormatNative2() {
            return formatNative2;
        }

        public void setFormatNative2(int formatNative2) {
            this.formatNative2 = formatNative2;
        }

        public void setFormatRefresh(int formatRefresh) {
            this.formatRefresh = formatRefresh;
        }

        public void setFormatPostRoll(int formatPostRoll) {
            this.formatPostRoll = formatPostRoll;
        }

        public int getNetworkId() {
            return networkId;
        }

        public void setNetworkId(int networkId) {
            this.networkId = networkId;
        }
    }

    /**
     * Advert capping sent by the settings host.
     */
    public static class Advert {

        /**
         * Kept as the raw string; nothing here parses or checks it, so any format rules belong to
         * the reader.
         */
        private String capping;

        public String getCapping() {
            return capping;
        }

        public void setCapping(String capping) {
            this.capping = capping;
        }
    }

    /**
     * IVW tags per forum id and per category id.
     */
    public static class IvwInfo {

        /**
         * SparseArray maps int keys to values, so each forum id must fit in an int. A key not in
         * the map gives null from get.
         */
        private SparseArray<String> forumTags;
        /**
         * Same int-keyed map, for category ids. Both maps stay null until set and are kept as the
         * instances passed in, not copied.
         */
        private SparseArray<String> categoriesTags;

        public void setForumTags(SparseArray<String> forumTags) {
            this.forumTags = forumTags;
        }

        public void setCategoriesTags(SparseArray<String> categoriesTags) {
            this.categoriesTags = categoriesTags;
        }
    }

    /**
     * Server-driven message shown once as a dialog (see AppSettingsHelper).
     */
    public static class LocalNotif {

        /**
         * Every field here is a String, null until set. The start and end dates are stored
         * unparsed, so a malformed date is not caught here.
         */
        private String id;
        private String title;
        private String message;
        private String okButtonTitle;
        private String laterButtonTitle;
        private String neverButtonTitle;
        private String imageUrl;
        private String startDate;
        private String endDate;
        private String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * The message text is stored exactly as received; nothing here trims or escapes it.
         */
        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getOkButtonTitle() {
            return okButtonTitle;
        }

        public void setOkButtonTitle(String okButtonTitle) {
            this.okButtonTitle = okButtonTitle;
        }

        public String getLaterButtonTitle() {
            return laterButtonTitle;
        }

        public void setLaterButtonTitle(String laterButtonTitle) {
            this.laterButtonTitle = laterButtonTitle;
        }

        public String getNeverButtonTitle() {
            return neverButtonTitle;
        }

        public void setNeverButtonTitle(String neverButtonTitle) {
            this.neverButtonTitle = neverButtonTitle;
        }

        /**
         * imageUrl and url are plain strings; nothing here checks that they are well-formed URLs.
         */
        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * A menu entry sent by the settings host.
     */
    public static class MenuItem {

        /**
         * A section of a menu item.
         */
        public static class Section {

            /**
             * Title and key stay null and index stays 0 until set. Nothing ties index to the
             * section's place in its parent array.
             */
            private String title;
            private String key;
            private int index;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            /**
             * The key has no uniqueness check, so two sections of one item may share a key.
             */
            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }
        }

        /**
         * tag and kind are free text; the class holds no list of allowed kinds.
         */
        private String tag;
        private String kind;
        private String extra;
        private String title;
        private String icon;
        /**
         * Colors, background image and dates are raw strings that nothing here parses, so an
         * invalid color or date passes through unchanged.
         */
        private String textColor;
        private String backgroundColor;
        private String backgroundImage;
        private String startDate;
        private String endDate;
        /**
         * index and height read 0 until set and accept any int, negative ones included.
         */
        private int index;
        private int height;
        /**
         * Held as the exact array passed to setSection. It is null until set and has no getter in
         * this class.
         */
        private Section[] section;

        /**
         * Returns the tag as set; two menu items may carry the same tag, since nothing here keeps
         * them unique.
         */
        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public String getBackgroundImage() {
            return backgroundImage;
        }

        public void setBackgroundImage(String backgroundImage) {
            this.backgroundImage = backgroundImage;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setSection(Section[] section) {
            this.section = section;
        }
    }

    /**
     * An app of the "our apps" carousel of the left drawer. Serializable because it is a
     * fragment argument of OurAppsFragment.
     */
    public static class MoreApp implements Serializable {

        /**
         * Fixed at 1, so Java serialization accepts data written by an older layout of this class.
         * Fields absent from the data come back null or 0, and extra fields in it are skipped.
         */
        private static final long serialVersionUID = 1L;

        /**
         * All fields are Strings or an int, so serializing a MoreApp needs nothing else to be
         * Serializable.
         */
        private String tag;
        private String title;
        private String icon;
        private String url;
        private String subtitle;
        private String buttonTitle;
        private String textColor;
        private String backgroundColor;
        private String backgroundImage;
        /**
         * rating reads 0 until setRating runs; nothing bounds it.
         */
        private int rating;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        /**
         * The url is a plain string; nothing here checks or opens it.
         */
        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getButtonTitle() {
            return buttonTitle;
        }

        public void setButtonTitle(String buttonTitle) {
            this.buttonTitle = buttonTitle;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public String getBackgroundImage() {
            return backgroundImage;
        }

        public void setBackgroundImage(String backgroundImage) {
            this.backgroundImage = backgroundImage;
        }

        public void setRating(int rating) {
            this.rating = rating;
        }
    }

    /**
     * Reminder notification settings.
     */
    public static class RemindNotif {

        /**
         * duration, hour and minute are stored as given with no range check, so an hour of 25 or a
         * negative minute passes through. Title and message stay null until set.
         */
        private int duration;
        private int hour;
        private int minute;
        private String title;
        private String message;

        /**
         * Returns 0 when no duration was set, the same as an explicit 0.
         */
        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        /**
         * The reminder's title and message are read back exactly as set, or null if never set.
         */
        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
