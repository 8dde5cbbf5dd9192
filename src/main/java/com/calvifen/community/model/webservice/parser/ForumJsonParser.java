/*
 * Maps the forum endpoints' JSON onto Forum entities and pulls the error message out of a failed
 * response. parseForumListResult reads the forum array from the embedded object returned by
 * JSONHelper and feeds each element to parseForum. parseForum requires an id and a title and
 * copies every other field only when it is present and not JSON null. parseForumErrorString works
 * on its own and reads error.message from the raw string. All three methods log failures and
 * rethrow ModelJsonParserException, and they share no mutable state.
 */
package com.calvifen.community.model.webservice.parser;

import android.support.annotation.NonNull;
import android.util.Log;

import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.exception.ModelJsonParserException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumJsonParser
{
    protected static final String FORUM_JSON_IS_ADULT_KEY = "isAdult";
    protected static final String FORUM_JSON_POSITION_KEY = "position";
    protected static final String FORUM_JSON_NB_THREADS_KEY = "nbThreads";
    protected static final String FORUM_JSON_NB_ONLINE_KEY = "nbOnline";
    protected static final String FORUM_JSON_URL_KEYWORDS_KEY = "urlKeywords";
    protected static final String FORUM_JSON_NB_UNREAD_FAVORITES_KEY = "nbUnreadFavorites";

    protected static final String FORUM_JSON_NB_CREATED_THREADS_KEY = "nbCreatedThreads";
    protected static final String FORUM_JSON_NB_NEW_KEY = "nbNew";
    protected static final String FORUM_JSON_TITLE_KEY = "title";
    protected static final String FORUM_JSON_DESCRIPTION_KEY = "description";
    protected static final String FORUM_JSON_IMAGES_KEY = "images";
    protected static final String FORUM_JSON_IMAGE_ORIGIN_KEY = "origin";
    protected static final String FORUM_JSON_IMAGE_THUMB_KEY = "thumb";
    protected static final String FORUM_JSON_IMAGE_MAIN_MOBILE_KEY = "mainMobile";
    protected static final String FORUM_JSON_IMAGE_MAIN_KEY = "main";
    protected static final String FORUM_JSON_SECTION_ID_KEY = "sectionId";
    protected static final String FORUM_JSON_SUB_SECTION_ID_KEY = "subSectionId";

    protected static final String FORUM_JSON_SMART_PAGE_ID_KEY = "smartPageId";
    protected static final String FORUM_JSON_FORUM_ID_KEY = "forumId";
    protected static final String FORUM_JSON_FORUM_KEY = "forum";

    protected static final String FORUM_JSON_NB_RESPONSES_KEY = "nbResponses";

    /**
     * Keys of an error response shaped like {"error":{"message":...}}, read by
     * parseForumErrorString.
     */
    protected static final String FORUM_GET_ERROR_KEY = "error";
    protected static final String FORUM_GET_MESSAGE_KEY = "message";

    public static List<Forum> parseForumListResult(@NonNull String forumListString) throws ModelJsonParserException
    {
        try
        {
            JSONObject embedded = JSONHelper.getEmbeddedFromJSON(forumListString);
            ArrayList<Forum> list;

            if (embedded != null && embedded.has(FORUM_JSON_FORUM_KEY) &&
                    !embedded.isNull(FORUM_JSON_FORUM_KEY))
            {
                // The value is fetched untyped, so a forum value that is not an array, such as a
                // single object, gives an empty list instead of a JSONException.
                Object forumArrayObj = embedded.get(FORUM_JSON_FORUM_KEY);
                if(forumArrayObj instanceof JSONArray){
                JSONArray forumArray = (JSONArray)forumArrayObj;
                list = new ArrayList<Forum>(forumArray.length());

                for(int i = 0; i < forumArray.length(); i++)
                {
                    // The inner handler catches only NumberFormatException. parseForum turns its
                    // own failures into ModelJsonParserException, which skips this handler,
                    // reaches the outer catch-all and fails the whole list. An element that isn't
                    // an object also fails the list, through the JSONException catch.
                    try {
                        JSONObject item = forumArray.getJSONObject(i);
                        Forum forum = parseForum(item);
                        list.add(forum);
                    }
                    catch (NumberFormatException numberFormatException) {
                        Log.e("AUFCOM", "Error while parsing theme details: "+numberFormatException.getMessage());
                    }
                }
                }
                else {
                    list = new ArrayList<Forum>();
                }
            }else
            {
                // Having no embedded object or no forum value is not an error here; the caller
                // gets an empty list.
                list = new ArrayList<Forum>();
            }
            return list;
        }
        catch (JSONException jsonException)
        {
            Log.e("AUFCOM", "Error while parsing forum list results. An item is not in the expected type: "
                    +jsonException.getMessage());
            throw new ModelJsonParserException();
        }
        catch (Exception e) {
            Log.e("AUFCOM","Error while parsing forum list results: "+e.getMessage());
            throw new ModelJsonParserException();
        }
    }

    public static Forum parseForum(@NonNull JSONObject forumJson) throws ModelJsonParserException
    {
        try
        {
            // forumId and title are the only required fields: getLong and getString throw
            // JSONException when either key is missing, and the catch turns that into
            // ModelJsonParserException.
            long id = forumJson.getLong(FORUM_JSON_FORUM_ID_KEY);
            String title = forumJson.getString(FORUM_JSON_TITLE_KEY);

            Forum forum = new Forum();

            forum.setIdentifier(id);
            forum.setTitle(title);

            // images is read only when it is a JSON object. Any other type, such as an array, is
            // ignored and leaves all four image URLs unset.
            if(forumJson.has(FORUM_JSON_IMAGES_KEY) &&
                    !forumJson.isNull(FORUM_JSON_IMAGES_KEY))
            {
                Object imagesListObj = forumJson.get(FORUM_JSON_IMAGES_KEY);
                if(imagesListObj instanceof JSONObject){
                JSONObject imageList = (JSONObject)imagesListObj;

                if(imageList.has(FORUM_JSON_IMAGE_ORIGIN_KEY) &&
                        !imageList.isNull(FORUM_JSON_IMAGE_ORIGIN_KEY))
                    forum.setImageOrigin(imageList.getString(FORUM_JSON_IMAGE_ORIGIN_KEY));

                if(imageList.has(FORUM_JSON_IMAGE_THUMB_KEY) &&
                        !imageList.isNull(FORUM_JSON_IMAGE_THUMB_KEY))
                    forum.setImageThumb(imageList.getString(FORUM_JSON_IMAGE_THUMB_KEY));

                if(imageList.has(FORUM_JSON_IMAGE_MAIN_KEY) &&
                        !imageList.isNull(FORUM_JSON_IMAGE_MAIN_KEY))
                    forum.setImageMain(imageList.getString(FORUM_JSON_IMAGE_MAIN_KEY));

                if(imageList.has(FORUM_JSON_IMAGE_MAIN_MOBILE_KEY) &&
                        !imageList.isNull(FORUM_JSON_IMAGE_MAIN_MOBILE_KEY))
                    forum.setImageMainMobile(imageList.getString(FORUM_JSON_IMAGE_MAIN_MOBILE_KEY));

            }
            }

            // description, nbResponses and the fields after them are optional; keys that are
            // absent or JSON null keep the Forum defaults.
            if(forumJson.has(FORUM_JSON_DESCRIPTION_KEY) &&
                    !forumJson.isNull(FORUM_JSON_DESCRIPTION_KEY))
                forum.setDescription(forumJson.getString(FORUM_JSON_DESCRIPTION_KEY));

            if(forumJson.has(FORUM_JSON_NB_RESPONSES_KEY) &&
                    !forumJson.isNull(FORUM_JSON_NB_RESPONSES_KEY))
                forum.setNbResponses(forumJson.getLong(FORUM_JSON_NB_RESPONSES_KEY));

            if(forumJson.has(FORUM_JSON_NB_THREADS_KEY) &&
                    !forumJson.isNull(FORUM_JSON_NB_THREADS_KEY))
            {
                // nbThreads may arrive as text or as a number, so the raw value is inspected.
                // "120" is parsed to 120L, Integer and Long values are copied, and any other type,
                // such as a Double, leaves the count unset. Non-numeric text raises
                // NumberFormatException, which the general Exception catch below picks up.
                Object nbThreads = forumJson.get(FORUM_JSON_NB_THREADS_KEY);
                if(nbThreads instanceof String){
                    forum.setNbThreads(Long.parseLong((String)nbThreads));
                }
                else if(nbThreads instanceof Integer){
                    forum.setNbThreads((Integer)nbThreads);
                }
                else if(nbThreads instanceof Long){
                    forum.setNbThreads((Long) nbThreads);
                }
            }


            // getBoolean accepts true or false and their text forms. A value such as 1 raises
            // JSONException and fails the whole forum, not just this field.
            if(forumJson.has(FORUM_JSON_IS_ADULT_KEY) &&
                    !forumJson.isNull(FORUM_JSON_IS_ADULT_KEY))
                forum.setIsAdult(forumJson.getBoolean(FORUM_JSON_IS_ADULT_KEY));

            if(forumJson.has(FORUM_JSON_URL_KEYWORDS_KEY) &&
                    !forumJson.isNull(FORUM_JSON_URL_KEYWORDS_KEY))
                forum.setUrlKeywords(forumJson.getString(FORUM_JSON_URL_KEYWORDS_KEY));

            // The getInt reads from here on accept numeric text and drop fractions, so "3" and 3.9
            // both give 3. A value that cannot be read as a number fails the forum.
            if(forumJson.has(FORUM_JSON_SECTION_ID_KEY) &&
                    !forumJson.isNull(FORUM_JSON_SECTION_ID_KEY))
                forum.setSectionId(forumJson.getInt(FORUM_JSON_SECTION_ID_KEY));

            if(forumJson.has(FORUM_JSON_SUB_SECTION_ID_KEY) &&
                    !forumJson.isNull(FORUM_JSON_SUB_SECTION_ID_KEY))
                forum.setSubSectionId(forumJson.getInt(FORUM_JSON_SUB_SECTION_ID_KEY));

            if(forumJson.has(FORUM_JSON_POSITION_KEY) &&
                    !forumJson.isNull(FORUM_JSON_POSITION_KEY))
                forum.setPosition(forumJson.getInt(FORUM_JSON_POSITION_KEY));

            if(forumJson.has(FORUM_JSON_NB_ONLINE_KEY) &&
                    !forumJson.isNull(FORUM_JSON_NB_ONLINE_KEY))
                forum.setNbOnline(forumJson.getInt(FORUM_JSON_NB_ONLINE_KEY));

            if(forumJson.has(FORUM_JSON_NB_UNREAD_FAVORITES_KEY) &&
                    !forumJson.isNull(FORUM_JSON_NB_UNREAD_FAVORITES_KEY))
                forum.setNbUnreadFavorites(forumJson.getInt(FORUM_JSON_NB_UNREAD_FAVORITES_KEY));

            if(forumJson.has(FORUM_JSON_NB_CREATED_THREADS_KEY) &&
                    !forumJson.isNull(FORUM_JSON_NB_CREATED_THREADS_KEY))
                forum.setNbCreatedThreads(forumJson.getInt(FORUM_JSON_NB_CREATED_THREADS_KEY));

            if(forumJson.has(FORUM_JSON_NB_NEW_KEY) &&
                    !forumJson.isNull(FORUM_JSON_NB_NEW_KEY))
                forum.setNbNew(forumJson.getInt(FORUM_JSON_NB_NEW_KEY));
            if(forumJson.has(FORUM_JSON_SMART_PAGE_ID_KEY) &&
            !forumJson.isNull(FORUM_JSON_SMART_PAGE_ID_KEY))
                forum.setSmartPageId(forumJson.getInt(FORUM_JSON_SMART_PAGE_ID_KEY));

            return forum;
        }
        catch (JSONException jsonException)
        {
            Log.e("AUFCOM", "Error while parsing forum list results. An item is not in the expected type: "
                    +jsonException.getMessage());
            throw new ModelJsonParserException();
        }
        catch (Exception e) {
            // The catch-all turns runtime failures, such as a NumberFormatException from
            // nbThreads, into the checked exception that callers expect.
            Log.e("AUFCOM","Error while parsing forum list results: "+e.getMessage());
            throw new ModelJsonParserException();
        }
    }

    public static String parseForumErrorString(String getListRestultString) throws ModelJsonParserException {
        try {
            // The whole body must parse as a JSON object; text that doesn't parse ends in
            // ModelJsonParserException.
            JSONObject jsonObject = new JSONObject(getListRestultString);
            // getJSONObject throws JSONException when error is absent or is not an object, so such
            // a body is reported as a parse failure.
            JSONObject error = jsonObject.getJSONObject(FORUM_GET_ERROR_KEY);

            // Returns error.message, so {"error":{"message":"Forbidden"}} gives Forbidden. A
            // missing message key throws and ends in ModelJsonParserException.
            return error == null ? "": error.getString(FORUM_GET_MESSAGE_KEY);
        }
        catch (JSONException jsonException)
        {
            Log.e("AUFCOM", "Error while parsing delete photo result. An item is not in the expected type: "
                    +jsonException.getMessage());
            throw new ModelJsonParserException();
        }
        catch (Exception e)
        {
            Log.e("AUFCOM", "Error while parsing delete photo result: "+e.getMessage());
            throw new ModelJsonParserException();
        }
    }
}
