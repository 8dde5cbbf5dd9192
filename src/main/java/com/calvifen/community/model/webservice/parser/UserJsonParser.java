/*
 * Converts JSON responses from the community web service and the social-login service into User
 * objects, lists of users, and single strings such as error messages, result codes and provider
 * names. The string form of parseUser takes the first entry of the item array that JSONHelper
 * extracts and passes it to the JSONObject form. The contact and blacklist parsers also call that
 * form once for each entry of an embedded array. The methods that declare ModelJsonParserException
 * log any failure and throw a new one with no cause attached, while the social sign-up,
 * profile-info and provider helpers log and return null or an empty string instead. Fields and
 * methods are all static, so no state is kept between calls.
 */
package com.calvifen.community.model.webservice.parser;

import android.util.Log;

import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.exception.ModelJsonParserException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of JSON key constants and static parse methods; nothing here needs an instance.
 */
public class UserJsonParser {

    /**
     * Error responses are read as an "error" object whose "message" string is returned by the
     * login and sign-up error parsers.
     */
    protected static final String USER_JSON_ERROR_KEY = "error";
    protected static final String USER_JSON_MESSAGE_KEY = "message";

    /**
     * Several user fields accept two spellings: "id" or "userID", "key" or "userKey", "username"
     * or "userName", and "userImageUrl" or "thumbnailURL"; the first key of each pair wins when
     * both are present and non-null.
     */
    protected static final String USER_JSON_ID_KEY = "id";
    protected static final String USER_JSON_KEY_KEY = "key";
    protected static final String USER_JSON_USERNAME_KEY = "username";
    protected static final String USER_JSON_USERPASS_KEY = "userpass";
    /**
     * Holds the same literal as ACCESS_TOKEN_SIGN_UP_DETAIL_KEY, but parseSignUpResultDetail reads
     * it from the top level of a sign-up result.
     */
    protected static final String USER_JSON_DETAIL_KEY = "detail";
    protected static final String USER_JSON_TITLE_KEY = "title";
    protected static final String USER_CONTACT_KEY = "contact";
    protected static final String USER_BLACKLIST_KEY = "blacklist";

    protected static final String USER_JSON_EMAIL_KEY = "email";

    protected static final String USER_JSON_PROFILE_USER_ID = "userID";
    protected static final String USER_JSON_PROFILE_FIRSTNAME = "firstName";
    protected static final String USER_JSON_PROFILE_LASTNAME = "lastName";
    protected static final String USER_JSON_PROFILE_BIRTHDATE = "birthDate";
    protected static final String USER_JSON_PROFILE_PLACE = "place";
    protected static final String USER_JSON_PROFILE_GENDER = "gender";
    protected static final String USER_JSON_PROFILE_INTERETS = "interests";
    /**
     * Read from each element of the "interests" array, not from the user object itself.
     */
    protected static final String USER_JSON_KEY_LABEL = "label";
    protected static final String USER_JSON_PROFILE_USERNAME = "userName";
    protected static final String USER_JSON_PROFILE_THUMBNAIL_URL = "thumbnailURL";
    protected static final String USER_JSON_USER_IMAGE_URL = "userImageUrl";
    protected static final String USER_JSON_KEY_USERKEY = "userKey";

    /**
     * Keys of a social sign-up response; parseSocialSignUpDetail compares the numeric "status"
     * against 409.
     */
    protected static final String ACCESS_TOKEN_SIGN_UP_CODE_KEY = "code";
    protected static final String ACCESS_TOKEN_SIGN_UP_STATUS_KEY = "status";
    protected static final String ACCESS_TOKEN_SIGN_UP_STATE_KEY = "state";
    protected static final String ACCESS_TOKEN_SIGN_UP_DETAIL_KEY = "detail";

    // Gigya keys
    protected static final String SOCIAL_LOGIN_PROVIDER_KEY = "loginProvider";
    /**
     * Same literal as USER_JSON_USERNAME_KEY, but here it is read from the nested
     * "calvifenAccount" object.
     */
    protected static final String SOCIAL_LOGIN_USERNAME_KEY = "username";
    protected static final String SOCIAL_LOGIN_THUMBNAIL_KEY = "thumbnail";
    /**
     * When present, this array takes precedence over "code" in parseGigyaConnectionResult.
     */
    protected static final String SOCIAL_LOGIN_POSSIBLE_ACTIONS_KEY = "possibleActions";
    protected static final String SOCIAL_LOGIN_CALVIFEN_ACCOUNT_KEY = "calvifenAccount";

