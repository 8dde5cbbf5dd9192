/*
 * Lets the user write a reply to a forum response, which is quoted above the input, and optionally
 * attach a photo picked in a separate activity. resetView fills the quoted preview, cut to 200
 * characters and expandable by a tap, wires the emoji keyboard and restores any saved text and
 * linked photo. The send item hides the keyboards, disables input and posts through
 * ThreadDataManager, either at once or after downloading the linked photo's bitmap. The result
 * comes back through onReceptionCompleted or onReceptionFailed, which re-enable input and dismiss
 * the loading snackbar. Photo choices flow from onActivityResult into updateViewWithLinkedImage,
 * and the host activity's listeners hear of photo changes and successful posts.
 */
package com.calvifen.community.controller.forum;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.common.appirater.Appirater;
import com.calvifen.common.appirater.BuildEnum;
import com.calvifen.community.AufApplication;
import com.calvifen.community.R;
import com.calvifen.community.controller.AufActivity;
import com.calvifen.community.controller.album.PhotoForumPostActivity_;
import com.calvifen.community.controller.emoji.EmojiKeyboard;
import com.calvifen.community.controller.forum.listener.AddResponseListener;
import com.calvifen.community.controller.forum.listener.OnPhotoSelectedListener;
import com.calvifen.community.helper.CountryHelper;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.helper.googleanalytics.GoogleAnalyticsHelper;
import com.calvifen.community.helper.view.AufAppMsg;
import com.calvifen.community.helper.view.DimensionHelper;
import com.calvifen.community.helper.view.EmojiHelper;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.ThreadDataManager;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Photo;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.model.entity.SmartInfo;
import com.calvifen.community.model.entity.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;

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
 * Fragment used to write and post an answer to a forum response, optionally with a linked photo.
 */
@EFragment(R.layout.fragment_answer_redaction)
public class AnswerRedactionFragment extends Fragment implements ModelPhpReceptionListener<Response>, EmojiKeyboard.OnPhotoButtonClickListener {

    /**
     * Duration in milliseconds shared by the photo slide-out and by the preview expand and
     * collapse animations.
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * Request code passed to PhotoForumPostActivity_ and matched in onActivityResult to recognise
     * its result.
     */
    private static final int POST_PHOTO_REQUEST = 1105;

    /**
     * The response being answered, sent to postAnswer as the parent; when it is null, resetView
     * only logs and wires nothing.
     */
    @FragmentArg
    protected Response response;

    /**
     * Thread the answer is posted to; sending and opening the photo picker both refuse to go ahead
     * when it is null.
     */
    @FragmentArg
    protected com.calvifen.community.model.entity.Thread thread;

    /**
     * Photo attached to the answer, set from the arguments or from onActivityResult and cleared by
     * removeLinkedPhoto; when it is non-null, sending downloads its image before posting.
     */
    @FragmentArg
    protected Photo linkedPhoto;

    @App
    protected AufApplication application;

    @ViewById(R.id.response_container)
    protected View previousResponseContainer;
    @ViewById(R.id.response_content)
    protected TextView previsouResponseContent;
    /**
     * Holds the full message off screen only so its measured height can give expandedHeight; it is
     * set to GONE once measured.
     */
    @ViewById(R.id.response_content_hidden)
    protected TextView previsouResponseContentHidden;
    @ViewById(R.id.response_title)
    protected TextView previsouResponseTitle;
    @ViewById(R.id.border_title)
    protected View borderTitleView;

    @ViewById(R.id.linked_photo_imageview)
    protected ImageView linkedPhotoImageView;
    @ViewById(R.id.linked_photo_container)
    protected View linkedPhotoContainer;
    @ViewById(R.id.linked_photo_title_textview)
    protected TextView linkedPhotoTitleTextView;
    @ViewById(R.id.linked_photo_description_textview)
    protected TextView linkedPhotoDescriptionTextView;

    @ViewById(R.id.answer_edittext)
    protected EditText textEditText;

