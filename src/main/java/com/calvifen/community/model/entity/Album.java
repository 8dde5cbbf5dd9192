/*
 * Album is an ORMLite-mapped photo album row, stored in the table named by TABLE_NAME and read and
 * written through AlbumDao. Its string constants double as column names, so the annotations below
 * and Category's mapping of its top albums refer to columns through them and never through
 * literals. An album points at a User row through that row's "identifier" column and at a Category
 * through Category.CATEGORY_ID. Its Photo rows load eagerly with it, sorted by their "order"
 * column. Identity for equals and hashCode rests on albumId alone, and isLocked is derived from
 * the password field.
 */
package com.calvifen.community.model.entity;

import android.support.annotation.IntDef;

import com.calvifen.community.model.dao.AlbumDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.Date;

/**
 * ORMLite reads daoClass when it builds the DAO for this entity, so the DAO it hands out is an
 * AlbumDao and not a generic one; tableName pins the table to the TABLE_NAME constant rather than
 * a name derived from the class.
 */
@DatabaseTable(daoClass = AlbumDao.class, tableName = Album.TABLE_NAME)
public class Album implements Serializable {

    // Constants definition
    public static final String TABLE_NAME = "Album";

    /**
     * Each constant below is the columnName of the matching field, so renaming a value renames a
     * database column. Category also uses CATEGORY as its foreign column and TITLE as its sort
     * column for top albums, so changing either value changes that mapping too.
     */
    public static final String ALBUM_ID = "albumId";
    public static final String SITE_ID = "siteId";
    public static final String MANAGE_CLIENT_ID = "manageClientId";
    public static final String NB_PHOTOS = "nbPhotos";
    public static final String TITLE = "title";
    public static final String SHORT_TITLE = "shortTitle";
    public static final String SEO_TITLE = "seoTitle";
    public static final String URL_KEYWORDS = "urlKeywords";
    public static final String REDIRECT_URL = "redirectUrl";
    public static final String COMMENT_RIGHTS = "commentRights";
    public static final String ORIGINE_ID = "origineId";
    public static final String INCLUDE_URL = "includeURL";
    public static final String INCLUDE_URL_MOBILE = "includeURLMobile";
    public static final String EDITO_PACK_ID = "editoPackId";
    public static final String IS_HORIZONTAL = "isHorizontal";
    public static final String SUB_SECTION_ID = "subSectionId";
    public static final String THEMATIQUE_ID = "thematiqueId";
    public static final String PUBLICATION_DATE = "publicationDate";
    public static final String LAST_MODIFICATION_DATE = "lastModificationDate";
    public static final String IS_ONLINE = "isOnline";
    public static final String ONLINE_FOR_REAL = "onlineForReal";
    public static final String URL_COMPLETE = "urlComplete";
    public static final String URL_VIGNETTE_96 = "URLVignette96";
    public static final String TOTAL_VISIT = "totalVisit";
    public static final String NB_COMMENTS = "nbComments";
    /**
     * Plain text column holding the author's name; it is stored apart from the user foreign field
     * and nothing here derives one from the other.
     */
    public static final String USERNAME = "username";
    /**
     * Column for the int userId field, kept separate from the USER column that holds the foreign
     * reference to a User row.
     */
    public static final String USER_ID = "userId";
    public static final String MAIN_TAG = "mainTag";
    public static final String URL_IMAGE = "urlImage";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String CENTER_X = "centerX";
    public static final String CENTER_Y = "centerY";
    public static final String CROP_X_TOP = "cropXTop";
    public static final String CROP_Y_TOP = "cropYTop";
    public static final String CROP_X_BOTTOM = "cropXBottom";
    public static final String CROP_Y_BOTTOM = "cropYBottom";
    public static final String PASSWORD = "password";
    /**
     * Column that stores the foreign key of the linked User, matched against that row's
     * "identifier" column rather than its own id field.
     */
    public static final String USER = "user";
    public static final String CATEGORY = "category";
    /**
     * Name given to the photos foreign collection; the Photo rows are found through their "album"
     * column, so this value does not decide which photos are loaded.
     */
    public static final String PHOTOS = "photos";

    /**
     * Authorized comment rights (integer). Supposedly to be one of the following values
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({COMMENT_RIGHTS_NONE, COMMENT_RIGHTS_ALL})
    public @interface CommentRights {
    }

    /**
     * Users may not add comment
     */
    public static final int COMMENT_RIGHTS_NONE = 0;

    /**
     * Users may add comment
     */
    public static final int COMMENT_RIGHTS_ALL = 1;

    // Fields definition

    /**
     * Album Identifier
     */
    @DatabaseField(columnName = ALBUM_ID, canBeNull = false, id = true, generatedId = false)
    private long albumId;

    @DatabaseField(columnName = SITE_ID)
    private int siteId;

