/*
 * Holds the six texts a video ad player shows (an info button, countdown messages before, during
 * and after the content, a skip button and a skip countdown) and turns them into a flat JSON
 * string. Callers either pass all six labels or use the no-argument constructor, which fills every
 * field from the public default constants. The fields stay public and mutable, so toJSONString
 * reads whatever they hold at call time and puts the matching default in place of any null.
 */
package com.smartadserver.android.videolibrary;

import org.json.JSONException;
import org.json.JSONObject;

public class SASPlayerDisplayConfig {




    ///////////////////////////////////////////
    // Static JSON properties

    public static String INFO_BUTTON_LABEL_DEFAULT_VALUE = "Infos &raquo;";
    /**
     * The "{0}" placeholder is kept as literal text; nothing in this class replaces it with a
     * number of seconds.
     */
    public static String PREROLL_MESSAGE_DEFAULT_VALUE = "Your video will start in {0} seconds";
    public static String MIDROLL_MESSAGE_DEFAULT_VALUE  = "Your video will resume in {0} seconds";
    public static String POSTROLL_MESSAGE_DEFAULT_VALUE = "You will get back to the app in {0} seconds";
    public static String SKIP_BUTTON_LABEL_DEFAULT_VALUE = "Skip";
    public static String SKIP_MESSAGE_LABEL_DEFAULT_VALUE = "You can skip this ad in {0} seconds";

    /**
     * toJSONString never writes these key names; it uses the private camelCase keys declared
     * further down.
     */
    public static String JSON_LABELS_PROPERTY_NAME = "labels";
    public static String JSON_PREROLL_COUNTDOWN_PROPERTY_NAME = "lbl_countdown_break_preroll";
    public static String JSON_MIDROLL_COUNTDOWN_PROPERTY_NAME = "lbl_countdown_break_midroll";
    public static String JSON_POSTROLL_COUNTDOWN_PROPERTY_NAME = "lbl_countdown_break_postroll";



    ///////////////////////////////////////////
    // Members

    public String infoButtonLabel;
    public String prerollMessageLabel;
    public String midrollMessageLabel;
    public String postrollMessageLabel;
    public String skipMessageLabel;
    public String skipButtonLabel;



    ///////////////////////////////////////////
    // Static JSON properties

    private static String INFO_BUTTON_LABEL_PROPERTY_NAME = "infoButtonLabel";
    private static String PREROLL_MESSAGE_LABEL_PROPERTY_NAME = "prerollMessageLabel";
    private static String MIDROLL_MESSAGE_LABEL_PROPERTY_NAME = "midrollMessageLabel";
    private static String POSTROLL_MESSAGE_LABEL_PROPERTY_NAME = "postrollMessageLabel";
    private static String SKIP_BUTTON_LABEL_PROPERTY_NAME = "skipButtonLabel";
    private static String SKIP_MESSAGE_LABEL_PROPERTY_NAME = "skipMessageLabel";



    ///////////////////////////////////////////
    // Public API


    /**
     * Inits a SAS player display config with the given values.
     * @param infoButtonLabel
     * @param prerollMessageLabel
     * @param midrollMessageLabel
     * @param postrollMessageLabel
     * @param skipButtonLabel
     * @param skipMessageLabel
     */
    public SASPlayerDisplayConfig(String infoButtonLabel, String prerollMessageLabel, String midrollMessageLabel,
                                  String postrollMessageLabel, String skipButtonLabel, String skipMessageLabel) {
        // Arguments are stored as given, null included, because null labels are only replaced by
        // defaults when toJSONString runs.
        this.infoButtonLabel = infoButtonLabel;
        this.prerollMessageLabel = prerollMessageLabel;
        this.midrollMessageLabel = midrollMessageLabel;
        this.postrollMessageLabel = postrollMessageLabel;
        // The signature takes skipButtonLabel before skipMessageLabel, so callers passing
        // positional strings must keep that order.
        this.skipMessageLabel = skipMessageLabel;
        this.skipButtonLabel = skipButtonLabel;
    }


    /**
     * Inits a SAS player display config with default values.
     */
    public SASPlayerDisplayConfig() {
        // The defaults follow the constructor's parameter order, so the skip button default comes
        // before the skip message default.
        this(INFO_BUTTON_LABEL_DEFAULT_VALUE, PREROLL_MESSAGE_DEFAULT_VALUE, MIDROLL_MESSAGE_DEFAULT_VALUE,
                POSTROLL_MESSAGE_DEFAULT_VALUE, SKIP_BUTTON_LABEL_DEFAULT_VALUE, SKIP_MESSAGE_LABEL_DEFAULT_VALUE);
    }

    /**
     * Serialized this player display config object in a JSON String
     * @return the serialized player display config object
     */
    public String toJSONString() {
        JSONObject playerDisplayConfigJSONObject = new JSONObject();
        // This stays empty if any put throws, so a JSONException makes the method return ""
        // instead of passing the error to the caller.
        String playerDisplayConfigJSONString = "";
        try {
            // Each field falls back to its own default; for example, with skipButtonLabel set to
            // null, the output holds "skipButtonLabel":"Skip".
            playerDisplayConfigJSONObject.put(INFO_BUTTON_LABEL_PROPERTY_NAME,
                    (infoButtonLabel != null) ? infoButtonLabel : INFO_BUTTON_LABEL_DEFAULT_VALUE);
            playerDisplayConfigJSONObject.put(PREROLL_MESSAGE_LABEL_PROPERTY_NAME,
                    (prerollMessageLabel != null) ? prerollMessageLabel : PREROLL_MESSAGE_DEFAULT_VALUE);
            playerDisplayConfigJSONObject.put(MIDROLL_MESSAGE_LABEL_PROPERTY_NAME,
                    (midrollMessageLabel != null) ? midrollMessageLabel : MIDROLL_MESSAGE_DEFAULT_VALUE);
            playerDisplayConfigJSONObject.put(POSTROLL_MESSAGE_LABEL_PROPERTY_NAME,
                    (postrollMessageLabel != null) ? postrollMessageLabel : POSTROLL_MESSAGE_DEFAULT_VALUE);
            playerDisplayConfigJSONObject.put(SKIP_BUTTON_LABEL_PROPERTY_NAME,
                    (skipButtonLabel != null) ? skipButtonLabel : SKIP_BUTTON_LABEL_DEFAULT_VALUE);
            playerDisplayConfigJSONObject.put(SKIP_MESSAGE_LABEL_PROPERTY_NAME,
                    (skipMessageLabel != null) ? skipMessageLabel : SKIP_MESSAGE_LABEL_DEFAULT_VALUE);
            // This is reached only after all six puts succeed, so a non-empty result always holds
            // all six keys.
            playerDisplayConfigJSONString = playerDisplayConfigJSONObject.toString();
        } catch (JSONException jsonException) {
            // should never happen
        }

        return playerDisplayConfigJSONString;
    }
}
