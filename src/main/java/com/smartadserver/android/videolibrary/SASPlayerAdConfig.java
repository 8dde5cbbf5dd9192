package com.smartadserver.android.videolibrary;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that holds the ad configuration of a {@link SASVideoView}.
 * <p/>
 * This is the main class to set the ad configuration.
 * An instance of this class allows defining the ad formats to display at 3 different time of the current
 * video playback: pre-roll (at the beginning), mid-roll (during the video), post-roll (at the end).
 *
 * The ad formats need to be specified by their format Id (Smart Ad Server side).
 *
 * In case of "mid-roll", you can specify an interval (in seconds) to have regular mid-roll ads or specify a list of percent (array of integers) which are the video
 * progress percentages at which the ad is displayed. For example if you want 2 ads at 30% and 70% of the
 * video:
 * <ul>
 * <li><i>sasPlayerAdConfig.midrollPercents = new int[] { 30, 70};</i></li>
 * <li>You can disable midroll ads by setting: <i>sasPlayerAdConfig.midrollPercents = null;</i></li>
 * </ul>
 *
 */
public class SASPlayerAdConfig {

    // properties names
    private static final String MIDROLLS_PROPERTY_NAME = "midrolls";
    private static final String PERCENTS_PROPERTY_NAME = "percents";
    private static final String INTERVAL_PROPERTY_NAME = "interval";
    private static final String PUBLISHER_PROPERTY_NAME = "publisher";
    private static final String AD_CALL_TIMEOUT = "totalTimeout";
    private static final String LINEAR_FORMATS_PROPERTY_NAME = "sas_format_linears";
    private static final String SITE_ID_PROPERTY_NAME = "sas_siteid";
    private static final String PAGE_ID_PROPERTY_NAME = "sas_pageid";
    private static final String TARGET_PROPERTY_NAME = "sas_target";

    // constants for a preconfigured player configuration, used for testing purpose.
    private static final int TEST_MODE_NETWORK_ID = 92;
    private static final int TEST_MODE_SITE_ID = 54094;
    private static final String TEST_MODE_PAGE_ID = "391101";
    private static final int TEST_MODE_PREROLL_FORMAT_ID = 23539;
    private static final int TEST_MODE_MIDROLL_FORMAT_ID = 23540;
    private static final int TEST_MODE_POSTROLL_FORMAT_ID = 23541;
    /**
     * A single mid-roll at half of the video.
     */
    private static final int[] TEST_MODE_MIDROLL_PERCENTS = new int[]{50};
    private static final String TEST_MODE_TARGET = "";
    /**
     * Built with the percent constructor, so midrollInterval stays -1 and the percents drive
     * mid-rolls.
     */
    public static final SASPlayerAdConfig TEST_MODE_PLAYER_AD_CONFIG = new SASPlayerAdConfig(TEST_MODE_NETWORK_ID, TEST_MODE_SITE_ID, TEST_MODE_PAGE_ID, TEST_MODE_PREROLL_FORMAT_ID, TEST_MODE_MIDROLL_FORMAT_ID, TEST_MODE_MIDROLL_PERCENTS, TEST_MODE_POSTROLL_FORMAT_ID, TEST_MODE_TARGET);

    /**
     * Smart network id
     */
    public int networkId = 0;
    /**
     * Smart site id
     */
    public int siteId = -1;
    /**
     * Smart pageid string
     */
    public String pageId;
    /**
     * Smart pre roll format id
     */
    public int prerollFormatId = -1;
    /**
     * Smart mid roll format id
     */
    public int midrollFormatId = -1;
    /**
     * Smart post roll format id
     */
    public int postrollFormatId = -1;
    /**
     * Smart target string
     */
    public String mTarget;
    /**
     * Midroll interval in seconds
     */
    public int midrollInterval = -1;
    /**
     * Array of integers which are the video progress percentages at which the ad is displayed.
     */
    public int[] midrollPercents = null;
    /**
     * Ad call timeout in seconds
     */
    public double adCallTimeout = 5;

    /**
     * Extra parameters
     */
    private Map<String, String> extraParameters = null;

    /**
     * Returns the extra parameters that will be set to global ad call.
     * @return the extra parameters
     */
    public Map<String, String> getExtraParameters() {
        // Returns the same map that was passed to the setter; null means no extra parameters.
        return extraParameters;
    }

