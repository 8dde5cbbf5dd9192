/*
 * Holds a conversation thread's stored summary (title, message counts, last update, read flag,
 * author id) and a lazy collection of participant links, plus in-memory state that is not stored
 * in the table: the user list, the ordered messages, the last unread message and cached display
 * strings. Each added message goes to the head of a LinkedList, replacing any entry with the same
 * identifier. Equality and hashing use the identifier only, and threads sort most recently updated
 * first. The display title and the relative update date are computed once and then reused.
 */
package com.calvifen.community.model.entity.privatemessage;

import android.content.Context;
import android.text.Spanned;
import android.widget.TextView;

import com.calvifen.community.helper.DateHelper;
import com.calvifen.community.helper.view.EmojiHelper;
import com.calvifen.community.model.dao.MessageThreadDao;
import com.calvifen.community.model.entity.User;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@DatabaseTable(tableName = MessageThread.TABLE_NAME, daoClass = MessageThreadDao.class)
public class MessageThread implements Serializable, Comparable<MessageThread> {

    public static final String ID = "identifier";
    public static final String TABLE_NAME = "messageThread";
    public static final String LAST_UPDATE = "lastUpdate";
    public static final String IS_READ = "isRead";
    public static final String AUTHOR_IDENTIFIER = "authorIdentifier";
    public static final String NB_UNREAD_MESSAGE = "nbUnreadMessages";
    public static final String NB_MESSAGE = "nbMessages";
    public static final String TITLE = "titleThread";
    public static final String USER_LIST = "userList";

    /**
     * Starts at -1 until assigned; ORMLite does not generate it, so it must be set before the row
     * is created.
     */
    @DatabaseField(canBeNull = false, columnName = MessageThread.ID, id = true, generatedId = false)
    private long idenfifier = -1;

    @DatabaseField(columnName = MessageThread.TITLE)
    private String title;

    @DatabaseField(columnName = MessageThread.NB_MESSAGE)
    private int nbMessages;

    @DatabaseField(columnName = MessageThread.NB_UNREAD_MESSAGE)
    private int nbUnreadMessages;

    @DatabaseField(columnName = MessageThread.LAST_UPDATE)
    private Date lastUpdate;

    @DatabaseField(columnName = MessageThread.AUTHOR_IDENTIFIER)
    private long authorIdentifier;

    @DatabaseField(columnName = MessageThread.IS_READ)
    private boolean isRead;

    /**
     * With eager false the collection is lazy: iterating it queries the MessageThreadUser table by
     * its thread column instead of loading everything with the thread.
     */
    @ForeignCollectionField(foreignColumnName = MessageThreadUser.MESSAGE_THREAD, eager = false)
    private Collection<MessageThreadUser> messageThreadUserCollection;

    /**
     * These have no DatabaseField annotation, so after a load from the database users is null and
     * messages is empty until filled in code.
     */
    private List<User> users;
    private LinkedList<Message> messages = new LinkedList<Message>();

    /**
     * Transient field to avoid recompute
     */
    private transient Spanned spannedTitle;

    /**
     * The last unread message
     */
    private Message lastUnreadMessage;

    /**
     * last update string
     */
    private String lastUpdateString;

    public long getIdenfifier() {
        return idenfifier;
    }

    public void setIdenfifier(long idenfifier) {
        this.idenfifier = idenfifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Spanned getSpannedTitle(Context c, TextView tv) {
        if (spannedTitle == null && title != null) {
            spannedTitle = EmojiHelper.getInstance(c).formatStringWithEmoji(getTitle(), tv);
        }

        return spannedTitle;
    }

    public int getNbMessages() {
        return nbMessages;
    }

    public void setNbMessages(int nbMessages) {
        this.nbMessages = nbMessages;
    }

    public int getNbUnreadMessages() {
        return nbUnreadMessages;
    }

    public void setNbUnreadMessages(int nbUnreadMessages) {
        this.nbUnreadMessages = nbUnreadMessages;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * A lastUpdate in the future is first clamped to now. The string is then formatted once and
     * cached; with a null context or date nothing is computed, and whatever is cached is returned
     * (null the first time). setLastUpdate does not clear the cache.
     */
    public String getLastUpdatedDateString(Context context) {

        if(lastUpdate != null && lastUpdate.after(new Date())) {
            lastUpdate = new Date();
        }

        if (lastUpdateString == null && context != null && lastUpdate != null) {
            lastUpdateString = DateHelper.getTimeSinceDateFormat(context, lastUpdate);
        }
        return lastUpdateString;
    }

    public long getAuthorIdentifier() {
        return authorIdentifier;
    }

    public void setAuthorIdentifier(long authorIdentifier) {
        this.authorIdentifier = authorIdentifier;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    /**
     * Because addMessage pushes onto the head, the first message is the most recently added and
     * the last is the earliest; both return null when the list is empty.
     */
    public Message getFirstMessage() {
        return messages.peekFirst();
    }

    public Message getLastMessage() {
        return messages.peekLast();
    }

    /**
     * contains and remove match through Message.equals, that is by identifier, so re-adding moves
     * a message to the head: adding A, B, then A again leaves [A, B].
     */
    public void addMessage(Message m) {
        if (messages.contains(m)) {
            messages.remove(m);
        }

        messages.push(m);
    }

    public void removeMessage(Message m) {
        if (messages != null) {
            messages.remove(m);
        }
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public Collection<MessageThreadUser> getMessageThreadUserCollection() {
        return messageThreadUserCollection;
    }

    public void setMessageThreadUserCollection(Collection<MessageThreadUser> messageThreadUserCollection) {
        this.messageThreadUserCollection = messageThreadUserCollection;
    }

    public Message getLastUnreadMessage() {
        return lastUnreadMessage;
    }

    public void setLastUnreadMessage(Message lastUnreadMessage) {
        this.lastUnreadMessage = lastUnreadMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageThread)) return false;

        MessageThread that = (MessageThread) o;

        if (idenfifier != that.idenfifier) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Same high-and-low XOR folding of the 64-bit identifier as Message.hashCode.
        return (int) (idenfifier ^ (idenfifier >>> 32));
    }

    @Override
    public String toString() {
        return "MessageThread{" +
                "idenfifier=" + idenfifier +
                ", title='" + title + '\'' +
                ", nbMessages=" + nbMessages +
                ", nbUnreadMessages=" + nbUnreadMessages +
                ", lastUpdate=" + lastUpdate +
                ", authorIdentifier=" + authorIdentifier +
                ", users=" + users +
                ", messages=" + messages +
                '}';
    }

    @Override
    public int compareTo(MessageThread another) {
        // A newer lastUpdate sorts first: if this thread was updated after another, the result is
        // -1. A null another also gives -1, placing this before it, and equal dates give 0.
        if (another == null || another.getLastUpdate().before(getLastUpdate())) {
            return -1;
        }else if (another.getLastUpdate().after(getLastUpdate())) {
            return 1;
        }
        return 0;
    }

}
