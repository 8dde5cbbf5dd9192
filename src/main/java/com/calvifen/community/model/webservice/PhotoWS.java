/*
 * Static web-service calls for album photos: the latest community photos, paged photo lists for
 * one album, photo upload and photo deletion. Every request URL starts from the current country's
 * domain base URL, goes out through UrlConnectionHelper, and its outcome reaches the caller
 * asynchronously through the given listener, always tagged DataSource.WEB. Upload and delete run
 * in two steps: the public method first gets a fresh access token from AccessTokenWS and stores it
 * on the User, then the matching do* method builds the Authorization header from that stored
 * token. Reads add the header only when a user is logged in.
 */
package com.calvifen.community.model.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.UrlConnectionHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.connection.listener.UrlConnectionHelperListener;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.user.AccessToken;
import com.calvifen.community.model.exception.ModelJsonParserException;
import com.calvifen.community.model.webservice.parser.LinkInfoParser;
import com.calvifen.community.model.webservice.parser.PhotoJonParser;
import com.calvifen.community.model.webservice.user.AccessTokenWS;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PhotoWS extends SmartWS {

    private static final String SUCCESS_UPLOAD_PHOTO = "success";

    private static final String SUCCESS_DELETE_PHOTO = "success";

    /**
     * Fetches the latest photos for the home screen, with no headers. A null or empty body counts
     * as success with an empty list. A parse error or a connection error is reported as a failure.
     */
    public static void getHomePHotoList(@NonNull final Context context,
                                        @Nullable final ModelPhpReceptionListener<List<Photo>> listener) {
        String domaineName = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        // The domain base URL is expected to end with a slash, because the path is appended
        // directly, giving "<domain>reloaded/api/album-photo?latestugc".
        String url = String.format("%sreloaded/api/album-photo?latestugc", domaineName);
        try {
            UrlConnectionHelper.getPhp(context, url, null, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String currentUrl) {
                    // An empty body is answered before the parser sees it, so the listener gets an
                    // empty list rather than a parse failure.
                    if (result == null || result.isEmpty()) {
                        if (listener != null) {
                            listener.onReceptionCompleted(new ArrayList<Photo>(), DataSource.WEB);
                        }
                        return;
                    }
                    try {
                        // A ModelJsonParserException from the parser is turned into
                        // onReceptionFailed, with the parser's message appended.
                        List<Photo> photoList = PhotoJonParser.parsePhotoList(result);
                        if (listener != null) {
                            listener.onReceptionCompleted(photoList, DataSource.WEB);
                        }
                    } catch (ModelJsonParserException e) {
                        if (listener != null) {
                            listener.onReceptionFailed("Photo list parsing error: " + e.getLocalizedMessage(), DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String errorMessage, int errorCode, String failedUrl) {
                    if (listener != null) {
                        listener.onReceptionFailed("Photo list parsing error: " + errorMessage, DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException e) {
            Log.e("AUFCOM", "Error while retrieving home photo.", e);
            if (listener != null) {
                listener.onReceptionFailed("Error while retrieving home photo: " + e.getLocalizedMessage(), DataSource.WEB);
            }
        }
    }

    /**
     * Entry point for uploads: gets a valid access token for the user first, and only then starts
     * the actual upload. If the token cannot be obtained, the error is logged and passed to the
     * listener, and no upload request is sent.
     */
    public static void uploadPhoto(@NonNull final Context context,
                                   @NonNull final User user,
                                   @NonNull final Album album,
                                   @NonNull final Bitmap bitmap,
                                   final String sujet,
                                   final String text,
                                   final ModelPhpReceptionListener<Boolean> listener) {

        AccessTokenWS.getUserAccessToken(context, user, new AccessTokenWS.OnTokenReadyListener() {
            @Override
            public void onTokenReady(AccessToken accessToken) {
                // The token must be stored on the user before doUploadPhoto runs, because that
                // method reads the Authorization value from user.getAccessToken().
                user.setAccessToken(accessToken);
                doUploadPhoto(context, user, album, bitmap, sujet, text, listener);
            }

            @Override
            public void onTokenRefreshFailed(String errorMessage) {
                Log.e("AUFCOM", "Error while uploading photo : " + errorMessage);
                if (listener != null) {
                    listener.onReceptionFailed(errorMessage, DataSource.WEB);
                }
            }
        });
    }

    /**
     * Sends one bitmap to the album upload endpoint. Precondition: user.getAccessToken() must be
     * non-null, which uploadPhoto ensures. When the helper delivers a non-null body, the listener
     * gets true. The body itself is only logged.
     */
    public static void doUploadPhoto(@NonNull final Context context,
                                     @NonNull final User user,
                                     @NonNull final Album album,
                                     @NonNull final Bitmap bitmap,
                                     final String sujet,
                                     final String text,
                                     final ModelPhpReceptionListener<Boolean> listener) {

        int position = album.getNbPhotos() + 1;


        String domaineName = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        String url = String.format("%sreloaded/api/album/uploadPhoto", domaineName);
        try {

            //préparation des headers
            HashMap<String, String> headers = new HashMap<>(1);
            // Builds the Authorization value as the trimmed token type, a space, then the token.
            // For example, type " Bearer" and token "abc" give "Bearer abc". With a null type, the
            // header is just "abc".
            String token = user.getAccessToken().getTokenType() == null ? "" : (user.getAccessToken().getTokenType().trim() + " ");
            token += user.getAccessToken().getAccessToken();
            headers.put("Authorization", token);

            //préparation des paramètres et du fichier
            HashMap<String, Object> contents = new HashMap<>();
            // Form fields sent with the file: the album id, the subject as "title", the text, and
            // an always-empty "credit".
            contents.put("albumId", album.getAlbumId());
            contents.put("title", sujet);
            contents.put("text", text);
            contents.put("credit", "");

            // The bitmap goes in the part named "file", alongside the contents map and the auth
            // header.
            UrlConnectionHelper.postPhp(context, url, headers, contents, "file", bitmap, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {

                    // Completion is reported only when the listener exists and a body string
                    // arrived. The body is logged and is not checked against any success value.
                    if (listener != null && result != null) {
                        //todo traiter le resultat proprement
                        Log.e("AUFCOM", "upload resylkt = " + result);

                        listener.onReceptionCompleted(true, DataSource.WEB);
                    }
                }

                @Override
                public void onConnectionFailed(String errorMessage, int errorCode, String url) {
                    Log.e("AUFCOM", "Error while posting new thread : " + errorMessage);
                    if (listener != null) {
                        listener.onReceptionFailed(errorMessage, DataSource.WEB);
                    }
                }
            });

        } catch (MalformedURLException e) {
            // A malformed URL reaches the listener as the localized internal_error string, not as
            // the exception text.
            if (listener != null) {
                listener.onReceptionFailed(context.getString(R.string.internal_error), DataSource.WEB);
            }
        }
    }

    /**
     * Entry point for deletion: refreshes the user's access token, saves it on the user, then runs
     * doDeletePhoto. A token failure is logged and reported, and no DELETE request is sent.
     */
    public static void deletePhoto(@NonNull final Context context,
                                   @NonNull final Photo photo,
                                   @NonNull final User user,
                                   @Nullable final ModelPhpReceptionListener<Void> listener) {
        AccessTokenWS.getUserAccessToken(context, user, new AccessTokenWS.OnTokenReadyListener() {
            @Override
            public void onTokenReady(AccessToken accessToken) {
                user.setAccessToken(accessToken);
                doDeletePhoto(context, photo, user, listener);
            }

            @Override
            public void onTokenRefreshFailed(String errorMessage) {
                Log.e("AUFCOM", "Error while deleting photo : " + errorMessage);
                if (listener != null) {
                    listener.onReceptionFailed(errorMessage, DataSource.WEB);
                }
            }
        });


    }

    /**
     * Sends an authenticated DELETE for one photo. Precondition: the user has an access token set.
     * Any body the helper delivers counts as success, and the listener receives null as its value.
     */
    public static void doDeletePhoto(@NonNull final Context context,
                                     @NonNull final Photo photo,
                                     @NonNull final User user,
                                     @Nullable final ModelPhpReceptionListener<Void> listener) {
        // A photo with no album attached is rejected before any URL or header is built, and only a
        // failure is reported.
        if (photo.getAlbum() == null) {
            Log.e("AUFCOM", "No photo provided. Impossible to delete something that doesn't exit.... Right ?");
            if (listener != null) {
                listener.onReceptionFailed("No photo provided. Impossible to retrieve delete photo", DataSource.WEB);
            }
        } else {
            String domaineName = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
            // The photo id is appended as a path segment. For example, id 7 gives
            // "<domain>reloaded/api/album-photo/7".
            String url = domaineName + "reloaded/api/album-photo/" + photo.getPhotoId();
            try {
                //préparation des headers
                HashMap<String, String> headers = new HashMap<>(1);
                String token = user.getAccessToken().getTokenType() == null ? "" : (user.getAccessToken().getTokenType().trim() + " ");
                token += user.getAccessToken().getAccessToken();
                headers.put("Authorization", token);

                UrlConnectionHelper.deletePhp(context, url, headers, new UrlConnectionHelperListener() {
                    @Override
                    public void onConnectionFinished(String result, String url) {
                        // The result is logged but not parsed, so any finished connection is
                        // reported as completed.
                        Log.e("AUFCOM", "Delete Photo complete : result = " + result);
                        if (listener != null) {
                            listener.onReceptionCompleted(null, DataSource.WEB);
                        }
                    }

                    @Override
                    public void onConnectionFailed(String errorMessage, int errorCode, String url) {
                        // The helper's error message and error code are dropped here. The listener
                        // always gets the same fixed text.
                        if (listener != null) {
                            listener.onReceptionFailed("Error while parsing deleting photo.", DataSource.WEB);
                        }
                    }
                });

            } catch (MalformedURLException e) {
                Log.e("AUFCOM", "Remote url malformed: " + e.getMessage());

                if (listener != null) {
                    listener.onReceptionFailed("Remote url malformed: " + e.getMessage(), DataSource.WEB);
                }

            }
        }
    }



    /**
     * A null album is reported as a failure through the untyped ModelReceptionListener, and the
     * method returns without making a request.
     */
    public static void getPhotoList(AufApplication application, Album album, String password, String smartId, ModelReceptionListener listener) {
        if (album == null) {
            Log.e("AUFCOM", "No album provided. Impossible to retrieve photo list");
            if (listener != null) {
                listener.onReceptionFailed("No album provided. Impossible to retrieve photo list", DataSource.WEB);
            }
        }
    }

    /**
     * Requests one page of an album's photos. For example, album id 42, page 2 and 20 items per
     * page give "<domain>reloaded/api/album-photo?albumid=42&page=2&limit=20". Locale.US keeps the
     * digits in ASCII whatever the device locale is.
     */
    public static void getPhotoList(@NonNull final Context context,
                                    @NonNull final Album album,
                                    final String password,
                                    final int page,
                                    final int itemsPerPage,
                                    final ModelPhpReceptionListener<List<Photo>> listener) {
        String domaineName = CountryHelper.getInstance().getCurrentCountry(context).getDomainBaseUrl();
        String url = domaineName + "reloaded/api/album-photo?" + String.format(Locale.US, "albumid=%d", album.getAlbumId())
                + "&" + String.format(Locale.US, "page=%1$d", page)
                + "&" + String.format(Locale.US, "limit=%1$d", itemsPerPage);
        getPhotoListFromUrl(context, url, album, listener);
    }

    /**
     * Builds on the untyped getPhotoList and forwards only element 0 of the received list. An
     * empty list makes get(0) throw, and that exception (like a failed cast) is caught and
     * reported as a failure. A null received object forwards nothing. The listener here is called
     * without a null check, so it must be non-null.
     */
    public static void getFirstPhotoInAlbum(AufApplication application, Album album, String password, String smartId, final ModelReceptionListener listener) {
        getPhotoList(application, album, password, smartId, new ModelReceptionListener() {

            @Override
            public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                if (receivedObject != null) {
                    try {
                        // The received object is cast unchecked to List<Photo>. A list of another
                        // type would fail only when element 0 is used.
                        listener.onReceptionCompleted(((List<Photo>) receivedObject).get(0), smartInfo, DataSource.WEB);
                    } catch (Exception e) {
                        Log.e("AUFCOM", "Error while retrieving the first element in the list: " + e.getMessage());
                        listener.onReceptionFailed("Error while retrieving the first element in the list: " + e.getMessage(), DataSource.WEB);
                    }
                }
            }

            @Override
            public void onReceptionFailed(String errorMessage, DataSource dataSource) {
                listener.onReceptionFailed(errorMessage, DataSource.WEB);
            }

        });
    }

    /**
     * Shared GET for photo lists. It adds the logged-in user's token when there is one, parses the
     * body, links every photo back to the given album, then hands the list and any pagination link
     * info to the listener.
     */
    private static void getPhotoListFromUrl(@NonNull final Context context,
                                            @NonNull final String url, final Album album,
                                            final ModelPhpReceptionListener<List<Photo>> listener) {
        try {
            HashMap<String, String> headers = new HashMap<>();
            //si l'utilisateur est connectté => stocké son accessToken
            if (LoginHelper.isUserLoggedIn(context)) {
                User user = LoginHelper.getUserStoredInfos(context);
                String token = (user.getAccessToken().getTokenType() == null) ? "" : (user.getAccessToken().getTokenType().trim() + " ");
                token += user.getAccessToken().getAccessToken();
                headers.put("Authorization", token);
            }
            UrlConnectionHelper.getPhp(context, url, headers, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(String result, String url) {
                    try {
                        // Each parsed photo gets the requesting album set on it, so later calls
                        // such as doDeletePhoto find photo.getAlbum() non-null.
                        List<Photo> photoList = PhotoJonParser.parsePhotoList(result);
                        if (photoList != null && photoList.size() > 0) {
                            for (Photo photo : photoList) {
                                photo.setAlbum(album);
                            }
                        }

                        if (listener != null) {
                            // A null list from the parser is delivered as an empty list, so
                            // listeners never receive null on success.
                            if (photoList == null) {
                                listener.onReceptionCompleted(new ArrayList<Photo>(), DataSource.WEB);
                            } else {
                                listener.onReceptionCompleted(photoList, DataSource.WEB);
                            }

                            // Link info is parsed from the same body and sent after the list, and
                            // only when it is non-null.
                            LinkInfo linkInfo = LinkInfoParser.parseLinkInfoResult(result);
                            if (linkInfo != null) {
                                listener.onLinkInfoReady(linkInfo);
                            }
                        }
                    } catch (ModelJsonParserException e) {
                        Log.e("AUFCOM", "Impossible to retrieve information: " + e.getMessage());
                        if (listener != null) {
                            listener.onReceptionFailed(e.getMessage(), DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onConnectionFailed(String errorMessage, int errorCode, String url) {
                    Log.e("AUFCOM", "Error while retrieving photo list: " + errorMessage);
                    if (listener != null) {
                        // The connection's own error message is only logged. The listener always
                        // gets one generic text.
                        listener.onReceptionFailed("Error: Impossible to retrieve data from remote server", DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException e) {
            Log.e("AUFCOM", "Remote url malformed: " + e.getMessage());

            if (listener != null) {
                listener.onReceptionFailed("Remote url malformed: " + e.getMessage(), DataSource.WEB);
            }
        }
    }
}