    /**
     * User Identifier
     */
    @DatabaseField(columnName = MANAGE_CLIENT_ID)
    private long manageClientId;

    /**
     * Number of photos in the Album
     */
    @DatabaseField(columnName = NB_PHOTOS)
    private int nbPhotos;

    /**
     * Album title
     */
    @DatabaseField(columnName = TITLE)
    private String title;

    /**
     * Album title short version
     */
    @DatabaseField(columnName = SHORT_TITLE)
    private String shortTitle;

    /**
     * Album title specific SEO
     */
    @DatabaseField(columnName = SEO_TITLE)
    private String seoTitle;

    /**
     * Album keywords
     */
    @DatabaseField(columnName = URL_KEYWORDS)
    private String urlKeywords;

    /**
     * Redirection URL
     */
    @DatabaseField(columnName = REDIRECT_URL)
    private String redirectUrl;

    /**
     * Allow for comments
     */
    @Album.CommentRights
    @DatabaseField(columnName = COMMENT_RIGHTS)
    private int commentRights;

    /**
     * Original Album Identifier (if this Album was copied)
     */
    @DatabaseField(columnName = ORIGINE_ID)
    private long origineId;

    /**
     * includeURL file
     */
    @DatabaseField(columnName = INCLUDE_URL)
    private String includeURL;

    /**
     * includeURL file for mobile
     */
    @DatabaseField(columnName = INCLUDE_URL_MOBILE)
    private String includeURLMobile;

    /**
     * Editable pack Identifier
     */
    @DatabaseField(columnName = EDITO_PACK_ID)
    private long editoPackId;

    /**
     * Is an horizontal Album ?
     */
    @DatabaseField(columnName = IS_HORIZONTAL)
    private boolean isHorizontal;

    /**
     * Subsection Identifier
     */
    @DatabaseField(columnName = SUB_SECTION_ID)
    private long subSectionId;

    /**
     * Thematique Identifier
     */
    @DatabaseField(columnName = THEMATIQUE_ID)
    private long thematiqueId;

    /**
     * Album publication date
     */
    @DatabaseField(columnName = PUBLICATION_DATE, dataType = DataType.DATE)
    private Date publicationDate;

    /**
     * Last updated date
     */
    @DatabaseField(columnName = LAST_MODIFICATION_DATE, dataType = DataType.DATE)
    private Date lastModificationDate;

    /**
     * State of the Album (if edit status)
     */
    @DatabaseField(columnName = IS_ONLINE)
    private boolean isOnline;

    /**
     * Origin of the Album (already published Albums or not?)
     */
    @DatabaseField(columnName = ONLINE_FOR_REAL)
    private boolean onlineForReal;

    /**
     * Album URL
     */
    @DatabaseField(columnName = URL_COMPLETE)
    private String urlComplete;

    /**
     * Album logo (Thumbnail 96*96 pixels)
     */
    @DatabaseField(columnName = URL_VIGNETTE_96)
    private String URLVignette96;

    /**
     * Total number of visits
     */
    @DatabaseField(columnName = TOTAL_VISIT)
    private int totalVisit;

    /**
     * Total number of comments
     */
    @DatabaseField(columnName = NB_COMMENTS)
    private int nbComments;

    /**
     * Author username
     */
    @DatabaseField(columnName = USERNAME)
    private String username;

    /**
     * Album popular tag
     */
    @DatabaseField(columnName = MAIN_TAG)
    private String mainTag;

    /**
     * Album image URL
     */
    @DatabaseField(columnName = URL_IMAGE)
    private String urlImage;

    /**
     * Width of the Album logo
     */
    @DatabaseField(columnName = WIDTH)
    private int width;

    /**
     * Height of the Album logo
     */
    @DatabaseField(columnName = HEIGHT)
    private int height;

    /**
     * Center x of the Album logo
     */
    @DatabaseField(columnName = CENTER_X)
    private int centerX;

    /**
     * Center y of the Album logo
     */
    @DatabaseField(columnName = CENTER_Y)
    private int centerY;

    /**
     * Peak top x of the crop of the Album logo
     */
    @DatabaseField(columnName = CROP_X_TOP)
    private int cropXTop;

    /**
     * Peak top y of the crop of the Album logo
     */
    @DatabaseField(columnName = CROP_Y_TOP)
    private int cropYTop;
    /**
     * Peak bottom x of the crop of the Album logo
     */
    @DatabaseField(columnName = CROP_X_BOTTOM)
    private int cropXBottom;

    /**
     * Peak bottom y of the crop of the Album logo
     */
    @DatabaseField(columnName = CROP_Y_BOTTOM)
    private int cropYBottom;

    /**
     * If this album need a password to be accessed
     */
    @DatabaseField(columnName = PASSWORD, canBeNull = true)
    private String password;

