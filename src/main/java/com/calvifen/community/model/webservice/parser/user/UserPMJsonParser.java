/*
 * Turns JSON user data into UserPM entities through static methods with no shared state. The
 * string overload of parseUser converts text with JSONHelper and hands off to the JSONObject
 * overload, which holds all the field rules. parseUserList takes the embedded "user" array and
 * sends each element through that same overload. Failures are logged and raised as
 * ModelJsonParserException, except inside the list loop, where a bad element is logged and
 * skipped.
 */
package com.calvifen.community.model.webservice.parser.user;

import android.util.Log;

import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.model.entity.user.UserPM;
import com.calvifen.community.model.exception.ModelJsonParserException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPMJsonParser {

    protected static final String USER_JSON_ROOT_KEY = "user";
    protected static final String USER_JSON_ID_KEY = "id";
    protected static final String USER_JSON_ROLES_KEY = "roles";
    protected static final String USER_JSON_USERNAME_KEY = "username";
    protected static final String USER_JSON_EMAIL_KEY = "email";
    protected static final String USER_JSON_STATE_KEY = "state";
    protected static final String USER_JSON_DISPLAY_NAME_KEY = "displayName";

    //====================
    // Public methods
    //====================
    public static UserPM parseUser(final String userString)
            throws ModelJsonParserException {
        // Null and empty input are refused before any JSON work, so JSONHelper is only handed
        // non-empty text.
        if (userString == null || userString.length() == 0) {
            Log.e("AUFCOM",
                    "No JSON string provided. Nothing to parse, nothing to return...");
            throw new ModelJsonParserException();
        } else {
            try {
                // Any malformed text that makes JSONHelper throw JSONException ends up as
                // ModelJsonParserException in the catch below, so callers only handle one
                // exception type.
                JSONObject jsonUser = JSONHelper.stringToJSON(userString);
                return parseUser(jsonUser);
            }
            catch (JSONException e) {
                Log.e("AUFCOM",
                        "Dammed.. Something bad occured during parsing access token json string file. :'(");
                throw new ModelJsonParserException();
            }
        }
    }

    public static UserPM parseUser(final JSONObject jsonUser)
        throws ModelJsonParserException {
        if(jsonUser == null){
            Log.e("AUFCOM",
                    "No JSON provided. Nothing to parse, nothing to return...");
            throw new ModelJsonParserException();
        }
        else {
            try{
                // Only id and username are checked up front, but email, displayName and roles are
                // read with throwing getters, so a missing one still fails through the
                // JSONException catch.
                if (jsonUser.has(USER_JSON_ID_KEY) &&
                        jsonUser.has(USER_JSON_USERNAME_KEY)) {
                    // The id is read in string form and then parsed, so a value such as "42" gives
                    // 42L, while "abc" throws NumberFormatException, which is caught below.
                    long identifier = Long.parseLong(jsonUser.getString(USER_JSON_ID_KEY));
                    String username = jsonUser.getString(USER_JSON_USERNAME_KEY);
                    String email = jsonUser.getString(USER_JSON_EMAIL_KEY);

                    // state is optional: if the key is absent, the user stays disconnected
                    // (false).
                    boolean state = false;
                    if (jsonUser.has(USER_JSON_STATE_KEY)) {
                        // Only the integer 0 maps to false; any other integer, such as 1 or 2,
                        // gives true, and a non-integer value throws JSONException.
                        if (jsonUser.getInt(USER_JSON_STATE_KEY) == 0) {
                            state = false;
                        } else {
                            state = true;
                        }
                    }

                    String displayName = jsonUser.getString(USER_JSON_DISPLAY_NAME_KEY);
                    JSONArray rolesArray = jsonUser.getJSONArray(USER_JSON_ROLES_KEY);
                    ArrayList<String> roles = new ArrayList<String>();
                    String role;
                    // An empty roles array leaves the user with an empty list rather than null.
                    if(rolesArray != null && rolesArray.length() > 0){
                        for(int i = 0; i < rolesArray.length(); i++){
                            role = rolesArray.getString(i);
                            roles.add(role);
                        }
                    }

                    UserPM userPM = new UserPM();
                    userPM.setIdentifier(identifier);
                    userPM.setUsername(username);
                    userPM.setEmail(email);
                    userPM.setConnectionState(state);
                    userPM.setDisplayName(displayName);
                    userPM.setRoles(roles);

                    return userPM;

                }
                else {
                    Log.e("AUFCOM",
                            "Some required data are not present in the json data. I won't do anything more with that!");
                    throw new ModelJsonParserException();
                }
            }
            catch (JSONException e) {
                Log.e("AUFCOM",
                        "Dammed.. Something bad occured during parsing access token json string file. :'(");
                throw new ModelJsonParserException();
            }
            catch (NumberFormatException e){
                Log.e("AUFCOM", "It's seem that the user identifier is malformed. So no user will be create....");
                throw new ModelJsonParserException();
            }
        }

    }

    public static List<UserPM> parseUserList(final String userListString)
            throws ModelJsonParserException {

        List<UserPM> userList = null;
        if (userListString == null || userListString.length() == 0) {
            Log.e("AUFCOM",
                    "No JSON provided. Nothing to parse, nothing to return...");
            throw new ModelJsonParserException();
        } else {

            try {
                // The user array lives under the embedded object that JSONHelper extracts; a null
                // result means the payload has no such section.
                JSONObject embeddedObject = JSONHelper.getEmbeddedFromJSON(userListString);

                if(embeddedObject == null){
                    Log.e("AUFCOM", "Hummmm.. No embedded tag found in the json provided. That's strange....");
                    throw new ModelJsonParserException();
                }
                else{

                    JSONArray userArray = embeddedObject.getJSONArray(USER_JSON_ROOT_KEY);
                    // An empty user array is treated as an error, not as an empty result, so
                    // callers never get an empty list for this case.
                    if(userArray == null || userArray.length() == 0){
                        Log.w("AUFCOM", "No user found in the json to parse ?!?!");
                        throw new ModelJsonParserException();
                    }
                    else{

                        int length = userArray.length();
                        userList = new ArrayList<UserPM>(length);
                        // childCount is the same value as length; the loop bound and the list
                        // capacity both equal the array size.
                        final int childCount = userArray.length();

                        JSONObject userObject;
                        UserPM userPM;
                        for(int j = 0; j < childCount; j++){
                            // A JSONException from an element that is not an object escapes the
                            // inner try and aborts the whole list through the outer catch.
                            userObject = userArray.getJSONObject(j);

                            try{
                                userPM = parseUser(userObject);
                                if(userPM != null){
                                    userList.add(userPM);
                                }
                            }
                            catch (ModelJsonParserException e){
                                Log.e("AUFCOM", "Error while parsing User. " + e.getMessage());
                            }
                        }
                    }
                }
            }
            catch (JSONException e) {
                Log.e("AUFCOM", "This user string is bullshit. It's impossible to parse.");
                throw new ModelJsonParserException();
            }
        }

        // On success this is always a non-null list, because every failure path above throws
        // before reaching here.
        return userList;
    }
	
}
