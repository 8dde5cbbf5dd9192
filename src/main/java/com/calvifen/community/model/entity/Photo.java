/*
 * Holds one album photo as an ORMLite-mapped row of the Photo table, keyed by a photoId the caller
 * supplies. Beside text, image URLs and size, center and crop values, each row keeps its album
 * twice: as a plain albumId number and as a foreign reference to an Album row. ORMLite fills that
 * reference in when a photo is read, and its column definition asks the database to delete photos
 * along with their Album. The setters change these two album fields independently. equals and
 * hashCode depend only on photoId.
 */
package com.calvifen.community.model.entity;

import com.calvifen.community.model.dao.PhotoDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite creates the table under TABLE_NAME and hands out PhotoDao for this class.
 */
@DatabaseTable(daoClass = PhotoDao.class, tableName = Photo.TABLE_NAME)
public class Photo implements Serializable {

    public static final String TABLE_NAME = "Photo";

    /**
     * ALBUM_ID names the plain number column and ALBUM the foreign-key column; they are separate
     * columns and are not kept in step.
     */
    public static final String ALBUM_ID = "albumId";
    public static final String PHOTO_ID = "photoId";
    public static final String ORDER = "order";
    public static final String TITLE = "title";
    public static final String TEXT = "text";
    public static final String CREDIT = "credit";
    public static final String URL_COMPLETE = "urlComplete";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String CENTER_X = "centerX";
    public static final String CENTER_Y = "centerY";
    public static final String CROP_Y_TOP = "cropYTop";
    public static final String CROP_Y_BOTTOM = "cropYBottom";
    public static final String CROP_X_TOP = "cropXTop";
    public static final String CROP_X_BOTTOM = "cropXBottom";
    public static final String ORIGIN_HEIGHT = "originHeight";
    public static final String ORIGIN_WIDTH = "originWidth";
    public static final String URL_IMAGE = "urlImage";
    public static final String IMAGE_ORIGIN = "imageOrigin";
    public static final String IMAGE_ORIGIN_NO_CROP = "imageOriginNoCrop";
    public static final String IMAGE_THUMB = "imageThumb";
    public static final String IMAGE_MAIN = "imageMain";
    public static final String IMAGE_FULL_WIDTH = "imageFullWidth";
    public static final String IMAGE_MAIN_MOBILE = "imageMainMobile";
    public static final String ALBUM = "album";

    /**
     * Primary key the caller must supply, since generatedId is false. With no initializer an unset
     * id is 0, unlike Forum's -1, so any photo created without an id is written under 0.
     */
    @DatabaseField(canBeNull = false, columnName = PHOTO_ID, generatedId = false, id = true)
    private long photoId;
    /**
     * Stored in its own column apart from the foreign album column; setAlbum does not update it
     * and setAlbumId does not change album.
     */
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
    @DatabaseField(columnName = CENTER_X)
    private int centerX;
    @DatabaseField(columnName = CENTER_Y)
    private int centerY;
    /**
     * Fields list X before Y while the constants above list Y first; this has no effect because
     * each field names its column explicitly.
     */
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
     * foreign = true stores only the referenced Album's albumId in this column, matched through
     * foreignColumnName, and foreignAutoRefresh makes ORMLite query and fill the whole Album each
     * time a Photo is read. columnDefinition replaces the generated column type with raw SQL
     * declaring ON DELETE CASCADE. That SQL names the Album table and its albumId column directly,
     * so renaming either must be matched here.
     */
    @DatabaseField(columnName = ALBUM, foreign = true, foreignColumnName = Album.ALBUM_ID,
            foreignAutoRefresh = true, columnDefinition = " BIGINT references Album(albumId) on delete cascade")
    private Album album;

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

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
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

    /**
     * Returns the Album that foreignAutoRefresh filled in for a loaded photo, or whatever setAlbum
     * stored; null when neither happened.
     */
    public Album getAlbum() {
        return album;
    }

    /**
     * On save ORMLite writes only this Album's id into the album column; albumId is left as it
     * was.
     */
    public void setAlbum(Album album) {
        this.album = album;
    }

    @Override
    public String toString() {
        // Prints the album through its own toString, so a loaded Photo also prints its Album;
        // albumId is not listed.
        return "Photo{" +
                "photoId=" + photoId +
                ", order=" + order +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", credit='" + credit + '\'' +
                ", urlComplete='" + urlComplete + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", centerX=" + centerX +
                ", centerY=" + centerY +
                ", cropXTop=" + cropXTop +
                ", cropYTop=" + cropYTop +
                ", cropXBottom=" + cropXBottom +
                ", cropYBottom=" + cropYBottom +
                ", originHeight=" + originHeight +
                ", originWidth=" + originWidth +
                ", urlImage='" + urlImage + '\'' +
                ", imageOrigin='" + imageOrigin + '\'' +
                ", imageOriginNoCrop='" + imageOriginNoCrop + '\'' +
                ", imageThumb='" + imageThumb + '\'' +
                ", imageMain='" + imageMain + '\'' +
                ", imageFullWidth='" + imageFullWidth + '\'' +
                ", imageMainMobile='" + imageMainMobile + '\'' +
                ", album=" + album +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof, unlike Forum's exact class check, lets a subclass instance equal a Photo
        // with the same id. Ids are read through getPhotoId, so a subclass that overrides the
        // getter changes the result.
        if (!(o instanceof Photo)) return false;

        Photo photo = (Photo) o;

        // Only photoId decides equality; title, URLs and album are ignored, and two photos left at
        // id 0 are equal.
        if (getPhotoId() != photo.getPhotoId()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // XORs the high and low 32 bits of photoId, e.g. 7 gives 7, and -1 gives 0 because -1 XOR
        // (-1 >>> 32) leaves only the high 32 bits set, which the int cast drops.
        return (int) (getPhotoId() ^ (getPhotoId() >>> 32));
    }
}
