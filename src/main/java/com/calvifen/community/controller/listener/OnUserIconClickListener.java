/*
 * Click handler that shows a profile popup for the user given at construction, anchored on the
 * clicked view.
 */
package com.calvifen.community.controller.listener;

import android.app.Activity;
import android.view.View;

import com.calvifen.community.helper.ProfileHelper;
import com.calvifen.community.model.entity.User;

import java.lang.ref.WeakReference;

public class OnUserIconClickListener implements View.OnClickListener {
    private User user;
    /**
     * Weak reference, so the listener does not keep the activity alive; once the activity is
     * collected, clicks do nothing.
     */
    private WeakReference<Activity> currentActivity;

    public OnUserIconClickListener(Activity currentActivity, User user) {
        this.user = user;
        this.currentActivity = new WeakReference<Activity>(currentActivity);
    }

    @Override
    public void onClick(View v) {
        if (currentActivity != null && currentActivity.get() != null) {
            Activity activity = currentActivity.get();
            ProfileHelper.showProfilePopup(activity, user, v);
        }
    }
}
