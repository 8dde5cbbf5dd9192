/*
 * Persists a private message as an ORMLite row keyed by its identifier, linked by foreign keys to
 * its author and to the thread it belongs to. Equality and hashing depend only on the identifier,
 * so two instances with the same id are interchangeable in collections such as a thread's message
 * list. Subject and content are turned into emoji-formatted Spanned text on first request and
 * cached on the instance. Messages sort newest first by date.
 */
package com.calvifen.community.model.entity.privatemessage;

import android.content.Context;
import android.text.Spanned;
import android.widget.TextView;

import com.calvifen.community.helper.view.EmojiHelper;
import com.calvifen.community.model.dao.MessageDao;
import com.calvifen.community.model.entity.User;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = Message.TABLE_NAME, daoClass = MessageDao.class)
public class Message implements Serializable, Comparable<Message> {

    public static final String TABLE_NAME = "message";
    public static final String ID = "identifier";
    public static final String DATE = "date";
    public static final String AUTHOR = "author";
    public static final String SUBJECT = "subject";
    public static final String IS_READ = "isRead";
    public static final String CONTENT = "content";
    public static final String THREAD = "thread";

    /**
     * With id set and generatedId false, ORMLite will not assign the key, so the identifier must
     * be set before the row is created.
     */
    @DatabaseField(canBeNull = false, columnName = Message.ID, id = true, generatedId = false)
    private long identifier;

    @DatabaseField(columnName = Message.DATE)
    private Date date;

    /**
     * foreignAutoRefresh loads the full User whenever a message is read, and foreignAutoCreate
     * inserts the user row if it does not exist yet when the message is created.
     */
    @DatabaseField(foreign = true, columnName = Message.AUTHOR, foreignColumnName = "identifier", foreignAutoCreate = true, foreignAutoRefresh = true)
    private User author;

    @DatabaseField(columnName = Message.SUBJECT)
    private String subject;

    @DatabaseField(columnName = Message.IS_READ)
    private boolean isRead;

    @DatabaseField(columnName = Message.CONTENT)
    private String content;

    /**
     * The transient keyword only keeps the thread out of Java serialization; ORMLite still stores
     * its identifier. Without foreignAutoRefresh, a loaded message's thread has only its
     * identifier filled in.
     */
    @DatabaseField(foreign = true, columnName = Message.THREAD, foreignColumnName = MessageThread.ID, foreignAutoCreate = true)
    private transient MessageThread thread;

    /**
     * Transient fields to avoid recompute
     */
    private transient Spanned spannedSubject;
    private transient Spanned spannedContent;

    public Message() {
    }

    public Message(MessageThread thread) {
        super();
        this.thread = thread;
    }

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MessageThread getThread() {
        return thread;
    }

    /**
     * Formats once with the TextView of the first call and reuses that result afterwards;
     * setSubject does not clear the cache, so later subject changes are not reflected. Returns
     * null while subject is null.
     */
    public Spanned getSpannedSubject(Context c, TextView tv) {
        if (spannedSubject == null && subject != null) {
            spannedSubject = EmojiHelper.getInstance(c).formatStringWithEmoji(getSubject(), tv);
        }

        return spannedSubject;
    }

    public Spanned getSpannedContent(Context c, TextView tv) {
        if (spannedContent == null && content != null) {
            spannedContent = EmojiHelper.getInstance(c).formatStringWithEmoji(getContent(), tv);
        }
        return spannedContent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message)) return false;

        Message message = (Message) o;

        if (identifier != message.identifier) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit identifier into 32 bits by XOR of its high and low halves; for example
        // identifier 2^32 + 1 gives 1 XOR 1 = 0.
        return (int) (identifier ^ (identifier >>> 32));
    }

    @Override
    public String toString() {
        return "Message{" +
                "identifier=" + identifier +
                ", date=" + date +
                ", author=" + author +
                ", subject='" + subject + '\'' +
                ", isRead=" + isRead +
                ", content='" + content + '\'' +
                '}';
    }

    @Override
    public int compareTo(Message m) {
        // The operands are reversed so later dates sort first: if m is dated Tuesday and this
        // Monday, the result is positive and this goes after m. A null m yields 1, placing this
        // after it.
        return m == null ? 1 : m.getDate().compareTo(date);
    }
}
