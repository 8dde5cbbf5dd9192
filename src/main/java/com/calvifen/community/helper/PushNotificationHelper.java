package com.calvifen.community.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.model.entity.Country;
import com.calvifen.community.model.entity.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Helper used to manage  notification status
 *
 */
public class PushNotificationHelper {

    /**
     * Core method communication the notification update to forum server
     * @param activity the current actctivity
     * @param regid the unique GCM id
     * @param newsNotif the flag enabling news topic
     * @param forumsNotif the flag enabling forums topic
     * @param privateMessageNotif the flag enabling private messages topic
     */
    public static void sendNotificationInformation(@NonNull final AufActivity activity, final String regid, final Country country, boolean newsNotif, boolean forumsNotif, boolean privateMessageNotif) {

        // A null or empty id sends nothing and logs nothing. This regid only gates the call; the
        // t= value is read from the application.
        if ((regid == null) || (regid.equals(""))) {
            // No GCM ID found. We don't care
            return;
        }
        // This returns null when the application context is not an AufApplication. It returns an
        // empty string when that application has no registration id. Either way the final URL has
        // no protocol, so new URL throws MalformedURLException, which is caught and only logged.
        final String notification = getPushNotificationUrl(activity, country);

        String notifParam = addParametersPush(activity.getApplicationContext(), country, newsNotif, forumsNotif, privateMessageNotif);

        final String finalUrl = notification + notifParam;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(finalUrl);
                    urlConnection = (HttpURLConnection)url.openConnection();
                    // All data travels in the query string and no body is written. getResponseCode
                    // opens the connection and sends the request.
                    urlConnection.setRequestMethod("POST");

                    // The outcome is only logged. Callers get no result and there is no retry.
                    int resultCode = urlConnection.getResponseCode();
                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        Log.i("AUFCOM", "Notification information successfully sent");
                    } else {
                        Log.w("AUFCOM", "Error while sending notification information (response Code = " + resultCode +")");
                    }
                } catch (MalformedURLException e) {
                    Log.e ("AUFCOM", "Malformed Url detected : " + e.getMessage());
                } catch (IOException e) {
                    Log.e("AUFCOM", "Error while openning connection (" + finalUrl + "): " + e.getMessage());
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return null;
            }
        }.execute(null, null, null);

    }

    /**
     * Core method allowing to update only  the unique GCM id to the servers
     * @param activity the current activity
     * @param regid the unique GCM id
     */
    public static void sendNotificationInformation(@NonNull final AufActivity activity, final String regid) {

        if ((regid == null) || (regid.equals(""))) {
            Log.e("AUFCOM", "No regId provided. Impossible to send pushnotif request");
            return;
        }

        // Unlike the other overload, this one takes the country and the three topic flags from
        // stored settings rather than from the caller.
        Country country = CountryHelper.getInstance().getCurrentCountry(activity.getApplicationContext());

        final String notification = getPushNotificationUrl(activity, country);

        String notifParam = addParametersPush(activity.getApplicationContext());

        final String finalUrl = notification + notifParam;

        Log.i("AUFCOM", "call notification push to url: " + finalUrl);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(finalUrl);
                    urlConnection = (HttpURLConnection)url.openConnection();
                    urlConnection.setRequestMethod("POST");

                    int resultCode = urlConnection.getResponseCode();
                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        Log.i("AUFCOM", "Notification information successfully sent");
                    } else {
                        Log.w("AUFCOM", "Error while sending notification information (response Code = " + resultCode +")");
                    }
                } catch (MalformedURLException e) {
                    Log.e ("AUFCOM", "Malformed Url detected : " + e.getMessage());
                } catch (IOException e) {
                    Log.e("AUFCOM", "Error while openning connection ("+finalUrl+"): " + e.getMessage());
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return null;
            }
        }.execute(null, null, null);

    }


    /**
     * Create the Url used to call the push service
     * @param activity the current actctivit
     * @return the url or null if it is impossible to create it
     */
    private static String getPushNotificationUrl(@NonNull AufActivity activity, @NonNull final Country country) {
        String stringNotification = null;
        // Null is returned only in the case checked here. A missing registration id yields an
        // empty string instead.
        if ((activity.getApplicationContext() != null) && (activity.getApplicationContext() instanceof AufApplication)) {
            AufApplication application = (AufApplication) activity.getApplicationContext();
            StringBuilder stringNotificationBuilder = new StringBuilder();
            String regid = application.getRegistrationId();
            if ((regid != null) && (!regid.equals(""))) {
                String baseUrl = country.getDomainBaseUrl();
                stringNotificationBuilder.append(baseUrl);
                // This fixed path is appended to the country's base URL.
                stringNotificationBuilder.append("world/mobile/pushnotif/pushnotif_save.asp?");
                stringNotificationBuilder.append("t=").append(regid);
                stringNotificationBuilder.append("&a=0&b=0&s=0");
                stringNotificationBuilder.append("&p=GCM");
                try {
                    // Model and OS release strings can contain spaces and other reserved
                    // characters. UTF-8 is always supported by Java, so these catch blocks do not
                    // run in practice.
                    String phoneModel = URLEncoder.encode(Build.MODEL, "UTF-8");
                    stringNotificationBuilder.append("&m=").append(phoneModel);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    String osVersion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
                    stringNotificationBuilder.append("&v=").append(osVersion);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    // The "" + prefix turns a null ANDROID_ID into the text "null" before
                    // encoding, instead of passing null to encode.
                    String phoneId = URLEncoder.encode(""+ Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID), "UTF-8");
                    stringNotificationBuilder.append("&d=").append(phoneId);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // appversion comes from the given country's configuration, as the URL does. av is
                // this package's versionName, or the text "null" if the lookup fails.
                stringNotificationBuilder.append("&appversion=").append(country.getAppVersion());
                stringNotificationBuilder.append("&av=").append(getAndroidVersion(activity.getApplicationContext()));

                // locav tells the server whether the lat, lon, alt and acc fields follow.
                Location location = application.getLocation(activity);
                if (location != null) {
                    stringNotificationBuilder.append("&locav=1&lat=").append(location.getLatitude()).append("&lon=")
                        .append(location.getLongitude()).append("&alt=").append(location.getAltitude()).append("&acc=")
                        .append(location.getAccuracy());
                } else {
                    stringNotificationBuilder.append("&locav=0");
                }

                try {
                    String addressMac = NetworkHelper.getAddressMac(activity.getApplicationContext());
                    // A null MAC still sends the mac key, with an empty value.
                    stringNotificationBuilder.append("&mac=").append((addressMac == null) ? "" : URLEncoder.encode(addressMac, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            stringNotification = stringNotificationBuilder.toString();
        }

        return stringNotification;
    }


    /**
     * Method that helps to build notification specific parameters
     * @param context the current application context
     * @param country the country the request is sent to
     * @param newsNotif flag indicating if news are enabled
     * @param forumsNotif flag indicating if forums are enabled
     * @param privateMEssagesNotif flag indicating if  Private messages are enabled
     * @return a formatted string containing parameters
     */
    private static String addParametersPush(@NonNull Context context, @NonNull Country country, boolean newsNotif, boolean forumsNotif, boolean privateMEssagesNotif) {
        // Each topic name carries the language code of the country the request is sent to. With
        // code "fr" and forum on, messages off, news on, this builds
        // "&o=aufforumfr:1,aufmpfr:0,aufnewsfr:1".

        StringBuilder parameters = new StringBuilder();
        parameters.append("&o=");
        parameters.append("aufforum").append(country.getCode().getLanguageCode()).append(":").append(forumsNotif ? "1" : "0").append(",");
        parameters.append("aufmp").append(country.getCode().getLanguageCode()).append(":").append(privateMEssagesNotif ? "1" : "0").append(",");
        parameters.append("aufnews").append(country.getCode().getLanguageCode()).append(":").append(newsNotif ? "1" : "0");
        User user = LoginHelper.getUserStoredInfos(context);
        // &u= is added only when a user is stored, so logged-out devices register without a
        // username.
        if (null != user) {
            try {
                parameters.append("&u=").append(URLEncoder.encode("" + user.getUsername(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return parameters.toString();
    }

    /**
     * Overloaded method used to add notification specific parameters when the device is already subscribe to push notifications.
     * The only parameters we have to change is the notification information. We can retrieve them from sharePrefs (that's why we don't
     * need them in parameters)
     * @param context the current application context
     * @return a formatted string containing parameters
     */
    private static String addParametersPush(@NonNull Context context) {

        // Each missing preference defaults to true, so a device that never changed its settings
        // subscribes to all three topics.
        SharedPreferences sharedPreferences = context.getSharedPreferences("aufeminincommunautepreferences", Context.MODE_PRIVATE);
        final boolean forumsNotif = sharedPreferences.getBoolean("notification_forum_preferences", true);
        final boolean privateMEssagesNotif = sharedPreferences.getBoolean("notification_private_message_preferences", true);
        final boolean newsNotif = sharedPreferences.getBoolean("notification_news_preferences", true);

        final Country country = CountryHelper.getInstance().getCurrentCountry(context);

        StringBuilder parameters = new StringBuilder();
        parameters.append("&o=");
        parameters.append("aufforum").append(country.getCode().getLanguageCode()).append(":").append(forumsNotif ? "1" : "0").append(",");
        parameters.append("aufmp").append(country.getCode().getLanguageCode()).append(":").append(privateMEssagesNotif ? "1" : "0").append(",");
        parameters.append("aufnews").append(country.getCode().getLanguageCode()).append(":").append(newsNotif ? "1" : "0");
        User user = LoginHelper.getUserStoredInfos(context);
        if (null != user) {
            try {
                parameters.append("&u=").append(URLEncoder.encode("" + user.getUsername(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return parameters.toString();
    }

    public static String getAppVersion(@NonNull Context context) {

        return CountryHelper.getInstance().getCurrentCountry(context).getAppVersion();
    }

    /**
     * Returns null when the package info lookup fails.
     */
    public static String getAndroidVersion(@NonNull Context context) {

        String androidVersion = null;
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            androidVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return androidVersion;
    }

}
