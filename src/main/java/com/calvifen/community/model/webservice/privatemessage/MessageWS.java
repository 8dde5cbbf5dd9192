/*
 * Wraps the server's private-message endpoints so the app can fetch one page of a thread's
 * messages, post a reply, mark a message as read and delete one or several messages. Each public
 * entry point checks its arguments, reporting any problem through the listener's
 * onReceptionFailed, and builds the request URL from the current country's secure base URL, the
 * fixed path "reloaded/api/private-messages/message/" and the thread identifier. When the user's
 * access token has expired, it first calls AccessTokenWS.refreshAccessToken and only continues
 * from that call's success callback. A private or helper worker then builds the Authorization
 * header, sends the request through UrlConnectionHelper and turns the response into messageDao or
 * messageThreadDao writes plus a listener callback. Outcomes are reported only through listener
 * callbacks, never through return values.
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
import com.calvifen.community.model.entity.privatemessage.Message;
import com.calvifen.community.model.entity.privatemessage.MessageThread;
import com.calvifen.community.model.entity.user.AccessToken;
import com.calvifen.community.model.exception.ModelJsonParserException;
import com.calvifen.community.model.webservice.parser.LinkInfoParser;
import com.calvifen.community.model.webservice.parser.privatemessage.MessageJsonParser;
import com.calvifen.community.model.webservice.user.AccessTokenWS;

import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages Web Service.
 */
public class MessageWS {

    /**
     * Substring looked for in the parsed error text of a failed post. It is only checked when the
     * response code equals ERROR_TIME_CODE, and it selects the "already posted" user message.
     */
    private static final String POST_ALREAD_POSTED_MESSAGE = "already";
    /**
     * Second substring checked on a failed post, only when the first one did not match. It selects
     * the blacklist user message.
     */
    private static final String POST_BLACKLIST_MESSAGE = "want to receive";
    /**
     * Key under which the reply body, with newlines converted, goes into the post parameters.
     */
    private static final String POST_MESSAGE_PARAM_KEY = "message";
    /**
     * JSON key sent with value 1 in the PATCH body that acknowledges a message as read.
     */
    private static final String POST_READ_PARAM_KEY = "read";
    /**
     * Key under which the reply subject, never null, goes into the post parameters.
     */
    private static final String POST_SUBJECT_PARAM_KEY = "subject";
    /**
     * HTTP status that makes postAnswer's failure handler classify the server error text. Any
     * other status keeps the generic internal error string.
     */
    private static final int ERROR_TIME_CODE = 400;

