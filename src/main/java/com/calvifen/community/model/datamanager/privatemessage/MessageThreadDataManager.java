/*
 * Lists, creates and deletes private message threads for the authenticated user and keeps a local
 * ORMLite copy in step with the web service. Listing reads the thread table first and then asks
 * the web service. A caller's listener can therefore be called twice: once with cached threads and
 * once with whatever the web layer delivers. Creation and deletion go to the web service first and
 * only touch the database after it reports success. They upsert or remove the thread together with
 * its MessageThreadUser join rows, and creation also upserts the users themselves. Clearing the
 * cache empties only the thread table.
 */
package com.calvifen.community.model.datamanager.privatemessage;

import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.NetworkHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.MessageThread;
import com.calvifen.community.model.entity.privatemessage.MessageThreadUser;
import com.calvifen.community.model.webservice.privatemessage.MessageThreadWS;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds no state of its own; every method works on DAOs fetched from the application argument.
 */
public class MessageThreadDataManager {

    // ---------------------------------------------------
    // Class attributes
    // ---------------------------------------------------

    private static final long ITEM_PER_PAGES = 25;

    // ---------------------------------------------------
    // Public methods
    // ---------------------------------------------------

    public static void getMessageThreadList(final AufApplication application, final User authenticatedUser, final int pageNumber, final ModelPhpReceptionListener<List<MessageThread>> listener) {
        // Get data from database
        if (!CountryHelper.getInstance().isTemporaryCountry()) {
            // The local read is skipped when CountryHelper reports a temporary country, so in that
            // case only the web result can reach the listener.
            getMessageThreadListFromDatabase(application, authenticatedUser, pageNumber, listener);
        }

        // Get data from web
        if (NetworkHelper.isInternetConnectionActive(application)) {
            // The caller's listener is handed straight to the web layer with no fallback wrapped
            // around it. With no connection and a temporary country, the listener is never called.
            MessageThreadWS.getMessageThreadList(application, authenticatedUser, pageNumber, listener);
        }
    }


    /**
     * Validates the application, then the user, and reports the first missing one as a failure;
     * pageNumber is used as given.
     */
    private static void getMessageThreadListFromDatabase(final AufApplication application, final User authenticatedUser, final int pageNumber, final ModelPhpReceptionListener<List<MessageThread>> listener) {
        // Check that the given AufApplication is not null.
        if (application == null) {
            Log.e("AUFCOM", "No application provided. Abord retrieving message thread list");
            if (listener != null) {
                listener.onReceptionFailed("No application provided. Abord retrieving message thread list", DataSource.WEB);
            }
        }

        // Check that the given User is not null.
        else if (authenticatedUser == null) {
            Log.e("AUFCOM", "No user provided. Impossible to retrieve thread list");
            if (listener != null) {
                listener.onReceptionFailed("No user provided. Impossible to retrieve thread list", DataSource.WEB);
            }
        }

        // Else, retrieve threads from database.
        else {
            // Threads are copied into a fresh list, so the listener receives a list separate from
            // the one the DAO returned.
            final List<MessageThread> messageThreadListDatabase = new ArrayList<MessageThread>();
            try {

                // Retrieve threads from the message thread table
                if (!CountryHelper.getInstance().isTemporaryCountry()) {
                    // Uses the same 1-based paging of ITEM_PER_PAGES (25) rows: page 2 skips 25
                    // rows and reads rows 25-49. The most recently updated threads come first.
                    PreparedQuery<MessageThread> preparedQuery = application.messageThreadDao.queryBuilder()
                            .offset((pageNumber-1) * ITEM_PER_PAGES)
                            .limit(ITEM_PER_PAGES)
                            .orderBy("lastUpdate", false)
                            .prepare();

                    List<MessageThread> messageThreadList = application.messageThreadDao.query(preparedQuery);

                    for (MessageThread messageThread : messageThreadList) {
                        messageThreadListDatabase.add(messageThread);
                    }

                    Log.i("AUFCOM", messageThreadListDatabase.size() + " threads returned from the database");
                    if (listener != null) {
                        // The database list is labelled DataSource.WEB, so callers cannot tell it
                        // apart from the later web answer by that tag.
                        listener.onReceptionCompleted(messageThreadListDatabase, DataSource.WEB);
                    }
                }
            } catch (SQLException e) {
                Log.w("AUFCOM", "Error while retrieving thread message list from database");
                // A database error is reported only when offline. When a connection is active, the
                // web call made right after is left to deliver the result and this failure stays
                // silent.
                if (listener != null && !NetworkHelper.isInternetConnectionActive(application)) {
                    listener.onReceptionFailed("Error while retrieving thread message list from database", DataSource.WEB);
                }
            }
        }
    }


