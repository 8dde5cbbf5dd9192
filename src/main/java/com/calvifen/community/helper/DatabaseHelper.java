package com.calvifen.community.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calvifen.community.R;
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
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * Calvifen Community database helper, the central point of communication with SQlite ORMLite
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /*
    * SQLite database file name
    * */
    private static final String DATABASE_NAME = "aufem.db";
    /*
    * Database schema version
    * */
    private static final int DATABASE_VERSION = 91;
    /*
        Model classes whose tables are created and dropped by this helper
    */
    private final Class<?>[] modelClass = new Class<?>[]{Album.class, Article.class, Category.class, com.calvifen.community.model.entity.Thread.class, Forum.class, Friend.class, Photo.class, MessageThread.class, Response.class, Message.class, User.class, Media.class, MessageThreadUser.class, SmartInfo.class};

    /**
     * Constructor call super OrmLiteSqliteOpenHelper with Ormlite config file ormlite_config.txt created from DatabaseConfigUtil.java
     */
    public DatabaseHelper(final Context context) {
        // With R.raw.ormlite_config, table definitions come from the generated file instead of
        // annotation scanning at run time. Raise DATABASE_VERSION when the schema changes, or
        // onUpgrade never runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * Creates the database, called when it hasn't been created.
     * <p>
     * Creates the tables.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i("AUFCOM", "onCreate");

            // Tables are created in array order. createTableIfNotExists leaves existing tables
            // alone, so calling this again from onUpgrade after the drops is harmless.
            for (Class className : modelClass) {
                Log.i("AUFCOM", "Create table " + className.getCanonicalName());
                TableUtils.createTableIfNotExists(connectionSource, className);
            }

        } catch (Exception e) {
            Log.e("AUFCOM", "Can't create database", e);
            // Rethrowing makes opening the database fail instead of continuing with missing
            // tables.
            throw new RuntimeException(e);
        }

    }

    /**
     * Called when the database needs to be upgraded.
     * <p>
     * Drop all tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            // Every upgrade discards all stored rows, whatever oldVersion and newVersion are.
            // Passing true ignores errors, so a table that did not exist in the old schema does
            // not stop the loop.
            for (Class className : modelClass) {
                Log.i("AUFCOM", "Drop table " + className.getCanonicalName());
                TableUtils.dropTable(connectionSource, className, true);
            }

            // after we drop the old databases, we create the new ones
            onCreate(database, connectionSource);
        } catch (Exception e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }


    @Override
    public void close() {
        super.close();
    }


}
