/*
 * Talks to the private-message thread endpoints on the current country's secure domain to count
 * unread threads, fetch a page of threads, start a thread with one recipient, and delete a thread.
 * Each public method checks its inputs and builds the URL. If the user's access token has expired,
 * it asks AccessTokenWS to refresh it and calls its private do-method from the refresh callback;
 * otherwise it calls the do-method directly. Each do-method checks its inputs again, builds the
 * Authorization header from the token and hands the request to UrlConnectionHelper. That helper's
 * callback parses the JSON reply, updates the DAOs held by the application and reports to the
 * caller's listener with DataSource.WEB.
 */
package com.calvifen.community.model.webservice.privatemessage;

import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.UrlConnectionHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.connection.listener.UrlConnectionHelperListener;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.MessageThread;
import com.calvifen.community.model.entity.privatemessage.MessageThreadUser;
import com.calvifen.community.model.entity.user.AccessToken;
import com.calvifen.community.model.exception.ModelJsonParserException;
import com.calvifen.community.model.webservice.parser.LinkInfoParser;
import com.calvifen.community.model.webservice.parser.privatemessage.MessageJsonParser;
import com.calvifen.community.model.webservice.parser.privatemessage.MessageThreadJsonParser;
import com.calvifen.community.model.webservice.user.AccessTokenWS;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and constants, so it keeps no per-instance state. The state it shares
 * is the application's DAOs and the user's AccessToken. The do-methods read user.getAccessToken()
 * again after a refresh, so they see whatever token the refresh left on the user.
 */
public class MessageThreadWS {

    /**
     * These three keys form the JSON body that doCreateThread builds. Despite the PUT prefix, that
     * body is sent with UrlConnectionHelper.post.
     */
    private static final String PUT_RECIPIENTS_PARAM_KEY = "recipients";
    private static final String PUT_SUBJECT_PARAM_KEY = "subject";
    private static final String PUT_MESSAGE_PARAM_KEY = "message";
    
    /**
     * Substrings looked for in the server's error message when thread creation fails with HTTP
     * 400, used to pick which localized message to show. String.contains is case-sensitive, so the
     * casing must match the server text exactly.
     */
    private static final String POST_ALREAD_POSTED_MESSAGE = "already";
    private static final String POST_BLACKLIST_MESSAGE = "want to receive";

