/*
 * Turns JSON text returned by the web service into Album entities. parseAlbum(String) wraps the
 * text in a JSONObject and hands it to parseAlbum(JSONObject), which requires an album id and a
 * title and then copies the recognised keys onto a new Album through its setters. The nested
 * category goes to CategoryJsonParser, and date strings go to DateHelper. parseAlbumList gets the
 * embedded object from JSONHelper, reads its "album" array and parses each element with
 * parseAlbum. JSON and date errors surface to callers as ModelJsonParserException.
 */
package com.calvifen.community.model.webservice.parser;

import android.util.Log;

import com.calvifen.community.helper.DateHelper;
import com.calvifen.community.helper.JSONHelper;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.exception.ModelJsonParserException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; every method is static and the constants below are the key names expected in the
 * service's JSON.
 */
public class AlbumJsonParser {
	// Private constants
		// Album
		private static final String ALBUM_JSON_ALBUM_KEY = "album";
		// Embedded Album
		private static final String ALBUM_JSON_ALBUM_ID_KEY = "albumId";
		private static final String ALBUM_JSON_USER_ID_KEY = "userId";
		private static final String ALBUM_JSON_PASSWORD_KEY = "password";
		private static final String ALBUM_JSON_MANAGE_CLIENT_ID_KEY = "manageClientId";
		private static final String ALBUM_JSON_TITLE_KEY = "title";
		private static final String ALBUM_JSON_SHORT_TITLE_KEY = "shortTitle";
		private static final String ALBUM_JSON_SEO_TITLE_KEY = "seoTitle";
		private static final String ALBUM_JSON_URL_KEYWORDS_KEY = "urlKeywords";
		private static final String ALBUM_JSON_REDIRECT_URL_KEY = "redirectUrl";
		private static final String ALBUM_JSON_COMMENT_RIGHTS_KEY = "commentRights";
		private static final String ALBUM_JSON_NB_PHOTOS_KEY = "nbPhotos";
		private static final String ALBUM_JSON_ORIGINE_ID_KEY = "origineId";
		private static final String ALBUM_JSON_SECTION_KEY = "section";
		private static final String ALBUM_JSON_CATEGORY_KEY = "category";
		private static final String ALBUM_JSON_INCLUDE_URL_KEY = "includeURL";
		private static final String ALBUM_JSON_INCLUDE_URL_MOBILE_KEY = "includeURLMobile";
		private static final String ALBUM_JSON_EDITO_PACK_ID_KEY = "editoPackId";
		private static final String ALBUM_JSON_IS_HORIZONTAL_KEY = "isHorizontal";
		private static final String ALBUM_JSON_SUB_SECTION_ID_KEY = "subSectionId";
		private static final String ALBUM_JSON_THEMATIQUE_ID_KEY = "thematiqueId";
		private static final String ALBUM_JSON_SITE_ID_KEY = "siteId";
		private static final String ALBUM_JSON_PUBLICATION_DATE_KEY = "publicationDate";
		private static final String ALBUM_JSON_LAST_MODIFICATION_DATE_KEY = "lastModificationDate";
		private static final String ALBUM_JSON_IS_ONLINE_KEY = "isOnline";
		private static final String ALBUM_JSON_ONLINE_FOR_REAL_KEY = "onlineForReal";
		private static final String ALBUM_JSON_HISTORY_KEY = "history";
		private static final String ALBUM_JSON_URL_COMPLETE_KEY = "urlComplete";
		private static final String ALBUM_JSON_URL_VIGNETTE_96_KEY = "URLVignette96";
		private static final String ALBUM_JSON_TOTAL_VISIT_KEY = "totalVisit";
		private static final String ALBUM_JSON_NB_COMMENTS_KEY = "nbComments";
		private static final String ALBUM_JSON_USERNAME_KEY = "username";
		private static final String ALBUM_JSON_MAIN_TAG_KEY = "mainTag";
		private static final String ALBUM_JSON_URL_IMAGE_KEY = "urlImage";
		private static final String ALBUM_JSON_WIDTH_KEY = "width";
		private static final String ALBUM_JSON_HEIGHT_KEY = "height";
		private static final String ALBUM_JSON_CENTER_X_KEY = "centerX";
		private static final String ALBUM_JSON_CENTER_Y_KEY = "centerY";
		private static final String ALBUM_JSON_CROP_X_TOP_KEY = "cropXTop";
		private static final String ALBUM_JSON_CROP_Y_TOP_KEY = "cropYTop";
		private static final String ALBUM_JSON_CROP_X_BOTTOM_KEY = "cropXBottom";
		private static final String ALBUM_JSON_CROP_Y_BOTTOM_KEY = "cropYBottom";
		// Embedded list of photos
		private static final String ALBUM_JSON_PHOTOS_KEY = "photos";
	
