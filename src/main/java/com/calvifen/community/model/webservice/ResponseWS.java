/*
 * Static web-service calls for forum responses: paged reading of a thread's responses and sending
 * a moderation alert about one response. Reading goes through getResponsesFromUrl, which GETs the
 * URL without headers, parses it against the thread, and reports the list and then its link info.
 * An alert first refreshes the user's access token when a user is given, or posts without
 * Authorization when the user is null. Every outcome reaches the optional listener with
 * DataSource.WEB.
 */
package com.calvifen.community.model.webservice;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.UrlConnectionHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.connection.listener.UrlConnectionHelperListener;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.model.entity.Thread;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.user.AccessToken;
import com.calvifen.community.model.exception.ModelJsonParserException;
import com.calvifen.community.model.webservice.parser.LinkInfoParser;
import com.calvifen.community.model.webservice.parser.ResponseJsonParser;
import com.calvifen.community.model.webservice.user.AccessTokenWS;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ResponseWS extends SmartWS {

    /**
     * Builds a paged URL with the thread id as a path segment. For example, thread 15, page 3 and
     * limit 10 give "<domain>reloaded/api/forums/response/15?page=3&limit=10".
     */
    public static void getResponses(@NonNull final Context context,
                                    @NonNull final Thread thread,
                                    final int currentPage,
                                    final int elementToLoad,
                                    final ModelPhpReceptionListener<List<Response>> listener) {
        String domaineName = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        String url = domaineName + "reloaded/api/forums/response/" + thread.getThreadId() + "?"
                + String.format(Locale.US, "page=%1$d", currentPage)
                + "&" + String.format(Locale.US, "limit=%1$d", elementToLoad);
        getResponsesFromUrl(context, url, thread, listener);
    }

    /**
     * The same request fixed to page 1 with limit 1, so at most the single first response is asked
     * for.
     */
    public static void getFirstResponses(@NonNull final Context context,
                                         @NonNull final Thread thread,
                                         final ModelPhpReceptionListener<List<Response>> listener) {
        String domaineName = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        String url = domaineName + "reloaded/api/forums/response/" + thread.getThreadId() + "?"
                + String.format(Locale.US, "page=%1$d", 1)
                + "&" + String.format(Locale.US, "limit=%1$d", 1);
        getResponsesFromUrl(context, url, thread, listener);
    }


    /**
     * Parses the body with the context and thread. A null list is reported as a failure, not as an
     * empty success. On success, onReceptionCompleted comes first and onLinkInfoReady second.
     */
    public static void getResponsesFromUrl(@NonNull final Context context,
                                           @NonNull final String url,
                                           @NonNull final Thread thread,
                                           final ModelPhpReceptionListener<List<Response>> listener) {
        try {
            UrlConnectionHelper.getPhp(context, url, null, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url1) {
                    try {
                        List<Response> responseList = ResponseJsonParser.parseResponseListResult(
                                context, result, thread);
                        if (listener != null) {
                            if (responseList == null) {
                                listener.onReceptionFailed("Error while parsing data result.", DataSource.WEB);
                            } else {
                                // Unlike the photo list path, link info is passed to the listener
                                // even when it parses as null.
                                LinkInfo linkInfo = LinkInfoParser.parseLinkInfoResult(result);
                                listener.onReceptionCompleted(responseList,  DataSource.WEB);
                                listener.onLinkInfoReady(linkInfo);
                            }
                        }
                    } catch (ModelJsonParserException e) {
                        Log.e("AUFCOM", "Error while parsing data result.");
                        if (listener != null) {
                            listener.onReceptionFailed("Error while parsing data result.", DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String errorMessage, int errorCode, String url) {
                    Log.e("AUFCOM", "Error while retrieving response list: " + errorMessage);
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
     * With a user, the alert waits for a fresh access token, stores it on the user, then posts. A
     * token failure is reported and nothing is posted. With a null user, the alert is sent at once
     * without authentication.
     */
    public static void alertResponse(@NonNull final Context context,
                                     @NonNull final Thread thread,
                                     @NonNull final Response response,
                                     @Nullable final User user,
                                     @Nullable final ModelPhpReceptionListener<Void> listener) {
        if (user != null) {
            AccessTokenWS.getUserAccessToken(context, user, new AccessTokenWS.OnTokenReadyListener() {
                @Override
                public void onTokenReady(AccessToken accessToken) {
                    user.setAccessToken(accessToken);
                    doAlertResponse(context, thread, response, user, listener);
                }

                @Override
                public void onTokenRefreshFailed(String errorMessage) {
                    if (listener != null) {
                        listener.onReceptionFailed(errorMessage, DataSource.WEB);
                    }
                }
            });
        } else {
            doAlertResponse(context, thread, response, null, listener);
        }
    }

    /**
     * Posts threadId and responseId to the moderation alert endpoint. Any finished connection is
     * reported as completed with a null value, whatever the body says.
     */
    private static void doAlertResponse(@NonNull final Context context,
                                        @NonNull final Thread thread,
                                        @NonNull final Response response,
                                        @Nullable final User user,
                                        @Nullable final ModelPhpReceptionListener<Void> listener) {
        try {
            String domaineName = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
            String url = domaineName + "reloaded/api/forums/moderation/alert";

            //préparation des headers
            HashMap<String, String> headers = new HashMap<>(1);
            // The Content-Type header declares JSON for the body built from params.
            headers.put("Content-Type", "application/json");
            //si l'utilisateur est connectté => stocké son accessToken
            if (user != null && user.getAccessToken() != null) {
                String token = user.getAccessToken().getTokenType() == null ? "" : (user.getAccessToken().getTokenType().trim() + " ");
                token += user.getAccessToken().getAccessToken();
                headers.put("Authorization", token);
            }
            //préparation des paramètres
            HashMap<String, Object> params = new HashMap<>(2);
            params.put("threadId", thread.getThreadId());
            params.put("responseId", response.getResponseId());

            UrlConnectionHelper.postPhp(context, url, headers, params, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {
                    if (listener != null) {
                        listener.onReceptionCompleted(null, DataSource.WEB);
                    }
                }

                @Override
                public void onConnectionFailed(String errorMessage, int errorCode, String url) {
                    if (listener != null) {
                        listener.onReceptionFailed(errorMessage, DataSource.WEB);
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
}