    /**
     * The User who created the Album.
     */
    @DatabaseField(columnName = USER, foreign = true, foreignColumnName = "identifier")
    private User user;


    /**
     * Plain int column stored next to the user foreign reference; setUser and setUserId each write
     * only their own field, so a caller that changes one has to set the other itself if both must
     * agree.
     */
    @DatabaseField(columnName = USER_ID)
    private int userId;

    /**
     * The selected Category of the Album.
     */
    @DatabaseField(columnName = CATEGORY, foreign = true, foreignColumnName = Category.CATEGORY_ID)
    private Category category;

    /**
     * List of Photo for the Album.
     */
    @ForeignCollectionField(columnName = PHOTOS, foreignColumnName = "album", foreignFieldName = "album",
            eager = true, orderColumnName = "order", orderAscending = true)
    private Collection<Photo> photos;

    public long getAlbumId() {
        return albumId;
    }

    /**
     * albumId is the primary key with generatedId = false, so the database never assigns it and it
     * must be set before the row is created. Because equals and hashCode depend only on this
     * value, changing it while the album sits in a HashSet or is a HashMap key leaves it stored
     * under its old hash.
     */
    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public long getManageClientId() {
        return manageClientId;
    }

    public void setManageClientId(long manageClientId) {
        this.manageClientId = manageClientId;
    }

    public int getNbPhotos() {
        return nbPhotos;
    }

