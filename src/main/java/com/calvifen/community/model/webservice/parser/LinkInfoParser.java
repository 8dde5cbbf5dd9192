/*
 * Reads pagination links from a paged response into a LinkInfo object. parseLinkInfoResult
 * converts the string through JSONHelper. For each of self, first, last, next and prev, it copies
 * the nested href when both the link object and its href are present and not JSON null. It then
 * reads total_items from the root. A body without _links gives null rather than an exception.
 */
package com.calvifen.community.model.webservice.parser;

import android.support.annotation.NonNull;
import android.util.Log;

import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.exception.ModelJsonParserException;

import org.json.JSONObject;

public class LinkInfoParser
{
    private static final String LINK_JSON_TOTAL_ITEMS_KEY = "total_items";
    private static final String LINK_JSON_SELF_KEY = "self";
    private static final String LINK_JSON_LAST_KEY = "last";
    private static final String LINK_JSON_NEXT_KEY = "next";
    private static final String LINK_JSON_PREV_KEY = "prev";
    private static final String LINK_JSON_LINKS_KEY = "_links";
    private static final String LINK_JSON_HREF_KEY = "href";
    private static final String LINK_JSON_FIRST_KEY = "first";

    public static LinkInfo parseLinkInfoResult(@NonNull String jsonString) throws ModelJsonParserException {
        try {
            JSONObject json = JSONHelper.stringToJSON(jsonString);
            JSONObject linkJson;
            LinkInfo linkInfo = null;

            // Callers must handle a null result, because a body without _links is not treated as
            // an error. A _links key whose value is JSON null passes this check, then fails in
            // getJSONObject and ends in the exception.
            if (!json.has(LINK_JSON_LINKS_KEY)) {
                return null;
            } else {
                linkJson = json.getJSONObject(LINK_JSON_LINKS_KEY);
                linkInfo = new LinkInfo();

                // Each relation is optional and independent, so {"_links":{"next":{"href":"p2"}}}
                // sets only the next URL and leaves the other four unset. A relation whose value
                // isn't an object throws JSONException here and fails the whole parse.
                if (linkJson.has(LINK_JSON_SELF_KEY) &&
                        !linkJson.isNull(LINK_JSON_SELF_KEY)) {
                    JSONObject selfJson = linkJson.getJSONObject(LINK_JSON_SELF_KEY);
                    if (selfJson.has(LINK_JSON_HREF_KEY) &&
                            !selfJson.isNull(LINK_JSON_HREF_KEY))
                        linkInfo.setSelfUrl(selfJson.getString(LINK_JSON_HREF_KEY));
                }

                if (linkJson.has(LINK_JSON_FIRST_KEY) &&
                        !linkJson.isNull(LINK_JSON_FIRST_KEY)) {
                    JSONObject firstJson = linkJson.getJSONObject(LINK_JSON_FIRST_KEY);
                    if (firstJson.has(LINK_JSON_HREF_KEY) &&
                            !firstJson.isNull(LINK_JSON_HREF_KEY))
                        linkInfo.setFirstUrl(firstJson.getString(LINK_JSON_HREF_KEY));
                }
                if (linkJson.has(LINK_JSON_LAST_KEY) &&
                        !linkJson.isNull(LINK_JSON_LAST_KEY)) {
                    JSONObject lastJson = linkJson.getJSONObject(LINK_JSON_LAST_KEY);
                    if (lastJson.has(LINK_JSON_HREF_KEY) &&
                            !lastJson.isNull(LINK_JSON_HREF_KEY))
                        linkInfo.setLastUrl(lastJson.getString(LINK_JSON_HREF_KEY));
                }
                if (linkJson.has(LINK_JSON_NEXT_KEY) &&
                        !linkJson.isNull(LINK_JSON_NEXT_KEY)) {
                    JSONObject nextJson = linkJson.getJSONObject(LINK_JSON_NEXT_KEY);
                    if (nextJson.has(LINK_JSON_HREF_KEY) &&
                            !nextJson.isNull(LINK_JSON_HREF_KEY))
                        linkInfo.setNextUrl(nextJson.getString(LINK_JSON_HREF_KEY));

                }

                if (linkJson.has(LINK_JSON_PREV_KEY) &&
                        !linkJson.isNull(LINK_JSON_PREV_KEY)) {
                    JSONObject previsouJson = linkJson.getJSONObject(LINK_JSON_PREV_KEY);
                    if (previsouJson.has(LINK_JSON_HREF_KEY) &&
                            !previsouJson.isNull(LINK_JSON_HREF_KEY))
                        linkInfo.setPreviousUrl(previsouJson.getString(LINK_JSON_HREF_KEY));
                }
                // total_items sits on the root object, not inside _links, and is read only when
                // _links exists; a root holding "total_items":40 sets 40.
                if (json.has(LINK_JSON_TOTAL_ITEMS_KEY) &&
                        !json.isNull(LINK_JSON_TOTAL_ITEMS_KEY)) {
                    linkInfo.setTotalItems(json.getInt(LINK_JSON_TOTAL_ITEMS_KEY));
                }
            }
            return linkInfo;

        } catch (Exception e)
        {
            // The catch covers Exception, so any failure in the body, whatever its type, is logged
            // without its message and rethrown as ModelJsonParserException.
            Log.e("AUFCOM","Error while parsing Link json info");
            throw new ModelJsonParserException();
        }
    }

}
