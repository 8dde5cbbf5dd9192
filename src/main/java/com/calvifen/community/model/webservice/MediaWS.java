/*
 * Fetches the title and thumbnail of a video Media from the community domain and writes them into
 * the Media it was given. The three public methods differ only in the path segment and the service
 * code they pass; updateInfo builds the url from the current country's domain and the encoded
 * video id. The callback then picks the MediaJsonParser pair matching that code and passes the
 * same, now changed, Media to the listener.
 */
package com.calvifen.community.model.webservice;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.UrlConnectionHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.connection.listener.UrlConnectionHelperListener;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.Media;
import com.calvifen.community.model.webservice.parser.MediaJsonParser;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static calls that fill a video Media's title and thumbnail (urlImage) from its service's info.
 * The code gives no address for these calls, so they go to the community domain, one path per
 * service, in the style of the other reloaded/api endpoints:
 * GET {domain}reloaded/api/media/youtube/{videoId}     answer {"title","thumbnail_url"}
 * GET {domain}reloaded/api/media/dailymotion/{videoId} answer {"title","thumbnail_480_url"}
 * GET {domain}reloaded/api/media/vimeo/{videoId}       answer {"name","pictures":{"sizes":[{"link","width"}]}}
 * The answers have the shapes of the public services' responses that MediaJsonParser reads.
 * Every outcome is reported to the listener, tagged DataSource.WEB; a null listener is skipped.
 */
public class MediaWS extends SmartWS {

    /**
     * These codes only select the parser branch in updateInfo's switch; the YouTube branch also
     * serves as the default case.
     */
    private static final int SERVICE_YOUTUBE = 0;
    private static final int SERVICE_DAILYMOTION = 1;
    private static final int SERVICE_VIMEO = 2;

    public static void updateYoutubeInfo(@NonNull Context context, @NonNull Media media, @Nullable ModelPhpReceptionListener<Media> listener) {
        updateInfo(context, media, "youtube", SERVICE_YOUTUBE, listener);
    }

    public static void updateDailymotionInfo(@NonNull Context context, @NonNull Media media, @Nullable ModelPhpReceptionListener<Media> listener) {
        updateInfo(context, media, "dailymotion", SERVICE_DAILYMOTION, listener);
    }

    public static void updateVimeoInfo(@NonNull Context context, @NonNull Media media, @Nullable ModelPhpReceptionListener<Media> listener) {
        updateInfo(context, media, "vimeo", SERVICE_VIMEO, listener);
    }

    private static void updateInfo(@NonNull Context context, @NonNull final Media media, String servicePath, final int service,
                                   @Nullable final ModelPhpReceptionListener<Media> listener) {
        String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        // Uri.encode percent-escapes the id, so a character such as '/' stays inside the last path
        // segment; for example "a/b" becomes "a%2Fb".
        String url = domain + "reloaded/api/media/" + servicePath + "/" + Uri.encode(media.getVideoId());
        try {
            // No headers are passed, so these requests carry no authorization.
            UrlConnectionHelper.getPhp(context, url, null, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {
                    try {
                        // A body that is not a JSON object throws JSONException here and ends as a
                        // parse failure.
                        JSONObject jsonObject = new JSONObject(result);
                        switch (service) {
                            case SERVICE_DAILYMOTION:
                                // The title is set before the thumbnail, so if the thumbnail
                                // lookup throws, the Media keeps its new title while the listener
                                // is told of a failure.
                                media.setTitle(MediaJsonParser.getDailymotionVideoTitle(jsonObject));
                                media.setUrlImage(MediaJsonParser.getDailymotionVideoThumbnail(jsonObject));
                                break;
                            case SERVICE_VIMEO:
                                media.setTitle(MediaJsonParser.getVimeoVideoTitle(jsonObject));
                                media.setUrlImage(MediaJsonParser.getVimeoVideoThumbnail(jsonObject));
                                break;
                            case SERVICE_YOUTUBE:
                            default:
                                media.setTitle(MediaJsonParser.getYoutubeVideoTitle(jsonObject));
                                media.setUrlImage(MediaJsonParser.getYoutubeVideoThumbnail(jsonObject));
                                break;
                        }
                        if (listener != null) {
                            // The listener receives the caller's own Media object, changed in
                            // place.
                            listener.onReceptionCompleted(media, DataSource.WEB);
                        }
                    } catch (JSONException | NullPointerException e) {
                        Log.e("AUFCOM", "Error while parsing video information: " + e.getMessage());
                        if (listener != null) {
                            listener.onReceptionFailed("Error while parsing data result.", DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {
                    // The error text and response code are only logged, and the listener gets a
                    // fixed message.
                    Log.e("AUFCOM", "Error while retrieving video information: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error: Impossible to retrieve data from remote server", DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException malformedUrlException) {
            // Only this path passes the exception's own message on to the listener.
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Remote url malformed: " + malformedUrlException.getMessage(), DataSource.WEB);
            }
        }
    }
}
