/*
 * Builds MessageThread objects, with participants, last message and read state, from the web
 * service's thread JSON. parseMessageThreadList unwraps the embedded object and parses each
 * "threads" entry, skipping entries that fail. For one thread, the scalar fields are read first,
 * then the participant list from "userIds" with the connected user added. The participants are set
 * on the thread before MessageJsonParser parses the optional last unread message and the required
 * last message, since that parser finds authors among the thread's users. The result of those two
 * messages then decides the thread's title and read flag.
 */
package com.calvifen.community.model.webservice.parser.privatemessage;

import android.util.Log;

import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.Message;
import com.calvifen.community.model.entity.privatemessage.MessageThread;
import com.calvifen.community.model.exception.ModelJsonParserException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageThreadJsonParser {

    protected static final String MESSAGE_THREAD_JSON_THREADS_ROOT_KEY = "threads";
    protected static final String JSON_EMBEDDED_KEY = "_embedded";

    protected static final String MESSAGE_THREAD_JSON_ID_KEY = "threadID";
    protected static final String MESSAGE_THREAD_JSON_TITLE_KEY = "title";
    protected static final String MESSAGE_THREAD_JSON_NS_MESSAGES_KEY= "nbMessages";
    protected static final String MESSAGE_THREAD_JSON_NB_UNREAD_MESSAGES_KEY= "nbUnreadMessages";
    protected static final String MESSAGE_THREAD_JSON_LAST_UPDATE_KEY = "lastUpdate";
    protected static final String MESSAGE_THREAD_JSON_LAST_UNREAD_MESSAGE_KEY = "lastMessageUnread";
    protected static final String MESSAGE_THREAD_JSON_LAST_MESSAGE_KEY = "lastMessage";
    protected static final String MESSAGE_THREAD_JSON_AUTHOR_ID_KEY = "authorId";
    protected static final String MESSAGE_THREAD_JSON_USERIDS_KEY = "userIds";

    protected static final String MESSAGE_THREAD_JSON_THUMBNAIL_URL_KEY = "thumbnailURL";
    protected static final String MESSAGE_THREAD_JSON_LAST_UPDATE_DATE_KEY = "date";
    protected static final String MESSAGE_THREAD_JSON_USER_ID_KEY = "userID";
    protected static final String MESSAGE_THREAD_JSON_USER_NAME_KEY = "userName";

    protected static final String MESSAGE_THREAD_JSON_USERS_KEY = "users";

    /** Static methods */

    public static List<MessageThread> parseMessageThreadList(String messageThreadList, User connectedUser) throws ModelJsonParserException {
        // A null or empty string is rejected before parsing.
        if(messageThreadList == null || messageThreadList.isEmpty()){
            Log.e("AUFCOM", "No json string provided, of empty parameter. Parsing abort.");
            throw new ModelJsonParserException();
        }else{
            try{
                JSONObject embeddedObject = JSONHelper.getEmbeddedFromJSON(messageThreadList);
                if(embeddedObject == null){
                    Log.e("AUFCOM", "embedded tag not found in the json data. Abord parsing.");
                    throw new ModelJsonParserException();
                }
                ArrayList<MessageThread> messageThreads = new ArrayList<>();
                JSONArray threadsArray = embeddedObject.getJSONArray(MESSAGE_THREAD_JSON_THREADS_ROOT_KEY);
                if(threadsArray != null){
                    int itemCount = threadsArray.length();
                    for(int i = 0; i < itemCount; i++){
                        JSONObject jsonThread = threadsArray.getJSONObject(i);

                        // A thread that fails with ModelJsonParserException is logged and dropped,
                        // while the other threads are kept. A JSONException from reading the array
                        // itself aborts the whole list.
                        try{
                            MessageThread messageThread = parseMessageThread(jsonThread, connectedUser);
                            messageThreads.add(messageThread);
                        }catch (ModelJsonParserException e){
                            Log.e("AUFCOM", "Error while parsing message: "+e.getMessage());
                        }
                    }
                }
                return messageThreads;
            }catch (JSONException e){
                Log.e("AUFCOM", "Error while parsing JSON data: "+e.getMessage());
                throw new ModelJsonParserException();
            }
        }
    }

    /**
     * Converts the string and delegates to the JSONObject form. A JSONException from the
     * conversion is logged as a warning and null is returned, while errors from the delegate still
     * throw.
     */
    public static MessageThread parseMessageThread(String stringThread , User connectedUser) throws ModelJsonParserException {
        MessageThread thread = null;

        try {
            JSONObject jsonObject = JSONHelper.stringToJSON(stringThread);
            thread = parseMessageThread(jsonObject , connectedUser);
        } catch (JSONException e) {
            Log.w("AUFCOM", "Error while parsing json object");
        }


        return thread;
    }

    /**
     * Only threadID, lastUpdate, authorId and _embedded are checked up front. title, nbMessages
     * and nbUnreadMessages are read later, and if one is missing, getString throws JSONException,
     * which is mapped to ModelJsonParserException.
     */
    public static MessageThread parseMessageThread(JSONObject jsonThread , User connectedUser) throws ModelJsonParserException {
        if( jsonThread == null ){
            Log.e("AUFCOM", "No json data provided. Nothing to parse");
            throw new ModelJsonParserException();
        }else if(!jsonThread.has(MESSAGE_THREAD_JSON_ID_KEY)
                || !jsonThread.has(MESSAGE_THREAD_JSON_LAST_UPDATE_KEY)
                || !jsonThread.has(MESSAGE_THREAD_JSON_AUTHOR_ID_KEY)
                || !jsonThread.has(JSON_EMBEDDED_KEY)){
            Log.e("AUFCOM", "All required informations are not found in the json object. Abort parsing");
            throw new ModelJsonParserException();
        }else{
            try{
                // Ids and counts are read as strings and parsed. For example, "12" becomes 12,
                // while "12.0" or "abc" raise NumberFormatException, which is mapped below.
                Long identifier = Long.parseLong(jsonThread.getString(MESSAGE_THREAD_JSON_ID_KEY));
                String title = jsonThread.getString(MESSAGE_THREAD_JSON_TITLE_KEY);
                Integer nbMessage = Integer.parseInt(jsonThread.getString(MESSAGE_THREAD_JSON_NS_MESSAGES_KEY));
                Integer nbUnreadMessage = Integer.parseInt(jsonThread.getString(MESSAGE_THREAD_JSON_NB_UNREAD_MESSAGES_KEY));

                // lastUpdate must be an object. Its inner "date" is optional and leaves the last
                // update null when absent.
                JSONObject dateObj = jsonThread.getJSONObject(MESSAGE_THREAD_JSON_LAST_UPDATE_KEY);
                Date date = null;
                if (dateObj != null && dateObj.has(MESSAGE_THREAD_JSON_LAST_UPDATE_DATE_KEY)) {
                    String dateString = dateObj.getString(MESSAGE_THREAD_JSON_LAST_UPDATE_DATE_KEY);
                    date = JSONHelper.commonJsonPhpDateFormatter.parse(dateString);
                }


                Long authorId = Long.parseLong(jsonThread.getString(MESSAGE_THREAD_JSON_AUTHOR_ID_KEY));

                MessageThread messageThread = new MessageThread();
                messageThread.setIdenfifier(identifier);
                messageThread.setTitle(title);
                messageThread.setNbMessages(nbMessage);
                messageThread.setNbUnreadMessages(nbUnreadMessage);
                messageThread.setLastUpdate(date);
                messageThread.setAuthorIdentifier(authorId);

                // _embedded must contain a lastMessage object. Otherwise getJSONObject throws and
                // the whole thread fails.
                JSONObject embedded =jsonThread.getJSONObject(JSON_EMBEDDED_KEY);

                JSONObject lastMessageObj = embedded.getJSONObject(MESSAGE_THREAD_JSON_LAST_MESSAGE_KEY);
                // Participants come from the thread's top-level "userIds" array, not from
                // _embedded. Each entry must be an object with thumbnailURL, userName and a
                // numeric userID.
                JSONArray users = jsonThread.getJSONArray(MESSAGE_THREAD_JSON_USERIDS_KEY);

                ArrayList<User> userIdList = new ArrayList<>();
                if(users != null){
                    for(int j=0; j<users.length(); j++)
                    {
                        JSONObject user = users.getJSONObject(j);
                        String thumbnailUrl = user.getString(MESSAGE_THREAD_JSON_THUMBNAIL_URL_KEY);
                        String username = user.getString(MESSAGE_THREAD_JSON_USER_NAME_KEY);
                        Long userId = Long.parseLong(user.getString(MESSAGE_THREAD_JSON_USER_ID_KEY));

                        User participant = new User();
                        participant.setUsername(username);
                        participant.setUserImageUrl(thumbnailUrl);
                        participant.setIdentifier(userId);
                        userIdList.add(participant);
                    }
                    // The connected user is appended unless User.equals already finds it in the
                    // list. This lets messages written by the connected user resolve their author.
                    if(!userIdList.contains(connectedUser)){
                        userIdList.add(connectedUser);
                    }
                }
                // The users are stored before any message is parsed, because
                // MessageJsonParser.parseMessage looks up authors in messageThread.getUsers().
                messageThread.setUsers(userIdList);
                Message lastUnreadMessage = null;
                // The last unread message is optional. Any failure while parsing it is logged at
                // debug level and leaves lastUnreadMessage null, so the thread is still built.
                if(embedded.has(MESSAGE_THREAD_JSON_LAST_UNREAD_MESSAGE_KEY)){
                    try{
                        JSONObject lastUnreadMessageObj = embedded.getJSONObject(MESSAGE_THREAD_JSON_LAST_UNREAD_MESSAGE_KEY);
                        if(lastUnreadMessageObj != null){
                            lastUnreadMessage = MessageJsonParser.parseMessage(lastUnreadMessageObj, messageThread);
                            messageThread.setLastUnreadMessage(lastUnreadMessage);
                        }
                    }catch(Exception e){
                        Log.d("AUFCOM","error while parsing the last unread message or no unread message found",e);
                    }
                }

                // Unlike the unread message, a ModelJsonParserException here is not caught below.
                // It leaves the method, and parseMessageThreadList then drops the thread.
                Message lastMessage = MessageJsonParser.parseMessage(lastMessageObj, messageThread);
                messageThread.addMessage(lastMessage);

                // If there is an unread message by someone else, its subject replaces the title
                // and the thread is marked unread. Otherwise the thread counts as read when the
                // connected user wrote the last message or that message is flagged read. For
                // example, the last message is by another user with isRead false, so the thread is
                // unread.
                if(lastUnreadMessage != null && !lastUnreadMessage.getAuthor().equals(connectedUser)){
                    messageThread.setTitle(lastUnreadMessage.getSubject());
                    messageThread.setRead(false);
                }else{
                    messageThread.setRead(lastMessage.getAuthor().equals(connectedUser) || lastMessage.isRead());
                }

                return messageThread;
            }catch (JSONException e){
                Log.e("AUFCOM", "Error while parsing JSON data: "+e.getMessage());
                throw new ModelJsonParserException();
            }catch(NumberFormatException e){
                Log.e("AUFCOM", "Error while parsing JSON data: invalid format: "+e.getMessage());
                throw new ModelJsonParserException();
            }catch(ParseException e){
                Log.e("AUFCOM", "error while parsing json message: Date format incorrect: "+e.getMessage());
                throw new ModelJsonParserException();
            }
        }
    }
}
