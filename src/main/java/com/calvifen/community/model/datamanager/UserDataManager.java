/*
 * Moves user, contact and blacklist data between the local ORMLite tables, reached through the
 * application's friendDao and userDao, and the UserWS web service. Friend rows link a parent user
 * to another user and carry iscontact and isBlacklist flags. getContactList and getBlackList read
 * a page of these rows, map them to User lists, hand them to the listener tagged LOCAL, and then
 * pass the same listener on to UserWS. The four add and remove methods call UserWS first and
 * change the local tables only inside its success callback, then forward that callback unchanged.
 * The two update methods save whole lists on a background thread and skip relations already
 * stored.
 */
package com.calvifen.community.model.datamanager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.user.Friend;
import com.calvifen.community.model.webservice.UserWS;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Proxy for retrieving user related data. Used for informing the user in the application.
 */
public class UserDataManager {
    /**
     * Page size for the paged local queries: page n starts at offset (n-1)*15, so page 3 starts at
     * offset 30 and holds up to 15 rows.
     */
    private static final int ITEM_PER_PAGES = 15;

    /**
     * Gives the listener a local page first, then passes it straight to UserWS, so it may be
     * called twice: once with LOCAL data and again with whatever the web service delivers. A local
     * SQL error is only logged, and the web request still runs.
     */
    public static void getContactList(final AufApplication application, final User user, final int pageNumber,
                                      final ModelPhpReceptionListener<List<User>> listener) {
        // checking local storage
        try {
            // The local read happens only when isTemporaryCountry returns false; otherwise the web
            // request is the only source.
            if (!CountryHelper.getInstance().isTemporaryCountry()) {
                // Picks this user's Friend rows that are flagged as contacts. pageNumber counts
                // from 1, so page 1 gives offset 0 and page 2 gives offset 15.
                final PreparedQuery<Friend> preparedQuery = application.friendDao
                        .queryBuilder()
                        .limit(UserDataManager.ITEM_PER_PAGES)
                        .offset((pageNumber-1)*UserDataManager.ITEM_PER_PAGES)
                        .where()
                        .eq("iscontact", true)
                        .and()
                        .eq("parent", user)
                        .prepare();

                final List<Friend> friendList = application.friendDao.query(preparedQuery);

                // With a null listener there is no one to notify, so the rows are read but never
                // mapped.
                if (friendList != null && listener != null) {
                    final List<User> userList = new ArrayList<>(friendList.size());
                    // Rows whose linked user is null or has no username are dropped, so the result
                    // can be shorter than the page: 15 rows with 2 unnamed users give 13 entries.
                    for (Friend friend : friendList) {
                        // This is... dirty.
                        if (friend.getFriends() != null && friend.getFriends().getUsername() != null) {
                            userList.add(friend.getFriends());
                        }
                    }

                    // This call is synchronous and happens before the network request starts, so
                    // any network answer reaches the listener after this one.
                    listener.onReceptionCompleted(userList, DataSource.LOCAL);
                }
            }
        } catch (SQLException e) {
            Log.e("AUFCOM", "Error while retrieving contact list");
        }

        // Runs even when the local step failed or was skipped; the false flag is passed on as it
        // stands.
        UserWS.getContactList(application, user, pageNumber, false, listener);
    }

