package com.calvifen.community.model.webservice.parser.user;

import android.util.Log;

import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.model.entity.user.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser that takes a string json as input and returns a Token... 
 *
 */
public class AccessTokenJsonParser {

	protected static final String ACCESS_TOKEN_JSON_KEY = "access_token";

	protected static final String ACCESS_TOKEN_JSON_EXPIRE_IN_KEY = "expires_in";

	protected static final String ACCESS_TOKEN_JSON_TYPE_KEY = "token_type";

	protected static final String ACCESS_TOKEN_JSON_SCOPE_KEY = "scope";

	protected static final String ACCESS_TOKEN_JSON_REFRESH_KEY = "refresh_token";

	/* ================== */
	/* = PUBLIC METHODS = */
	/* ================== */

	/**
	 * Parse a json string containing all the tokens for a access object 
	 * @param accessTokenString : The json as string
	 * @return an access token. NULL is if no json string is provided or some error happened during the parse... 
	 */
	public static AccessToken parseAccessToken(String accessTokenString) {

		// Stays null on every failure path, so callers get null rather than an exception.
		AccessToken token = null;

		if (accessTokenString == null || accessTokenString.length() == 0) {

			Log.e("AUFCOM", "No JSON string provided. Nothing to parse, nothing to return");
		} else {

			try {
				JSONObject jsonAccessToken = JSONHelper.stringToJSON(accessTokenString);

				// Only these three keys are checked up front. token_type and scope are still read
				// with getString below, so a reply lacking either ends in the JSONException catch
				// and null is returned.
				if (jsonAccessToken.has(ACCESS_TOKEN_JSON_KEY) &&
						jsonAccessToken.has(ACCESS_TOKEN_JSON_EXPIRE_IN_KEY) &&
						jsonAccessToken.has(ACCESS_TOKEN_JSON_REFRESH_KEY)) {

					String accessTokenValue = jsonAccessToken.getString(ACCESS_TOKEN_JSON_KEY);
					int expiresIn = jsonAccessToken.getInt(ACCESS_TOKEN_JSON_EXPIRE_IN_KEY);
					String tokenType = jsonAccessToken.getString(ACCESS_TOKEN_JSON_TYPE_KEY);
					String scope = jsonAccessToken.getString(ACCESS_TOKEN_JSON_SCOPE_KEY);
					String refreshToken = jsonAccessToken.getString(ACCESS_TOKEN_JSON_REFRESH_KEY);

					// The token is built only after every value has been read, so a failed read
					// never yields a partly filled token.
					token = new AccessToken(accessTokenValue);
					token.setExpirationDate(expiresIn);
					token.setTokenType(tokenType);
					token.setScope(scope);
					token.setRefreshToken(refreshToken);
				} else {
					Log.e("AUFCOM", "Some required data are not present in the json data. I won't do anything more with that!");
				}
			} catch (JSONException e) {
				Log.e("AUFCOM", "Dammed.. Something bad occured during parsing access token json string file. :'(");
			}
		}

		return token;
	}

	/**
	 * Parse a json string containing all the tokens for a refresh object. It will update the different input data and return it.. 
	 * @param refreshTokenString : The json as string
	 * @param accessToken : The access token that need to be refresh. Can't be null or empty.
	 * @return an access token. NULL is if no json string is provided or some error happened during the parse... 
	 */
	public static AccessToken parseRefreshToken(String refreshTokenString, AccessToken accessToken) {

		// Unlike parseAccessToken, this updates the given instance in place and returns that same
		// object; every failure path returns null instead.
		AccessToken result = accessToken;
		if (refreshTokenString == null || refreshTokenString.length() == 0) {

			result = null;
			Log.e("AUFCOM", "No JSON string provided. Nothing to parse, nothing to return");
		} else {
			
			if (accessToken == null) {
				result = null;
				Log.e("AUFCOM", "No instance of access provided to refresh");
			} else {
				
				try {
					JSONObject jsonAccessToken = JSONHelper.stringToJSON(refreshTokenString);

					// refresh_token is neither required nor written here, so the refreshed token
					// keeps the refresh token it already had.
					if (jsonAccessToken.has(ACCESS_TOKEN_JSON_KEY) &&
							jsonAccessToken.has(ACCESS_TOKEN_JSON_EXPIRE_IN_KEY)) {

						// All reads happen before the first setter, so a JSONException leaves the
						// passed token unchanged even though null is returned.
						String accessTokenValue = jsonAccessToken.getString(ACCESS_TOKEN_JSON_KEY);
						int expiresIn = jsonAccessToken.getInt(ACCESS_TOKEN_JSON_EXPIRE_IN_KEY);
						String tokenType = jsonAccessToken.getString(ACCESS_TOKEN_JSON_TYPE_KEY);
						String scope = jsonAccessToken.getString(ACCESS_TOKEN_JSON_SCOPE_KEY);

						result.setAccessToken(accessTokenValue);
						result.setExpirationDate(expiresIn);
						result.setTokenType(tokenType);
						result.setScope(scope);
					} else {
						result = null;
						Log.e("AUFCOM", "Some required data are not present in the json data. I won't do anything more with that!");
					}
				} catch (JSONException e) {
					result = null;
					Log.e("AUFCOM", "Dammed.. Something bad occured during parsing access token json string file. :'(");
				}
			}
		}

		return result;
	}
}
