/*
 * Maps one news article to an ORMLite table keyed by the server id, with title, description, URL,
 * publish date and a list of images. The annotations use the column-name constants, so queries can
 * name columns through them. MediaImage objects have no table of their own: the whole list is
 * Java-serialized into one column, which is why both classes are Serializable.
 */
package com.calvifen.community.model.entity;

import com.calvifen.community.model.dao.ArticleDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A news article shown on the home screen (footer cells and buzz page), built by
 * ArticleJsonParser.
 */
@DatabaseTable(daoClass = ArticleDao.class)
public class Article implements Serializable {

	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String URL = "url";
	public static final String PUBLISHED = "published";
	public static final String MEDIAS = "medias";

	/**
	 * Identifier given by the server
	 */
	@DatabaseField(columnName = ID, id = true)
	private long identifier;

	@DatabaseField(columnName = TITLE)
	private String title;

	@DatabaseField(columnName = DESCRIPTION)
	private String description;

	@DatabaseField(columnName = URL)
	private String url;

	@DatabaseField(columnName = PUBLISHED)
	private Date published;

	/**
	 * Images of the article, stored as one serialized column.
	 */
	@DatabaseField(columnName = MEDIAS, dataType = DataType.SERIALIZABLE)
	private ArrayList<MediaImage> medias = new ArrayList<MediaImage>();

	/**
	 * ORMLite builds the rows it reads through this constructor; medias starts here as an empty
	 * list.
	 */
	public Article() {
	}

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPublished(Date published) {
		this.published = published;
	}

	/**
	 * Returns the stored list itself. Changes to it reach the database only when the article is
	 * saved again, since the whole list is one column.
	 */
	public List<MediaImage> getMedias() {
		return medias;
	}

	/**
	 * Takes an ArrayList rather than a List because the serialized column needs a Serializable
	 * field type.
	 */
	public void setMedias(ArrayList<MediaImage> medias) {
		this.medias = medias;
	}

	/**
	 * One image of an article with its size in pixels.
	 */
	public static class MediaImage implements Serializable {

		/**
		 * No serialVersionUID is declared, so changing these fields changes the computed one.
		 * Stored medias columns written before such a change may then fail to deserialize.
		 */
		private String url;
		private int width;
		private int height;

		public MediaImage(String url, int width, int height) {
			this.url = url;
			this.width = width;
			this.height = height;
		}

		public String getUrl() {
			return url;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