    /**
     * Returns null, not an empty User, when the item array has no elements; any elements after the
     * first are ignored.
     */
    public static User parseUser(String userJsonString) throws ModelJsonParserException {
        try {

            JSONArray items = JSONHelper.getItemsFromJSON(userJsonString);

            User user = null;
            if (items.length() > 0) {
                JSONObject userObject = items.getJSONObject(0);
                user = parseUser(userObject);
            }

            return user;

        } catch (JSONException jsonException) {
            Log.e("AUFCOM", "Error while parsing profile results. An item is not in the expected type: " + jsonException.getMessage());
            // Only the log line keeps the JSON error text, because the thrown exception is built
            // without a cause or message.
            throw new ModelJsonParserException();
        } catch (Exception e) {
            Log.e("AUFCOM", "Error while parsing profile results: "+e.getMessage());
            throw new ModelJsonParserException();
        }

    }

    /**
     * Each field falls back to a default when its key is absent or holds JSON null: id -1, strings
     * "", image URL null, birth date the time of parsing. Malformed values fail the whole user
     * instead of falling back.
     */
    public static User parseUser(JSONObject userObject) throws ModelJsonParserException {
        try {

            long id = -1;

            if (userObject.has(USER_JSON_ID_KEY) && !userObject.isNull(USER_JSON_ID_KEY)) {
                // The id is read as a string and then parsed, so the JSON number 42 and the string
                // "42" both give 42L. A value such as "abc" or 4.2 throws NumberFormatException,
                // and the general catch turns it into ModelJsonParserException.
                id = Long.parseLong(userObject.getString(USER_JSON_ID_KEY));
            } else if (userObject.has(USER_JSON_PROFILE_USER_ID) && !userObject.isNull(USER_JSON_PROFILE_USER_ID)) {
                id = Long.parseLong(userObject.getString(USER_JSON_PROFILE_USER_ID));
            }

            String key = "";

            if (userObject.has(USER_JSON_KEY_KEY) && !userObject.isNull(USER_JSON_KEY_KEY)) {
                key = userObject.getString(USER_JSON_KEY_KEY);
            } else if (userObject.has(USER_JSON_KEY_USERKEY) && !userObject.isNull(USER_JSON_KEY_USERKEY)) {
                key = userObject.getString(USER_JSON_KEY_USERKEY);
            }

            String username = "";

            if (userObject.has(USER_JSON_USERNAME_KEY) && !userObject.isNull(USER_JSON_USERNAME_KEY)) {
                username = userObject.getString(USER_JSON_USERNAME_KEY);
            } else if (userObject.has(USER_JSON_PROFILE_USERNAME) && !userObject.isNull(USER_JSON_PROFILE_USERNAME)) {
                username = userObject.getString(USER_JSON_PROFILE_USERNAME);
            }

            String password = "";

            if (userObject.has(USER_JSON_USERPASS_KEY) && !userObject.isNull(USER_JSON_USERPASS_KEY)) {
                password = userObject.getString(USER_JSON_USERPASS_KEY);
            }

            String userImageUrl = null;

            if (userObject.has(USER_JSON_USER_IMAGE_URL) && !userObject.isNull(USER_JSON_USER_IMAGE_URL)) {
                userImageUrl = userObject.getString(USER_JSON_USER_IMAGE_URL);
            } else if (userObject.has(USER_JSON_PROFILE_THUMBNAIL_URL) && !userObject.isNull(USER_JSON_PROFILE_THUMBNAIL_URL)) {
                userImageUrl = userObject.getString(USER_JSON_PROFILE_THUMBNAIL_URL);
            }

            String firstName = "";

            if (userObject.has(USER_JSON_PROFILE_FIRSTNAME) && !userObject.isNull(USER_JSON_PROFILE_FIRSTNAME)) {
                firstName = userObject.getString(USER_JSON_PROFILE_FIRSTNAME);
            }

            String lastName = "";

            if (userObject.has(USER_JSON_PROFILE_LASTNAME) && !userObject.isNull(USER_JSON_PROFILE_LASTNAME)) {
                lastName = userObject.getString(USER_JSON_PROFILE_LASTNAME);
            }

            String gender = "";

            if (userObject.has(USER_JSON_PROFILE_GENDER) && !userObject.isNull(USER_JSON_PROFILE_GENDER)) {
                gender = userObject.getString(USER_JSON_PROFILE_GENDER);
            }

            // Defaults to the current moment, so a missing or unreadable birth date cannot be told
            // apart from one equal to the parse time.
            java.util.Date birthDate = new java.util.Date();

            if (userObject.has(USER_JSON_PROFILE_BIRTHDATE) && !userObject.isNull(USER_JSON_PROFILE_BIRTHDATE)) {

                String birthDayString = userObject.getString(USER_JSON_PROFILE_BIRTHDATE);
                // A badly formatted date is only logged here and keeps the default, unlike the
                // other fields, whose type errors abort the parse.
                try {
                    birthDate = JSONHelper.commonJsonDateFormatter.parse(birthDayString);
                } catch (Exception e) {
                    Log.e("AUFCOM", "Error while parsing user birthday date");
                }
            }

            String place = "";

            if (userObject.has(USER_JSON_PROFILE_PLACE) && !userObject.isNull(USER_JSON_PROFILE_PLACE)) {
                place = userObject.getString(USER_JSON_PROFILE_PLACE);
            }

            String interests = "";

            if (userObject.has(USER_JSON_PROFILE_INTERETS) && !userObject.isNull(USER_JSON_PROFILE_INTERETS)) {
                // getJSONArray throws if "interests" is not an array, and getJSONObject below
                // throws if an element is not an object; either fails the whole user.
                JSONArray interetsList = userObject.getJSONArray(USER_JSON_PROFILE_INTERETS);

                // counter counts only the labels already appended, so the separator goes before
                // every label but the first. For example, [{"label":"A"},{},{"label":"B"}] gives
                // "A, B" with no doubled comma for the skipped element.
                int counter = 0;
                for (int i = 0; i < interetsList.length(); i++) {
                    JSONObject interest = interetsList.getJSONObject(i);
                    if (interest.has(USER_JSON_KEY_LABEL)) {
                        if (counter > 0) {
                            interests += ", ";
                        }
                        interests += interest.getString(USER_JSON_KEY_LABEL);
                        counter++;
                    }
                }
            }

            String email = "";

            if (userObject.has(USER_JSON_EMAIL_KEY) && !userObject.isNull(USER_JSON_EMAIL_KEY)) {
                email = userObject.getString(USER_JSON_EMAIL_KEY);
            }

            //create object
            User user = new User();
            user.setIdentifier(id);
            user.setKey(key);
            user.setUsername(username);
            user.setPassword(password);
            user.setUserImageUrl(userImageUrl);
            user.setEmail(email);
            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.setBirthdate(birthDate);
            user.setPlace(place);
            user.setGender(gender);
            user.setInterests(interests);

            return user;

        } catch (JSONException jsonException) {
            Log.e("AUFCOM", "Error while parsing profile results. An item is not in the expected type: " + jsonException.getMessage());
            throw new ModelJsonParserException();
        } catch (Exception e) {
            Log.e("AUFCOM", "Error while parsing profile results: "+e.getMessage());
            throw new ModelJsonParserException();
        }


    }

