/*
 * Runs the forum screen where a user starts a new discussion: pick a forum, enter a title and a
 * message, and optionally attach a photo. After the views are bound, resetView fetches the forum
 * list into the spinner and wires focus, key and click handlers that open the emoji keyboard. The
 * keyboard's photo button launches a photo picker for a result, and onActivityResult shows the
 * chosen photo. The publish menu item runs createDiscussion, which validates the input, locks the
 * form, and posts the thread. Both reception callbacks unlock the form, and a successful post is
 * passed on to the hosting activity.
 */
package com.calvifen.community.controller.forum;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.PhotoForumPostActivity_;
import com.calvifen.community.controller.emoji.EmojiKeyboard;
import com.calvifen.community.controller.forum.adapter.ForumSpinnerAdapter;
import com.calvifen.community.controller.forum.listener.OnPhotoSelectedListener;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.smart.AASmartPapFragment;
import com.calvifen.community.helper.smart.Smart;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.helper.view.EmojiHelper;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.ForumDataManager;
import com.calvifen.community.model.datamanager.ThreadDataManager;
import com.calvifen.community.model.entity.Forum;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Also acts as the listener for the thread-creation request and for the emoji keyboard's photo
 * button. That is why `this` is passed both to ThreadDataManager.createThread and to
 * EmojiKeyboard.setOnPhotoButtonClickListener.
 */
@EFragment(R.layout.fragment_create_discussion)
public class CreateDiscussionFragment extends AASmartPapFragment implements ModelPhpReceptionListener<com.calvifen.community.model.entity.Thread>, EmojiKeyboard.OnPhotoButtonClickListener {

    /**
     * Implemented by the hosting context and picked up in onAttach. It receives the thread that
     * the server returned after a successful post.
     */
    public interface ThreadCreationListener {
        void onThreadCreated(com.calvifen.community.model.entity.Thread createdThread);
    }

    /**
     * Request code that links onPhotoButtonClicked's startForResult call to the matching branch of
     * onActivityResult.
     */
    private static final int POST_PHOTO_REQUEST = 1592;
    /**
     * Duration in milliseconds of the slide-out animation used when the linked photo is removed.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * True while the forum list is loading or a thread is being posted. onCreateOptionsMenu reads
     * it to disable the publish item, so each change is followed by a menu invalidation where the
     * code performs one.
     */
    private boolean isLoading;
    private ThreadCreationListener threadCreationListener;
    private OnPhotoSelectedListener onPhotoSelectedListener;
    private ForumSpinnerAdapter forumAdapter;
    /**
     * Created on the first publish and then reused. It is shown indefinitely until one of the
     * reception callbacks dismisses it.
     */
    private Snackbar loadingSnackbar;

    @App
    protected AufApplication application;

    /**
     * Forum to preselect, read from the "forum_key" argument. After that it tracks the spinner's
     * current choice and is null when nothing is selected, which blocks publishing.
     */
    @FragmentArg("forum_key")
    protected Forum forum;

    /**
     * Photo attached to the discussion. It can arrive as an argument, come from the photo picker,
     * or be cleared by removeLinkedPhoto.
     */
    @FragmentArg
    protected Photo linkedPhoto;

    @ViewById(R.id.form_containe)
    protected LinearLayout formContainer;

    @ViewById(R.id.progressBarForumList)
    protected ProgressBar progressBarForumList;

    @ViewById(R.id.forum_spinner)
    protected Spinner forumSpinner;

    @ViewById(R.id.text_edittext)
    protected EditText textEditText;

    @ViewById(R.id.border_text)
    protected View borderTextView;

    @ViewById(R.id.title_edittext)
    protected EditText titleEditText;

    @ViewById(R.id.border_title)
    protected View borderTitleView;

    @ViewById(R.id.linked_photo_container)
    protected View linkedPhotoContainer;

    @ViewById(R.id.linked_photo_title_textview)
    protected TextView linkedPhotoTitleTextView;

    @ViewById(R.id.linked_photo_description_textview)
    protected TextView linkedPhotoDescriptionTextView;

    @ViewById(R.id.linked_photo_imageview)
    protected ImageView linkedPhotoImageView;

    @OptionsMenuItem(R.id.menu_discussion_create)
    protected MenuItem discussionCreateMenu;

    /**
     * Title and message handed in through the setters, possibly before the views exist. resetView
     * copies them into the edit texts once the views are bound.
     */
    protected Editable titleContent;

