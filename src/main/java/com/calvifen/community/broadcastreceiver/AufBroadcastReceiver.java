/*
 * Broadcast receiver for Google Cloud Messaging intents: it first stores any non-empty
 * registration id on the application, then, for ordinary messages with extras, reports the message
 * id back through the application and shows a notification. The notification kind is picked from
 * the collapse_key extra by substring: news opens a URL through a view intent, forum opens the
 * root of the country deeplink scheme, and private messages open that scheme plus the
 * private-message path. The application and NotificationHelper fields must be injected before
 * onReceive runs.
 */
package com.calvifen.community.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.NotificationHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

@EReceiver
public class AufBroadcastReceiver extends BroadcastReceiver {

    @App
    protected AufApplication application;

    @Bean
    protected NotificationHelper notificationHelper;

    /**
     * The notification kind travels in the collapse key extra, such as aufnews, aufforum or aufmp;
     * for news the same string is also reused as an extra key for the target URL.
     */
    private static final String NOTIF_TYPE_KEY = "collapse_key";

    private static final String TITLE_KEY = "title";
    private static final String SUBTITLE_KEY = "payload";
    private static final String MESSAGE_ID_KEY = "messageID";
    private static final String IMAGE_URL_KEY = "imageUrl";
    private static final String TOPIC_NAME_KEY = "topicname";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String regId = extras != null ? extras.getString("registration_id") : null;

        // Only a non-null, non-empty id is stored, and only when the application context is an
        // AufApplication, so any other context is skipped.
        if(context != null && regId != null && !regId.equals("")
                && (context.getApplicationContext() != null && (context.getApplicationContext() instanceof AufApplication))) {
            ((AufApplication) context.getApplicationContext()).setRegistrationId(regId);
        }

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);
        Bundle bundle = intent.getExtras();

        // Send-error and deleted-message events carry nothing to display; any other type,
        // including null, falls through to the display logic.
        if (!GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) &&
                !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            if(bundle != null) {
                Log.i("AUFCOM", "Did received notification ");

                String title = bundle.getString(TITLE_KEY);
                String subTitle = bundle.getString(SUBTITLE_KEY);

                // MessageIdentifier for notif callback
                String messageId = bundle.getString(MESSAGE_ID_KEY);

                String imageUrl = bundle.getString(IMAGE_URL_KEY);
                String topicName = bundle.getString(TOPIC_NAME_KEY);

                // Send notification callback
                if (context != null && context.getApplicationContext() != null && (context.getApplicationContext() instanceof AufApplication)) {
                    ((AufApplication) context.getApplicationContext()).sendNotificationCallback(messageId);
                }

                Log.i("AUFCOM", "Did received notification with title: " + title);

                String notifType = bundle.getString(NOTIF_TYPE_KEY);
                // A missing collapse key becomes empty, which matches none of the checks below, so
                // only the callback is sent.
                if (notifType == null) {
                    notifType = "";
                }
                // Order matters: a type containing both aufnews and aufforum is treated as news.
                if (notifType.contains("aufnews")) {
                    String deeplinkUrl = CountryHelper.getInstance().getCurrentCountry(application).getDomainBaseUrl();
                    // The override is the extra whose key equals the whole type string; for type
                    // aufnews with an extra named aufnews, that extra's value replaces the country
                    // domain base URL.
                    if (bundle.containsKey(notifType)) {
                        deeplinkUrl = bundle.getString(notifType);
                    }
                    showNewsNotification(deeplinkUrl, title, subTitle, messageId, imageUrl, topicName);
                } else if (notifType.contains("aufforum")) {
                    showForumNotification(context, title, subTitle, messageId, messageId, imageUrl, topicName);
                } else if (notifType.contains("aufmp")) {
                    showPrivateNotification(context, title, subTitle, imageUrl);
                }
            }
        }
        // Set on every path, including ignored message types and a null bundle.
        setResultCode(Activity.RESULT_OK);
    }

    private void showNewsNotification(String deeplinkUrl, String title, String subTitle, String messageId, String imageUrl, String topicName) {
        Intent intentReference = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUrl));
        int notificationId;
        try {
            // Numeric ids are used as is, so 42 gives 42; text falls back to its hashCode, and a
            // null id makes parseInt throw NumberFormatException, which yields 0.
            notificationId = Integer.parseInt(messageId);
        } catch (NumberFormatException e) {
            notificationId = messageId != null ? messageId.hashCode() : 0;
        }
        notificationHelper.showNotification(application, notificationId, title, imageUrl, subTitle, "", R.drawable.icon_notification, new String[]{ subTitle } ,intentReference);
    }

    private void showForumNotification(Context context, String title, String subTitle, String messageId, String topicId, String imageUrl, String topicName) {
        String deeplinkUrl = context.getString(CountryHelper.getInstance().getCurrentCountry(application).getDeeplinkBaseResId()) + "://";
        Intent intentReference = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUrl));
        // A fixed id shared by all forum notifications, unlike the per-message ids of the news
        // path.
        notificationHelper.showNotification(context, 789111502, title, imageUrl, subTitle, "", R.drawable.icon_notification, new String[]{ subTitle } ,intentReference);
    }

    private void showPrivateNotification(Context context, String title, String subTitle, String imageUrl) {
        // Joins the country deeplink scheme, then ://, then the private-message path string.
        String deeplinkUrl = context.getString(CountryHelper.getInstance().getCurrentCountry(application).getDeeplinkBaseResId()) + "://" + context.getString(R.string.deeplink_private_message);
        Intent intentReference = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUrl));
        // Fixed id distinct from the forum one, shared by all private-message notifications.
        notificationHelper.showNotification(context, 789111503, title, imageUrl, subTitle, "", R.drawable.icon_notification, new String[]{ subTitle } ,intentReference);
    }
}
