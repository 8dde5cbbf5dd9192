/*
 * Turns web-service JSON into Response entities bound to a given Thread. parseResponseListResult
 * takes the "response" array out of the embedded section and passes each item to parseResponse,
 * while parseResponseResult does the same for a string that holds one bare response object.
 * parseResponse requires an id and copies optional fields only when they are present and non-null.
 * It takes the author from embedded data or the user cache, recurses for an embedded parent, and
 * merges media. Failures are logged and reach callers as ModelJsonParserException.
 */
package com.calvifen.community.model.webservice.parser;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calvifen.community.helper.DateHelper;
import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.model.datamanager.UserDataManager;
import com.calvifen.community.model.entity.Media;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.exception.ModelJsonParserException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser for responses ({@link Response}).
 *
 */
public class ResponseJsonParser {

    /**
     * The response key in JSON.
     */
    private static final String RESPONSE_JSON_RESPONSE_KEY = "response";

    /**
     * The response id key in JSON.
     */
    private static final String RESPONSE_JSON_RESPONSE_ID_KEY = "responseId";

    /**
     * The rank key in JSON.
     */
    private static final String RESPONSE_JSON_RANK_KEY = "rank";

    /**
     * The nb votes key in JSON.
     */
    private static final String RESPONSE_JSON_NB_VOTES_KEY = "nbVotes";

    /**
     * The date key in JSON.
     */
    private static final String RESPONSE_JSON_DATE_KEY = "date";

    /**
     * The text key in JSON.
     */
    private static final String RESPONSE_JSON_MESSAGE_KEY = "message";

    /**
     * The key indicating if message is hidden in JSON.
     */
    private static final String RESPONSE_JSON_IS_HIDDEN_KEY = "isHidden";

    /**
     * The thread id key in JSON.
     */
    private static final String RESPONSE_JSON_THREAD_ID_KEY = "threadId";

    /**
     * The user id key in JSON.
     */
    private static final String RESPONSE_JSON_USER_ID_KEY = "userId";

    /**
     * The key indicating if user is online in JSON.
     */
    private static final String RESPONSE_JSON_USER_ONLINE_KEY = "userOnline";

    /**
     * The key indicating the source of the user in JSON.
     */
    private static final String RESPONSE_JSON_SOURCE_ID_KEY = "sourceId";

    /**
     * The killed key in JSON
     */
    private static final String RESPONSE_JSON_KILLED_KEY = "killed";

    /**
     * The media key in JSON.
     */
    private static final String RESPONSE_JSON_MEDIA_KEY = "media";

    /**
     * The embedded key in JSON.
     */
    private static final String RESPONSE_JSON_EMBEDDED_KEY = "_embedded";

    /**
     * The user key in JSON.
     */
    private static final String RESPONSE_JSON_USER_KEY = "user";

    /**
     * The parent response id key in JSON.
     */
    private static final String RESPONSE_JSON_PARENT_RESPONSE_ID_KEY = "parentResponseId";

    /**
     * The parent response key in JSON.
     */
    private static final String RESPONSE_JSON_PARENT_RESPONSE_KEY = "parentResponse";

    /**
     * Returns an empty list, never null, when the embedded section is absent, lacks a non-null
     * "response" key, or holds something other than an array there, such as a single object. Items
     * keep their array order. A JSON type error, or a failure while parsing any item, is logged
     * and rethrown as ModelJsonParserException, so one bad item fails the whole call.
     */
    public static List<Response> parseResponseListResult(@NonNull Context context,
                                                         @NonNull String responseListString,
                                                         @NonNull com.calvifen.community.model.entity.Thread thread)
            throws ModelJsonParserException {

        List<Response> responseList = null;

        try {

            JSONObject threadJson = JSONHelper.getEmbeddedFromJSON(responseListString);
            if (threadJson != null && threadJson.has(RESPONSE_JSON_RESPONSE_KEY)
                    && !threadJson.isNull(RESPONSE_JSON_RESPONSE_KEY)) {
                Object responseArrayObj = threadJson.get(RESPONSE_JSON_RESPONSE_KEY);

                if (responseArrayObj instanceof JSONArray) {
                    JSONArray responseArray = (JSONArray) responseArrayObj;
                    // Sized to the array length because each item is expected to produce one
                    // entry.
                    responseList = new ArrayList<Response>(responseArray.length());
                    for (int i = 0; i < responseArray.length(); i++) {
                        try {
                            JSONObject item = responseArray.getJSONObject(i);
                            Response response = parseResponse(context, item, thread);
                            responseList.add(response);
                        } catch (NumberFormatException numberFormatException) {
                            Log.e("AUFCOM", "Error while parsing response details: " +
                                    numberFormatException.getMessage());
                        }
                    }
                } else {
                    responseList = new ArrayList<Response>();
                }
            } else {
                responseList = new ArrayList<Response>();
            }
        } catch (JSONException jsonException) {
            Log.e("AUFCOM", "Error while parsing response list results. An item is not " +
                    "in the expected type: " + jsonException.getMessage());
            throw new ModelJsonParserException();
        } catch (Exception e) {
            Log.e("AUFCOM", "Error while parsing response list results: " + e.getMessage());
            throw new ModelJsonParserException();
        }

        return responseList;
    }