    /**
     * Unpaged, local-only version of getContactList: it makes no web request. On a SQL error the
     * listener gets onReceptionFailed tagged LOCAL. In a temporary country the listener is never
     * called.
     */
    public static void getCompleteContactList(final AufApplication application, final User user,
                                              final ModelReceptionListener listener) {
        // checking local storage
        try {
            if (!CountryHelper.getInstance().isTemporaryCountry()) {
                final PreparedQuery<Friend> preparedQuery = application.friendDao
                        .queryBuilder()
                        .where()
                        .eq("iscontact", true)
                        .and()
                        .eq("parent", user)
                        .prepare();

                final List<Friend> friendList = application.friendDao.query(preparedQuery);

                if (friendList != null && listener != null) {
                    final List<User> userList = new ArrayList<>(friendList.size());
                    for (Friend friend : friendList) {
                        // This is... dirty.
                        if (friend.getFriends() != null && friend.getFriends().getUsername() != null) {
                            userList.add(friend.getFriends());
                        }
                    }

                    // smartInfo is null because rows read from the local table carry no SmartInfo.
                    listener.onReceptionCompleted(userList, null, DataSource.LOCAL);
                }
            }
        } catch (SQLException e) {
            Log.e("AUFCOM", "Error while retrieving contact list");
            if (listener != null) {
                listener.onReceptionFailed(e.getMessage(), DataSource.LOCAL);
            }
        }
    }

