/*
 * Command-line tool, run outside the app, that writes the OrmLite table configuration for a fixed
 * list of entity classes into the raw resource that DatabaseHelper loads as R.raw.ormlite_config.
 */
package com.calvifen.community.helper;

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
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Generates the OrmLite table configuration file used by {@link DatabaseHelper}.
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Writes the OrmLite configuration of the model classes into the raw ormlite_config.txt resource.
     */
    public static void main(String[] args) throws SQLException, IOException {
        // Same fourteen entities as DatabaseHelper's modelClass, in another order, so a class
        // added to one list belongs in the other too, followed by a rerun. Thread is fully
        // qualified so it does not resolve to java.lang.Thread.
        Class<?>[] modelClass = new Class<?>[]{Album.class, Article.class, Category.class, Message.class, com.calvifen.community.model.entity.Thread.class, MessageThreadUser.class, Forum.class, Response.class, MessageThread.class, User.class, Media.class, Friend.class, Photo.class, SmartInfo.class};
        // The path is absolute, so the output lands there whatever the working directory, and
        // writing fails with an IOException if that folder is missing.
        File configFile = new File("/Users/developer/Documents/devGit/Android/universal/calvifen_community/community/src/main/res/raw/ormlite_config.txt");

        writeConfigFile(configFile, modelClass);
        // Reached only when writeConfigFile returned without throwing.
        System.out.println("Work done");
    }
}
