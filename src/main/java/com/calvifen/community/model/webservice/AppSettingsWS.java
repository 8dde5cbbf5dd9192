/*
 * Downloads app settings for the current country's app version and the installed version name. It
 * parses them for the listener and caches the raw reply through AppSettingsDataManager. The cache
 * write runs on its own thread, so the listener may be notified before the cache is written.
 */
package com.calvifen.community.model.webservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.UrlConnectionHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.connection.listener.UrlConnectionHelperListener;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.datamanager.AppSettingsDataManager;
import com.calvifen.community.model.entity.AppSettings;
import com.calvifen.community.model.webservice.parser.AppSettingsParser;

import java.net.MalformedURLException;

public class AppSettingsWS {

    /**
     * Throws NameNotFoundException before any request if the package lookup fails, so that case
     * goes to the caller, not the listener.
     */
    public static void getAppSettings(@NonNull final Context application, final ModelReceptionListener listener) throws PackageManager.NameNotFoundException {
        String appVersion = CountryHelper.getInstance().getCurrentCountry(application).getAppVersion();
        PackageInfo pInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        String version = pInfo.versionName;

        // Unlike the album and article calls, the host is fixed rather than taken from the
        // country. Only appversion comes from the country; av is the installed versionName.
        String url = "http://www.community.example/world/mobile/appsettings.asp?appversion=" + appVersion + "&av=" + version;
        try {
            UrlConnectionHelper.get(application, url, null, new UrlConnectionHelperListener() {
                @Override
                public void onConnectionFinished(final String result, String url) {
                    // Parsing happens on the callback's thread before the cache thread starts. The
                    // listener gets the parsed settings with null as the second argument.
                    AppSettings appSettings = AppSettingsParser.parseAppSettings(result);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Caches the raw reply string rather than the parsed object.
                            AppSettingsDataManager.storeCacheAppSettings(application, result);
                        }
                    }).start();
                    if (listener != null) {
                        listener.onReceptionCompleted(appSettings, null, DataSource.WEB);
                    }
                }

                @Override
                public void onConnectionFailed(String error, int responseCode, String url) {
                    Log.e("AUFCOM", "Error while retrieving theme list: " + error);
                    if (listener != null) {
                        listener.onReceptionFailed("Error: Impossible to retrieve data from remote server", DataSource.WEB);
                    }
                }
            });
        } catch (MalformedURLException malformedUrlException) {
            Log.e("AUFCOM", "Remote url malformed: " + malformedUrlException.getMessage());
            if (listener != null) {
                listener.onReceptionFailed("Remote url malformed: " + malformedUrlException.getMessage(), DataSource.WEB);
            }
        }

    }
}
