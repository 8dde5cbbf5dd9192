/*
 * Subclass that adds an instance factory and routes showNotification through BackgroundExecutor.
 * Callers return at once, while the parent's body runs on a worker thread with the same arguments.
 */
package com.calvifen.community.helper;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;

import org.androidannotations.api.BackgroundExecutor;

public final class NotificationHelper_
    extends NotificationHelper
{

    private Context context_;

    private NotificationHelper_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new instance holding the given context; instances are not shared.
     */
    public static NotificationHelper_ getInstance_(Context context) {
        return new NotificationHelper_(context);
    }

    private void init_() {
    }

    /**
     * Replaces the stored context; init_ does nothing, so rebinding has no other effect.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showNotification(final Context context, final int notificationId, final String contentTitle, final String largeIconUrl, final String contentText, final String contentInfo, @DrawableRes final int smallIcon, final String[] detailsText, final Intent resultIntent) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                @Override
                public void execute() {
                    try {
                        NotificationHelper_.super.showNotification(context, notificationId, contentTitle, largeIconUrl, contentText, contentInfo, smallIcon, detailsText, resultIntent);
                    } catch (Throwable e) {
                        // Any throwable from the worker is handed to the default
                        // uncaught-exception handler instead of being dropped silently.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
        });
    }
}
