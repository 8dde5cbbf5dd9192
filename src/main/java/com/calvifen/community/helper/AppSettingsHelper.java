/*
 * Shows a dialog that the server describes in the app settings, and limits how often it appears.
 * checkNewAppVersion waits for the settings from AppSettingsDataManager. shouldDisplayLocalNotif
 * then decides from a start/end window, a one-day interval and SharedPreferences entries keyed by
 * the notification id. The dialog's buttons write those entries back through
 * storeLastDisplayLocalNotif, which controls whether the dialog can appear on later checks. Date
 * strings are parsed by getCalendarFromString.
 */
package com.calvifen.community.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calvifen.community.model.datamanager.AppSettingsDataManager;
import com.calvifen.community.model.entity.AppSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AppSettingsHelper {


    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, well within int range.
     */
    private static final int INTERVALLE_SHOW_NOTIF_IN_MILLIS = 24 * 60 * 60 * 1000; // 1 jour

    /**
     * Each prefix is joined with the notification id, so every notification has its own
     * last-answered time and show-again flag.
     */
    private static final String LAST_DATE_SHOWN_LOCAL_NOTIF = "LAST_DATE_SHOWN_LOCAL_NOTIF_";
    private static final String SHOULD_DISPLAY_LOCAL_NOTIF = "SHOULD_DISPLAY_LOCAL_NOTIF_";
    private static final String APPSETTINGS_SHARED_PREFERENCE_KEY = "AppSettingsSharedPreferences";


    public static void checkNewAppVersion(@NonNull final Activity activity){
        AppSettingsDataManager.getInstance(activity, new AppSettingsDataManager.AppSettingsDataManagerListener() {
            @Override
            public void onAppSettingsReady(AppSettings appSettings) {
                // A non-null id is required because the id forms both preference keys.
                if(appSettings!= null && appSettings.getLocalNotif() != null && appSettings.getLocalNotif().getId() != null) {
                    Log.e("AUFCOM", "APP SETTING HAS A LOCAL NOTIF");
                    boolean shouldShowLocalNotif = shouldDisplayLocalNotif(activity, appSettings.getLocalNotif());
                    if(shouldShowLocalNotif) {
                        showLocalNotif(activity, appSettings.getLocalNotif());
                    }
                }
            }
        });
    }

    private static boolean shouldDisplayLocalNotif(@NonNull Context context, AppSettings.LocalNotif localNotif){
        SharedPreferences sharedPref = context.getSharedPreferences(
                APPSETTINGS_SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);

        // Defaults to 0 when never stored, so the one-day check passes at once for a new id.
        long lastDateShown = sharedPref.getLong(LAST_DATE_SHOWN_LOCAL_NOTIF + localNotif.getId(), 0);
        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
        Calendar startDate = getCalendarFromString(localNotif.getStartDate());
        Calendar endDate = getCalendarFromString(localNotif.getEndDate());

        // Defaults to true, so a notification nobody has answered yet is allowed.
        boolean shouldShowAgain = sharedPref.getBoolean(SHOULD_DISPLAY_LOCAL_NOTIF + localNotif.getId(), true);
        // All of these must hold: more than a day since the last stored time, not turned off,
        // strictly after start and strictly before end. A missing or unparseable date blocks
        // display. Example: a "later" answer stored at 12:00 blocks the dialog at 11:59 the next
        // day (23h59m elapsed) and allows it from 12:00:00.001 on, if the end date has not passed.
        return (currentTimeInMillis - lastDateShown) > INTERVALLE_SHOW_NOTIF_IN_MILLIS && shouldShowAgain
                && startDate != null && currentTimeInMillis > startDate.getTimeInMillis()
                && endDate !=null && currentTimeInMillis < endDate.getTimeInMillis();
    }

    /**
     * Returns null for null input as well as on a parse failure, and the caller treats either as
     * "do not show".
     */
    private static Calendar getCalendarFromString(String date){
        if(date == null){
            return null;
        }
        // On a parse failure null is returned instead of this calendar.
        Calendar result = Calendar.getInstance();

        SimpleDateFormat outputDateFormatter;
        // A trailing literal Z is matched as plain text, and that time is read as UTC.
        // Other strings need a numeric offset such as "2016-05-01T10:00:00+0200".
        if(date.contains("Z")){
            outputDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            outputDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        else{
            outputDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        }

        try {
            result.setTime(outputDateFormatter.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * Stores the current time and the flag under the id's keys; commit writes them synchronously.
     */
    private static void storeLastDisplayLocalNotif(@NonNull Context context, AppSettings.LocalNotif localNotif,
                                                   boolean shouldShowAgain){

        SharedPreferences sharedPref = context.getSharedPreferences(
                APPSETTINGS_SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
        editor.putLong(LAST_DATE_SHOWN_LOCAL_NOTIF + localNotif.getId(), currentTimeInMillis);
        editor.putBoolean(SHOULD_DISPLAY_LOCAL_NOTIF + localNotif.getId(), shouldShowAgain);
        editor.commit();
    }

    /**
     * Only a button press records anything, so closing the dialog another way, such as the back
     * key, leaves the preferences unchanged and the dialog can come back on the next check.
     */
    private static void showLocalNotif(@NonNull final Context context,
                                       @NonNull final AppSettings.LocalNotif localNotif){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(localNotif.getTitle());
        builder.setMessage(localNotif.getMessage());
        builder.setPositiveButton(localNotif.getOkButtonTitle(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(localNotif.getUrl()));
                context.startActivity(browserIntent);
                // The OK button also turns further display off for this id after opening the URL.
                storeLastDisplayLocalNotif(context, localNotif, false);
                dialog.dismiss();
            }
        });
        // The never and later buttons are added only when given a non-empty title, so a
        // notification may offer just the OK button.
        if(localNotif.getNeverButtonTitle() != null && !localNotif.getNeverButtonTitle().isEmpty()) {
            builder.setNegativeButton(localNotif.getNeverButtonTitle(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    storeLastDisplayLocalNotif(context, localNotif, false);
                }
            });
        }
        if(localNotif.getLaterButtonTitle() != null && !localNotif.getLaterButtonTitle().isEmpty()){
            builder.setNeutralButton(localNotif.getLaterButtonTitle(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Later keeps the flag true, so the dialog can return once a day has passed,
                    // still inside the date window.
                    storeLastDisplayLocalNotif(context, localNotif, true);
                }
            });
        }
        builder.show();
    }
}