    /**
     * Counts unread threads by fetching only the first page (page=1), so threads on later pages
     * are never counted. The count reaches the listener as an Integer through
     * onReceptionCompleted, with a null SmartInfo.
     */
    public static void getNbUnreadMessageThread(final AufApplication application, final User user, final ModelReceptionListener listener) {
        String domain = CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
        // Locale.US keeps the page number in ASCII digits whatever the device locale, so the URL
        // ends in "...private-messages/thread?page=1".
        final String url = domain + "reloaded/api/private-messages/thread?" + String.format(Locale.US, "page=%1$d", 1);

        // The user and token are checked before isExpired() is called on the token, since a null
        // token would throw there.
        if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to retrieve thread list");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to retrieve thread list", DataSource.WEB);
            }
            return;
        }

        // Refresh access token if needed
        if (user.getAccessToken().isExpired()) {
            // The request is deferred into the refresh callback. If the refresh fails, its error
            // text goes to the listener unchanged and no request is sent.
            Log.i("AUFCOM", "Access token has expired. Try to refresh it");
            AccessTokenWS.refreshAccessToken(application, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    Log.i("AUFCOM", "Refrech access token did complete with success");
                    // The do-method checks the token again. If the refresh left an expired token
                    // on the user, the listener receives "Access Token is expired." instead of a
                    // second refresh.
                    doGetNbUnreadMessageThread(application, url, user, listener);
                }

                @Override
                public void onReceptionFailed(String receptionError, DataSource dataSource) {
                    Log.e("AUFCOM", "Failed to refresh access token.");
                    if (listener != null) {
                        listener.onReceptionFailed(receptionError, DataSource.WEB);
                    }
                }
            });
        } else {
            doGetNbUnreadMessageThread(application, url, user, listener);
        }
    }

    /**
     * Performs the authenticated GET for the unread count. It repeats the caller's checks because
     * it is also reached from the refresh callback, after the token may have changed.
     */
    private static void doGetNbUnreadMessageThread(final AufApplication application, final String url, final User user, final ModelReceptionListener listener) {
        if (url == null) {
            Log.e("AUFCOM", "No url provided. Impossible to contact remote server.");
            if (listener != null) {
                listener.onReceptionFailed("No url provided. Impossible to contact remote server.", DataSource.WEB);
            }
            return;
        }

        if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to retrieve thread list");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to retrieve thread list", DataSource.WEB);
            }
            return;
        }

        // Here an expired token is a hard failure and never triggers another refresh, so a token
        // that refreshes into an expired state cannot loop.
        if (user.getAccessToken().isExpired()) {
            Log.e("AUFCOM", "Ho nooooo.. The access token is expired... Can't do this f*****g request");
            if (listener != null) {
                listener.onReceptionFailed("Access Token is expired.", DataSource.WEB);
            }
            return;
        }

        try {
            AccessToken aToken = user.getAccessToken();

            // Prepare headers
            HashMap<String, String> headerMap = new HashMap<>();

            // The header is the trimmed token type, one space, then the token. For type " Bearer"
            // and token "abc" this gives "Bearer abc"; a null type gives just "abc".
            String headerValue = aToken.getTokenType() == null ? "" : aToken.getTokenType().trim() + " ";
            headerValue += aToken.getAccessToken();

            headerMap.put("Authorization", headerValue);
            headerMap.put("Accept", "application/json");

            // UrlConnectionHelper.get takes the header map and reports through one of the two
            // callbacks below. It is the only call in this try block that can throw
            // MalformedURLException.
            UrlConnectionHelper.get(application, url, headerMap, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String urlUsed) {
                    Log.i("AUFCOM", "result = " + result);
                    try {
                        // A result whose text equals "409" is treated as having no threads:
                        // success is reported with a count of 0 and nothing is parsed.
                        if (result.equals(""+HttpURLConnection.HTTP_CONFLICT)){
                            Log.i("AUFCOM", "The server returned empty infos throught 409 http code");
                            if (listener != null) {
                                listener.onReceptionCompleted(0, null, DataSource.WEB);
                            }
                            return;
                        }
                        // Parse result to retrieve MessageThread object

                        List<MessageThread> parsedMessageList = MessageThreadJsonParser.parseMessageThreadList(result, user);
                        // Counts the parsed threads whose isRead() is false. For example, three
                        // threads with read flags true, false and false give nbUnread = 2.
                        int nbUnread = 0;
                        for (MessageThread messageThread : parsedMessageList) {
                            if(!messageThread.isRead()){
                                nbUnread+=1;
                            }
                        }
                        if (listener != null) {
                            if (parsedMessageList == null) {
                                listener.onReceptionFailed("Error while parsing data result.", DataSource.WEB);
                            } else {
                                listener.onReceptionCompleted(nbUnread, null, DataSource.WEB);
                            }
                        }
                    } catch (ModelJsonParserException jsonParseException) {
                        // A parse exception produces the same failure text that the null-list
                        // branch above sends.
                        Log.e("AUFCOM", "Error while parsing data result.");
                        if (listener != null) {
                            listener.onReceptionFailed("Error while parsing data result.", DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String errorMessage, int httpErrorCode, String urlUsed) {
                    // The server's error text and HTTP code are only logged. The listener gets a
                    // fixed generic message whatever the failure was.
                    Log.e("AUFCOM", "Error while retrieving message thread list: " + errorMessage);
                    if (listener != null) {
                        listener.onReceptionFailed("Error: Impossible to retrieve data from remote server", DataSource.WEB);
                    }
                }
            });

        } catch (MalformedURLException malformedUrlException) {
            // Both the log line and the listener get the exception's own message here, unlike the
            // create path, which shows a localized string.
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Remote url malformed: " + malformedUrlException.getMessage(), DataSource.WEB);
            }
        }
    }

    /**
     * Fetches one page of threads, stores each thread and its participants locally, and then gives
     * the list to the listener. pageNumber goes straight into the query, so 3 gives
     * "...thread?page=3".
     */
    public static void getMessageThreadList(final AufApplication application, final User user, final int pageNumber, final ModelPhpReceptionListener<List<MessageThread>> listener) {
        String domain = CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
        final String url = domain + "reloaded/api/private-messages/thread?" + String.format(Locale.US, "page=%1$d", pageNumber);

        if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to retrieve thread list");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to retrieve thread list", DataSource.WEB);
            }
            return;
        }

        // Refresh access token if needed
        if (user.getAccessToken().isExpired()) {
            // Same refresh-then-request order as getNbUnreadMessageThread. The difference is that
            // the listener is typed for List<MessageThread> and can also receive paging info.
            Log.i("AUFCOM", "Access token has expired. Try to refresh it");
            AccessTokenWS.refreshAccessToken(application, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    Log.i("AUFCOM", "Refrech access token did complete with success");
                    doGetMessageThreadList(application, url, user, listener);
                }

                @Override
                public void onReceptionFailed(String receptionError, DataSource dataSource) {
                    Log.e("AUFCOM", "Failed to refresh access token.");
                    if (listener != null) {
                        listener.onReceptionFailed(receptionError, DataSource.WEB);
                    }
                }
            });
        } else {
            doGetMessageThreadList(application, url, user, listener);
        }
    }

    /**
     * Performs the authenticated GET for one page of threads. It repeats the caller's checks for
     * the same reason as doGetNbUnreadMessageThread.
     */
    private static void doGetMessageThreadList(final AufApplication application, final String url, final User user, final ModelPhpReceptionListener<List<MessageThread>> listener) {
        if (url == null) {
            Log.e("AUFCOM", "No url provided. Impossible to contact remote server.");
            if (listener != null) {
                listener.onReceptionFailed("No url provided. Impossible to contact remote server.", DataSource.WEB);
            }
            return;
        }

        if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to retrieve thread list");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to retrieve thread list", DataSource.WEB);
            }
            return;
        }

        // An expired token at this point means the refresh did not produce a usable token, so the
        // request is abandoned rather than sent without valid authorization.
        if (user.getAccessToken().isExpired()) {
            Log.e("AUFCOM", "Ho nooooo.. The access token is expired... Can't do this f*****g request");
            if (listener != null) {
                listener.onReceptionFailed("Access Token is expired.", DataSource.WEB);
            }
            return;
        }

        try {
            AccessToken aToken = user.getAccessToken();

            // Prepare headers
            HashMap<String, String> headerMap = new HashMap<String, String>();

            // Builds the same "type token" Authorization value as the unread-count request.
            String headerValue = aToken.getTokenType() == null ? "" : aToken.getTokenType().trim() + " ";
            headerValue += aToken.getAccessToken();

            headerMap.put("Authorization", headerValue);
            headerMap.put("Accept", "application/json");

            UrlConnectionHelper.get(application, url, headerMap, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String urlUsed) {
                    Log.i("AUFCOM", "result = " + result);
                    try {
                        // A "409" result means there are no threads. onReceptionCompleted gets a
                        // null list rather than an empty one, and onLinkInfoReady is not called.
                        if (result.equals(""+HttpURLConnection.HTTP_CONFLICT)){
                            Log.i("AUFCOM", "The server returned empty infos throught 409 http code");
                            if (listener != null) {
                                listener.onReceptionCompleted(null, DataSource.WEB);
                            }
                            return;
                        }
                        // Parse result to retrieve MessageThread object
                        List<MessageThread> parsedMessageList = MessageThreadJsonParser.parseMessageThreadList(result, user);

                        // For each thread, the participants are written first, then the missing
                        // join rows, then the thread itself. A SQLException at any of these steps
                        // skips the rest of that thread but not the threads after it.
                        for (MessageThread parsedMessageThread : parsedMessageList) {
                            // The stored join rows for this thread are loaded once, before any are
                            // added. List.contains compares the new row with them through
                            // MessageThreadUser.equals.
                            List<MessageThreadUser> messageThreadUserList = application.messageThreadUserDao.queryForMessageThread(parsedMessageThread);

                            try {
                                for (User parsedUser : parsedMessageThread.getUsers()) {
                                    application.userDao.createOrUpdate(parsedUser);

                                    // A fresh join row is built for every participant. Whether it
                                    // gets written depends only on the contains check against the
                                    // rows loaded above.
                                    MessageThreadUser messageThreadUser = new MessageThreadUser();
                                    messageThreadUser.setMessageThread(parsedMessageThread);
                                    messageThreadUser.setUser(parsedUser);

                                    if(!messageThreadUserList.contains(messageThreadUser)) {
                                        // On verifie que ce ne soit pas déjà present en base
                                        application.messageThreadUserDao.createOrUpdate(messageThreadUser);
                                    }
                                }

                                // The thread row is written last, after all its participants and
                                // join rows.
                                application.messageThreadDao.createOrUpdate(parsedMessageThread);
                            } catch (SQLException e) {
                                // Database errors are only logged. The thread stays in
                                // parsedMessageList and still reaches the listener.
                                Log.d("AUFCOM","Error while creating/updating message thread : " + parsedMessageThread.getIdenfifier());
                            }
                        }
                        if (listener != null) {
                            // Paging data is delivered before the list, as in MessageWS.getMessages.
                            LinkInfo linkInfo = LinkInfoParser.parseLinkInfoResult(result);
                            if (linkInfo != null) {
                                listener.onLinkInfoReady(linkInfo);
                            }
                            if (parsedMessageList == null) {
                                listener.onReceptionFailed("Error while parsing data result.", DataSource.WEB);
                            } else {
                                listener.onReceptionCompleted(parsedMessageList, DataSource.WEB);
                            }
                        }
                    } catch (ModelJsonParserException jsonParseException) {
                        Log.e("AUFCOM", "Error while parsing data result.");
                        if (listener != null) {
                            listener.onReceptionFailed("Error while parsing data result.", DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String errorMessage, int httpErrorCode, String urlUsed) {
                    // As with the unread count, only a generic message reaches the listener and
                    // the HTTP code is dropped.
                    Log.e("AUFCOM", "Error while retrieving message thread list: " + errorMessage);
                    if (listener != null) {
                        listener.onReceptionFailed("Error: Impossible to retrieve data from remote server", DataSource.WEB);
                    }
                }
            });

        } catch (MalformedURLException malformedUrlException) {
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Remote url malformed: " + malformedUrlException.getMessage(), DataSource.WEB);
            }
        }
    }

    /**
     * Starts a thread with exactly one recipient, using title as the subject and content as the
     * first message. On success the listener receives the new MessageThread. A null application or
     * an empty recipient only logs and returns, before the listener is used.
     */
    public static void createThread(final AufApplication application, final User user, final String recipient, final String title, final String content, final ModelReceptionListener listener) {
        // The application is checked first because the country lookup and the string resources
        // below both go through it.
        if (application == null) {
            Log.e("AUFCOM", "No application instance provided. Won't create that thread....");
            return;
        }

        if (recipient == null || recipient.isEmpty()) {
            Log.e("AUFCOM", "No recipient provided. The message will lost");
            return;
        }

        if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to create thread");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to create thread", DataSource.WEB);
            }

            return;
        }

        // Calculate url
        String domain = CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
        // The URL has no page parameter, because the POST goes to the thread collection itself.
        final String url = domain + "reloaded/api/private-messages/thread";

        // Refresh access token if needed
        if (user.getAccessToken().isExpired()) {
            Log.i("AUFCOM", "Access token has expired. Try to refresh it");
            AccessTokenWS.refreshAccessToken(application, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    Log.i("AUFCOM", "Refrech access token did complete with success");
                    doCreateThread(application, url, user, recipient, title, content, listener);
                }

                @Override
                public void onReceptionFailed(String receptionError, DataSource dataSource) {
                    Log.e("AUFCOM", "Failed to refresh access token.");
                    if (listener != null) {
                        // Unlike the listing and delete methods, a refresh failure here reaches
                        // the listener as the localized internal_error string instead of the
                        // refresh's own error text.
                        listener.onReceptionFailed(application.getString(R.string.internal_error), DataSource.WEB);
                    }
                }
            });
        } else {
            doCreateThread(application, url, user, recipient, title, content, listener);
        }
    }

    /**
     * Sends the POST that creates the thread and turns its result or error into what the listener
     * receives. It repeats the caller's checks because it is also reached from the refresh
     * callback.
     */
    private static void doCreateThread(final AufApplication application, final String url, final User user, final String recipient, final String title, final String content, final ModelReceptionListener listener) {
        if (url == null) {
            Log.e("AUFCOM", "No url provided. Impossible to contact remote server.");
            if (listener != null) {
                listener.onReceptionFailed("No url provided. Impossible to contact remote server.", DataSource.WEB);
            }
            return;
        }

        if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to retrieve thread list");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to retrieve thread list", DataSource.WEB);
            }
            return;
        }

        if (user.getAccessToken().isExpired()) {
            Log.e("AUFCOM", "Ho nooooo.. The access token is expired... Can't do this f*****g request");
            if (listener != null) {
                listener.onReceptionFailed("Access Token is expired.", DataSource.WEB);
            }
            return;
        }

        // The recipient is checked again because this method can be reached directly from the
        // refresh callback. An empty recipient is rejected the same way as in createThread.
        if (recipient == null || recipient.isEmpty()) {
            Log.e("AUFCOM", "No recipient provided. The message will lost");
            return;
        }

        try {
            AccessToken aToken = user.getAccessToken();

            // Prepare headers
            HashMap<String, String> headerMap = new HashMap<String, String>();

            String headerValue = aToken.getTokenType() == null ? "" : aToken.getTokenType().trim() + " ";
            headerValue += aToken.getAccessToken();

            headerMap.put("Authorization", headerValue);
            headerMap.put("Accept", "application/json");
            // Content-Type is set only on this request, because it is the only one in this class
            // that sends a JSON body.
            headerMap.put("Content-Type", "application/json");

            // Prepare params
            JSONObject jsonParams;
            // For recipient "user42" the body becomes {"subject": title, "message": content,
            // "recipients": ["user42"]}. With org.json, a null title or content removes that key
            // instead of sending a JSON null.
            try {
                jsonParams = new JSONObject();
                jsonParams.put(PUT_SUBJECT_PARAM_KEY, title);
                jsonParams.put(PUT_MESSAGE_PARAM_KEY, content);

                JSONArray jsonArrayRecipients = new JSONArray();
                jsonArrayRecipients.put(recipient);
                jsonParams.put(PUT_RECIPIENTS_PARAM_KEY, jsonArrayRecipients);

            } catch (JSONException jsonException) {
                Log.e("AUFCOM", "Error while adding data to the json put data");
                if (listener != null) {
                    listener.onReceptionFailed("Error while adding data to the json put data", DataSource.WEB);
                }

                return;
            }

            // The JSON object goes to UrlConnectionHelper.post along with the headers. The result
            // text in the callback is the server's reply to the creation.
            UrlConnectionHelper.post(application, url, headerMap, jsonParams, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String urlUsed) {
                    Log.i("AUFCOM", "result = " + result);
                    // The reply is parsed and stored only when a listener is present. With no
                    // listener it is logged and nothing else happens.
                    if (listener != null) {
                        try {
                            MessageThread newMessageThread = MessageThreadJsonParser.parseMessageThread(result, user);
                            try {
                                application.messageThreadDao.createOrUpdate(newMessageThread);
                            } catch (SQLException e) {
                                Log.d("AUFCOM","Error while creating/updating message thread : " + newMessageThread.getIdenfifier());
                            }
                            if (newMessageThread != null) {
                                // Returning here keeps the success path from also reaching the
                                // failure call below.
                                listener.onReceptionCompleted(newMessageThread, null, DataSource.WEB);
                                return;
                            }
                        } catch (ModelJsonParserException e) {
                            Log.e("AUFCOM", "Error while parsing JSON message thread result");
                        }

                        // Reached when parsing throws or returns null. The listener gets
                        // internal_error and the parse details stay in the log.
                        listener.onReceptionFailed(application.getString(R.string.internal_error), DataSource.WEB);
                    }
                }

                @Override
                public void onConnectionFailed(String errorMessage, int httpErrorCode, String urlUsed) {
                    Log.e("AUFCOM", "Error while retrieving message thread list: " + errorMessage);
                    // The error body is parsed for its JSON message. Only an HTTP 400 changes the
                    // text shown; every other status shows internal_error.
                    String jsonErrorMessage = MessageJsonParser.parseErrorMessage(errorMessage);
                    String messageToDisplay = application.getString(R.string.internal_error);

                    if (httpErrorCode == HttpURLConnection.HTTP_BAD_REQUEST){
                        // Checks run in order, so a 400 message containing "already" gives the
                        // already-posted text even if it also contains "want to receive". A
                        // message containing only "want to receive" gives the blacklist text, and
                        // any other 400 message gives the antispam text.
                        if(jsonErrorMessage.contains(POST_ALREAD_POSTED_MESSAGE)){
                            messageToDisplay = application.getString(R.string.private_message_message_deja_poste);
                        } else if(jsonErrorMessage.contains(POST_BLACKLIST_MESSAGE)) {
                            messageToDisplay = application.getString(R.string.private_message_user_blacklist_error);
                        }else {
                            messageToDisplay =  application.getString(R.string.private_message_antispam_message);
                        }
                    }

                    if (listener != null) {
                        listener.onReceptionFailed(messageToDisplay, DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException malformedUrlException) {
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                // The raw exception text goes only to the log; the listener receives
                // internal_error.
                listener.onReceptionFailed(application.getString(R.string.internal_error), DataSource.WEB);
            }
        }
    }

    /**
     * Deletes one thread on the server and then from the local thread table. A null application or
     * thread only logs and returns, before the listener is used.
     */
    public static void deleteThread(final AufApplication application, final User user, final MessageThread messageThread, final ModelReceptionListener listener) {
        if (application == null) {
            Log.e("AUFCOM", "No application instance provided. Won't delete that thread....");
            return;
        }

        if (messageThread == null) {
            Log.e("AUFCOM", "No thread provided. Am I supposed to delete a random thread ?");
            return;
        }

        if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to delete thread");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to delete thread", DataSource.WEB);
            }

            return;
        }

        // Calculate url
        String domain = CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
        // The thread's identifier is appended to the path, so identifier 57 gives
        // "...private-messages/thread/57".
        final String url = domain + "reloaded/api/private-messages/thread/" + messageThread.getIdenfifier();

        // Refresh access token if needed
        if (user.getAccessToken().isExpired()) {
            Log.i("AUFCOM", "Access token has expired. Try to refresh it");
            // Same refresh-then-request order as the other public methods. A refresh failure
            // passes its own error text to the listener.
            AccessTokenWS.refreshAccessToken(application, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    Log.i("AUFCOM", "Refrech access token did complete with success");
                    doDeleteThread(application, url, user, messageThread, listener);
                }

                @Override
                public void onReceptionFailed(String receptionError, DataSource dataSource) {
                    Log.e("AUFCOM", "Failed to refresh access token.");
                    if (listener != null) {
                        listener.onReceptionFailed(receptionError, DataSource.WEB);
                    }
                }
            });
        } else {
            doDeleteThread(application, url, user, messageThread, listener);
        }
    }

    /**
     * Sends the DELETE and then removes the thread locally. It repeats the caller's checks because
     * it is also reached from the refresh callback.
     */
    private static void doDeleteThread(final AufApplication application, final String url, final User user, final MessageThread messageThread, final ModelReceptionListener listener) {
        if (url == null) {
            Log.e("AUFCOM", "No url provided. Impossible to contact remote server.");
            if (listener != null) {
                listener.onReceptionFailed("No url provided. Impossible to contact remote server.", DataSource.WEB);
            }
            return;
        }

        if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to retrieve thread list");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to retrieve thread list", DataSource.WEB);
            }
            return;
        }

        if (user.getAccessToken().isExpired()) {
            Log.e("AUFCOM", "Ho nooooo.. The access token is expired... Can't do this f*****g request");
            if (listener != null) {
                listener.onReceptionFailed("Access Token is expired.", DataSource.WEB);
            }
            return;
        }

        // This check comes after the token checks, so a null thread with an expired token reports
        // the token failure instead.
        if (messageThread == null) {
            Log.e("AUFCOM", "No thread provided. Am I supposed to delete a random thread ?");
            return;
        }

        try {
            AccessToken aToken = user.getAccessToken();

            // Prepare headers
            HashMap<String, String> headerMap = new HashMap<String, String>();

            String headerValue = aToken.getTokenType() == null ? "" : aToken.getTokenType().trim() + " ";
            headerValue += aToken.getAccessToken();

            headerMap.put("Authorization", headerValue);
            headerMap.put("Accept", "application/json");

            // The delete request carries only the Authorization and Accept headers.
            UrlConnectionHelper.delete(application, url, headerMap, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String urlUsed) {
                    try {
                        // The local row is removed only after the server has accepted the DELETE,
                        // and the reply body is ignored. A local SQLException is logged, and
                        // success is still reported.
                        application.messageThreadDao.delete(messageThread);
                    } catch (SQLException e) {
                        Log.d("AUFCOM", "Error while removing message thread : " + messageThread.getIdenfifier());
                    }

                    if (listener != null) {
                        // Success carries no payload: both the received object and the SmartInfo
                        // are null.
                        listener.onReceptionCompleted(null, null, DataSource.WEB);
                    }
                }

                @Override
                public void onConnectionFailed(String errorMessage, int httpErrorCode, String urlUsed) {
                    Log.e("AUFCOM", "Error while retrieving message thread list: " + errorMessage);
                    if (listener != null) {
                        // A server refusal leaves the local thread in place and gives the listener
                        // only the generic message.
                        listener.onReceptionFailed("Error: Impossible to retrieve data from remote server", DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException malformedUrlException) {
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                // The exception message is passed on as in the listing methods, not replaced by a
                // localized string.
                listener.onReceptionFailed("Remote url malformed: " + malformedUrlException.getMessage(), DataSource.WEB);
            }
        }
    }
}
