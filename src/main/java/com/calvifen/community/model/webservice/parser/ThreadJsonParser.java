package com.calvifen.community.model.webservice.parser;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.helper.DateHelper;
import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.exception.ModelJsonParserException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser for threads ({@link com.calvifen.community.model.entity.Thread}).
 *
 */
public class ThreadJsonParser {

    /**
     * Key for threadId parameter in JSON.
     */
    protected static final String THREAD_JSON_THREAD_ID_KEY = "threadId";

    /**
     * Key for title parameter in JSON.
     */
    protected static final String THREAD_JSON_TITLE_KEY = "title";

    /**
     * Key for dateLastResponse parameter in JSON.
     */
    protected static final String THREAD_JSON_DATE_LAST_RESPONSE_KEY = "dateLastResponse";

    /**
     * Key for sticky parameter in JSON.
     */
    protected static final String THREAD_JSON_STICKY_KEY = "sticky";

    /**
     * Key for nbResponses parameter in JSON.
     */
    protected static final String THREAD_JSON_NB_RESPONSES_KEY = "nbResponses";

    /**
     * Key for lastReadResponseId parameter in JSON.
     */
    protected static final String THREAD_JSON_LAST_READ_RESPONSE_ID_KEY = "lastReadResponseId";

    /**
     * Key for lastReadRank parameter in JSON.
     */
    protected static final String THREAD_JSON_LAST_READ_RANK_KEY = "lastReadRank";

    /**
     * Key for forum id parameter in JSON.
     */
    protected static final String THREAD_JSON_FORUM_ID_KEY = "forumId";

    /**
     * Key for inactive parameter in JSON.
     */
    protected static final String THREAD_JSON_INACTIVE_KEY = "inactive";

    /**
     * Key for userOnline parameter in JSON.
     */
    protected static final String THREAD_JSON_USER_ONLINE_KEY = "userOnline";

    /**
     * Key for embedded parameter in JSON.
     */
    protected static final String THREAD_JSON_EMBEDDED_KEY = "_embedded";

    /**
     * Key for embbeded user parameter in JSON.
     */
    protected static final String THREAD_JSON_EMBED_USER_KEY = "user";

    /**
     * Key for the thread information root in the JSON.
     */
    protected static final String THREAD_JSON_THREAD_KEY = "thread";

    /**
     * Parsing JSON thread list.
     *
     * @param threadListString The string JSON.
     * @param forum The forum to add in Threads parsed.
     * @return The thread list parsed.
     * @throws ModelJsonParserException If there is an invalid format.
     */
    public static List<com.calvifen.community.model.entity.Thread> parseThreadList(String threadListString,
                                                                                    @Nullable Forum forum) throws ModelJsonParserException {
        // Never returns null: a missing or null "thread" key gives an empty list. A "thread" value
        // that is not an array, or an item that is not an object, fails the whole list. A thread
        // that fails inside parseThread is only logged and skipped.
        List<com.calvifen.community.model.entity.Thread> threadList = null;

        try {
            // Control data received.
            JSONObject forumJson = JSONHelper.getEmbeddedFromJSON(threadListString);

            if (forumJson != null && forumJson.has(THREAD_JSON_THREAD_KEY)
                    && !forumJson.isNull(THREAD_JSON_THREAD_KEY)) {
                JSONArray threadArray = forumJson.getJSONArray(THREAD_JSON_THREAD_KEY);
                // Presized to the array length; skipped threads leave it shorter.
                threadList = new ArrayList<>(threadArray.length());
                for (int i = 0; i < threadArray.length(); i++) {
                    try {
                        JSONObject item = threadArray.getJSONObject(i);
                        com.calvifen.community.model.entity.Thread thread = parseThread(item, forum);
                        threadList.add(thread);
                    } catch (ModelJsonParserException e) {
                        // If there is a parsing issue on one thread, we skip it, to allow the listing of the other ones.
                        Log.e("AUFCOM", "Error while parsing thread : (" +  e.getMessage() + ")");
                    }
                }
            } else {
                threadList = new ArrayList<>();
            }
        } catch (JSONException jsonException) {
            Log.e("AUFCOM", "Error while parsing thread list results. An item is " +
                    "not in the expected type: " + jsonException.getMessage());
            throw new ModelJsonParserException();
        } catch (Exception e) {
            Log.e("AUFCOM", "Error while parsing thread list results: " + e.getMessage());
            throw new ModelJsonParserException();
        }

        return threadList;
    }

    /**
     * Parsing a JSON thread (string).
     *
     * @param threadString The thread information in JSON (string).
     * @param forum The forum to add in Threads parsed.
     * @return The thread parsed.
     * @throws ModelJsonParserException If there is an invalid format.
     */
    public static com.calvifen.community.model.entity.Thread parseThread(String threadString,
                                                                          @NonNull Forum forum) throws ModelJsonParserException {
        // Delegates to the JSONObject overload; only the JSONException from building the object is
        // caught here.
        try {
            JSONObject threadJson = new JSONObject(threadString);
            return parseThread(threadJson, forum);
        } catch (JSONException e) {
            Log.e("AUFCOM", "Error while parsing thread result: " + e.getMessage());
            throw new ModelJsonParserException();
        }
    }

