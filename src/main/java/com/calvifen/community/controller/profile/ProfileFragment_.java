/*
 * Wraps ProfileFragment with argument reading, view binding, click wiring and main-thread
 * dispatch. A FragmentBuilder_ puts the user and the big-view flag into the arguments Bundle;
 * onCreate copies them into fields and registers this fragment for view-change callbacks on its
 * own notifier. onCreateView keeps the root view, and onViewCreated fires onViewChanged, which
 * looks up each view by id, attaches click handlers and finally calls resetView. onDestroyView
 * drops the root and every bound view. Several parent methods are wrapped so their bodies run on
 * the main thread.
 */
package com.calvifen.community.controller.profile;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.community.AufApplication_;
import com.calvifen.community.R;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.view.AufSwipeRefreshLayout;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileFragment_
    extends ProfileFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys; injectFragmentArguments_ reads the user under the literal "user", which
     * matches USER_ARG.
     */
    public final static String IS_BIG_VIEW_ARG = "isBigView";
    public final static String USER_ARG = "user";
    /**
     * Root view from the parent's onCreateView; null before that and after onDestroyView, so
     * lookups made then return null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is swapped out so the registration in init_ lands on this
        // fragment's notifier, then put back so later fragments do not inherit it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ comes before super.onCreate so user, isBigView and application are already set
        // when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // With no root view every lookup gives null, so onViewChanged then leaves fields null and
        // attaches no listeners.
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast; a view whose type does not match the receiving field fails with
        // ClassCastException at the assignment.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the parent's onDestroyView so the parent can still use the views there,
        // and so the fragment stops holding on to the destroyed view hierarchy.
        contentView_ = null;
        swipeRefreshLayout = null;
        userIconImageView = null;
        userIconTextView = null;
        userIconBackgroundImageView = null;
        sendPrivateMessage = null;
        usernameTextView = null;
        buttonContainer = null;
        firstnameTextview = null;
        lastnameTextview = null;
        genderTextview = null;
        placeTextview = null;
        interestsTextview = null;
        addToFavoriteButton = null;
        blacklistButton = null;
        favoriteProgress = null;
        blacklistProgress = null;
        profileTitleTextView = null;
        nameContainer = null;
        otherInfoContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which during onCreate is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        application = AufApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so the view fields are only bound once that has
        // returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ProfileFragment_.FragmentBuilder_ builder() {
        return new ProfileFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        swipeRefreshLayout = ((AufSwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        userIconImageView = ((ImageView) hasViews.internalFindViewById(R.id.user_icon));
        userIconTextView = ((TextView) hasViews.internalFindViewById(R.id.user_icon_letter));
        userIconBackgroundImageView = ((ImageView) hasViews.internalFindViewById(R.id.user_icon_background));
        sendPrivateMessage = ((TextView) hasViews.internalFindViewById(R.id.send_private_message));
        usernameTextView = ((TextView) hasViews.internalFindViewById(R.id.username));
        buttonContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.button_container));
        firstnameTextview = ((TextView) hasViews.internalFindViewById(R.id.firstname));
        lastnameTextview = ((TextView) hasViews.internalFindViewById(R.id.lastname));
        genderTextview = ((TextView) hasViews.internalFindViewById(R.id.gender));
        placeTextview = ((TextView) hasViews.internalFindViewById(R.id.place));
        interestsTextview = ((TextView) hasViews.internalFindViewById(R.id.interests));
        addToFavoriteButton = ((TextView) hasViews.internalFindViewById(R.id.add_as_favorite));
        blacklistButton = ((TextView) hasViews.internalFindViewById(R.id.blacklist));
        favoriteProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.favorite_progress));
        blacklistProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.blacklist_progress));
        profileTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_title_textview));
        nameContainer = hasViews.internalFindViewById(R.id.name_container);
        otherInfoContainer = hasViews.internalFindViewById(R.id.other_info_container);
        // The close button and overlay are looked up only to attach listeners and are not kept in
        // fields.
        View view_profile_close_button = hasViews.internalFindViewById(R.id.profile_close_button);
        View view_profile_overlay_container = hasViews.internalFindViewById(R.id.profile_overlay_container);
        // Each listener is attached only when its view exists, so a layout without one of these
        // ids still binds without error.
        if (sendPrivateMessage != null) {
            sendPrivateMessage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProfileFragment_.this.sendPrivateMessage();
                }

            }
            );
        }
        if (blacklistButton != null) {
            blacklistButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProfileFragment_.this.blacklistUser();
                }

            }
            );
        }
        if (addToFavoriteButton != null) {
            addToFavoriteButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProfileFragment_.this.addAsFavorite();
                }

            }
            );
        }
        if (view_profile_close_button!= null) {
            view_profile_close_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProfileFragment_.this.closeProfilePopUp();
                }

            }
            );
        }
        // Both the overlay and the close button end in closeProfilePopUp.
        if (view_profile_overlay_container!= null) {
            view_profile_overlay_container.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProfileFragment_.this.closeProfilePopUp();
                }

            }
            );
        }
        // Called last, once every view field and listener is in place.
        resetView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Arguments are null for an instance not built through FragmentBuilder_, in which case
        // user and isBigView keep their defaults.
        if (args_!= null) {
            // A missing key leaves user unchanged, while a key stored with a null value sets it to
            // null.
            if (args_.containsKey("user")) {
                user = ((User)(args_.getSerializable("user")));
            }
            if (args_.containsKey(IS_BIG_VIEW_ARG)) {
                isBigView = args_.getBoolean(IS_BIG_VIEW_ARG);
            }
        }
    }

    @Override
    protected void updateAddContactButton() {
        // Posted with zero delay even when already on the main thread, so the parent body runs on
        // a later main-loop pass instead of at once.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.updateAddContactButton();
            }
        }
        , 0L);
    }

    @Override
    protected void updateBlacklistButton() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.updateBlacklistButton();
            }
        }
        , 0L);
    }

    @Override
    protected void checkIsConnectedUserProfile() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.checkIsConnectedUserProfile();
            }
        }
        , 0L);
    }

    @Override
    protected void showUserIconBackground(final Bitmap bitmap) {
        // Here the parent body runs at once on the main thread and is posted only from other
        // threads, unlike the always-posted methods above.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showUserIconBackground(bitmap);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ProfileFragment_.super.showUserIconBackground(bitmap);
                }
            }
            , 0L);
        }
    }

    /**
     * Marks the parent's reveal logic as using Lollipop-level APIs, which silences lint for it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void revealBackground(final int colorResId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.revealBackground(colorResId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ProfileFragment_.super.revealBackground(colorResId);
                }
            }
            , 0L);
        }
    }

    @Override
    public void onReceptionCompleted(final User receivedObject, final DataSource dataSource) {
        // The parent's handler is posted to the main thread so it can update views whatever thread
        // delivered the result.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.onReceptionCompleted(receivedObject, dataSource);
            }
        }
        , 0L);
    }

    @Override
    public void onReceptionFailed(final String error, final DataSource dataSource) {
        // Failures arrive on the network thread too, so the parent is posted like
        // onReceptionCompleted.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.onReceptionFailed(error, dataSource);
            }
        }
        , 0L);
    }

    @Override
    public void onRefresh() {
        // Refresh is posted like the others, so the parent's onRefresh runs on the main thread
        // after the current pass ends.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.onRefresh();
            }
        }
        , 0L);
    }

    /**
     * Collects fragment arguments in the inherited args Bundle; each setter returns the builder so
     * calls chain before build.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ProfileFragment_.FragmentBuilder_, ProfileFragment>
    {


        @Override
        public ProfileFragment build() {
            // Builds this subclass and hands it out as ProfileFragment, so callers get an instance
            // with binding and dispatch already in place.
            ProfileFragment_ fragment_ = new ProfileFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ProfileFragment_.FragmentBuilder_ user(User user) {
            // Stored as Serializable, so the user is read back later by getSerializable under the
            // same key.
            args.putSerializable(USER_ARG, user);
            return this;
        }

        public ProfileFragment_.FragmentBuilder_ isBigView(boolean isBigView) {
            args.putBoolean(IS_BIG_VIEW_ARG, isBigView);
            return this;
        }

    }

}