    /**
     * Set Extra parameters.
     * Extra parameters should contain only string key and string value.
     * All extra parameters will be sent in addition to internal ad call parameters.
     * @param extraParameters extra parameters
     */
    public void setExtraParameters(Map<String, String> extraParameters) {
        // The map is stored as given, not copied. Later changes to it show up in the next
        // getCallConfigJSON.
        this.extraParameters = extraParameters;
    }

    /**
     * Returns the current ad call timeout, in seconds
     * @return the timeout
     */
    public double getAdCallTimeout() {
        return adCallTimeout;
    }

    /**
     * Set ad call timeout, in seconds
     * @param adCallTimeout the time out in seconds
     */
    public void setAdCallTimeout(double adCallTimeout) {
        // There is no range check. The value is written as-is into the publisher object.
        this.adCallTimeout = adCallTimeout;
    }

    /**
     * Creates the ad config for SasVideoView
     *
     * @param networkId         the smart network id.
     * @param siteId            the smart site id.
     * @param pageId            the smart page id.
     * @param prerollFormatId   the ad format id to be used for pre-roll ads. Set -1 to disable pre-roll ads.
     * @param midrollFormatId   the ad format id to be used for mid-roll ads. Set -1 to disable mid-roll ads.
     * @param interval          the interval in seconds between 2 mid-roll ads. Set -1 to disable mid-roll ads.
     * @param postrollFormatId  the ad format id to be used for post-roll ads. Set -1 to disable post-roll ads.
     * @param target            the smart target string.
     */
    public SASPlayerAdConfig(int networkId, int siteId, String pageId, int prerollFormatId, int midrollFormatId, int interval, int postrollFormatId, String target) {
        // This constructor leaves midrollPercents null, so the interval alone decides mid-rolls.
        this.networkId = networkId;
        this.siteId = siteId;
        this.pageId = pageId;

        this.prerollFormatId = prerollFormatId;
        this.midrollFormatId = midrollFormatId;
        this.postrollFormatId = postrollFormatId;
        mTarget = target;

        this.midrollInterval = interval;
    }

    /**
     * Creates the ad config for SasVideoView, with mid-roll format parametrized with a list of video progress percentages.
     *
     * @param networkId         the smart network id.
     * @param siteId            the smart site id.
     * @param pageId            the smart page id.
     * @param prerollFormatId   the ad format id to be used for pre-roll ads. Set -1 to disable pre-roll ads.
     * @param midrollFormatId   the ad format id to be used for mid-roll ads. Set -1 to disable mid-roll ads.
     * @param midrollPercents   the list of times in percent of the video progress at which a mid-roll ad format will be displayed. Set to null to disable mid-roll ads.
     * @param postrollFormatId  the ad format id to be used for post-roll ads. Set -1 to disable post-roll ads.
     * @param target            the smart target string.
     */
    public SASPlayerAdConfig(int networkId, int siteId, String pageId, int prerollFormatId, int midrollFormatId, int[] midrollPercents, int postrollFormatId, String target) {
        // This constructor leaves midrollInterval at -1. A null array here disables mid-rolls.
        this.networkId = networkId;
        this.siteId = siteId;
        this.pageId = pageId;

        this.prerollFormatId = prerollFormatId;
        this.midrollFormatId = midrollFormatId;
        this.postrollFormatId = postrollFormatId;
        mTarget = target;

        this.midrollPercents = midrollPercents;
    }

    /**
     * Simple constructor with pre-roll only
     *
     * @param networkId       the smart network id.
     * @param siteId          the smart site id.
     * @param pageId          the smart page id.
     * @param prerollFormatId the ad format id to be used for pre-roll ads.
     * @param target          the smart target string.
     */
    public SASPlayerAdConfig(int networkId, int siteId, String pageId, int prerollFormatId, String target) {
        // Mid-roll and post-roll are both -1, so only pre-roll is requested.
        this(networkId, siteId, pageId, prerollFormatId, -1, -1, -1, target);
    }

