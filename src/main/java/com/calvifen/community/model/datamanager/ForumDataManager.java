package com.calvifen.community.model.datamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.NetworkHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.webservice.ForumWS;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * ForumDataManager, handle the operations related to the Forum entity class.
 */
public class ForumDataManager {

    /**
     * SharedPreference key used to access the date of the next forum refresh.
     */
    private static final String PREFERENCE_FORUM_EXPIRATION_DATE = "pref_forum_expiration_date";

    /**
     * Time representation of the lifespan of a forum.
     * Here is equal to 5 days.
     * After this forum lifespan, the forum list should be refreshed.
     */
    static private final long FORUM_VALIDITY_TIME = 5 * 24 * 3600 * 1000;

    /**
     * Refresh the forum list (in the database). The request will be done only if
     * some time has past since the last refresh and if the application is running
     * with a valid internet connection.
     *
     * @param context Android application context.
     */
    public static void refreshListForum(@NonNull final Context context) {
        // Check internet connection
        boolean isConnectedToInternet = NetworkHelper.isInternetConnectionActive(context);

        // Access the shared preference to retrieve the date of the next forum refresh.
        SharedPreferences preferences = context.getSharedPreferences("aufeminincommunautepreferences", 0);
        // The stored date defaults to now. On the first run, with no key saved yet, the refresh
        // condition below holds and a request is sent.
        long currentTime = new Date().getTime();
        // This is the earliest time, in milliseconds since the epoch, at which the list may be
        // fetched again. Any value equal to now or in the past allows a refresh.
        long nextTimeForRefresh = preferences.getLong(PREFERENCE_FORUM_EXPIRATION_DATE, currentTime);

        // Refresh only if we have a valid internet connection.
        if(isConnectedToInternet && nextTimeForRefresh <= currentTime) {
            // Refresh the list of forum
            ForumWS.getListForum(context, new ModelPhpReceptionListener<List<Forum>>() {
                // A background refresh has no caller waiting, so link information is dropped.
                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {}

                // Received forums are only written to the database; nothing is passed back to a
                // caller. Nothing is stored while the country is temporary.
                @Override
                public void onReceptionCompleted(final List<Forum> receivedObject, DataSource source) {
                    // Update the database
                    if(context.getApplicationContext() != null
                            && context.getApplicationContext() instanceof AufApplication
                            && !CountryHelper.getInstance().isTemporaryCountry()) {
                        ((AufApplication) context.getApplicationContext()).forumDao
                                .createOrUpdate(receivedObject);
                    }
                }

                // A failed request is ignored, and the expiration date written below still
                // applies.
                @Override
                public void onReceptionFailed(String errorMessage, DataSource source) {
                }
            });

            // Update the shared preference
            SharedPreferences.Editor editor = preferences.edit();
            // The date moves forward when the request is sent, not when it succeeds. It is set
            // 432,000,000 ms (5 × 24 × 3600 × 1000) after now, so after a failed request the next
            // automatic refresh also waits five days.
            editor.putLong(PREFERENCE_FORUM_EXPIRATION_DATE, currentTime + FORUM_VALIDITY_TIME);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }
    }

