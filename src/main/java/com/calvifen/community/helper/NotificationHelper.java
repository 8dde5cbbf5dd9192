/*
 * Builds and posts an Android notification off the main thread. The @Background annotation makes
 * the subclass's override run showNotification on a background executor, which is what lets the
 * blocking image download below run here. The method fills in a missing title, fetches and scales
 * an optional large icon, joins the detail lines into expanded text, attaches a pending intent
 * keyed by the notification id, then sets sound, vibration and light fields on the built
 * notification before posting it.
 */
package com.calvifen.community.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calvifen.community.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class NotificationHelper {

    /**
     * Affiche une notification Android
     *
     */
    @Background
    public void showNotification(Context context, int notificationId, String contentTitle, String largeIconUrl,
                                 String contentText, String contentInfo, @DrawableRes int smallIcon, String[] detailsText, Intent resultIntent) {
        // Si aucun titre
        if (contentTitle == null || contentTitle.isEmpty()) {
            // A null or empty title falls back to the app name, which then also serves as the
            // ticker and the expanded title.
            contentTitle = context.getString(R.string.app_name);
        }

        NotificationCompat.Builder mBuilder;

        // Création de la notification
        mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentInfo(contentInfo)
                .setTicker(contentTitle);


        // Download large icon
        if (largeIconUrl != null && !largeIconUrl.isEmpty()) {
            // loadImageSync blocks until the image is fetched, so this call relies on the method
            // running off the main thread.
            Bitmap bitmapBigSize = ImageLoader.getInstance().loadImageSync(largeIconUrl);

            // Resize du bitmap
            int resizeHeight = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
            int resizeWidth = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
            // Scales to the platform's large-icon size; if scaling throws, the bitmap from the
            // loader is kept unscaled and only a warning is logged.
            try {
                bitmapBigSize = Bitmap.createScaledBitmap(bitmapBigSize, resizeWidth, resizeHeight, false);
            } catch (Exception e) {
                Log.w("AUFCOM", "Erreur lors du redimensionnement de l'image");
            }

            mBuilder.setLargeIcon(bitmapBigSize);
        }

        NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();
        inboxStyle.setBigContentTitle(contentTitle);

        // On balance les détails dans le style rich
        String message = "";
        // Puts a newline between entries but not after the last, e.g. {"a", "b", "c"} gives
        // "a\nb\nc" and an empty array gives "".
        for (int i = 0; i < detailsText.length; i++) {
            message += detailsText[i];
            if (i < detailsText.length - 1) {
                message += "\n";
            }
        }

        inboxStyle.bigText(message);
        mBuilder.setStyle(inboxStyle);

        // Créé un intent qui retourne vers l'application lorsque l'on clique sur la notification
        PendingIntent pendingNotifyIntent = PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Using notificationId as the request code with FLAG_UPDATE_CURRENT gives each id its own
        // pending intent and refreshes its extras when the same id is posted again.
        mBuilder.setContentIntent(pendingNotifyIntent);

        // Envoie la notification en lançant une notification service
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Construit la notification
        Notification notification = mBuilder.build();
        // These fields are set after build(), so they replace whatever the builder put there;
        // FLAG_AUTO_CANCEL removes the notification when it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = Notification.DEFAULT_SOUND;
        // The pattern alternates wait and vibrate durations in ms: wait 500, vibrate 500, wait
        // 500.
        notification.vibrate = new long[]{500, 500, 500};
        // The LED blinks on for 1 s and off for 2 s.
        notification.ledOnMS = 1000;
        notification.ledOffMS = 2000;
        notification.ledARGB = Color.MAGENTA;

        try {
            // Posting again with the same id replaces the notification already shown under that
            // id.
            mNotificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            Log.e("AUFCOM", "Error while throwing notification", e);
        }
    }
}
