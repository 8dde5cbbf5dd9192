/*
 * Application subclass that, on creation, publishes itself as a static instance, obtains an
 * ORMLite DatabaseHelper and fills the inherited DAO fields from it, one entity class per DAO,
 * before the superclass onCreate runs. Each DAO lookup sits in its own try block, so a failure
 * leaves only that field unassigned and is logged while the rest still load. initApplication and
 * registerInBackground are overridden to run the superclass versions on a BackgroundExecutor task
 * instead of the calling thread, passing any Throwable to the default uncaught exception handler.
 */
package com.calvifen.community;

import android.annotation.SuppressLint;
import android.util.Log;

import com.calvifen.community.helper.DatabaseHelper;
import com.calvifen.community.model.dao.AlbumDao;
import com.calvifen.community.model.dao.ArticleDao;
import com.calvifen.community.model.dao.CategoryDao;
import com.calvifen.community.model.dao.ForumDao;
import com.calvifen.community.model.dao.FriendDao;
import com.calvifen.community.model.dao.MediaDao;
import com.calvifen.community.model.dao.MessageDao;
import com.calvifen.community.model.dao.MessageThreadDao;
import com.calvifen.community.model.dao.MessageThreadUserDao;
import com.calvifen.community.model.dao.PhotoDao;
import com.calvifen.community.model.dao.ResponseDao;
import com.calvifen.community.model.dao.SmartInfoDao;
import com.calvifen.community.model.dao.ThreadDao;
import com.calvifen.community.model.dao.UserDao;
import com.calvifen.community.model.entity.Album;
import com.calvifen.community.model.entity.Article;
import com.calvifen.community.model.entity.Category;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.Media;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.model.entity.privatemessage.Message;
import com.calvifen.community.model.entity.privatemessage.MessageThread;
import com.calvifen.community.model.entity.privatemessage.MessageThreadUser;
import com.calvifen.community.model.entity.user.Friend;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;

@SuppressLint("Registered")
public final class AufApplication_
    extends AufApplication
{

    /**
     * Static handle set in onCreate or by setForTesting; getInstance returns null before either
     * has run.
     */
    private static AufApplication INSTANCE_;
    /**
     * Helper obtained from OpenHelperManager; every DAO below is requested through it, so it must
     * be set before the first getDao call.
     */
    private DatabaseHelper databaseHelper_;

    public static AufApplication getInstance() {
        return INSTANCE_;
    }

    /**
     * Replaces the static instance so code calling getInstance can be handed an application object
     * without onCreate running; a later onCreate overwrites it.
     */
    public static void setForTesting(final AufApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        // Set first so getInstance already returns this object while the DAOs are created and
        // during the superclass onCreate.
        INSTANCE_ = this;
        // Runs before super.onCreate, so the DAO fields are already filled when the superclass
        // onCreate executes.
        init_();
        super.onCreate();
    }

    private void init_() {
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        // If one getDao call throws SQLException, only that field stays unassigned, the error is
        // logged, and the following DAOs are still requested.
        try {
            forumDao = ((ForumDao) databaseHelper_.getDao(Forum.class));
        } catch (SQLException e) {
            Log.e("AufApplication_", "Could not create DAO forumDao", e);
        }
        try {
            albumDao = ((AlbumDao) databaseHelper_.getDao(Album.class));
        } catch (SQLException e) {
            Log.e("AufApplication_", "Could not create DAO albumDao", e);
        }
        try {
            categoryDao = ((CategoryDao) databaseHelper_.getDao(Category.class));
        } catch (SQLException e) {
            Log.e("AufApplication_", "Could not create DAO categoryDao", e);
        }
        try {
            photoDao = ((PhotoDao) databaseHelper_.getDao(Photo.class));
        } catch (SQLException e) {
            Log.e("AufApplication_", "Could not create DAO photoDao", e);
        }
        try {
            articlesDao = ((ArticleDao) databaseHelper_.getDao(Article.class));
        } catch (SQLException e) {
            Log.e("AufApplication_", "Could not create DAO articlesDao", e);
        }
        try {
            smartInfoDao = ((SmartInfoDao) databaseHelper_.getDao(SmartInfo.class));
        } catch (SQLException e) {
            Log.e("AufApplication_", "Could not create DAO smartInfoDao", e);
        }
        try {
            userDao = ((UserDao) databaseHelper_.getDao(User.class));
        } catch (SQLException e) {
            Log.e("AufApplication_", "Could not create DAO userDao", e);
        }
        try {
            friendDao = ((FriendDao) databaseHelper_.getDao(Friend.class));
        } catch (SQLException e) {
            Log.e("AufApplication_", "Could not create DAO friendDao", e);
        }
        try {
            messageThreadDao = ((MessageThreadDao) databaseHelper_.getDao(MessageThread.class));
        } catch (SQLException e) {
            Log.e("AufApplication_", "Could not create DAO messageThreadDao", e);
        }
        try {
            messageDao = ((MessageDao) databaseHelper_.getDao(Message.class));
        } catch (SQLException e) {
            Log.e("AufApplication_", "Could not create DAO messageDao", e);
        }
        try {
            messageThreadUserDao = ((MessageThreadUserDao) databaseHelper_.getDao(MessageThreadUser.class));
        } catch (SQLException e) {
            Log.e("AufApplication_", "Could not create DAO messageThreadUserDao", e);
        }
        try {
            // Fully qualified because the plain name Thread in this file means java.lang.Thread,
            // which the background tasks below use.
            threadDao = ((ThreadDao) databaseHelper_.getDao(com.calvifen.community.model.entity.Thread.class));
        } catch (SQLException e) {
            Log.e("AufApplication_", "Could not create DAO threadDao", e);
        }
        try {
            responseDao = ((ResponseDao) databaseHelper_.getDao(Response.class));
        } catch (SQLException e) {
            Log.e("AufApplication_", "Could not create DAO responseDao", e);
        }
        try {
            mediaDao = ((MediaDao) databaseHelper_.getDao(Media.class));
        } catch (SQLException e) {
            Log.e("AufApplication_", "Could not create DAO mediaDao", e);
        }
    }

    @Override
    protected void initApplication() {
        // The superclass body runs later on the executor thread, so this call returns at once and
        // callers must not expect its work to be done yet.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AufApplication_.super.initApplication();
                } catch (Throwable e) {
                    // Any failure, errors included, is handed to the process-wide default handler
                    // as if it were uncaught on the executor thread, rather than being lost inside
                    // the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void registerInBackground() {
        // Same background pattern as initApplication: the superclass registration runs off the
        // calling thread and returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AufApplication_.super.registerInBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
