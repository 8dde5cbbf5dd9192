/*
 * Serves the responses of a discussion thread by combining a local ORMLite cache, reached through
 * DAOs on the application object, with a web service. Local reads run first and report
 * DataSource.LOCAL; when a connection is active, responses fetched from the web are written back
 * into the cache, along with their users and media, before the caller hears about them. The cache
 * is skipped whenever the application context is not an AufApplication or CountryHelper reports a
 * temporary country. Alerting a response goes straight to the web service and fails at once
 * without a connection.
 */
package com.calvifen.community.model.datamanager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.NetworkHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Media;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.model.entity.Thread;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.webservice.ResponseWS;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResponseDataManager {

    public static void getResponses(@NonNull Context context, @NonNull Thread thread, final ModelPhpReceptionListener<List<Response>> listener) {

        // Defaults to the first page of 20 responses.
        getResponses(context, thread, 1, 20, listener);
    }

    /**
     * Returns every cached response of the thread in ascending date order and never touches the
     * network; the listener gets a failure when the cache is bypassed, empty or throws.
     */
    public static void getAllResponsesFromCache(@NonNull Context context, @NonNull Thread thread, final ModelPhpReceptionListener<List<Response>> listener) {
        try {
            if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication
                    && !CountryHelper.getInstance().isTemporaryCountry()) {
                QueryBuilder<Response, Long> queryBuilder = ((AufApplication) context.getApplicationContext()).responseDao.queryBuilder();
                queryBuilder.where().eq("thread", thread);
                queryBuilder.orderBy("date", true);
                List<Response> responses = ((AufApplication) context.getApplicationContext()).responseDao.query(queryBuilder.prepare());
                if (responses != null && responses.size() > 0) {
                    Log.i("AUFCOM", "Responses list retrieved from database. " + "(" + responses.size() + " items)");
                    if (listener != null) {
                        listener.onReceptionCompleted(responses, DataSource.LOCAL);
                    }
                    // Returning here is what keeps the failure callback below from also firing
                    // after a successful read.
                    return;
                }
            }
        } catch (SQLException e) {
            Log.e("AUFCOM", "An error occurred while retrieving threads list from local database");
        }

        if (listener != null) {
            listener.onReceptionFailed("An error occurred while retrieving threads list from local database", DataSource.LOCAL);
        }
    }

    /**
     * The listener can be called twice: first with the cached page, then with the web result. With
     * no cached rows only the web result arrives, and with no connection and no cached rows the
     * listener is never called at all.
     */
    public static void getResponses(@NonNull final Context context, @NonNull Thread thread, int pageIndex, int nbElements, final ModelPhpReceptionListener<List<Response>> listener) {
        boolean internetConnectionOk = NetworkHelper.isInternetConnectionActive(context);
        try {
            if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication
                    && !CountryHelper.getInstance().isTemporaryCountry()) {
                QueryBuilder<Response,Long> queryBuilder = ((AufApplication) context.getApplicationContext()).responseDao.queryBuilder();
                // Offset is computed in long, since the boxed Long is unboxed before multiplying;
                // for example pageIndex 3 and nbElements 20 give offset 40, so rows 41 to 60 are
                // returned, and pageIndex 1 gives offset 0.
                queryBuilder.offset(Long.valueOf(pageIndex - 1) * nbElements);
                queryBuilder.limit(Long.valueOf(nbElements));
                queryBuilder.orderBy("date", true);
                queryBuilder.where().eq("thread", thread);
                List<Response> responses = ((AufApplication) context.getApplicationContext()).responseDao.query(queryBuilder.prepare());
                // An empty local page is not reported as a failure, because the web request below
                // may still supply the data.
                if (responses != null && responses.size() > 0) {
                    Log.i("AUFCOM", "Responses list retrieved from database. " + "(" + responses.size() + " items)");
                    if (listener != null) {
                        listener.onReceptionCompleted(responses, DataSource.LOCAL);
                    }
                }
            }
        } catch (SQLException e) {
            Log.e("AUFCOM", "An error occurred while retrieving threads list from local database");
        }

        // The web request runs even after a local hit, so callers receive fresh data after the
        // cached copy.
        if (internetConnectionOk) {
            ResponseWS.getResponses(context, thread, pageIndex, nbElements, new ModelPhpReceptionListener<List<Response>>() {
                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {
                    if (listener != null) listener.onLinkInfoReady(linkInfo);
                }

                @Override
                public void onReceptionCompleted(List<Response> receivedObject, DataSource dataSource) {
                    // Writes back only under the same conditions that allow reading the cache, so
                    // the cache is untouched while a temporary country is active.
                    if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication
                            && !CountryHelper.getInstance().isTemporaryCountry()) {
                        ((AufApplication) context.getApplicationContext()).responseDao.createOrUpdate(receivedObject);

                        // Users and media are saved per response after the responses themselves;
                        // an exception for one response is logged and the loop moves on to the
                        // next one.
                        for (Response response : receivedObject) {
                            try {
                                if (response.getUser() != null) {
                                    ((AufApplication) context.getApplicationContext()).userDao.createOrUpdate(response.getUser());
                                }

                                if (response.getMedias() != null) {
                                    // The media collection is copied into a list before it is
                                    // handed to the DAO.
                                    List<Media> medias = new ArrayList<>(response.getMedias());
                                    ((AufApplication) context.getApplicationContext()).mediaDao.createOrUpdate(medias);
                                }

                            } catch (Exception e) {
                                Log.e("AUFCOM", "Error while saving response user");
                            }
                        }
                    }
                    if (listener != null) {
                        // Forwards the data source given by the web layer rather than forcing a
                        // value.
                        listener.onReceptionCompleted(receivedObject, dataSource);
                    }
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    if (listener != null) {
                        listener.onReceptionFailed(error, dataSource);
                    }
                }
            });
        }
    }

    public static void alertResponse(@NonNull final Context context, @NonNull Thread thread, @NonNull Response response, @Nullable User user, @Nullable final ModelPhpReceptionListener<Void> listener) {

        // Alerts are never cached or queued; they need a live connection.
        boolean internetConnectionOk = NetworkHelper.isInternetConnectionActive(context);
        if (internetConnectionOk) {
            ResponseWS.alertResponse(context, thread, response, user, listener);
        } else {
            if (listener != null) {
                // Reported as a web failure, since the web call is the one that could not be made.
                listener.onReceptionFailed("No connection", DataSource.WEB);
            }
        }
    }
}
