/*
 * Holds the four community-site countries and the advertising site and page ids, and tracks which
 * country is in use. A single lazily created instance keeps the country state in two fields: the
 * stored choice, read once from private shared preferences and then cached, and a temporary
 * override that is never persisted. getCurrentCountry checks the override first, then the cache,
 * then the stored complete code, and falls back to France. storeCountry writes the cache and the
 * preference together. The page-id getters map a screen constant to an index in one string table,
 * so their result does not depend on the context or the country.
 */
package com.calvifen.community.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvifen.community.R;
import com.calvifen.community.model.entity.Country;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Knows the countries (community sites) of the app and which one is in use. The country chosen in
 * the preferences is stored; a temporary country (set from a deep link) wins over it until it is
 * cleared with setTemporaryCountry(context, null). The first start uses France.
 */
public class CountryHelper {

    /**
     * Private preferences file holding the chosen country; getCurrentCountry and storeCountry must
     * use the same file name and key.
     */
    private static final String PREFERENCES_NAME = "aufeminincommunautepreferences";
    private static final String COUNTRY_PREFERENCE_KEY = "country_complete_code";

    /**
     * Smart AdServer site and wake-up page of the app (the defaults of SmartInfo).
     */
    private static final int SMART_SITE_ID = 62298;
    /**
     * Also entry 0 of SMART_PAGE_IDS, so the launch page and index 0 always agree.
     */
    private static final String SMART_LAUNCH_AND_WAKE_UP_PAGE_ID = "486425";

    /**
     * Smart AdServer page of each screen: index in SMART_PAGE_IDS.
     */
    private static final int SMART_PAGE_HOME = 1;
    private static final int SMART_PAGE_PREFERENCES = 2;
    private static final int SMART_PAGE_LOGIN = 3;
    private static final int SMART_PAGE_SIGN_UP = 4;
    private static final int SMART_PAGE_TUTO = 5;
    private static final int SMART_PAGE_DISCUSSION_CREATION = 6;
    private static final int SMART_PAGE_ANSWER_POST = 7;
    private static final int SMART_PAGE_ALBUM_CREATION = 8;
    private static final int SMART_PAGE_ALBUM_EDITION = 9;
    private static final int SMART_PAGE_PHOTO_POST = 10;
    private static final int SMART_PAGE_MY_ALBUM = 11;
    private static final int SMART_PAGE_SEARCH_ALBUM = 12;
    private static final int SMART_PAGE_SEARCH_FORUM = 13;
    private static final int SMART_PAGE_PRIVATE_MESSAGE_THREAD_LIST = 14;
    private static final int SMART_PAGE_PRIVATE_MESSAGE_CREATION_THREAD = 15;
    private static final int SMART_PAGE_PRIVATE_MESSAGE_THREAD = 16;
    private static final int SMART_PAGE_PROFILE = 17;
    private static final int SMART_PAGE_MY_CONTACT = 18;
    /**
     * The highest index, 19, is the last slot of the 20-entry SMART_PAGE_IDS array; a new screen
     * needs both a constant and a new array entry, or getSmartPageId throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int SMART_PAGE_MY_FAVORITE_CONTACT = 19;

    /**
     * Created on the first getInstance call and kept for the life of the process, so the country
     * state below is shared by every caller.
     */
    private static CountryHelper instance;

    /**
     * Instance fields declared before COUNTRIES, so they are already assigned when the list is
     * built; moving COUNTRIES above them would fill the list with nulls.
     */
    private final Country FR = new Country(CountryEnum.FR, R.string.country_france, R.string.fr_france_domain_name,
            "http://fr.community.example/", "https://fr.community.example/", R.string.fr_france_deep_link_base,
            R.drawable.flag_fr, "community_android_fr");
    private final Country DE = new Country(CountryEnum.DE, R.string.country_germany, R.string.de_germany_domain_name,
            "http://de.community.example/", "https://de.community.example/", R.string.de_germany_deep_link_base,
            R.drawable.flag_de, "community_android_de");
    private final Country IT = new Country(CountryEnum.IT, R.string.country_italy, R.string.it_italy_domain_name,
            "http://it.community.example/", "https://it.community.example/", R.string.it_italy_deep_link_base,
            R.drawable.flag_it, "community_android_it");
    private final Country ES = new Country(CountryEnum.ES, R.string.country_spain, R.string.es_spain_domain_name,
            "http://es.community.example/", "https://es.community.example/", R.string.es_spain_deep_link_base,
            R.drawable.flag_es, "community_android_es");

    /**
     * Countries offered in the preferences, in this order.
     */
    public final List<Country> COUNTRIES = Collections.unmodifiableList(Arrays.asList(FR, DE, IT, ES));

    /**
     * Smart AdServer page ids per screen, the same for every country.
     */
    private static final String[] SMART_PAGE_IDS = {
            SMART_LAUNCH_AND_WAKE_UP_PAGE_ID, "486426", "486427", "486428", "486429", "486430", "486431", "486432", "486433", "486434", "486435", "486436", "486437", "486438", "486439", "486440", "486441", "486442", "486443", "486444"
    };

    /**
     * Cached stored choice; it is null until the first getCurrentCountry or storeCountry call, and
     * after that the preferences are not read again.
     */
    private Country currentCountry;