    /**
     * Parsing a thread information.
     *
     * @param threadJson The thread information in JSON.
     * @param forum The forum to add in Threads parsed.
     * @return The thread parsed.
     * @throws ModelJsonParserException If there is an invalid format.
     */
    public static com.calvifen.community.model.entity.Thread parseThread(@NonNull JSONObject threadJson,
                                                                          @Nullable Forum forum) throws ModelJsonParserException {
        // "threadId", "title" and "sticky" are mandatory. Every error inside, including a
        // NumberFormatException or a date ParseException, becomes a ModelJsonParserException,
        // which lets the list parser skip just this thread.
        try {
            com.calvifen.community.model.entity.Thread thread = new com.calvifen.community.model.entity.Thread();

            // Read as a string, then parsed, so 42 and "42" both work. A decimal 42.0 becomes
            // "42.0" and throws NumberFormatException.
            thread.setThreadId(Long.parseLong(threadJson.getString(THREAD_JSON_THREAD_ID_KEY)));

            thread.setTitle(threadJson.getString(THREAD_JSON_TITLE_KEY));

            thread.setSticky(threadJson.getBoolean(THREAD_JSON_STICKY_KEY));

            if (threadJson.has(THREAD_JSON_NB_RESPONSES_KEY)
                    && !threadJson.isNull(THREAD_JSON_NB_RESPONSES_KEY)) {
                // Accepts 12 or "12"; a non-integer value fails the whole thread.
                thread.setNbResponses(Integer.parseInt(threadJson.getString(THREAD_JSON_NB_RESPONSES_KEY)));
            }

            if (threadJson.has(THREAD_JSON_DATE_LAST_RESPONSE_KEY)
                    && !threadJson.isNull(THREAD_JSON_DATE_LAST_RESPONSE_KEY)) {
                // Unlike response dates, an unparseable date here fails the whole thread instead
                // of falling back to the current time.
                thread.setDateLastResponse(DateHelper.parseDateWithFormatISO8601(threadJson.getString(THREAD_JSON_DATE_LAST_RESPONSE_KEY)));
            }

            if (threadJson.has(THREAD_JSON_LAST_READ_RANK_KEY)
                    && !threadJson.isNull(THREAD_JSON_LAST_READ_RANK_KEY)) {
                thread.setLastReadRank(threadJson.getLong(THREAD_JSON_LAST_READ_RANK_KEY));
            }

            if (threadJson.has(THREAD_JSON_USER_ONLINE_KEY)
                    && !threadJson.isNull(THREAD_JSON_USER_ONLINE_KEY)) {
                // Stored as an int, unlike the boolean on responses. "1" gives 1, while "true"
                // throws and fails the thread.
                thread.setUserOnline(Integer.parseInt(threadJson.getString(THREAD_JSON_USER_ONLINE_KEY)));
            }

            if (threadJson.has(THREAD_JSON_INACTIVE_KEY)
                    && !threadJson.isNull(THREAD_JSON_INACTIVE_KEY)) {
                // Never throws. Only "true" in any case gives true, so "1" or "yes" give false; a
                // JSON boolean true becomes "true" first.
                thread.setInactive(Boolean.parseBoolean(threadJson.getString(THREAD_JSON_INACTIVE_KEY)));
            }

            // Parsing the embedded informations.
            if (threadJson.has(THREAD_JSON_EMBEDDED_KEY)
                    && !threadJson.isNull(THREAD_JSON_EMBEDDED_KEY)) {
                JSONObject embeddedJson = threadJson.getJSONObject(THREAD_JSON_EMBEDDED_KEY);

                if (embeddedJson.has(THREAD_JSON_EMBED_USER_KEY)
                        && !embeddedJson.isNull(THREAD_JSON_EMBED_USER_KEY)) {
                    JSONObject userJson = embeddedJson.getJSONObject(THREAD_JSON_EMBED_USER_KEY);
                    // An error in the embedded user fails the whole thread.
                    User user = UserJsonParser.parseUser(userJson);
                    thread.setUser(user);
                }
            }

            if (threadJson.has(THREAD_JSON_LAST_READ_RESPONSE_ID_KEY)
                    && !threadJson.isNull(THREAD_JSON_LAST_READ_RESPONSE_ID_KEY)) {
                thread.setLastReadResponseId(threadJson.getLong(THREAD_JSON_LAST_READ_RESPONSE_ID_KEY));
            }

            // A given forum always overrides any "forumId" in the JSON. The JSON value is read
            // only when no forum is passed.
            if (forum != null) {
                thread.setForum(forum);
                thread.setForumId(forum.getIdentifier());
            } else {
                // If the forum is null, we try to set the forumId...
                if (threadJson.has(THREAD_JSON_FORUM_ID_KEY)
                        && !threadJson.isNull(THREAD_JSON_FORUM_ID_KEY)) {
                    thread.setForumId(threadJson.getLong(THREAD_JSON_FORUM_ID_KEY));
                }
            }

            return thread;

        } catch (NumberFormatException numberFormatException) {
            Log.e("AUFCOM", "Error while parsing thread details: " + numberFormatException.getMessage());
            throw new ModelJsonParserException();
        } catch (JSONException jsonException) {
            Log.e("AUFCOM", "Error while parsing thread list results. An item is " +
                    "not in the expected type: " + jsonException.getMessage());
            throw new ModelJsonParserException();
        } catch (Exception e) {
            Log.e("AUFCOM", "Error while parsing thread list results: " + e.getMessage());
            throw new ModelJsonParserException();
        }
    }

}
