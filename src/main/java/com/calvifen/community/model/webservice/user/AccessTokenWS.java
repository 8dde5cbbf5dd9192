/*
 * Fetches OAuth2 access tokens from the current country's secure domain, always by POSTing to the
 * same "reloaded/api/oauth2" path. Three grants are supported: username and password sent as a
 * form-encoded body, and an authorization code or a refresh token sent as a JSON body. No token is
 * returned directly; each outcome goes to a ModelReceptionListener, either as an AccessToken built
 * by AccessTokenJsonParser or as an error string, and always tagged DataSource.WEB.
 * getUserAccessToken sits on top of the refresh call: it hands back the user's token while it is
 * unexpired and otherwise refreshes it, reporting through OnTokenReadyListener. Every listener may
 * be null, and each callback is guarded against that.
 */
package com.calvifen.community.model.webservice.user;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.helper.Constants;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.helper.UrlConnectionHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.connection.listener.UrlConnectionHelperListener;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.user.AccessToken;
import com.calvifen.community.model.exception.ModelJsonParserException;
import com.calvifen.community.model.webservice.parser.UserJsonParser;
import com.calvifen.community.model.webservice.parser.user.AccessTokenJsonParser;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

public class AccessTokenWS {
    /**
     * Field names shared by the request bodies below. username and password are used only by the
     * password grant, code only by the authorization-code grant, and refresh_token only by the
     * refresh grant, while client_id, grant_type and client_secret appear in all three.
     */
    protected final static String ACCESS_TOKEN_JSON_USERNAME_KEY = "username";
    protected final static String ACCESS_TOKEN_JSON_PASSWORD_KEY = "password";
    protected final static String ACCESS_TOKEN_JSON_CLIENT_ID_KEY = "client_id";
    protected final static String ACCESS_TOKEN_JSON_CODE_KEY = "code";
    protected final static String ACCESS_TOKEN_JSON_REFRESH_TOKEN_KEY = "refresh_token";
    protected final static String ACCESS_TOKEN_JSON_GRANT_TYPE_KEY = "grant_type";
    protected final static String ACCESS_TOKEN_JSON_CLIENT_SECRET_KEY = "client_secret";