    protected Editable textContent;

    /**
     * Accepts a result only for POST_PHOTO_REQUEST with RESULT_OK and a "photo_key" extra that is
     * a Photo. Cancelled pickers and results of any other type are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == POST_PHOTO_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("photo_key")) {
                    Serializable photoObj = data.getSerializableExtra("photo_key");
                    Log.i("AUFCOM", "Photo added to thread = " + photoObj);
                    if (photoObj instanceof Photo) {
                        Photo photo = (Photo) photoObj;
                        updateViewWithLinkedImage(photo);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to analytics only when the host is an AufActivity, because only that
        // type offers the screen setter.
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity) getActivity()).setGoogleAnalyticsScreen("discussion_creation");
            ((AufActivity) getActivity()).loadGoogleAnalytics();
        }

        loadSmartAd(getSmartInfo());
    }

    /**
     * Runs after the views are injected, so every view field used below is already bound. It may
     * run again if the view is recreated, which is why restored content is reapplied at the end.
     */
    @AfterViews
    protected void resetView() {
        setHasOptionsMenu(true);

        // Keeps the forum field in step with the spinner. Because of this, a forum the user picks
        // replaces the one passed in as an argument.
        forumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                GoogleAnalyticsHelper.sendEvent(application, "discussion_creation_action", "select_forum", "discussion_creation");
                forum = forumAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                forum = null;
            }
        });

        // Marks the screen as loading until updateForumList or the failure callback clears the
        // flag.
        isLoading = true;
        updateProgressBarVisibility();

        if (progressBarForumList != null) {
            progressBarForumList.setVisibility(View.VISIBLE);
        }

        // Fetches the forums asynchronously. On success, updateForumList fills the spinner on the
        // UI thread; on failure, an error is shown and the spinner stays empty.
        ForumDataManager.getListForum(application, new ModelPhpReceptionListener<List<Forum>>() {
            @Override
            public void onLinkInfoReady(LinkInfo linkInfo) {

            }

            @Override
            public void onReceptionCompleted(List<Forum> receivedObject, DataSource dataSource) {
                updateForumList(receivedObject);
                if (progressBarForumList != null) {
                    progressBarForumList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceptionFailed(String error, DataSource dataSource) {
                // Clears loading so that a later menu rebuild does not keep the publish item
                // disabled.
                isLoading = false;
                AufAppMsg.showDefaultErrorText(getContext(), getView());
                updateProgressBarVisibility();
                if (progressBarForumList != null) {
                    progressBarForumList.setVisibility(View.GONE);
                }
            }
        });

        // Highlights the title border while it has focus. The delayed post opens the emoji
        // keyboard about half a second after focus is gained and re-registers this fragment for
        // the photo button.
        titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (borderTitleView != null) {
                    if(hasFocus){
                        borderTitleView.setBackgroundResource(R.drawable.edittext_bordered_purple_background);

                        // The 500 ms delay queues the keyboard switch on the view's handler rather
                        // than running it inside the focus callback.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EmojiKeyboard.showKeyboard(getActivity(), textEditText, false, R.id.emoji_keyboard_container, R.id.main_container);
                                EmojiKeyboard.setOnPhotoButtonClickListener(CreateDiscussionFragment.this);

                            }
                        }, 500);
                    }else if(borderTitleView != null){
                        borderTitleView.setBackgroundResource(R.drawable.edittext_bordered_background);
                    }
                }
            }
        });

        // Enter in the title moves the focus to the message field
        titleEditText.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                // Only ACTION_DOWN is handled, so a single Enter press moves focus once instead of
                // also reacting to the key-up.
                if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    titleEditText.clearFocus();
                    textEditText.requestFocus();
                    return true;
                }
                return false;
            }
        });

        // Mirrors the title handler for the message field, using its own border view.
        textEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    borderTextView.setBackgroundResource(R.drawable.edittext_bordered_purple_background);

                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EmojiKeyboard.showKeyboard(getActivity(), textEditText, false, R.id.emoji_keyboard_container, R.id.main_container);
                            EmojiKeyboard.setOnPhotoButtonClickListener(CreateDiscussionFragment.this);
                        }
                    }, 500);
                } else if (borderTextView != null) {
                    borderTextView.setBackgroundResource(R.drawable.edittext_bordered_background);
                }
            }
        });

        // Pressing the IME Done action drops focus from the message field. This makes its focus
        // listener restore the plain border.
        textEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView editText, int action, KeyEvent keyEvent) {
                if(action == EditorInfo.IME_ACTION_DONE) {
                    textEditText.clearFocus();
                    return true;
                }
                return false;
            }
        });

        // Clicking a field that already has focus triggers no focus change. These click handlers
        // reopen the emoji keyboard in that case.
        textEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EmojiKeyboard.showKeyboard(getActivity(), textEditText, false, R.id.emoji_keyboard_container, R.id.main_container);
                        EmojiKeyboard.setOnPhotoButtonClickListener(CreateDiscussionFragment.this);
                    }
                }, 500);
            }
        });

        titleEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EmojiKeyboard.showKeyboard(getActivity(), titleEditText, false, R.id.emoji_keyboard_container, R.id.main_container);
                        EmojiKeyboard.setOnPhotoButtonClickListener(CreateDiscussionFragment.this);
                    }
                }, 500);
            }
        });

        // A photo passed as an argument is rendered here because the image and text views exist
        // only after injection.
        if(linkedPhoto != null){
            updateViewWithLinkedImage(linkedPhoto);
        }

        if(titleContent != null){
            titleEditText.setText(titleContent);
        }

        if(textContent != null && getActivity() != null){
            textEditText.setText(textContent);
        }

        // The leading space is added in front of the localized title string.
        getActivity().setTitle(" " + getString(R.string.lancer_une_discussion));
    }

    /**
     * Takes both listeners from the hosting context when it implements them. Otherwise they stay
     * null and the related callbacks are skipped, and a warning is logged.
     */
    @Override
    public void onAttach(Context context) {
        if (context instanceof ThreadCreationListener) {
            Log.i("AUFCOM", "ThreadCreationListener set");
            threadCreationListener = (ThreadCreationListener) context;
        } else {
            Log.w("AUFCOM", "No DiscussionCreationListener set. Possible bad behaviour");
        }

        if(context instanceof OnPhotoSelectedListener){
            Log.i("AUFCOM", "OnPhotoSelectedListener set");
            onPhotoSelectedListener = (OnPhotoSelectedListener) context;
        }else{
            Log.w("AUFCOM", "No OnPhotoSelectedListener set. Possible bad behaviour");
        }

        super.onAttach(context);
    }

    /**
     * The create item uses a custom action view, and a click on an action view does not reach the
     * options-item handler by itself. The click listener below forwards it through
     * performIdentifierAction so that createDiscussion runs.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.creation_discussion_menu, menu);

        final Menu m = menu;
        final MenuItem item = menu.findItem(R.id.menu_discussion_create);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m.performIdentifierAction(item.getItemId(), 0);
            }
        });

        // The enabled state is decided only here, so changes to isLoading take effect on the next
        // menu rebuild.
        item.setEnabled(!isLoading);
    }



    /**
     * Hides both keyboards before validating so that the error or loading message is visible.
     */
    @OptionsItem(R.id.menu_discussion_create)
    protected boolean createDiscussion(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
        EmojiKeyboard.hideKeyboard(getActivity(), R.id.emoji_keyboard_container);
        GoogleAnalyticsHelper.sendEvent(application, "discussion_creation_action", "publish", "discussion_feed");

        // Failure reasons are appended one per line after a common header, so every missing field
        // is reported at once. For example, with no forum and an empty title, the message is the
        // header, then the forum line, then the title line.
        String errorMessage = getString(R.string.impossible_de_creer_discussion);
        boolean isValid = true;

        if(forum == null){
            errorMessage += "\n"+ getString(R.string.veullez_selectionner_sous_categorie);
            isValid = false;
        }

        // Emoji tags are converted to their web form before the emptiness checks, so a title made
        // only of emoji still counts as non-empty if its web tag is non-empty.
        final String title =  EmojiHelper.getInstance(getActivity()).replaceLocalTagWithWebTag(titleEditText.getText());
        final String text =  EmojiHelper.getInstance(getActivity()).replaceLocalTagWithWebTag(textEditText.getText());

        if(title.isEmpty()){
            errorMessage += "\n"+ getString(R.string.veuillez_entrer_un_titre);
            isValid = false;
        }

        if(text.isEmpty()){
            errorMessage += "\n" + getString(R.string.veuillez_entrer_un_message);
            isValid = false;
        }

        if(!isValid){
            AufAppMsg.showErrorText(getContext(), getView(), errorMessage);
        }else{
            // The user is sent only when logged in and the country is not temporary. In every
            // other case createThread receives null.
            User userTemp = null;
            if (LoginHelper.isUserLoggedIn(getContext()) && !CountryHelper.getInstance().isTemporaryCountry()) {
                userTemp = LoginHelper.getUserStoredInfos(getActivity());
            }
            final User user = userTemp;

            // Disables the publish item while the thread is posted, so a second tap does not
            // create a second thread.
            isLoading = true;
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }

            titleEditText.setEnabled(false);
            forumSpinner.setEnabled(false);
            textEditText.setEnabled(false);

            // With a linked photo, the full image at getUrlImage is first loaded into a Bitmap,
            // and the thread is created only after loading completes. Without one, creation starts
            // at once with a null bitmap.
            if(linkedPhoto != null){
                ImageLoader.getInstance().loadImage(linkedPhoto.getUrlImage(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed or cancelled image load goes through the same path as a failed
                        // post. That path dismisses the snackbar, re-enables the form, and shows
                        // the default error.
                        onReceptionFailed(null, null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
                        ThreadDataManager.createThread(getContext(), user, forum, title, text, loadedImage, CreateDiscussionFragment.this);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        onReceptionFailed(null, null);
                    }
                });
            }else{
                ThreadDataManager.createThread(getContext(), user, forum, title, text, null, CreateDiscussionFragment.this);
            }

            // The loading snackbar is shown in both the photo and no-photo paths, right after the
            // request is started.
            if(loadingSnackbar == null){
                loadingSnackbar = Snackbar.make(textEditText, R.string.chargement, Snackbar.LENGTH_INDEFINITE);
            }
            loadingSnackbar.show();
        }

        return true;
    }


    /**
     * Called from the emoji keyboard's photo button. The picker's answer comes back through
     * onActivityResult under POST_PHOTO_REQUEST.
     */
    @Override
    public void onPhotoButtonClicked() {
        PhotoForumPostActivity_.intent(this).startForResult(POST_PHOTO_REQUEST);
    }

    /**
     * The delete button is disabled during the animation so that repeated taps cannot start
     * overlapping animations.
     */
    @Click(R.id.linked_photo_delete_button)
    protected void removeLinkedPhoto(final View clickedView){
        final float initX = linkedPhotoContainer.getX();
        clickedView.setEnabled(false);
        // Slides the container to the right by its own measured width while fading it out. For
        // example, at x = 16 with width 600, it moves to x = 616 over 300 ms.
        linkedPhotoContainer.animate().x(linkedPhotoContainer.getMeasuredWidth() + initX)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(ANIMATION_DURATION)
                .alpha(0f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Resetting alpha and x after hiding the container lets
                        // updateViewWithLinkedImage show it again in its original place.
                        linkedPhoto = null;
                        if(linkedPhotoContainer != null){
                            linkedPhotoContainer.setVisibility(View.GONE);
                            linkedPhotoContainer.setAlpha(1f);
                            linkedPhotoContainer.setX(initX);
                        }
                        if(clickedView != null){
                            clickedView.setEnabled(true);
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // If the animation is cancelled, the photo is still dropped and the
                        // container hidden, but the position and alpha stay as they were at the
                        // moment of cancellation.
                        linkedPhoto = null;

                        if(linkedPhotoContainer != null && clickedView != null){
                            linkedPhotoContainer.setVisibility(View.GONE);
                            clickedView.setEnabled(true);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
        // The listener is told about the removal right away, not when the animation ends.
        if(onPhotoSelectedListener != null){
            onPhotoSelectedListener.onRemovePhoto();
        }
    }

    public EditText getTextEditText() {
        return textEditText;
    }

    /**
     * Stores the message for resetView to apply when the views are bound. If the view already
     * exists, the content is also set as its tag.
     */
    public void setTextEditText(Editable textContent) {
        this.textContent = textContent;
        if(textEditText != null){
            textEditText.setTag(textContent);
        }
    }

    public EditText getTitleEditText() {
        return titleEditText;
    }

    /**
     * Stores the title for resetView to apply when the views are bound.
     */
    public void setTitleEditText(Editable titleContent) {
        this.titleContent = titleContent;
        if(textEditText != null){
            titleEditText.setTag(titleContent);
        }
    }

    /**
     * Posted to the UI thread, so it can be called from onActivityResult or resetView. It records
     * the photo, fills the preview, and notifies the photo listener.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void updateViewWithLinkedImage(Photo photo){
        linkedPhoto = photo;

        // Tablets load the main image and size the preview from it. Other devices show only the
        // thumbnail.
        if(getResources().getBoolean(R.bool.is_tablet)){
            ImageLoader.getInstance().displayImage(linkedPhoto.getImageMain(), linkedPhotoImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Uses the view's measured width, so the view needs to have been laid out by
                    // the time the bitmap arrives.
                    float widthImageView = linkedPhotoImageView.getMeasuredWidth();
                    if(loadedImage != null){
                        float heightImage = loadedImage.getHeight();
                        float widthImage = loadedImage.getWidth();
                        float ratio = 1f;
                        // Only narrower images are scaled up, and wider ones keep their own
                        // height. For example, a 400x300 image in an 800-wide view gives ratio 2
                        // and a minimum height of 600, while a 1000x300 image gives 300.
                        if(widthImage < widthImageView){
                            ratio = widthImageView / widthImage;
                        }
                        linkedPhotoImageView.setMinimumHeight((int) (heightImage * ratio));
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }else{
            ImageLoader.getInstance().displayImage(linkedPhoto.getImageThumb(), linkedPhotoImageView);
        }


        linkedPhotoTitleTextView.setText(linkedPhoto.getTitle());

        // The photo text is rendered as HTML markup, not shown as raw text.
        Spanned spanned = Html.fromHtml(linkedPhoto.getText());
        linkedPhotoDescriptionTextView.setText(spanned);

        if(linkedPhotoContainer != null){
            linkedPhotoContainer.setVisibility(View.VISIBLE);
        }

        // Reports every photo shown here, whether it came from the arguments or from the picker.
        if(onPhotoSelectedListener != null){
            onPhotoSelectedListener.onPhotoSelected(photo);
        }

    }

    /**
     * Builds a new adapter on each call, so earlier entries are never carried over.
     */
    @UiThread
    protected void updateForumList(List<Forum> forumList) {
        forumAdapter = new ForumSpinnerAdapter(getActivity());

        // Stays at 0 when the preselected forum is not in the list. If it matches more than one
        // entry, the last match wins.
        int selectedPosition = 0;

        if(forumList != null){
            int i = 0;
            for(Forum f : forumList){
                forumAdapter.add(f);
                if(f.equals(forum)){
                    selectedPosition = i;
                }
                i++;
            }

            // The spinner gets an adapter and is enabled only when a list was received. A null
            // list leaves it as it was.
            forumSpinner.setAdapter(forumAdapter);
            forumSpinner.setSelection(selectedPosition);
            forumSpinner.setEnabled(true);
        }
        // Loading ends whether or not a list arrived.
        isLoading = false;

        if (progressBarForumList != null) {
            progressBarForumList.setVisibility(View.GONE);
        }
    }

    @UiThread
    protected void updateProgressBarVisibility() {

    }

    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {

    }

    /**
     * Runs on the UI thread, because the request may answer from another thread. It undoes the
     * lock set in createDiscussion before handing the thread to the host.
     */
    @Override
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    public void onReceptionCompleted(com.calvifen.community.model.entity.Thread receivedObject, DataSource dataSource) {
        isLoading = false;
        if (loadingSnackbar != null) {
            loadingSnackbar.dismiss();
        }

        AufAppMsg.showInfoText(getContext(), getView(), getString(R.string.post_discussion_succes));

        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }

        // Re-enables the inputs that createDiscussion disabled, in the same order.
        titleEditText.setEnabled(true);
        forumSpinner.setEnabled(true);
        textEditText.setEnabled(true);

        // The host decides what happens after creation. Without a listener, the form stays on
        // screen with its content.
        if (threadCreationListener != null) {
            threadCreationListener.onThreadCreated(receivedObject);
        }

    }

    /**
     * Shared by server failures and failed photo loads. The arguments are ignored, so null for
     * both is accepted.
     */
    @Override
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    public void onReceptionFailed(String error, DataSource dataSource) {
        isLoading = false;
        if (loadingSnackbar != null) {
            loadingSnackbar.dismiss();
        }

        AufAppMsg.showDefaultErrorText(getContext(), getView());

        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }

        // Re-enables the form so the user can correct the input and publish again.
        titleEditText.setEnabled(true);
        forumSpinner.setEnabled(true);
        textEditText.setEnabled(true);
    }

    /**
     * Supplies the ad description that onResume passes to loadSmartAd. Here it is null.
     */
    @Override
    protected Smart getSmartInfo() {
        return null;
    }
}
