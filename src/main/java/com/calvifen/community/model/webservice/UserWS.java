/*
 * Static calls to the community web service for user accounts: public profile reads, paged contact
 * and blacklist reads, adding and removing those relations, password login, sign-up, and a social
 * login flow that starts from a Gigya data object. Each authenticated call first checks its
 * arguments and refreshes an expired access token through AccessTokenWS, then hands off to a do*
 * method. That method builds a URL for the current country from CountryHelper, sets the
 * Authorization header and sends the request with UrlConnectionHelper. Results come back through
 * listener callbacks, not return values, and the state touched is the User passed in,
 * UserDataManager's cached lists and the application's user DAO. Login chains two requests, token
 * first and then the user/me profile. The social methods all post to one socialLogin endpoint,
 * told apart by a nextAction value, and parseSocialResult turns the answer into a next-step code,
 * a profile or a token request.
 */
package com.calvifen.community.model.webservice;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.helper.Constants;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.helper.UrlConnectionHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.connection.listener.UrlConnectionHelperListener;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.datamanager.UserDataManager;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.user.AccessToken;
import com.calvifen.community.model.exception.ModelJsonParserException;
import com.calvifen.community.model.webservice.listener.LoginListener;
import com.calvifen.community.model.webservice.parser.LinkInfoParser;
import com.calvifen.community.model.webservice.parser.UserJsonParser;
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
 * Holds no instance state and every method is static. A caller learns the outcome only from the
 * listener it passes, since no method returns a value. The listener may be null everywhere; each
 * callback site checks for it before calling.
 */
public class UserWS extends SmartWS {

    /**
     * Keys of the JSON body posted to reloaded/api/users/socialLogin. gigyaUserData carries the
     * Gigya object as given, while pseudo, password_confirm and policy are added only by
     * gigyaSignUp. email and password are added by the sign-up, missing-email and link steps that
     * need them.
     */
    protected static final String SOCIAL_LOGIN_GIGYA_USER_DATA_KEY       = "gigyaUserData";
    protected static final String SOCIAL_LOGIN_GIGYA_PSEUDO_KEY          = "pseudo";
    protected static final String SOCIAL_LOGIN_GIGYA_EMAIL_KEY           = "email";
    protected static final String SOCIAL_LOGIN_GIGYA_PASSWORD_KEY        = "password";
    protected static final String SOCIAL_LOGIN_GIGYA_PASSWORD_CONFIRM_KEY  = "password_confirm";
    protected static final String SOCIAL_LOGIN_GIGYA_POLICY_KEY          = "policy";
    /**
     * nextAction tells the server which step of the social flow a post answers. gigyaConnect
     * leaves it out, which starts the flow, and the other three social calls each send one of the
     * action strings below.
     */
    protected static final String SOCIAL_LOGIN_GIGYA_NEXT_ACTION_KEY     = "nextAction";


    /**
     * client_id is filled from Constants.PM_ACCESS_TOKEN_CLIENT_ID on every socialLogin post,
     * whichever step it is.
     */
    protected static final String SOCIAL_LOGIN_JSON_CLIENT_ID_KEY                    = "client_id";
    /**
     * These strings are sent as nextAction by gigyaSignUp, gigyaSendMail and gigyaLinkProfile.
     * They are also matched with equals, so case matters, against the value parseSocialResult
     * reads from the server answer.
     */
    protected static final String GIGYA_SOCIAL_REGISTER_ACTION_STRING                = "social_register";
    protected static final String GIGYA_MISSING_EMAIL_ACTION_STRING                  = "missing_email";

    protected static final String GIGYA_LINK_ACCOUNT_ACTION_STRING                   = "link_account";

    /**
     * Integer codes handed to a ModelReceptionListener as the received object, so the caller can
     * choose its next step. parseSocialResult emits 1 for a social_register answer and 2 for
     * missing_email. A link_account answer yields a parsed User instead of a code.
     */
    public static final Integer  GIGYA_SOCIAL_LOGIN_SUCCEDED                         = 0;
    public static final Integer  GIGYA_SOCIAL_REGISTER_ACTION                        = 1;
    public static final Integer  GIGYA_MISSING_EMAIL_ACTION                          = 2;
    public static final Integer  GIGYA_CHOOSE_LINK_REGISTER_ACTION                   = 3;

    /**
     * Retrieve the user's infos depending on its username.<br />
     *
     * @param context
     * @param username The username of whom we want the infos
     * @param listener Will receive the info when downloded, or the error if one appears
     */
    public static void getUserInfos(@NonNull final Context context,
                                    @NonNull String username,
                                    @Nullable final ModelPhpReceptionListener<User> listener) {

        // The username is trimmed and URI-encoded because it becomes the last path segment of the
        // URL. For example " jo doe " gives "jo%20doe", so the request goes to
        // reloaded/api/user/profile/jo%20doe.
        String usernameHttp = Uri.encode(username.trim());
        // Public profiles are read from the plain domain base URL of the current country, while
        // the contact and blacklist calls use the secure base URL. No Authorization header is sent
        // for this read.
        String domainBaseUrl = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        final String url = domainBaseUrl + "reloaded/api/user/profile/" + usernameHttp;

        try {
            HashMap<String, String> headers = new HashMap<>();
            // The Accept header is a browser-style list, yet the reply body is still turned into
            // JSON below; a body that isn't JSON ends in the failure callback.
            headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
            // The outcome is delivered in the two callbacks of this listener. onConnectionFinished
            // parses the body, and onConnectionFailed reports the transport error.
            UrlConnectionHelper.get(context, url, headers, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {

                    try {

                        // The body goes through JSONHelper and then UserJsonParser. Any exception
                        // from either step lands in the broad catch below, so a malformed or empty
                        // body becomes a reception failure with the exception message appended.
                        JSONObject jsonUser = JSONHelper.stringToJSON(result);
                        // Whatever parseUser returns, including null, is handed to the listener
                        // without a check, and nothing is cached for this public profile read.
                        User user = UserJsonParser.parseUser(jsonUser);

                        if (listener != null) {
                            listener.onReceptionCompleted(user, DataSource.WEB);
                        }
                    } catch (Exception e) {

                        // The full exception is logged with its stack trace, while the listener
                        // only receives the message text after a fixed prefix.
                        Log.e("AUFCOM", "Error while parsing user data : ", e);
                        if (listener != null) {
                            listener.onReceptionFailed("Error while parsing user data :" + e.getMessage(), DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {

                    // The error text from UrlConnectionHelper is kept and prefixed, but the HTTP
                    // responseCode and url arguments are not passed on to the listener.
                    Log.e("AUFCOM", "Error while contacting remote server for profile infos: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error while retrieving user info :" + error, DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException malformedUrlException) {
            // MalformedURLException is thrown by the call to UrlConnectionHelper.get itself, so
            // this failure reaches the listener before getUserInfos returns rather than through
            // the connection callbacks.
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Error while retrieving user info :" + malformedUrlException.getMessage(),
                        DataSource.WEB);
            }
        }
    }


    /**
     * Gets the contact list of the user passed as parameter.<br />
     * The user <b>MUST</b> be connected with a valid access token. If the access token exists, but is discarded,
     * this method will refresh the access token before doing the request. If not, the listener receives a failure.<br />
     *
     * @param user         The user whose friends we want
     * @param listener     Will receive the list of friends, or the error if one appears.
     * @param application
     * @param pageNumber
     * @param completeList
     */
    public static void getContactList(final AufApplication application,
                                      final User user,
                                      final int pageNumber,
                                      final boolean completeList,
                                      final ModelPhpReceptionListener<List<User>> listener) {

        // Checks run in order: application, then user and its token, then expiry. The token is
        // tested for null before isExpired() is called on it. A null application only writes a log
        // line and the listener gets no callback, so callers must pass one; the other two cases
        // report a failure.
        if (application == null) {
            Log.e("AUFCOM", "No application instance provided. Won't delete that thread....");
        } else if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to delete thread");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to delete thread",
                        DataSource.WEB);
            }
        } else if (user.getAccessToken().isExpired()) {
            // If the access token is expired, we try to refresh it before trying to ask for the friend list.
            Log.i("AUFCOM", "Access token has expired. Try to refresh it");
            // On a successful refresh the request is made from the refresh callback, and the
            // refresh result object is not used. doGetContactList reads user.getAccessToken() at
            // that moment, so it sends whatever token the user then holds.
            AccessTokenWS.refreshAccessToken(application, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    Log.i("AUFCOM", "Refrech access token did complete with success");
                    doGetContactList(application, user, pageNumber, completeList, listener);
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    // A refresh failure passes the refresh error text on unchanged, tagged
                    // DataSource.WEB, and no contact request is made.
                    Log.e("AUFCOM", "Failed to refresh access token.");
                    if (listener != null) {
                        listener.onReceptionFailed(error, DataSource.WEB);
                    }
                }
            });
        } else {
            // Token present and not expired: the request goes out at once with the current token.
            doGetContactList(application, user, pageNumber, completeList, listener);
        }
    }


