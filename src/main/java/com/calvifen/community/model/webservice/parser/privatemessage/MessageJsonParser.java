/*
 * Turns private-message JSON from the web service into Message objects that belong to a given
 * MessageThread, and reads the "detail" text out of error bodies. parseMessageList unwraps the
 * embedded object, walks its "messages" array and hands each entry to the JSONObject form of
 * parseMessage. That method checks the input, reads the fields and resolves the author from the
 * thread's user list, so the thread's users must be filled in before messages are parsed. Entries
 * that fail are skipped, while a malformed outer structure raises ModelJsonParserException.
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

public class MessageJsonParser {

    protected static final String MESSAGE_JSON_MESSAGES_ROOT_KEY = "messages";

    protected static final String MESSAGE_JSON_ID_KEY = "messageID";
    protected static final String MESSAGE_JSON_DATE_KEY = "date";
    protected static final String MESSAGE_JSON_AUTHOR_ID_KEY = "authorID";
    protected static final String MESSAGE_JSON_SUBJECT_KEY = "subject";
    protected static final String MESSAGE_JSON_MESSAGE_KEY = "message";
    protected static final String MESSAGE_JSON_IS_READ_KEY = "isRead";

    protected static final String MESSAGE_JSON_DATE_DETAIL_KEY = "date";

    protected static final String MESSAGE_JSON_ERROR_DETAIL_KEY = "detail";


    /** Static methods */


    public static List<Message> parseMessageList(String messagesList, MessageThread messageThread) throws ModelJsonParserException {
        // A null or empty string is rejected before any JSON work is done.
        if(messagesList == null || messagesList.isEmpty()){
            Log.e("AUFCOM", "No json string provided, of empty parameter. Parsing abort.");
            throw new ModelJsonParserException();
        }else{
            try{
                JSONObject embeddedObject = JSONHelper.getEmbeddedFromJSON(messagesList);
                if(embeddedObject == null){
                    Log.e("AUFCOM", "embedded tag not found in the json data. Abord parsing.");
                    throw new ModelJsonParserException();
                }
                ArrayList<Message> messages = new ArrayList<>();
                JSONArray messagesArray = embeddedObject.getJSONArray(MESSAGE_JSON_MESSAGES_ROOT_KEY);
                if(messagesArray != null){
                    int itemCount = messagesArray.length();
                    for(int i = 0; i < itemCount; i++){
                        JSONObject jsonMessage = messagesArray.getJSONObject(i);
                        // Each entry is parsed on its own, so a failing message is logged and left
                        // out. For example, three entries where the second lacks messageID give a
                        // list of two. A JSONException outside this block, such as an array item
                        // that is not an object, still aborts the whole list.
                        try{
                            Message message = parseMessage(jsonMessage, messageThread);
                            messages.add(message);
                        }catch (ModelJsonParserException e){
                            Log.e("AUFCOM", "Error while parsing message: "+e.getMessage());
                        }
                    }
                }
                return messages;
            }catch (JSONException e){
                Log.e("AUFCOM", "Error while parsing JSON data: "+e.getMessage());
                throw new ModelJsonParserException();
            }
        }
    }


    /**
     * Converts the string with JSONHelper.stringToJSON and delegates to the JSONObject form. A
     * JSONException from the conversion is logged and null is returned instead of thrown, while
     * failures raised by the delegate still throw ModelJsonParserException.
     */
    public static Message parseMessage(String messageJsonString, MessageThread messageThread) throws ModelJsonParserException {
        Message message = null;
        try{
            JSONObject messageJson = JSONHelper.stringToJSON(messageJsonString);
            message = parseMessage(messageJson, messageThread);
        }catch (JSONException e){
            Log.e("AUFCOM", "Error while parsing message json restult : "+e.getMessage(), e);
        }
        return message;
    }

    /**
     * Checks run in order: JSON present, then thread present, then messageID and authorID present.
     * Subject, message and the date object are not checked here, but a missing one makes getString
     * or getJSONObject throw, which ends in ModelJsonParserException below.
     */
    public static Message parseMessage(JSONObject messageJson, MessageThread messageThread) throws ModelJsonParserException {
        if( messageJson == null ){
            Log.e("AUFCOM", "No json data provided. Nothing to parse");
            throw new ModelJsonParserException();
        }else if( messageThread == null ){
            Log.e("AUFCOM", "No message thread provided. This data is required. Abort parsing");
            throw new ModelJsonParserException();
        } else if(!messageJson.has(MESSAGE_JSON_ID_KEY)
                || !messageJson.has(MESSAGE_JSON_AUTHOR_ID_KEY)){
            Log.e("AUFCOM", "All required informations are not found in the json object. Abort parsing");
            throw new ModelJsonParserException();
        }else{
            try{
                // messageID is read as a long directly, while authorID is read as a string and
                // then parsed. So "42" gives 42, and "x" raises NumberFormatException.
                Long identifier = messageJson.getLong(MESSAGE_JSON_ID_KEY);
                // The "date" value must be an object. Its inner "date" string is optional and
                // leaves date null when absent. When present, it is parsed by the shared
                // formatter, and a mismatch raises ParseException.
                JSONObject dateObj = messageJson.getJSONObject(MESSAGE_JSON_DATE_KEY);
                Date date = null;
                if (dateObj != null && dateObj.has(MESSAGE_JSON_DATE_DETAIL_KEY)) {
                    String dateString = dateObj.getString(MESSAGE_JSON_DATE_DETAIL_KEY);
                    date = JSONHelper.commonJsonPhpDateFormatter.parse(dateString);
                }

                String subject = messageJson.getString(MESSAGE_JSON_SUBJECT_KEY);
                Long authorId = Long.parseLong(messageJson.getString(MESSAGE_JSON_AUTHOR_ID_KEY));
                // The read flag defaults to true. It is first read as a string and parsed, so only
                // "true" in any case gives true. If that throws, for example because the key is
                // missing, getBoolean is tried, and if both fail the default stays.
                boolean isRead = true;
                try{
                    isRead = Boolean.parseBoolean(messageJson.getString(MESSAGE_JSON_IS_READ_KEY));
                }catch (Exception e){
                    try {
                        isRead = messageJson.getBoolean(MESSAGE_JSON_IS_READ_KEY);
                    } catch (Exception e2) {
                        Log.e("AUFCOM", "Error while retrieving readStatus");
                    }
                }
                String messageContent = messageJson.getString(MESSAGE_JSON_MESSAGE_KEY);
                Message message = new Message(messageThread);
                message.setIdentifier(identifier);
                message.setDate(date);
                // The author is found by comparing authorId with each thread user's identifier,
                // and the first match wins. With no match, setAuthor is never called.
                for(User user : messageThread.getUsers()){
                    if(user.getIdentifier() == authorId.longValue()){
                        message.setAuthor(user);
                        break;
                    }
                }

                message.setContent(messageContent);
                message.setRead(isRead);
                message.setSubject(subject);
                return message;
            }catch(ParseException e){
                Log.e("AUFCOM", "error while parsing json message: Date format incorrect: "+e.getMessage());
                throw new ModelJsonParserException();
            }catch(JSONException e){
                Log.e("AUFCOM", "error while parsing json message: "+e.getMessage());
                throw new ModelJsonParserException();
            }catch(NumberFormatException e){
                Log.e("AUFCOM", "error while parsing json message: format incorrect: "+e.getMessage());
                throw new ModelJsonParserException();
            }
        }
    }

    /**
     * Returns the "detail" string of an error body. It returns the initial s when the input is
     * null or empty, fails to parse as JSON, or has no "detail" key.
     */
    public static String parseErrorMessage(String errorMessage){
        String s = "";
        if(errorMessage != null && !errorMessage.isEmpty()){
            try {
                JSONObject jsonError = JSONHelper.stringToJSON(errorMessage);
                if (jsonError.has(MESSAGE_JSON_ERROR_DETAIL_KEY)) {
                   return jsonError.getString(MESSAGE_JSON_ERROR_DETAIL_KEY);
                }
            }catch(JSONException e){
                Log.e("AUFCOM", "Error while parsing json error info");
            }
        }
        return s;
    }


}
