/*
 * Reads ad-server settings from the "adserver" object inside the extra section of a web-service
 * payload. It packs them, together with a caller-supplied id, into a SmartInfo. The string
 * overload extracts that section and delegates to the JSONObject overload, which treats every
 * field as required. Both overloads log failures and report them as ModelJsonParserException.
 */
package com.calvifen.community.model.webservice.parser;

import android.util.Log;

import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.exception.ModelJsonParserException;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartInfoJsonParser {

    protected static final String SMART_JSON_ROOT_KEY = "adserver";

    protected static final String SMART_JSON_NAME_KEY = "name";

    protected static final String SMART_JSON_SITE_ID_KEY = "siteId";

    protected static final String SMART_JSON_FORMAT_ANALYTICS_KEY = "formatAnalytics";

    protected static final String SMART_JSON_FORMAT_BOTTOM_KEY = "formatBottom";

    protected static final String SMART_JSON_FORMAT_CENTER_KEY = "formatCenter";

    protected static final String SMART_JSON_FORMAT_INTERSTITAL_KEY = "formatInterstitial";

    protected static final String SMART_JSON_FORMAT_PREROLL_KEY = "formatPreroll";

    protected static final String SMART_JSON_FORMAT_SWIPE_KEY = "formatSwipe";

    protected static final String SMART_JSON_FORMAT_TOP_KEY = "formatTop";

    protected static final String SMART_JSON_FORMAT_ZERO_PUB_KEY = "formatZeroPub";

    protected static final String SMART_JSON_FORMAT_NATIVE1_KEY = "formatNative1";

    protected static final String SMART_JSON_FORMAT_NATIVE2_KEY = "formatNative2";

    protected static final String SMART_JSON_PAGE_ID_KEY = "pageId";

    protected static final String SMART_JSON_PAGE_ID_WAKE_UP_KEY = "pageIdWakeUp";

    protected static final String SMART_JSON_TARGET_KEY = "target";

    /**
     * A null input throws at once, and that exception leaves directly because only JSONException
     * is caught here. Returns null, not an error, when the extra section is missing or has no
     * "adserver" key.
     */
    public static SmartInfo parseSmartInfo(String smartJson, String smartID)
            throws ModelJsonParserException {
        // Parsing informations.
        try {
            SmartInfo smartInfo = null;

            if (smartJson == null) {
                Log.e("AUFCOM", "Impossible to parse smart infos information: Invalid format " +
                        "(Missing informations).");
                throw new ModelJsonParserException();
            }
            JSONObject extraJson = JSONHelper.getExtraFromJSON(smartJson);
            // has is also true for a key mapped to JSON null. In that case getJSONObject throws,
            // and the call fails instead of returning null.
            if (extraJson != null && extraJson.has(SMART_JSON_ROOT_KEY)) {
                JSONObject smartObject = extraJson.getJSONObject(SMART_JSON_ROOT_KEY);
                smartInfo = parseSmartInfo(smartObject,smartID);
            }

            return  smartInfo;

        } catch (JSONException e) {
            Log.e("AUFCOM", "Error while parsing photo json information: " + e.getMessage());
            throw new ModelJsonParserException();
        }
    }

    /**
     * All fifteen keys read here are mandatory. A missing key, or a value that org.json cannot
     * convert, raises JSONException, which is logged and becomes ModelJsonParserException. smartID
     * comes from the caller, not from the JSON.
     */
    public static SmartInfo parseSmartInfo(JSONObject smartJson, String smartID)
            throws ModelJsonParserException {
        try {
            if (smartJson == null) {
                Log.e("AUFCOM", "Impossible to parse smart infos information: Invalid format " +
                        "(Missing informations).");
                throw new ModelJsonParserException();
            }

            String name = smartJson.getString(SMART_JSON_NAME_KEY);
            // getInt accepts either a JSON number or a numeric string such as "123".
            int siteId = smartJson.getInt(SMART_JSON_SITE_ID_KEY);

            int pageIdWakeUp = smartJson.getInt(SMART_JSON_PAGE_ID_WAKE_UP_KEY);
            int formatAnalytics = smartJson.getInt(SMART_JSON_FORMAT_ANALYTICS_KEY);
            int formatBottom = smartJson.getInt(SMART_JSON_FORMAT_BOTTOM_KEY);
            int formatCenter = smartJson.getInt(SMART_JSON_FORMAT_CENTER_KEY);
            int formatInterstitial = smartJson.getInt(SMART_JSON_FORMAT_INTERSTITAL_KEY);

            int formatPreroll = smartJson.getInt(SMART_JSON_FORMAT_PREROLL_KEY);
            int formatSwipe = smartJson.getInt(SMART_JSON_FORMAT_SWIPE_KEY);
            int formatTop = smartJson.getInt(SMART_JSON_FORMAT_TOP_KEY);
            int formatZeroPub = smartJson.getInt(SMART_JSON_FORMAT_ZERO_PUB_KEY);
            int formatNative1 = smartJson.getInt(SMART_JSON_FORMAT_NATIVE1_KEY);
            int formatNative2 = smartJson.getInt(SMART_JSON_FORMAT_NATIVE2_KEY);
            int pageId = smartJson.getInt(SMART_JSON_PAGE_ID_KEY);

            String target = smartJson.getString(SMART_JSON_TARGET_KEY);



            // The constructor takes its arguments by position: pageIdWakeUp follows siteId, while
            // pageId comes after the formats. Reordering these arguments would silently swap
            // values between fields.
            SmartInfo info = new SmartInfo(smartID, name, siteId, pageIdWakeUp, formatAnalytics,formatBottom, formatCenter, formatInterstitial, formatPreroll, formatSwipe,
                    formatTop, formatZeroPub, formatNative1, formatNative2, pageId, target);
            return info;
        } catch (JSONException e) {
            Log.e("AUFCOM", "Error while parsing photo json information: " + e.getMessage());
            throw new ModelJsonParserException();
        }
    }

}
