package com.calvifen.community.model.webservice;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.UrlConnectionHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.connection.listener.UrlConnectionHelperListener;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.exception.ModelJsonParserException;
import com.calvifen.community.model.webservice.parser.ForumJsonParser;
import com.calvifen.community.model.webservice.parser.LinkInfoParser;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;

/**
 * Static calls for the forum list endpoints on the current country's domain. Results and errors
 * reach the caller through the listener, always tagged DataSource.WEB; the data managers store
 * the forums.
 *
 * Paths (chosen in the style of the other "reloaded/api/forums" calls; the replacement server
 * serves the same ones):
 * - all forums:        GET {domain}reloaded/api/forums/forum
 * - favorite forums:   GET {domain}reloaded/api/forums/forum?filter=favorites
 * - my threads' forums: GET {domain}reloaded/api/forums/forum?filter=mythreads
 * The body is a HAL list: {"_embedded":{"forum":[...]}, "_links":{...}, "total_items":N}.
 */
public class ForumWS extends SmartWS {

    /**
     * Fetch the list of all forums.
     * @param context Application context.
     * @param listener Listener called when data are retrieved or error occurred.
     */
    public static void getListForum(@NonNull final Context context,
                                    final ModelPhpReceptionListener<List<Forum>> listener) {
        final String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        String url = domain + "reloaded/api/forums/forum";
        getForumsFromUrl(context, url, listener);
    }

    /**
     * Fetch the forums holding the favorite threads of the logged in user, or the forums holding
     * the threads the user created.
     * @param context Application context.
     * @param isMyMessage true for the forums of the user's threads, false for the favorite ones.
     * @param listener Listener called when data are retrieved or error occurred.
     */
    public static void getFavoriteListForum(@NonNull final Context context, final boolean isMyMessage,
                                            final ModelPhpReceptionListener<List<Forum>> listener) {
        final String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        String url = domain + "reloaded/api/forums/forum?";
        // Same filter values as ThreadWS.getFavoriteThreads.
        if (isMyMessage) {
            url += String.format("filter=%1$s", "mythreads");
        } else {
            url += String.format("filter=%1$s", "favorites");
        }
        getForumsFromUrl(context, url, listener);
    }

    /**
     * Runs the GET for a complete url and parses the body as a forum list. The token of the
     * logged in user is sent when there is one.
     */
    private static void getForumsFromUrl(@NonNull final Context context, @NonNull final String url,
                                         final ModelPhpReceptionListener<List<Forum>> listener) {
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            if (LoginHelper.isUserLoggedIn(context)) {
                User user = LoginHelper.getUserStoredInfos(context);
                // "<trimmed token type> <token>", or the token alone when the type is null.
                String auth = ((user.getAccessToken().getTokenType() == null) ? "" : (user.getAccessToken().getTokenType().trim() + " ")) + user.getAccessToken().getAccessToken();
                headers.put("Authorization", auth);
            }
            UrlConnectionHelper.getPhp(context, url, headers, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String resultData, String url) {
                    try {
                        List<Forum> forumList = ForumJsonParser.parseForumListResult(resultData);
                        if (listener != null) {
                            if (forumList == null) {
                                listener.onReceptionFailed("Error while parsing data result.", DataSource.WEB);
                            } else {
                                LinkInfo linkInfo = LinkInfoParser.parseLinkInfoResult(resultData);
                                listener.onReceptionCompleted(forumList, DataSource.WEB);
                                listener.onLinkInfoReady(linkInfo);
                            }
                        }
                    } catch (ModelJsonParserException e) {
                        Log.e("AUFCOM", "Error while parsing forum list result.");
                        if (listener != null) {
                            listener.onReceptionFailed(getErrorMessage(resultData), DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String error, int statusCode, String url) {
                    Log.e("AUFCOM", "Error while retrieving forum list: " + error + " (" + statusCode + ")");
                    if (listener != null) {
                        listener.onReceptionFailed("Error: Impossible to retrieve data from remote server", DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException e) {
            Log.e("AUFCOM", "Remote url malformed: " + e.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Remote url malformed: " + e.getMessage(), DataSource.WEB);
            }
        }
    }

    /**
     * The server's {"error":{"message":..}} text when the body holds one, a generic text otherwise.
     */
    private static String getErrorMessage(String resultData) {
        try {
            String message = ForumJsonParser.parseForumErrorString(resultData);
            if (message != null && message.length() > 0) {
                return message;
            }
        } catch (ModelJsonParserException e) {
            Log.w("AUFCOM", "No error message in the forum list result.");
        }
        return "Error while parsing data result.";
    }
}
