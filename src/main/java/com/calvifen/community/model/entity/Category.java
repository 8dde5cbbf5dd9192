/*
 * Category is an ORMLite-mapped album category accessed through CategoryDao, with its table name
 * left to ORMLite's default. It owns an eager collection of every Album whose category column
 * holds this category's id, sorted by album title in ascending order. That collection works
 * together with Album's category foreign field, which writes the id stored in CATEGORY_ID.
 * Equality and hash codes use categoryId only.
 */
package com.calvifen.community.model.entity;

import com.calvifen.community.model.dao.CategoryDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

@DatabaseTable(daoClass = CategoryDao.class)
public class Category implements Serializable {

    /**
     * Album's category foreign field names this column as its foreignColumnName, so renaming it
     * breaks that link.
     */
    public static final String CATEGORY_ID = "categoryId";
    public static final String IS_ONLINE = "isOnline";
    public static final String NAME = "name";
    public static final String URL_COMPLETE = "urlComplete";
    public static final String NB_ALBUMS = "nbAlbums";
    /**
     * Only the columnName label of the topAlbums collection uses this value; which albums are
     * loaded is decided by Album.CATEGORY.
     */
    public static final String TOP_ALBUMS= "albums";

    /**
     * Category identifier
     */
    @DatabaseField(columnName = CATEGORY_ID, canBeNull = false, id = true, generatedId = false)
    private long categoryId;

    /**
     * Online state of the category
     */
    @DatabaseField(columnName = IS_ONLINE)
    private boolean isOnline;

    /**
     * Name of the category
     */
    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = URL_COMPLETE)
    private String urlComplete;

    /**
     * Stored count, not computed from topAlbums; nothing here keeps the two equal.
     */
    @DatabaseField(columnName = NB_ALBUMS)
    private int nbAlbums;

    /**
     * List of topAlbums associated with the category
     */
    @ForeignCollectionField(foreignColumnName = Album.CATEGORY, foreignFieldName = Album.CATEGORY, eager = true,
            columnName = TOP_ALBUMS, orderColumnName = Album.TITLE, orderAscending = true)
    private Collection<Album> topAlbums;


    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean online) {
        isOnline = online;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrlComplete() {
        return urlComplete;
    }

    public void setUrlComplete(String urlComplete) {
        this.urlComplete = urlComplete;
    }

    public int getNbAlbums() {
        return nbAlbums;
    }

    public void setNbAlbums(int nbAlbums) {
        this.nbAlbums = nbAlbums;
    }

    /**
     * Returns the albums ORMLite loads eagerly with the category, sorted by title ascending. The
     * annotation sets no limit, so the collection holds every album pointing at this category. It
     * is null on an instance that was never loaded or given a collection.
     */
    public Collection<Album> getTopAlbums() {
        return topAlbums;
    }

    public void setTopAlbums(Collection<Album> topAlbums) {
        this.topAlbums = topAlbums;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Category{");
        sb.append("categoryId=").append(categoryId);
        sb.append(", isOnline=").append(isOnline);
        sb.append(", name='").append(name).append('\'');
        sb.append(", urlComplete='").append(urlComplete).append('\'');
        sb.append(", nbAlbums=").append(nbAlbums);
        sb.append(", topAlbums=").append(topAlbums);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Compares by categoryId only. The instanceof test accepts subclasses, and name or album
     * differences are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category)) return false;

        Category category = (Category) o;

        return getCategoryId() == category.getCategoryId();

    }

    /**
     * Folds the long id into an int the same way Album does, so the hash stays consistent with
     * equals.
     */
    @Override
    public int hashCode() {
        return (int) (getCategoryId() ^ (getCategoryId() >>> 32));
    }
}
