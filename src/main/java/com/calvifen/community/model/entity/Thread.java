/*
 * Maps a forum thread onto the ORMLite table "forumThread", which Response rows reference by
 * threadId, with a cascading link to its Forum and an optional author User. The reply count and
 * the last-read rank and response id start at -1 and are stored with the thread. The formatted
 * title and relative date are cached in non-column fields, filled lazily by their getters or
 * together by initComputedProperties, which can run before display. Equality and hashing rest only
 * on threadId.
 */
package com.calvifen.community.model.entity;

import android.content.Context;
import android.text.Spanned;
import android.widget.TextView;

import com.calvifen.community.helper.DateHelper;
import com.calvifen.community.helper.view.EmojiHelper;
import com.calvifen.community.model.dao.ThreadDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Represente un sujet
 */
@DatabaseTable(tableName= Thread.TABLE_NAME, daoClass = ThreadDao.class)
public class Thread implements Serializable {

	/**
	 * Response's thread column definition spells this name out, so renaming the table here means
	 * editing that definition too.
	 */
	public static final String TABLE_NAME = "forumThread";
	public static final String INACTIVE = "inactive";
	public static final String STICKY = "sticky";

	public static final String THREAD_ID = "threadId";
	public static final String TITLE = "title";
	public static final String FORUM = "forum";
	public static final String NB_RESPONSE = "nbResponses";
	public static final String LAST_READ_RANK = "lastReadRank";
	public static final String LAST_READ_RESPONSE_ID = "lastReadResponseId";
	public static final String DATE_LAST_RESPONSE = "dateLastResponse";
	public static final String SPANNED_TITLE = "spannedTitle";
	public static final String USER = "user";


    /**
     * Identifiant of the thread
     */
    @DatabaseField(columnName = THREAD_ID, id = true, canBeNull = false)
    private long threadId;

    /**
     * Title of the thread
     */
    @DatabaseField(columnName = TITLE)
    private String title;

    /**
     * The forum of the thread
     */
    @DatabaseField(columnName = FORUM, foreign = true, columnDefinition = " BIGINT references forum(forumId) on delete cascade", foreignColumnName = "forumId", foreignAutoRefresh = true)
    private Forum forum;

    @DatabaseField(columnName = STICKY)
    private boolean sticky;

    /**
     * -1 until a count is set or loaded; lastReadRank and lastReadResponseId below use the same
     * starting value.
     */
    @DatabaseField(columnName = NB_RESPONSE)
    private long nbResponses = -1;

    /**
     * Rank of the last response readen
     */
    @DatabaseField(columnName = LAST_READ_RANK)
    private long lastReadRank = -1 ;


    /**
     * Identifiant of the last response readen
     */
    @DatabaseField(columnName = LAST_READ_RESPONSE_ID)
    private long lastReadResponseId = -1;



    @DatabaseField(columnName = DATE_LAST_RESPONSE, dataType = DataType.DATE)
    private Date dateLastResponse;

    /**
     * Not a column, so it is lost whenever the thread is reloaded from the database.
     */
    private int userOnline;

    /**
     * Relative-date cache, set once by getUpdatedDateString or overwritten by
     * initComputedProperties.
     */
    protected String updatedDateString;

    /**
     * Declared as Object, but the code here only ever stores a Spanned in it; persisted = false
     * and transient keep it out of both the table and serialization.
     */
    @DatabaseField(columnName = SPANNED_TITLE, dataType = DataType.BYTE_ARRAY, persisted = false)
    private transient Object spannedTitle;

    /**
     * Not persisted and independent of the forum reference: setForumId does not change forum, and
     * setForum does not change this value.
     */
    private long forumId;

    /**
     * Activite ou non du thread
     */
    @DatabaseField(columnName = INACTIVE)
    private boolean inactive;

	@DatabaseField(columnName = USER, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, canBeNull = true, columnDefinition = " BIGINT references user(identifier)", foreignColumnName = "identifier")
	private User user;

	/**
	 * Builds the emoji-formatted title on first use and returns the cached value afterwards;
	 * returns null while title is null, and setTitle does not invalidate the cache.
	 */
	public Spanned getSpannedTitle(Context context, TextView textView) {
		if(spannedTitle == null && title != null) {
			spannedTitle = EmojiHelper.getInstance(context).formatStringWithEmoji(getTitle(), textView);
		}
		return (Spanned) spannedTitle;
	}

	public long getThreadId() {
		return threadId;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Forum getForum() {
		return forum;
	}

	public void setForum(Forum forum) {
		this.forum = forum;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public long getNbResponses() {
		return nbResponses;
	}

	public void setNbResponses(long nbResponses) {
		this.nbResponses = nbResponses;
	}

	public Date getDateLastResponse() {
		return dateLastResponse;
	}

	public void setDateLastResponse(Date dateLastResponse) {
		this.dateLastResponse = dateLastResponse;
	}

	/**
	 * Computed from dateLastResponse only once, so a later setDateLastResponse leaves the old text
	 * in place until initComputedProperties runs again.
	 */
	public String getUpdatedDateString(Context context) {
		if(updatedDateString == null) {
			updatedDateString =  DateHelper.getTimeSinceDateFormat(context, dateLastResponse);
		}
		return updatedDateString;
	}

	public int getUserOnline() {
		return userOnline;
	}

	public void setUserOnline(int userOnline) {
		this.userOnline = userOnline;
	}

	public long getLastReadRank() {
		return lastReadRank;
	}

	public void setLastReadRank(long lastReadRank) {
		this.lastReadRank = lastReadRank;
	}

	public boolean isInactive() {
		return inactive;
	}

	public void setInactive(boolean inactive) {
		this.inactive = inactive;
	}


	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public long getLastReadResponseId() {
        return lastReadResponseId;
    }

    public void setLastReadResponseId(long lastReadResponseId) {
        this.lastReadResponseId = lastReadResponseId;
    }

	public long getForumId() {
		return forumId;
	}

	public void setForumId(long forumId) {
		this.forumId = forumId;
	}

	/**
	 * Recomputes both caches unconditionally, so it also refreshes stale text; the title is
	 * formatted without a TextView. The lock covers only this method, not the lazy getters that
	 * write the same fields.
	 */
	public synchronized void initComputedProperties(Context context) {
		this.updatedDateString =  DateHelper.getTimeSinceDateFormat(context, getDateLastResponse());
		this.spannedTitle = EmojiHelper.getInstance(context).formatStringWithEmoji(getTitle(), null);
	}


	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof Thread && this.getThreadId() == ((Thread) o).getThreadId();
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by xoring its high and low halves, e.g. id 0x100000002
		// gives 1 ^ 2 = 3, which keeps equal ids on equal hashes.
		return (int) (getThreadId() ^ (getThreadId() >>> 32));
	}
}