    /**
     * Retrieve the list of forums (from the local database or from a web service call).
     *
     * @param context Android application context.
     * @param listener Listener to inform the caller when the forum list is ready.
     */
    public static void getListForum(final @NonNull Context context,
                                    final ModelPhpReceptionListener<List<Forum>> listener) {
        // Check internet connection
        boolean isConnectedToInternet = NetworkHelper.isInternetConnectionActive(context);

        // Load the local forum list if available
        try {
            // The database is read only when the application context is an AufApplication and the
            // country is not temporary. Otherwise only the web request below can answer.
            if(context.getApplicationContext() != null
                    && context.getApplicationContext() instanceof AufApplication
                    && !CountryHelper.getInstance().isTemporaryCountry()) {

                // Retrieve forums from database
                List<Forum> forumList = ((AufApplication) context.getApplicationContext()).forumDao.queryForAll();

                // A null or empty cache sends nothing. If there is also no connection, the
                // listener is never called.
                if(forumList != null && forumList.size() > 0) {
                    Log.i("AUFCOM", "Forums list retrieved from database.");
                    if (listener != null) {
                        // Send results
                        listener.onReceptionCompleted(forumList, DataSource.LOCAL);
                    }
                }
            }

        } catch (SQLException e) {
            // A database error is only logged; the web request below still runs.
            Log.e("AUFCOM", "An error occured while retriving forums list from local database");
        }

        // Refresh the list if we have an internet connection only
        if(isConnectedToInternet) {
            // The web request is sent on every call that has a connection, whatever the expiration
            // date. The listener can therefore receive two results: LOCAL first, then WEB.
            ForumWS.getListForum(context, new ModelPhpReceptionListener<List<Forum>>() {
                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {
                    if (listener != null) {
                        listener.onLinkInfoReady(linkInfo);
                    }
                }

                // The database is updated before the listener is notified, so a later cache read
                // sees the received forums.
                @Override
                public void onReceptionCompleted(List<Forum> receivedObject, DataSource source) {
                    // Update the database
                    if(context.getApplicationContext() != null
                            && context.getApplicationContext() instanceof AufApplication
                            && !CountryHelper.getInstance().isTemporaryCountry()) {
                        ((AufApplication) context.getApplicationContext()).forumDao
                                .createOrUpdate(receivedObject);
                    }
                    if (listener != null) {
                        listener.onReceptionCompleted(receivedObject, source);
                    }
                }

                // On failure, any LOCAL list already delivered remains the caller's latest result.
                @Override
                public void onReceptionFailed(String errorMessage, DataSource source) {
                    if (listener != null) {
                        listener.onReceptionFailed(errorMessage, source);
                    }
                }
            });

            // Update the refresh date on preference
            SharedPreferences preferences = context.getSharedPreferences("aufeminincommunautepreferences", 0);
            SharedPreferences.Editor editor = preferences.edit();
            // This postpones the automatic refresh in refreshListForum by five days, counted from
            // when the request is sent.
            editor.putLong(PREFERENCE_FORUM_EXPIRATION_DATE, new Date().getTime() + FORUM_VALIDITY_TIME);
            editor.apply();
        }
    }

    /**
     * Retrieve one specific forum.
     *
     * @param context Android application context.
     * @param forumId  Id of the forum to retrieve in the database or the web.
     * @param listener Listener to inform the caller when the forum is ready
     */
    public static void getForum(@NonNull Context context, long forumId,
                                @Nullable final ModelPhpReceptionListener<Forum> listener) {
        // An id of 0 is treated as absent. The failure is reported at once with DataSource.WEB,
        // and neither the database nor the network is used.
        if (forumId == 0) {
            if (listener != null) {
                listener.onReceptionFailed("No forumIdProvided", DataSource.WEB);
            }
        } else {
            // First, attempt to read the forum from local database.
            if(context.getApplicationContext() != null
                    && context.getApplicationContext() instanceof AufApplication
                    && !CountryHelper.getInstance().isTemporaryCountry()) {
                // A forum found in the database is returned without any network request.
                try {
                    // Attempt to retrieve the forum in the local cache
                    Forum forumInCache = ((AufApplication) context.getApplicationContext()).forumDao.queryForId(forumId);

                    if (forumInCache != null) {
                        if (listener != null) {
                            listener.onReceptionCompleted(forumInCache, DataSource.LOCAL);
                        }
                        return;
                    }

                } catch (SQLException e) {
                    // A database error falls through to the network lookup below.
                    e.printStackTrace();
                }
            }

            // The forum has not been found in local cache, attempt to get it from the web.
            final boolean isWebListExpected = NetworkHelper.isInternetConnectionActive(context);
            getListForum(context, new ModelPhpReceptionListener<List<Forum>>() {
                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {}

                // getListForum can call this twice, first with the LOCAL list and then with the
                // WEB list. A miss in the LOCAL list is not reported while the WEB list is expected.
                // A match is always reported as DataSource.WEB, even when it comes from
                // the LOCAL list.
                @Override
                public void onReceptionCompleted(List<Forum> receivedObject, DataSource source) {
                    // A null list triggers no callback at all.
                    if (receivedObject != null) {
                        for (Forum forum : receivedObject) {
                            if (forum.getIdentifier() == forumId) {
                                if (listener != null) {
                                    listener.onReceptionCompleted(forum, DataSource.WEB);
                                }
                                return;
                            }
                        }

                        // Reached only when the list holds no forum with this id.
                        if(listener != null && !(source == DataSource.LOCAL && isWebListExpected)) {
                            listener.onReceptionFailed("No forum found", DataSource.WEB);
                        }
                    }
                }

                @Override
                public void onReceptionFailed(String errorMessage, DataSource source) {
                    if (listener != null) {
                        listener.onReceptionFailed(errorMessage, source);
                    }
                }
            });
        }
    }

