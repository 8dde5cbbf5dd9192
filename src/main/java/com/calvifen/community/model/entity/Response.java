/*
 * Maps one forum reply onto the ORMLite table "response", linking it to its Thread, its author
 * User, an optional parent Response and an eagerly loaded, ordered collection of Media. Beyond the
 * stored columns, each instance keeps display caches: the emoji-formatted message and the relative
 * date text are built on first request and then reused, and userOnline lives only in memory.
 * Equality and hashing rest solely on responseId, so two instances loaded separately for the same
 * row match in sets and maps.
 */
package com.calvifen.community.model.entity;

import android.content.Context;
import android.text.Spanned;
import android.widget.TextView;

import com.calvifen.community.helper.DateHelper;
import com.calvifen.community.helper.view.EmojiHelper;
import com.calvifen.community.model.dao.ResponseDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * Représente une reponse dans la base
 */
@DatabaseTable(tableName= Response.TABLE_NAME, daoClass = ResponseDao.class)
public class Response implements Serializable {

	/**
	 * Table name
	 */
    public static final String TABLE_NAME = "response";

	public static final String RESPONSE_ID = "responseId";
	public static final String RANK = "rank";
	public static final String NB_VOTES = "nbVotes";
	public static final String DATE = "date";
	public static final String MESSAGE = "message";
	public static final String SPANNED_MESSAGE = "spannedMessage";
	public static final String IS_HIDDEN = "isHidden";
	public static final String SOURCE_ID = "sourceId";
	public static final String KILLED = "killed";
	public static final String THREAD = "thread";
	public static final String USER = "user";
	public static final String PARENT_RESPONSE = "parentResponse";

	/**
	 * The primary key is supplied from outside (id, not generatedId), and it alone drives equals
	 * and hashCode.
	 */
	@DatabaseField(columnName = RESPONSE_ID, id = true, canBeNull = false)
	private long responseId;

	@DatabaseField(columnName = RANK)
	private int rank;

	@DatabaseField(columnName = NB_VOTES)
	private int nbVotes;

	@DatabaseField(columnName = DATE, dataType = DataType.DATE)
	private Date date;

	@DatabaseField(columnName = MESSAGE)
	private String message;

	@DatabaseField(columnName = IS_HIDDEN)
	private boolean isHidden;

	@DatabaseField(columnName = SOURCE_ID)
	private int sourceId;

	@DatabaseField(columnName = KILLED)
	private boolean killed;

	/**
	 * The column definition names forumThread(threadId), so it must stay in step with
	 * Thread.TABLE_NAME and Thread.THREAD_ID; auto-refresh loads the thread whenever a response is
	 * read.
	 */
	@DatabaseField(columnName = THREAD, foreign = true, foreignAutoRefresh = true, columnDefinition = " BIGINT references forumThread(threadId)",foreignColumnName = "threadId")
	private Thread thread;

	/**
	 * Self-reference for nested replies; the declared on delete cascade ties a reply's row to its
	 * parent's row.
	 */
	@DatabaseField(columnName = PARENT_RESPONSE, foreign = true, foreignAutoRefresh = true,columnDefinition = " BIGINT references response(responseId) on delete cascade", foreignColumnName = "responseId")
	private Response parentResponse;

	/**
	 * persisted = false keeps the cache out of the table and transient keeps it out of Java
	 * serialization, so a queried or deserialized response starts with null here.
	 */
	@DatabaseField(columnName = SPANNED_MESSAGE, dataType = DataType.BYTE_ARRAY, persisted = false)
	private transient Spanned spannedMessage;

	/**
	 * canBeNull allows responses without an author; foreignAutoCreate lets ORMLite insert the
	 * referenced User when the response is created.
	 */
	@DatabaseField(columnName = USER, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, canBeNull = true, columnDefinition = " BIGINT references user(identifier)", foreignColumnName = "identifier")
	private User user;

	/**
	 * Loaded together with the response, matching Media rows through their response column and
	 * sorted by their order column, lowest first.
	 */
	@ForeignCollectionField(orderColumnName = "order", foreignColumnName = "response", foreignFieldName = "response", orderAscending = true, eager = true)
	protected Collection<Media> medias;

	/**
	 * Not a column and not transient, so unlike spannedMessage it survives serialization.
	 */
	private String dateString;

	private boolean userOnline = false;

	/**
	 * Formats the message once and returns that same Spanned afterwards, so only the textView from
	 * the first call is used; returns null while message is null, and setMessage does not clear
	 * the cache.
	 */
	public Spanned getSpannedMessage(Context context, TextView textView) {
		if(spannedMessage == null && message != null) {
			spannedMessage = EmojiHelper.getInstance(context).formatStringWithEmoji(getMessage(), textView);
		}
		return spannedMessage;
	}

	public long getResponseId() {
		return responseId;
	}

	public void setResponseId(long responseId) {
		this.responseId = responseId;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getNbVotes() {
		return nbVotes;
	}

	public void setNbVotes(int nbVotes) {
		this.nbVotes = nbVotes;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Computed from date on the first call only; a later setDate leaves the old text in place.
	 */
	public String getUpdatedDateString(Context context) {
		if(dateString == null) {
			dateString =  DateHelper.getTimeSinceDateFormat(context, date);
		}
		return dateString;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void setIsHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public boolean isKilled() {
		return killed;
	}

	public void setKilled(boolean killed) {
		this.killed = killed;
	}

	public Thread getThread() {
		return thread;
	}

	public void setThread(Thread thread) {
		this.thread = thread;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Response getParentResponse() {
		return parentResponse;
	}

	public void setParentResponse(Response parentResponse) {
		this.parentResponse = parentResponse;
	}

	public boolean isUserOnline() {
		return userOnline;
	}

	public void setUserOnline(boolean userOnline) {
		this.userOnline = userOnline;
	}

	public Collection<Media> getMedias() {
		return medias;
	}

	public void setMedias(Collection<Media> medias) {
		this.medias = medias;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof Response && this.getResponseId() == ((Response) o).getResponseId();
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by xoring its high and low halves, e.g. id 0x100000002
		// gives 1 ^ 2 = 3, which keeps equal ids on equal hashes.
		return (int) (getResponseId() ^ (getResponseId() >>> 32));
	}
}
