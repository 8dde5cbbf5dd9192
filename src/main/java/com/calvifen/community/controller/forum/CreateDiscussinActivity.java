/*
 * Shows a screen for starting a discussion in a forum by hosting a CreateDiscussionFragment in the
 * main container. Each resetView, run after views are bound, builds a new fragment from the forum,
 * the selected photo and the title and text saved in onPause. The photo and both texts are kept
 * across configuration changes, and the photo callbacks update it. When a thread is created the
 * response screen opens for it and this screen closes.
 */
package com.calvifen.community.controller.forum;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.emoji.EmojiKeyboard;
import com.calvifen.community.controller.forum.listener.OnPhotoSelectedListener;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.controller.response.ResponseActivity_;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.Photo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_create_discussion)
public class CreateDiscussinActivity extends AufActivity implements CreateDiscussionFragment.ThreadCreationListener, OnPhotoSelectedListener {

    @App
    protected AufApplication application;

    @Extra
    protected Forum forum;
    protected CreateDiscussionFragment fragment;

    @NonConfigurationInstance
    protected Photo selectedPhoto;

    @NonConfigurationInstance
    protected Editable titleContent;

    @NonConfigurationInstance
    protected Editable textContent;

    @ViewById(R.id.main_container)
    protected FrameLayout container;

    private static final int CONTAINER_ID = R.id.main_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state keeps the superclass from restoring the old
        // fragment, so resetView's new fragment is the only one in the container.
        super.onCreate(null);
    }

    @Override
    protected void onPause() {
        // The fragment is null when resetView found no container.
        if (fragment != null) {
            // The current title and text are kept so that resetView can pass them to the next
            // fragment after a configuration change.
            titleContent = fragment.getTitleEditText().getText();
            textContent = fragment.getTextEditText().getText();
        }
        super.onPause();
    }

    @Override
    @AfterViews
    public void resetView() {
        super.resetView();

        setDisplayArrow(true);
        if (container != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The photo comes from earlier selection callbacks or, after a configuration change,
            // from the previous instance.
            fragment = CreateDiscussionFragment_.builder()
                    .forum(forum)
                    .linkedPhoto(selectedPhoto)
                    .build();

            // The saved texts are handed over before the transaction is committed; both are null
            // on a first launch.
            fragment.setTextEditText(textContent);
            fragment.setTitleEditText(titleContent);

            // replace removes any fragment already in the container before adding this one.
            fragmentTransaction.replace(CONTAINER_ID, fragment);
            fragmentTransaction.commit();

            setTitle(" " + getString(R.string.lancer_une_discussion));
            initActionBar();
        }
    }

    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
        }

        setTitle(" " + getString(R.string.lancer_une_discussion));
    }

    /**
     * The up arrow is mapped here and behaves like the back button.
     */
    @OptionsItem(android.R.id.home)
    protected boolean activeSendButton(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // A back press first closes a visible emoji keyboard; only a press with no keyboard shown
        // leaves the screen.
        if (EmojiKeyboard.isKeyboardVisible(this)) {
            EmojiKeyboard.hideKeyboard(this, R.id.emoji_keyboard_container);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @UiThread
    public void onThreadCreated(com.calvifen.community.model.entity.Thread thread) {
        // The new thread opens in the response screen, and finish removes the creation screen so
        // that going back skips it.
        ResponseActivity_.intent(this).thread(thread).start();
        finish();
    }

    @Override
    public MenuItemEnum getMenuItemEnum() {
        return MenuItemEnum.SEE_ALL_FORUMS;
    }

    @Override
    public void onPhotoSelected(Photo photo) {
        // The photo is only remembered here; it reaches a fragment on the next resetView.
        selectedPhoto = photo;
    }

    @Override
    public void onRemovePhoto() {
        selectedPhoto = null;
    }
}