    /**
     * Requests an access token with the user's credentials.
     * @param app
     * @param username
     * @param password
     * @param listener
     */
    public static void getAccessToken(final AufApplication app, final String username, final String password, final ModelReceptionListener listener) {
        // Verify required parameters
        if (username == null || username.length() == 0 || password == null || password.length() == 0) {
            // A null or empty username or password is rejected before any URL is built or request
            // sent, so the listener hears of the failure synchronously, during this call.
            Log.e("AUFCOM", "Ho no, some required parameters are missing. Fix it, NOW!");
            if(listener != null) {
                listener.onReceptionFailed("Some required parameters are missing", DataSource.WEB);
            }
            return;
        }

        // URL creation
        String urlString = null;
        // The base URL is looked up from the country selected at call time, and the path is
        // appended as is, with no separator added.
        urlString = CountryHelper.getInstance().getCurrentCountry(app).getDomainSecureBaseUrl() + "reloaded/api/oauth2";
        try {

            // Builds an application/x-www-form-urlencoded body of key=value pairs joined by '&'.
            // Only the username and password go through URLEncoder; the client id, grant type and
            // client secret constants are appended unencoded. For example, username "a b" becomes
            // "username=a+b", because URLEncoder turns a space into '+'.
            StringBuilder bodyJsonStringBuilder = new StringBuilder();
            bodyJsonStringBuilder.append(ACCESS_TOKEN_JSON_USERNAME_KEY);
            bodyJsonStringBuilder.append("=");
            bodyJsonStringBuilder.append(URLEncoder.encode(username, "UTF-8"));
            bodyJsonStringBuilder.append("&");
            bodyJsonStringBuilder.append(ACCESS_TOKEN_JSON_PASSWORD_KEY);
            bodyJsonStringBuilder.append("=");
            bodyJsonStringBuilder.append(URLEncoder.encode(password, "UTF-8"));
            bodyJsonStringBuilder.append("&");
            bodyJsonStringBuilder.append(ACCESS_TOKEN_JSON_CLIENT_ID_KEY);
            bodyJsonStringBuilder.append("=");
            bodyJsonStringBuilder.append(Constants.PM_ACCESS_TOKEN_CLIENT_ID);
            bodyJsonStringBuilder.append("&");
            bodyJsonStringBuilder.append(ACCESS_TOKEN_JSON_GRANT_TYPE_KEY);
            bodyJsonStringBuilder.append("=");
            bodyJsonStringBuilder.append(Constants.PM_ACCESS_TOKEN_GRANT_TYPE);
            bodyJsonStringBuilder.append("&");
            bodyJsonStringBuilder.append(ACCESS_TOKEN_JSON_CLIENT_SECRET_KEY);
            bodyJsonStringBuilder.append("=");
            bodyJsonStringBuilder.append(Constants.PM_ACCESS_TOKEN_CLIENT_SECRET);

            // The map is sized for its single entry, and the Content-Type value must match the
            // form-encoded body built above.
            HashMap<String, String> requestHeaders = new HashMap<>(1);
            requestHeaders.put("Content-Type", "application/x-www-form-urlencoded");

            Log.e("AUFCOM", "1 START SECURE POST : "+urlString +"  ("+requestHeaders+")");
            // The result comes back through this anonymous listener, not as a return value, so the
            // caller must wait for one of its two methods.
            UrlConnectionHelper.securePost(app, urlString, requestHeaders, bodyJsonStringBuilder.toString(), false, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String entityResponse, String headerResponse) {
                    AccessToken accessToken;

                    // Data retrieval is a success
                    if (entityResponse != null && entityResponse.length() > 0) {

                        // Convert json data to object
                        accessToken = AccessTokenJsonParser.parseAccessToken(entityResponse);

                        if (listener != null) {
                            listener.onReceptionCompleted(accessToken, null, DataSource.WEB);
                        }
                    }
                    // No data retrieved
                    else {
                        if (listener != null) {
                            listener.onReceptionFailed("Error: no data received", DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String entityError, int responseCode, String headerResponse) {
                    if(listener != null) {
                       try {
                           // The error body is first run through UserJsonParser's detail
                           // extraction to get a readable message. If that parse throws
                           // ModelJsonParserException, the raw error body is forwarded instead.
                           // The HTTP response code is not used in either case.
                           String error = UserJsonParser.parseSignUpResultDetail(entityError);
                           listener.onReceptionFailed(error, DataSource.WEB);
                       } catch(ModelJsonParserException mjpe) {
                           listener.onReceptionFailed(entityError, DataSource.WEB);
                       }
                    }
                }
            });

        } catch (UnsupportedEncodingException uee) {
            // Reports a failure from URLEncoder.encode; the message does not include the
            // credentials themselves.
            Log.e("AUFCOM", "Impossible to encode the credentials.");
            if (listener != null) {
                listener.onReceptionFailed("Impossible to encode the credentials.", DataSource.WEB);
            }
        } catch (MalformedURLException e) {
            // Both this message and the one logged carry the full URL, so the country base that
            // produced it can be seen.
            Log.wtf("AUFCOM", "The url is incorrect: " + urlString);
            if (listener != null) {
                listener.onReceptionFailed("The url is incorrect: " + urlString, DataSource.WEB);
            }
        }
    }

    /**
     * Requests an access token with an authorization code.
     * @param app
     * @param authorizationCode
     * @param listener
     */
    public static void getAccessTokenWithAuthorizationCode(final AufApplication app, final String authorizationCode, final ModelReceptionListener listener) {
        // Verify required parameters
        if (authorizationCode == null || authorizationCode.isEmpty()) {
            // A null or empty code is rejected up front, and the listener is notified
            // synchronously without any network call.
            Log.e("AUFCOM", "Ho no, code  provided to refresh the token is incomplete.");
            if(listener != null) {
                listener.onReceptionFailed("code provided to refresh the token is incomplete.", DataSource.WEB);
            }
            return;
        }


        // URL creation
        String urlString = null;

        // Unlike the password grant, this body is JSON. The same endpoint tells the flows apart by
        // grant_type, which here is the authorization-code constant.
        HashMap<String, Object> jsonBodyMap = new HashMap<>(5);
        jsonBodyMap.put(ACCESS_TOKEN_JSON_CODE_KEY, authorizationCode);
        jsonBodyMap.put(ACCESS_TOKEN_JSON_CLIENT_ID_KEY, Constants.PM_ACCESS_TOKEN_CLIENT_ID);
        jsonBodyMap.put(ACCESS_TOKEN_JSON_GRANT_TYPE_KEY, Constants.PM_ACCESS_TOKEN_GRANT_TYPE_AUTH_CODE);
        jsonBodyMap.put(ACCESS_TOKEN_JSON_CLIENT_SECRET_KEY, Constants.PM_ACCESS_TOKEN_CLIENT_SECRET);

        String currentDomainUrl = CountryHelper.getInstance().getCurrentCountry(app).getDomainSecureBaseUrl();
        urlString = currentDomainUrl + "reloaded/api/oauth2";
        try {
            // JSONHelper turns the map into a JSON string, and a JSONException from that step is
            // handled by the catch below.
            String bodyJsonString = JSONHelper.getJsonStringFromMap(jsonBodyMap);
            HashMap<String, String> requestHeaders = new HashMap<>(1);
            // The JSON content type must match the body, unlike the form type used for the
            // password grant.
            requestHeaders.put("Content-Type", "application/json");
            UrlConnectionHelper.securePost(app, urlString, requestHeaders, bodyJsonString, false, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String entityResponse, String headerResponse) {
                    AccessToken accessToken;

                    // Data retrieval is a success
                    if (entityResponse != null && entityResponse.length() > 0) {
                        // Convert json data to objects
                        accessToken = AccessTokenJsonParser.parseAccessToken(entityResponse);

                        if (listener != null) {
                            listener.onReceptionCompleted(accessToken, null, DataSource.WEB);
                        }
                    }
                    // No data retrieved
                    else {
                        if(listener != null) {
                            listener.onReceptionFailed("Error: no data received", DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String entityError, int responseCode, String headerResponse) {
                    // The raw error body is forwarded without the detail extraction used by the
                    // password grant.
                    Log.e("AUFCOM", "Error while refreshing token : " + entityError);
                    if(listener != null) {
                        listener.onReceptionFailed(entityError, DataSource.WEB);
                    }
                }
            });
        } catch (JSONException je) {
            Log.e("AUFCOM", "Impossible to create json formatted string with provided data.");
            if(listener != null) {
                listener.onReceptionFailed("Impossible to create json formatted string with provided data.", DataSource.WEB);
            }
        } catch (MalformedURLException e) {
            Log.wtf("AUFCOM", "The url is incorrect: " + urlString);
            if (listener != null) {
                listener.onReceptionFailed("The url is incorrect: " + urlString, DataSource.WEB);
            }
        }
    }

    /**
     * Requests a refreshed access token for the given user.
     * @param app
     * @param user
     * @param listener
     */
    public static void refreshAccessToken(final AufApplication app, final User user, final ModelReceptionListener listener) {
        // Verify required parameters
        if (user == null ||
            user.getAccessToken() == null ||
            user.getAccessToken().getRefreshToken() == null ||
            user.getAccessToken().getRefreshToken().isEmpty()) {
            // The refresh grant can't run without a refresh token, so a null user, a null token or
            // a missing or empty refresh token all fail here synchronously.
            Log.e("AUFCOM", "Ho no, user instance provided to refresh the token is incomplete.");
            if(listener != null) {
                listener.onReceptionFailed("User instance provided to refresh the token is incomplete.", DataSource.WEB);
            }
            return;
        }


        // URL creation
        String urlString = null;

        HashMap<String, Object> jsonBodyMap = new HashMap<>(5);
        // The body carries the refresh token taken from the user's current AccessToken, together
        // with the refresh grant-type constant.
        jsonBodyMap.put(ACCESS_TOKEN_JSON_REFRESH_TOKEN_KEY, user.getAccessToken().getRefreshToken());
        jsonBodyMap.put(ACCESS_TOKEN_JSON_CLIENT_ID_KEY, Constants.PM_ACCESS_TOKEN_CLIENT_ID);
        jsonBodyMap.put(ACCESS_TOKEN_JSON_GRANT_TYPE_KEY, Constants.PM_ACCESS_TOKEN_GRANT_TYPE_REFRESH);
        jsonBodyMap.put(ACCESS_TOKEN_JSON_CLIENT_SECRET_KEY, Constants.PM_ACCESS_TOKEN_CLIENT_SECRET);

        String currentDomainUrl = CountryHelper.getInstance().getCurrentCountry(app).getDomainSecureBaseUrl();
        urlString = currentDomainUrl + "reloaded/api/oauth2";
        try {
            String bodyJsonString = JSONHelper.getJsonStringFromMap(jsonBodyMap);
            HashMap<String, String> requestHeaders = new HashMap<>(1);
            requestHeaders.put("Content-Type", "application/json");
            UrlConnectionHelper.securePost(app, urlString, requestHeaders, bodyJsonString, false, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String entityResponse, String headerResponse) {
                    AccessToken accessToken;

                    // Data retrieval is a success
                    if (entityResponse != null && entityResponse.length() > 0) {
                        // Convert json data to objects
                        accessToken = AccessTokenJsonParser.parseRefreshToken(entityResponse, user.getAccessToken());

                        if (listener != null) {
                            listener.onReceptionCompleted(accessToken, null, DataSource.WEB);
                        }
                    }
                    // No data retrieved
                    else {
                        if(listener != null) {
                            listener.onReceptionFailed("Error: no data received", DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String entityError, int responseCode, String headerResponse) {
                    Log.e("AUFCOM", "Error while refreshing token : " + entityError);
                    if(listener != null) {
                        listener.onReceptionFailed(entityError, DataSource.WEB);
                    }
                }
            });
        } catch (JSONException je) {
            Log.e("AUFCOM", "Impossible to create json formatted string with provided data.");
            if(listener != null) {
                listener.onReceptionFailed("Impossible to create json formatted string with provided data.", DataSource.WEB);
            }
        } catch (MalformedURLException e) {
            Log.wtf("AUFCOM", "The url is incorrect: " + urlString);
            if (listener != null) {
                listener.onReceptionFailed("The url is incorrect: " + urlString, DataSource.WEB);
            }
        }
    }


    /**
     * getUserAccessToken reports its result through one of these two methods: the token that can
     * be used, or a message explaining why none is available.
     */
    public interface OnTokenReadyListener {

        void onTokenReady(AccessToken accessToken);
        void onTokenRefreshFailed(String errorMessage);


    }

    /**
     * Get a valid access token from user instance. It automatically handles token freshness testing and it refreshes it if it needs to.
     * @param context
     * @param user
     */
    public static void getUserAccessToken(@NonNull final Context context, @NonNull User user, final OnTokenReadyListener listener) {

        // User must be logged in
        if(user.getAccessToken() == null) {
            // A user with no token has nothing to return or refresh, so the call fails at once.
            Log.e("AUFCOM", "Error user not provided or no access token");
            if(listener != null) {
                listener.onTokenRefreshFailed("Error user not provided or no access token");
            }
        }

        // Access the application instance
        else if(context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication) {
            final AufApplication application = (AufApplication) context.getApplicationContext();

            // Check access token
            final AccessToken oldToken = user.getAccessToken();

            // Return existing token
            if (!oldToken.isExpired()) {
                if(listener != null) {
                    listener.onTokenReady(oldToken);
                }
            }

            // Refresh it
            else {

                // An expired token is never returned; the caller is only notified once the refresh
                // call reports back.
                Log.i("AUFCOM", "Access token has expired. Try to refresh it");

                refreshAccessToken(application, user, new ModelReceptionListener() {
                    @Override
                    public void onReceptionCompleted(Object object, SmartInfo smartInfo, DataSource dataSource) {
                        if(listener != null) {
                            // The object from refreshAccessToken is cast to AccessToken, since a
                            // completed refresh hands over the parsed token.
                            AccessToken freshToken = (AccessToken) object;
                            listener.onTokenReady(freshToken);
                        }
                    }

                    @Override
                    public void onReceptionFailed(String error, DataSource dataSource) {
                        if(listener != null) {
                            // The specific error from the refresh is dropped and replaced with
                            // this fixed message.
                            listener.onTokenRefreshFailed("Failed to refresh access token.");
                        }
                    }
                });

            }

        }
        else {
            if(listener != null) {
                // This branch is reached only when the user has a token but the application
                // context is null or not an AufApplication.
                listener.onTokenRefreshFailed("The provided context does not hold the application context");
            }
        }


    }


}
