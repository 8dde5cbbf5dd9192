/*
 * Turns article JSON into Article entities. parseArticleList pulls the item array out of the raw
 * response through JSONHelper and hands each object to parseArticle. parseArticle checks keys,
 * reads the scalar fields, converts the publication date and collects the image media. Missing
 * keys, bad numbers and unparsable dates are each logged and turned into ModelJsonParserException,
 * which the list method uses to drop only the offending article. The class holds no state; its
 * constants are the JSON key names the two methods share.
 */
package com.calvifen.community.model.webservice.parser;

import android.util.Log;

import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.model.entity.Article;
import com.calvifen.community.model.exception.ModelJsonParserException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleJsonParser {

    protected static final String ARTICLE_JSON_ID_KEY = "id";
    protected static final String ARTICLE_JSON_TITLE_KEY = "title";
    protected static final String ARTICLE_JSON_DESCRIPTION_KEY = "description";
    protected static final String ARTICLE_JSON_PUBLISHED_KEY = "published";
    protected static final String ARTICLE_JSON_URL_KEY = "url";
    protected static final String ARTICLE_JSON_MEDIA_KEY = "media";

    /**
     * Keys read inside each element of the media array; TYPE_IMAGE is the only type value whose
     * entries are kept.
     */
    protected static final String ARTICLE_MEDIA_JSON_TYPE_KEY = "type";
    protected static final String ARTICLE_MEDIA_JSON_URL_KEY = "url";
    protected static final String ARTICLE_MEDIA_JSON_TYPE_IMAGE = "image";
    protected static final String ARTICLE_MEDIA_JSON_WIDTH_KEY = "width";
    protected static final String ARTICLE_MEDIA_JSON_HEIGHT_KEY = "height";

    public static Article parseArticle(JSONObject articleJson) throws ModelJsonParserException {
        if (articleJson == null) {
            Log.e("AUFCOM", "No JSON object provided. Nothing to parse: nothing to return...");
            throw new ModelJsonParserException();
        }
        // Only these four keys are checked up front. published and media are read below with
        // getString and getJSONArray, which throw JSONException when the key is absent, so a
        // missing one still ends in ModelJsonParserException through the catch.
        if (!articleJson.has(ARTICLE_JSON_ID_KEY) ||
                !articleJson.has(ARTICLE_JSON_TITLE_KEY) ||
                !articleJson.has(ARTICLE_JSON_DESCRIPTION_KEY) ||
                !articleJson.has(ARTICLE_JSON_URL_KEY)) {
            Log.e("AUFCOM", "Some of required key are not found in the JSON. Impossible to parse.");
            throw new ModelJsonParserException();
        }

        try {
            // The id is read as text and then parsed, so "42" gives 42L; text that isn't a whole
            // number raises NumberFormatException.
            long identifier = Long.parseLong(articleJson.getString(ARTICLE_JSON_ID_KEY));
            String title = articleJson.getString(ARTICLE_JSON_TITLE_KEY);
            String description = articleJson.getString(ARTICLE_JSON_DESCRIPTION_KEY);
            String publishedString = articleJson.getString(ARTICLE_JSON_PUBLISHED_KEY);
            // The shared formatter from JSONHelper sets the accepted date pattern; a string that
            // doesn't match raises ParseException, which is handled below.
            Date published = JSONHelper.commonJsonDateFormatter.parse(publishedString);

            String url = articleJson.getString(ARTICLE_JSON_URL_KEY);

            JSONArray medias = articleJson.getJSONArray(ARTICLE_JSON_MEDIA_KEY);
            ArrayList<Article.MediaImage> mediaList = new ArrayList<Article.MediaImage>();
            // Entries whose type is not image are skipped, so an article with only other media
            // ends up with an empty list. An image entry that lacks url, width or height, or has
            // sizes that aren't integers, fails the whole article rather than just that entry.
            for (int i = 0; i < medias.length(); i++) {
                JSONObject media = medias.getJSONObject(i);
                String mediaType = media.getString(ARTICLE_MEDIA_JSON_TYPE_KEY);
                if (mediaType.equals(ARTICLE_MEDIA_JSON_TYPE_IMAGE)) {
                    String mediaUrl = media.getString(ARTICLE_MEDIA_JSON_URL_KEY);
                    int mediaWidth = Integer.parseInt(media.getString(ARTICLE_MEDIA_JSON_WIDTH_KEY));
                    int mediaHeight = Integer.parseInt(media.getString(ARTICLE_MEDIA_JSON_HEIGHT_KEY));
                    Article.MediaImage mediaImage = new Article.MediaImage(mediaUrl, mediaWidth, mediaHeight);
                    mediaList.add(mediaImage);
                }
            }

            Article article = new Article();
            article.setIdentifier(identifier);
            article.setTitle(title);
            article.setDescription(description);
            article.setPublished(published);
            article.setUrl(url);
            article.setMedias(mediaList);
            return article;
        } catch (JSONException jsonException) {
            // Each of the three catches logs and rethrows the same exception type, so callers get
            // one failure signal whatever the cause.
            Log.e("AUFCOM", "Error while parsing JSON data:" + jsonException.getMessage());
            throw new ModelJsonParserException();
        } catch (NumberFormatException numberFormatException) {
            Log.e("AUFCOM", "Error while retriving data in the JSON object: " + numberFormatException.getMessage());
            throw new ModelJsonParserException();
        } catch (ParseException e) {
            Log.e("AUFCOM", "error while parsing date: " + e.getMessage());
            throw new ModelJsonParserException();
        }
    }

    public static List<Article> parseArticleList(String articleListString) throws ModelJsonParserException {
        try {
            // A null item array means the response holds no article list at all, and this is
            // treated as an error rather than as an empty result.
            JSONArray items = JSONHelper.getItemsFromJSON(articleListString);
            if (items == null) {
                Log.w("AUFCOM", "No articles founds in the json datas.");
                throw new ModelJsonParserException();
            }

            int itemCount = items.length();
            ArrayList<Article> result = new ArrayList<Article>(itemCount);

            for (int i = 0; i < itemCount; i++) {
                // getJSONObject sits outside the inner try, so an element that is not an object
                // throws JSONException, which escapes to the outer catch and fails the whole list.
                JSONObject item = items.getJSONObject(i);
                try {
                    Article article = parseArticle(item);
                    result.add(article);
                } catch (ModelJsonParserException e) {
                    // Per-article failures are only logged, so the result can be shorter than
                    // itemCount; for example, three items where one lacks url give a list of two.
                    Log.e("AUFCOM", "Error while parsing Article... Skip this one: " + e.getMessage());
                }
            }
            return result;
        } catch (JSONException e) {
            Log.e("AUFCOM", "Error while parsing article list JSON: " + e.getMessage());
            throw new ModelJsonParserException();
        }
    }
}