    /**
     * activeSendButton disables the item it receives, and onReceptionFailed re-enables it through
     * this field.
     */
    @OptionsMenuItem(R.id.menu_answer_send)
    protected MenuItem sendMenuButton;

    /**
     * Host callback set in onAttach when the activity implements it; when null, a successful post
     * only re-enables input and dismisses the snackbar.
     */
    private AddResponseListener addResponseListener;

    /**
     * Created on the first send and reused on later sends; both reception callbacks dismiss it.
     */
    private Snackbar loadingSnackbar;

    /**
     * Host callback told when a photo is attached or removed; it may be null if the activity
     * doesn't implement it.
     */
    private OnPhotoSelectedListener onPhotoSelectedListener;

    /**
     * Bitmap from the tablet image load, used only to size the image view; it is cleared when the
     * photo is removed.
     */
    protected Bitmap linkedPhotoBitmap;

    /**
     * Text that resetView puts back into the input the next time the view is built; set through
     * setTextEditText.
     */
    protected Editable textContent;
    protected SmartInfo smartInfo;
    /**
     * True while the preview shows at most 200 characters; previousResponseClick flips it on each
     * tap.
     */
    protected boolean isPreviousResponseCollapsed = true;

    /**
     * Height in pixels of the clickable preview zone when collapsed, computed on the first tap; 0
     * means not yet measured.
     */
    protected int collapsedHeight;
    /**
     * Height of the zone when expanded, taken from the hidden full-text view on its first layout;
     * it stays 0 until that layout runs.
     */
    protected int expandedHeight;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of the photo request that carries a Photo under "photo_key"
        // attaches it; any other result, or an extra of another type, leaves the current photo as
        // it is.
        if (requestCode == POST_PHOTO_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("photo_key")) {
            Serializable photoObj = data.getSerializableExtra("photo_key");
            if (photoObj instanceof Photo) {
                Photo photo = (Photo) photoObj;
                updateViewWithLinkedImage(photo);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics screen reporting happens only when the host is an AufActivity; other hosts are
        // skipped silently.
        if (getActivity() != null && getActivity() instanceof AufActivity) {
            ((AufActivity) getActivity()).setGoogleAnalyticsScreen("answer_post");
            ((AufActivity) getActivity()).loadGoogleAnalytics();
        }
    }

    @Override
    public void onAttach(Context context) {
        // The host is checked for each interface separately; a missing one only logs a warning,
        // and later code null-checks both fields.
        if (context instanceof AddResponseListener) {
            this.addResponseListener = (AddResponseListener) context;
        } else {
            Log.w("AUFCOM", "The fragment doesn't have a PostAnswerListener. After post, no action will be performed.");
        }

        if (context instanceof OnPhotoSelectedListener) {
            Log.i("AUFCOM", "OnPhotoSelectedListener set");
            onPhotoSelectedListener = (OnPhotoSelectedListener) context;
        } else {
            Log.w("AUFCOM", "No OnPhotoSelectedListener set. Possible bad behaviour");
        }
        super.onAttach(context);
    }


    @AfterViews
    protected void resetView() {
        // Without a response nothing is wired, so the input, menu and preview keep their layout
        // defaults.
        if (response == null) {
            Log.e("AUFCOM", "No response provided. Impossible to post an answer to something that doesn't exist.");
        } else {
            // Both a click and gaining focus show the emoji keyboard 500 ms later, and each time
            // this fragment is registered again as the keyboard's photo button listener so its
            // picker opens.
            textEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EmojiKeyboard.showKeyboard(getActivity(), textEditText, false, R.id.emoji_keyboard_container, R.id.main_container);
                            EmojiKeyboard.setOnPhotoButtonClickListener(AnswerRedactionFragment.this);
                        }
                    }, 500);
                }
            });
            textEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        return;
                    }
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After the delay the focus path checks again that the fragment is
                            // still attached and the field still has focus, so focus lost within
                            // those 500 ms opens no keyboard.
                            if (getActivity() == null || !textEditText.hasFocus()) {
                                return;
                            }
                            EmojiKeyboard.showKeyboard(getActivity(), textEditText, false, R.id.emoji_keyboard_container, R.id.main_container);
                            EmojiKeyboard.setOnPhotoButtonClickListener(AnswerRedactionFragment.this);
                        }
                    }, 500);
                }
            });
            // The "in reply to" title shows only when the author's username is known; otherwise it
            // is removed from the layout.
            if (response.getUser()!= null && response.getUser().getUsername() != null) {
                previsouResponseTitle.setText(getString(R.string.en_reponse_a, response.getUser().getUsername()));
                previsouResponseTitle.setVisibility(View.VISIBLE);
            } else {
                previsouResponseTitle.setVisibility(View.GONE);
            }
            if (response.getMessage() != null) {
                Spanned spannedMessage = response.getSpannedMessage(getContext(), previsouResponseContent);
                // The full message goes into the hidden view first so its laid-out height can be
                // read before the visible preview is truncated.
                previsouResponseContentHidden.setText(spannedMessage);
                // Below Jelly Bean no listener is added, so expandedHeight stays 0 there; the
                // toggle animations are skipped on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    previsouResponseContentHidden.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Global layout can fire many times; the zero check and the listener's
                            // removal make the measure happen once. Example: content 300 px, title
                            // 40 px, and 5 dp at density 1.5 cast to 7 px, times 3 is 21, giving
                            // 361.
                            if (expandedHeight == 0) {
                                if (previsouResponseContentHidden.getMeasuredHeight() >= 0 && previsouResponseTitle.getHeight() >= 0) {
                                    expandedHeight = previsouResponseContentHidden.getMeasuredHeight() + previsouResponseTitle.getHeight() + (int) DimensionHelper.convertDpToPixel(5, getContext()) * 3;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        previsouResponseContentHidden.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    previsouResponseContentHidden.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
                // A message longer than 200 characters shows its first 200 plus " ..."; the cut
                // goes through a plain String, which drops spans, so it is formatted with emoji
                // again.
                if (spannedMessage.length() > 200) {
                    spannedMessage = EmojiHelper.getInstance(getContext()).formatStringWithEmoji(spannedMessage.subSequence(0, 200).toString() + " ...", previsouResponseContent);
                }
                previsouResponseContent.setText(spannedMessage);
                previsouResponseContent.setVisibility(View.VISIBLE);
            } else {
                previsouResponseContent.setVisibility(View.GONE);
                previsouResponseContentHidden.setVisibility(View.GONE);
            }

            isPreviousResponseCollapsed = true;

            // Needed for onCreateOptionsMenu to run and add the send item.
            setHasOptionsMenu(true);

            if (textEditText != null) {
                textEditText.setEnabled(true);
            }

            // Reapplying the linked photo each time the view is built restores the attachment
            // after the view is recreated.
            if (linkedPhoto != null) {
                updateViewWithLinkedImage(linkedPhoto);
            }

            if (textContent != null && getActivity() != null) {
                this.textEditText.setText(textContent);
            }
        }
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard so it doesn't stay open over whatever screen comes next.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textEditText.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.answer_redaction_menu, menu);
        final Menu m = menu;
        final MenuItem item = menu.findItem(R.id.menu_answer_send);
        // The generated subclass looks the item up before this inflation, so it is kept here for
        // onReceptionFailed to enable it again.
        sendMenuButton = item;
        // The send item uses an action view, whose clicks don't reach onOptionsItemSelected on
        // their own; performIdentifierAction sends them through the menu so activeSendButton runs.
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m.performIdentifierAction(item.getItemId(), 0);
            }
        });
    }


    @OptionsItem(R.id.menu_answer_send)
    protected boolean activeSendButton(final MenuItem menuItem) {
        // Posts an analytics event on every tap, including taps with an empty message.
        GoogleAnalyticsHelper.sendEvent(application, "answer_post_action", "answer", "discussion_feed");

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textEditText.getWindowToken(), 0);
        EmojiKeyboard.hideKeyboard(getActivity(), R.id.emoji_keyboard_container);

        // Converts local emoji tags in the input to their web form; this converted string is what
        // gets posted.
        final String message = EmojiHelper.getInstance(getActivity()).replaceLocalTagWithWebTag(textEditText.getText());
        // A null or empty message only shows the fill-all-fields notice, leaving the input and
        // send item enabled.
        if (message != null && !message.isEmpty()) {
            // No user is sent while the country is temporary; otherwise the stored login infos are
            // used.
            final User user = CountryHelper.getInstance().isTemporaryCountry() ? null : LoginHelper.getUserStoredInfos(getActivity());
            menuItem.setEnabled(false);
            if (message.isEmpty()) {
                Log.w("AUFCOM", "No title or no message provided. Those f*****g informations are required");
                AufAppMsg.showInfoText(getContext(), getView(), getString(R.string.error_post_answer));
            } else if (thread == null) {
                Log.w("AUFCOM", "No thread provided. Impossible to post the message");
                AufAppMsg.showInfoText(getContext(), getView(), getString(R.string.internal_error));
            } else {
                // Input is locked while the request runs; either reception callback unlocks it
                // again.
                if (textEditText != null) {
                    textEditText.setEnabled(false);
                }
                if (linkedPhoto != null) {
                    // With a linked photo, postAnswer runs only from onLoadingComplete, using the
                    // downloaded bitmap. The failed and cancelled callbacks post nothing and
                    // report a failure so the input and send button are enabled again.
                    final String loadError = getString(R.string.internal_error);
                    ImageLoader.getInstance().displayImage(linkedPhoto.getUrlImage(), linkedPhotoImageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            AnswerRedactionFragment.this.onReceptionFailed(loadError, null);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // The downloaded bitmap is posted along with the user and message
                            // captured before the load started.
                            ThreadDataManager.postAnswer(getContext(), user, thread, response, message, bitmap, AnswerRedactionFragment.this);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            AnswerRedactionFragment.this.onReceptionFailed(loadError, null);
                        }
                    });
                } else {
                    // Without a linked photo the answer is posted at once with a null bitmap.
                    ThreadDataManager.postAnswer(getContext(), user, thread, response, message, null, this);
                }
                // Shown in both paths, anchored to the input, until a reception callback dismisses
                // it.
                if (loadingSnackbar == null) {
                    loadingSnackbar = Snackbar.make(textEditText, R.string.chargement, Snackbar.LENGTH_INDEFINITE);
                }
                loadingSnackbar.show();
            }
        } else {
            AufAppMsg.showInfoText(getContext(), getView(), getString(R.string.merci_de_remplir_tous_les_champs));
        }

        return true;
    }

    @Override
    public void onPhotoButtonClicked() {
        // Called by EmojiKeyboard's photo button; the picker is titled with the thread title, and
        // its result comes back in onActivityResult under POST_PHOTO_REQUEST.
        if (thread == null) {
            Log.e("AUFCOM", "No thread instance provided. Impossible to add a photo");
        } else {
            PhotoForumPostActivity_
                    .intent(this)
                    .title(thread.getTitle())
                    .startForResult(POST_PHOTO_REQUEST);
        }
    }

    @Click(R.id.linked_photo_close_button)
    protected void removeLinkedPhoto(final View clickedView) {
        // The starting X is kept so the container can be put back in place after sliding out.
        final float initX = linkedPhotoContainer.getX();
        // The close button is disabled for the length of the animation so repeated taps don't
        // start overlapping animations.
        clickedView.setEnabled(false);
        // Slides the container right by its own width while fading it out, accelerating over
        // ANIMATION_DURATION.
        linkedPhotoContainer.animate().x(linkedPhotoContainer.getMeasuredWidth() + initX).setInterpolator(new AccelerateInterpolator()).setDuration(ANIMATION_DURATION).alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clearing the photo here means a later send posts no image; alpha and X are reset
                // so the container reappears in place when the next photo is attached.
                linkedPhoto = null;
                linkedPhotoBitmap = null;
                linkedPhotoContainer.setVisibility(View.GONE);
                linkedPhotoContainer.setAlpha(1);
                linkedPhotoContainer.setX(initX);
                clickedView.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled animation still drops the photo and hides the container, so the
                // removal takes effect.
                linkedPhoto = null;
                linkedPhotoContainer.setVisibility(View.GONE);
                clickedView.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // The host is told at the moment of the tap, before the animation finishes.
        if (onPhotoSelectedListener != null) {
            onPhotoSelectedListener.onRemovePhoto();
        }
    }

    @Click(R.id.previous_response_clickable_zone)
    protected void previousResponseClick(final View clickedView) {
        // Measured on the first tap, while the truncated preview is still shown, using the same
        // formula as expandedHeight.
        if (collapsedHeight == 0) {
            collapsedHeight = previsouResponseContent.getMeasuredHeight() + previsouResponseTitle.getHeight() + (int) DimensionHelper.convertDpToPixel(5, getContext()) * 3;
        }

        // Expanding sets the full text before the animation starts so it is laid out while the
        // zone grows.
        if (isPreviousResponseCollapsed) {
            isPreviousResponseCollapsed = false;
            if (response.getMessage() != null) {
                previsouResponseContent.setText(response.getSpannedMessage(getContext(), previsouResponseContent));
                previsouResponseContent.setVisibility(View.VISIBLE);
            } else {
                previsouResponseContent.setVisibility(View.GONE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Animates the tapped zone's layout height from its current height to
                // expandedHeight; the cast needs the zone's parent to be a LinearLayout.
                ValueAnimator anim = ValueAnimator.ofInt(clickedView.getMeasuredHeight(), expandedHeight);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) clickedView.getLayoutParams();
                        layoutParams.height = val;
                        clickedView.setLayoutParams(layoutParams);
                    }
                });
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (response.getMessage() != null) {
                            previsouResponseContent.setText(response.getSpannedMessage(getContext(), previsouResponseContent));
                            previsouResponseContent.setVisibility(View.VISIBLE);
                        } else {
                            previsouResponseContent.setVisibility(View.GONE);

                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                anim.setDuration(ANIMATION_DURATION);
                anim.start();
            }
        } else {
            // Collapsing keeps the full text while the zone shrinks and swaps in the truncated
            // preview in onAnimationEnd.
            isPreviousResponseCollapsed = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ValueAnimator anim = ValueAnimator.ofInt(clickedView.getMeasuredHeight(), collapsedHeight);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) clickedView.getLayoutParams();
                        layoutParams.height = val;
                        clickedView.setLayoutParams(layoutParams);
                    }
                });
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (response.getMessage() != null) {
                            Spanned spannedMessage = response.getSpannedMessage(getContext(), previsouResponseContent);
                            if (spannedMessage.length() > 200) {
                                spannedMessage = EmojiHelper.getInstance(getContext()).formatStringWithEmoji(spannedMessage.subSequence(0, 200).toString() + " ...", previsouResponseContent);
                            }
                            previsouResponseContent.setText(spannedMessage);
                            previsouResponseContent.setVisibility(View.VISIBLE);
                        } else {
                            previsouResponseContent.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                anim.setDuration(ANIMATION_DURATION);
                anim.start();
            } else {
                // Below Jelly Bean there is no animation, so the truncated text is swapped in at
                // once; on expand those versions only get the full text.
                if (response.getMessage() != null) {
                    Spanned spannedMessage = response.getSpannedMessage(getContext(), previsouResponseContent);
                    if (spannedMessage.length() > 200) {
                        spannedMessage = EmojiHelper.getInstance(getContext()).formatStringWithEmoji(spannedMessage.subSequence(0, 200).toString() + " ...", previsouResponseContent);
                    }
                    previsouResponseContent.setText(spannedMessage);
                    previsouResponseContent.setVisibility(View.VISIBLE);
                } else {
                    previsouResponseContent.setVisibility(View.GONE);
                }
            }
        }
    }

    public EditText getTextEditText() {
        return textEditText;
    }

    /**
     * Stores the text for resetView to apply when the view is next built, and also tags the
     * current input view with it.
     */
    public void setTextEditText(Editable textContent) {
        this.textContent = textContent;
        if (textEditText != null) {
            textEditText.setTag(textContent);
        }
    }

    /**
     * ENQUEUE always posts the body to the UI thread, even when called from it, so calls from
     * onActivityResult and from resetView both run later.
     */
    @UiThread(propagation = UiThread.Propagation.ENQUEUE)
    protected void updateViewWithLinkedImage(final Photo photo) {
        linkedPhoto = photo;
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // On tablets the main image is loaded and the view's minimum height scaled to fill its
            // width. Example: image 400×300 in an 800 px view gives ratio 2 and minimum height
            // 600; an image wider than the view keeps ratio 1.
            ImageLoader.getInstance().displayImage(linkedPhoto.getImageMain(), linkedPhotoImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View v) {
                }

                @Override
                public void onLoadingFailed(String s, View v, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View v, Bitmap bitmap) {
                    linkedPhotoBitmap = bitmap;
                    float widthImageView = linkedPhotoImageView.getMeasuredWidth();
                    if (linkedPhotoBitmap != null) {
                        float heightImage = linkedPhotoBitmap.getHeight();
                        float widthImage = linkedPhotoBitmap.getWidth();
                        float ratio = (widthImage < widthImageView) ? widthImageView / widthImage : 1.0f;
                        linkedPhotoImageView.setMinimumHeight((int) (heightImage * ratio));
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View v) {
                }
            });
        } else {
            // Phones load only the thumbnail, and the view's height isn't adjusted.
            ImageLoader.getInstance().displayImage(linkedPhoto.getImageThumb(), linkedPhotoImageView);
        }

        linkedPhotoTitleTextView.setText(linkedPhoto.getTitle());
        linkedPhotoDescriptionTextView.setText(linkedPhoto.getText());

        linkedPhotoContainer.setVisibility(View.VISIBLE);
        // The host is told of every photo shown this way, including the one restored from the
        // arguments in resetView.
        if (onPhotoSelectedListener != null) {
            onPhotoSelectedListener.onPhotoSelected(photo);
        }
    }

    @Override
    public void onLinkInfoReady(LinkInfo linkInfo) {
    }

    @Override
    @UiThread
    public void onReceptionCompleted(Response receivedObject, DataSource dataSource) {
        // Runs on the UI thread through @UiThread. On success the input is unlocked, but only
        // onReceptionFailed re-enables the send item.
        if (textEditText != null) {
            textEditText.setEnabled(true);
        }
        this.smartInfo = smartInfo;
        // The host gets the created response, and the rating prompt check runs, only when the host
        // implements AddResponseListener.
        if (this.addResponseListener != null) {
            this.addResponseListener.onAddResponseCompleted(receivedObject);
            Appirater.checkAppirater(getContext(), "appirater_answer_to_a_forum", BuildEnum.PLAY_STORE);
        }
        loadingSnackbar.dismiss();
    }

    @UiThread
    @Override
    public void onReceptionFailed(String error, DataSource dataSource) {
        // Also called when the linked photo's download fails or is cancelled, so input, the send
        // item and the snackbar are restored without anything being posted.
        if (textEditText != null) {
            textEditText.setEnabled(true);
        }
        AufAppMsg.showErrorText(getContext(), getView(), error);
        if (sendMenuButton != null) {
            sendMenuButton.setEnabled(true);
        }
        loadingSnackbar.dismiss();
    }
}
