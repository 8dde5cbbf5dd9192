/*
 * Flattens one photo or video of a forum response into a single row with shared fields (type,
 * mediaId, order, title, text, credit), photo fields (photo and album ids, sizes, center, crop
 * box, image URLs) and video fields (video id, service, start time). The response link is a
 * foreign field, so ORMLite writes only the response's key into the row. Without a refresh, it
 * reads back a Response with just that key set. The annotations take their column names from
 * constants. Equality ignores the generated id, so a freshly parsed media whose id is still 0
 * equals a stored one with the same mediaId.
 */
package com.calvifen.community.model.entity;

import com.calvifen.community.model.dao.MediaDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Media (photo or video) attached to a forum Response, stored by ORMLite in the "media" table
 * through MediaDao. Type 0 is a photo, type 1 a video. For a video, service 0 is YouTube,
 * 1 Dailymotion and 2 Vimeo (as MediaJsonParser sets it).
 * The key is a generated long id, because mediaId holds texts such as "photo_42" or "video_abc".
 * Two media are equal when their mediaIds match.
 */
@DatabaseTable(daoClass = MediaDao.class, tableName = Media.TABLE_NAME)
public class Media implements Serializable {

    /**
     * The annotation takes the table name from this constant, so the table keeps this name even if
     * the class is renamed.
     */
    public static final String TABLE_NAME = "media";

    public static final String ID = "id";
    public static final String RESPONSE = "response";
    public static final String TYPE = "type";
    public static final String MEDIA_ID = "mediaId";
    public static final String PHOTO_ID = "photoId";
    public static final String ALBUM_ID = "albumId";
    /**
     * order is an SQL keyword. ORMLite quotes the column names in the statements it builds, but
     * hand-written SQL on this column must quote it as well.
     */
    public static final String ORDER = "order";
    public static final String TITLE = "title";
    public static final String TEXT = "text";
    public static final String CREDIT = "credit";
    public static final String URL_COMPLETE = "urlComplete";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String CENTER_X = "centerX";
    public static final String CENTER_Y = "centerY";
    public static final String CROP_X_TOP = "cropXTop";
    public static final String CROP_Y_TOP = "cropYTop";
    public static final String CROP_X_BOTTOM = "cropXBottom";
    public static final String CROP_Y_BOTTOM = "cropYBottom";
    public static final String ORIGIN_HEIGHT = "originHeight";
    public static final String ORIGIN_WIDTH = "originWidth";
    public static final String URL_IMAGE = "urlImage";
    public static final String VIDEO_ID = "videoId";
    public static final String SERVICE = "service";
    public static final String TIMESTART = "timestart";
    public static final String IMAGE_ORIGIN = "imageOrigin";
    public static final String IMAGE_ORIGIN_NO_CROP = "imageOriginNoCrop";
    public static final String IMAGE_THUMB = "imageThumb";
    public static final String IMAGE_MAIN = "imageMain";
    public static final String IMAGE_FULL_WIDTH = "imageFullWidth";
    public static final String IMAGE_MAIN_MOBILE = "imageMainMobile";

    /**
     * The database assigns this on create and ORMLite writes it back into the object; before that
     * it is 0.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private long id;

    /**
     * The response holding this media. The column holds the response's id; deleting the response
     * row deletes its media (ResponseDao also deletes them by raw SQL on this column).
     */
    @DatabaseField(columnName = RESPONSE, foreign = true, foreignColumnName = Response.RESPONSE_ID,
            columnDefinition = " BIGINT references response(responseId) on delete cascade")
    private Response response;

