/*
 * Builds Category entities, each of which can hold a list of top albums, from the category feed.
 * parseCategoryList gets the embedded object through JSONHelper, reads the array under
 * albumcategory and passes each element to parseCategory. parseCategory hands every album entry to
 * AlbumJsonParser.parseAlbum. A missing or null array gives an empty list rather than an error,
 * while a category that fails to parse is logged and left out. The class keeps no state.
 */
package com.calvifen.community.model.webservice.parser;

import android.util.Log;

import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Category;
import com.calvifen.community.model.exception.ModelJsonParserException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryJsonParser
{
    private static final String CATEGORY_CATEGORY_ID_KEY = "categoryId";
    private static final String CATEGORY_IS_ONLINE_KEY = "isOnline";
    private static final String CATEGORY_CATEGORY_KEY = "category";
    private static final String CATEGORY_URL_COMPLETE_KEY = "urlComplete";

    private static final String CATEGORY_NB_ALBUM_KEY = "nbAlbums";
    private static final String CATEGORY_ALBUMS_KEY = "albums";
    private static final String CATEGORY_ALBUM_CATEGORY_KEY = "albumcategory";

    public static List<Category> parseCategoryList(String categoryListString) throws ModelJsonParserException
    {
        try
        {
            JSONObject embeddedObject = JSONHelper.getEmbeddedFromJSON(categoryListString);
            ArrayList<Category> categoryList;

            // A missing embedded object and an absent or JSON-null albumcategory value both fall
            // to the else branch, which logs the raw feed and returns an empty list.
            if (embeddedObject != null && embeddedObject.has(CATEGORY_ALBUM_CATEGORY_KEY) &&
                    !embeddedObject.isNull(CATEGORY_ALBUM_CATEGORY_KEY))
            {
                JSONArray items = embeddedObject.getJSONArray(CATEGORY_ALBUM_CATEGORY_KEY);
                categoryList = new ArrayList<Category>(items.length());

                for(int i = 0; i < items.length(); i++)
                {
                    try {
                        // The inner catch only takes ModelJsonParserException from parseCategory.
                        // A JSONException from getJSONObject, raised for an element that isn't an
                        // object, goes to the outer catch and fails the entire list.
                        JSONObject item = items.getJSONObject(i);
                        Category category = parseCategory(item);
                        categoryList.add(category);
                    }
                    catch (ModelJsonParserException e) {
                        Log.e("AUFCOM", "Error while parsing theme details: "+e.getMessage());
                    }
                }
            }else
            {
                Log.e("AUFCOM", "Missing required information in the category feed: " + categoryListString);
                categoryList = new ArrayList<Category>();
            }
            return categoryList;
        }
        catch (JSONException jsonException)
        {
            Log.e("AUFCOM", "Error while parsing category list results. An item is not in the expected type: "
                    +jsonException.getMessage());
            throw new ModelJsonParserException();
        }
        catch (Exception e) {
            // The catch-all turns any other failure, such as a runtime exception from the helper,
            // into the same checked exception.
            Log.e("AUFCOM","Error while parsing category list results: "+e.getMessage());
            throw new ModelJsonParserException();
        }
    }

    public static Category parseCategory(JSONObject categoryJsonObject) throws ModelJsonParserException
    {
        try
        {
            // categoryId and category must be present and not JSON null; every other field is
            // optional and keeps the Category default when absent. A null categoryJsonObject
            // throws NullPointerException here, which the final catch converts.
            if (!categoryJsonObject.has(CATEGORY_CATEGORY_ID_KEY) || categoryJsonObject.isNull(CATEGORY_CATEGORY_ID_KEY) ||
                    !categoryJsonObject.has(CATEGORY_CATEGORY_KEY) || categoryJsonObject.isNull(CATEGORY_CATEGORY_KEY))
                throw new ModelJsonParserException();

            Category category = new Category();
            // getInt accepts a JSON number or numeric text, so 7 and "7" both give 7; text that
            // isn't numeric raises JSONException.
            category.setCategoryId(categoryJsonObject.getInt(CATEGORY_CATEGORY_ID_KEY));
            category.setName(categoryJsonObject.getString(CATEGORY_CATEGORY_KEY));

            if (categoryJsonObject.has(CATEGORY_IS_ONLINE_KEY) && !categoryJsonObject.isNull(CATEGORY_IS_ONLINE_KEY)) {
                // Only the integer 1 means online; 0 or any other integer sets false, and a
                // missing key leaves the flag untouched.
                category.setIsOnline(categoryJsonObject.getInt(CATEGORY_IS_ONLINE_KEY) == 1);
            }

            if (categoryJsonObject.has(CATEGORY_URL_COMPLETE_KEY) && !categoryJsonObject.isNull(CATEGORY_URL_COMPLETE_KEY)) {
                category.setUrlComplete(categoryJsonObject.getString(CATEGORY_URL_COMPLETE_KEY));
            }

            if (categoryJsonObject.has(CATEGORY_NB_ALBUM_KEY) && !categoryJsonObject.isNull(CATEGORY_NB_ALBUM_KEY)) {
                category.setNbAlbums(categoryJsonObject.getInt(CATEGORY_NB_ALBUM_KEY));
            }

            if (categoryJsonObject.has(CATEGORY_ALBUMS_KEY) && !categoryJsonObject.isNull(CATEGORY_ALBUMS_KEY))
            {
                JSONArray albumsArray = categoryJsonObject.getJSONArray(CATEGORY_ALBUMS_KEY);
                LinkedList<Album> albumLinkedList = new LinkedList<Album>();

                // An exception from AlbumJsonParser.parseAlbum, or an element that isn't an
                // object, aborts the whole category through the catches below, so the top albums
                // are never partly set.
                for(int i = 0 ; i < albumsArray.length() ; i++)
                {
                    Album album = AlbumJsonParser.parseAlbum(albumsArray.getJSONObject(i));
                    albumLinkedList.add(album);
                }
                category.setTopAlbums(albumLinkedList);
            }
            return category;
        }catch (NumberFormatException numberFormatException) {
            Log.e("AUFCOM", "Error while parsing category details: " + numberFormatException.getMessage());
            throw new ModelJsonParserException();
        }catch (JSONException jsonException)
        {
            Log.e("AUFCOM", "Error while parsing category list results. An item is not in the expected type: "
                    +jsonException.getMessage());
            throw new ModelJsonParserException();
        }
        catch (Exception e) {
            Log.e("AUFCOM","Error while parsing category list results: "+e.getMessage());
            throw new ModelJsonParserException();
        }
    }

}