    /**
     * Remove a contact (also deleted in the database)
     * @param contact The contact you want to remove
     */
    public static void removeContact(final AufApplication application,
                                     final User user,
                                     final User contact,
                                     final ModelReceptionListener listener) {
        // The server is asked first, and the local row is deleted only when the server reports
        // success. On failure the local table stays as it was and the error is passed on.
        UserWS.removeContact(application, user, contact, new ModelReceptionListener() {
            @Override
            public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                final DeleteBuilder<Friend, Long> deleteBuilder = application.friendDao.deleteBuilder();
                int numberOfRow = 0;
                // A SQL error here is only logged. The listener is still told about the server's
                // success, so the local table can differ from the server until the next resync.
                try {
                    // The match is on friend, iscontact and parent, so only this user's contact
                    // rows for this friend are removed.
                    deleteBuilder.where()
                            .eq("friend", contact)
                            .and()
                            .eq("iscontact", true)
                            .and()
                            .eq("parent", user);
                    // delete() returns the number of rows removed.
                    numberOfRow = deleteBuilder.delete();
                } catch (SQLException e) {
                    Log.d("AUFCOM", "Error while deleting contact.. This guy seems to be still alive... Mot******ker");
                }

                // Only a count of exactly one is logged; zero or several deleted rows pass without
                // a message.
                if (numberOfRow == 1) {
                    Log.i("AUFCOM", "Contact successfully deleted. Il est mort Jim.");
                }

                if (listener != null) {
                    // The server's object, smartInfo and source are forwarded unchanged, after the
                    // local delete has been attempted.
                    listener.onReceptionCompleted(receivedObject, smartInfo, dataSource);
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


    /**
     * Add a contact  (also inserted in the database)
     * @param application The Aufcom application
     * @param user The logged in user
     * @param contact The contact you want to add
     * @param listener Callbacks for the network request
     */
    public static void addContact(final AufApplication application,
                                  final User user,
                                  final User contact,
                                  final ModelReceptionListener listener) {
        // After the server accepts the request, the contact is stored locally as a Friend row
        // flagged contact and not blacklisted, owned by user.
        UserWS.addContact(application, user, contact, new ModelReceptionListener() {
            @Override
            public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                final DeleteBuilder<Friend, Long> deleteBuilder = application.friendDao.deleteBuilder();
                int numberOfRow = 0;
                try {
                    // The User row is written before the Friend row, so the Friend's reference
                    // points to a stored user.
                    application.userDao.createOrUpdate(contact);
                    Friend friend = new Friend();
                    friend.setContact(true);
                    friend.setBlackList(false);
                    friend.setFriends(contact);
                    friend.setParent(user);
                    application.friendDao.createOrUpdate(friend);
                } catch (SQLException e) {
                    Log.d("AUFCOM", "Error while deleting contact.. This guy seems to be still alive... Mot******ker");
                }

                if (numberOfRow == 1) {
                    Log.i("AUFCOM", "Contact successfully deleted. Il est mort Jim.");
                }

                // The listener is notified even if local storage threw, because the server has
                // already accepted the contact.
                if (listener != null) {
                    listener.onReceptionCompleted(receivedObject, smartInfo, dataSource);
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

    /**
     * Returns at once; the writes happen on a new thread, and any SQL error is logged there and
     * never reaches the caller.
     */
    public static void updateContactList(final Context context, final User user, final List<User> friendList) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Writes nothing unless the application context is an AufApplication and the
                    // country is not temporary.
                    if (context.getApplicationContext() instanceof AufApplication &&
                            !CountryHelper.getInstance().isTemporaryCountry()) {

                        // Reads every Friend row, of all parents, once before the loop; this
                        // snapshot is used for the duplicate check.
                        List<Friend> currentFriendsRelations = ((AufApplication) context.getApplicationContext()).friendDao.queryForAll();
                        for (User friend : friendList) {
                            // Skips the user itself (compared by reference), null entries and
                            // users without a username.
                            if (friend != user && friend != null && friend.getUsername() != null) {
                                Friend rel = new Friend();
                                rel.setContact(true);
                                rel.setBlackList(false);
                                rel.setFriends(friend);
                                rel.setParent(user);
                                // The user row is written only when an image URL is present;
                                // friends without one get only the relation row.
                                if (friend.getUserImageUrl() != null) {
                                    ((AufApplication) context.getApplicationContext()).userDao.createOrUpdate(friend);
                                }

                                // The duplicate check relies on Friend's equals against the
                                // snapshot. Rows written during this loop are not in the snapshot,
                                // so a user listed twice in friendList reaches createOrUpdate
                                // twice.
                                if (!currentFriendsRelations.contains(rel)) {
                                    ((AufApplication) context.getApplicationContext()).
                                            friendDao.createOrUpdate(rel);
                                }
                            }
                        }
                    }
                } catch (SQLException e) {
                    Log.e("AUFCOM", "An error occurred while updating friend list", e);
                }
            }
        })).start();
    }

    /**
     * Paged like getContactList, but the local read runs whatever the country, and rows are not
     * filtered by username, so null users can appear in the list.
     */
    public static void getBlackList(final AufApplication application, final User user, final int pageNumber,
                                    final ModelReceptionListener listener) {
        // checking local storage
        try {
            // Same offset rule as the contact query: page 2 starts at offset 15. Here the filter
            // is isBlacklist instead of iscontact.
            final PreparedQuery<Friend> preparedQuery = application.friendDao
                    .queryBuilder()
                    .limit(UserDataManager.ITEM_PER_PAGES)
                    .offset((pageNumber - 1) * UserDataManager.ITEM_PER_PAGES)
                    .where()
                    .eq("isBlacklist", true)
                    .and()
                    .eq("parent", user)
                    .prepare();

            final List<Friend> friendList = application.friendDao.query(preparedQuery);

            if (friendList != null && listener != null) {
                final List<User> userList = new ArrayList<>(friendList.size());
                for (Friend friend : friendList) {
                    userList.add(friend.getFriends());
                }

                // The local page is delivered synchronously with a null smartInfo. The web request
                // below runs afterwards even if this query failed.
                listener.onReceptionCompleted(userList, null, DataSource.LOCAL);
            }
        } catch (SQLException e) {
            Log.e("AUFCOM", "Error while retrieving blacklist");
        }

        // querying webservice
        UserWS.getBlackList(application, user, pageNumber, false, listener);
    }

    /**
     * Remove a user from the blacklist (also deleted in the database)
     * @param contact The user you want to remove from the blacklist
     */
    public static void removeFromBlackList(final AufApplication application,
                                           final User user,
                                           final User contact,
                                           final ModelReceptionListener listener) {
        // Works like removeContact, but the delete matches rows flagged isBlacklist, so a contact
        // row for the same user is left alone.
        UserWS.removeFromBlackList(application, user, contact, new ModelReceptionListener() {
            @Override
            public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                final DeleteBuilder<Friend, Long> deleteBuilder = application.friendDao.deleteBuilder();
                int numberOfRow = 0;
                try {
                    // The match is on friend, isBlacklist and parent, so only this user's
                    // blacklist rows for this friend are removed.
                    deleteBuilder.where()
                            .eq("friend", contact)
                            .and()
                            .eq("isBlacklist", true)
                            .and()
                            .eq("parent", user);
                    numberOfRow = deleteBuilder.delete();
                } catch (SQLException e) {
                    Log.d("AUFCOM", "Error while deleting contact.. This guy seems to be still alive... Mot******ker");
                }

                // As in removeContact, only a count of exactly one is logged.
                if (numberOfRow == 1) {
                    Log.i("AUFCOM", "Contact successfully deleted. Il est mort Jim.");
                }

                if (listener != null) {
                    listener.onReceptionCompleted(receivedObject, smartInfo, dataSource);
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


    /**
     * Add a user to the blacklist  (also inserted in the database)
     * @param application The Aufcom application
     * @param user The logged in user
     * @param contact The user you want to blacklist
     * @param listener Callbacks for the network request
     */
    public static void addToBlackList(final AufApplication application,
                                      final User user,
                                      final User contact,
                                      final ModelReceptionListener listener) {
        // Works like addContact with the flags reversed: the stored Friend row is not a contact
        // and is blacklisted.
        UserWS.addToBlackList(application, user, contact, new ModelReceptionListener() {
            @Override
            public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                final DeleteBuilder<Friend, Long> deleteBuilder = application.friendDao.deleteBuilder();
                int numberOfRow = 0;
                try {
                    // The contact's User row is written first so the Friend row below refers to a
                    // stored user.
                    application.userDao.createOrUpdate(contact);
                    Friend friend = new Friend();
                    friend.setContact(false);
                    friend.setBlackList(true);
                    friend.setFriends(contact);
                    friend.setParent(user);
                    application.friendDao.createOrUpdate(friend);
                } catch (SQLException e) {
                    Log.d("AUFCOM", "Error while deleting contact.. This guy seems to be still alive... Mot******ker");
                }

                if (numberOfRow == 1) {
                    Log.i("AUFCOM", "Contact successfully deleted. Il est mort Jim.");
                }

                // Forwarded even if the local write failed, since the server already accepted the
                // blacklisting.
                if (listener != null) {
                    listener.onReceptionCompleted(receivedObject, smartInfo, dataSource);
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

    /**
     * Same background pattern as updateContactList, but it takes the application directly and has
     * no country check. A user row is written only when it is not already stored, not based on the
     * image URL.
     */
    public static void updateBlackList(final AufApplication application, final User user, final List<User> friendList) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                        // Snapshot of every stored user, used with User's equals to decide whether
                        // the friend needs to be written.
                        List<User> users = application.userDao.queryForAll();
                        // Snapshot of every Friend row, used for the duplicate relation check
                        // below.
                        List<Friend> currentFriendsRelations = application.friendDao.queryForAll();
                        for (User friend : friendList) {
                            // Same filters as the contact update: not the user itself by
                            // reference, not null, and with a username.
                            if (friend != user && friend != null && friend.getUsername() != null) {
                                Friend rel = new Friend();
                                rel.setContact(false);
                                rel.setBlackList(true);
                                rel.setFriends(friend);
                                rel.setParent(user);
                                if (!users.contains(friend)) {
                                    application.userDao.createOrUpdate(friend);
                                }

                                // As in updateContactList, relations added during this loop are
                                // not in the snapshot.
                                if (!currentFriendsRelations.contains(rel)) {
                                    application.friendDao.createOrUpdate(rel);
                                }
                            }
                        }
                } catch (SQLException e) {
                    Log.e("AUFCOM", "An error occured while updating black list", e);
                }
            }
        })).start();
    }

    /**
     * Delete existing database information about contact list and blacklist
     * And perform a request to incrementally store contact list and blacklist in the local storage.
     */
    public static void startRequestingContactListInfos(AufApplication application, User user) {
        // Any exception is caught and logged, so the two requests below run even if clearing
        // fails.
        try {
            // Clears this user's local contact rows, then their blacklist rows, before asking the
            // server again.
            application.friendDao.clearContact(user);
            application.friendDao.clearBlacklist(user);
        } catch (Exception e) {
            Log.d("AUFCOM", "Error while crearing database for contacts informations");
        }

        // Asks for page 1 of each list with the true flag and no listener, so no caller is told
        // when data arrives.
        UserWS.getContactList(application, user, 1, true, null);
        UserWS.getBlackList(application, user, 1, true, null);
    }


    /**
     * Proxy for retrieving user informations. It could change at any time, so you should use this
     * method instead of directly putting request.
     *
     * @param userId id of the user to retrieve
     * @return the cached user, or null if none could be read
     */
    public static User getUserInfoFromCache(@NonNull final Context context, final long userId) {
        final User user;

        // Returns null in three cases: the context is not an AufApplication, the query throws, or
        // queryForId finds no row with this id.
        if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication) {
            try {
                // The id is boxed to Long to match the DAO's key type.
                user = ((AufApplication) context.getApplicationContext()).userDao.queryForId(Long.valueOf(userId));
            } catch (SQLException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Log.w("AUFCOM", "getUserInfoFromCache: No AufApplication instance found from the provided context");
            return null;
        }

        return user;
    }

    /**
     * Proxy for retrieving user informations. It could change at any time, so you should use this
     * method instead of directly putting request.
     *
     * @param username Username of the user to retrieve
     */
    public static void getUserInfo(@NonNull final Context context, @NonNull final String username, final boolean cacheIsEnought,
                                                  @Nullable final ModelPhpReceptionListener<User> listener) {
        // Set only by the local lookup; it decides below whether the network is asked.
        User user = null;

        if (context.getApplicationContext() != null && context.getApplicationContext() instanceof AufApplication) {
            try {
                final QueryBuilder<User, Long> userQueryBuilder = ((AufApplication) context.getApplicationContext()).userDao.queryBuilder();
                // The username is lowercased, so it matches only stored usernames equal to that
                // lowercased form.
                userQueryBuilder.where().eq("username", username.toLowerCase());

                final List<User> userList = ((AufApplication) context.getApplicationContext()).userDao.query(userQueryBuilder.prepare());
                // When several rows match, only the first is used and reported.
                if (userList != null && userList.size() > 0) {
                    user = userList.get(0);
                    if (listener != null) {
                        listener.onReceptionCompleted(user, DataSource.LOCAL);
                    }
                }
            } catch (SQLException e) {
                Log.e("AUFCOM", "Error while requesting user in the local database", e);
            }

            // The network is asked when the cache is not enough or nothing was found. With
            // cacheIsEnought false, a cached user is therefore reported as LOCAL, and then the
            // server's answer follows.
            if (!cacheIsEnought || user == null) {
                UserWS.getUserInfos(context, username, new ModelPhpReceptionListener<User>() {
                    @Override
                    public void onLinkInfoReady(LinkInfo linkInfo) {
                        if (listener != null) {
                            listener.onLinkInfoReady(linkInfo);
                        }
                    }

                    @Override
                    public void onReceptionCompleted(User receivedObject, DataSource dataSource) {
                        if (listener != null) {
                            listener.onReceptionCompleted(receivedObject, dataSource);
                        }

                        // The received user is saved after the listener is notified; a storage
                        // error is only logged.
                        if (context.getApplicationContext() instanceof AufApplication) {
                            try {
                                ((AufApplication) context.getApplicationContext()).userDao.createOrUpdate(receivedObject);
                            } catch (SQLException e) {
                                Log.w("AUFCOM", "Error while storing user.", e);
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
        } else {
            // Without an AufApplication, neither the cache nor the network is used, and the
            // listener is never called.
            Log.w("AUFCOM", "getUserInfoFromCache: No AufApplication instance found from the provided context");
        }
    }
}
