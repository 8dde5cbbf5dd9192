/*
 * Builds Photo entities from JSON, either one object at a time or from a list response whose
 * embedded section holds an array of photos. parsePhotoList gets that section through
 * JSONHelper.getEmbeddedFromJSON, reads its albumphoto array and calls parsePhoto on each element,
 * dropping those that fail. parsePhoto requires photoId, title and images, then copies each other
 * field only when it is present and non-null. All methods are static and keep no state.
 */
package com.calvifen.community.model.webservice.parser;

import android.util.Log;

import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.exception.ModelJsonParserException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoJonParser {
    // JSON photo information
    private static final String PHOTO_JSON_PHOTO_ID_KEY         = "photoId";
    private static final String PHOTO_JSON_ALBUM_ID_KEY         = "albumId";
    private static final String PHOTO_JSON_ORDER_KEY            = "order";
    private static final String PHOTO_JSON_TITLE_KEY            = "title";
    private static final String PHOTO_JSON_TEXT_KEY             = "text";
    private static final String PHOTO_JSON_CREDIT_KEY           = "credit";
    private static final String PHOTO_JSON_URL_COMPLETE_KEY     = "urlComplete";
    private static final String PHOTO_JSON_WIDTH_KEY            = "width";
    private static final String PHOTO_JSON_HEIGHT_KEY           = "height";
    private static final String PHOTO_JSON_CENTER_X_KEY         = "centerX";
    private static final String PHOTO_JSON_CENTER_Y_KEY         = "centerY";
    private static final String PHOTO_JSON_CROP_X_TOP_KEY       = "cropXTop";
    private static final String PHOTO_JSON_CROP_Y_TOP_KEY       = "cropYTop";
    private static final String PHOTO_JSON_CROP_X_BOTTOM_KEY    = "cropXBottom";
    private static final String PHOTO_JSON_CROP_Y_BOTTOM_KEY    = "cropYBottom";
    private static final String PHOTO_JSON_ORIGIN_HEIGHT_KEY    = "originHeight";
    private static final String PHOTO_JSON_ORIGIN_WIDTH_KEY     = "originWidth";
    private static final String PHOTO_JSON_URL_IMAGE_KEY        = "urlImage";
    private static final String PHOTO_JSON_IMAGES_KEY           = "images";
    /**
     * The six image keys from here down are read from the nested images object, not from the photo
     * object itself.
     */
    private static final String PHOTO_JSON_ORIGIN_KEY           = "origin";
    private static final String PHOTO_JSON_ORIGIN_NO_CROP_KEY   = "originNoCrop";
    private static final String PHOTO_JSON_THUMB_KEY            = "thumb";
    private static final String PHOTO_JSON_FULL_WIDTH_KEY       = "fullWidth";
    private static final String PHOTO_JSON_MAIN_KEY             = "main";
    private static final String PHOTO_JSON_MAIN_MOBILE_KEY      = "mainMobile";

    /**
     * Name of the array inside the embedded section that parsePhotoList reads; when it is absent,
     * the result is an empty list.
     */
    private static final String PHOTO_JSON_ALBUM_PHOTO_KEY      = "albumphoto";

    public PhotoJonParser() {

    }

    /**
     * Parse json information in order to generate a photo instance.
     *
     * @param photoJson
     * @return
     * @throws ModelJsonParserException
     */
    public static Photo parsePhoto(final JSONObject photoJson) throws ModelJsonParserException {
        // Either returns a built Photo or throws ModelJsonParserException, so no path that reaches
        // the end returns null.
        Photo photo = null;

        try {
            // A null argument, or a missing or null photoId, title or images, fails at once. The
            // exception thrown here is not a JSONException, so it passes the catch below without
            // being wrapped.
            if(photoJson == null || !photoJson.has(PHOTO_JSON_PHOTO_ID_KEY) || photoJson.isNull(PHOTO_JSON_PHOTO_ID_KEY) ||
                    !photoJson.has(PHOTO_JSON_TITLE_KEY) || photoJson.isNull(PHOTO_JSON_TITLE_KEY) || !photoJson.has(PHOTO_JSON_IMAGES_KEY) || photoJson.isNull(PHOTO_JSON_IMAGES_KEY)) {
                Log.e("AUFCOM", "Impossible to parse photo information: Invalid format (Missing information).");
                throw new ModelJsonParserException();
            }

            photo = new Photo();

            // Photo id
            photo.setPhotoId(photoJson.getLong(PHOTO_JSON_PHOTO_ID_KEY));

            // Title
            photo.setTitle(photoJson.getString(PHOTO_JSON_TITLE_KEY));

            // Album id
            if(photoJson.has(PHOTO_JSON_ALBUM_ID_KEY) && !photoJson.isNull(PHOTO_JSON_ALBUM_ID_KEY)) {
                photo.setAlbumId(photoJson.getLong(PHOTO_JSON_ALBUM_ID_KEY));
            }

            // Order
            if(photoJson.has(PHOTO_JSON_ORDER_KEY) && !photoJson.isNull(PHOTO_JSON_ORDER_KEY)) {
                photo.setOrder(photoJson.getInt(PHOTO_JSON_ORDER_KEY));
            }

            // Text
            if(photoJson.has(PHOTO_JSON_TEXT_KEY) && !photoJson.isNull(PHOTO_JSON_TEXT_KEY)) {
                photo.setText(photoJson.getString(PHOTO_JSON_TEXT_KEY));
            }

            // Credit
            if(photoJson.has(PHOTO_JSON_CREDIT_KEY) && !photoJson.isNull(PHOTO_JSON_CREDIT_KEY)) {
                photo.setCredit(photoJson.getString(PHOTO_JSON_CREDIT_KEY));
            }

            // URL complete
            if(photoJson.has(PHOTO_JSON_URL_COMPLETE_KEY) && !photoJson.isNull(PHOTO_JSON_URL_COMPLETE_KEY)) {
                photo.setUrlComplete(photoJson.getString(PHOTO_JSON_URL_COMPLETE_KEY));
            }

            // Width
            if(photoJson.has(PHOTO_JSON_WIDTH_KEY) && !photoJson.isNull(PHOTO_JSON_WIDTH_KEY)) {
                // A non-numeric value makes getInt throw, which fails the whole photo rather than
                // just this field; the same holds for the other getInt and getLong calls.
                photo.setWidth(photoJson.getInt(PHOTO_JSON_WIDTH_KEY));
            }

            // Height
            if(photoJson.has(PHOTO_JSON_HEIGHT_KEY) && !photoJson.isNull(PHOTO_JSON_HEIGHT_KEY)) {
                photo.setHeight(photoJson.getInt(PHOTO_JSON_HEIGHT_KEY));
            }

            // Center x
            if(photoJson.has(PHOTO_JSON_CENTER_X_KEY) && !photoJson.isNull(PHOTO_JSON_CENTER_X_KEY)) {
                photo.setCenterX(photoJson.getInt(PHOTO_JSON_CENTER_X_KEY));
            }

            // Center y
            if(photoJson.has(PHOTO_JSON_CENTER_Y_KEY) && !photoJson.isNull(PHOTO_JSON_CENTER_Y_KEY)) {
                photo.setCenterY(photoJson.getInt(PHOTO_JSON_CENTER_Y_KEY));
            }

            // Crop x top
            if(photoJson.has(PHOTO_JSON_CROP_X_TOP_KEY) && !photoJson.isNull(PHOTO_JSON_CROP_X_TOP_KEY)) {
                photo.setCropXTop(photoJson.getInt(PHOTO_JSON_CROP_X_TOP_KEY));
            }

            // Crop y top
            if(photoJson.has(PHOTO_JSON_CROP_Y_TOP_KEY) && !photoJson.isNull(PHOTO_JSON_CROP_Y_TOP_KEY)) {
                photo.setCropYTop(photoJson.getInt(PHOTO_JSON_CROP_Y_TOP_KEY));
            }

            // Crop x bottom
            if(photoJson.has(PHOTO_JSON_CROP_X_BOTTOM_KEY) && !photoJson.isNull(PHOTO_JSON_CROP_X_BOTTOM_KEY)) {
                photo.setCropXBottom(photoJson.getInt(PHOTO_JSON_CROP_X_BOTTOM_KEY));
            }

            // Crop y bottom
            if(photoJson.has(PHOTO_JSON_CROP_Y_BOTTOM_KEY) && !photoJson.isNull(PHOTO_JSON_CROP_Y_BOTTOM_KEY)) {
                photo.setCropYBottom(photoJson.getInt(PHOTO_JSON_CROP_Y_BOTTOM_KEY));
            }

            // Origin height
            if(photoJson.has(PHOTO_JSON_ORIGIN_HEIGHT_KEY) && !photoJson.isNull(PHOTO_JSON_ORIGIN_HEIGHT_KEY)) {
                photo.setOriginHeight(photoJson.getInt(PHOTO_JSON_ORIGIN_HEIGHT_KEY));
            }

            // Origin width
            if(photoJson.has(PHOTO_JSON_ORIGIN_WIDTH_KEY) && !photoJson.isNull(PHOTO_JSON_ORIGIN_WIDTH_KEY)) {
                photo.setOriginWidth(photoJson.getInt(PHOTO_JSON_ORIGIN_WIDTH_KEY));
            }

            // Image url
            if(photoJson.has(PHOTO_JSON_URL_IMAGE_KEY) && !photoJson.isNull(PHOTO_JSON_URL_IMAGE_KEY)) {
                photo.setUrlImage(photoJson.getString(PHOTO_JSON_URL_IMAGE_KEY));
            }

            // Medium image urls
            JSONObject imageJson = photoJson.getJSONObject(PHOTO_JSON_IMAGES_KEY);

            // images was checked to be present above, but getJSONObject still throws when it is
            // not an object; each size key inside stays optional.
            if(imageJson.has(PHOTO_JSON_ORIGIN_KEY) && !imageJson.isNull(PHOTO_JSON_ORIGIN_KEY))
                photo.setImageOrigin(imageJson.getString(PHOTO_JSON_ORIGIN_KEY));

            if(imageJson.has(PHOTO_JSON_ORIGIN_NO_CROP_KEY) && !imageJson.isNull(PHOTO_JSON_ORIGIN_NO_CROP_KEY))
                photo.setImageOriginNoCrop(imageJson.getString(PHOTO_JSON_ORIGIN_NO_CROP_KEY));

            if(imageJson.has(PHOTO_JSON_THUMB_KEY) && !imageJson.isNull(PHOTO_JSON_THUMB_KEY))
                photo.setImageThumb(imageJson.getString(PHOTO_JSON_THUMB_KEY));

            if(imageJson.has(PHOTO_JSON_FULL_WIDTH_KEY) && !imageJson.isNull(PHOTO_JSON_FULL_WIDTH_KEY))
                photo.setImageFullWidth(imageJson.getString(PHOTO_JSON_FULL_WIDTH_KEY));

            if(imageJson.has(PHOTO_JSON_MAIN_KEY) && !imageJson.isNull(PHOTO_JSON_MAIN_KEY))
                photo.setImageMain(imageJson.getString(PHOTO_JSON_MAIN_KEY));

            if(imageJson.has(PHOTO_JSON_MAIN_MOBILE_KEY) && !imageJson.isNull(PHOTO_JSON_MAIN_MOBILE_KEY))
                photo.setImageMainMobile(imageJson.getString(PHOTO_JSON_MAIN_MOBILE_KEY));

        } catch (JSONException e) {
            // Wrongly typed fields, such as a non-numeric photoId, are logged here and rethrown as
            // ModelJsonParserException.
            Log.e("AUFCOM", "Error while parsing photo json information: " + e.getMessage());
            throw new ModelJsonParserException();
        }

        return photo;
    }

    /**
     * Parse string response in order to generate a list of photos
     *
     * @param photoList
     * @return
     * @throws ModelJsonParserException
     */
    public static List<Photo> parsePhotoList(final String photoList) throws ModelJsonParserException {
        // The result is never null: an empty LinkedList when the embedded section or its
        // albumphoto array is missing or null, otherwise an ArrayList holding only the photos that
        // parsed.
        List<Photo> photos;
        try {
            // Parse JSON into an image's collection
            final JSONObject embeddedFromJSON = JSONHelper.getEmbeddedFromJSON(photoList);


            // A null result from the helper is handled the same way as a response with no photos.
            if (embeddedFromJSON != null && embeddedFromJSON.has(PHOTO_JSON_ALBUM_PHOTO_KEY) && !embeddedFromJSON.isNull(PHOTO_JSON_ALBUM_PHOTO_KEY)) {

                final JSONArray imgs = embeddedFromJSON.getJSONArray(PHOTO_JSON_ALBUM_PHOTO_KEY);
                final int length = imgs.length();

                // Sized to the array length, but skipped entries leave the list shorter; for
                // example, an array of 5 with one entry missing its title gives 4 photos.
                photos = new ArrayList<>(length);

                for (int i = 0; i < length; i++) {

                    // An element that is not a JSON object throws JSONException here, outside the
                    // per-element catch, and fails the whole list.
                    final JSONObject v = imgs.getJSONObject(i);

                    // Only ModelJsonParserException is caught per element, so a photo missing a
                    // required field is logged and skipped while the rest are still parsed.
                    try{
                        //If this is a good image, add it to the collection
                        final Photo newImg = parsePhoto(v);
                        if (newImg != null) {
                            photos.add(newImg);
                        }
                    }catch(ModelJsonParserException ex){
                        //The photo is malformed: skip it
                        Log.e("AUFCOM", "Error while parsing photo: " + ex.getMessage());
                    }

                }
            }
            else{
                photos = new LinkedList<>();
            }
        } catch (JSONException e) {
            // A JSONException from reading the array is turned into ModelJsonParserException, and
            // nothing is logged for it.
            throw new ModelJsonParserException();
        }

        return photos;
    }
}
