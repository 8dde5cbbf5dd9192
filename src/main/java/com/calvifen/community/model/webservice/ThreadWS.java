/*
 * Builds forum web-service requests for thread lists, single threads, favorites, new threads and
 * answers, sends them through UrlConnectionHelper and turns the replies into entities for a
 * ModelPhpReceptionListener. Every URL starts from the base domain of the country that
 * CountryHelper currently reports. Read calls add an Authorization header from the stored login
 * when a user is logged in. Write calls first get a token through AccessTokenWS and build the
 * header from that token. Replies are parsed by ThreadJsonParser, ResponseJsonParser and
 * LinkInfoParser, and connection, parsing or URL errors reach the listener through
 * onReceptionFailed, except where a post call reports a parse error as a null result.
 */
package com.calvifen.community.model.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.UrlConnectionHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.connection.listener.UrlConnectionHelperListener;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.model.entity.Thread;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.user.AccessToken;
import com.calvifen.community.model.exception.ModelJsonParserException;
import com.calvifen.community.model.webservice.parser.LinkInfoParser;
import com.calvifen.community.model.webservice.parser.ResponseJsonParser;
import com.calvifen.community.model.webservice.parser.ThreadJsonParser;
import com.calvifen.community.model.webservice.user.AccessTokenWS;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Declares no fields of its own and only static methods, so each call builds its own URL, header
 * map and body map, and calls share no state.
 */
public class ThreadWS extends SmartWS {

    /**
     * Fetch a list of threads. If the forum is null, return the list of active threads in community.
     * @param context Application context.
     * @param forum Forum in which you want to retrieve list of thread. null means all forum.
     * @param threadStart Page number of the list of threads to retrieve.
     * @param threadNbrInPage Number of threads returned in the list of threads.
     * @param listener Listener called when data are retrieved or error occurred.
     */
    public static void getThreads(@NonNull final Context context, @Nullable final Forum forum,
                                  final int threadStart, final int threadNbrInPage,
                                  final ModelPhpReceptionListener<List<Thread>> listener) {
        // Resolved on every call, so if the current country changes between calls, later requests
        // go to the new domain.
        final String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        String url = domain + "reloaded/api/forums/thread?";
        if (forum != null) {
            // Locale.US keeps the digits ASCII whatever the device locale is; a forum with
            // identifier 12 adds "forumid=12".
            url += String.format(Locale.US, "forumid=%1$d", forum.getIdentifier());
        } else {
            // Without a forum the server gets the "active" filter instead of a forum id, so this
            // method never sends both parameters together.
            url += String.format("filter=%1$s", "active");
        }
        // For forum 12, page 2 and limit 20 the URL ends in "thread?forumid=12&page=2&limit=20";
        // with no forum it ends in "thread?filter=active&page=2&limit=20".
        url += "&"+String.format(Locale.US, "page=%1$d", threadStart);
        url += "&"+String.format(Locale.US, "limit=%1$d", threadNbrInPage);
        // The forum is passed on so the parser can link each parsed thread to it; it may be null
        // here.
        getThreadsFromUrl(context, url, forum, listener);
    }

    /**
     * Fetch a list of favorite threads for the logged in user.
     * @param context Application context.
     * @param forum Forum in which you want to retrieve list of favorite threads. null means all forum.
     * @param isMyThread true to retrieve the threads of the user instead of the favorite ones.
     * @param threadStart Page number of the list of threads to retrieve.
     * @param threadNbrInPage Number of threads returned in the list of threads.
     * @param listener Listener called when data are retrieved or error occurred.
     */
    public static void getFavoriteThreads(@NonNull final Context context, @Nullable final Forum forum,
                                  final boolean isMyThread,
                                  final int threadStart, final int threadNbrInPage,
                                  final ModelPhpReceptionListener<List<Thread>> listener) {
        final String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        String url = domain + "reloaded/api/forums/thread?";
        if (forum != null) {
            // The forum part carries its own trailing "&" because page always follows it; without
            // a forum the query starts directly with page.
            url += String.format(Locale.US, "forumid=%1$d", forum.getIdentifier()) + "&";
        }
        url += String.format(Locale.US, "page=%1$d", threadStart) + "&";
        url += String.format(Locale.US, "limit=%1$d", threadNbrInPage);
        // Exactly one filter is always added, so favorites and own threads can't be asked for in
        // the same request; with no forum, page 2, limit 20 and isMyThread true the query is
        // "page=2&limit=20&filter=mythreads".
        if (isMyThread) {
            url += "&"+String.format("filter=%1$s", "mythreads");
        } else {
            url += "&"+String.format("filter=%1$s", "favorites");
        }
        getThreadsFromUrl(context, url, forum, listener);
    }

