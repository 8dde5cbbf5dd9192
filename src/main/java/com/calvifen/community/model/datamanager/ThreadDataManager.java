/*
 * Reads forum threads from the local ORMLite cache and from the ThreadWS web service, and writes
 * server results back into that cache. The read methods first query the threadDao held by the
 * AufApplication instance and report any rows found with DataSource.LOCAL. The paged reads and the
 * single-thread read then ask the web service when the network is up, so one request can reach the
 * listener twice: cached data first, then the server's. Every DAO read and write here is skipped
 * while CountryHelper reports a temporary country. The write methods (favorite, new thread,
 * answer) call the web service first and cache what it returns, and results always travel back
 * through ModelPhpReceptionListener callbacks.
 */
package com.calvifen.community.model.datamanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.NetworkHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.model.entity.Thread;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.webservice.ThreadWS;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class ThreadDataManager {

    /**
     * Shorthand for page 1 with 20 items per page; a null forum means threads of all forums, which
     * the paged overload then fetches from the web only.
     */
    public static void getThreads(@NonNull final Context context, @Nullable final Forum forum, final ModelPhpReceptionListener<List<Thread>> listener) {
        getThreads(context, forum, 1, 20, listener);
    }
    /**
     * Same page 1 / 20 items default for the favorite or own-message list; the paged overload
     * decides the filter from isMyMessage and the stored login.
     */
    public static void getFavoriteThreads(@NonNull final Context context, @NonNull final Forum forum, final boolean isMyMessage, final ModelPhpReceptionListener<List<Thread>> listener) {
        getFavoriteThreads(context, forum, isMyMessage, 1, 20, listener);
    }

    /**
     * Cache-only read of every thread in the forum, with no paging and no web call. The listener
     * hears nothing when the cache is empty, the application is not an AufApplication or the
     * country is temporary; only an SQLException produces onReceptionFailed.
     */
    public static void getAllThreadsFromCache(@NonNull final Context context, @NonNull final Forum forum, final ModelPhpReceptionListener<List<Thread>> listener) {
        try {
            if (context != null && context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication && CountryHelper.getInstance().isTemporaryCountry() == false) {
                QueryBuilder<Thread, Long> qb = ((AufApplication) context.getApplicationContext()).threadDao.queryBuilder();
                qb.where().eq("forum", forum);
                // false gives descending order, so the thread with the most recent
                // dateLastResponse comes first; every query in this class uses this order.
                qb.orderBy("dateLastResponse", false);
                List<Thread> threads = ((AufApplication) context.getApplicationContext()).threadDao.query(qb.prepare());
                if (threads != null && threads.size() > 0) {
                    Log.i("AUFCOM", "Threads list retrieved from database.");
                    if (listener != null) {
                        listener.onReceptionCompleted(threads, DataSource.LOCAL);
                    }
                }
            }
        } catch (SQLException e) {
            Log.e("AUFCOM", "An error occurred while retrieving threads list from local database");
            if (listener != null) {
                listener.onReceptionFailed(e.getLocalizedMessage(), DataSource.LOCAL);
            }
        }
    }

    /**
     * Cache-only variant of the favorites read, limited to one forum and unpaged, with the same
     * silent outcome on an empty result.
     */
    public static void getAllFavoriteThreadsFromCache(@NonNull final Context context, @NonNull final Forum forum, final boolean isMyMessage, final ModelPhpReceptionListener<List<Thread>> listener) {
        try {
            if (context != null && context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication && CountryHelper.getInstance().isTemporaryCountry() == false) {
                QueryBuilder<Thread, Long> qb = ((AufApplication) context.getApplicationContext()).threadDao.queryBuilder();
                // The login is read from storage on each call; with no stored user the own-message
                // filter cannot apply, so the query falls back to the lastReadResponseId filter
                // even when isMyMessage is true.
                com.calvifen.community.model.entity.User currentUser = LoginHelper.getUserStoredInfos(context);
                if(isMyMessage && currentUser != null) {
                    qb.where().eq("forum", forum).and().eq("user",currentUser);
                } else {
                    // Keeps the forum's threads whose lastReadResponseId is zero or more.
                    qb.where().eq("forum", forum).and().ge("lastReadResponseId",0);
                }
                qb.orderBy("dateLastResponse", false);
                List<Thread> threads = ((AufApplication) context.getApplicationContext()).threadDao.query(qb.prepare());
                if (threads != null && threads.size() > 0) {
                    Log.i("AUFCOM", "Threads list retrieved from database.");
                    if (listener != null) {
                        listener.onReceptionCompleted(threads, DataSource.LOCAL);
                    }
                }
            }
        } catch (SQLException e) {
            Log.e("AUFCOM", "An error occurred while retrieving threads list from local database");
            if (listener != null) {
                listener.onReceptionFailed(e.getLocalizedMessage(), DataSource.LOCAL);
            }
        }
    }

    /**
     * Paged read that serves the cached page first and then, when online, the server page, which
     * it also writes into the cache. The listener may therefore get two onReceptionCompleted
     * calls, one LOCAL and one from the web.
     */
    public static void getThreads(@NonNull final Context context, @Nullable final Forum forum, final int page, final int itemsPerPage, final ModelPhpReceptionListener<List<Thread>> listener) {
        // Connection state is sampled once, before the cache query, and that value alone decides
        // whether the web request is sent.
        final boolean internetConnectionOk = NetworkHelper.isInternetConnectionActive(context);

        if (context != null) {
            try {
                // A null forum skips the cache entirely, so a list over all forums only ever comes
                // from the web.
                if(context != null && context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication && forum != null && CountryHelper.getInstance().isTemporaryCountry() == false) {
                    QueryBuilder<Thread, Long> qb = ((AufApplication)context.getApplicationContext()).threadDao.queryBuilder();
                    // The cast makes the product long arithmetic. Page 1 with 20 items gives
                    // offset 0; page 3 with 20 gives offset 40 and, with the limit below, rows 41
                    // to 60.
                    qb.offset((long)(page - 1) * itemsPerPage);
                    qb.limit((long)itemsPerPage);
                    qb.where().eq("forum", forum);
                    qb.orderBy("dateLastResponse", false);
                    List<Thread> threads = ((AufApplication) context.getApplicationContext()).threadDao.query(qb.prepare());
                    // An empty cached page produces no LOCAL callback, so the caller's first
                    // callback is the web one, if any.
                    if (threads != null && threads.size() > 0) {
                        Log.i("AUFCOM", "Threads list retrieved from database.");
                        if (listener != null) {
                            listener.onReceptionCompleted(threads, DataSource.LOCAL);
                        }
                    }
                }
            } catch (SQLException e) {
                // The cache error is only logged: the listener is not told and the web request
                // below still goes out.
                Log.e("AUFCOM", "An error occurred while retrieving threads list from local database");
            }
        }

        // Offline, the caller gets at most the cached page and no failure callback.
        if (internetConnectionOk) {
            ThreadWS.getThreads(context, forum, page, itemsPerPage, new ModelPhpReceptionListener<List<Thread>>() {
                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {
                    if (listener != null) {
                        listener.onLinkInfoReady(linkInfo);
                    }
                }

                @Override
                public void onReceptionCompleted(List<Thread> threadList, DataSource dataSource) {
                    if (listener != null) {
                        // The listener receives the server list before forums are attached and
                        // rows are saved, and these steps change the same thread objects
                        // afterwards.
                        listener.onReceptionCompleted(threadList, dataSource);
                    }

                    if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication) {
                        List<Forum> forumList = null;
                        // The forum list is only loaded for a request made without a forum, where
                        // each thread's forum has to be resolved from its forum id.
                        if(forum == null) {
                            forumList = ForumDataManager.getListForum(context);
                        }
                        // attach each thread to its forum and save its author
                        for (Thread thread : threadList) {
                            if(forum == null && forumList != null && thread.getForum() == null) {
                                for (Forum f : forumList) {
                                    // The first forum whose identifier equals the thread's forum
                                    // id is attached; a thread with no match keeps a null forum
                                    // and is saved that way.
                                    if(f.getIdentifier() == thread.getForumId()) {
                                        thread.setForum(f);
                                        break;
                                    }
                                }
                            }
                            try {
                                // A failed author save is logged and the loop goes on, so one bad
                                // user stops neither the other users nor the thread list from
                                // being saved.
                                if (thread.getUser() != null && CountryHelper.getInstance().isTemporaryCountry() == false) {
                                    ((AufApplication) context.getApplicationContext()).userDao.createOrUpdate(thread.getUser());
                                }
                            } catch (SQLException e) {
                                Log.e("AUFCOM", "Error while saving user: " + e.getLocalizedMessage());
                            }
                        }
                        // The thread list is written only after all authors have been handled.
                        if (CountryHelper.getInstance().isTemporaryCountry() == false) {
                            ((AufApplication) context.getApplicationContext()).threadDao.createOrUpdate(threadList);
                        }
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

    /**
     * Paged favorites read. Unlike getThreads, a null forum still queries the cache, across all
     * forums, and the web write-back runs on a worker thread.
     */
    public static void getFavoriteThreads(@NonNull final Context context, @Nullable final Forum forum, final boolean isMyMessage, final int page, final int itemsPerPage, final ModelPhpReceptionListener<List<Thread>> listener) {
        final boolean internetConnectionOk = NetworkHelper.isInternetConnectionActive(context);

        if (context != null) {
            try {
                if(context != null && context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication && CountryHelper.getInstance().isTemporaryCountry() == false) {
                    // The stored login decides the filter: isMyMessage with a known user keeps
                    // that user's threads, anything else keeps threads whose lastReadResponseId is
                    // zero or more.
                    com.calvifen.community.model.entity.User currentUser = LoginHelper.getUserStoredInfos(context);
                    QueryBuilder<Thread, Long> qb = ((AufApplication)context.getApplicationContext()).threadDao.queryBuilder();
                    qb.offset((long)(page - 1) * itemsPerPage);
                    qb.limit((long)itemsPerPage);
                    // Four cases: own threads in all forums, own threads in one forum, threads
                    // with a read marker in all forums, and threads with a read marker in one
                    // forum.
                    if(isMyMessage && currentUser != null) {
                        if(forum == null) {
                            qb.where().eq("user",currentUser);
                        } else {
                            qb.where().eq("forum", forum).and().eq("user",currentUser);
                        }
                    } else {
                        if(forum == null) {
                            qb.where().ge("lastReadResponseId",0);
                        } else {
                            qb.where().eq("forum", forum).and().ge("lastReadResponseId",0);
                        }
                    }
                    qb.orderBy("dateLastResponse", false);


                    List<Thread> threads = ((AufApplication) context.getApplicationContext()).threadDao.query(qb.prepare());
                    if (threads != null && threads.size() > 0) {
                        Log.i("AUFCOM", "Threads list retrieved from database.");
                        if (listener != null) {
                            listener.onReceptionCompleted(threads, DataSource.LOCAL);
                        }
                    }
                }
            } catch (SQLException e) {
                // As in getThreads, a cache error is logged only and the web request still runs.
                Log.e("AUFCOM", "An error occurred while retrieving threads list from local database");
            }
        }

        // The context is checked again here because it is used inside the callbacks that follow.
        if (context != null && internetConnectionOk) {
            ThreadWS.getFavoriteThreads(context, forum, isMyMessage, page, itemsPerPage, new ModelPhpReceptionListener<List<Thread>>() {
                @Override
                public void onLinkInfoReady(final LinkInfo linkInfo) {
                    if (listener != null) {
                        listener.onLinkInfoReady(linkInfo);
                    }
                }

                @Override
                public void onReceptionCompleted(final List<Thread> threadList, DataSource dataSource) {
                    // attach each thread to its forum before the list is handed to the listener
                    if (forum == null && context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication) {
                        List<Forum> forumList = ForumDataManager.getListForum(context);
                        for (Thread thread : threadList) {
                            if(forumList != null && thread.getForum() == null) {
                                // Locking the shared forum list keeps any other code that locks
                                // the same list from running while it is scanned.
                                synchronized (forumList) {
                                    for (Forum f : forumList) {
                                        if(f.getIdentifier() == thread.getForumId()) {
                                            thread.setForum(f);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (listener != null) {
                        // The listener is called on the web callback's thread, before any cache
                        // write starts.
                        listener.onReceptionCompleted(threadList, dataSource);
                    }

                    // Cache writes run on a new background thread, so the callback returns without
                    // waiting for the inserts. Nothing orders these writes against later calls,
                    // and the worker saves the same list objects that the listener received.
                    new java.lang.Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication) {
                                // save each thread's author
                                for (Thread thread : threadList) {
                                    try {
                                        if (thread.getUser() != null && CountryHelper.getInstance().isTemporaryCountry() == false) {
                                            ((AufApplication) context.getApplicationContext()).userDao.createOrUpdate(thread.getUser());
                                        }
                                    } catch (SQLException e) {
                                        // As in getThreads, a failed author save does not stop the
                                        // loop or the thread list save.
                                        Log.e("AUFCOM", "Error while saving user: " + e.getLocalizedMessage());
                                    }
                                }
                                if (CountryHelper.getInstance().isTemporaryCountry() == false) {
                                    ((AufApplication) context.getApplicationContext()).threadDao.createOrUpdate(threadList);
                                }
                            }
                        }
                    }).start();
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

    /**
     * Single-thread lookup: a cache hit is returned alone, and only a miss goes to the web, whose
     * result is then cached.
     */
    public static void getThread(@NonNull final Context context, @Nullable final Forum forum, final long threadId, final ModelPhpReceptionListener<Thread> listener) {
        final boolean internetConnectionOk = NetworkHelper.isInternetConnectionActive(context);

        if (context != null) {
            try {
                if(context != null && context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication && CountryHelper.getInstance().isTemporaryCountry() == false) {
                    QueryBuilder<Thread, Long> qb = ((AufApplication)context.getApplicationContext()).threadDao.queryBuilder();
                    // Matches on threadId; the ordering only matters if several rows share that
                    // id, since the first row is the one returned.
                    qb.where().eq("threadId", threadId);
                    qb.orderBy("dateLastResponse", false);
                    List<Thread> threads = ((AufApplication) context.getApplicationContext()).threadDao.query(qb.prepare());
                    if (threads != null && threads.size() > 0) {
                        Log.i("AUFCOM", "Threads list retrieved from database.");
                        if (listener != null) {
                            listener.onReceptionCompleted(threads.get(0), DataSource.LOCAL);
                        }
                        // Returning here skips the web call, so this method never refreshes a
                        // thread that is already cached.
                        return;
                    }
                }
            } catch (SQLException e) {
                // A cache error counts as a miss: it is logged and the web is asked instead.
                Log.e("AUFCOM", "An error occurred while retrieving threads list from local database");
            }
        }

        if (context != null && internetConnectionOk) {
            ThreadWS.getThread(context, forum, threadId, new ModelPhpReceptionListener<Thread>() {
                @Override
                public void onLinkInfoReady(LinkInfo linkInfo) {
                    if (listener != null) {
                        listener.onLinkInfoReady(linkInfo);
                    }
                }

                @Override
                public void onReceptionCompleted(Thread receivedObject, DataSource dataSource) {
                    if (listener != null) {
                        // The listener gets the server thread before it is written to the cache.
                        listener.onReceptionCompleted(receivedObject, dataSource);
                    }

                    if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication) {
                        try {
                            if(CountryHelper.getInstance().isTemporaryCountry() == false) {
                                ((AufApplication) context.getApplicationContext()).threadDao.createOrUpdate(receivedObject);
                                if (receivedObject.getUser() != null) {
                                    ((AufApplication) context.getApplicationContext()).userDao.createOrUpdate(receivedObject.getUser());
                                }
                            }
                        } catch (SQLException e) {
                            Log.e("AUFCOM", "Error while creating/updating thread in the local database");
                        }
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

    /**
     * Favorites a thread on the server, then caches the caller's thread object. Link info from the
     * web service is dropped.
     */
    public static void addThreadToFavorite(@NonNull final Context context, @NonNull final Thread thread, @NonNull final User user, @Nullable final ModelPhpReceptionListener<Boolean> listener) {
        ThreadWS.addThreadToFavorite(context, thread, user, new ModelPhpReceptionListener<Boolean>() {
            @Override
            public void onLinkInfoReady(LinkInfo linkInfo) {

            }

            @Override
            public void onReceptionCompleted(Boolean receivedObject, DataSource dataSource) {
                // When the application is not an AufApplication, the listener never gets a
                // completion callback.
                if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication) {
                    try {
                        if(CountryHelper.getInstance().isTemporaryCountry() == false) {
                            ((AufApplication) context.getApplicationContext()).threadDao.createOrUpdate(thread);
                        }
                        if (listener != null) {
                            // Always reports true with DataSource.WEB, whatever value and source
                            // the web service passed.
                            listener.onReceptionCompleted(true, DataSource.WEB);
                        }
                    } catch (SQLException e) {
                        // The server already applied the change; a local cache error does not undo it.
                        Log.e("AUFCOM", "Error while updating thread favorite state", e);
                        if (listener != null) {
                            // Same success report after a cache failure, so the listener cannot
                            // tell the two outcomes apart.
                            listener.onReceptionCompleted(true, DataSource.WEB);
                        }
                    }
                }
            }

            @Override
            public void onReceptionFailed(String error, DataSource dataSource) {
                if (listener != null) {
                    // Server failures are forwarded unchanged, and nothing is written to the
                    // cache.
                    listener.onReceptionFailed(error, dataSource);
                }
            }
        });
    }

    /**
     * Creates a thread on the server and caches the thread it returns; a null user and photo are
     * passed to the web service as given.
     */
    public static void createThread(@NonNull final Context context, @Nullable User user, @NonNull final Forum forum, @NonNull String title, @NonNull String text, @Nullable Bitmap photo, @Nullable final ModelPhpReceptionListener<Thread> listener) {
        ThreadWS.createThread(context, user, forum, title, text, photo, new ModelPhpReceptionListener<Thread>() {
            @Override
            public void onLinkInfoReady(LinkInfo linkInfo) {
                if (listener != null) {
                    listener.onLinkInfoReady(linkInfo);
                }
            }

            @Override
            public void onReceptionCompleted(Thread receivedObject, DataSource dataSource) {
                // A null server result skips caching, but the listener below is still called with
                // that null.
                if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication && receivedObject != null && CountryHelper.getInstance().isTemporaryCountry() == false) {
                    try {
                        ((AufApplication) context.getApplicationContext()).threadDao.create(receivedObject);
                    } catch (SQLException e) {
                        Log.e("AUFCOM", "Error while inserting new thread in the local database");
                    }
                }
                if (listener != null) {
                    // The listener is called after the cache attempt, whether or not that attempt
                    // worked.
                    listener.onReceptionCompleted(receivedObject, dataSource);
                }
            }

            @Override
            public void onReceptionFailed(String error, DataSource dataSource) {
                // On failure nothing is cached and the error is passed through as is.
                if (listener != null) {
                    listener.onReceptionFailed(error, dataSource);
                }
            }
        });
    }
    
    /**
     * Posts an answer to a thread, optionally tied to an existing response, and caches the
     * response returned by the server. Link info is dropped here too.
     */
    public static void postAnswer(@NonNull final Context context, @Nullable User user, @NonNull Thread thread, @Nullable Response response, String text, Bitmap photo, final ModelPhpReceptionListener<Response> listener) {
        ThreadWS.postAnswer(context, user, thread, response, text, photo, new ModelPhpReceptionListener<Response>() {
            @Override
            public void onLinkInfoReady(LinkInfo linkInfo) {

            }

            @Override
            public void onReceptionCompleted(Response receivedObject, DataSource dataSource) {
                if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication && receivedObject != null && CountryHelper.getInstance().isTemporaryCountry() == false) {
                    try {
                        ((AufApplication) context.getApplicationContext()).responseDao.createOrUpdate(receivedObject);
                    } catch (SQLException e) {
                        Log.e("AUFCOM", "Error while inserting new response in the local database");
                    }
                }

                if (listener != null) {
                    // The listener runs after the cache step and gets the server's object and
                    // source unchanged, including null.
                    listener.onReceptionCompleted(receivedObject, dataSource);
                }
            }

            @Override
            public void onReceptionFailed(String error, DataSource dataSource) {
                if (listener != null) {
                    // Failures reach the listener with the original error and source, and no row
                    // is written.
                    listener.onReceptionFailed(error, dataSource);
                }
            }
        });
    }
}
