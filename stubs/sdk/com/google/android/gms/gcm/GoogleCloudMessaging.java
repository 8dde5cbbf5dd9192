// Stand-in for Google Cloud Messaging (com.google.android.gms:play-services-gcm): only the members the
// app calls. There is no push service: register gives a registration id made on the device from the
// package name and the sender ids, and getMessageType reads the intent as the SDK does.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_SEND_EVENT = "send_event";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context == null ? null : context.getApplicationContext());
    }

    /**
     * @return the "message_type" extra of a received message ("gcm" when absent), null for an
     * intent that is not a received message
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        if (context == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        StringBuilder builder = new StringBuilder("standin-");
        builder.append(context.getPackageName());
        for (String senderId : senderIds) {
            builder.append('-').append(senderId);
        }
        return builder.toString();
    }
}
