/*
 * Turns server JSON into Media entities, and pulls titles and thumbnail URLs out of video-provider
 * JSON responses. parseMediaList walks an array and hands each element to parseMedia. parseMedia
 * picks the media kind from the "type" field, then copies each optional field of the nested
 * "value" object onto the new Media, but only when that field is present and non-null. Video
 * entries also get a service code and a media id built from the video id. The provider helpers are
 * separate from the parsing path: each reads its own key and returns an empty string rather than
 * throwing. All members are static and keep no state between calls.
 */
package com.calvifen.community.model.webservice.parser;

import android.support.annotation.NonNull;
import android.util.Log;

import com.calvifen.community.model.entity.Media;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.model.exception.ModelJsonParserException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaJsonParser {

    // Json media object info
    private static final String MEDIA_JSON_ID_KEY 									= "id";
    /**
     * The indentation of the keys below follows the nesting that parseMedia reads: type and value
     * sit on the media object, the photo and video fields sit inside value, and the six image keys
     * sit inside value.images; the id key above is also read from value, not from the outer
     * object.
     */
    private static final String MEDIA_JSON_TYPE_KEY 								= "type";
        private static final String MEDIA_JSON_VALUE_KEY 							= "value";
            private static final String MEDIA_JSON_PHOTO_ID_KEY						   = "photoId";
            private static final String MEDIA_JSON_ALBUM_ID_KEY						   = "albumId";
            private static final String MEDIA_JSON_ORDER_KEY 						   = "order";
			private static final String MEDIA_JSON_TITLE_KEY						   = "title";
            private static final String MEDIA_JSON_TEXT_KEY							   = "text";
            private static final String MEDIA_JSON_CREDIT_KEY						   = "credit";
            private static final String MEDIA_JSON_URL_COMPLETE_KEY      			   = "urlComplete";
            private static final String MEDIA_JSON_WIDTH_KEY 						   = "width";
            private static final String MEDIA_JSON_HEIGHT_KEY 						   = "height";
            private static final String MEDIA_JSON_CENTER_X_KEY 					   = "centerX";
            private static final String MEDIA_JSON_CENTER_Y_KEY 					   = "centerY";
            private static final String MEDIA_JSON_CROP_X_TOP_KEY 					   = "cropXTop";
            private static final String MEDIA_JSON_CROP_Y_TOP_KEY 					   = "cropYTop";
            private static final String MEDIA_JSON_CROP_X_BOTTOM_KEY 				   = "cropXBottom";
            private static final String MEDIA_JSON_CROP_Y_BOTTOM_KEY 				   = "cropYBottom";
            private static final String MEDIA_JSON_ORIGIN_HEIGHT_KEY 				   = "originHeight";
            private static final String MEDIA_JSON_ORIGIN_WIDTH_KEY 				   = "originWidth";
			private static final String MEDIA_JSON_TIME_START_KEY                       = "timeStart";
            private static final String MEDIA_JSON_URL_IMAGE_KEY					   = "urlImage";
            private static final String MEDIA_JSON_SERVICE_KEY                         = "service";
            private static final String MEDIA_JSON_IMAGES_KEY                          = "images";
                private static final String MEDIA_JSON_IMAGE_ORIGIN_KEY                = "origin";
                private static final String MEDIA_JSON_IMAGE_ORIGIN_NO_CROP_KEY        = "originNoCrop";
                private static final String MEDIA_JSON_IMAGE_THUMB_KEY                 = "thumb";
                private static final String MEDIA_JSON_IMAGE_FULL_WIDTH_KEY            = "fullWidth";
                private static final String MEDIA_JSON_IMAGE_MAIN_KEY                  = "main";
                private static final String MEDIA_JSON_IMAGE_MAIN_MOBILE_KEY           = "mainMobile";

    /**
     * Keys read from the provider responses passed to the title and thumbnail helpers; Vimeo names
     * its title field differently and nests its thumbnails in a sizes array.
     */
    private static final String YOUTUBE_JSON_TITLE_KEY                                 = "title";
    private static final String YOUTUBE_JSON_THUMBNAIL_KEY                             = "thumbnail_url";

    private static final String DAILYMOTION_JSON_TITLE_KEY                             = "title";
    private static final String DAILYMOTION_JSON_THUMBNAIL_KEY                         = "thumbnail_480_url";

    private static final String VIMEO_JSON_TITLE_KEY                                   = "name";
    private static final String VIMEO_JSON_PICTURE_KEY                                 = "pictures";
    private static final String VIMEO_JSON_THUMBNAIL_KEY                               = "link";
    private static final String VIMEO_JSON_WIDTH_KEY                                   = "width";
    private static final String VIMEO_JSON_SIZE_KEY                                    = "sizes";
    /**
     * Smallest width that getVimeoVideoThumbnail accepts for its pick; narrower entries are used
     * only as a fallback.
     */
    private static final int VIMEO_JSON_MIN_WIDTH                                      = 480;

    public MediaJsonParser() {

    }

    /**
     * Parse background response json info in order to generate a list of media.
     *
     * @param response
     * @param jsonMediaArray
     * @return
     * @throws ModelJsonParserException
     */
    public static List<Media> parseMediaList(final @NonNull Response response, final @NonNull JSONArray jsonMediaArray) throws ModelJsonParserException {
        // Elements for which parseMedia returns null (missing or unknown type) are dropped, so the
        // list can be shorter than the array; an empty array gives an empty list.
        List<Media> medias = new ArrayList<>();
        try {
            for(int i = 0; i < jsonMediaArray.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, and that
                // aborts the whole list with ModelJsonParserException instead of skipping the
                // element.
                JSONObject mediaJsonObject = jsonMediaArray.getJSONObject(i);
                // A ModelJsonParserException from parseMedia is not caught here, so one media with
                // a wrongly typed field also aborts the whole list, while
                // PhotoJonParser.parsePhotoList skips such entries.
                Media media = MediaJsonParser.parseMedia(response, mediaJsonObject);
                if (media != null) {
                    medias.add(media);
                }
            }
        } catch (JSONException e) {
            Log.e("AUFCOM", "Error while parsing Json array of medias object: " + e.getLocalizedMessage());
            throw new ModelJsonParserException();
        }
        return medias;
    }

    /**
     * Returns null when type is missing, null or not one of the two known strings; throws
     * ModelJsonParserException when a present field has the wrong JSON type; otherwise returns a
     * Media holding every optional field it found.
     */
    public static Media parseMedia(final @NonNull Response response, final @NonNull JSONObject jsonMedia) throws ModelJsonParserException {

        Media media = null;

        // Type of media (photo or video)
        if(jsonMedia.has(MEDIA_JSON_TYPE_KEY) && !jsonMedia.isNull(MEDIA_JSON_TYPE_KEY)) {
            try {
                String type = jsonMedia.getString(MEDIA_JSON_TYPE_KEY);
                int typeValue;
                // Maps the type string to the kind code passed to the Media constructor: "photo"
                // gives 0, "embedVideo" gives 1, anything else gives -1. The match is
                // case-sensitive, so "Photo" counts as unknown.
                switch (type) {
                    case "photo": typeValue = 0; break;
                    case "embedVideo": typeValue = 1; break;
                    default: typeValue = -1; break;
                }

                // Create media instance in function of media type (0: photo, 1: video)
                switch (typeValue) {
                    case 0: media = new Media(response, 0); break;
                    case 1: media = new Media(response, 1); break;
                    // Unknown kinds are logged and return null, which parseMediaList filters out.
                    default:
                        Log.e("AUFCOM", "Impossible to parse media: Unknown type: " + type);
                        return media;
                }

                // Media informations
                if(jsonMedia.has(MEDIA_JSON_VALUE_KEY) && !jsonMedia.isNull(MEDIA_JSON_VALUE_KEY)) {
                    JSONObject valueJson = jsonMedia.getJSONObject(MEDIA_JSON_VALUE_KEY);

                    // Photo id
                    if (valueJson.has(MEDIA_JSON_PHOTO_ID_KEY) && !valueJson.isNull(MEDIA_JSON_PHOTO_ID_KEY)) {
                        long photoId = valueJson.getLong(MEDIA_JSON_PHOTO_ID_KEY);
                        media.setPhotoId(photoId);
                        // Example: photoId 42 gives media id "photo_42"; the video block further
                        // down replaces it when service and id are also present.
                        media.setMediaId("photo_" + photoId);
                    }

                    // Album id
                    if (valueJson.has(MEDIA_JSON_ALBUM_ID_KEY) && !valueJson.isNull(MEDIA_JSON_ALBUM_ID_KEY)) {
                        media.setAlbumId(valueJson.getLong(MEDIA_JSON_ALBUM_ID_KEY));
                    }

                    // Order
                    if (valueJson.has(MEDIA_JSON_ORDER_KEY) && !valueJson.isNull(MEDIA_JSON_ORDER_KEY)) {
                        media.setOrder(valueJson.getInt(MEDIA_JSON_ORDER_KEY));
                    }

                    // Title
                    if (valueJson.has(MEDIA_JSON_TITLE_KEY) && !valueJson.isNull(MEDIA_JSON_TITLE_KEY)) {
                        media.setTitle(valueJson.getString(MEDIA_JSON_TITLE_KEY));
                    }

                    // Text
                    if (valueJson.has(MEDIA_JSON_TEXT_KEY) && !valueJson.isNull(MEDIA_JSON_TEXT_KEY)) {
                        media.setText(valueJson.getString(MEDIA_JSON_TEXT_KEY));
                    }

                    // Credit
                    if (valueJson.has(MEDIA_JSON_CREDIT_KEY) && !valueJson.isNull(MEDIA_JSON_CREDIT_KEY)) {
                        media.setCredit(valueJson.getString(MEDIA_JSON_CREDIT_KEY));
                    }

                    // Url complete
                    if (valueJson.has(MEDIA_JSON_URL_COMPLETE_KEY) && !valueJson.isNull(MEDIA_JSON_URL_COMPLETE_KEY)) {
                        // The video block below runs later and can overwrite this value with a
                        // generated watch URL.
                        media.setUrlComplete(valueJson.getString(MEDIA_JSON_URL_COMPLETE_KEY));
                    }

                    // Width
                    if (valueJson.has(MEDIA_JSON_WIDTH_KEY) && !valueJson.isNull(MEDIA_JSON_WIDTH_KEY)) {
                        // A non-numeric value makes getInt throw, which fails the whole media, not
                        // just this field; the same holds for every getInt and getLong in this
                        // method.
                        media.setWidth(valueJson.getInt(MEDIA_JSON_WIDTH_KEY));
                    }

                    // Height
                    if (valueJson.has(MEDIA_JSON_HEIGHT_KEY) && !valueJson.isNull(MEDIA_JSON_HEIGHT_KEY)) {
                        media.setHeight(valueJson.getInt(MEDIA_JSON_HEIGHT_KEY));
                    }

                    // Center x
                    if (valueJson.has(MEDIA_JSON_CENTER_X_KEY) && !valueJson.isNull(MEDIA_JSON_CENTER_X_KEY)) {
                        media.setCenterX(valueJson.getInt(MEDIA_JSON_CENTER_X_KEY));
                    }

                    // Center y
                    if (valueJson.has(MEDIA_JSON_CENTER_Y_KEY) && !valueJson.isNull(MEDIA_JSON_CENTER_Y_KEY)) {
                        media.setCenterY(valueJson.getInt(MEDIA_JSON_CENTER_Y_KEY));
                    }

                    // Crop x top
                    if (valueJson.has(MEDIA_JSON_CROP_X_TOP_KEY) && !valueJson.isNull(MEDIA_JSON_CROP_X_TOP_KEY)) {
                        media.setCropXTop(valueJson.getInt(MEDIA_JSON_CROP_X_TOP_KEY));
                    }

                    // Crop y top
                    if (valueJson.has(MEDIA_JSON_CROP_Y_TOP_KEY) && !valueJson.isNull(MEDIA_JSON_CROP_Y_TOP_KEY)) {
                        media.setCropYTop(valueJson.getInt(MEDIA_JSON_CROP_Y_TOP_KEY));
                    }

                    // Crop x bottom
                    if (valueJson.has(MEDIA_JSON_CROP_X_BOTTOM_KEY) && !valueJson.isNull(MEDIA_JSON_CROP_X_BOTTOM_KEY)) {
                        media.setCropXBottom(valueJson.getInt(MEDIA_JSON_CROP_X_BOTTOM_KEY));
                    }

                    // Crop y bottom
                    if (valueJson.has(MEDIA_JSON_CROP_Y_BOTTOM_KEY) && !valueJson.isNull(MEDIA_JSON_CROP_Y_BOTTOM_KEY)) {
                        media.setCropYBottom(valueJson.getInt(MEDIA_JSON_CROP_Y_BOTTOM_KEY));
                    }

                    // Origin height
                    if (valueJson.has(MEDIA_JSON_ORIGIN_HEIGHT_KEY) && !valueJson.isNull(MEDIA_JSON_ORIGIN_HEIGHT_KEY)) {
                        media.setOriginHeight(valueJson.getInt(MEDIA_JSON_ORIGIN_HEIGHT_KEY));
                    }

                    // Origin width
                    if (valueJson.has(MEDIA_JSON_ORIGIN_WIDTH_KEY) && !valueJson.isNull(MEDIA_JSON_ORIGIN_WIDTH_KEY)) {
                        media.setOriginWidth(valueJson.getInt(MEDIA_JSON_ORIGIN_WIDTH_KEY));
                    }

                    // Url image
                    if (valueJson.has(MEDIA_JSON_URL_IMAGE_KEY) && !valueJson.isNull(MEDIA_JSON_URL_IMAGE_KEY)) {
                        media.setUrlImage(valueJson.getString(MEDIA_JSON_URL_IMAGE_KEY));
                    }

                    // Video service & id | Youtube, Dailymotion, Vimeo
                    if(valueJson.has(MEDIA_JSON_SERVICE_KEY) && !valueJson.isNull(MEDIA_JSON_SERVICE_KEY) &&
                            valueJson.has(MEDIA_JSON_ID_KEY) && !valueJson.isNull(MEDIA_JSON_ID_KEY)) {
                        String videoId = valueJson.getString(MEDIA_JSON_ID_KEY);
                        media.setVideoId(videoId);
                        // Example: id "abc" gives media id "video_abc" and replaces any "photo_"
                        // id set above.
                        media.setMediaId("video_" + videoId);
                        // Server service codes 1, 2 and 3 are each stored one lower; any other
                        // code leaves the service unset, though the video id and media id above
                        // stay assigned.
                        int videoServiceType = valueJson.getInt(MEDIA_JSON_SERVICE_KEY);
                        switch (videoServiceType) {
                            case 1: {
                                // Youtube
                                media.setService(0);
                                media.setUrlComplete("https://www.youtube.com/watch?v=" + videoId);
                            } break;
                            case 2: {
                                // Dailymotion
                                media.setService(1);
                            } break;
                            case 3: {
                                // Vimeo
                                media.setService(2);
                            } break;
                            default: break;
                        }
                    }

                    // Video time start
                    if (valueJson.has(MEDIA_JSON_TIME_START_KEY) && !valueJson.isNull(MEDIA_JSON_TIME_START_KEY)) {
                        media.setTimestart(valueJson.getInt(MEDIA_JSON_TIME_START_KEY));
                    }

                    // Medium image urls
                    if (valueJson.has(MEDIA_JSON_IMAGES_KEY) && !valueJson.isNull(MEDIA_JSON_IMAGES_KEY)) {
                        // getJSONObject throws when images is present but not an object, which
                        // fails the whole media; each size key inside stays optional.
                        JSONObject imageJson = valueJson.getJSONObject(MEDIA_JSON_IMAGES_KEY);

                        if(imageJson.has(MEDIA_JSON_IMAGE_ORIGIN_KEY) && !imageJson.isNull(MEDIA_JSON_IMAGE_ORIGIN_KEY))
                            media.setImageOrigin(imageJson.getString(MEDIA_JSON_IMAGE_ORIGIN_KEY));

                        if(imageJson.has(MEDIA_JSON_IMAGE_ORIGIN_NO_CROP_KEY) && !imageJson.isNull(MEDIA_JSON_IMAGE_ORIGIN_NO_CROP_KEY))
                            media.setImageOriginNoCrop(imageJson.getString(MEDIA_JSON_IMAGE_ORIGIN_NO_CROP_KEY));

                        if(imageJson.has(MEDIA_JSON_IMAGE_THUMB_KEY) && !imageJson.isNull(MEDIA_JSON_IMAGE_THUMB_KEY))
                            media.setImageThumb(imageJson.getString(MEDIA_JSON_IMAGE_THUMB_KEY));

                        if(imageJson.has(MEDIA_JSON_IMAGE_MAIN_KEY) && !imageJson.isNull(MEDIA_JSON_IMAGE_MAIN_KEY))
                            media.setImageMain(imageJson.getString(MEDIA_JSON_IMAGE_MAIN_KEY));

                        if(imageJson.has(MEDIA_JSON_IMAGE_FULL_WIDTH_KEY) && !imageJson.isNull(MEDIA_JSON_IMAGE_FULL_WIDTH_KEY))
                            media.setImageFullWidth(imageJson.getString(MEDIA_JSON_IMAGE_FULL_WIDTH_KEY));

                        if(imageJson.has(MEDIA_JSON_IMAGE_MAIN_MOBILE_KEY) && !imageJson.isNull(MEDIA_JSON_IMAGE_MAIN_MOBILE_KEY))
                            media.setImageMainMobile(imageJson.getString(MEDIA_JSON_IMAGE_MAIN_MOBILE_KEY));
                    }
                }

                // Default media id
				if(media.getMediaId() == null)
					media.setMediaId("unknow");
				
            } catch (JSONException e) {
                // Any JSONException from the block above, such as a wrongly typed field, is logged
                // and turned into ModelJsonParserException, so callers deal with a single
                // exception type; the partly filled Media is discarded.
                Log.e("AUFCOM", "Error while parsing media information: " + e.getLocalizedMessage());
                throw new ModelJsonParserException();
            }
        }

        return media;
    }

    /**
     * Get title value from youtube json response
     *
     * @param jsonObject
     * @return
     */
    public static String getYoutubeVideoTitle(final @NonNull JSONObject jsonObject) {
        // Returns an empty string when the key is missing, null or unreadable, so callers never
        // get null from this helper.
        String title = "";
        if(jsonObject.has(YOUTUBE_JSON_TITLE_KEY) && !jsonObject.isNull(YOUTUBE_JSON_TITLE_KEY)) {
            try {
                title = jsonObject.getString(YOUTUBE_JSON_TITLE_KEY);
            } catch (JSONException e) {

            }
        }
        return title;
    }

    /**
     * Get thumbnail url from youtube json response
     *
     * @param jsonObject
     * @return
     */
    public static String getYoutubeVideoThumbnail(final @NonNull JSONObject jsonObject) {
        // Same fallback as the title helper: an empty string when the thumbnail key is absent,
        // null or unreadable.
        String thumbnail = "";
        if(jsonObject.has(YOUTUBE_JSON_THUMBNAIL_KEY) && !jsonObject.isNull(YOUTUBE_JSON_THUMBNAIL_KEY)) {
            try {
                thumbnail = jsonObject.getString(YOUTUBE_JSON_THUMBNAIL_KEY);
            } catch (JSONException e) {

            }
        }
        return thumbnail;
    }

    /**
     * Get title from dailymotion response
     *
     * @param jsonObject
     * @return
     */
    public static String getDailymotionVideoTitle(final @NonNull JSONObject jsonObject) {
        String title = "";
        if(jsonObject.has(DAILYMOTION_JSON_TITLE_KEY) && !jsonObject.isNull(DAILYMOTION_JSON_TITLE_KEY)) {
            try {
                title = jsonObject.getString(DAILYMOTION_JSON_TITLE_KEY);
            } catch (JSONException e) {

            }
        }
        return title;
    }

    /**
     * Get thumbnail from dailymotion response
     *
     * @param jsonObject
     * @return
     */
    public static String getDailymotionVideoThumbnail(final @NonNull JSONObject jsonObject) {
        // Reads only this one thumbnail key; no other size in the response is tried.
        String thumbnail = "";
        if(jsonObject.has(DAILYMOTION_JSON_THUMBNAIL_KEY) && !jsonObject.isNull(DAILYMOTION_JSON_THUMBNAIL_KEY)) {
            try {
                thumbnail = jsonObject.getString(DAILYMOTION_JSON_THUMBNAIL_KEY);
            } catch (JSONException e) {

            }
        }
        return thumbnail;
    }

    /**
     * Get title from vimeo json response
     *
     * @param jsonObject
     * @return
     */
    public static String getVimeoVideoTitle(final @NonNull JSONObject jsonObject) {
        // Vimeo puts the title under "name" instead of "title".
        String title = "";
        if(jsonObject.has(VIMEO_JSON_TITLE_KEY) && !jsonObject.isNull(VIMEO_JSON_TITLE_KEY)) {
            try {
                title = jsonObject.getString(VIMEO_JSON_TITLE_KEY);
            } catch (JSONException e) {

            }
        }
        return title;
    }

    /**
     * Get thumbnail from vimeo response
     *
     * @param jsonObject
     * @return
     */
    public static String getVimeoVideoThumbnail(final @NonNull JSONObject jsonObject) {
        // Scans pictures.sizes in order. The first entry's link is kept as a fallback, and the
        // first entry at least VIMEO_JSON_MIN_WIDTH wide replaces it and ends the scan. Example:
        // widths 100, 200, 640, 1280 give the 640 link; widths 100, 200 give the 100 link.
        String url = "";
        if(jsonObject.has(VIMEO_JSON_PICTURE_KEY) && !jsonObject.isNull(VIMEO_JSON_PICTURE_KEY)) {
            try {
                JSONObject pictureJson = jsonObject.getJSONObject(VIMEO_JSON_PICTURE_KEY);
                if(pictureJson.has(VIMEO_JSON_SIZE_KEY) && !pictureJson.isNull(VIMEO_JSON_SIZE_KEY)) {
                    JSONArray sizeJsonArray = pictureJson.getJSONArray(VIMEO_JSON_SIZE_KEY);
                    for(int i = 0; i < sizeJsonArray.length(); i++) {
                        JSONObject sizeJson = sizeJsonArray.getJSONObject(i);
                        // Sets the fallback from the first entry only, because url is no longer
                        // empty after that, unless that link is itself an empty string.
                        if(url.equals("")) {
                            url = sizeJson.getString(VIMEO_JSON_THUMBNAIL_KEY);
                        }
                        // A missing width or link throws JSONException, which is caught below; the
                        // method then returns whatever url held at that moment, possibly the first
                        // entry's link.
                        int width = sizeJson.getInt(VIMEO_JSON_WIDTH_KEY);
                        if(width >= VIMEO_JSON_MIN_WIDTH) {
                            url = sizeJson.getString(VIMEO_JSON_THUMBNAIL_KEY);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
        return url;
    }
}