    /**
     * Returns an empty list, never null, when the embedded object is missing or has no non-null
     * "contact" entry. One bad contact makes the call throw, and the users parsed before it are
     * dropped.
     */
    public static List<User> parseUserList(String userListString) throws ModelJsonParserException {

        try {

            ArrayList<User> listUser = new ArrayList<User>();
            JSONObject embedded = JSONHelper.getEmbeddedFromJSON(userListString);

            if (embedded != null) {
                if (embedded.has(USER_CONTACT_KEY) && !embedded.isNull(USER_CONTACT_KEY)) {
                    JSONArray contacts = embedded.getJSONArray(USER_CONTACT_KEY);

                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject contact = contacts.getJSONObject(i);
                        if (contact != null) {
                            // The JSONObject overload is reused, so contacts get the same key
                            // fallbacks and defaults as a single user.
                            User user = UserJsonParser.parseUser(contact);
                            listUser.add(user);
                        }
                    }
                }
            }

            return listUser;

        } catch (Exception e) {
            // Unlike the single-user parsers, this passes the caught exception to Log.e, so the
            // stack trace reaches the log.
            Log.e("AUFCOM", "Error while parsing user list : " + e.getMessage(), e);
            throw new ModelJsonParserException();
        }

    }

    /**
     * Same flow as parseUserList, but it reads the "blacklist" array of the embedded object.
     */
    public static List<User> parseUserBlackist(String userListString) throws ModelJsonParserException {

        try {

            ArrayList<User> listUser = new ArrayList<User>();
            JSONObject embedded = JSONHelper.getEmbeddedFromJSON(userListString);

            if (embedded != null) {
                if (embedded.has(USER_BLACKLIST_KEY) && !embedded.isNull(USER_BLACKLIST_KEY)) {
                    JSONArray contacts = embedded.getJSONArray(USER_BLACKLIST_KEY);

                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject contact = contacts.getJSONObject(i);
                        if (contact != null) {
                            User user = UserJsonParser.parseUser(contact);
                            listUser.add(user);
                        }
                    }
                }
            }

            return listUser;

        } catch (Exception e) {
            Log.e("AUFCOM", "Error while parsing user list : " + e.getMessage(), e);
            throw new ModelJsonParserException();
        }


    }

    /**
     * Expects a body shaped like {"error":{"message":"..."}} and returns the message text.
     */
    public static String parseLoginError(String loginErrorJsonString) throws ModelJsonParserException {

        try {


            JSONObject jsonObject = new JSONObject(loginErrorJsonString);
            // getJSONObject throws JSONException when "error" is missing or is not an object, so
            // that case ends in the JSONException catch.
            JSONObject error = jsonObject.getJSONObject(USER_JSON_ERROR_KEY);

            if (error == null) {
                Log.e("AUFCOM", "Error while parsing error login results. No error item found in json. ");
                throw new ModelJsonParserException();
            }

            // A missing "message" also throws here rather than returning an empty string.
            String message = error.getString(USER_JSON_MESSAGE_KEY);

            return message;

        } catch (JSONException jsonException) {
            Log.e("AUFCOM", "Error while parsing error login results. An item is not in the expected type: " + jsonException.getMessage());
            throw new ModelJsonParserException();
        } catch (Exception e) {
            Log.e("AUFCOM", "Error while parsing error login results: "+e.getMessage());
            throw new ModelJsonParserException();
        }

    }

    /**
     * Same shape and failure behaviour as parseLoginError, applied to a sign-up error body.
     */
    public static String parseSignUpError(String signupErrorJsonString) throws ModelJsonParserException {

        try {
            JSONObject jsonObject = new JSONObject(signupErrorJsonString);
            JSONObject error = jsonObject.getJSONObject(USER_JSON_ERROR_KEY);

            if (error == null) {
                Log.e("AUFCOM", "Error while parsing error sign up results. No error item found in json. ");
                throw new ModelJsonParserException();
            }

            String message = error.getString(USER_JSON_MESSAGE_KEY);

            return message;

        } catch (JSONException jsonException) {
            Log.e("AUFCOM", "Error while parsing error login results. An item is not in the expected type: " + jsonException.getMessage());
            throw new ModelJsonParserException();
        } catch (Exception e) {
            Log.e("AUFCOM", "Error while parsing error sign up upn results: "+e.getMessage());
            throw new ModelJsonParserException();
        }

    }

    /**
     * Returns "" when "title" is absent or null; only input that is not a JSON object, or a title
     * that getString cannot read, makes it throw.
     */
    public static String parseSignUpResultTitle(String signupResultString) throws ModelJsonParserException {

        try {
            JSONObject jsonObject = new JSONObject(signupResultString);
            String title = "";
            if (jsonObject.has(USER_JSON_TITLE_KEY) && !jsonObject.isNull(USER_JSON_TITLE_KEY)) {
                title = jsonObject.getString(USER_JSON_TITLE_KEY);
            }

            return title;

        } catch (JSONException jsonException) {
            Log.e("AUFCOM", "Error while parsing error login results. An item is not in the expected type: " + jsonException.getMessage());
            throw new ModelJsonParserException();
        } catch (Exception e) {
            Log.e("AUFCOM", "Error while parsing error sign up upn results: "+e.getMessage());
            throw new ModelJsonParserException();
        }

    }

    /**
     * Mirrors parseSignUpResultTitle for the top-level "detail" field, again defaulting to "".
     */
    public static String parseSignUpResultDetail(String signupResultString) throws ModelJsonParserException {

        try {
            JSONObject jsonObject = new JSONObject(signupResultString);
            String detail = "";
            if (jsonObject.has(USER_JSON_DETAIL_KEY) && !jsonObject.isNull(USER_JSON_DETAIL_KEY)) {
                detail = jsonObject.getString(USER_JSON_DETAIL_KEY);
            }

            return detail;

        } catch (JSONException jsonException) {
            Log.e("AUFCOM", "Error while parsing error login results. An item is not in the expected type: " + jsonException.getMessage());
            throw new ModelJsonParserException();
        } catch (Exception e) {
            Log.e("AUFCOM", "Error while parsing error sign up upn results: "+e.getMessage());
            throw new ModelJsonParserException();
        }

    }

    /**
     * Returns either the "code" value or the first entry of "possibleActions". For example,
     * {"code":"x"} gives "x", while {"possibleActions":["a","b"],"code":"x"} gives "a" because the
     * array is preferred whenever it exists.
     */
    public static String parseGigyaConnectionResult(String gigyaResultString) throws ModelJsonParserException {

        try {
            JSONObject jsonObject = new JSONObject(gigyaResultString);
            String result;
            if (!jsonObject.has(SOCIAL_LOGIN_POSSIBLE_ACTIONS_KEY) && jsonObject.has(ACCESS_TOKEN_SIGN_UP_CODE_KEY)) {
                result = jsonObject.getString(ACCESS_TOKEN_SIGN_UP_CODE_KEY);
            }else {
                // Reached when "possibleActions" exists, or when neither key does; in the latter
                // case getJSONArray throws JSONException, which becomes ModelJsonParserException.
                JSONArray possibleActions = jsonObject.getJSONArray(SOCIAL_LOGIN_POSSIBLE_ACTIONS_KEY);
                // An empty action array is an error rather than an empty result, because index 0
                // is read next.
                if (possibleActions == null || possibleActions.length() == 0) {
                    Log.e("AUFCOM", "Error while parsing error social login results.");
                    throw new ModelJsonParserException();
                }
                result = possibleActions.getString(0);
            }


            return result;

        } catch (JSONException jsonException) {
            Log.e("AUFCOM", "Error while parsing error login results. An item is not in the expected type: " + jsonException.getMessage());
            throw new ModelJsonParserException();
        } catch (Exception e) {
            Log.e("AUFCOM", "Error while parsing error sign up upn results: "+e.getMessage());
            throw new ModelJsonParserException();
        }

    }


    public static User parseGigyaUserProfile(String gigyaProfileResultString) throws ModelJsonParserException {

        try {
            JSONObject jsonObject = new JSONObject(gigyaProfileResultString);
            User user = null;

            // The result is null when "calvifenAccount" is absent. When it is present, a
            // non-empty "username" and a "thumbnail" are both required, and the returned User
            // carries only those two fields.
            if (jsonObject.has(SOCIAL_LOGIN_CALVIFEN_ACCOUNT_KEY)) {
                // If "calvifenAccount" holds JSON null or a non-object, getJSONObject throws, so
                // the call fails instead of returning null.
                JSONObject calvifenAccountJsonObject = jsonObject.getJSONObject(SOCIAL_LOGIN_CALVIFEN_ACCOUNT_KEY);
                String username = calvifenAccountJsonObject.getString(SOCIAL_LOGIN_USERNAME_KEY);
                if (username == null || username.isEmpty()) {
                    Log.e("AUFCOM", "Error while parsing error social login results.");
                    throw new ModelJsonParserException();
                }

                String thumbnail = calvifenAccountJsonObject.getString(SOCIAL_LOGIN_THUMBNAIL_KEY);

                user = new User();
                user.setUsername(username);
                user.setUserImageUrl(thumbnail);
            }

            return user;

        } catch (JSONException jsonException) {
            Log.e("AUFCOM", "Error while parsing error login results. An item is not in the expected type: " + jsonException.getMessage());
            throw new ModelJsonParserException();
        } catch (Exception e) {
            Log.e("AUFCOM", "Error while parsing error social login results: " + e.getMessage());
            throw new ModelJsonParserException();
        }

    }

    /**
     * Never declares an exception: null or empty input, a missing "code" key, or JSON that raises
     * JSONException all give null, with only a log line.
     */
    public static String parseSocialSignUpCode(String accessTokenString) {
        String code = null;

        if (accessTokenString != null && accessTokenString.length() != 0) {
            try {
                JSONObject jsonObject = JSONHelper.stringToJSON(accessTokenString);
                if (jsonObject.has(ACCESS_TOKEN_SIGN_UP_CODE_KEY)) {
                    code = jsonObject.getString(ACCESS_TOKEN_SIGN_UP_CODE_KEY);
                } else {
                    Log.e("AUFCOM", "Some required data are not present in the json data. I won't do anything more with that!");
                }

            } catch (JSONException e) {
                Log.e("AUFCOM", "Dammed.. Something bad occured during parsing access token json string file. :'(");
            }
        } else {
            Log.e("AUFCOM", "No JSON string provided. Nothing to parse, nothing to return");
        }

        return code;
    }

    public static String parseSocialSignUpDetail(String accessTokenString) {
        String detail = null;

        if (accessTokenString != null && !accessTokenString.isEmpty()) {
            try {
                JSONObject jsonObject = JSONHelper.stringToJSON(accessTokenString);
                // The detail is read when "state" is present, when "status" is absent, or when
                // status equals 409. The || short-circuit means getInt runs only when state is
                // absent and status is present. For example, {"status":409,"detail":"d"} gives
                // "d", while {"status":400,"detail":"d"} gives null.
                if (jsonObject.has(ACCESS_TOKEN_SIGN_UP_STATE_KEY) || !jsonObject.has(ACCESS_TOKEN_SIGN_UP_STATUS_KEY)
                        || jsonObject.getInt(ACCESS_TOKEN_SIGN_UP_STATUS_KEY) == 409) {
                    // A response that passes the status check but has no "detail" still gives
                    // null.
                    if (jsonObject.has(ACCESS_TOKEN_SIGN_UP_DETAIL_KEY)) {
                        detail = jsonObject.getString(ACCESS_TOKEN_SIGN_UP_DETAIL_KEY);
                    } else {
                        Log.e("AUFCOM", "Some required data are not present in the json data. I won't do anything more with that!");
                    }
                }

            } catch (JSONException e) {
                Log.e("AUFCOM", "Dammed.. Something bad occured during parsing access token json string file. :'(");
            }
        } else {
            Log.e("AUFCOM", "No JSON string provided. Nothing to parse, nothing to return");
        }

        return detail;
    }

    /**
     * Builds a User from "thumbnailURL", "nickname", "email" and "UID", setting only the keys that
     * are present. A non-numeric UID or an unreadable value makes the result null, which discards
     * any fields already set.
     */
    public static User parseJsonGigyaInfo(JSONObject jsonObject) {
        User user = new User();
        try {
            if (jsonObject.has("thumbnailURL")) {
                user.setUserImageUrl(jsonObject.getString("thumbnailURL"));
            }

            if (jsonObject.has("nickname")) {
                user.setUsername(jsonObject.getString("nickname"));
            }

            if (jsonObject.has("email")) {
                user.setEmail(jsonObject.getString("email"));
            }

            if (jsonObject.has("UID")) {
                // UID must be a decimal string that fits in a long; for example "123" gives 123L,
                // while "abc" throws NumberFormatException and the result becomes null.
                user.setIdentifier(Long.parseLong(jsonObject.getString("UID")));
            }
        } catch (JSONException e) {
            Log.e("AUFCOM", "Error while parsing gigya infos");
            user = null;
        } catch (NumberFormatException e) {
            Log.e("AUFCOM", "Error while parsing gigya infos");
            user = null;
        }

        return user;
    }

    /**
     * Returns the "loginProvider" value. It returns "" when the key is absent or when stringToJSON
     * raises JSONException, so callers get an empty string rather than null in those cases.
     */
    public static String parseGigyaProviderName(String jsonGigyaObject) {
        try {
            JSONObject jsonObject = JSONHelper.stringToJSON(jsonGigyaObject);
            if (jsonObject.has(SOCIAL_LOGIN_PROVIDER_KEY)) {
                return jsonObject.getString(SOCIAL_LOGIN_PROVIDER_KEY);
            }
        } catch (JSONException e) {
            Log.e("AUFCOM", "An error occured while retrrieving provider name");
        }
        return "";
    }
}
