package com.calvifen.community.helper;

/**
 * Values sent to the OAuth2 token endpoint ({secure}reloaded/api/oauth2) and to the user
 * registration / social login endpoints. The client id and secret are deployment configuration
 * of the community site; the grant types are the OAuth2 grant_type names.
 */
public class Constants {

    public static final String PM_ACCESS_TOKEN_CLIENT_ID = "community_android";

    public static final String PM_ACCESS_TOKEN_CLIENT_SECRET = "community_android_secret";

    /**
     * Grant type used to get a token with a username and a password
     */
    public static final String PM_ACCESS_TOKEN_GRANT_TYPE = "password";

    /**
     * Grant type used to get a token with the code returned by the social login
     */
    public static final String PM_ACCESS_TOKEN_GRANT_TYPE_AUTH_CODE = "authorization_code";

    /**
     * Grant type used to refresh an expired token
     */
    public static final String PM_ACCESS_TOKEN_GRANT_TYPE_REFRESH = "refresh_token";
}
