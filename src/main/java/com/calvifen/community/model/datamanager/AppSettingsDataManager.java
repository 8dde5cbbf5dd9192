package com.calvifen.community.model.datamanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.helper.NetworkHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.entity.AppSettings;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.webservice.AppSettingsWS;
import com.calvifen.community.model.webservice.parser.AppSettingsParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds one process-wide AppSettings in a static field, filled from the server or, failing that,
 * from a JSON file in the cache directory.
 */
public class AppSettingsDataManager {
    private static final String CACHE_FILE_NAME = "appSettingsCommunityCalvifen.json";
    private static AppSettings appSettingsInstance;

    /**
     * Returns an instance of an AppSettings object. If the object was not instantiated yet, it will try to retrieve data from the server or from cache file.
     * @param context   the calling context
     * @param listener  the listener that will be notified when appSettings will be ready
     */
    public static void getInstance(final @NonNull Context context, final @Nullable AppSettingsDataManagerListener listener){
        // Only a non-null instance is kept, so after a null result the next call tries to load it
        // again. Calls made before the first answer each start their own request.
        if(appSettingsInstance == null){
            // If no internet connection was found, try to retrieve from cache instead
            if(!NetworkHelper.isInternetConnectionActive(context)){
                appSettingsInstance = getAppSettingsFromCache(context);
                // The listener may receive null when the cache has nothing usable.
                if(listener != null) listener.onAppSettingsReady(appSettingsInstance);
            }
            else {
                try {
                    AppSettingsWS.getAppSettings(context, new ModelReceptionListener() {
                        @Override
                        public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                            // Any other kind of result leaves the instance null and never calls
                            // the listener.
                            if(receivedObject instanceof AppSettings){
                                appSettingsInstance = (AppSettings)receivedObject;
                                if(listener != null) listener.onAppSettingsReady(appSettingsInstance);
                            }

                        }
                        @Override
                        public void onReceptionFailed(String errorMessage, DataSource dataSource) {
                            Log.e("AUFCOM", "Error while contacting remote server to retrieve AppSettings");
                            appSettingsInstance = getAppSettingsFromCache(context);
                            if (listener != null) listener.onAppSettingsReady(appSettingsInstance);
                        }
                    });
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("AUFCOM", "Error while generating AppSettings url: "+e.getMessage());
                }

            }
        }
        else{
            if(listener != null) listener.onAppSettingsReady(appSettingsInstance);
        }
    }

    public static void refreshAppSettings(AufApplication context) {
        // The cache file is deleted first, so an offline refresh cannot fall back to the old file.
        deleteCachedAppSetting(context);
        appSettingsInstance = null;
        // No listener: the result is only kept in the static field.
        getInstance(context, null);
    }

    /**
     * Build the AppSettings object from the content stored in the file cache.
     * @return      the created and filled AppSettings instance
     */
    private static AppSettings getAppSettingsFromCache(Context context){
        String appSettingsServerResponse = getCachedAppSetting(context);
        return (appSettingsServerResponse == null)? null : AppSettingsParser.parseAppSettings(appSettingsServerResponse);
    }

    /**
     * Store the AppSettings json string into a file stored into local cache
     * @param context           the instancing context
     * @param appSettingsString the json formatted JSON response from the server
     */
    public static void storeCacheAppSettings(Context context, String appSettingsString) {
        File cacheDirectory = context.getCacheDir();

        // In any case, try to clear cached files first
        if(cacheDirectory.canWrite()) {
            File appSettingsFile = new File(cacheDirectory, CACHE_FILE_NAME);

            // Store data only if cache file was successfully deleted
            if (deleteCachedAppSetting(context) && !appSettingsFile.exists()) {
                try {
                    FileOutputStream fos = new FileOutputStream(appSettingsFile);
                    // Store the json string into the local file
                    try {
                        // getBytes() and new String(bytes) when reading both use the platform
                        // default charset, so both sides agree.
                        fos.write(appSettingsString.getBytes());
                    } finally {
                        fos.close();
                    }
                } catch (IOException e) {
                    Log.e("AUFCOM", "Error while creating appsettings cache");
                }
            }
        }
    }

    /**
     * Deletes the cache file containing the data for AppSettings.
     * @param context           the instancing context
     * @return                  the success of the deletion
     */
    private static boolean deleteCachedAppSetting(Context context) {
        File cacheDirectory = context.getCacheDir();

        // An unwritable cache directory counts as a failed delete.
        if(!cacheDirectory.canWrite()) {
            return false;
        }
        else {
            File appSettingsFile = new File(cacheDirectory, CACHE_FILE_NAME);
            // A missing file counts as successfully deleted.
            if (!appSettingsFile.exists()) return true;
            return appSettingsFile.delete();
        }
    }

    /**
     * Gets the data from the cached file that contains AppSettings informations
     * @param context   the instancing context
     * @return          a JSON formatted String containing appSettings data
     */
    private static String getCachedAppSetting(Context context){
        File cacheDirectory = context.getCacheDir();
        // Returns null only when the directory is unreadable. A missing file has length 0, so this
        // then returns an empty string.
        if(cacheDirectory.canRead()){
            File appSettingsFile = new File(cacheDirectory, CACHE_FILE_NAME);
            int size = (int) appSettingsFile.length();
            byte[] bytes = new byte[size];
            FileInputStream fis = null;
            try {
                // Read errors are printed and the buffer returned as it is.
                fis = new FileInputStream(appSettingsFile);
                fis.read(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if(fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return new String(bytes);
        }
        return null;
    }

    /**
     * Listener interface called by the AppSettingsDataManager when data is available
     */
    public interface AppSettingsDataManagerListener {
        void onAppSettingsReady(AppSettings appSettings);
    }
}
