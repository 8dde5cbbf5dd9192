/*
 * Holds one forum's data as an ORMLite-mapped row of the forum table, keyed by an id the caller
 * supplies, and implements Serializable. The string constants name each column and are the same
 * names the field annotations use, so queries built from them match the table. Apart from plain
 * accessors, getSpannedTitle formats the title with emoji once and keeps the result in a field
 * that is neither stored in the database nor serialized. equals and hashCode rest on the id alone.
 */
package com.calvifen.community.model.entity;

import android.content.Context;
import android.text.Spanned;
import android.widget.TextView;

import com.calvifen.community.helper.view.EmojiHelper;
import com.calvifen.community.model.dao.ForumDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite creates the table under TABLE_NAME and hands out ForumDao, rather than a generic DAO,
 * for this class.
 */
@DatabaseTable(daoClass = ForumDao.class, tableName = Forum.TABLE_NAME)
public class Forum implements Serializable {

    /**
     * Shared by the annotation above, so code that names the table through this constant follows
     * any rename.
     */
    public static final String TABLE_NAME = "forum";

    public static final String FORUM_ID = "forumId";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String NB_RESPONSES = "nbResponses";
    public static final String NB_THREADS = "nbThreads";
    public static final String IS_ADULT = "isAdult";
    public static final String URL_KEYWORDS = "urlKeywords";
    public static final String SECTION_ID = "sectionId";
    public static final String SUB_SECTION_ID = "subSectionId";
    public static final String POSITION = "position";
    public static final String NB_ONLINE = "nbOnline";
    public static final String NB_UNREAD_FAVORITES = "nbUnreadFavorites";
    public static final String NB_NEW = "nbNew";
    public static final String IMAGE_ORIGIN = "imageOrigin";
    public static final String IMAGE_THUMB = "imageThumb";
    public static final String IMAGE_MAIN = "imageMain";
    public static final String IMAGE_MAIN_MOBILE = "imageMainMobile";
    public static final String NB_CREATED_THREADS = "nbCreatedThreads";
    public static final String SMART_PAGE_ID = "smartPageId";
    public static final String SPANNED_TITLE = "spanned_title";

    /**
     * Primary key with generatedId false: the database assigns nothing, so the caller must set the
     * id before the row is created, or -1 is what gets written.
     */
    @DatabaseField(canBeNull = false, columnName = FORUM_ID, generatedId = false, id = true)
    protected long identifier = -1;
    @DatabaseField(columnName = TITLE)
    protected String title;
    @DatabaseField(columnName = DESCRIPTION)
    protected String description;
    /**
     * Like the other counters and ids below, starts at -1, so a Forum built without this value
     * reports -1 rather than 0.
     */
    @DatabaseField(columnName = NB_RESPONSES)
    protected long nbResponses = -1;
    @DatabaseField(columnName = NB_THREADS)
    protected long nbThreads = -1;
    @DatabaseField(columnName = IS_ADULT)
    protected boolean isAdult;
    @DatabaseField(columnName = URL_KEYWORDS)
    protected String urlKeywords;
    @DatabaseField(columnName = SECTION_ID)
    protected long sectionId = -1;
    @DatabaseField(columnName = SUB_SECTION_ID)
    protected long subSectionId = -1;
    @DatabaseField(columnName = POSITION)
    protected int position = -1;
    @DatabaseField(columnName = NB_ONLINE)
    protected int nbOnline = -1;
    @DatabaseField(columnName = NB_UNREAD_FAVORITES)
    protected int nbUnreadFavorites = -1;
    @DatabaseField(columnName = NB_CREATED_THREADS)
    protected int nbCreatedThreads = -1;
    @DatabaseField(columnName = NB_NEW)
    protected int nbNew = -1;
    @DatabaseField(columnName = IMAGE_ORIGIN)
    protected String imageOrigin;
    @DatabaseField(columnName = IMAGE_THUMB)
    protected String imageThumb;
    @DatabaseField(columnName = IMAGE_MAIN)
    protected String imageMain;
    @DatabaseField(columnName = IMAGE_MAIN_MOBILE)
    protected String imageMainMobile;
    /**
     * Unlike the other numeric fields it has no initializer, so an unset value reads as 0 rather
     * than -1.
     */
    @DatabaseField(columnName = SMART_PAGE_ID)
    protected int smartPageId;
    /**
     * persisted = false keeps ORMLite from storing or reading this column, and transient keeps it
     * out of Java serialization, so the cached title is empty again after a Forum is loaded or
     * deserialized and is rebuilt on the next getSpannedTitle call.
     */
    @DatabaseField(columnName = SPANNED_TITLE, persisted = false, dataType = DataType.BYTE_ARRAY)
    protected transient Object spannedTitle;

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getNbResponses() {
        return nbResponses;
    }

