/*
 * Subclass that fills the application and NotificationHelper fields on every broadcast, from the
 * static application instance and the helper factory, before handing the intent to the base
 * receiver's onReceive.
 */
package com.calvifen.community.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.helper.NotificationHelper_;

public final class AufBroadcastReceiver_
    extends AufBroadcastReceiver
{

    private void init_(Context context) {
        application = AufApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }

}