	/**
	 * Malformed text makes the JSONObject constructor throw JSONException, which is rethrown as a
	 * ModelJsonParserException carrying no message or cause.
	 */
	public static Album parseAlbum(String albumString) throws ModelJsonParserException {
		try {
			JSONObject albumJson = new JSONObject(albumString);
			return parseAlbum(albumJson);
		} catch (JSONException e) {
			throw new ModelJsonParserException();
		}
	}
	
	/**
	 * 
	 * @param albumJson JSON object that represents a {@link Album} model.
	 * @return A new instance of {@link Album} based on the inputed JSON representation.
	 * @throws ModelJsonParserException When the provided json object isn't in the right format.
	 */
	public static Album parseAlbum(JSONObject albumJson) throws ModelJsonParserException {
		// Every JSONException raised by a getter below and every ParseException from a date aborts
		// the whole album through the catches at the end, so no partly filled Album is ever
		// returned.
		try {

			// has() only checks that the key exists, so {"albumId": 3, "title": null} passes this
			// guard; the null title is then skipped at the title step and the Album keeps its
			// default title.
			if (albumJson == null || !albumJson.has(ALBUM_JSON_ALBUM_ID_KEY) || !albumJson.has(ALBUM_JSON_TITLE_KEY)) {
	    		Log.e("AUFCOM", "Impossible to parse album information: Invalid format (Missing informations).");
	    		throw new ModelJsonParserException();
	    	} else {
	    		Album album = new Album();

	    		// Each block follows the same pattern: a key that is absent or JSON null is
	    		// skipped, and the Album keeps whatever default its constructor gives that field.
	    		if (albumJson.has(ALBUM_JSON_ALBUM_ID_KEY) && !albumJson.isNull(ALBUM_JSON_ALBUM_ID_KEY)) {
					// A value that cannot be read as a long throws JSONException here and fails
					// the entire album, not just this field.
					album.setAlbumId(albumJson.getLong(ALBUM_JSON_ALBUM_ID_KEY));
				}

	    		if (albumJson.has(ALBUM_JSON_SITE_ID_KEY) && !albumJson.isNull(ALBUM_JSON_SITE_ID_KEY)) {
					album.setSiteId(albumJson.getInt(ALBUM_JSON_SITE_ID_KEY));
				}
				
				if (albumJson.has(ALBUM_JSON_MANAGE_CLIENT_ID_KEY) && !albumJson.isNull(ALBUM_JSON_MANAGE_CLIENT_ID_KEY)) {
					album.setManageClientId(albumJson.getLong(ALBUM_JSON_MANAGE_CLIENT_ID_KEY));
				}

				if (albumJson.has(ALBUM_JSON_NB_PHOTOS_KEY) && !albumJson.isNull(ALBUM_JSON_NB_PHOTOS_KEY)) {
					album.setNbPhotos(albumJson.getInt(ALBUM_JSON_NB_PHOTOS_KEY));
				}

				if (albumJson.has(ALBUM_JSON_TITLE_KEY) && !albumJson.isNull(ALBUM_JSON_TITLE_KEY)) {
					album.setTitle(albumJson.getString(ALBUM_JSON_TITLE_KEY));
				}

				if (albumJson.has(ALBUM_JSON_SHORT_TITLE_KEY) && !albumJson.isNull(ALBUM_JSON_SHORT_TITLE_KEY)) {
					album.setShortTitle(albumJson.getString(ALBUM_JSON_SHORT_TITLE_KEY));
				}

				if (albumJson.has(ALBUM_JSON_SEO_TITLE_KEY) && !albumJson.isNull(ALBUM_JSON_SEO_TITLE_KEY)) {
					album.setSeoTitle(albumJson.getString(ALBUM_JSON_SEO_TITLE_KEY));
				}

				if (albumJson.has(ALBUM_JSON_URL_KEYWORDS_KEY) && !albumJson.isNull(ALBUM_JSON_URL_KEYWORDS_KEY)) {
					album.setUrlKeywords(albumJson.getString(ALBUM_JSON_URL_KEYWORDS_KEY));
				}

				if (albumJson.has(ALBUM_JSON_REDIRECT_URL_KEY) && !albumJson.isNull(ALBUM_JSON_REDIRECT_URL_KEY)) {
					album.setRedirectUrl(albumJson.getString(ALBUM_JSON_REDIRECT_URL_KEY));
				}

				// The rights value is folded to two states: 0 stays 0, and 1 or any other integer
				// becomes 1. For example, 5 or -1 both yield 1.
				if (albumJson.has(ALBUM_JSON_COMMENT_RIGHTS_KEY) && !albumJson.isNull(ALBUM_JSON_COMMENT_RIGHTS_KEY)) {
					int commentRights = albumJson.getInt(ALBUM_JSON_COMMENT_RIGHTS_KEY);
					switch (commentRights) {
						case 0:
							album.setCommentRights(0);
						break;
						case 1:
							album.setCommentRights(1);
						break;
						default:
							album.setCommentRights(1);
						break;
					}
				}

				if (albumJson.has(ALBUM_JSON_ORIGINE_ID_KEY) && !albumJson.isNull(ALBUM_JSON_ORIGINE_ID_KEY)) {
					album.setOrigineId(albumJson.getLong(ALBUM_JSON_ORIGINE_ID_KEY));
				}

				if (albumJson.has(ALBUM_JSON_CATEGORY_KEY) && !albumJson.isNull(ALBUM_JSON_CATEGORY_KEY)) {
					// The value must be a JSON object; a string or number here makes getJSONObject
					// throw JSONException, which ends parsing of this album.
					album.setCategory(CategoryJsonParser.parseCategory(albumJson.getJSONObject(ALBUM_JSON_CATEGORY_KEY)));
				}

				if (albumJson.has(ALBUM_JSON_INCLUDE_URL_KEY) && !albumJson.isNull(ALBUM_JSON_INCLUDE_URL_KEY)) {
					album.setIncludeURL(albumJson.getString(ALBUM_JSON_INCLUDE_URL_KEY));
				}
				
				if (albumJson.has(ALBUM_JSON_INCLUDE_URL_MOBILE_KEY) && !albumJson.isNull(ALBUM_JSON_INCLUDE_URL_MOBILE_KEY)) {
					album.setIncludeURLMobile(albumJson.getString(ALBUM_JSON_INCLUDE_URL_MOBILE_KEY));
				}

				if (albumJson.has(ALBUM_JSON_EDITO_PACK_ID_KEY) && !albumJson.isNull(ALBUM_JSON_EDITO_PACK_ID_KEY)) {
					album.setEditoPackId(albumJson.getLong(ALBUM_JSON_EDITO_PACK_ID_KEY));
				}

				if (albumJson.has(ALBUM_JSON_IS_HORIZONTAL_KEY) && !albumJson.isNull(ALBUM_JSON_IS_HORIZONTAL_KEY)) {
					// The integer 1 means true and any other number, such as 0 or 2, means false.
					// The same rule is used for isOnline and onlineForReal below.
					album.setIsHorizontal(albumJson.getInt(ALBUM_JSON_IS_HORIZONTAL_KEY) == 1);
				}

				if (albumJson.has(ALBUM_JSON_SUB_SECTION_ID_KEY) && !albumJson.isNull(ALBUM_JSON_SUB_SECTION_ID_KEY)) {
					album.setSubSectionId(albumJson.getLong(ALBUM_JSON_SUB_SECTION_ID_KEY));
				}

				if (albumJson.has(ALBUM_JSON_THEMATIQUE_ID_KEY) && !albumJson.isNull(ALBUM_JSON_THEMATIQUE_ID_KEY)) {
					album.setThematiqueId(albumJson.getLong(ALBUM_JSON_THEMATIQUE_ID_KEY));
				}
				
				if (albumJson.has(ALBUM_JSON_PUBLICATION_DATE_KEY) && !albumJson.isNull(ALBUM_JSON_PUBLICATION_DATE_KEY)) {
					// Only string values are parsed as dates; a numeric value is silently ignored
					// and leaves the date unset. A string DateHelper cannot parse raises the
					// ParseException caught at the end of the method.
					Object dateObject = albumJson.get(ALBUM_JSON_PUBLICATION_DATE_KEY);
					if (dateObject instanceof String) {
						Date date = DateHelper.parseDateWithFormatISO8601((String)dateObject);
						album.setPublicationDate(date);
					}
				}
				
				// Uses the same string-only rule as the publication date.
				if (albumJson.has(ALBUM_JSON_LAST_MODIFICATION_DATE_KEY) && !albumJson.isNull(ALBUM_JSON_LAST_MODIFICATION_DATE_KEY)) {
					Object dateObject = albumJson.get(ALBUM_JSON_LAST_MODIFICATION_DATE_KEY);
					if (dateObject instanceof String) {
						Date date = DateHelper.parseDateWithFormatISO8601((String)dateObject);
						album.setLastModificationDate(date);
					}
				}

				if (albumJson.has(ALBUM_JSON_IS_ONLINE_KEY) && !albumJson.isNull(ALBUM_JSON_IS_ONLINE_KEY)) {
					album.setIsOnline(albumJson.getInt(ALBUM_JSON_IS_ONLINE_KEY) == 1);
				}
				
				if (albumJson.has(ALBUM_JSON_ONLINE_FOR_REAL_KEY) && !albumJson.isNull(ALBUM_JSON_ONLINE_FOR_REAL_KEY)) {
					album.setOnlineForReal(albumJson.getInt(ALBUM_JSON_ONLINE_FOR_REAL_KEY) == 1);
				}

				if (albumJson.has(ALBUM_JSON_URL_COMPLETE_KEY) && !albumJson.isNull(ALBUM_JSON_URL_COMPLETE_KEY)) {
					album.setUrlComplete(albumJson.getString(ALBUM_JSON_URL_COMPLETE_KEY));
				}

				if (albumJson.has(ALBUM_JSON_URL_VIGNETTE_96_KEY) && !albumJson.isNull(ALBUM_JSON_URL_VIGNETTE_96_KEY)) {
					album.setURLVignette96(albumJson.getString(ALBUM_JSON_URL_VIGNETTE_96_KEY));
				}

				if (albumJson.has(ALBUM_JSON_TOTAL_VISIT_KEY) && !albumJson.isNull(ALBUM_JSON_TOTAL_VISIT_KEY)) {
					album.setTotalVisit(albumJson.getInt(ALBUM_JSON_TOTAL_VISIT_KEY));
				}

				if (albumJson.has(ALBUM_JSON_NB_COMMENTS_KEY) && !albumJson.isNull(ALBUM_JSON_NB_COMMENTS_KEY)) {
					album.setNbComments(albumJson.getInt(ALBUM_JSON_NB_COMMENTS_KEY));
				}

				if (albumJson.has(ALBUM_JSON_USERNAME_KEY) && !albumJson.isNull(ALBUM_JSON_USERNAME_KEY)) {
					album.setUsername(albumJson.getString(ALBUM_JSON_USERNAME_KEY));
				}

				if (albumJson.has(ALBUM_JSON_MAIN_TAG_KEY) && !albumJson.isNull(ALBUM_JSON_MAIN_TAG_KEY)) {
					album.setMainTag(albumJson.getString(ALBUM_JSON_MAIN_TAG_KEY));
				}

				if (albumJson.has(ALBUM_JSON_URL_IMAGE_KEY) && !albumJson.isNull(ALBUM_JSON_URL_IMAGE_KEY)) {
					album.setUrlImage(albumJson.getString(ALBUM_JSON_URL_IMAGE_KEY));
				}

				if (albumJson.has(ALBUM_JSON_WIDTH_KEY) && !albumJson.isNull(ALBUM_JSON_WIDTH_KEY)) {
					album.setWidth(albumJson.getInt(ALBUM_JSON_WIDTH_KEY));
				}

				if (albumJson.has(ALBUM_JSON_HEIGHT_KEY) && !albumJson.isNull(ALBUM_JSON_HEIGHT_KEY)) {
					album.setHeight(albumJson.getInt(ALBUM_JSON_HEIGHT_KEY));
				}

				if (albumJson.has(ALBUM_JSON_CENTER_X_KEY) && !albumJson.isNull(ALBUM_JSON_CENTER_X_KEY)) {
					album.setCenterX(albumJson.getInt(ALBUM_JSON_CENTER_X_KEY));
				}

				if (albumJson.has(ALBUM_JSON_CENTER_Y_KEY) && !albumJson.isNull(ALBUM_JSON_CENTER_Y_KEY)) {
					album.setCenterY(albumJson.getInt(ALBUM_JSON_CENTER_Y_KEY));
				}

				if (albumJson.has(ALBUM_JSON_CROP_X_TOP_KEY) && !albumJson.isNull(ALBUM_JSON_CROP_X_TOP_KEY)) {
					album.setCropXTop(albumJson.getInt(ALBUM_JSON_CROP_X_TOP_KEY));
				}

				if (albumJson.has(ALBUM_JSON_CROP_Y_TOP_KEY) && !albumJson.isNull(ALBUM_JSON_CROP_Y_TOP_KEY)) {
					album.setCropYTop(albumJson.getInt(ALBUM_JSON_CROP_Y_TOP_KEY));
				}

				if (albumJson.has(ALBUM_JSON_CROP_X_BOTTOM_KEY) && !albumJson.isNull(ALBUM_JSON_CROP_X_BOTTOM_KEY)) {
					album.setCropXBottom(albumJson.getInt(ALBUM_JSON_CROP_X_BOTTOM_KEY));
				}

				if (albumJson.has(ALBUM_JSON_CROP_Y_BOTTOM_KEY) && !albumJson.isNull(ALBUM_JSON_CROP_Y_BOTTOM_KEY)) {
					album.setCropYBottom(albumJson.getInt(ALBUM_JSON_CROP_Y_BOTTOM_KEY));
				}

				// The user id is read with getInt, so the value must fit in an int.
				if (albumJson.has(ALBUM_JSON_USER_ID_KEY) && !albumJson.isNull(ALBUM_JSON_USER_ID_KEY)) {
					album.setUserId(albumJson.getInt(ALBUM_JSON_USER_ID_KEY));
				}

				if (albumJson.has(ALBUM_JSON_USER_ID_KEY) && !albumJson.isNull(ALBUM_JSON_USER_ID_KEY)) {
					album.setUserId(albumJson.getInt(ALBUM_JSON_USER_ID_KEY));
				}

				if (albumJson.has(ALBUM_JSON_PASSWORD_KEY) && !albumJson.isNull(ALBUM_JSON_PASSWORD_KEY)) {
					album.setPassword(albumJson.getString(ALBUM_JSON_PASSWORD_KEY));
				}
	    		// Reached only when every present, non-null key was read without error.
	    		return album;
	    	}
		} catch (JSONException e) {
			// The JSON error text goes only to the debug log. Callers receive a bare
			// ModelJsonParserException and cannot tell which key failed.
			Log.d("AUFCOM", "Error while parsing album json information: " + e.getMessage());
			throw new ModelJsonParserException();
		} catch (ParseException e) {
			// Date format failures end up as the same exception type as JSON failures.
			Log.d("AUFCOM", "Error while parsing date information: " + e.getMessage());
			throw new ModelJsonParserException();
		}
	}