    public void setNbResponses(long nbResponses) {
        this.nbResponses = nbResponses;
    }

    public long getNbThreads() {
        return nbThreads;
    }

    public void setNbThreads(long nbThreads) {
        this.nbThreads = nbThreads;
    }

    public boolean isAdult() {
        return isAdult;
    }

    public void setIsAdult(boolean isAdult) {
        this.isAdult = isAdult;
    }

    public String getUrlKeywords() {
        return urlKeywords;
    }

    public void setUrlKeywords(String urlKeywords) {
        this.urlKeywords = urlKeywords;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public long getSubSectionId() {
        return subSectionId;
    }

    public void setSubSectionId(long subSectionId) {
        this.subSectionId = subSectionId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getNbOnline() {
        return nbOnline;
    }

    public void setNbOnline(int nbOnline) {
        this.nbOnline = nbOnline;
    }

    public int getNbUnreadFavorites() {
        return nbUnreadFavorites;
    }

    public void setNbUnreadFavorites(int nbUnreadFavorites) {
        this.nbUnreadFavorites = nbUnreadFavorites;
    }

    public int getNbNew() {
        return nbNew;
    }

    public void setNbNew(int nbNew) {
        this.nbNew = nbNew;
    }

    public String getImageOrigin() {
        return imageOrigin;
    }

    public void setImageOrigin(String imageOrigin) {
        this.imageOrigin = imageOrigin;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }

    public String getImageMain() {
        return imageMain;
    }

    public void setImageMain(String imageMain) {
        this.imageMain = imageMain;
    }

    public String getImageMainMobile() {
        return imageMainMobile;
    }

    public void setImageMainMobile(String imageMainMobile) {
        this.imageMainMobile = imageMainMobile;
    }

    /**
     * Get spanned title, built once and cached
     *
     * @param context  - Context to get emoji helper
     * @param textView - TextView passed to the emoji formatter
     * @return title
     */
    public synchronized Spanned getSpannedTitle(Context context, TextView textView) {
        // Formats only when nothing is cached and a title exists. Because the method is
        // synchronized, a second thread sees the first thread's cached result instead of
        // formatting again. The textView is used only on the call that builds the value.
        if (spannedTitle == null && title != null)
            spannedTitle = EmojiHelper.getInstance(context).formatStringWithEmoji(getTitle(), textView);
        // Returns null while title is null; the cached Object is cast back to Spanned on every
        // call.
        return (Spanned) spannedTitle;
    }

    public int getNbCreatedThreads() {
        return nbCreatedThreads;
    }

    public void setNbCreatedThreads(int nbCreatedThreads) {
        this.nbCreatedThreads = nbCreatedThreads;
    }

    public int getSmartPageId() {
        return smartPageId;
    }

    public void setSmartPageId(int smartPageId) {
        this.smartPageId = smartPageId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, e.g. id 5 gives 5 and
        // id 4294967296 (2^32) gives 1; it uses only the id, matching equals.
        return (int) (identifier ^ (identifier >>> 32));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact Forum class, so a subclass instance never equals a Forum even when
        // the ids match.
        if (o == null || Forum.class != o.getClass()) return false;

        Forum forum = (Forum) o;

        // Only the id is compared: two Forums with different titles or counts but one id are
        // equal, and so are two left at the default -1.
        if (this.identifier != forum.identifier) return false;

        return true;
    }

    /**
     * Lists most persisted fields; nbCreatedThreads, smartPageId and the cached title are not
     * included.
     */
    @Override
    public String toString() {
        return "Forum{" +
                "identifier=" + identifier +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", nbResponses=" + nbResponses +
                ", nbThreads=" + nbThreads +
                ", isAdult=" + isAdult +
                ", urlKeywords='" + urlKeywords + '\'' +
                ", sectionId=" + sectionId +
                ", subSectionId=" + subSectionId +
                ", position=" + position +
                ", nbOnline=" + nbOnline +
                ", nbUnreadFavorites=" + nbUnreadFavorites +
                ", nbNew=" + nbNew +
                ", imageOrigin='" + imageOrigin + '\'' +
                ", imageThumb='" + imageThumb + '\'' +
                ", imageMain='" + imageMain + '\'' +
                ", imageMainMobile='" + imageMainMobile + '\'' +
                '}';
    }
}
