/*
 * Shows one community member's profile: it paints the avatar and a blurred or colored header
 * behind it, requests the full user record, and fades in whichever name, gender, interests and
 * place fields come back. AndroidAnnotations injects the arguments, application and views, then
 * calls resetView, which a pull-to-refresh also replays. The contact and blacklist buttons toggle
 * two flags through UserDataManager calls, each one gated by checkLogin, and every answer ends in
 * a @UiThread method that restores the button and stops the spinner. The whole action row is
 * hidden when the stored login matches the user being shown.
 */
package com.calvifen.community.controller.profile;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.profile.listener.CheckLoginListener;
import com.calvifen.community.controller.profile.listener.SendPrivateMessageListener;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.PrivateMessageHelper;
import com.calvifen.community.helper.ProfileHelper;
import com.calvifen.community.helper.UserIconGenerator;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.smart.AASmartPapFragment;
import com.calvifen.community.helper.smart.Smart;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.helper.view.BitmapHelper;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.ModelReceptionListener;
import com.calvifen.community.model.datamanager.UserDataManager;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.calvifen.community.view.AufSwipeRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment
public class ProfileFragment extends AASmartPapFragment implements
        ModelPhpReceptionListener<User>,
        SwipeRefreshLayout.OnRefreshListener,
        CheckLoginListener,
        SendPrivateMessageListener {

    /**
     * Chosen in onCreateView by isBigView, and only when the base class returns no view of its
     * own.
     */
    private static final int LAYOUT_BIG_RES_ID = R.layout.fragment_profile_big;
    private static final int LAYOUT_NORMAL_RES_ID = R.layout.fragment_profile;

    @App
    protected AufApplication application;

    /**
     * Injected from the fragment arguments, then replaced in onReceptionCompleted by the fetched
     * record, so later contact, blacklist and message actions act on the latest copy. When it is
     * null, resetView starts no loading at all.
     */
    @FragmentArg
    protected User user;

    /**
     * Selects the big layout when true; it stays false unless the argument says otherwise.
     */
    @FragmentArg
    protected boolean isBigView = false;

    @ViewById(R.id.swipeRefreshLayout)
    protected AufSwipeRefreshLayout swipeRefreshLayout;

    /**
     * May be absent from the inflated layout, which is why resetView checks it for null before
     * writing the title.
     */
    @ViewById(R.id.profile_title_textview)
    protected TextView profileTitleTextView;

    @ViewById(R.id.user_icon)
    protected ImageView userIconImageView;

    @ViewById(R.id.user_icon_background)
    protected ImageView userIconBackgroundImageView;

    @ViewById(R.id.user_icon_letter)
    protected TextView userIconTextView;

    /* infos view */
    @ViewById(R.id.username)
    protected TextView usernameTextView;

    @ViewById(R.id.firstname)
    protected TextView firstnameTextview;

    @ViewById(R.id.lastname)
    protected TextView lastnameTextview;

    @ViewById(R.id.gender)
    protected TextView genderTextview;

    @ViewById(R.id.interests)
    protected TextView interestsTextview;

    @ViewById(R.id.place)
    protected TextView placeTextview;

    /* action view */
    @ViewById(R.id.button_container)
    protected ViewGroup buttonContainer;

    @ViewById(R.id.send_private_message)
    protected TextView sendPrivateMessage;

    @ViewById(R.id.add_as_favorite)
    protected TextView addToFavoriteButton;

    @ViewById(R.id.favorite_progress)
    protected ProgressBar favoriteProgress;

    @ViewById(R.id.blacklist)
    protected TextView blacklistButton;

    @ViewById(R.id.blacklist_progress)
    protected ProgressBar blacklistProgress;

    /**
     * Null-checked in onReceptionCompleted because the inflated layout may not contain it.
     */
    @ViewById(R.id.name_container)
    protected View nameContainer;

    @ViewById(R.id.other_info_container)
    protected View otherInfoContainer;

    /**
     * Mirror of the relation stored in friendDao: it is reread on every profile result and flipped
     * only after a successful add or remove, and addAsFavorite uses it to pick the direction of
     * the toggle.
     */
    private boolean isContact = false;
    private boolean isBlacklisted = false;
    /**
     * Set once a header background has been shown; revealBackground, and showUserIconBackground on
     * Lollipop and later, return early while it is true. Nothing in this class clears it, so a
     * refresh does not replay the reveal.
     */
    private boolean isBackgroundUserIconLoaded = false;

    /**
     * Both listeners point back at this fragment once resetView has run; before that they are
     * null, so the click handlers skip the call and the list actions only restore their button.
     */
    private CheckLoginListener checkLoginListener;
    private SendPrivateMessageListener sendPrivateMessageListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = inflater.inflate(isBigView ? LAYOUT_BIG_RES_ID : LAYOUT_NORMAL_RES_ID, container, false);
        }

        return view;
    }

    @AfterViews
    protected void resetView() {
        checkLoginListener = this;
        sendPrivateMessageListener = this;

        swipeRefreshLayout.initColors();
        swipeRefreshLayout.setOnRefreshListener(this);

        if (user != null) {
            // Enqueued to the UI thread, so the visibility of the action row is settled after this
            // method returns rather than inside it.
            checkIsConnectedUserProfile();
            updateUserImage();
            usernameTextView.setText(user.getUsername());
            if (profileTitleTextView != null) {
                profileTitleTextView.setText(user.getUsername());
            }
            // onReceptionCompleted is queued on the UI thread, so even an immediate answer runs
            // after the spinner on the next line has been switched on, and its stop is not
            // overwritten.
            UserDataManager.getUserInfo(application, user.getUsername(), false, this);
            swipeRefreshLayout.setRefreshing(true);
        }

        // The screen is reported to analytics only when the host is an AufActivity.
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            GoogleAnalyticsHelper.sendScreen(application, "profile");
        }

    }

    @Click(R.id.send_private_message)
    protected void sendPrivateMessage() {
        if (sendPrivateMessageListener != null) {
            sendPrivateMessageListener.onSendPrivateMessageClicked(user);
        }
    }

    @Click(R.id.blacklist)
    protected void blacklistUser() {
        Log.e("AUFCOM", "BLACKLIST PRESSED");
        // Stays disabled until updateBlacklistButton re-enables it after a success, an error or a
        // refused login, so a second tap cannot start a second request.
        blacklistButton.setEnabled(false);
        swipeRefreshLayout.setRefreshing(true);
        // The direction of the toggle comes from isBlacklisted as last read from friendDao or set
        // by a successful call.
        if (isBlacklisted) {
            Log.e("AUFCOM", "removeFromBlacklist");
            removeFromBlacklist();
        } else {
            Log.e("AUFCOM", "addToBlacklist");
            addToBlacklist();
        }
    }

    @Click(R.id.add_as_favorite)
    protected void addAsFavorite() {
        // Same guard as the blacklist button: disabled until updateAddContactButton runs.
        addToFavoriteButton.setEnabled(false);
        swipeRefreshLayout.setRefreshing(true);
        if (isContact) {
            removeFromfavorite();
        } else {
            addToFavoriteList();
        }
    }

    /**
     * A tap on either the surrounding popup container or the close button dismisses the popup
     * through ProfileHelper, and only when the host is an AufActivity.
     */
    @Click({R.id.profile_popup_container, R.id.profile_popup_close_button})
    protected void closeProfilePopUp() {
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            ProfileHelper.closeLoginPopup((AufActivity) getActivity());
        }
    }

    private void updateUserImage() {
        // The check lowercases the address first, so a picture named NoPic.png also counts as no
        // picture and gets the generated letter icon.
        if (user.getUserImageUrl() == null || user.getUserImageUrl().toLowerCase().contains("nopic")) {
            // The returned color is reused for the header background so that icon and header
            // match.
            final int resColor = UserIconGenerator.initGenericUserIcon(getActivity(), userIconImageView, userIconTextView, user.getUsername());
            // The postponed enter transition can start right away, since the generic icon is drawn
            // synchronously.
            if (getActivity() != null && getActivity() instanceof ProfileActivity) {
                ((ProfileActivity) getActivity()).scheduleStartPostponedTransition(userIconImageView);
            }
            // On Lollipop and later a helper thread waits 500 ms and then asks for the circular
            // reveal; revealBackground is @UiThread, so the generated subclass moves that call
            // onto the main thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500L);
                            revealBackground(resColor);
                        } catch (InterruptedException e) {
                            // An interrupted wait falls back to the plain color with no animation.
                            userIconBackgroundImageView.setBackgroundColor(resColor);
                        }
                    }
                }).start();
            } else {
                userIconBackgroundImageView.setBackgroundColor(resColor);
                // Marks the header as done, as revealBackground does after it starts its
                // animation.
                isBackgroundUserIconLoaded = true;
            }
        } else {
            // A real picture replaces the letter placeholder.
            userIconTextView.setVisibility(View.GONE);
            // Memory caching lets a later displayImage for the same address, for example after a
            // refresh, be served from memory.
            DisplayImageOptions userImageDisplayer = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .build();
            ImageLoader.getInstance().displayImage(user.getUserImageUrl(), userIconImageView, userImageDisplayer, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // Without an image the postponed enter transition must still start, or the
                    // screen stays hidden.
                    if (getActivity() != null && getActivity() instanceof ProfileActivity) {
                        ((ProfileActivity) getActivity()).scheduleStartPostponedTransition(userIconImageView);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Replaces the square bitmap ImageLoader delivered with a rounded copy.
                    userIconImageView.setImageBitmap(BitmapHelper.getRoundedCornerBitmap(loadedImage));
                    if (getActivity() != null && getActivity() instanceof ProfileActivity) {
                        ((ProfileActivity) getActivity()).scheduleStartPostponedTransition(userIconImageView);
                    }

                    // A radius-4 blur of the same picture becomes the header;
                    // showUserIconBackground drops it on Lollipop and later when a header was
                    // already revealed.
                    Bitmap bluredImage = BitmapHelper.fastblur(getActivity(), loadedImage, 4);
                    showUserIconBackground(bluredImage);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    if (getActivity() != null && getActivity() instanceof ProfileActivity) {
                        ((ProfileActivity) getActivity()).scheduleStartPostponedTransition(userIconImageView);
                    }
                }
            });

        }
    }

    protected void addToFavoriteList() {
        // checkLogin both tests for a stored login and, when none exists, shows a prompt with a
        // login action; a false result goes to the else branch.
        if (checkLoginListener != null && checkLoginListener.checkLogin(getString(R.string.erreur_login_obligatoire_pour_ajout_contact))) {
            User connectedUser = LoginHelper.getUserStoredInfos(getActivity());
            // Both callbacks end in updateAddContactButton, which is @UiThread, so the button and
            // spinner are restored whatever thread the answer arrives on.
            UserDataManager.addContact(application, connectedUser, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    // The flag changes only on success; on failure it keeps its old value, so the
                    // restored button still shows the unchanged relation.
                    isContact = true;
                    updateAddContactButton();
                    AufAppMsg.showInfoText(getContext(), getView(), getString(R.string.ajout_contact_success));
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    updateAddContactButton();
                    AufAppMsg.showDefaultErrorText(getContext(), getView());
                }
            });
        } else {
            // No request was sent, so the button is restored at once instead of staying disabled.
            updateAddContactButton();
        }
    }

    protected void removeFromfavorite() {
        // Mirror of addToFavoriteList with the opposite call and flag value.
        if (checkLoginListener != null && checkLoginListener.checkLogin(getString(R.string.erreur_login_obligatoire_pour_retrait_contact))) {
            User connectedUser = LoginHelper.getUserStoredInfos(getActivity());
            UserDataManager.removeContact(application, connectedUser, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo ,DataSource dataSource) {
                    isContact = false;
                    updateAddContactButton();
                    AufAppMsg.showInfoText(getContext(), getView(), getString(R.string.supression_contact_success));
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    updateAddContactButton();
                    AufAppMsg.showDefaultErrorText(getContext(), getView());
                }
            });
        } else {
            updateAddContactButton();
        }
    }

    @UiThread
    protected void updateAddContactButton() {
        favoriteProgress.setVisibility(View.GONE);
        addToFavoriteButton.setVisibility(View.VISIBLE);

        // Relative compound drawables exist only from API 17, so older devices keep the layout's
        // icon and only the text changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addToFavoriteButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, isContact ? R.drawable.icon_suppression_contact_profil : R.drawable.icon_ajout_contact_profil, 0, 0);
        }
        addToFavoriteButton.setText(isContact ? R.string.retrait_contact : R.string.ajout_contact);
        addToFavoriteButton.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);
    }

    protected void addToBlacklist() {
        // Follows the same login gate, success-only flag change and button restore as
        // addToFavoriteList.
        if (checkLoginListener != null && checkLoginListener.checkLogin(getString(R.string.erreur_login_obligatoire_pour_blacklist))) {
            User connectedUser = LoginHelper.getUserStoredInfos(getActivity());
            UserDataManager.addToBlackList(application, connectedUser, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    isBlacklisted = true;
                    updateBlacklistButton();
                    AufAppMsg.showInfoText(getContext(), getView(), getString(R.string.ajout_blacklist_success));
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    updateBlacklistButton();
                    AufAppMsg.showDefaultErrorText(getContext(), getView());
                }
            });
        } else {
            updateBlacklistButton();
        }
    }

    protected void removeFromBlacklist() {
        if (checkLoginListener != null && checkLoginListener.checkLogin(getString(R.string.erreur_login_obligatoire_pour_deblacklist))) {
            User connectedUser = LoginHelper.getUserStoredInfos(getActivity());
            UserDataManager.removeFromBlackList(application, connectedUser, user, new ModelReceptionListener() {
                @Override
                public void onReceptionCompleted(Object receivedObject, SmartInfo smartInfo, DataSource dataSource) {
                    isBlacklisted = false;
                    updateBlacklistButton();
                    AufAppMsg.showInfoText(getContext(), getView(), getString(R.string.suppression_blacklist_success));
                }

                @Override
                public void onReceptionFailed(String error, DataSource dataSource) {
                    updateBlacklistButton();
                    AufAppMsg.showDefaultErrorText(getContext(), getView());
                }
            });
        } else {
            updateBlacklistButton();
        }
    }

    @UiThread
    protected void updateBlacklistButton() {
        blacklistProgress.setVisibility(View.GONE);
        blacklistButton.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            blacklistButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, isBlacklisted ? R.drawable.icon_supp_blacklist_profil : R.drawable.icon_blacklist_profil, 0, 0);
        }
        blacklistButton.setText(isBlacklisted ? R.string.retirer_de_la_blacklist : R.string.blacklister);
        blacklistButton.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);
    }

    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void checkIsConnectedUserProfile() {
        User connectedUser = LoginHelper.getUserStoredInfos(getActivity());
        // Two users count as the same when equals says so or when their usernames match ignoring
        // case, so UserA and usera hide the row. Without a stored login the row is always shown.
        if (connectedUser != null && (connectedUser.equals(user) || connectedUser.getUsername().toLowerCase().equals(user.getUsername().toLowerCase()))) {
            buttonContainer.setVisibility(View.GONE);
        } else {
            buttonContainer.setVisibility(View.VISIBLE);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showUserIconBackground(Bitmap bitmap) {
        // The circular reveal is used only on Lollipop and later and only while the view is
        // attached; otherwise the bitmap is set without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && userIconBackgroundImageView.isAttachedToWindow()) {
            if (isBackgroundUserIconLoaded) {
                return;
            }
            // Kept invisible until onAnimationStart, so the full bitmap is not shown before the
            // circle starts growing.
            userIconBackgroundImageView.setVisibility(View.INVISIBLE);
            userIconBackgroundImageView.setImageBitmap(bitmap);
            // get the center for the clipping circle
            int cx = (userIconBackgroundImageView.getLeft() + userIconBackgroundImageView.getRight()) / 2;
            // Example: a view spanning left 0, right 400, top 0, bottom 300 gives a center of 200,
            // 150.
            int cy = (userIconBackgroundImageView.getTop() + userIconBackgroundImageView.getBottom()) / 2;

            // get the final radius for the clipping circle
            int finalRadius = Math.max(userIconBackgroundImageView.getWidth(), userIconBackgroundImageView.getHeight());

            // create the animator for this view (the start radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(userIconBackgroundImageView, cx, cy, 0, finalRadius);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    userIconBackgroundImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // start() is called now, but the circle begins growing only after 500 ms.
            anim.setStartDelay(500L);
            // make the view visible and start the animation
            anim.start();
        } else {
            // This branch does not check the flag, so on older devices a later bitmap replaces the
            // current header.
            userIconBackgroundImageView.setImageBitmap(bitmap);
        }
        // Set in both branches, which blocks any further reveal on Lollipop and later.
        isBackgroundUserIconLoaded = true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void revealBackground(int colorResId) {
        // Runs 500 ms after the views were set up: a profile closed in the meantime has no views.
        if (isBackgroundUserIconLoaded || userIconBackgroundImageView == null) {
            return;
        }
        userIconBackgroundImageView.setVisibility(View.INVISIBLE);
        // colorResId is handed straight to ColorDrawable, so it carries the color value returned
        // by initGenericUserIcon. There is no start delay here because the calling thread has
        // already waited 500 ms.
        userIconBackgroundImageView.setImageDrawable(new ColorDrawable(colorResId));
        // get the center for the clipping circle
        int cx = (userIconBackgroundImageView.getLeft() + userIconBackgroundImageView.getRight()) / 2;
        int cy = (userIconBackgroundImageView.getTop() + userIconBackgroundImageView.getBottom()) / 2;

        // get the final radius for the clipping circle
        int finalRadius = Math.max(userIconBackgroundImageView.getWidth(), userIconBackgroundImageView.getHeight());

        // create the animator for this view (the start radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(userIconBackgroundImageView, cx, cy, 0, finalRadius);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                userIconBackgroundImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // make the view visible and start the animation
        anim.start();

        // From here on the blurred-photo path in showUserIconBackground returns early on Lollipop
        // and later.
        isBackgroundUserIconLoaded = true;
    }

    @Override
    protected Smart getSmartInfo() {
        return null;
    }

    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {

    }

    @UiThread
    @Override
    public void onReceptionCompleted(User receivedObject, DataSource dataSource) {
        try {
            // A null result or a detached fragment skips the field updates, but the spinner and
            // relation steps below still run with the argument user.
            if(receivedObject != null && !isDetached()){

                User user = receivedObject;

                // Later actions and the friendDao lookups below use this fetched record.
                this.user = user;

                // The image is reloaded only when the new address is non-empty; a record without
                // one keeps the avatar already shown.
                if (this.user.getUserImageUrl() != null && !this.user.getUserImageUrl().isEmpty()) {
                    updateUserImage();
                }

                if ((user.getLastName() != null && !user.getLastName().isEmpty())) {
                    // Fade-in example: setY to 100 px above the laid-out position leaves
                    // translationY at -100, and animating back to 0 slides the line down 100 px
                    // while alpha goes from 0 to 1 over 500 ms. It only plays when the line was
                    // not already visible, so a second result for the same field updates the text
                    // without replaying.
                    if (lastnameTextview.getVisibility() != View.VISIBLE) {
                        lastnameTextview.setVisibility(View.VISIBLE);
                        lastnameTextview.setAlpha(0);
                        lastnameTextview.setY(lastnameTextview.getY() - 100);
                        lastnameTextview.animate().alpha(1).translationY(0).setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator)).setDuration(500).start();
                    }
                } else {
                    lastnameTextview.setVisibility(View.GONE);
                }
                // The text is set even when the line is hidden. The last name goes through
                // Html.fromHtml, so markup in the format string or the value is rendered; the
                // other fields are shown as plain text.
                lastnameTextview.setText(Html.fromHtml(getString(R.string.nom_description, user.getLastName())));

                if ((user.getFirstName() != null && !user.getFirstName().isEmpty())) {
                    if (firstnameTextview.getVisibility() != View.VISIBLE) {
                        firstnameTextview.setVisibility(View.VISIBLE);
                        firstnameTextview.setAlpha(0);
                        firstnameTextview.setY(firstnameTextview.getY() - 100);
                        firstnameTextview.animate().alpha(1).translationY(0).setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator)).setDuration(500).start();
                    }
                } else {
                    firstnameTextview.setVisibility(View.GONE);
                }
                firstnameTextview.setText(getString(R.string.prenom_description, user.getFirstName()));

                if ((user.getGender() != null && !user.getGender().isEmpty())) {
                    if (genderTextview.getVisibility() != View.VISIBLE) {
                        genderTextview.setVisibility(View.VISIBLE);
                        genderTextview.setAlpha(0);
                        genderTextview.setY(genderTextview.getY() - 100);
                        genderTextview.animate().alpha(1).translationY(0).setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator)).setDuration(500).start();
                    }
                } else {
                    genderTextview.setVisibility(View.GONE);
                }
                genderTextview.setText(getString(R.string.sexe_description, user.getGender()));

                if ((user.getInterests() != null && !user.getInterests().isEmpty())) {
                    if (interestsTextview.getVisibility() != View.VISIBLE) {
                        interestsTextview.setVisibility(View.VISIBLE);
                        interestsTextview.setAlpha(0);
                        interestsTextview.setY(interestsTextview.getY() - 100);
                        interestsTextview.animate().alpha(1).translationY(0).setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator)).setDuration(500).start();
                    }
                } else {
                    interestsTextview.setVisibility(View.GONE);
                }
                interestsTextview.setText(getString(R.string.centres_d_interets_description, user.getInterests()));

                if ((user.getPlace() != null && !user.getPlace().isEmpty())) {
                    if (placeTextview.getVisibility() != View.VISIBLE) {
                        placeTextview.setVisibility(View.VISIBLE);
                        placeTextview.setAlpha(0);
                        placeTextview.setY(placeTextview.getY() - 100);
                        placeTextview.animate().alpha(1).translationY(0).setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator)).setDuration(500).start();
                    }
                } else {
                    placeTextview.setVisibility(View.GONE);
                }
                placeTextview.setText(getString(R.string.lieu_description, user.getPlace()));

                // The name block is hidden only when both first and last name are gone, and shown
                // in every other case.
                if (nameContainer != null && (firstnameTextview.getVisibility() == View.GONE && lastnameTextview.getVisibility() == View.GONE)) {
                    nameContainer.setVisibility(View.GONE);
                } else if (nameContainer != null ){
                    nameContainer.setVisibility(View.VISIBLE);
                }

                // This block depends only on place and gender; the interests line does not affect
                // its visibility.
                if (otherInfoContainer != null && (placeTextview.getVisibility() == View.GONE && genderTextview.getVisibility() == View.GONE)) {
                    otherInfoContainer.setVisibility(View.GONE);
                } else if (otherInfoContainer != null )  {
                    otherInfoContainer.setVisibility(View.VISIBLE);
                }

            }

            // Only a WEB result stops the spinner and disables pull-to-refresh; a result from any
            // other source leaves the spinner turning.
            if (dataSource == DataSource.WEB) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
            }

            // The relation flags are reread from the local friendDao on every result, overwriting
            // values set by earlier toggles; without a stored login they keep their previous
            // values.
            User connectedUser = LoginHelper.getUserStoredInfos(getActivity());
            if (connectedUser != null) {
                isContact = application.friendDao.isContact(connectedUser, user);
                isBlacklisted = application.friendDao.isBlackListed(connectedUser, user);
            }
            // Runs even for a null result, so both buttons leave their disabled, loading state.
            updateAddContactButton();
            updateBlacklistButton();

        } catch (Exception e) {
            // Logged at debug level and swallowed, so views not yet updated keep their previous
            // state.
            Log.d("AUFCOM", "Error while retrieving contact relation with the connected user", e);
        }
    }

    @Override
    public void onReceptionFailed(String error, DataSource dataSource) {
        if (dataSource == DataSource.WEB) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    public void onRefresh() {
        resetView();
    }

    @Override
    public boolean checkLogin(String message) {
        boolean isLoggedIn = false;
        if (getActivity() != null) {
            User connectedUser = LoginHelper.getUserStoredInfos(getActivity());
            if (connectedUser == null) {
                AufAppMsg.showActionText(getContext(), getView(), message, getString(R.string.se_connecter), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLogin();
                    }
                });
            } else {
                isLoggedIn = true;
            }
        }
        return isLoggedIn;
    }

    private void showLogin() {
        // Reached only from the login actions of the prompts in checkLogin and
        // onSendPrivateMessageClicked.
        LoginHelper.showLoginPopup((AufActivity) getActivity(), true);
    }

    @Override
    public void onSendPrivateMessageClicked(final User recipient) {
        if (!LoginHelper.isUserLoggedIn(getActivity())) {
            AufAppMsg.showActionText(getContext(),
                    getView(),
                    getString(R.string.erreur_login_obligatoire_pour_post_private_message),
                    getString(R.string.se_connecter),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLogin();
                        }
                    }
            );
        } else if (getActivity() != null && getActivity() instanceof AufActivity) {
            PrivateMessageHelper.showCreatePrivateMessagePopup((AufActivity) getActivity(), recipient);
        }
    }
}
