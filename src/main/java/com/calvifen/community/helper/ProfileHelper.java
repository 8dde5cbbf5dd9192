/*
 * Shows a user's profile in one of two ways, chosen by the is_tablet boolean resource: phones open
 * a profile activity with a shared-element transition from the clicked view, and tablets place a
 * profile fragment in a full-window overlay frame. On the tablet path the fragment goes into a
 * frame with a fixed id, under a fixed tag, and onto the back stack. closeLoginPopup undoes it
 * with a back press, and isProfilePopupVisible finds the fragment again by the same tag.
 */
package com.calvifen.community.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.profile.ProfileActivity_;
import com.calvifen.community.controller.profile.ProfileFragment;
import com.calvifen.community.controller.profile.ProfileFragment_;
import com.calvifen.community.model.entity.User;

/**
 * Class allowing to show the profile of a user
 *
 */
public class ProfileHelper {

    /**
     * Tag shared by the replace in showProfilePopup and the lookup in isProfilePopupVisible; both
     * must use the same value for the visibility check to work.
     */
    private static final String PROFILE_TRANSACTION_ID = "PROFILE_CONSULTATION_POPUP_TRANSACTIN_ID";

    public static final int PROFILE_FRAME_CONTAINER_RES_ID = R.id.profile_frame_container_tablet;

    public static void revealProfilePopup(User user, ImageView userIcon) {
    }

    /**
     * Core method generating  a Profile pop up displaying the user "user" parameter logged
     *
     * @param activity the current activity
     * @param user     The user to be logged
     */
    public static void showProfilePopup(final @NonNull Activity activity, final User user, final View clickedView) {

        // Any device where is_tablet is false takes the activity path; only tablets use the
        // in-window overlay.
        if (!activity.getResources().getBoolean(R.bool.is_tablet)) {
            final Context context = activity.getApplicationContext();

            Intent intent = ProfileActivity_.intent(activity).user(user).get();

            // Both pairs map the same clickedView under two transition names, so the started
            // activity can animate either its icon image or its letter view from the clicked view.
            Pair<View, String> imageIconPair = new Pair<View, String>(clickedView, context.getString(R.string.transition_name_user_icon));
            Pair<View, String> imageIconLetterPair = new Pair<View, String>(clickedView, context.getString(R.string.transition_name_user_icon_letter));
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageIconPair, imageIconLetterPair);
            ActivityCompat.startActivity(activity, intent, options.toBundle());

        } else {
            // Wrapped in a Runnable posted with runOnUiThread, because it touches the window's
            // views and commits a fragment transaction.
            Runnable runnable = new Runnable() {

                public void run() {
                    View loginFrameContainer = activity.getWindow().findViewById(PROFILE_FRAME_CONTAINER_RES_ID);
                    // An existing FrameLayout with the container id is reused. Otherwise a
                    // transparent, full-size frame is added over the window's content.
                    if ((loginFrameContainer == null) || (!(loginFrameContainer instanceof FrameLayout))) {

                        loginFrameContainer = new FrameLayout(activity);
                        ((FrameLayout) loginFrameContainer).setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                        // This id must match the one passed to replace() below, or the transaction
                        // cannot find its container.
                        loginFrameContainer.setId(PROFILE_FRAME_CONTAINER_RES_ID);
                        ViewGroup.LayoutParams viewLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                        ViewGroup group = (ViewGroup) activity.getWindow().getDecorView();
                        activity.getWindow().addContentView(loginFrameContainer, viewLayout);

                    }

                    // If the activity is not a FragmentActivity, the frame may still be added but
                    // no fragment is shown.
                    if (activity instanceof FragmentActivity) {
                        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        ProfileFragment profileFragment = ProfileFragment_
                            .builder()
                            .user(user)
                            .build();
                        fragmentTransaction.replace(PROFILE_FRAME_CONTAINER_RES_ID, profileFragment, PROFILE_TRANSACTION_ID);
                        // Putting the transaction on the back stack is what lets a back press,
                        // including the one in closeLoginPopup, remove the profile.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        ((FragmentActivity) activity).supportInvalidateOptionsMenu();
                    }
                }
            };
            activity.runOnUiThread(runnable);
        }

    }


    /**
     * Only the frame's presence is checked, not the fragment's. The back press pops whatever entry
     * is on top of the back stack. Nothing here removes the frame afterwards.
     */
    public static void closeLoginPopup(AufActivity activity) {
        if (activity != null) {
            View loginFrameContainer = activity.getWindow().findViewById(PROFILE_FRAME_CONTAINER_RES_ID);
            if (loginFrameContainer != null) {
                activity.onBackPressed();
                activity.supportInvalidateOptionsMenu();
            }
        }
    }

    public static boolean isProfilePopupVisible(AufActivity activity) {
        // False for a null activity. Otherwise true exactly while a fragment with the profile tag
        // is still held by the fragment manager.
        return ((activity != null) && (activity.getSupportFragmentManager().findFragmentByTag(PROFILE_TRANSACTION_ID) != null));
    }

}