    /**
     * Precondition: user and its access token are non-null, as getContactList checks before
     * calling. The AufApplication from getContactList is accepted here as a plain Context, which
     * is all CountryHelper, UrlConnectionHelper and UserDataManager are given.
     */
    private static void doGetContactList(@NonNull final Context context,
                                         @NonNull final User user,
                                         final int pageNumber,
                                         final boolean completeList,
                                         @Nullable final ModelPhpReceptionListener<List<User>> listener) {

        // Authenticated calls use the secure base URL of the current country, and the query string
        // is started with "?" here so the page parameter can follow directly.
        String domainBaseUrl = CountryHelper.getInstance().getCurrentCountry(context).getDomainSecureBaseUrl();
        String urlTemp = domainBaseUrl + "reloaded/api/user/contact?";
        // Locale.US keeps the page number in ASCII digits whatever the device locale. For
        // pageNumber 2 and completeList true the query becomes page=2&itemsperpage=20000; with
        // completeList false only page=2 is sent.
        urlTemp += String.format(Locale.US, "page=%1$d", pageNumber);
        if (completeList) {
            // completeList asks for up to 20000 entries in the one page requested, so the caller
            // gets the list in a single answer without paging.
            urlTemp += "&itemsperpage=20000";
        }
        final String url = urlTemp;

        try {
            AccessToken accessToken = user.getAccessToken();

            // Filling headers with Authorization token.
            HashMap<String, String> headers = new HashMap<>();
            // The token type is trimmed and joined to the token with one space. For example, type
            // " Bearer " and token "abc" give "Bearer abc"; with a null type the header is the
            // bare token "abc".
            String authorization = (accessToken.getTokenType() == null) ? "" : accessToken.getTokenType().trim() + " ";
            authorization += accessToken.getAccessToken();
            headers.put("Authorization", authorization);
            headers.put("Accept", "application/json");
            UrlConnectionHelper.get(context, url, headers, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {

                    try {
                        // A "409" result means the user has no contact at all.
                        if (result.equals("409")) {
                            if (listener != null) {
                                listener.onReceptionCompleted(new ArrayList<User>(), DataSource.WEB);
                            }
                        } else {
                            // Parsing may throw ModelJsonParserException, which is caught below. A
                            // null result skips the cache update but is still delivered to the
                            // listener as the received list.
                            List<User> users = UserJsonParser.parseUserList(result);

                            // If a user was retreived, update the cache data.
                            if (users != null) {
                                // The cache update runs before any listener callback, and it runs
                                // even when no listener was given, so a fetch with a null listener
                                // still refreshes the stored contacts.
                                UserDataManager.updateContactList(context, user, users);
                            }

                            if (listener != null) {
                                // We first check if there is any info about LinkInfo
                                LinkInfo linkInfo = LinkInfoParser.parseLinkInfoResult(result);
                                if (linkInfo != null) {
                                    listener.onLinkInfoReady(linkInfo);
                                }

                                // And now the full data
                                listener.onReceptionCompleted(users, DataSource.WEB);
                            }
                        }
                    } catch (ModelJsonParserException e) {
                        // Only ModelJsonParserException is handled here. The listener gets the
                        // parser message after a fixed prefix, and the cache is not touched on
                        // this path.
                        Log.e("AUFCOM", "Error while parsing user data : ", e);
                        if (listener != null) {
                            listener.onReceptionFailed("Error while parsing user data :" + e.getMessage(), DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {


                    Log.e("AUFCOM", "Error while contacting remote server for profile infos: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error while retrieving user info :" + error, DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException malformedUrlException) {
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Error while retrieving user info :" + malformedUrlException.getMessage(),
                        DataSource.WEB);
            }
        }
    }

    /**
     * Gets the black list of the user passed as parameter.<br />
     * The user <b>MUST</b> be connected with a valid access token. If the access token exists, but is discarded,
     * this method will refresh the access token before doing the request. If not, the listener receives a failure.<br />
     *
     * @param user         The user whose black list we want
     * @param listener     Will receive the black list, or the error if one appears.
     * @param application
     * @param pageNumber
     * @param completeList
     */
    public static void getBlackList(final AufApplication application,
                                    final User user,
                                    final int pageNumber,
                                    final boolean completeList,
                                    final ModelReceptionListener listener) {
        // Same guard order and token refresh as getContactList, but the listener is a plain
        // ModelReceptionListener. No LinkInfo is delivered for the blacklist, and the list arrives
        // with a null SmartInfo.
        if (application == null) {
            Log.e("AUFCOM", "No application instance provided. Impossible to retrieve blacklist....");
        } else if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to retrieve blacklist");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to retrieve blacklist",
                        DataSource.WEB);
            }
        } else if (user.getAccessToken().isExpired()) {

            Log.i("AUFCOM", "Access token has expired. Try to refresh it");
            // After a refresh, doGetBlackList reads the user's token again. On refresh failure the
            // refresh error is passed on unchanged and no blacklist request is made.
            AccessTokenWS.refreshAccessToken(application, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    Log.i("AUFCOM", "Refrech access token did complete with success");
                    doGetBlackList(application, user, pageNumber, completeList, listener);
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
            doGetBlackList(application, user, pageNumber, completeList, listener);
        }
    }

    /**
     * Precondition: user and its access token are non-null. The blacklist URL gets the same page
     * query as doGetContactList, for example page=0&itemsperpage=20000 when pageNumber is 0 and
     * completeList is true.
     */
    private static void doGetBlackList(final AufApplication application,
                                       final User user,
                                       final int pageNumber,
                                       final boolean completeList,
                                       final ModelReceptionListener listener) {

        String domainBaseUrl = CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
        String urlTemp = domainBaseUrl + "reloaded/api/user/blacklist?";
        urlTemp += String.format(Locale.US, "page=%1$d", pageNumber);
        if (completeList) {
            urlTemp += "&itemsperpage=20000";
        }
        final String url = urlTemp;

        try {
            AccessToken accessToken = user.getAccessToken();

            // Filling headers with Authorization token.
            HashMap<String, String> headers = new HashMap<>();
            // Same Authorization layout as doGetContactList: trimmed token type, one space, then
            // the token, or the bare token when the type is null.
            String authorization = (accessToken.getTokenType() == null) ? "" : accessToken.getTokenType().trim() + " ";
            authorization += accessToken.getAccessToken();
            headers.put("Authorization", authorization);
            headers.put("Accept", "application/json");
            UrlConnectionHelper.get(application, url, headers, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {

                    try {
                        // Unlike the contact list, there is no "409" shortcut here. The whole body
                        // goes to parseUserBlackist, and a parse error becomes a failure callback
                        // with the parser message.
                        List<User> users = UserJsonParser.parseUserBlackist(result);

                        // If a user was retreived, update the cache data.
                        if (users != null) {
                            // The blacklist cache is refreshed only for a non-null parse result
                            // and before the listener callback. A null result is still passed to
                            // the listener as the received object.
                            UserDataManager.updateBlackList(application, user, users);
                        }

                        if (listener != null) {
                            // This request yields no SmartInfo, so null is passed in its place,
                            // and the source is always DataSource.WEB.
                            listener.onReceptionCompleted(users, null, DataSource.WEB);
                        }
                    } catch (ModelJsonParserException e) {
                        Log.e("AUFCOM", "Error while parsing user data : ", e);
                        if (listener != null) {
                            listener.onReceptionFailed("Error while parsing user data :" + e.getMessage(), DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {

                    Log.e("AUFCOM", "Error while contacting remote server for profile infos: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error while retrieving user info :" + error, DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException malformedUrlException) {
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Error while retrieving user info :" + malformedUrlException.getMessage(),
                        DataSource.WEB);
            }
        }
    }


    /**
     * Add the contact passed as parameter to the list of friends of the user passed as parameter.
     *
     * @param application     The application instance used to proceed
     * @param user            The user who wants tobe frien with the contact
     * @param contact         The future frien himself
     * @param listener The callback to retreive the result of the web service
     */
    public static void addContact(final AufApplication application, final User user, final User contact, final ModelReceptionListener listener) {

        // Guards run in order: application, user and token, contact, then expiry. The contact
        // check comes before any refresh, so a request that can't be sent never triggers a token
        // refresh. A null application only writes a log line, while the other cases report a
        // failure to the listener.
        if (application == null) {
            Log.e("AUFCOM", "No application instance provided. Impossible to have this new friends.. :'(");
        } else if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to have this new friends.. :'(");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to have this new friends.. :'(",
                        DataSource.WEB);
            }
        } else if (contact == null) {
            Log.e("AUFCOM", "No contact provided. Impossible to have this new friends.. :'(");

            if (listener != null) {
                listener.onReceptionFailed("No contact provided. Impossible to have this new friends.. :'(",
                        DataSource.WEB);
            }
        } else if (user.getAccessToken().isExpired()) {

            Log.i("AUFCOM", "Access token has expired. Try to refresh it");
            AccessTokenWS.refreshAccessToken(application, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    Log.i("AUFCOM", "Refrech access token did complete with success");
                    // The refresh callback runs doAddContact with the same user object, whose
                    // token the request reads at that time.
                    doAddContact(application, user, contact, listener);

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
            doAddContact(application, user, contact, listener);
        }
    }

    /**
     * Posts {"userName": <contact's username>} to the contact endpoint with the user's token. The
     * username goes into the JSON as it is, without the URI encoding the DELETE calls apply to the
     * path.
     */
    private static void doAddContact(final AufApplication application, final User user, final User contact, final ModelReceptionListener listener) {

        String domainBaseUrl = CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
        final String url = domainBaseUrl + "reloaded/api/user/contact";

        try {
            AccessToken accessToken = user.getAccessToken();

            // Filling headers with Authorization token.
            HashMap<String, String> headers = new HashMap<>();
            String authorization = (accessToken.getTokenType() == null) ? "" : accessToken.getTokenType().trim() + " ";
            authorization = authorization + accessToken.getAccessToken();
            headers.put("Authorization", authorization);
            headers.put("Accept", "application/json");
            // Content-Type is set because this request, unlike the GET and DELETE calls, carries a
            // JSON body.
            headers.put("Content-Type", "application/json");
            JSONObject jsonObject = new JSONObject();
            // If putting the username fails, only a log line is written and the request is still
            // posted with whatever the object then holds.
            try {
                jsonObject.put("userName", contact.getUsername());
            } catch (JSONException e) {
                Log.e("AUFCOM", "Error while serializing params");
            }
            UrlConnectionHelper.post(application, url, headers, jsonObject, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {
                    // Success is reported with the contact object passed in, and the response body
                    // is not read. Whatever reaches onConnectionFinished counts as the contact
                    // being added.
                    if (listener != null) {
                        listener.onReceptionCompleted(contact, null, DataSource.WEB);
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {

                    Log.e("AUFCOM", "Error while contacting remote server for profile infos: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error while retrieving user info :" + error, DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException malformedUrlException) {
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Error while retrieving user info :" + malformedUrlException.getMessage(),
                        DataSource.WEB);
            }
        }
    }


    /**
     * Add the contact passed as parameter of user passed as parameter on the black list.
     *
     * @param application     application instance used to proceed
     * @param user            The user who wants to black list the contact
     * @param contact         The guy we want to punish
     * @param listener The callback to retreive the result of the web service
     */
    public static void addToBlackList(AufApplication application, User user, User contact, ModelReceptionListener listener) {

        // Mirrors addContact: application, user and token, contact, then expiry, with the same
        // refresh step. It ends in doAddToBlackList, and a null application again only logs.
        if (application == null) {
            Log.e("AUFCOM", "No application instance provided. Impossible to black list this guy.. Sorry Reddington");
        } else if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to black list this guy.. Sorry Reddington");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to black list this guy.. Sorry Reddington",
                        DataSource.WEB);
            }
        } else if (contact == null) {
            Log.e("AUFCOM", "No contact provided. Impossible to black list this guy.. Sorry Reddington");

            if (listener != null) {
                listener.onReceptionFailed("No contact provided. Impossible to black list this guy.. Sorry Reddington",
                        DataSource.WEB);
            }
        } else if (user.getAccessToken().isExpired()) {

            Log.i("AUFCOM", "Access token has expired. Try to refresh it");
            AccessTokenWS.refreshAccessToken(application, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    Log.i("AUFCOM", "Refrech access token did complete with success");
                    // After a successful refresh the blacklist post is sent with the token the
                    // user now holds. A failed refresh reports its error and sends nothing.
                    doAddToBlackList(application, user, contact, listener);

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
            doAddToBlackList(application, user, contact, listener);
        }
    }

    /**
     * Public, unlike the other do* methods. A direct caller skips the null and expiry checks of
     * addToBlackList and must supply a user with a current, non-null token and a non-null contact.
     */
    public static void doAddToBlackList(final AufApplication application, final User user, final User contact,
                                        final ModelReceptionListener listener) {
        String domainBaseUrl = CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
        // Same headers and {"userName": ...} body as doAddContact, posted to the blacklist
        // endpoint instead of the contact one.
        final String url = domainBaseUrl + "reloaded/api/user/blacklist";

        try {
            AccessToken accessToken = user.getAccessToken();

            // Filling headers with Authorization token.
            HashMap<String, String> headers = new HashMap<>();
            String authorization = (accessToken.getTokenType() == null) ? "" : accessToken.getTokenType().trim() + " ";
            authorization = authorization + accessToken.getAccessToken();
            headers.put("Authorization", authorization);
            headers.put("Accept", "application/json");
            headers.put("Content-Type", "application/json");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userName", contact.getUsername());
            } catch (JSONException e) {
                Log.e("AUFCOM", "Error while serializing params");
            }
            UrlConnectionHelper.post(application, url, headers, jsonObject, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {
                    // The listener again gets the contact passed in, not data from the response,
                    // with a null SmartInfo.
                    if (listener != null) {
                        listener.onReceptionCompleted(contact, null, DataSource.WEB);
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {

                    Log.e("AUFCOM", "Error while contacting remote server for profile infos: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error while retrieving user info :" + error, DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException malformedUrlException) {
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Error while retrieving user info :" + malformedUrlException.getMessage(),
                        DataSource.WEB);
            }
        }
    }

    /**
     * Suppress the relation contact-friendof the user. If previously they're friends, then become a guy without frien even the user's dog.
     *
     * @param application     Application instance to proceed
     * @param user            The friendfull user
     * @param contact         The guy you want to become a lonely man
     * @param listener The callback that will reveice the result of the webservice
     */
    public static void removeContact(AufApplication application, User user, User contact, ModelReceptionListener listener) {

        // Same guard order and refresh step as addContact. The work itself is an authenticated
        // DELETE done by doRemoveContact.
        if (application == null) {
            Log.e("AUFCOM", "No application instance provided. Won't kill that guy.... not my war");
        } else if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Won't kill that guy.... not my war");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Won't kill that guy.... not my war",
                        DataSource.WEB);
            }
        } else if (contact == null) {
            Log.e("AUFCOM", "No contact provided. Won't kill that guy.... not my war");

            if (listener != null) {
                listener.onReceptionFailed("No contact provided. Won't kill that guy.... not my war",
                        DataSource.WEB);
            }
        } else if (user.getAccessToken().isExpired()) {

            Log.i("AUFCOM", "Access token has expired. Try to refresh it");
            AccessTokenWS.refreshAccessToken(application, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    Log.i("AUFCOM", "Refrech access token did complete with success");
                    // The refreshed token is picked up from the user when doRemoveContact builds
                    // its Authorization header.
                    doRemoveContact(application, user, contact, listener);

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
            doRemoveContact(application, user, contact, listener);
        }
    }

    /**
     * Needs a non-null contact and a user with a token; only removeContact checks these. The
     * relation is named by the contact's username in the URL path rather than in a body.
     */
    private static void doRemoveContact(AufApplication application, User user, User contact, ModelReceptionListener listener) {
        String domainBaseUrl = CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
        // The username is URI-encoded as a path segment. For example, "jo doe" ends the URL in
        // contact/jo%20doe; no body or Content-Type is sent with the DELETE.
        final String url = domainBaseUrl + "reloaded/api/user/contact/" + Uri.encode(contact.getUsername());

        try {
            AccessToken accessToken = user.getAccessToken();

            // Filling headers with Authorization token.
            HashMap<String, String> headers = new HashMap<>();
            String authorization = (accessToken.getTokenType() == null) ? "" : accessToken.getTokenType().trim() + " ";
            authorization = authorization + accessToken.getAccessToken();
            headers.put("Authorization", authorization);
            headers.put("Accept", "application/json");
            // On success the contact passed in is echoed to the listener with a null SmartInfo,
            // and the response body is ignored.
            UrlConnectionHelper.delete(application, url, headers, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {
                    if (listener != null) {
                        listener.onReceptionCompleted(contact, null, DataSource.WEB);
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {

                    Log.e("AUFCOM", "Error while contacting remote server for profile infos: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error while retrieving user info :" + error, DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException malformedUrlException) {
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Error while retrieving user info :" + malformedUrlException.getMessage(),
                        DataSource.WEB);
            }
        }
    }


    /**
     * Remove the contact passed as parameter from the blacklist of the user passed as parameter
     *
     * @param application     The applcation instance used to proceed
     * @param user            The user who wants his friend back
     * @param contact         The penitent guy
     * @param listener The callback that will receive the result of the webservice
     */
    public static void removeFromBlackList(AufApplication application, User user, User contact, ModelReceptionListener listener) {

        // Same checks and refresh step as removeContact, ending in doRemoveFromBlackList. A null
        // application only logs.
        if (application == null) {
            Log.e("AUFCOM", "No application instance provided. Impossible to unblacklist this guy... ");
        } else if (user == null || user.getAccessToken() == null) {
            Log.e("AUFCOM", "No user provided, or no access token associated. Impossible to unblacklist this guy... ");
            if (listener != null) {
                listener.onReceptionFailed("No user provided, or no access token associated. Impossible to unblacklist this guy... ",
                        DataSource.WEB);
            }
        } else if (contact == null) {
            Log.e("AUFCOM", "No contact provided. Impossible to unblacklist this guy... ");

            if (listener != null) {
                listener.onReceptionFailed("No contact provided. Impossible to unblacklist this guy... ",
                        DataSource.WEB);
            }
        } else if (user.getAccessToken().isExpired()) {

            Log.i("AUFCOM", "Access token has expired. Try to refresh it");
            AccessTokenWS.refreshAccessToken(application, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    Log.i("AUFCOM", "Refrech access token did complete with success");
                    doRemoveFromBlackList(application, user, contact, listener);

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
            doRemoveFromBlackList(application, user, contact, listener);
        }
    }

    /**
     * Needs a non-null contact and a user with a token, which only removeFromBlackList checks. The
     * contact's username is encoded into the path in the same way as doRemoveContact.
     */
    private static void doRemoveFromBlackList(final AufApplication application,
                                              final User user,
                                              final User contact,
                                              final ModelReceptionListener listener) {
        String domainBaseUrl = CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
        // Same DELETE shape as doRemoveContact, on the blacklist path.
        final String url = domainBaseUrl + "reloaded/api/user/blacklist/" + Uri.encode(contact.getUsername());

        try {
            AccessToken accessToken = user.getAccessToken();

            // Filling headers with Authorization token.
            HashMap<String, String> headers = new HashMap<>();
            String authorization = (accessToken.getTokenType() == null) ? "" : accessToken.getTokenType().trim() + " ";
            authorization = authorization + accessToken.getAccessToken();
            headers.put("Authorization", authorization);
            headers.put("Accept", "application/json");
            UrlConnectionHelper.delete(application, url, headers, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {
                    if (listener != null) {
                        listener.onReceptionCompleted(contact, null, DataSource.WEB);
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {

                    Log.e("AUFCOM", "Error while contacting remote server for profile infos: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error while retrieving user info :" + error, DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException malformedUrlException) {
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Error while retrieving user info :" + malformedUrlException.getMessage(),
                        DataSource.WEB);
            }
        }
    }

    /**
     * Try to logging user with its username & password.<br />
     * <p>
     * <b>This method is an asynchronous method.</b> .
     * </p>
     *
     * @param application
     * @param username    user's username
     * @param password    user's password
     * @param listener    Will receive every event associated to the login process :
     *                    <ul>
     *                    <li><b>success</b> : Called when the user is correctly logged.</li>
     *                    <li><b>fail</b> : Called when the authentication has failed.</li>
     *                    </ul>
     */
    public static void loginUser(final AufApplication application, String username, String password, final LoginListener listener) {

        // Null credentials are not rejected. They become empty strings and the token request still
        // goes out, so the rejection comes from the server through onLoginFail.
        if (username == null) {
            Log.e("AUFCOM", "Login error: no username");
            username = "";
        }
        if (password == null) {
            Log.e("AUFCOM", "Login error: no password");
            password = "";
        }
        // The User built below keeps these encoded forms, and getAccessToken sends them as-is. For
        // example, " jo doe " is stored as "jo%20doe".
        // The plain values are put back on the user once logged in, so what is stored and sent
        // again at the next login is not encoded twice.
        final String rawUsername = username.trim();
        final String rawPassword = password.trim();
        username = Uri.encode(username.trim());
        password = Uri.encode(password.trim());

        // A fresh User is built for each login. It receives the token, then the profile fields,
        // and is the object finally handed to the listener.
        final User user = new User();
        user.setUsername(username);
        user.setPassword(password);
        // Step one asks for a token. Only on success does step two fetch the user/me profile with
        // that token; any failure in either step ends in onLoginFail.
        getAccessToken(application, user, new LoginListener() {
            @Override
            public void onLoginSuccessfull(User user) {
                // The user argument here is the same object built above, since getAccessToken
                // passes it back after setting its token. That token is the one sent to user/me.
                getConnectedUserInfos(application, user.getAccessToken(), new ModelPhpReceptionListener<User>() {
                    // LinkInfo from the profile call is not used during login, so this callback
                    // does nothing.
                    @Override
                    public void onLinkInfoReady(LinkInfo linkInfo) {

                    }

                    @Override
                    public void onReceptionCompleted(User receivedObject, DataSource dataSource) {

                        // Profile fields are copied one by one onto the login user, which keeps
                        // its access token. A field not listed here is not copied. A null profile
                        // is reported as a login failure even though a token was obtained.
                        if (receivedObject != null) {
                            user.setBirthdate(receivedObject.getBirthdate());
                            user.setEmail(receivedObject.getEmail());
                            user.setFirstName(receivedObject.getFirstName());
                            user.setGender(receivedObject.getGender());
                            user.setIdentifier(receivedObject.getIdentifier());
                            user.setInterests(receivedObject.getInterests());
                            user.setKey(receivedObject.getKey());
                            user.setLastName(receivedObject.getLastName());
                            user.setPlace(receivedObject.getPlace());
                            user.setUserImageUrl(receivedObject.getUserImageUrl());
                            user.setUsername(rawUsername);
                            user.setPassword(rawPassword);
                            if (listener != null) {
                                listener.onLoginSuccessfull(user);
                            }
                        } else if (listener != null) {
                            listener.onLoginFail("Error while retrieving user info");
                        }
                    }

                    @Override
                    public void onReceptionFailed(String error, DataSource dataSource) {
                        if (listener != null) {
                            listener.onLoginFail(error);
                        }
                    }
                });
            }

            // A token failure is passed through with its message, and the profile step is not
            // attempted.
            @Override
            public void onLoginFail(String errorMessage) {
                if (listener != null) {
                    listener.onLoginFail(errorMessage);
                }
            }

            // Logout callbacks are only forwarded. getAccessToken does not call them as written.
            @Override
            public void onLogoutSuccessfull() {
                if (listener != null) {
                    listener.onLogoutSuccessfull();
                }
            }

            @Override
            public void onLogoutFail() {
                if (listener != null) {
                    listener.onLogoutFail();
                }
            }
        });
    }

    /**
     * Exchanges the user's stored username and password for a token through AccessTokenWS. The
     * token is set on that same user before success is reported, so the listener and later calls
     * see it on the object. Null application or user are reported as login failures.
     */
    private static void getAccessToken(final AufApplication application, final User user, final LoginListener listener) {

        if (application == null) {
            Log.e("AUFCOM", "No application provided.. Quit !");
            if (listener != null) {
                listener.onLoginFail("No application provided.. Quit !");
            }
        } else if (user == null) {
            Log.e("AUFCOM", "No user connected provided.. Quit !");
            if (listener != null) {
                listener.onLoginFail("No user connected provided.. Quit !");
            }
        } else {
            AccessTokenWS.getAccessToken(application, user.getUsername(), user.getPassword(), new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    Log.e("AUFCOM", "Impossible to retrieve access token :");

                    // instanceof also rejects null, so a null result or an object of another type
                    // goes to the failure branch and the user's token is left as it was.
                    if (receivedObject instanceof AccessToken) {
                        AccessToken accessToken = (AccessToken) receivedObject;
                        user.setAccessToken(accessToken);
                        if (listener != null) {
                            listener.onLoginSuccessfull(user);
                        }
                    } else {
                        Log.e("AUFCOM", "Retreived object for the access token is not in a good format.");
                        if (listener != null) {
                            listener.onLoginFail("Retreived object for the access token is not in a good format.");
                        }
                    }
                }

                // The raw error from AccessTokenWS goes to the listener without a prefix, unlike
                // refreshAccessToken, which adds one.
                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    Log.e("AUFCOM", error);
                    if (listener != null) {
                        listener.onLoginFail(error);
                    }
                }
            });
        }
    }


    /**
     * Try through AccessTokenWS to get a new access token for the user with its username and password,
     * and set it on the user. The listener receives the user on success, or the error on failure.
     *
     * @param application
     * @param user           The user whose access token we want to renew.
     * @param listener
     */
    public static void refreshAccessToken(final AufApplication application, final User user, final LoginListener listener) {

        // Uses whatever username and password the user currently holds; no encoding is applied
        // here. The new token replaces the old one on the same User object, so other holders of
        // that object see it.
        if (application == null) {
            Log.e("AUFCOM", "No application provided.. Quit !");
            if (listener != null) {
                listener.onLoginFail("No application provided.. Quit !");
            }
        } else if (user == null) {
            Log.e("AUFCOM", "No user connected provided.. Quit !");
            if (listener != null) {
                listener.onLoginFail("No user connected provided.. Quit !");
            }
        } else {
            AccessTokenWS.getAccessToken(application, user.getUsername(), user.getPassword(), new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {

                    // As in getAccessToken, a null or non-AccessToken result counts as failure,
                    // and the old token stays on the user.
                    if (receivedObject instanceof AccessToken) {
                        AccessToken accessToken = (AccessToken) receivedObject;
                        user.setAccessToken(accessToken);
                        if (listener != null) {
                            listener.onLoginSuccessfull(user);
                        }
                    } else {
                        Log.e("AUFCOM", "Retreived object for the access token is not in a good format.");
                        if (listener != null) {
                            listener.onLoginFail("Retreived object for the access token is not in a good format.");
                        }
                    }
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    // Failures here are prefixed with "Error while retrieving access token :", so
                    // callers see a different text than the login path gives for the same error.
                    Log.e("AUFCOM", "Error while retrieving access token :" + error);
                    if (listener != null) {
                        listener.onLoginFail("Error while retrieving access token :" + error);
                    }
                }
            });
        }
    }


    /**
     * Sign up the user described by the parameters.<br />
     *
     * @param context
     * @param username The future username of the new user. <b>Must not be null or empy</b>
     * @param email    The future email of the new user. <b>Must not be null or empty</b>
     * @param password The passsword of the user. <b>Must not bu null or empty</b>
     * @param listener The Smart Webservice listener which will receive the result from the server.
     */
    public static void signUp(@NonNull final Context context,
                              @NonNull String username,
                              @NonNull String email,
                              @NonNull String password,
                              final ModelPhpReceptionListener<String> listener) {
        // The empty checks run on the untrimmed values, so a username of only spaces passes this
        // test and is sent as an empty string after trimming.
        if (username.isEmpty() || email.isEmpty() || password.isEmpty()) {
            Log.e("AUFCOM", "Missing parameters to  create the request");
            if (listener != null) {
                listener.onReceptionFailed("Missing parameters", DataSource.WEB);
            }
        } else {
            // Username and password are trimmed and URI-encoded before being sent. For example, a
            // password "a b" is sent as "a%20b".
            String encodedUsername = Uri.encode(username.trim());
            String encodedPassword = Uri.encode(password.trim());
            String encodedEmail = Uri.encode(email.trim()).replace("%40", "@");

            // Get the current country
            String domainBaseUrl =  CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
            // Registration uses the plain base URL and postPhp with form-style params, not the
            // secure JSON posts of the social flow.
            final String url = domainBaseUrl + "reloaded/api/users/register";

            // Params
            final HashMap<String, Object> params = new HashMap<>(7);
            // Seven fields are sent: client credentials, login, mail, the password twice as pass
            // and confirm_pass, and policy, which is always true here.
            params.put("client_id", Constants.PM_ACCESS_TOKEN_CLIENT_ID);
            params.put("client_secret", Constants.PM_ACCESS_TOKEN_CLIENT_SECRET);
            params.put("login", encodedUsername);
            params.put("mail", encodedEmail);
            params.put("pass", encodedPassword);
            params.put("confirm_pass", encodedPassword);
            params.put("policy", true);

            try {
                // The localized error text is read once, before the request, and it becomes the
                // message whenever a reply body can't be parsed.
                final String internalErrorString = context.getString(R.string.internal_error);

                UrlConnectionHelper.postPhp(context, url, null, params, new UrlConnectionHelperListener() {
                    @Override
                    public void onConnectionFinished(String result, String url) {
                        try {
                            Log.i("AUFCOM", "SIGN UO RESULT = " + result);
                            // Title and detail are both parsed from the same body. The detail text
                            // is the value given to the listener on success, and a parse error
                            // becomes the localized internal error.
                            String status = UserJsonParser.parseSignUpResultTitle(result);
                            String detail = UserJsonParser.parseSignUpResultDetail(result);
                            if (listener != null) {
                                listener.onReceptionCompleted(detail, DataSource.WEB);
                            }
                        } catch (ModelJsonParserException e) {
                            Log.i("AUFCOM", "Error while parsing jsonData.");
                            if (listener != null) {
                                listener.onReceptionFailed(internalErrorString, DataSource.WEB);
                            }
                        }
                    }

                    // A failed connection still carries a body in its first argument. Its detail
                    // text becomes the failure message, and a body that can't be parsed gives the
                    // localized internal error instead.
                    @Override
                    public void onConnectionFailed(final String result, int responseCode, String url) {
                        try {
                            Log.i("AUFCOM", "SIGN UO RESULT = " + result);
                            String status = UserJsonParser.parseSignUpResultTitle(result);
                            String detail = UserJsonParser.parseSignUpResultDetail(result);
                            if (listener != null) {
                                listener.onReceptionFailed(detail, DataSource.WEB);
                            }
                        } catch (ModelJsonParserException e) {
                            Log.i("AUFCOM", "Error while parsing jsonData.");
                            if (listener != null) {
                                listener.onReceptionFailed(internalErrorString, DataSource.WEB);
                            }
                        }
                    }
                });

            } catch (MalformedURLException malformedURLException) {
                Log.e("AUFCOM", "Remote url malformed: " + malformedURLException.getMessage());
                if (listener != null) {
                    listener.onReceptionFailed("Error with the URL. Impossible to cntact remote server.", DataSource.WEB);
                }
            }
        }
    }

    /**
     *
     * Try to connect user via Gigya.<br />
     * The gigya data object must not be null. The result will be either the action that must be done next
     * (sign up, missing email, account link), or an access token.<br />
     *
     * @param application Application instance used to proceed
     * @param gigyaData The element sent by gigya. It must not be null
     * @param listener The callback that will receive the access token to use it, or the next action
     *                        to do.
     */
    public static void gigyaConnect(final AufApplication application, final JSONObject gigyaData, final User user,
                                    final ModelReceptionListener listener) {

        // A null application or gigyaData only writes a log line, and the listener gets no
        // callback. The user argument is not read by this method.
        if (application == null) {
            Log.e("AUFCOM", "No application instance provided. Cannot connect");
        } else if (gigyaData == null) {
            Log.e("AUFCOM", "No gigyaData provided, impossible to connect.");
        } else {
            String domainBaseUrl = CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
            String url = domainBaseUrl + "reloaded/api/users/socialLogin";

            try {
                // The body is client_id plus gigyaUserData with no nextAction, which starts the
                // social flow. The server answer names the next step or holds a code.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(SOCIAL_LOGIN_JSON_CLIENT_ID_KEY, Constants.PM_ACCESS_TOKEN_CLIENT_ID);
                jsonObject.put(SOCIAL_LOGIN_GIGYA_USER_DATA_KEY, gigyaData);

                // The capacity of 1 is only a starting size; the map grows to hold both headers.
                final HashMap<String, String> headers = new HashMap<>(1);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");

                Log.e("AUFCOM", "2 START SECURE POST : " + url + "  (" + headers + ")");

                // The outcome goes either to parseSocialResult, which may start a token request,
                // or straight to the listener as a failure.
                UrlConnectionHelper.securePost(application, url, headers, jsonObject,
                        false,
                        new UrlConnectionHelperListener() {
                            @Override
                            public void onConnectionFinished(String result, String url) {

                                // A null or empty body is treated as failure. Anything else is
                                // decoded by parseSocialResult, which calls the listener itself.
                                if (result != null && result.length() > 0) {
                                    parseSocialResult(application, result, listener);
                                } else {

                                    // This should never have happen
                                    if (listener != null) {
                                        listener.onReceptionFailed("GIGYA Error: no data received", DataSource.WEB);
                                    }
                                }
                            }

                            @Override
                            public void onConnectionFailed(String error, int responseCode, String url) {

                                // The connection error text is forwarded as is, without the detail
                                // parsing gigyaSendMail and gigyaLinkProfile do.
                                if (listener != null) {
                                    listener.onReceptionFailed(error, DataSource.WEB);
                                }
                            }
                        });
            } catch (JSONException e) {
                Log.wtf("AUFCOM", "GIGYA An error occurred while serialising data to send");
                if (listener != null) {
                    listener.onReceptionFailed("An error occurred while serialising data to send: " + url,
                            DataSource.WEB);
                }
            } catch (MalformedURLException e) {
                Log.wtf("AUFCOM", "GIGYA The url is incorrect: " + url);
                if (listener != null) {
                    listener.onReceptionFailed("The url is incorrect: " + url,
                            DataSource.WEB);
                }
            }
        }
    }


    /**
     * Sign up the user conencted with gigya.</br >
     * The first phase the connection to gigya must have been done, and the userData passed as parameter
     * must correspond to the user who wanted to sign up.
     *
     * @param application
     * @param gigyaData The user data returned by gigya.
     * @param pseudo The username of the future user linked to gigay
     * @param password The password of the future user linked to gigya
     * @param email The email of the future user linked to gigya
     * @param cguAccepted true if the cgu has benn accepted, false otherwise.
     * @param listener The callback that will receive the result of the webservice query.
     */
    public static void gigyaSignUp(final AufApplication application, JSONObject gigyaData, String pseudo, String password, String email,
                                   boolean cguAccepted,
                                   final ModelReceptionListener listener) {
        // A null application, or an empty or null pseudo or password, only writes a log line and
        // the listener is not called. The email and gigyaData are not checked; org.json drops a
        // key whose value is put as null.
        if (application == null) {
            Log.e("AUFCOM", "No application instance provided. Cannot sign up");
        } else if (pseudo == null || pseudo.isEmpty() || password == null || password.isEmpty()) {
            Log.e("AUFCOM", "No pseudo or password provided, impossible to sign up.");
        } else {

            String domainBaseUrl = CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
            final String url = domainBaseUrl + "reloaded/api/users/socialLogin";

            try {
                // Unlike signUp, pseudo, password and email go into the JSON as given, without
                // trimming or URI encoding. The password is sent twice, as password and
                // password_confirm.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(SOCIAL_LOGIN_JSON_CLIENT_ID_KEY, Constants.PM_ACCESS_TOKEN_CLIENT_ID);
                jsonObject.put(SOCIAL_LOGIN_GIGYA_USER_DATA_KEY, gigyaData);
                jsonObject.put(SOCIAL_LOGIN_GIGYA_PSEUDO_KEY, pseudo);
                jsonObject.put(SOCIAL_LOGIN_GIGYA_PASSWORD_KEY, password);
                jsonObject.put(SOCIAL_LOGIN_GIGYA_PASSWORD_CONFIRM_KEY, password);
                jsonObject.put(SOCIAL_LOGIN_GIGYA_EMAIL_KEY, email);
                jsonObject.put(SOCIAL_LOGIN_GIGYA_POLICY_KEY, cguAccepted);
                // nextAction social_register tells the server this post completes the registration
                // asked for by a social_register answer.
                jsonObject.put(SOCIAL_LOGIN_GIGYA_NEXT_ACTION_KEY, GIGYA_SOCIAL_REGISTER_ACTION_STRING);

                final HashMap<String, String> headers = new HashMap<>(1);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");

                UrlConnectionHelper.securePost(application, url, headers, jsonObject,
                        false,
                        new UrlConnectionHelperListener() {
                            @Override
                            public void onConnectionFinished(String result, String url) {

                                if (result != null && result.length() > 0) {
                                    // If the result holds a code, the user is signed up and we ask for an access token.
                                    if (listener != null) {
                                        // The sign-up code is read only when a listener exists. A
                                        // non-null code leads to a token request with pseudo and
                                        // password as typed, and AccessTokenWS reports straight to
                                        // this listener.
                                        String code = UserJsonParser.parseSocialSignUpCode(result);
                                        if (code != null) {
                                            // Ask for an access token
                                            AccessTokenWS.getAccessToken(application, pseudo, password, listener);
                                        } else {

                                            String details = UserJsonParser.parseSocialSignUpCode(result);
                                            if (details == null) {
                                                listener.onReceptionFailed("An error occured while creating accoutn", DataSource.WEB);
                                            } else {
                                                listener.onReceptionFailed("An error occured while creating accoutn",
                                                        DataSource.WEB);
                                            }
                                        }
                                    }
                                } else {

                                    // No data received : something very strange happened.
                                    if (listener != null) {
                                        // A null or empty body gives the same no-data failure text
                                        // as gigyaConnect.
                                        listener.onReceptionFailed("GIGYA Error: no data received", DataSource.WEB);
                                    }
                                }
                            }

                            @Override
                            public void onConnectionFailed(String error, int responseCode, String url) {

                                if (listener != null) {
                                    listener.onReceptionFailed(error, DataSource.WEB);
                                }
                            }
                        });
            } catch (JSONException e) {
                Log.wtf("AUFCOM", "GIGYA An error occurred while serialising data to send");
                if (listener != null) {
                    listener.onReceptionFailed("An error occurred while serialising data to send: " + url,
                            DataSource.WEB);
                }
            } catch (MalformedURLException e) {
                Log.wtf("AUFCOM", "GIGYA The url is incorrect: " + url);
                if (listener != null) {
                    listener.onReceptionFailed("The url is incorrect: " + url,
                            DataSource.WEB);
                }
            }
        }
    }


    /**
     * Sends the email typed for a Gigya account that lacked one, with nextAction missing_email.
     * The answer is decoded by parseSocialResult like gigyaConnect's. A null application or an
     * empty or null email only logs.
     */
    public static void gigyaSendMail(final AufApplication application, final JSONObject gigyaData, final String email,
                                     final ModelReceptionListener listener) {
        if (application == null) {
            Log.e("AUFCOM", "No application instance provided. Cannot send mail");
        } else if (email == null || email.isEmpty()) {
            Log.e("AUFCOM", "No email provided, impossible to send something that doesn't exist.");
        } else {
            String domainBaseUrl = CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
            String url = domainBaseUrl + "reloaded/api/users/socialLogin";

            try {
                // gigyaData is not checked here, and the email goes into the JSON untrimmed and
                // unencoded.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(SOCIAL_LOGIN_JSON_CLIENT_ID_KEY, Constants.PM_ACCESS_TOKEN_CLIENT_ID);
                jsonObject.put(SOCIAL_LOGIN_GIGYA_USER_DATA_KEY, gigyaData);
                jsonObject.put(SOCIAL_LOGIN_GIGYA_EMAIL_KEY, email);
                jsonObject.put(SOCIAL_LOGIN_GIGYA_NEXT_ACTION_KEY, GIGYA_MISSING_EMAIL_ACTION_STRING);

                final HashMap<String, String> headers = new HashMap<>(1);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");

                UrlConnectionHelper.securePost(application, url, headers, jsonObject, false,
                        new UrlConnectionHelperListener() {
                            @Override
                            public void onConnectionFinished(String result, String url) {
                                // A non-empty answer can still ask for another step, for example
                                // social_register, which parseSocialResult reports as code 1.
                                if (result != null && result.length() > 0) {
                                    parseSocialResult(application, result, listener);
                                } else {

                                    if (listener != null) {
                                        listener.onReceptionFailed("GIGYA Error: no data received", DataSource.WEB);
                                    }
                                }
                            }

                            @Override
                            public void onConnectionFailed(String error, int responseCode, String url) {
                                // When the error text is non-null it is parsed for a detail
                                // message. A non-empty detail replaces the raw error, otherwise
                                // the raw error is kept, and a null error is passed on as a null
                                // message.
                                if (listener != null) {
                                    if (error != null) {

                                        // Use the error details, if any, as the failure message
                                        String details = UserJsonParser.parseSocialSignUpDetail(error);
                                        listener.onReceptionFailed(((details != null && !details.isEmpty()) ? details : error),
                                                DataSource.WEB);
                                    } else {
                                        listener.onReceptionFailed(error, DataSource.WEB);
                                    }
                                }


                            }
                        });
            } catch (JSONException e) {
                Log.e("AUFCOM", "GIGYA An error occurred while serialising data to send");
                if (listener != null) {
                    listener.onReceptionFailed("An error occurred while serialising data to send: " + url,
                            DataSource.WEB);
                }
            } catch (MalformedURLException e) {
                Log.wtf("AUFCOM", "GIGYA The url is incorrect: " + url);
                if (listener != null) {
                    listener.onReceptionFailed("The url is incorrect: " + url,
                            DataSource.WEB);
                }
            }
        }
    }

    /**
     * Links the Gigya identity to an existing account named by the user's email and password, with
     * nextAction link_account. Unlike the other social calls, a null application or user is
     * reported to the listener.
     */
    public static void gigyaLinkProfile(final AufApplication application, JSONObject gigyaData, final User user,
                                        final ModelReceptionListener listener) {
        if (application == null) {
            Log.e("AUFCOM", "No application instance provided. Cannot send mail");
            if (listener != null) {
                listener.onReceptionFailed("An error occured while creating account",
                        DataSource.WEB);
            }
        } else if (user == null) {
            Log.e("AUFCOM", "No user provided, impossible to link profile.");
            if (listener != null) {
                listener.onReceptionFailed("An error occured while creating account",
                        DataSource.WEB);
            }
        } else {
            String domainBaseUrl = CountryHelper.getInstance().getCurrentCountry(application).getDomainSecureBaseUrl();
            String url = domainBaseUrl + "reloaded/api/users/socialLogin";

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(SOCIAL_LOGIN_JSON_CLIENT_ID_KEY, Constants.PM_ACCESS_TOKEN_CLIENT_ID);
                jsonObject.put(SOCIAL_LOGIN_GIGYA_USER_DATA_KEY, gigyaData);
                String mail = Uri.encode(user.getEmail().trim()).replace("%40", "@");
                String password = Uri.encode(user.getPassword().trim());
                jsonObject.put(SOCIAL_LOGIN_GIGYA_EMAIL_KEY, mail);
                jsonObject.put(SOCIAL_LOGIN_GIGYA_PASSWORD_KEY, password);
                // nextAction link_account answers a link_account step, for which parseSocialResult
                // had handed the caller the parsed Gigya profile.
                jsonObject.put(SOCIAL_LOGIN_GIGYA_NEXT_ACTION_KEY, GIGYA_LINK_ACCOUNT_ACTION_STRING);

                final HashMap<String, String> headers = new HashMap<>(1);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");

                UrlConnectionHelper.securePost(application, url, headers, jsonObject, false,
                        new UrlConnectionHelperListener() {
                            @Override
                            public void onConnectionFinished(String result, String url) {

                                if (result != null && result.length() > 0) {

                                    // If the result holds a code, the account is linked and we ask for an access token.
                                    if (listener != null) {
                                        String code = UserJsonParser.parseSocialSignUpCode(result);
                                        // On a code, the token is asked for with the user's stored
                                        // username and password, not the encoded values sent in
                                        // this body. The result goes to the same listener.
                                        if (code != null) {
                                            // Ask for an access token
                                            AccessTokenWS.getAccessToken(application, user.getUsername(), user.getPassword(), listener);
                                        } else {

                                            String details = UserJsonParser.parseSocialSignUpCode(result);
                                            if (details == null) {
                                                listener.onReceptionCompleted(details, null, DataSource.WEB);
                                            } else {
                                                listener.onReceptionFailed("An error occured while creating account",
                                                        DataSource.WEB);
                                            }
                                        }
                                    }
                                } else {

                                    // No data received : something very strange happened.
                                    if (listener != null) {
                                        listener.onReceptionFailed("GIGYA Error: no data received", DataSource.WEB);
                                    }
                                }
                            }

                            @Override
                            public void onConnectionFailed(String error, int responseCode, String url) {

                                if (listener != null) {
                                    // Same detail parsing of the error text as gigyaSendMail: a
                                    // non-empty detail is preferred over the raw error.
                                    if (error != null) {

                                        // Use the error details, if any, as the failure message
                                        String details = UserJsonParser.parseSocialSignUpDetail(error);
                                        listener.onReceptionFailed(((details != null && !details.isEmpty()) ? details : error),
                                                DataSource.WEB);
                                    } else {
                                        listener.onReceptionFailed(error, DataSource.WEB);
                                    }
                                }
                            }
                        });
            } catch (JSONException e) {
                Log.e("AUFCOM", "GIGYA An error occurred while serialising data to send");
                if (listener != null) {
                    listener.onReceptionFailed("An error occurred while serialising data to send: " + url,
                            DataSource.WEB);
                }
            } catch (MalformedURLException e) {
                Log.wtf("AUFCOM", "GIGYA The url is incorrect: " + url);
                if (listener != null) {
                    listener.onReceptionFailed("The url is incorrect: " + url,
                            DataSource.WEB);
                }
            }
        }
    }



    /**
     * Turns a socialLogin answer into one listener call. The two step strings become the Integer
     * codes 1 and 2, and link_account yields the parsed profile as a User. Any other value is
     * taken as an authorization code and exchanged through AccessTokenWS, which then answers the
     * same listener. With no listener, nothing is parsed.
     */
    private static void parseSocialResult(AufApplication application, String result, ModelReceptionListener listener) {
        if (listener != null) {

            // Check if something is available
            try {

                // The parser returns either one of the three action strings or, otherwise, the
                // authorization code, and throws ModelJsonParserException when neither can be
                // read.
                String possibleAction = UserJsonParser.parseGigyaConnectionResult(result);
                // The three known strings are tested first. Any other string is sent as a code, so
                // a new action string from the server would be treated as a code until a branch is
                // added here.
                if (possibleAction.equals(UserWS.GIGYA_SOCIAL_REGISTER_ACTION_STRING)) {

                    // Need to sign up
                    listener.onReceptionCompleted(UserWS.GIGYA_SOCIAL_REGISTER_ACTION, null, DataSource.WEB);
                } else if (possibleAction.equals(UserWS.GIGYA_MISSING_EMAIL_ACTION_STRING)) {

                    // missing email
                    listener.onReceptionCompleted(UserWS.GIGYA_MISSING_EMAIL_ACTION, null, DataSource.WEB);
                } else if (possibleAction.equals(UserWS.GIGYA_LINK_ACCOUNT_ACTION_STRING)) {
                    // For a link_account step the caller gets the profile Gigya reported, with a
                    // null SmartInfo, so it can ask the user which existing account to link.
                    User user = UserJsonParser.parseGigyaUserProfile(result);
                    listener.onReceptionCompleted(user, null, DataSource.WEB);
                } else {
                    // The code is exchanged for a token with the same listener, so on success that
                    // listener receives the token object rather than an Integer code.
                    String code = possibleAction;

                    // Get the access token for that code
                    AccessTokenWS.getAccessTokenWithAuthorizationCode(application, code, listener);
                }
            } catch (ModelJsonParserException e) {
                // A parse failure is reported with the same text used for an empty body, so
                // callers can't tell the two apart.
                Log.e("AUFCOM", "Error while receiving possible action for social login");
                listener.onReceptionFailed("GIGYA Error: no data received", DataSource.WEB);
            }
        }
    }


    /**
     * Returns the connected user infos corresponding to the parameters.
     * If parameters are missing, or an error happened during the request, then the listener receives a failure.
     *
     * @param application
     * @param accessToken The access token of current user
     * @param listener    The callback used to proceed once the userMe has been recovered
     */
    public static void getConnectedUserInfos(final AufApplication application, AccessToken accessToken,
                                             final ModelPhpReceptionListener<User> listener) {
        // Unlike the list calls, a missing application or token is reported to the listener, and
        // each check returns early. The token is used as it is; there is no expiry check or
        // refresh here.
        if (application == null) {
            Log.e("AUFCOM", "No application instance provided");
            if (listener != null) {
                listener.onReceptionFailed("No application instance provided", DataSource.WEB);
            }
            return;
        }
        if (accessToken == null) {
            Log.e("AUFCOM", "No accessToken instance provided");
            if (listener != null) {
                listener.onReceptionFailed("No accessToken instance provided", DataSource.WEB);
            }
            return;
        }

        // user/me is read from the plain base URL, with the same Authorization layout as the
        // contact calls: trimmed type, one space, then the token.
        String domainBaseUrl = CountryHelper.getInstance().getCurrentCountry(application).getDomainBaseUrl();
        final String url = domainBaseUrl + "reloaded/api/user/me";

        try {
            HashMap<String, String> headers = new HashMap<>();
            String authorization = (accessToken.getTokenType() == null) ? "" : accessToken.getTokenType().trim() + " ";
            authorization += accessToken.getAccessToken();
            headers.put("Authorization", authorization);
            headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");

            UrlConnectionHelper.get(application, url, headers, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {

                    try {

                        // JSON conversion errors and parser errors are caught separately below,
                        // but both give the same prefixed failure text.
                        JSONObject jsonUser = JSONHelper.stringToJSON(result);
                        User user = UserJsonParser.parseUser(jsonUser);

                        // Stored the user
                        if (user != null) {
                            try {
                                // The parsed profile is written to the local user DAO before the
                                // listener is told. A database error only writes a log line, and
                                // the user is still delivered.
                                application.userDao.createOrUpdate(user);
                            } catch (SQLException sqle) {
                                Log.e("AUFCOM", "Error while caching user informations");
                            }
                        }

                        if (listener != null) {
                            listener.onReceptionCompleted(user, DataSource.WEB);
                        }
                    } catch (ModelJsonParserException e) {
                        // On a parse failure nothing is cached, and the listener gets the
                        // exception message after a fixed prefix.
                        Log.e("AUFCOM", "Error while parsing user data : ", e);
                        if (listener != null) {
                            listener.onReceptionFailed("Error while parsing user data :" + e.getMessage(), DataSource.WEB);
                        }
                    } catch (JSONException e) {
                        Log.e("AUFCOM", "Error while parsing user data : ", e);
                        if (listener != null) {
                            listener.onReceptionFailed("Error while parsing user data :" + e.getMessage(), DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {

                    Log.e("AUFCOM", "Error while contacting remote server for profile infos: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error while retrieving user info :" + error, DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException malformedUrlException) {
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Error while retrieving user info :" + malformedUrlException.getMessage(),
                        DataSource.WEB);
            }
        }
    }
}
