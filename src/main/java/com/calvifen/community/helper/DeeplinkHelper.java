package com.calvifen.community.helper;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.calvifen.community.R;
import com.calvifen.community.model.entity.Country;

import java.util.HashMap;
import java.util.Set;

/**
 * Helper class to help with the parsing of deeplinks
 * Parse easily deep link and bundle parameters to perform an action
 *
 */
public class DeeplinkHelper {

    /**
     * Key of the deep link host in the parsed parameters
     */
    public static final String HOST = "host";
    /**
     * Key of the deduced country in the parsed parameters
     */
    public static final String COUNTRY = "country";
    /**
     * Query parameter giving the app id of the targeted country
     */
    public static final String APP_ID_PARAM_NAME = "appid";

    /**
     * Parse the intent content to find a deeplink
     * A deep link is a link that directly points on a resource contained in the app
     *
     * @param intent Intent containing the deep link
     * @return the extracted parameter returned in a HashMap. The contained parameter depend on the type of deeplink
     */
    public static HashMap<String, Object> parseDeepLink(@NonNull final Context context, @NonNull final Intent intent) {
        Country country = null;

        // On an opaque URI, getQueryParameterNames throws UnsupportedOperationException instead of
        // returning null.
        if (intent.getData() != null && intent.getData().getQueryParameterNames() != null && intent.getData().getQueryParameterNames().contains(APP_ID_PARAM_NAME)) {

            final String appId = intent.getData().getQueryParameter(APP_ID_PARAM_NAME);
            // appid is compared with each country's app version in FR, DE, IT, ES order, and the
            // first match wins. An unknown appid leaves country null, so the scheme check below
            // decides.
            if (appId.equals(CountryHelper.getInstance().getFR().getAppVersion())) {
                country = CountryHelper.getInstance().getFR();
            } else if (appId.equals(CountryHelper.getInstance().getDE().getAppVersion())) {
                country = CountryHelper.getInstance().getDE();
            } else if (appId.equals(CountryHelper.getInstance().getIT().getAppVersion())) {
                country = CountryHelper.getInstance().getIT();
            } else if (appId.equals(CountryHelper.getInstance().getES().getAppVersion())) {
                country = CountryHelper.getInstance().getES();
            }
        }

        // Returning here makes a recognised appid take precedence over the scheme.
        if (country != null) {
            return prepareHashMapParams(intent, country);
        }

        //Parsing host
        if (intent.getData() != null && intent.getData().getHost() != null && !intent.getData().getHost().isEmpty()) {
            // Only the scheme is compared with the three strings of each country. A URI with a
            // host but no matching scheme ends with an empty map.
            final String deeplinkBase = intent.getData().getScheme();

            if (deeplinkBase.equals(context.getString(R.string.fr_france_base_mobile_url)) ||
                    deeplinkBase.equals(context.getString(R.string.fr_france_base_url)) ||
                    deeplinkBase.equals(context.getString(R.string.fr_france_deep_link_base))) {

                country = CountryHelper.getInstance().getFR();

            } else if (deeplinkBase.equals(context.getString(R.string.it_italy_base_mobile_url)) ||
                    deeplinkBase.equals(context.getString(R.string.it_italy_base_url)) ||
                    deeplinkBase.equals(context.getString(R.string.it_italy_deep_link_base))) {

                country = CountryHelper.getInstance().getIT();

            } else if (deeplinkBase.equals(context.getString(R.string.es_spain_base_mobile_url)) ||
                    deeplinkBase.equals(context.getString(R.string.es_spain_base_url)) ||
                    deeplinkBase.equals(context.getString(R.string.es_spain_deep_link_base))) {

                country = CountryHelper.getInstance().getES();

            } else if (deeplinkBase.equals(context.getString(R.string.de_germany_base_mobile_url)) ||
                    deeplinkBase.equals(context.getString(R.string.de_germany_base_url)) ||
                    deeplinkBase.equals(context.getString(R.string.de_germany_deep_link_base))) {

                country = CountryHelper.getInstance().getDE();
            }
        }

        // Returns an empty map, never null, when no country was found, so callers can test
        // isEmpty().
        return country == null ? new HashMap<String, Object>() : prepareHashMapParams(intent, country);
    }

    /**
     * @param intent  intent with more param to be detected
     * @param country the country deducted from the intent
     * @return return a hashmap of String, Object containing all the useful information to handle the deeplink in the app
     */
    private static HashMap<String, Object> prepareHashMapParams(@NonNull final Intent intent, @NonNull final Country country) {

        final HashMap<String, Object> data = new HashMap<>();

        // getData() is non-null here, because both calling paths checked it before reaching this
        // point.
        final String host = intent.getData().getHost();

        //storing host
        data.put(HOST, host);
        //storing country
        data.put(COUNTRY, country);

        //Verify if there are any QueryParameter we can use to give additionnal information
        Set<String> parameters = intent.getData().getQueryParameterNames();

        // Query parameters are copied after host and country, but a parameter named "host" or
        // "country" is skipped so those entries are kept. appid is copied too, and for a repeated
        // name only the first value is kept.
        for (String param : parameters) {
            if (HOST.equals(param) || COUNTRY.equals(param)) {
                continue;
            }
            String value = intent.getData().getQueryParameter(param);
            data.put(param, value);
        }

        return data;
    }
}