	/**
	 * Never returns null. When there is nothing to parse, the result is an empty list, so callers
	 * can iterate it directly.
	 */
	public static List<Album> parseAlbumList(String albumListJson)
			throws ModelJsonParserException {
		try {
			List<Album> albumList = null;
			// A null result from JSONHelper is treated as an empty listing rather than as an
			// error.
			JSONObject json = JSONHelper.getEmbeddedFromJSON(albumListJson);

			if (json == null) {
				albumList = new ArrayList<Album>();
			} else {
				// getJSONArray throws JSONException when "album" is missing or is not an array.
				// That case leaves through the outer catch as a ModelJsonParserException, not as
				// an empty list.
				JSONArray albumJsonListObject = json.getJSONArray(ALBUM_JSON_ALBUM_KEY);
				if (albumJsonListObject == null) {
					Log.w("AUFCOM", "No album founds in the json datas.");
					albumList = new ArrayList<Album>();
				} else {
					int length = albumJsonListObject.length();
					// The list is presized to the array length; this is an upper bound, because
					// elements that fail to parse are left out.
					albumList = new ArrayList<Album>(length);

					for (int i = 0 ; i < length ; ++i) {
						// An element that is not a JSON object throws JSONException here, outside
						// the inner try, and aborts the whole list. Bad album content, by
						// contrast, only drops that one entry.
						JSONObject albumJsonObject = albumJsonListObject.getJSONObject(i);
						Album album = null;
						// Parse failures are contained per element. For example, three entries
						// where the middle one lacks "title" produce a list of two albums, and one
						// error is logged.
						try {
							album = AlbumJsonParser.parseAlbum(albumJsonObject);
							if (album != null) {
								albumList.add(album);
							}
						} catch (ModelJsonParserException e) {
							// ModelJsonParserException is built without a message in this parser,
							// so the logged text can end in "null" rather than a reason.
							Log.e("AUFCOM",
									"Error while parsing album: " + e.getMessage());
						}				
					}
				}
			}
			// Order follows the JSON array, with skipped elements removed.
			return albumList;
		} catch (JSONException e) {
			// Covers JSON errors raised while reading the array or its elements; the original
			// exception is not attached.
			throw new ModelJsonParserException();
		}
	}

	public static String parseAlbumMessageString(String createResultString) throws ModelJsonParserException {
		String message = "";

		return message;
	}

	public static long parseAlbumIdPostAlbum(String resultString) throws ModelJsonParserException {
		long albumId = 0L;

		return albumId;
	}

	public static String parseAlbumResultString(String deleteResultString) throws ModelJsonParserException {
		String s = "";

		return s;
	}
}