    /**
     * Simple constructor with pre-roll and post-roll only
     *
     * @param networkId        the smart network id.
     * @param siteId           the smart site id.
     * @param pageId           the smart page id.
     * @param prerollFormatId  the ad format id to be used for pre-roll ads. Set -1 to disable pre-roll ads.
     * @param postrollFormatId the ad format id to be used for post-roll ads. Set -1 to disable post-roll ads.
     * @param target           the smart target string.
     */
    public SASPlayerAdConfig(int networkId, int siteId, String pageId, int prerollFormatId, int postrollFormatId, String target) {
        this(networkId, siteId, pageId, prerollFormatId, -1, -1, postrollFormatId, target);
    }

    /**
     * Builds the extra configuration JSON (mid-rolls and publisher settings).
     *
     * @param jsonData the JSON object to complete, or null to start from an empty one.
     * @return the extra configuration as a JSON string, or an empty string on error.
     */
    public String getExtraConfigJSON(JSONObject jsonData) {

        String jsonExtraConfig = "";
        try {

            // The midrolls key is always written. It is an empty object when percents are null and
            // the interval is not positive.
            JSONObject midrollsObject = new JSONObject();

            // Percents take precedence over the interval, and with both set only the percents are
            // sent. For example, {30, 70} gives {"percents":[30,70]}.
            if (midrollPercents != null) {
                JSONArray percentsArray = new JSONArray();

                for (int i = 0; i < midrollPercents.length; i++) {
                    percentsArray.put(midrollPercents[i]);
                }

                midrollsObject.put(PERCENTS_PROPERTY_NAME, percentsArray);
            } else if (midrollInterval > 0) {
                midrollsObject.put(INTERVAL_PROPERTY_NAME, midrollInterval);
            }

            // A given jsonData is modified in place, so the caller's object also gains the
            // midrolls and publisher keys.
            if (jsonData == null) {
                jsonData = new JSONObject();
            }

            jsonData.put(MIDROLLS_PROPERTY_NAME, midrollsObject);
            JSONObject publisher = new JSONObject();
            publisher.put(AD_CALL_TIMEOUT, adCallTimeout);
            jsonData.put(PUBLISHER_PROPERTY_NAME, publisher);

            jsonExtraConfig = jsonData.toString();
        } catch (JSONException jsonException) {
        }

        return jsonExtraConfig;
    }

    /**
     * Builds the ad call configuration JSON (site, page, target, linear formats and extra parameters).
     *
     * @param jsonData the JSON object to complete, or null to start from an empty one.
     * @return the ad call configuration as a JSON string, or an empty string on error.
     */
    public String getCallConfigJSON(JSONObject jsonData) {
        String JSONExtraConfig = "";
        // A given jsonData is modified in place and keeps any keys it already had, unless they are
        // overwritten below.
        if (jsonData == null) {
            jsonData = new JSONObject();
        }

        try {
            // JSONObject.put with a null pageId or target removes that key instead of writing
            // null. The same applies to a null extra parameter value.
            jsonData.put(SITE_ID_PROPERTY_NAME, siteId);
            jsonData.put(PAGE_ID_PROPERTY_NAME, pageId);
            jsonData.put(TARGET_PROPERTY_NAME, mTarget);

            // There are always three comma-separated slots, and a disabled format leaves its slot
            // empty. Pre 23539, mid -1, post 23541 gives "23539,,23541", and all disabled gives
            // ",,".
            String formats = "";

            // 0 counts as enabled; only negative ids are left out.
            if (prerollFormatId > -1) {
                formats += prerollFormatId;
            }
            formats += ",";
            if (midrollFormatId > -1) {
                formats += midrollFormatId;
            }

            formats += ",";

            if (postrollFormatId > -1) {
                formats += postrollFormatId;
            }

            jsonData.put(LINEAR_FORMATS_PROPERTY_NAME, formats);

            //extra parameters
            Map<String, String> extra = getExtraParameters();
            if (extra != null) {
                Iterator it = extra.entrySet().iterator();
                while(it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String paramName = (String) entry.getKey();
                    String paramValue = (String) entry.getValue();
                    //extra parameter key will be in lower case and prefixed with sas_
                    paramName = "sas_" + paramName.toLowerCase();
                    jsonData.put(paramName, paramValue);
                }
            }

            // This logs the full call configuration, including every extra parameter.
            SASVideoUtil.Log.d("SAS", jsonData.toString());

            JSONExtraConfig = jsonData.toString();

        } catch (JSONException jsonException) {
        }

        return JSONExtraConfig;
    }
}