    /**
     * nbPhotos is a stored count and is not computed from the photos collection; nothing in this
     * class keeps the two equal, so a caller that adds or removes photos has to update it
     * separately.
     */
    public void setNbPhotos(int nbPhotos) {
        this.nbPhotos = nbPhotos;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getSeoTitle() {
        return seoTitle;
    }

    public void setSeoTitle(String seoTitle) {
        this.seoTitle = seoTitle;
    }

    public String getUrlKeywords() {
        return urlKeywords;
    }

    public void setUrlKeywords(String urlKeywords) {
        this.urlKeywords = urlKeywords;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public int getCommentRights() {
        return commentRights;
    }

    /**
     * No range check happens here: the CommentRights IntDef has SOURCE retention, so only lint
     * sees it and any int is stored as is. Values other than COMMENT_RIGHTS_NONE (0) and
     * COMMENT_RIGHTS_ALL (1) are persisted unchanged.
     */
    public void setCommentRights(int commentRights) {
        this.commentRights = commentRights;
    }

    public long getOrigineId() {
        return origineId;
    }

    public void setOrigineId(long origineId) {
        this.origineId = origineId;
    }

    public String getIncludeURL() {
        return includeURL;
    }

    public void setIncludeURL(String includeURL) {
        this.includeURL = includeURL;
    }

    public String getIncludeURLMobile() {
        return includeURLMobile;
    }

    public void setIncludeURLMobile(String includeURLMobile) {
        this.includeURLMobile = includeURLMobile;
    }

    public long getEditoPackId() {
        return editoPackId;
    }

    public void setEditoPackId(long editoPackId) {
        this.editoPackId = editoPackId;
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public void setIsHorizontal(boolean horizontal) {
        isHorizontal = horizontal;
    }

    public long getSubSectionId() {
        return subSectionId;
    }

    public void setSubSectionId(long subSectionId) {
        this.subSectionId = subSectionId;
    }

    public long getThematiqueId() {
        return thematiqueId;
    }

    public void setThematiqueId(long thematiqueId) {
        this.thematiqueId = thematiqueId;
    }

    /**
     * Returns the stored Date itself, not a copy, so calling setTime on the result changes this
     * album's publication date in memory.
     */
    public Date getPublicationDate() {
        return publicationDate;
    }

    /**
     * Keeps the caller's Date reference, so later changes the caller makes to that object show up
     * here; the column is mapped with DataType.DATE.
     */
    public void setPublicationDate(Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean online) {
        isOnline = online;
    }

    public boolean isOnlineForReal() {
        return onlineForReal;
    }

    public void setOnlineForReal(boolean onlineForReal) {
        this.onlineForReal = onlineForReal;
    }

    public String getUrlComplete() {
        return urlComplete;
    }

    public void setUrlComplete(String urlComplete) {
        this.urlComplete = urlComplete;
    }

    public String getURLVignette96() {
        return URLVignette96;
    }

    public void setURLVignette96(String URLVignette96) {
        this.URLVignette96 = URLVignette96;
    }

    public int getTotalVisit() {
        return totalVisit;
    }

    public void setTotalVisit(int totalVisit) {
        this.totalVisit = totalVisit;
    }

    public int getNbComments() {
        return nbComments;
    }

    public void setNbComments(int nbComments) {
        this.nbComments = nbComments;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMainTag() {
        return mainTag;
    }

    public void setMainTag(String mainTag) {
        this.mainTag = mainTag;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCenterX() {
        return centerX;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public int getCropXTop() {
        return cropXTop;
    }

    public void setCropXTop(int cropXTop) {
        this.cropXTop = cropXTop;
    }

    public int getCropYTop() {
        return cropYTop;
    }

    public void setCropYTop(int cropYTop) {
        this.cropYTop = cropYTop;
    }

    public int getCropXBottom() {
        return cropXBottom;
    }

    public void setCropXBottom(int cropXBottom) {
        this.cropXBottom = cropXBottom;
    }

    public int getCropYBottom() {
        return cropYBottom;
    }

    public void setCropYBottom(int cropYBottom) {
        this.cropYBottom = cropYBottom;
    }

    public String getPassword() {
        return password;
    }

    /**
     * A null or empty string leaves the album unlocked according to isLocked; any other value,
     * even a single space, locks it. The column allows null.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the User linked through the USER column, or null when no user is set.
     */
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The category column this reference fills is the one Category.topAlbums reads back, so
     * setting a category here is how an album joins that category's top albums once it is saved.
     */
    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * Returns the eager foreign collection that ORMLite fills when it loads the album from the
     * database. On an Album built with new and never given photos it is null, since the field has
     * no initial value.
     */
    public Collection<Photo> getPhotos() {
        return photos;
    }

    /**
     * Replaces the reference held by this object only; the count in nbPhotos is left as it was.
     */
    public void setPhotos(Collection<Photo> photos) {
        this.photos = photos;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Writes out every mapped field except password and userId. The user, category and photos
     * parts come from those objects' own toString, so the output can be long when photos are
     * loaded.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Album{");
        sb.append("albumId=").append(albumId);
        sb.append(", siteId=").append(siteId);
        sb.append(", manageClientId=").append(manageClientId);
        sb.append(", nbPhotos=").append(nbPhotos);
        sb.append(", title='").append(title).append('\'');
        sb.append(", shortTitle='").append(shortTitle).append('\'');
        sb.append(", seoTitle='").append(seoTitle).append('\'');
        sb.append(", urlKeywords='").append(urlKeywords).append('\'');
        sb.append(", redirectUrl='").append(redirectUrl).append('\'');
        sb.append(", commentRights=").append(commentRights);
        sb.append(", origineId=").append(origineId);
        sb.append(", includeURL='").append(includeURL).append('\'');
        sb.append(", includeURLMobile='").append(includeURLMobile).append('\'');
        sb.append(", editoPackId=").append(editoPackId);
        sb.append(", isHorizontal=").append(isHorizontal);
        sb.append(", subSectionId=").append(subSectionId);
        sb.append(", thematiqueId=").append(thematiqueId);
        sb.append(", publicationDate=").append(publicationDate);
        sb.append(", lastModificationDate=").append(lastModificationDate);
        sb.append(", isOnline=").append(isOnline);
        sb.append(", onlineForReal=").append(onlineForReal);
        sb.append(", urlComplete='").append(urlComplete).append('\'');
        sb.append(", URLVignette96='").append(URLVignette96).append('\'');
        sb.append(", totalVisit=").append(totalVisit);
        sb.append(", nbComments=").append(nbComments);
        sb.append(", username='").append(username).append('\'');
        sb.append(", mainTag='").append(mainTag).append('\'');
        sb.append(", urlImage='").append(urlImage).append('\'');
        sb.append(", width=").append(width);
        sb.append(", height=").append(height);
        sb.append(", centerX=").append(centerX);
        sb.append(", centerY=").append(centerY);
        sb.append(", cropXTop=").append(cropXTop);
        sb.append(", cropYTop=").append(cropYTop);
        sb.append(", cropXBottom=").append(cropXBottom);
        sb.append(", cropYBottom=").append(cropYBottom);
        sb.append(", user=").append(user);
        sb.append(", category=").append(category);
        sb.append(", photos=").append(photos);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Two albums are equal when their albumIds match, whatever their other fields hold. For
     * example, two instances with id 42 but different titles are equal. The instanceof test also
     * accepts subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Album)) return false;

        Album album = (Album) o;

        return getAlbumId() == album.getAlbumId();

    }

    /**
     * Folds the 64-bit id into an int by XOR-ing its high and low halves. For example, id
     * 4294967298 (0x1_0000_0002) has a high half of 1 and a low half of 2, giving a hash of 3.
     * Equal ids therefore always give equal hashes, which keeps this consistent with equals.
     */
    @Override
    public int hashCode() {
        return (int) (getAlbumId() ^ (getAlbumId() >>> 32));
    }

    /**
     * Returns true only for a non-null, non-empty password. Null and "" both give false, while " "
     * gives true, because isEmpty does not trim.
     */
    public boolean isLocked() {
        return password != null && !password.isEmpty();
    }

}