    /**
     * Runs the whole request on a newly started java.lang.Thread (fully qualified because Thread
     * here names the forum entity), so the caller returns at once; a malformed-URL failure is
     * reported to the listener from that worker thread.
     */
    public static void getThreadsFromUrl(@NonNull final Context context, @NonNull final String url,
                                          @Nullable final Forum forum,
                                          final ModelPhpReceptionListener<List<Thread>> listener) {
        java.lang.Thread thread = new java.lang.Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh header map per request; without a login it stays empty and the
                    // request goes out anonymous.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    if (LoginHelper.isUserLoggedIn(context)) {
                        User user = LoginHelper.getUserStoredInfos(context);
                        // The token type is trimmed and joined to the token by one space, so type
                        // "Bearer " and token "abc" give "Bearer abc"; a null type sends the bare
                        // token.
                        String auth = ((user.getAccessToken().getTokenType() == null) ? "" : (user.getAccessToken().getTokenType().trim() + " ")) + user.getAccessToken().getAccessToken();
                        headers.put("Authorization", auth);
                    }
                    UrlConnectionHelper.getPhp(context, url, headers, new UrlConnectionHelperListener() {
                        @Override
                        public void onConnectionFinished(String resultData, String url) {
                            try {
                                // A null list from the parser counts as a failure, just like a
                                // thrown ModelJsonParserException, and both give the listener the
                                // same message.
                                List<Thread> threadList = ThreadJsonParser.parseThreadList(resultData, forum);

                                if (listener != null) {
                                    if (threadList == null) {
                                        listener.onReceptionFailed("Error while parsing data result.", DataSource.WEB);
                                    } else {
                                        // Paging links are parsed from the same body and given to
                                        // the listener only after onReceptionCompleted, so
                                        // listeners get the threads before the link info.
                                        LinkInfo linkInfo = LinkInfoParser.parseLinkInfoResult(resultData);
                                        listener.onReceptionCompleted(threadList, DataSource.WEB);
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
                        public void onConnectionFailed(String error, int statusCode, String url) {
                            Log.e("AUFCOM", "Error while retrieving thread list: " + error);
                            if (listener != null) {
                                // The server's error text and status code go only to the log; the
                                // listener always gets this generic message.
                                listener.onReceptionFailed("Error: Impossible to retrieve data from remote server", DataSource.WEB);
                            }
                        }
                    });

                } catch (MalformedURLException e) {
                    // Caught here because it is raised inside the worker thread, so it can't reach
                    // the caller of getThreadsFromUrl.
                    Log.e("AUFCOM", "Remote url malformed: " + e.getMessage());
                    if (listener != null) {
                        listener.onReceptionFailed("Remote url malformed: " + e.getMessage(), DataSource.WEB);
                    }
                }
            }
        });
        // Nothing runs before this start call, so a request happens only once the worker thread
        // begins.
        thread.start();
    }

    /**
     * Same header, parse and callback flow as getThreadsFromUrl but for one thread, and without
     * starting a worker thread, so everything up to the getPhp call runs on the caller's thread.
     */
    public static void getThread(@NonNull final Context context, @Nullable final Forum forum, final long threadId,
                                 final ModelPhpReceptionListener<Thread> listener) {
        final String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        // The id goes into the path rather than the query, e.g. thread 4521 gives
        // ".../forums/thread/4521".
        String url = domain + "reloaded/api/forums/thread/" + threadId;

        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            if (LoginHelper.isUserLoggedIn(context)) {
                User user = LoginHelper.getUserStoredInfos(context);
                String auth = ((user.getAccessToken().getTokenType() == null) ? "" : (user.getAccessToken().getTokenType().trim() + " ")) + user.getAccessToken().getAccessToken();
                headers.put("Authorization", auth);
            }
            UrlConnectionHelper.getPhp(context, url, headers, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String resultData, String url) {
                    try {
                        // A null thread from the parser counts as a failure, the same as a thrown
                        // parse exception.
                        Thread thread = ThreadJsonParser.parseThread(resultData, forum);

                        if (listener != null) {
                            if (thread == null) {
                                listener.onReceptionFailed("Error while parsing data result.", DataSource.WEB);
                            } else {
                                // As with lists, link info is delivered after the thread itself.
                                LinkInfo linkInfo = LinkInfoParser.parseLinkInfoResult(resultData);
                                listener.onReceptionCompleted(thread, DataSource.WEB);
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
                public void onConnectionFailed(String error, int statusCode, String url) {
                    Log.e("AUFCOM", "Error while retrieving thread: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error: Impossible to retrieve data from remote server", DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException e) {
            Log.e("AUFCOM","Remote url malformed: "+e.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Remote url malformed: "+e.getMessage(), DataSource.WEB);
            }
        }
    }

    /**
     * Add the input thread to the favorite list of the logged in user
     */
    public static void addThreadToFavorite(@NonNull final Context context, @NonNull final Thread thread,
                                           final @NonNull User user, final @Nullable ModelPhpReceptionListener<Boolean> listener) {
        // Uses the token that AccessTokenWS hands back instead of the stored login, so the request
        // runs only after that token is ready, or ends in onTokenRefreshFailed.
        AccessTokenWS.getUserAccessToken(context, user, new AccessTokenWS.OnTokenReadyListener() {
            @Override
            public void onTokenReady(final AccessToken accessToken) {
                final String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
                // The favorite change is a PATCH on the thread's own URL, the same path that
                // getThread reads.
                String url = domain + "reloaded/api/forums/thread/" + thread.getThreadId();
                try {
                    HashMap<String, String> headers = new HashMap<String, String>(3);
                    // Only this request sets an Accept header, which selects the versioned forum
                    // media type.
                    headers.put("Accept", "application/vnd.forum.v1+json");
                    String auth = ((accessToken.getTokenType() == null) ? "" : (accessToken.getTokenType().trim() + " ")) + accessToken.getAccessToken();
                    headers.put("Authorization", auth);

                    HashMap<String, Object> contents = new HashMap<String, Object>(1);
                    // JSONObject.NULL is org.json's marker for a JSON null, so an id of 0 or less
                    // is sent as null and 88 is sent as 88.
                    contents.put("lastReadResponseId", thread.getLastReadResponseId() <= 0 ? JSONObject.NULL : thread.getLastReadResponseId());
                    // A null or empty title is replaced by the literal "title", so the field is
                    // never empty.
                    contents.put("title", ((thread.getTitle() != null && !thread.getTitle().isEmpty()) ? thread.getTitle() : "title"));
                    contents.put("message", "message");
                    contents.put("source", "mobile");
                    contents.put("forumId", thread.getThreadId());

                    // Success reports true without reading the reply body; only a connection
                    // failure or a malformed URL makes the result a failure.
                    UrlConnectionHelper.patchPhp(context, url, headers, contents, new UrlConnectionHelperListener() {
                        @Override
                        public void onConnectionFinished(String resultData, String url) {
                            if (listener != null) {
                                listener.onReceptionCompleted(true, DataSource.WEB);
                            }
                        }

                        @Override
                        public void onConnectionFailed(String error, int statusCode, String url) {
                            Log.e("AUFCOM", "Error while adding thread to favorite list: " + error);
                            if (listener != null) {
                                // The server's error text is only logged; the listener gets a
                                // fixed message.
                                listener.onReceptionFailed("Error: Impossible to add thread to favorite", DataSource.WEB);
                            }
                        }
                    });
                } catch (MalformedURLException e) {
                    Log.e("AUFCOM","Remote url malformed: "+e.getMessage());
                    if (listener != null) {
                        listener.onReceptionFailed("Remote url malformed: "+e.getMessage(), DataSource.WEB);
                    }
                }
            }

            @Override
            public void onTokenRefreshFailed(String error) {
                Log.e("AUFCOM","Error while retrieving user token. Impossible to  add thread to favorite");
                if (listener != null) {
                    // The token error text is passed to the listener unchanged.
                    listener.onReceptionFailed(error, DataSource.WEB);
                }
            }
        });
    }

    /**
     * Picks anonymous or authenticated posting based on whether a user is given, then hands off to
     * doCreateThread.
     */
    public static void createThread(@NonNull final Context context,
                                    @Nullable final User user,
                             @NonNull final Forum forum, @NonNull final String threadTitle,
                             @NonNull final String threadBody, @Nullable final Bitmap attachedPhoto,
                             @Nullable final ModelPhpReceptionListener<Thread> listener) {
        // A null user skips token retrieval, and doCreateThread then sends no Authorization
        // header.
        if (user == null) {
            doCreateThread(context, user, forum, threadTitle, threadBody, attachedPhoto, listener);
        } else {
            AccessTokenWS.getUserAccessToken(context, user, new AccessTokenWS.OnTokenReadyListener() {
                @Override
                public void onTokenReady(AccessToken accessToken) {
                    // The new token is stored on the caller's User before doCreateThread runs,
                    // because that method reads user.getAccessToken() to build the header;
                    // skipping this would send the old token.
                    user.setAccessToken(accessToken);
                    doCreateThread(context, user, forum, threadTitle, threadBody, attachedPhoto, listener);
                }

                @Override
                public void onTokenRefreshFailed(String errorMessage) {
                    // If the token can't be got, no thread is posted and the listener gets the
                    // token error text.
                    if (listener != null) {
                        listener.onReceptionFailed(errorMessage, DataSource.WEB);
                    }
                }
            });
        }
    }

    /**
     * Expects a user whose access token is already current, or null for an anonymous post;
     * createThread sets that up before calling.
     */
    public static void doCreateThread(@NonNull final Context context,
                                      @Nullable final User user,
                                      @NonNull final Forum forum, @NonNull final String threadTitle,
                                      @NonNull final String threadBody, @Nullable final Bitmap attachedPhoto,
                                      @Nullable final ModelPhpReceptionListener<Thread> listener) {
        final String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        String url = domain + "reloaded/api/forums/thread";
        try {
            HashMap<String, String> headers = new HashMap<String, String>(1);
            if (user != null) {
                String auth = ((user.getAccessToken().getTokenType() == null) ? "" : (user.getAccessToken().getTokenType().trim() + " ")) + user.getAccessToken().getAccessToken();
                headers.put("Authorization", auth);
            }
            HashMap<String, Object> postContents = new HashMap<String, Object>();
            postContents.put("title", threadTitle);
            // The forum's identifier goes in the body, while the URL stays the same for every
            // forum.
            postContents.put("forumId", forum.getIdentifier());
            postContents.put("message", threadBody);
            postContents.put("source", "mobile");
            // Asks the server to add the new thread to the poster's favorites whenever a thread is
            // created.
            postContents.put("addToFavorite", true);

            // The photo goes along with the fields and may be null when nothing is attached.
            UrlConnectionHelper.postPhp(context, url, headers, postContents, attachedPhoto,
                    new UrlConnectionHelperListener() {
                        @Override
                        public void onConnectionFinished(String resultData, String url) {
                            // A null body, or no listener, means no callback at all, not even a
                            // failure.
                            if (resultData != null && listener != null) {
                                try {
                                    Thread newThread = ThreadJsonParser.parseThread(resultData, forum);
                                    listener.onReceptionCompleted(newThread, DataSource.WEB);
                                } catch (ModelJsonParserException e) {
                                    Log.e("AUFCOM", "Error while parsing post data result.");
                                    // A parse error is reported as completion with a null thread,
                                    // not as a failure, so listeners must check the result for
                                    // null.
                                    listener.onReceptionCompleted(null, DataSource.WEB);
                                }
                            }
                        }

                        @Override
                        public void onConnectionFailed(String errorData, int statusCode, String url) {
                            Log.e("AUFCOM", "Error while posting new thread : " + errorData);
                            if (listener != null) {
                                // Unlike the read calls, the server's raw error text is passed to
                                // the listener.
                                listener.onReceptionFailed(errorData, DataSource.WEB);
                            }
                        }
                    });

        } catch (MalformedURLException e) {
            Log.e("AUFCOM", "Error while posting new thread: "+e.getLocalizedMessage());
            if (listener != null) {
                listener.onReceptionFailed("Remote url malformed: "+e.getMessage(), DataSource.WEB);
            }
        }
    }

    /**
     * Same token-then-post order as createThread: the refreshed token is stored on the user before
     * doPostAnswer builds the header from it.
     */
    public static void postAnswer(@NonNull final Context context, @Nullable final User user,
                                  @NonNull final Thread thread, @Nullable final Response answeredResponse,
                                  String responseBody, Bitmap attachedPhoto,
                                  ModelPhpReceptionListener<Response> listener) {
        if (user == null) {
            doPostAnswer(context, null, thread, answeredResponse, responseBody, attachedPhoto, listener);
        } else {
            AccessTokenWS.getUserAccessToken(context, user, new AccessTokenWS.OnTokenReadyListener() {
                @Override
                public void onTokenReady(AccessToken accessToken) {
                    user.setAccessToken(accessToken);
                    doPostAnswer(context, user, thread, answeredResponse, responseBody, attachedPhoto, listener);
                }

                @Override
                public void onTokenRefreshFailed(String errorMessage) {
                    // A failed token refresh ends the call without posting, and the listener gets
                    // the error text.
                    Log.e("AUFCOM", "Error while posting new thread : " + errorMessage);
                    if (listener != null) {
                        listener.onReceptionFailed(errorMessage, DataSource.WEB);
                    }
                }
            });
        }
    }

    /**
     * Posts an answer to the thread whose id is in the URL; its callbacks follow doCreateThread's
     * rules, including null on a parse error.
     */
    private static void doPostAnswer(@NonNull final Context context,
                                     @Nullable final User user,
                                     @NonNull final Thread thread, @Nullable final Response answeredResponse,
                                     String responseBody, Bitmap attachedPhoto,
                                     ModelPhpReceptionListener<Response> listener) {
        final String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        String url = domain + "reloaded/api/forums/response/" + thread.getThreadId();
        try {
            HashMap<String, String> headers = new HashMap<String, String>(1);
            if (user != null) {
                String auth = ((user.getAccessToken().getTokenType() == null) ? "" : (user.getAccessToken().getTokenType().trim() + " ")) + user.getAccessToken().getAccessToken();
                headers.put("Authorization", auth);
            }
            HashMap<String, Object> postContents = new HashMap<String, Object>();
            postContents.put("message", responseBody);
            // Sent as the same literal on every answer.
            postContents.put("sourceId", "aufniphfrsas");
            // Sent only when replying to a specific response; otherwise the field is left out of
            // the body.
            if (answeredResponse != null) {
                postContents.put("parentResponseId", answeredResponse.getResponseId());
            }
            // Every answer also asks to add the thread to the poster's favorites.
            postContents.put("addToFavorite", true);

            UrlConnectionHelper.postPhp(context, url, headers, postContents, attachedPhoto, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String resultData, String url) {
                    // As with new threads, a null body or a missing listener means no callback at
                    // all.
                    if (listener != null && resultData != null) {
                        try {
                            // The parser gets the context and the answered thread, so the created
                            // response can be built against that thread.
                            Response responseCreated = ResponseJsonParser.parseResponseResult(context, resultData, thread);
                            listener.onReceptionCompleted(responseCreated, DataSource.WEB);
                        } catch (ModelJsonParserException e) {
                            Log.e("AUFCOM", "Error while parsing returned response: "+e.getLocalizedMessage());
                            // A parse error reaches the listener as a completed null response, not
                            // as a failure.
                            listener.onReceptionCompleted(null, DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String errorData, int statusCode, String url) {
                    Log.e("AUFCOM", "Error while posting new thread : " + errorData);
                    if (listener != null) {
                        listener.onReceptionFailed(errorData, DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException e) {
            Log.e("AUFCOM","Error while posting new thread : "+e.getLocalizedMessage());
            if (listener != null) {
                // This message differs from the logged one, and the listener gets only this text.
                listener.onReceptionFailed("Error while creating response: "+e.getLocalizedMessage(), DataSource.WEB);
            }
        }
    }
}