    /**
     * Nothing is deleted locally unless the web service confirms the deletion.
     */
    public static void deleteThread(final AufApplication application, final User authenticatedUser, final MessageThread messageThread, final ModelReceptionListener listener) {
        // Do the call to webservice.
        MessageThreadWS.deleteThread(application, authenticatedUser, messageThread, new ModelReceptionListener() {
            @Override
            public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                // Remove the object from the local database.
                try {
                    int numberOfRow = application.messageThreadDao.delete(messageThread);
                    // Join rows are removed only when the thread row was actually deleted. If the
                    // thread is absent locally (0 rows), its join rows are left as they are.
                    if (numberOfRow > 0) {
                        // Remove all the link messageThreadUser->messageThread->user.
                        Collection<MessageThreadUser> messageThreadUsers = messageThread.getMessageThreadUserCollection();
                        // The join rows come from the collection on the passed thread object, so
                        // only those already loaded on it are removed.
                        if (messageThreadUsers != null) {
                            for (MessageThreadUser messageThreadUser : messageThreadUsers) {
                                application.messageThreadUserDao.delete(messageThreadUser);
                            }
                        }
                    }
                } catch (SQLException e) {
                    // A database error is only logged; the listener is still told that the
                    // deletion succeeded.
                    Log.w("AUFCOM", "Error while removing messageThread entry from database");
                }

                // Generate the callback method.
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


    public static void createThread(final AufApplication application, final User authenticatedUser, final String recipient, final String title, final String message, final ModelReceptionListener listener) {
        // Do the call to webservice.
        MessageThreadWS.createThread(application, authenticatedUser, recipient, title, message, new ModelReceptionListener() {
            @Override
            public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                // The web result is treated as a MessageThread, and its user list drives the local
                // inserts below.
                MessageThread messageThread = (MessageThread) receivedObject;

                // Insert the message thread in local database.
                try {
                    // Insert all the users.
                    ArrayList<MessageThreadUser> list = new ArrayList<MessageThreadUser>();
                    // Each user is upserted before the join row that references it, and one
                    // MessageThreadUser is built per user.
                    for (User u : messageThread.getUsers()) {
                        application.userDao.createOrUpdate(u);
                        MessageThreadUser messageThreadUser = new MessageThreadUser();
                        messageThreadUser.setMessageThread(messageThread);
                        messageThreadUser.setUser(u);
                        application.messageThreadUserDao.createOrUpdate(messageThreadUser);
                        list.add(messageThreadUser);
                    }
                    // The thread's collection is replaced by the rebuilt join rows before the
                    // thread itself is saved.
                    messageThread.setMessageThreadUserCollection(list);


                    // Save the message thread itself.
                    application.messageThreadDao.createOrUpdate(messageThread);
                } catch (SQLException e) {
                    // A database error is only logged; the listener still receives the thread,
                    // even if it was only partly stored.
                    Log.w("AUFCOM", "Error while inserting the message thread int o the local databalse", e);
                }

                // Generate the callback method
                if (listener != null) {
                    // The listener gets the cast MessageThread rather than the raw object, tagged
                    // as web data.
                    listener.onReceptionCompleted(messageThread, smartInfo, DataSource.WEB);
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
        if (application == null) {
            Log.w("AUFCOM", "No application instance provided. Impossible to clear cache");
        } else {
            // Clear the message thread table.
            try {
                // Only the thread table is emptied. Messages, users and join rows stay; messages
                // are cleared separately by MessageDataManager.clearCache.
                application.messageThreadDao.clear();
            } catch (SQLException e) {
                Log.w("AUFCOM", "Error while droping table Message Thread");
            }
        }
    }

}
