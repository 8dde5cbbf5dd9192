/*
 * Hosts the fragment for writing a reply to a discussion thread, and keeps the draft text and
 * chosen photo through a rotation. Each view reset builds a new fragment from the thread and
 * response extras plus the retained photo and text, and swaps it into the main container. onPause
 * copies the editor's text into the retained field before the activity can be recreated. The photo
 * callbacks update the retained photo. When a post completes, the activity returns the response as
 * its result under "Response" and finishes.
 */
package com.calvifen.community.controller.forum;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.calvifen.community.controller.forum.listener.AddResponseListener;
import com.calvifen.community.controller.forum.listener.OnPhotoSelectedListener;
import com.calvifen.community.controller.menu.MenuItemEnum;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.Response;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Activité qui permet l'ajout d'un message à un fil de discussion.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_answer_redaction)
public class AnswerRedactionActivity extends AufActivity implements AddResponseListener, OnPhotoSelectedListener {

    private static final int CONTAINER_ID = R.id.main_container;

    @Extra protected Response response;
    @Extra protected com.calvifen.community.model.entity.Thread thread;
    @NonConfigurationInstance protected Photo selectedPhoto; // On réinitialise la photo en cas de rotation
    @NonConfigurationInstance protected Editable textContent; // On réinitialise le texte en cas de rotation

    @ViewById(R.id.main_container) protected FrameLayout container;

    @App protected AufApplication application;
    /**
     * Null until the first resetView that finds the container; it is then replaced by a new
     * instance on every later reset.
     */
    protected AnswerRedactionFragment answerRedactionFragment;

	@Override
	@AfterViews
	public void resetView() {
        super.resetView();
        setDisplayArrow(true);
        // If the container is not bound, no fragment is built, and onPause keeps whatever text was
        // saved before.
        if (null != container) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            answerRedactionFragment = AnswerRedactionFragment_.builder().thread(thread)
                    .response(response).linkedPhoto(selectedPhoto).build();
            // The saved text goes straight to the new fragment rather than through the builder, so
            // the draft survives a rotation.
            answerRedactionFragment.setTextEditText(textContent);
            // replace rather than add, so a repeated resetView swaps the old fragment out instead
            // of stacking a second one in the container.
            fragmentTransaction.replace(CONTAINER_ID, answerRedactionFragment);
            fragmentTransaction.commit();
        }
        initActionBar();
	}

    @Override
    protected void onPause() {
        if (null != answerRedactionFragment) {
            // onPause runs before the activity is torn down on rotation, so the text read here is
            // what the next resetView hands back.
            textContent = answerRedactionFragment.getTextEditText().getText();
        }
        super.onPause();
    }

    /**
     * Initialisation de l'ActionBar.
     */
    public void initActionBar() {
        final ActionBar bar = getSupportActionBar();
        if (null != bar) {
            bar.setDisplayShowTitleEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayUseLogoEnabled(true);
            if (null != thread) {
                // The thread title is shown with a leading space.
                setTitle(" " + thread.getTitle());
            }
        }
    }

    @OptionsItem(android.R.id.home)
    protected boolean activeSendButton(MenuItem item){
        // The Up arrow goes through onBackPressed, so it closes the emoji keyboard before leaving
        // the screen.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open emoji keyboard first; only a second press with the keyboard hidden
        // leaves the activity.
        if (EmojiKeyboard.isKeyboardVisible(this)) {
            EmojiKeyboard.hideKeyboard(this, R.id.emoji_keyboard_container);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @UiThread
    public void onAddResponseCompleted(Response response) {
        // The application context is used because the activity finishes right after showing the
        // message.
        AufAppMsg.showInfoText(getApplicationContext(), container, getString(R.string.message_poste_succes));
        Intent result = new Intent();
        result.putExtra("Response", response);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public MenuItemEnum getMenuItemEnum() {
        return MenuItemEnum.SEE_ALL_FORUMS;
    }

    @Override
    public void onPhotoSelected(Photo photo) {
        // Kept in the retained field so that the next fragment rebuild gets it back as its linked
        // photo.
        selectedPhoto = photo;
    }

    @Override
    public void onRemovePhoto() {
        selectedPhoto = null;
    }
}