    /**
     * A plain int; nothing here ties it to which photo or video fields are filled, so a row can
     * carry both kinds.
     */
    @DatabaseField(columnName = TYPE)
    private int type;
    /**
     * The text key behind equals and hashCode. Changing it while the media sits in a HashSet or is
     * a HashMap key leaves it in the wrong bucket, so lookups miss it.
     */
    @DatabaseField(columnName = MEDIA_ID)
    private String mediaId;
    /**
     * photoId and albumId read 0 when unset, as does every numeric field of this class.
     */
    @DatabaseField(columnName = PHOTO_ID)
    private long photoId;
    @DatabaseField(columnName = ALBUM_ID)
    private long albumId;
    @DatabaseField(columnName = ORDER)
    private int order;
    @DatabaseField(columnName = TITLE)
    private String title;
    @DatabaseField(columnName = TEXT)
    private String text;
    @DatabaseField(columnName = CREDIT)
    private String credit;
    @DatabaseField(columnName = URL_COMPLETE)
    private String urlComplete;
    @DatabaseField(columnName = WIDTH)
    private int width;
    @DatabaseField(columnName = HEIGHT)
    private int height;
    /**
     * Center and crop corners are plain ints stored as received; nothing here checks them against
     * width, height or the origin size.
     */
    @DatabaseField(columnName = CENTER_X)
    private int centerX;
    @DatabaseField(columnName = CENTER_Y)
    private int centerY;
    @DatabaseField(columnName = CROP_X_TOP)
    private int cropXTop;
    @DatabaseField(columnName = CROP_Y_TOP)
    private int cropYTop;
    @DatabaseField(columnName = CROP_X_BOTTOM)
    private int cropXBottom;
    @DatabaseField(columnName = CROP_Y_BOTTOM)
    private int cropYBottom;
    @DatabaseField(columnName = ORIGIN_HEIGHT)
    private int originHeight;
    @DatabaseField(columnName = ORIGIN_WIDTH)
    private int originWidth;
    @DatabaseField(columnName = URL_IMAGE)
    private String urlImage;
    @DatabaseField(columnName = VIDEO_ID)
    private String videoId;
    /**
     * The default 0 is also one of the service codes, so a media whose service was never set reads
     * the same as one set to 0.
     */
    @DatabaseField(columnName = SERVICE)
    private int service;
    @DatabaseField(columnName = TIMESTART)
    private int timestart;
    /**
     * Image URL variants of the same photo, each in its own column and null until set; nothing
     * here picks among them.
     */
    @DatabaseField(columnName = IMAGE_ORIGIN)
    private String imageOrigin;
    @DatabaseField(columnName = IMAGE_ORIGIN_NO_CROP)
    private String imageOriginNoCrop;
    @DatabaseField(columnName = IMAGE_THUMB)
    private String imageThumb;
    @DatabaseField(columnName = IMAGE_MAIN)
    private String imageMain;
    @DatabaseField(columnName = IMAGE_FULL_WIDTH)
    private String imageFullWidth;
    @DatabaseField(columnName = IMAGE_MAIN_MOBILE)
    private String imageMainMobile;

    /**
     * Needed by ORMLite.
     */
    public Media() {
    }

    /**
     * Sets only the owner and the type. The id stays 0 until the row is created and mediaId stays
     * null, so until setMediaId runs this media equals any other media whose mediaId is null.
     */
    public Media(Response response, int type) {
        this.response = response;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public Response getResponse() {
        return response;
    }

    /**
     * Only changes the key written by the next create or update; nothing else is updated here.
     */
    public void setResponse(Response response) {
        this.response = response;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /**
     * order is an int as received, 0 when unset; nothing here sorts media by it.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getUrlComplete() {
        return urlComplete;
    }

    public void setUrlComplete(String urlComplete) {
        this.urlComplete = urlComplete;
    }

    /**
     * width and height are ints as received and 0 when unset, so a ratio built from them must
     * guard against a zero height.
     */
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

    public int getOriginHeight() {
        return originHeight;
    }

    public void setOriginHeight(int originHeight) {
        this.originHeight = originHeight;
    }

    public int getOriginWidth() {
        return originWidth;
    }

    public void setOriginWidth(int originWidth) {
        this.originWidth = originWidth;
    }

    /**
     * urlImage and urlComplete are separate columns; nothing here derives one from the other.
     */
    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    /**
     * videoId is text and stays null unless setVideoId fills it, as for a photo.
     */
    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public void setTimestart(int timestart) {
        this.timestart = timestart;
    }

    public String getImageOrigin() {
        return imageOrigin;
    }

    public void setImageOrigin(String imageOrigin) {
        this.imageOrigin = imageOrigin;
    }

    public String getImageOriginNoCrop() {
        return imageOriginNoCrop;
    }

    public void setImageOriginNoCrop(String imageOriginNoCrop) {
        this.imageOriginNoCrop = imageOriginNoCrop;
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

    public String getImageFullWidth() {
        return imageFullWidth;
    }

    public void setImageFullWidth(String imageFullWidth) {
        this.imageFullWidth = imageFullWidth;
    }

    public String getImageMainMobile() {
        return imageMainMobile;
    }

    public void setImageMainMobile(String imageMainMobile) {
        this.imageMainMobile = imageMainMobile;
    }

    @Override
    public String toString() {
        // The response is left out: it holds this media in its own collection.
        final StringBuilder sb = new StringBuilder("Media{");
        // Prints the key, type and ids plus the title and two URLs; crop, size and the other image
        // URLs are not printed.
        sb.append("id=").append(id);
        sb.append(", type=").append(type);
        sb.append(", mediaId='").append(mediaId).append('\'');
        sb.append(", photoId=").append(photoId);
        sb.append(", albumId=").append(albumId);
        sb.append(", order=").append(order);
        sb.append(", title='").append(title).append('\'');
        sb.append(", videoId='").append(videoId).append('\'');
        sb.append(", service=").append(service);
        sb.append(", urlImage='").append(urlImage).append('\'');
        sb.append(", urlComplete='").append(urlComplete).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof rejects null and accepts subclasses of Media.
        if (!(o instanceof Media)) return false;

        Media media = (Media) o;

        // Two media without a mediaId are equal. The generated id, type and response are ignored,
        // so media of different responses with the same mediaId are equal too.
        return mediaId != null ? mediaId.equals(media.getMediaId()) : media.getMediaId() == null;
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal media share a hash; a null mediaId hashes to 0.
        return mediaId != null ? mediaId.hashCode() : 0;
    }
}