    /**
     * Retrieve the list of favorite or subscribed forums (from the local database or from a web service call).
     *
     * @param context Android application context.
     * @param isMyMessage Set to true for loading the list of subscribed forum,
     *                    or false for loading the favorite forums.
     * @param listener    Listener to inform the caller when the list is ready.
     */
    public static void getFavoriteListForum(@NonNull final Context context, final boolean isMyMessage,
                                            final ModelPhpReceptionListener<List<Forum>> listener) {
        // Check internet connection
        boolean isConnectedToInternet = NetworkHelper.isInternetConnectionActive(context);

        // Favorites and subscriptions are read from the database only when the application context
        // is an AufApplication and the country is not temporary.
        if(context.getApplicationContext() != null
                && context.getApplicationContext() instanceof AufApplication
                && !CountryHelper.getInstance().isTemporaryCountry()) {

            // Retrieve forums from database
            List<Forum> forumList ;
            // true reads the subscribed forums; false reads the favorites.
            if(isMyMessage) {
                forumList = ((AufApplication) context.getApplicationContext()).forumDao.queryForMyMessages();
            } else {
                forumList = ((AufApplication) context.getApplicationContext()).forumDao.queryForFavorites();
            }

            // An empty result sends nothing. Offline with an empty cache, the listener is never
            // called.
            if(forumList != null && forumList.size() > 0) {
                Log.i("AUFCOM", "Forums list retrieved from database.");
                if (listener != null) {
                    // Send results
                    listener.onReceptionCompleted(forumList, DataSource.LOCAL);
                }
            }
        }

        // Refresh the list if we have an internet connection only
        if(isConnectedToInternet) {
            // We have a valid internet connection, send the request to the server.
            ForumWS.getFavoriteListForum(context, isMyMessage, new ModelPhpReceptionListener<List<Forum>>() {
                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {
                    if (listener != null) {
                        listener.onLinkInfoReady(linkInfo);
                    }
                }

                @Override
                public void onReceptionCompleted(List<Forum> receivedObject, DataSource source) {
                    // Update the database
                    if(context.getApplicationContext() != null
                            && context.getApplicationContext() instanceof AufApplication
                            && !CountryHelper.getInstance().isTemporaryCountry()) {
                        ((AufApplication) context.getApplicationContext()).forumDao
                                .createOrUpdate(receivedObject);
                    }

                    if(listener != null) {
                        listener.onReceptionCompleted(receivedObject, source);
                    }
                }

                @Override
                public void onReceptionFailed(String errorMessage, DataSource source) {
                    if(listener != null) {
                        listener.onReceptionFailed(errorMessage, source);
                    }
                }
            });

            // Update the refresh date on preference
            SharedPreferences preferences = context.getSharedPreferences("aufeminincommunautepreferences", 0);
            SharedPreferences.Editor editor = preferences.edit();
            // This writes the same key as the full forum list, so fetching favorites also
            // postpones refreshListForum by five days.
            editor.putLong(PREFERENCE_FORUM_EXPIRATION_DATE, new Date().getTime() + FORUM_VALIDITY_TIME);
            editor.apply();
        }
    }

    /**
     * Return the list of forums stored in the local cache.
     * @param context Android application context.
     * @return List of forum stored in the local cache.
     */
    public static List<Forum> getListForum(@NonNull final Context context) {
        // Starts by reading the cache.
        try {
            // Same conditions as the asynchronous getListForum: there is no database read while
            // the country is temporary.
            if(context.getApplicationContext() != null
                    && context.getApplicationContext() instanceof AufApplication
                    && !CountryHelper.getInstance().isTemporaryCountry()) {

                // Retrieve forums from database
                List<Forum> forumList = ((AufApplication) context.getApplicationContext()).forumDao.queryForAll();

                // An empty table, a database error, a temporary country and a non-AufApplication
                // context all return null, never an empty list.
                if(forumList != null && forumList.size() > 0) {
                    Log.i("AUFCOM", "Forums list retrieved from database.");
                    return forumList;
                }
            }

        } catch (SQLException e) {
            Log.e("AUFCOM", "An error occured while retriving forums list from local database");
        }

        // We didn't find any forum in the local database
        return null;
    }
    
    /**
     * Reads one forum from the database only, with no network request. Returns null when no row
     * has this id, on a database error, while the country is temporary, or when the application
     * context is not an AufApplication.
     */
    public static Forum getForumFromCache(@NonNull final Context context, long forumId) {
        Forum forumInCache = null;

        // Starts by reading the cache.
        if(context.getApplicationContext() != null
                && context.getApplicationContext() instanceof AufApplication
                && !CountryHelper.getInstance().isTemporaryCountry()) {
            try {
                forumInCache = ((AufApplication) context.getApplicationContext()).forumDao.queryForId(forumId);
            } catch (SQLException e) {
                Log.e("AUFCOM", "An error occurred while retrieving forum in the local cache");
            }
        }

        // Return the result, may be null if no forum with this identifier is found.
        return forumInCache;
    }
}
