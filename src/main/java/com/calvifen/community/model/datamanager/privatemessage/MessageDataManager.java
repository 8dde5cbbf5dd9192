/*
 * Serves the private messages of one thread page by page and caches posted replies locally.
 * Reading goes to the web first: when a connection is active the web service is asked. Any failure
 * there, or having no connection at all, falls back to the local message table through the ORMLite
 * DAO held by the application. Posting an answer only goes through the web service, and the
 * returned message is then upserted into the same table so later offline reads can page over it.
 * Clearing the cache empties that table entirely.
 */
package com.calvifen.community.model.datamanager.privatemessage;

import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.helper.NetworkHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.Message;
import com.calvifen.community.model.entity.privatemessage.MessageThread;
import com.calvifen.community.model.webservice.privatemessage.MessageWS;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

/**
 * Holds only static methods; the only shared state is the DAO reached through the application
 * passed to each call.
 */
public class MessageDataManager {

    // ---------------------------------------------------
    // Class attributes
    // ---------------------------------------------------



    private static final long ITEM_PER_PAGES = 25;

    // ---------------------------------------------------
    // Public methods
    // ---------------------------------------------------


    public static void getMessages(final AufApplication application, final User authenticatedUser, final MessageThread messageThread, final int pageNumber, final ModelPhpReceptionListener<List<Message>> listener) {
        // If internet if available, use the web service to retrieve information and return the appropriate result.
       if (NetworkHelper.isInternetConnectionActive(application)) {
            // The wrapper passes results through but always labels them DataSource.WEB, whatever
            // source the web layer reports.
            MessageWS.getMessages(application, authenticatedUser, messageThread, pageNumber, new ModelPhpReceptionListener<List<Message>>() {
                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {
                    if (listener != null) {
                        listener.onLinkInfoReady(linkInfo);
                    }
                }

                @Override
                public void onReceptionCompleted(List<Message> receivedObject, DataSource dataSource) {
                    if (listener != null) {
                        listener.onReceptionCompleted(receivedObject, DataSource.WEB);
                    }
                }

                @Override
                public void onReceptionFailed(String errorMessage, DataSource dataSource) {
                    // A web failure is not forwarded to the caller; the caller instead receives
                    // whatever the database fallback yields, success or failure, so the web error
                    // text is lost.
                    getMessagesFromDatabase(application, authenticatedUser, messageThread, pageNumber, listener);
                }
            });
       }

       // Else, get the information from database.
       else {
           getMessagesFromDatabase(application, authenticatedUser, messageThread, pageNumber, listener);
       }
    }

    /**
     * Checks its inputs in order (application, user, thread) and reports only the first missing
     * one; the listener gets exactly one call in every branch.
     */
    private static void getMessagesFromDatabase(final AufApplication application, final User authenticatedUser, final MessageThread messageThread, final int pageNumber, final ModelPhpReceptionListener<List<Message>> listener) {
        // Check that the given AufApplication is not null.
        if (application == null) {
            Log.e("AUFCOM", "No application provided. Abord retrieving message tmessageshread list");
            if (listener != null) {
                listener.onReceptionFailed("No application provided. Abord retrieving message messages list", DataSource.WEB);
            }
        }

        // Check that the given User is not null.
        else if (authenticatedUser == null) {
            Log.e("AUFCOM", "No user provided. Impossible to retrieve messages list");
            if (listener != null) {
                listener.onReceptionFailed("No user provided. Impossible to retrieve messages list", DataSource.WEB);
            }
        }

        // Check that the given MessageThread is not null.
        else if (messageThread == null) {
            Log.e("AUFCOM", "No messageThread provided. Impossible to retrieve messages list");
            if (listener != null) {
                listener.onReceptionFailed("No messageThread provided. Impossible to retrieve messages list", DataSource.WEB);
            }
        }

        // Else, retrieve the thread's messages from database.
        else {
            try {
                // Pages are 1-based with ITEM_PER_PAGES (25) rows each: page 1 reads rows 0-24,
                // and page 3 skips 50 rows and reads rows 50-74. Rows are limited to the given
                // thread and sorted by descending date.
                PreparedQuery<Message> preparedQuery = application.messageDao.queryBuilder()
                        .offset((pageNumber-1) * ITEM_PER_PAGES)
                        .limit(ITEM_PER_PAGES)
                        .orderBy("date", false)
                        .where()
                        .eq("thread", messageThread)
                        .prepare();

                // An empty page comes back as an empty list and counts as a success, not a
                // failure.
                List<Message> messageList = application.messageDao.query(preparedQuery);
                Log.i("AUFCOM", messageList.size() + " threads returned from the database");
                if (listener != null) {
                    listener.onReceptionCompleted(messageList, DataSource.LOCAL);
                }
            } catch (SQLException e) {
                Log.w("AUFCOM", "Error while retrieving thread message list from database");
                if (listener != null) {
                    listener.onReceptionFailed("Error while retrieving thread message list from database", DataSource.LOCAL);
                }
            }
        }
    }


    /**
     * There is no offline path: if the web call fails, the answer is neither sent nor stored.
     */
    public static void postAnswer(final AufApplication application, final User authenticatedUser, final MessageThread messageThread, final String subject, final String messageContent, final ModelReceptionListener listener) {
        MessageWS.postAnswer(application, authenticatedUser, messageThread, subject, messageContent, new ModelReceptionListener() {
            @Override
            public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {

                // Insert the new message in the database.
                if (receivedObject != null && receivedObject instanceof Message) {
                    // Only a Message result is cached; any other object is passed to the listener
                    // untouched.
                    final Message m = (Message) receivedObject;

                    // Insert the message into the databae.
                    try {
                        // createOrUpdate inserts the message or overwrites the row with the same
                        // id, so receiving the same message twice leaves one row.
                        application.messageDao.createOrUpdate(m);
                    } catch (SQLException e) {
                        // A local save error is only logged; the caller is still told that the
                        // post succeeded.
                        Log.w("AUFCOM", "Error while inserting new message int the database");
                    }
                }

                if (listener != null) {
                    listener.onReceptionCompleted(receivedObject, smartInfo, DataSource.WEB);
                }
            }

            @Override
            public void onReceptionFailed(String errorMessage, DataSource dataSource) {
                if (listener != null) {
                    listener.onReceptionFailed(errorMessage, DataSource.WEB);
                }
            }
        });
    }


    /**
     * Generic way to clear the cache related to all private messages.
     * @param application
     */
    public static void clearCache(final AufApplication application) {
        // Without an application there is no DAO to reach, so the call does nothing beyond a
        // warning.
        if (application == null) {
            Log.w("AUFCOM", "No application instance provided. Impossible to clear cache");
        } else {
            // Clear the message table.
            try {
                // Removes every row of the message table but keeps the table itself; a failure is
                // only logged and not reported.
                application.messageDao.clear();
            } catch (SQLException e) {
                Log.w("AUFCOM", "Error while droping table Message Thread");
            }
        }
    }

}