    /**
     * Unlike the list variant, the string is read as one bare response object with no embedded
     * wrapper around it. Malformed JSON is logged and becomes ModelJsonParserException.
     */
    public static Response parseResponseResult(@NonNull Context context,
                                               @NonNull String responseString,
                                               @NonNull com.calvifen.community.model.entity.Thread thread)
            throws ModelJsonParserException {

        try {
            JSONObject responseObject = new JSONObject(responseString);
            return parseResponse(context, responseObject, thread);
        } catch (JSONException e) {
            Log.e("AUFCOM", "Error while parsing response result received: " +
                    e.getLocalizedMessage());
            throw new ModelJsonParserException();
        }
    }

    /**
     * Builds one Response tied to the given thread. Only responseId is mandatory; every other key
     * is applied only when present and not JSON null, so absent fields keep the Response defaults.
     */
    public static Response parseResponse(@NonNull Context context,
                                         @NonNull JSONObject responseJson,
                                         @NonNull com.calvifen.community.model.entity.Thread thread)
            throws ModelJsonParserException {
        Response response = null;

        try {
            // Parsing mandatory informations.
            long reponseId;
            // get throws JSONException when the key is missing, which rejects the response. The id
            // may be a string or an integral number: "42" and 42 both give 42L, while a decimal or
            // a boolean reaches the explicit throw.
            Object responseIdObj = responseJson.get(RESPONSE_JSON_RESPONSE_ID_KEY);
            if (responseIdObj instanceof String) {
                reponseId = Long.parseLong((String) responseIdObj);
            } else if (responseIdObj instanceof Integer) {
                reponseId = ((Integer) responseIdObj).intValue();
            } else if (responseIdObj instanceof Long) {
                reponseId = ((Long) responseIdObj).longValue();
            } else {
                throw new ModelJsonParserException();
            }

            // Creating the response object.
            response = new Response();
            response.setResponseId(reponseId);
            response.setThread(thread);

            // Parsing optional informations.
            if (responseJson.has(RESPONSE_JSON_RANK_KEY)
                    && !responseJson.isNull(RESPONSE_JSON_RANK_KEY)) {
                // Accepts an int or a numeric string. A non-numeric string throws
                // NumberFormatException, which the general catch turns into
                // ModelJsonParserException. Other types, such as a long or a double, leave the
                // rank unset.
                Object rank = responseJson.get(RESPONSE_JSON_RANK_KEY);
                if (rank instanceof String) {
                    response.setRank(Integer.parseInt((String) rank));
                } else if (rank instanceof Integer) {
                    response.setRank(((Integer) rank).intValue());
                }
            }

            if (responseJson.has(RESPONSE_JSON_NB_VOTES_KEY)
                    && !responseJson.isNull(RESPONSE_JSON_NB_VOTES_KEY)) {
                // Same rules as rank: "7" or 7 sets 7, a non-numeric string fails the response,
                // and other types are ignored.
                Object nbVotes = responseJson.get(RESPONSE_JSON_NB_VOTES_KEY);
                if (nbVotes instanceof String) {
                    response.setNbVotes(Integer.parseInt((String) nbVotes));
                } else if (nbVotes instanceof Integer) {
                    response.setNbVotes(((Integer) nbVotes).intValue());
                }
            }

            if (responseJson.has(RESPONSE_JSON_DATE_KEY)
                    && !responseJson.isNull(RESPONSE_JSON_DATE_KEY)) {
                String dateString = responseJson.getString(RESPONSE_JSON_DATE_KEY);
                // A malformed date does not reject the response; it is logged and replaced by the
                // current time at parse.
                try {
                    Date date = DateHelper.parseDateWithFormatISO8601(dateString);
                    response.setDate(date);
                } catch (ParseException parseException) {
                    Log.e("AUFCOM", "An error occured while parsing date: " +
                            parseException.getLocalizedMessage());
                    response.setDate(new Date());
                }
            }

            if (responseJson.has(RESPONSE_JSON_MESSAGE_KEY)
                    && !responseJson.isNull(RESPONSE_JSON_MESSAGE_KEY)) {
                response.setMessage(responseJson.getString(RESPONSE_JSON_MESSAGE_KEY));
            }

            if (responseJson.has(RESPONSE_JSON_IS_HIDDEN_KEY)
                    && !responseJson.isNull(RESPONSE_JSON_IS_HIDDEN_KEY)) {
                // getBoolean accepts true/false or their string forms. Any other value throws
                // JSONException and fails the whole response.
                response.setIsHidden(responseJson.getBoolean(RESPONSE_JSON_IS_HIDDEN_KEY));
            }

            if (responseJson.has(RESPONSE_JSON_USER_ONLINE_KEY)
                    && !responseJson.isNull(RESPONSE_JSON_USER_ONLINE_KEY)) {
                Object userOnlineObject = responseJson.get(RESPONSE_JSON_USER_ONLINE_KEY);
                // Booleans are used as they are. For strings only "1" means online, so "0", "true"
                // or "" all give false, and numeric values leave the field unset.
                if (userOnlineObject instanceof Boolean) {
                    response.setUserOnline((Boolean) userOnlineObject);
                } else if (userOnlineObject instanceof String) {
                    String userOnlineString = (String) userOnlineObject;
                    response.setUserOnline(userOnlineString.equals("1") ? true : false);
                }
            }

            if (responseJson.has(RESPONSE_JSON_SOURCE_ID_KEY)
                    && !responseJson.isNull(RESPONSE_JSON_SOURCE_ID_KEY)) {
                Object sourceIdObject = responseJson.get(RESPONSE_JSON_SOURCE_ID_KEY);
                if (sourceIdObject instanceof Integer) {
                    response.setSourceId((Integer) sourceIdObject);
                } else if (sourceIdObject instanceof String && !((String) sourceIdObject).isEmpty()) {
                    response.setSourceId(Integer.parseInt((String) sourceIdObject));
                }
            }

            if (responseJson.has(RESPONSE_JSON_KILLED_KEY)
                    && !responseJson.isNull(RESPONSE_JSON_KILLED_KEY)) {
                response.setKilled(responseJson.getBoolean(RESPONSE_JSON_KILLED_KEY));
            }

            // Parsing the embedded informations.
            if (responseJson.has(RESPONSE_JSON_EMBEDDED_KEY)
                    && !responseJson.isNull(RESPONSE_JSON_EMBEDDED_KEY)) {
                JSONObject embbededJson = responseJson.getJSONObject(RESPONSE_JSON_EMBEDDED_KEY);

                // An embedded user object takes priority, and userId is read only as a fallback.
                // That fallback runs only when an _embedded section exists, so a response without
                // _embedded gets no user even when userId is given.
                if (embbededJson.has(RESPONSE_JSON_USER_KEY)
                        && !embbededJson.isNull(RESPONSE_JSON_USER_KEY)) {
                    JSONObject userJson = embbededJson.getJSONObject(RESPONSE_JSON_USER_KEY);
                    User user = UserJsonParser.parseUser(userJson);
                    response.setUser(user);
                } else if (responseJson.has(RESPONSE_JSON_USER_ID_KEY)
                        && !responseJson.isNull(RESPONSE_JSON_USER_ID_KEY)) {
                    long userId = responseJson.getLong(RESPONSE_JSON_USER_ID_KEY);
                    // The author is looked up in the local cache by id instead of being read from
                    // the payload, and the result is stored as returned.
                    User user = UserDataManager.getUserInfoFromCache(context, userId);
                    response.setUser(user);
                }

                if (embbededJson.has(RESPONSE_JSON_PARENT_RESPONSE_KEY)
                        && !embbededJson.isNull(RESPONSE_JSON_PARENT_RESPONSE_KEY)) {
                    // Parsed recursively with the same thread, so nesting depth follows the
                    // payload. A parent that fails to parse makes this whole call throw.
                    JSONObject parentResponseJson = embbededJson.getJSONObject(RESPONSE_JSON_PARENT_RESPONSE_KEY);
                    Response parentResponse = parseResponse(context, parentResponseJson, thread);
                    response.setParentResponse(parentResponse);
                }
            }

            if (responseJson.has(RESPONSE_JSON_MEDIA_KEY)
                    && !responseJson.isNull(RESPONSE_JSON_MEDIA_KEY)) {
                // The media parser receives the response being built along with the raw media
                // array.
                List<Media> mediaList =
                        MediaJsonParser.parseMediaList(response, responseJson.getJSONArray(RESPONSE_JSON_MEDIA_KEY));
                // Media already added in response (Duplicate).
                if (response.getMedias() == null) {
                    // Ensures there is a list to merge into when the response has none yet.
                    response.setMedias(new ArrayList<Media>());
                }
                // Any existing entry equal to a parsed media is removed before addAll, so the
                // parsed item replaces it instead of appearing twice. remove drops only the first
                // equal entry it finds.
                for (Media m : mediaList) {
                    if (response.getMedias().contains(m)) {
                        Log.e("AUFCOM", "TEMP => remove media = " + m);
                        response.getMedias().remove(m);
                    }
                }
                response.getMedias().addAll(mediaList);
            }

        } catch (JSONException jsonException) {
            Log.e("AUFCOM", "Error while parsing forum list results. An item is " +
                    "not in the expected type: " + jsonException.getMessage());
            throw new ModelJsonParserException();
        } catch (Exception e) {
            Log.e("AUFCOM", "Error while parsing response object: " + e.getMessage());
            // Other errors, such as NumberFormatException from a numeric string, are logged and
            // rethrown as a new ModelJsonParserException, so the original cause survives only in
            // the log.
            throw new ModelJsonParserException();
        }

        // Never null here, because reaching this point means the response was created after its id
        // was read.
        return response;
    }

}