    /**
     * Get a list of messages from a thread.
     * @param application The application instance.
     * @param user Current user.
     * @param messageThread The given message thread.
     * @param page Page to retrieve.
     * @param listener The callback.
     */
    public static void getMessages(final AufApplication application, final User user,
                                   final MessageThread messageThread, final int page,
                                   final ModelPhpReceptionListener<List<Message>> listener) {

        // Validation runs in order: the thread first, then the user and its token. Each failure
        // logs, notifies the listener if there is one and sends no request.
        if (messageThread == null) {
            Log.e("AUFCOM", "No message thread provided. Impossible to retrieve message list.");
            if (listener != null) {
                listener.onReceptionFailed("No message thread provided. Impossible to retrieve message list.", DataSource.WEB);
            }
        } else if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to retrieve messages list");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to retrieve messages list", DataSource.WEB);
            }
        } else {
            final String domain =
                    CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
            final String url =  domain + "reloaded/api/private-messages/message/" + messageThread.getIdenfifier() + "?" + String.format(Locale.US, "page=%1$d", page);
            // The URL is built before any refresh, so the refresh callbacks reuse it unchanged.
            if (user.getAccessToken().isExpired()) {
                Log.i("AUFCOM", "Access token has expired. Try to refresh it");
                AccessTokenWS.refreshAccessToken(application, user, new ModelReceptionListener() {

                    @Override
                    public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                        Log.i("AUFCOM", "Refrech access token did complete with success");
                        // doGetMessages checks expiry again and fails with "Access Token is
                        // expired." if the user's token still reports expired after this refresh.
                        doGetMessages(application, url, user, messageThread, listener);
                    }

                    @Override
                    public void onReceptionFailed(String error, DataSource dataSource) {
                        Log.e("AUFCOM", "Failed to refresh access token.");
                        if (listener != null) {
                            // The refresh error text is passed on unchanged, tagged as a web
                            // source.
                            listener.onReceptionFailed(error, DataSource.WEB);
                        }
                    }
                });
            } else {
                doGetMessages(application, url, user, messageThread, listener);
            }

        }
    }

    /**
     * Worker reached directly or from the refresh callback. It re-validates the user and token,
     * and an expired token here ends in failure instead of another refresh, so the two methods
     * cannot loop.
     */
    private static void doGetMessages(final AufApplication application, final String url, final User user,
                                      final MessageThread messageThread,
                                      final ModelPhpReceptionListener<List<Message>> listener){

        if (url == null) {
            Log.e("AUFCOM", "No url provided. Impossible to contact remote server.");
            if (listener != null) {
                listener.onReceptionFailed("No url provided. Impossible to contact remote server.", DataSource.WEB);
            }
        } else if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to retrieve messages list");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to retrieve messages list", DataSource.WEB);
            }
        } else if (user.getAccessToken().isExpired()) {
            Log.e("AUFCOM", "Ho nooooo.. The access token is expired... Can't do this f*****g request");
            if (listener != null) {
                listener.onReceptionFailed("Access Token is expired.", DataSource.WEB);
            }
        } else {
            try {
                final AccessToken accessToken = user.getAccessToken();
                HashMap<String, String> headers = new HashMap<>();

                // The token type is trimmed and followed by one space, then the token value.
                // Example: type " Bearer " and token "abc" give "Bearer abc". A null type gives
                // just "abc".
                String authorization = (accessToken.getTokenType() == null ? "" : accessToken.getTokenType().trim() + " ") + accessToken.getAccessToken();
                headers.put("Authorization", authorization);
                headers.put("Accept", "application/json");

                // A MalformedURLException raised by this call is caught below and reported to the
                // listener. Response handling happens only in the callbacks.
                UrlConnectionHelper.get(application, url, headers, new UrlConnectionHelperListener() {

                    @Override
                    public void onConnectionFinished(String result, String url) {

                        try {
                            // An empty body or the literal text "409" counts as an empty page. The
                            // listener gets an empty list, and no parsing, database write or link
                            // info takes place. Because the listener null test is part of the
                            // condition, with no listener the body goes on to the parser.
                            if ((result.isEmpty() || result.equals("409")) && listener != null) {
                                listener.onReceptionCompleted(new ArrayList<Message>(), DataSource.WEB);
                                return;
                            }
                            // The thread is passed to the parser along with the raw response. A
                            // null result means the data could not be parsed and is handled below.
                            List<Message> messageList = MessageJsonParser.parseMessageList(result, messageThread);
                            if (messageList != null && messageList.size() > 0) {
                                // Each parsed message is stored with createOrUpdate. A SQL error
                                // on one message is only logged, so the remaining messages are
                                // still stored and the listener is still called.
                                for (Message message : messageList) {
                                    try {
                                        application.messageDao.createOrUpdate(message);
                                    } catch (SQLException e) {
                                        Log.d("AUFCOM", "Error while inserting message in the database", e);
                                    }
                                }
                            }
                            if (listener != null) {
                                // Link info is parsed from the same raw response and delivered
                                // before the list callback, so a listener sees it first. Nothing
                                // is sent when the parser returns null.
                                LinkInfo linkInfo = LinkInfoParser.parseLinkInfoResult(result);
                                if (linkInfo != null) {
                                    listener.onLinkInfoReady(linkInfo);
                                }
                                // Only a null list is a failure. An empty, non-null list is passed
                                // to onReceptionCompleted as a success.
                                if (messageList == null) {
                                    listener.onReceptionFailed("Error while parsing data result." , DataSource.WEB);
                                } else {
                                    listener.onReceptionCompleted(messageList, DataSource.WEB);
                                }
                            }
                        } catch (ModelJsonParserException e) {
                            // Either parser can throw this exception. The listener then gets a
                            // generic parse-error message instead of the exception.
                            Log.e("AUFCOM", "Error while parsing data result");
                            if (listener != null) {
                                listener.onReceptionFailed("Error while parsing data result.", DataSource.WEB);
                            }
                        }
                    }

                    @Override
                    public void onConnectionFailed(String error, int responseCode, String url) {
                        // The server's error text is only logged. The listener receives a fixed
                        // message, and the response code is not used.
                        Log.e("AUFCOM", "Error while retrieving message  list: " + error);
                        if (listener != null) {
                            listener.onReceptionFailed("Error: Impossible to retrieve data from remote server", DataSource.WEB);
                        }
                    }
                });
            } catch (MalformedURLException malformedUrlException) {
                // The exception message goes both to the log and to the listener.
                Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
                if (listener != null) {
                    listener.onReceptionFailed("Remote url malformed: " + malformedUrlException.getMessage(), DataSource.WEB);
                }
            }
        }
    }

    /**
     * Post an answer for a given thread.
     * @param application The application instance.
     * @param user Current user.
     * @param messageThread The given thread.
     * @param subject Subject of the post message.
     * @param message Body of the post message.
     * @param listener The callback.
     */
    public static void postAnswer(final AufApplication application, final User user,
                                  final MessageThread messageThread,
                                  String subject, String message,
                                  final ModelReceptionListener listener) {

        // Checks run in order (application, user and token, thread), and each one returns early
        // after notifying the listener. No URL is built until all three pass.
        if (application == null) {
            Log.e("AUFCOM", "Error application instance not provided");
            if (listener != null) {
                listener.onReceptionFailed("Error application instance not provided", DataSource.WEB);
            }
            return;
        }

        if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "Error user not provided or no access token");
            if (listener != null) {
                listener.onReceptionFailed("Error user not provided or no access token", DataSource.WEB);
            }
            return;
        }

        if (messageThread == null) {
            Log.e("AUFCOM", "Error thread provided");
            if (listener != null) {
                listener.onReceptionFailed("Error thread provided", DataSource.WEB);
            }
            return;
        }

        // A null subject is sent as an empty string, so the parameter map never holds null for it.
        final String finalSubject = (subject == null) ? "" : subject;
        // Each "\n" becomes "<br>". Example: "Hi\nBye" is sent as "Hi<br>Bye". Only the line feed
        // is replaced, so "\r\n" becomes "\r<br>". A null body is sent as "".
        final String finalMessage = ((message == null) ? "" : message).replace("\n", "<br>");

        final String domain =
                CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
        // Same base path as getMessages but without a page query. The reply is posted to the
        // thread identifier alone.
        final String url =  domain + "reloaded/api/private-messages/message/" + messageThread.getIdenfifier();

        // The normalised subject and body are final so the refresh callback can pass them on.
        if (user.getAccessToken().isExpired()) {
            Log.i("AUFCOM", "Access token has expired. Try to refresh it");
            AccessTokenWS.refreshAccessToken(application, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    Log.i("AUFCOM", "Refrech access token did complete with success");
                    // Calls the private overload, which is told apart by its extra url parameter,
                    // with the already prepared values.
                    postAnswer(application, url, user, messageThread, finalSubject, finalMessage, listener);
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    Log.e("AUFCOM", "Failed to refresh access token.");
                    if (listener != null) {
                        // A refresh failure ends the post. The refresh error text reaches the
                        // listener unchanged.
                        listener.onReceptionFailed(error, DataSource.WEB);
                    }
                }
            });
        } else {
            postAnswer(application, url, user, messageThread, finalSubject, finalMessage, listener);
        }
    }

    /**
     * Worker for posting a reply. Like doGetMessages, it checks url, user and token, then expiry,
     * and an expired token fails here without another refresh.
     */
    private static void postAnswer(final AufApplication application,
                                   final String url,
                                   final User user, final MessageThread messageThread,
                                   final String subject, final String message,
                                   final ModelReceptionListener listener) {

        if (url == null) {
            Log.e("AUFCOM", "No url provided. Impossible to contact remote server.");
            if (listener != null) {
                listener.onReceptionFailed("No url provided. Impossible to contact remote server.", DataSource.WEB);
            }
        } else if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to retrieve messages list");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to retrieve messages list", DataSource.WEB);
            }
        } else if (user.getAccessToken().isExpired()) {
            Log.e("AUFCOM", "Ho nooooo.. The access token is expired... Can't do this f*****g request");
            if (listener != null) {
                listener.onReceptionFailed("Access Token is expired.", DataSource.WEB);
            }
        } else {
            try {
                final AccessToken accessToken = user.getAccessToken();
                HashMap<String, String> headers = new HashMap<>();

                // Authorization is built the same way as in doGetMessages: the trimmed token type
                // plus one space, then the token value.
                String authorization = (accessToken.getTokenType() == null ? "" : accessToken.getTokenType().trim() + " ") + accessToken.getAccessToken();
                headers.put("Authorization", authorization);
                // This endpoint is asked for a versioned vendor media type, while the other
                // requests accept plain "application/json".
                headers.put("Accept", "application/vnd.private-messages.v1+json");
                headers.put("Content-Type", "application/json");

                // The subject and body are handed to UrlConnectionHelper.post as a map. The helper
                // decides how they are encoded in the request.
                HashMap<String, Object> params = new HashMap<>();
                params.put(POST_SUBJECT_PARAM_KEY, subject);
                params.put(POST_MESSAGE_PARAM_KEY, message);

                UrlConnectionHelper.post(application, url, headers, params, new UrlConnectionHelperListener() {

                    @Override
                    public void onConnectionFinished(String result, String url) {

                        try {
                            // The created message is parsed from the response for the thread that
                            // was posted to. A null result is reported as "Error while posting
                            // message.".
                            Message messagePosted = MessageJsonParser.parseMessage(result, messageThread);
                            if (listener != null) {
                                if (messagePosted == null) {
                                    listener.onReceptionFailed("Error while posting message." , DataSource.WEB);
                                } else {
                                    // The posted message is returned with null SmartInfo, since
                                    // the reply carries none.
                                    listener.onReceptionCompleted(messagePosted, null, DataSource.WEB);
                                }
                            }
                        } catch (ModelJsonParserException e) {
                            Log.e("AUFCOM", "Error while parsing data result");
                            if (listener != null) {
                                listener.onReceptionFailed("Error while parsing data result.", DataSource.WEB);
                            }
                        }
                    }

                    @Override
                    public void onConnectionFailed(String error, int responseCode, String url) {
                        // Default text for every failure. Only a response code equal to
                        // ERROR_TIME_CODE replaces it with a more specific string.
                        String result = application.getString(R.string.internal_error);
                        // The error text is parsed for every failure, including ones whose code is
                        // not checked further.
                        String messageError = MessageJsonParser.parseErrorMessage(error);
                        Log.e("AUFCOM", "responseCode + " + responseCode);
                        // Order of checks: "already" first, then "want to receive", otherwise the
                        // antispam text. Examples: 400 with text containing "already" gives the
                        // already-posted string. 400 with neither substring gives the antispam
                        // string. 500 keeps internal_error. Text that contains both substrings
                        // counts as already posted.
                        if (responseCode == ERROR_TIME_CODE) {
                            if (messageError.contains(POST_ALREAD_POSTED_MESSAGE)) {
                                result = application.getString(R.string.private_message_message_deja_poste);
                            } else if (messageError.contains(POST_BLACKLIST_MESSAGE)) {
                                result = application.getString(R.string.private_message_user_blacklist_error);
                            }
                            else {
                                result = application.getString(R.string.private_message_antispam_message);
                            }
                        }
                        Log.e("AUFCOM", "Error while posting message: " + error);
                        if (listener != null) {
                            // The listener gets a localised user-facing string, not the raw server
                            // error that was logged.
                            listener.onReceptionFailed(result, DataSource.WEB);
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
    }

    /**
     * Post an acknowledge to mark message as read
     * @param application Current application instance.
     * @param user Current user.
     * @param message Message to mark as read.
     * @param listener Callback.
     */
    public static void ackMessageRead(final AufApplication application, final User user,
                                      final Message message,
                                      final ModelPhpReceptionListener<Void> listener) {

        // Checks run in order (application, user and token, message, then the message's thread),
        // and each returns early. The thread is required because it forms part of the URL.
        if (application == null) {
            Log.e("AUFCOM", "Error application instance not provided");
            if (listener != null) {
                listener.onReceptionFailed("Error application instance not provided", DataSource.WEB);
            }
            return;
        }

        if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "Error user not provided or no access token");
            if (listener != null) {
                listener.onReceptionFailed("Error user not provided or no access token", DataSource.WEB);
            }
            return;
        }

        if (message == null) {
            Log.e("AUFCOM", "Error message provided");
            if (listener != null) {
                listener.onReceptionFailed("Error message provided", DataSource.WEB);
            }
            return;
        } else if (message.getThread() == null) {
            Log.e("AUFCOM", "Error thread associated with the message");
            if (listener != null) {
                listener.onReceptionFailed("Error thread associated with the message", DataSource.WEB);
            }
            return;
        }

        final String domain =
                CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
        // Example: thread identifier 42 and message identifier 7 give
        // ".../private-messages/message/42/7". That full message URL is the value stored in
        // url_thread.
        final String url =  domain + "reloaded/api/private-messages/message/" + message.getThread().getIdenfifier();
        final String url_thread = url +  "/" + message.getIdentifier();

        // An expired token is refreshed first. The refresh callback then calls doAckMessageRead
        // with the same message URL.
        if (user.getAccessToken().isExpired()) {
            Log.i("AUFCOM", "Access token has expired. Try to refresh it");
            AccessTokenWS.refreshAccessToken(application, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    Log.i("AUFCOM", "Refrech access token did complete with success");
                    doAckMessageRead(application, url_thread, user, message, listener);
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    Log.e("AUFCOM", "Failed to refresh access token.");
                    if (listener != null) {
                        listener.onReceptionFailed(error, DataSource.WEB);
                    }
                }
            });
        } else {
            doAckMessageRead(application, url_thread, user, message, listener);
        }
    }

    /**
     * Sends the PATCH that marks one message as read on the server, then mirrors the change in the
     * local database.
     */
    private static void doAckMessageRead(final AufApplication application,final String url,
                                      final User user, final Message message,
                                      final ModelPhpReceptionListener<Void> listener) {
        if (application == null) {
            Log.e("AUFCOM", "Error application instance not provided");
            if (listener != null) {
                listener.onReceptionFailed("Error application instance not provided", DataSource.WEB);
            }
            return;
        }

        if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "Error user not provided or no access token");
            if (listener != null) {
                listener.onReceptionFailed("Error user not provided or no access token", DataSource.WEB);
            }
            return;
        }

        if (message == null) {
            Log.e("AUFCOM", "Error message provided");
            if (listener != null) {
                listener.onReceptionFailed("Error message provided", DataSource.WEB);
            }
            return;
        }

        if (url == null || url.isEmpty()) {
            Log.e("AUFCOM", "No url provided,  impossible to contact remote server");
        }

        try {
            AccessToken accessToken = user.getAccessToken();
            HashMap<String, String> headers = new HashMap<>();

            // Same Authorization format as the other workers: the trimmed token type plus one
            // space, then the token value.
            String authorization = (accessToken.getTokenType() == null ? "" : accessToken.getTokenType().trim() + " ") + accessToken.getAccessToken();
            headers.put("Authorization", authorization);
            headers.put("Accept", "application/json");
            headers.put("Content-Type", "application/json");

            // Adding post Param
            JSONObject params = new JSONObject();
            try {
                // The request body is the JSON object {"read":1}.
                params.put(POST_READ_PARAM_KEY, 1);
            } catch (JSONException e) {
                Log.e("AUFCOM", "Error while creatung post param to ack message read");
            }

            // A MalformedURLException from this call is caught at the end of the method and
            // reported to the listener.
            UrlConnectionHelper.patch(application, url, headers, params, new UrlConnectionHelperListener() {

                @Override
                public void onConnectionFinished(String result, String url) {
                    try {
                        // The message is marked read and saved first. Then its thread's unread
                        // count is reduced by one and the thread is flagged read once the count is
                        // 0 or below. Example: a count of 1 becomes 0 and the thread reads as
                        // read. A count of 3 becomes 2 and the thread stays unread.
                        message.setRead(true);
                        application.messageDao.createOrUpdate(message);

                        MessageThread messageThread = message.getThread();
                        messageThread.setNbUnreadMessages(messageThread.getNbUnreadMessages() - 1);
                        messageThread.setRead(messageThread.getNbUnreadMessages() <= 0);
                        application.messageThreadDao.createOrUpdate(messageThread);
                    } catch (Exception e) {
                        // Any exception during the local update is only logged at debug level. The
                        // listener is still told of success, because the PATCH itself succeeded.
                        Log.d("AUFCOM", "error while maring message as read", e);
                    }

                    if (listener != null) {
                        // The payload is null, matching the listener's Void type.
                        listener.onReceptionCompleted(null, DataSource.WEB);
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {

                    if (listener != null) {
                        // This method forwards the raw error text to the listener, unlike the
                        // fixed messages used by the other workers.
                        listener.onReceptionFailed(error, DataSource.WEB);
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
     * Delete a list of messages from the remote server.
     * @param application The application instance
     * @param user Current user.
     * @param messageList The list of message to remove.
     * @param listener The callback.
     */
    public static void deleteMessages(final AufApplication application, final User user, final List<Message> messageList,
                                      final ModelReceptionListener listener) {

        if(application == null) {
            Log.e("AUFCOM", "No application instance provided. Impossible to dele message");
            if (listener != null) {
                listener.onReceptionFailed("No application instance provided. Impossible to dele message", DataSource.WEB);
            }
        }

        // Only a null user is rejected here. The token check happens for each message inside
        // deleteMessage.
        if (messageList == null) {
            Log.e("AUFCOM", "No message instance provided. Impossible to dele message");
            if (listener != null) {
                listener.onReceptionFailed("No message instance provided. Impossible to dele message", DataSource.WEB);
            }
        } else if (user == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to retrieve messages list");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to retrieve messages list", DataSource.WEB);
            }
        } else {
            // An empty list finishes at once with null payloads, and no request is sent.
            if (messageList.size() == 0) {
                if (listener != null) {
                    listener.onReceptionCompleted(null, null, DataSource.WEB);
                }
                return;
            }

            // Deletion starts with the last element. Each later step starts only after the
            // previous step's callback.
            Message message = messageList.get(messageList.size() - 1);

            // Deletes the messages one by one, starting from the end of the list
            ModelReceptionListener localListener = new ModelReceptionListener() {
                // The same listener object is passed back as "this" for every step, so deletions
                // run one after another and the caller's list shrinks to empty. Example: [A, B, C]
                // deletes C and removes it, then B, then A, and reports completion once the list
                // is empty.
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    messageList.remove(messageList.size() - 1);
                    if (messageList.size() == 0) {
                        if (listener != null) {
                            listener.onReceptionCompleted(null, null, DataSource.WEB);
                        }
                    } else {
                        Message message = messageList.get(messageList.size() - 1);
                        deleteMessage(application, user, message, this);
                    }
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    // A failure also removes the last element and moves on. The final report
                    // therefore depends only on the last deletion, the first list element.
                    // Example: if C fails but A succeeds, the caller gets success. If A fails, the
                    // caller gets A's error.
                    messageList.remove(messageList.size() - 1);
                    if (messageList.size() == 0) {
                        if (listener != null) {
                            listener.onReceptionFailed(error, DataSource.WEB);
                        }
                    } else {
                        Message message = (Message) messageList.get(messageList.size() - 1);
                        deleteMessage(application, user, message, this);
                    }
                }
            };
            deleteMessage(application, user, message, localListener);
        }
    }

    /**
     * Delete message from the remote server.
     * @param application The application instance.
     * @param user Current user.
     * @param message The message to delete.
     * @param listener The callback.
     */
    public static void deleteMessage(final AufApplication application, final User user, final Message message,
                                     final ModelReceptionListener listener) {

        if(application == null) {
            Log.e("AUFCOM", "No application instance provided. Impossible to dele message");
            if (listener != null) {
                listener.onReceptionFailed("No application instance provided. Impossible to dele message", DataSource.WEB);
            }
        }

        // The thread is required because its identifier is part of the delete URL. The user must
        // also have a token before a URL is built.
        if (message == null || message.getThread() == null) {
            Log.e("AUFCOM", "No message instance provided. Impossible to dele message");
            if (listener != null) {
                listener.onReceptionFailed("No message instance provided. Impossible to dele message", DataSource.WEB);
            }
        } else if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to retrieve messages list");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to retrieve messages list", DataSource.WEB);
            }
        } else {
            final String domain =
                    CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
            // Example: thread identifier 42 and message identifier 7 give
            // ".../private-messages/message/42/7", the same shape as the read-acknowledge URL.
            final String url =  domain + "reloaded/api/private-messages/message/" + message.getThread().getIdenfifier() + "/" + message.getIdentifier();
            if (user.getAccessToken().isExpired()) {
                Log.i("AUFCOM", "Access token has expired. Try to refresh it");
                AccessTokenWS.refreshAccessToken(application, user, new ModelReceptionListener() {
                    @Override
                    public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                        Log.i("AUFCOM", "Refrech access token did complete with success");
                        // After a successful refresh, the prebuilt URL is passed to
                        // doDeleteMessage.
                        doDeleteMessage(application, url, user, message, listener);
                    }

                    @Override
                    public void onReceptionFailed(String error, DataSource dataSource) {
                        Log.e("AUFCOM", "Failed to refresh access token.");
                        if (listener != null) {
                            listener.onReceptionFailed(error, DataSource.WEB);
                        }
                    }
                });
            } else {
                doDeleteMessage(application, url, user, message, listener);
            }
        }
    }

    /**
     * Public worker that takes a prebuilt URL. It checks the message, its thread, the user and the
     * token, but not token expiry, before sending the DELETE.
     */
    public static void doDeleteMessage(final AufApplication application, final String url,
                                       final User user, final Message message,
                                       final ModelReceptionListener listener) {

        if(application == null) {
            Log.e("AUFCOM", "No application instance provided. Impossible to dele message");
            if (listener != null) {
                listener.onReceptionFailed("No application instance provided. Impossible to dele message", DataSource.WEB);
            }
        }

        if (message == null || message.getThread() == null) {
            Log.e("AUFCOM", "No message instance provided. Impossible to dele message");
            if (listener != null) {
                listener.onReceptionFailed("No message instance provided. Impossible to dele message", DataSource.WEB);
            }
        } else if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to retrieve messages list");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to retrieve messages list", DataSource.WEB);
            }
        } else {
            try {
                AccessToken accessToken = user.getAccessToken();
                HashMap<String, String> headers = new HashMap<>();

                // Same Authorization format as the other workers: the trimmed token type plus one
                // space, then the token value.
                String authorization = (accessToken.getTokenType() == null ? "" : accessToken.getTokenType().trim() + " ") + accessToken.getAccessToken();
                headers.put("Authorization", authorization);
                headers.put("Accept", "application/json");

                // The local copy is touched only inside the success callback, after the server has
                // accepted the DELETE.
                UrlConnectionHelper.delete(application, url, headers, new UrlConnectionHelperListener() {

                    @Override
                    public void onConnectionFinished(String result, String url) {
                        // Delete the message in the db
                        try {
                            // A SQL failure while removing the local row is only logged with the
                            // message identifier. The listener is still told of success.
                            application.messageDao.delete(message);
                        } catch (SQLException e) {
                            Log.d("AUFCOM", "Error while removing message : " + message.getIdentifier());
                        }

                        if (listener != null) {
                            listener.onReceptionCompleted(null, null, DataSource.WEB);
                        }
                    }

                    @Override
                    public void onConnectionFailed(String error, int responseCode, String url) {
                        // The server's error text is only logged. The listener gets a fixed
                        // message, which deleteMessages passes on if this was the last step.
                        Log.e("AUFCOM", "Error while retrieving message thread list: " + error);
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
    }

}