    /**
     * Override set by callers; when non-null it hides currentCountry in getCurrentCountry, but it
     * is never written to the preferences.
     */
    private Country temporaryCountry;

    private CountryHelper() {
    }

    /**
     * Synchronized so that two threads racing on the first call cannot create two instances with
     * separate country state.
     */
    public static synchronized CountryHelper getInstance() {
        if (instance == null) {
            instance = new CountryHelper();
        }
        return instance;
    }

    public Country getFR() {
        return FR;
    }

    public Country getDE() {
        return DE;
    }

    public Country getIT() {
        return IT;
    }

    public Country getES() {
        return ES;
    }

    /**
     * @return the temporary country when one is set, else the stored country (France when none
     * was stored yet). Never null.
     */
    public synchronized Country getCurrentCountry(Context context) {
        // The override is checked before the cache, so calling storeCountry during a deep link
        // changes the stored country but not this result until setTemporaryCountry(context, null)
        // is called.
        if (temporaryCountry != null) {
            return temporaryCountry;
        }
        // France is assigned first, so a null context or a missing or unknown stored code still
        // yields a country.
        if (currentCountry == null) {
            currentCountry = FR;
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                // For example, a stored "de_DE" maps to CountryEnum.DE and then to the DE entry of
                // COUNTRIES; a missing key gives null, fromCompleteCode finds no match and returns
                // null, and France stays.
                Country storedCountry = getCountry(CountryEnum.fromCompleteCode(preferences.getString(COUNTRY_PREFERENCE_KEY, null)));
                if (storedCountry != null) {
                    currentCountry = storedCountry;
                }
            }
        }
        return currentCountry;
    }

    /**
     * @return true while a temporary country (deep link) is in use
     */
    public synchronized boolean isTemporaryCountry() {
        return temporaryCountry != null;
    }

    /**
     * Uses a country for the time being, without storing it. Null goes back to the stored country.
     */
    public synchronized void setTemporaryCountry(Context context, Country country) {
        // Only the field changes and nothing is persisted, so the override lasts only as long as
        // this instance.
        temporaryCountry = country;
    }

    /**
     * Stores the country chosen by the user; it is used from now on and at the next starts.
     */
    public synchronized void storeCountry(Context context, Country country) {
        // A null country is ignored, which leaves both the cache and the preference as they were.
        if (country == null) {
            return;
        }
        currentCountry = country;
        // With a null context the choice is cached in memory only, and the next process start
        // falls back to the previously stored value or to France.
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(COUNTRY_PREFERENCE_KEY, country.getCode().getCompleteCode());
            editor.apply();
        }
    }

    /**
     * Maps an enum value to its Country by identity comparison over COUNTRIES; null input, or a
     * value absent from the list, gives null.
     */
    private Country getCountry(CountryEnum countryEnum) {
        if (countryEnum != null) {
            for (Country country : COUNTRIES) {
                if (country.getCode() == countryEnum) {
                    return country;
                }
            }
        }
        return null;
    }

    public int getCurrentSmartSiteId(Context context) {
        return SMART_SITE_ID;
    }

    /**
     * page is an index into SMART_PAGE_IDS and is valid from 0 to 19; for example,
     * SMART_PAGE_PROFILE (17) returns the eighteenth entry.
     */
    private String getSmartPageId(Context context, int page) {
        return SMART_PAGE_IDS[page];
    }

    public String getCurrentSmartLaunchAndWakeUpPageId(Context context) {
        return SMART_LAUNCH_AND_WAKE_UP_PAGE_ID;
    }

    /**
     * Each getter below passes its screen constant to getSmartPageId, so the result is the same
     * whichever country is current.
     */
    public String getCurrentSmartHomePageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_HOME);
    }

    public String getCurrentSmartPreferencesPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_PREFERENCES);
    }

    public String getCurrentSmartLoginPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_LOGIN);
    }

    public String getCurrentSmartSignUpPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_SIGN_UP);
    }

    public String getCurrentSmartTutoPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_TUTO);
    }

    public String getCurrentSmartDiscussionCreationPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_DISCUSSION_CREATION);
    }

    public String getCurrentSmartAnswerPostPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_ANSWER_POST);
    }

    public String getCurrentSmartAlbumCreationPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_ALBUM_CREATION);
    }

    public String getCurrentSmartAlbumEditionPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_ALBUM_EDITION);
    }

    public String getCurrentSmartPhotoPostPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_PHOTO_POST);
    }

    public String getCurrentSmartMyAlbumPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_MY_ALBUM);
    }

    public String getCurrentSmartSearchAlbumPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_SEARCH_ALBUM);
    }

    public String getCurrentSmartSearchForumPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_SEARCH_FORUM);
    }

    public String getCurrentSmartPrivateMessageThreadListPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_PRIVATE_MESSAGE_THREAD_LIST);
    }

    public String getCurrentSmartPrivateMessageCreationThreadPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_PRIVATE_MESSAGE_CREATION_THREAD);
    }

    public String getCurrentSmartPrivateMessageThreadPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_PRIVATE_MESSAGE_THREAD);
    }

    public String getCurrentSmartProfilePageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_PROFILE);
    }

    public String getCurrentSmartMyContactPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_MY_CONTACT);
    }

    public String getCurrentSmartMyFavoriteContactPageId(Context context) {
        return getSmartPageId(context, SMART_PAGE_MY_FAVORITE_CONTACT);
    }
}
