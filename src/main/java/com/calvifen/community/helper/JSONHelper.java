/*
 * Reads JSON response bodies. Each getter parses the whole string again through stringToJSON, then
 * walks the expected keys: the data object, the items array or extra object inside it, or the
 * top-level _embedded object. A missing key gives null instead of an exception. A key holding the
 * wrong type, or text that is not a JSON object, throws JSONException. getJsonStringFromMap goes
 * the other way, building an object from a map.
 */
package com.calvifen.community.helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Helper to deal with JSON data format
 *
 */
public class JSONHelper {

    /*
     * Key indicator in the Calvifen JSON structure
     */
    private static final String JSON_EMBEDDED_KEY = "_embedded";
    /**
     * Array of entries nested inside the data object, never looked up at the top level.
     */
    private static final String JSON_ITEMS_KEY = "items";
    /**
     * Extra data key
     */
    private static final String JSON_EXTRA_KEY = "extra";
    /**
     * Calvifen main key
     */
    private static final String JSON_DATA_KEY = "data";
    /**
     * Z reads and writes a numeric offset such as +0100 after the seconds.
     */
    public final static DateFormat commonJsonDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    /**
     * No zone field, so text is read and written in the default time zone of the device.
     */
    public final static DateFormat commonJsonPhpDateFormatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US);

    public static JSONObject stringToJSON(final String pJSONString) throws JSONException {
        final JSONObject wResponseObject = new JSONObject(pJSONString);
        return wResponseObject;
    }

    /**
     * For example, {"data":{"items":[1,2]}} gives the two-element array, while {"data":{}} or a
     * body without data gives null.
     */
    public static JSONArray getItemsFromJSON(final String pJSONString) throws JSONException {
        JSONArray wArrayData = null;
        JSONObject wResponseObject;

        wResponseObject = stringToJSON(pJSONString);

        if (wResponseObject.has(JSON_DATA_KEY)) {
            JSONObject wArticleDataObject = wResponseObject.getJSONObject(JSON_DATA_KEY);
            if (wArticleDataObject.has(JSON_ITEMS_KEY)) {
                wArrayData = wArticleDataObject.getJSONArray(JSON_ITEMS_KEY);
            }
        }
        return wArrayData;
    }

    public static JSONObject getDataFromJSON(final String pJSONString) throws JSONException {
        JSONObject wResponseObject;
        JSONObject wArticleDataObject = null;

        wResponseObject = stringToJSON(pJSONString);


        if (wResponseObject.has(JSON_DATA_KEY)) {
            wArticleDataObject = wResponseObject.getJSONObject(JSON_DATA_KEY);
        }
        return wArticleDataObject;
    }

    /**
     * Returns the extra object of the data, or of its first item when the data has none
     */
    public static JSONObject getExtraFromJSON(final String pJSONString) throws JSONException {
        JSONObject wResponseObject;
        JSONObject wArticleDataObject = null;

        wResponseObject = stringToJSON(pJSONString);

        if (wResponseObject.has(JSON_DATA_KEY)) {
            wArticleDataObject = wResponseObject.getJSONObject(JSON_DATA_KEY);

            // An extra object directly under data wins, and the items branch is tried only when it
            // is absent.
            if (wArticleDataObject.has(JSON_EXTRA_KEY)) {
                wArticleDataObject = wArticleDataObject.getJSONObject(JSON_EXTRA_KEY);
            } else if (wArticleDataObject.has(JSON_ITEMS_KEY)) {
                final JSONArray wArrayData = wArticleDataObject.getJSONArray(JSON_ITEMS_KEY);
                // An empty items array has no first entry to inspect, so null is returned early.
                if (wArrayData.length() == 0) {
                    return null;
                }

                // Only the first item is checked, so extra objects on later items are ignored.
                wArticleDataObject = wArrayData.getJSONObject(0);
                if (wArticleDataObject.has(JSON_EXTRA_KEY)) {
                    wArticleDataObject = wArticleDataObject.getJSONObject(JSON_EXTRA_KEY);
                } else {
                    wArticleDataObject = null;
                }
            } else {
                wArticleDataObject = null;
            }
        }
        // Still null when the body had no data key.
        return wArticleDataObject;
    }

    /**
     * Unlike the other getters, this reads _embedded at the top level and not inside data.
     */
    public static JSONObject getEmbeddedFromJSON(final String pJSONString) throws JSONException {
        JSONObject wResponseObject;
        JSONObject wEmbeddedObject = null;

        wResponseObject = stringToJSON(pJSONString);


        if (wResponseObject.has(JSON_EMBEDDED_KEY)) {
            wEmbeddedObject = wResponseObject.getJSONObject(JSON_EMBEDDED_KEY);
        }
        return wEmbeddedObject;
    }

    /**
     * Transform your hashmap into a json string
     *
     * @param map hashmap that stores all your keys
     * @return the json string, or an empty string if the map is null
     */
    public static String getJsonStringFromMap(final HashMap<String, Object> map) throws JSONException {
        // An empty string, not {}, so passing this result back to stringToJSON throws
        // JSONException.
        if (map == null) {
            return "";
        }
        JSONObject jsonObjectResult = new JSONObject();
        for (String key : map.keySet()) {
            // org.json drops a key whose value is null, so such map entries are left out of the
            // output.
            jsonObjectResult.put(key, map.get(key));
        }
        return jsonObjectResult.toString();
    }
}
