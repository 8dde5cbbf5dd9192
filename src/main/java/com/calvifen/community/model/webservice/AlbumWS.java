/*
 * Wraps the album endpoints of the current country's server: reading one album or album lists,
 * reporting a photo, and authenticated create, update and delete. Each call builds a URL from the
 * country's domain base URL, hands it to UrlConnectionHelper and turns the reply into listener
 * callbacks tagged DataSource.WEB. All list reads go through getAlbumListFromUrl, which also
 * forwards paging link info. Writes run in two steps: addAlbum, updateAlbum and deleteAlbum first
 * get a token through AccessTokenWS and store it on the User. They then call their do-variant,
 * which reads that token back to build the Authorization header.
 */
package com.calvifen.community.model.webservice;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.R;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.UrlConnectionHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.connection.listener.UrlConnectionHelperListener;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Category;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.user.AccessToken;
import com.calvifen.community.model.exception.ModelJsonParserException;
import com.calvifen.community.model.webservice.parser.AlbumJsonParser;
import com.calvifen.community.model.webservice.parser.LinkInfoParser;
import com.calvifen.community.model.webservice.user.AccessTokenWS;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumWS extends SmartWS {
    private static final String SUCCESS_CREATION_ALBUM = "success";
    private static final String SUCCESS_RATE_ALBUM = "ok";
    private static final String SUCCESS_PRIVATE_ALBUM = "ok";

    /**
     * Fetches one album by id. A parse that yields null and a parse exception both end in
     * onReceptionFailed, so a listener gets a single callback per connection outcome.
     */
    public static void getAlbum(@NonNull final Context context, long albumId, @Nullable final ModelPhpReceptionListener<Album> listener) {
        String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        // No separator is inserted, so the domain base URL must supply the trailing slash; albumId
        // 42 gives <domain>reloaded/api/album/42.
        String url = domain + "reloaded/api/album/" + albumId;
        try {
            // Null headers: read requests here carry no Authorization header.
            UrlConnectionHelper.getPhp(context, url, null, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {
                    try {
                        // Parsing runs even with a null listener; the outcome is then dropped.
                        Album album = AlbumJsonParser.parseAlbum(result);
                        if (listener != null) {
                            if (album == null) {
                                listener.onReceptionFailed("Error while parsing data result.",DataSource.WEB);
                            } else {
                                listener.onReceptionCompleted(album, DataSource.WEB);
                            }
                        }
                    } catch (ModelJsonParserException e) {
                        Log.e("AUFCOM", "Impossible to retrieve information", e);
                        if (listener != null) {
                            listener.onReceptionFailed("Impossible to retrieve information:" + e.getMessage(), DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {
                    Log.e("AUFCOM", "Error while retrieving album list: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error: Impossible to retrieve data from remote server", DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException malformedUrlException) {
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Remote url malformed: " + malformedUrlException.getMessage(), DataSource.WEB);
            }
        }
    }

    /**
     * Requests one page of a category's albums. Locale.US keeps the numbers in ASCII digits
     * whatever the device locale. For example, category 5, page 2 and 20 per page give
     * ?categoryid=5&page=2&limit=20.
     */
    public static void getAlbumList(@NonNull Context context, @NonNull Category category, int page, int itemsPerPage, ModelPhpReceptionListener<List<Album>> listener) {
        String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        String url = domain + "reloaded/api/album?"
                + String.format(Locale.US, "categoryid=%1$d", category.getCategoryId()) + "&"
                + String.format(Locale.US, "page=%1$d", page) + "&"
                + String.format(Locale.US, "limit=%1$d", itemsPerPage);
        getAlbumListFromUrl(context, url, listener);
    }

    /**
     * Requests the latest albums with the flag latest=1; no page or limit parameters are sent.
     */
    public static void getAlbumsHome(@NonNull Context context, @Nullable ModelPhpReceptionListener<List<Album>> listener) {
        String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        String url = domain + "reloaded/api/album?"
                + String.format(Locale.US, "latest=%1$d", 1);
        getAlbumListFromUrl(context, url, listener);
    }

    /**
     * Same shape as getAlbumsHome but with the flag mostvisited=1, again without page or limit.
     */
    public static void getAlbumsTopTen(@NonNull Context context, ModelPhpReceptionListener<List<Album>> listener) {
        String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        String url = domain + "reloaded/api/album?"
                + String.format(Locale.US, "mostvisited=%1$d", 1);
        getAlbumListFromUrl(context, url, listener);
    }

    /**
     * Lists the user's albums in one request, asking for page 1 with limit 2000, so there is no
     * further paging from this method.
     */
    public static void getMyAlbumsList(@NonNull Context context, @NonNull User user, @Nullable ModelPhpReceptionListener<List<Album>> listener) {
        String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        String url = domain + "reloaded/api/album?"
                + String.format("userid=%s", user.getIdentifier()) + "&"
                + String.format(Locale.US, "page=%1$d", 1) + "&"
                + String.format(Locale.US, "limit=%1$d", 2000);
        getAlbumListFromUrl(context, url, listener);
    }

    /**
     * Entry point for creating an album. It fetches a token for the user first, stores it on the
     * user, and only then runs doAddAlbum. The sharing argument becomes doAddAlbum's
     * commentRights.
     */
    public static void addAlbum(@NonNull final Context context, @NonNull final User user,
                                @NonNull final String title, @NonNull final Category category,
                                final int sharing, final boolean isPrivateAlbum,
                                final String password, final ModelPhpReceptionListener<Album> listener) {

        AccessTokenWS.getUserAccessToken(context, user, new AccessTokenWS.OnTokenReadyListener() {
            @Override
            public void onTokenReady(AccessToken accessToken) {
                // Must come before doAddAlbum, which reads the token back from the user to build
                // the Authorization header.
                user.setAccessToken(accessToken);
                doAddAlbum(context, user, title,category, sharing, isPrivateAlbum, password, listener);
            }

            @Override
            public void onTokenRefreshFailed(String errorMessage) {
                Log.e("AUFCOM", "Error while posting new album : " + errorMessage);
                if (listener != null) {
                    listener.onReceptionFailed(errorMessage, DataSource.WEB);
                }
            }
        });
    }

    /**
     * Sends the create request directly. The user must already hold an access token, since its
     * fields are dereferenced with no null check. A private album with a missing or empty password
     * is rejected before any network call.
     */
    public static void doAddAlbum(@NonNull final Context context, @NonNull final User user,
                                  @NonNull String title, @NonNull final Category category,
                                  int commentRights, boolean isPrivateAlbum,
                                  String password, final ModelPhpReceptionListener<Album> listener) {
        if (isPrivateAlbum && (password == null || password.isEmpty())) {
            Log.e("AUFCOM", "No password provided for the private album.");
            if (listener != null) {
                listener.onReceptionFailed("No password provided for the private album", DataSource.WEB);
            }
            return;
        }

        try {
            String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
            String url = domain + "reloaded/api/album";

            HashMap<String, String> headers = new HashMap<>(1);
            // The header value is the trimmed token type, a space, then the token. Type ' Bearer '
            // with token abc gives 'Bearer abc', while a null type gives just 'abc'.
            String authorization = ((user.getAccessToken().getTokenType() == null) ? "" : user.getAccessToken().getTokenType().trim() + " ")
                    + user.getAccessToken().getAccessToken();
            headers.put("Authorization", authorization);

            // The map holds Object values, so categoryId stays a number and each value keeps its
            // type until postPhp encodes it.
            HashMap<String, Object> params = new HashMap<>();
            params.put("title", title);
            params.put("categoryId", category.getCategoryId());
            // The password is sent whenever it is non-null, even when isPrivateAlbum is false;
            // only the private case requires it to be non-empty.
            if (password != null) {
                params.put("password", password);
            }
            params.put("commentRights", "" + commentRights);

            UrlConnectionHelper.postPhp(context, url, headers, params, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {
                    try {
                        // The reply is only parsed when a listener is present.
                        if (listener != null) {
                            Album albumCreated = AlbumJsonParser.parseAlbum(result);
                            if (albumCreated == null) {
                                listener.onReceptionFailed("Error while creating album on the remote server", DataSource.WEB);
                            } else {
                                // The submitted category is set on the parsed album before
                                // delivery, so the delivered album carries the category the caller
                                // chose.
                                albumCreated.setCategory(category);
                                listener.onReceptionCompleted(albumCreated, DataSource.WEB);
                            }
                        }
                    } catch (ModelJsonParserException e) {
                        Log.e("AUFCOM", "Impossible to retrieve information", e);
                        listener.onReceptionFailed("Impossible to retrieve information:" + e.getMessage(), DataSource.WEB);
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {
                    Log.e("AUFCOM", "Error while retrieving album list: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error: Impossible to retrieve data from remote server", DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException e) {
            Log.e("AUFCOM", "Remote url malformed: ", e);
            if (listener != null) {
                listener.onReceptionFailed("Remote url malformed: " + e.getMessage(), DataSource.WEB);
            }
        }
    }

    /**
     * Shared GET path for every album list. It parses the reply into a list and, on success, reads
     * paging LinkInfo from the same reply text. onReceptionCompleted fires before onLinkInfoReady,
     * so a paging listener receives the list first.
     */
    private static void getAlbumListFromUrl(@NonNull final Context context, @NonNull String url, @Nullable final ModelPhpReceptionListener<List<Album>> listener) {
        try {
            UrlConnectionHelper.getPhp(context, url, null, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {
                    try {
                        List<Album> albumList = AlbumJsonParser.parseAlbumList(result);
                        if (listener != null) {
                            // A null list counts as a parse failure, and then no link info is
                            // delivered.
                            if (albumList == null) {
                                listener.onReceptionFailed("Error while parsing data result.", DataSource.WEB);
                            } else {
                                LinkInfo linkInfo = LinkInfoParser.parseLinkInfoResult(result);
                                listener.onReceptionCompleted(albumList, DataSource.WEB);
                                listener.onLinkInfoReady(linkInfo);
                            }
                        }
                    } catch (ModelJsonParserException e) {
                        Log.e("AUFCOM", "Impossible to retrieve information", e);
                        if (listener != null) {
                            listener.onReceptionFailed("Impossible to retrieve information:" + e.getMessage(), DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {
                    Log.e("AUFCOM", "Error while retrieving album list: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error: Impossible to retrieve data from remote server", DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException malformedUrlException) {
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Remote url malformed: " + malformedUrlException.getMessage(), DataSource.WEB);
            }
        }
    }

    /**
     * Reports a photo with a plain GET on alert/<albumId>/<photoId>, without an Authorization
     * header.
     */
    public static void alertPhoto(@NonNull final Context context, @NonNull User user, @NonNull Album album, @NonNull Photo photo, @Nullable final ModelPhpReceptionListener<Void> listener) {
        String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        String url = domain + "reloaded/api/album/alert/" + album.getAlbumId() + "/" + photo.getPhotoId();
        try {
            UrlConnectionHelper.getPhp(context, url, null, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {
                    try {
                        // The reply is read as a JSON object with an integer error code. Code 0 is
                        // success, delivered as a null result; any other code fails with the
                        // reply's message, or an empty string if it has none. A null or empty
                        // reply, a null listener, or a reply without an error field produces no
                        // callback.
                        if (result != null && !result.isEmpty() && listener != null) {
                            //{"error":0,"message":""}
                            JSONObject resultJson = new JSONObject(result);
                            if (resultJson.has("error") && !resultJson.isNull("error")) {
                                int errorCode = resultJson.getInt("error");
                                if (errorCode == 0) {
                                    listener.onReceptionCompleted(null,DataSource.WEB);
                                } else {
                                    if (resultJson.has("message") && !resultJson.isNull("message")) {
                                        String message = resultJson.getString("message");
                                        listener.onReceptionFailed(message, DataSource.WEB);
                                    } else {
                                        listener.onReceptionFailed("", DataSource.WEB);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.w("AUFCOM", "An error occured while parsing alert result");
                        listener.onReceptionCompleted(null,DataSource.WEB);
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {
                    Log.e("AUFCOM", "Error while alerting photo: " + error);
                    if (listener != null) {
                        // A connection failure here reports an empty message rather than
                        // descriptive text.
                        listener.onReceptionFailed("", DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException malformedUrlException) {
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                // Unlike the other catches in this class, the listener gets the localized
                // internal-error string instead of the exception text.
                listener.onReceptionFailed(context.getString(R.string.internal_error), DataSource.WEB);
            }
        }
    }


    /**
     * Like addAlbum, it refreshes the user's token first and then runs doUpdateAlbum with it.
     */
    public static void updateAlbum(@NonNull final Context context, @NonNull final User user,
                                   @NonNull final Album album,
                                   @NonNull final Category category, boolean isPrivateAlbum,
                                   String password, final ModelPhpReceptionListener<Album> listener) {
        AccessTokenWS.getUserAccessToken(context, user, new AccessTokenWS.OnTokenReadyListener() {
            @Override
            public void onTokenReady(AccessToken accessToken) {
                user.setAccessToken(accessToken);
                doUpdateAlbum(context, user, album, category, isPrivateAlbum, password, listener);
            }

            @Override
            public void onTokenRefreshFailed(String errorMessage) {
                Log.e("AUFCOM", "Error while posting new album : " + errorMessage);
                if (listener != null) {
                    listener.onReceptionFailed(errorMessage, DataSource.WEB);
                }
            }
        });
    }

    /**
     * Sends a PUT to the album's own URL. Title and comment rights come from the album object, so
     * callers set them on the album beforehand; only category and password come from the
     * arguments. It has the same token precondition and private-password check as doAddAlbum.
     */
    public static void doUpdateAlbum(@NonNull final Context context, @NonNull final User user,
                                  @NonNull Album album, @NonNull final Category category,
                                  boolean isPrivateAlbum,
                                  String password, final ModelPhpReceptionListener<Album> listener) {
        if (isPrivateAlbum && (password == null || password.isEmpty())) {
            Log.e("AUFCOM", "No password provided for the private album.");
            if (listener != null) {
                listener.onReceptionFailed("No password provided for the private album", DataSource.WEB);
            }
            return;
        }

        try {
            String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
            String url = domain + "reloaded/api/album/" + album.getAlbumId();

            HashMap<String, String> headers = new HashMap<>(1);
            String authorization = ((user.getAccessToken().getTokenType() == null) ? "" : user.getAccessToken().getTokenType().trim() + " ")
                    + user.getAccessToken().getAccessToken();
            headers.put("Authorization", authorization);

            HashMap<String, Object> params = new HashMap<>();
            params.put("title", album.getTitle());
            params.put("categoryId", category.getCategoryId());
            if (password != null) {
                params.put("password", password);
            }
            params.put("commentRights", ""+album.getCommentRights());

            // putPhp targets an existing album by its id, while creation posts to the bare
            // collection URL.
            UrlConnectionHelper.putPhp(context, url, headers, params, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {
                    try {
                        if (listener != null) {
                            Album albumCreated = AlbumJsonParser.parseAlbum(result);
                            if (albumCreated == null) {
                                listener.onReceptionFailed("Error while creating album on the remote server", DataSource.WEB);
                            } else {
                                // As with creation, the submitted category is attached to the
                                // parsed reply before it is handed on.
                                albumCreated.setCategory(category);
                                listener.onReceptionCompleted(albumCreated, DataSource.WEB);
                            }
                        }
                    } catch (ModelJsonParserException e) {
                        Log.e("AUFCOM", "Impossible to retrieve information", e);
                        listener.onReceptionFailed("Impossible to retrieve information:" + e.getMessage(), DataSource.WEB);
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {
                    Log.e("AUFCOM", "Error while retrieving album list: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error: Impossible to retrieve data from remote server", DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException e) {
            Log.e("AUFCOM", "Remote url malformed: ", e);
            if (listener != null) {
                listener.onReceptionFailed("Remote url malformed: " + e.getMessage(), DataSource.WEB);
            }
        }
    }

    /**
     * Token step for deletion, mirroring addAlbum: the new token goes onto the user, then
     * doDeleteAlbum runs.
     */
    public static void deleteAlbum(@NonNull final Context context, @NonNull final Album album,
                                   @NonNull final User user, @Nullable final ModelPhpReceptionListener<Void> listener) {
        AccessTokenWS.getUserAccessToken(context, user, new AccessTokenWS.OnTokenReadyListener() {
            @Override
            public void onTokenReady(AccessToken accessToken) {
                user.setAccessToken(accessToken);
                doDeleteAlbum(context, album, user, listener);
            }

            @Override
            public void onTokenRefreshFailed(String errorMessage) {
                Log.e("AUFCOM", "Error while deleting the album : " + errorMessage);
                if (listener != null) {
                    listener.onReceptionFailed(errorMessage, DataSource.WEB);
                }
            }
        });
    }

    /**
     * Sends an authenticated DELETE to the album's URL; the user must already hold a token.
     */
    public static void doDeleteAlbum(@NonNull final Context context, @NonNull final Album album,
                                     @NonNull final User user, @Nullable final ModelPhpReceptionListener<Void> listener) {
        try {
            String domain = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
            String url = domain + "reloaded/api/album/" + album.getAlbumId();

            HashMap<String, String> headers = new HashMap<>(1);
            String authorization = ((user.getAccessToken().getTokenType() == null) ? "" : user.getAccessToken().getTokenType().trim() + " ")
                    + user.getAccessToken().getAccessToken();
            headers.put("Authorization", authorization);

            UrlConnectionHelper.deletePhp(context, url, headers, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {
                    // Any finished connection counts as success; the reply body is not inspected
                    // and a null result is delivered.
                    if (listener != null) {
                        listener.onReceptionCompleted(null,DataSource.WEB);
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {
                    Log.e("AUFCOM", "Error while deleting the album: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error: Impossible to delete the album", DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException e) {
            Log.e("AUFCOM", "Remote url malformed: ", e);
            if (listener != null) {
                listener.onReceptionFailed("Remote url malformed: " + e.getMessage(), DataSource.WEB);
            }
        }
    }
}
