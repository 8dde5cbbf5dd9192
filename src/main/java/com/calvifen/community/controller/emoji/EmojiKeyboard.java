/*
 * Shows, resizes, hides and removes an emoji and sticker keyboard docked at the bottom of a
 * FragmentActivity. All of this runs through static methods that share one fragment reference, a
 * visibility flag and cached heights. showKeyboard must run first: it sizes the caller's
 * container, creates or reuses a FrameLayout host and an EmojiKeyboardFragment, and wires a
 * listener that inserts emoji or sticker markup into the given EditText and repeats delete while
 * held. getKeyboardHeight derives heights from the display and the visible window frame, caching
 * them per orientation. hideKeyboard shrinks everything to the header height, and
 * forceRemoveEmojiFragment tears the fragment and host down.
 */
package com.calvifen.community.controller.emoji;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calvifen.community.R;
import com.calvifen.community.controller.emoji.listener.EmojiSelectionListener;
import com.calvifen.community.helper.view.DimensionHelper;
import com.calvifen.community.helper.view.EmojiHelper;
import com.fenravio.library.StickerSize;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.ui.packs.PackListActivity;

import java.lang.ref.WeakReference;

public class EmojiKeyboard {

    /**
     * Weak so that this static field does not keep a fragment, and through it an activity, alive.
     * get() may return null once the fragment is collected, which showKeyboard treats as a reason
     * to build a new one.
     */
    private static WeakReference<EmojiKeyboardFragment> emojiKeyboardFragment;

    /**
     * Used both as the fragment tag and as the back stack name; showKeyboard and
     * forceRemoveEmojiFragment look the fragment up by it.
     */
    private static final String KEYBOARD_FRAGMENTTRANSACTION_NAME = "EmojiKeyboardFragmentTransaction";
    private static final int KEYBOARD_CONTAINER_ID = R.id.emoji_keyboard_framelayout_container;
    /**
     * Set true by showKeyboard and resizeKeyboardToMax and false by hideKeyboard.
     * isKeyboardVisible also requires the host to be taller than the header.
     */
    private static boolean keyboadVisible = false;
    /**
     * Cached expanded and collapsed heights in pixels, where 0 means not yet computed; both are
     * cleared when currentOrientation changes.
     */
    private static int keyboardHeightMax = 0;
    private static int keyboardHeightMin = 0;
    /**
     * -1 matches no Configuration orientation value, so the first getKeyboardHeight call always
     * measures.
     */
    private static int currentOrientation = -1;


    /**
     * Show the keyboard.
     * @param activity The current activity. The activity have to extends FragmentActivity.
     * @param editTextReceiver The EditText who will receive the emoji.
     * @param collapsed Does the keyboard has to be drawn in mode collapsed of not.
     * @param keyboardContainerId The id of the keyboard container (The relative layout).
     * @param mainContainerId The id of the main container (The container that permit to get the the height of the activity easily).
     * @see EmojiKeyboardFragment
     */
    public static void showKeyboard(final Activity activity, final EditText editTextReceiver, boolean collapsed, @IdRes int keyboardContainerId, @IdRes int mainContainerId) {
        // Logs and returns when the activity is null or not a FragmentActivity, and silently does
        // nothing when either container id is missing from the layout.
        if (activity != null && activity instanceof FragmentActivity) {
            if (activity.findViewById(keyboardContainerId) != null && activity.findViewById(mainContainerId) != null) {
                keyboadVisible = true;
                final View emojiContainer = activity.findViewById(keyboardContainerId);
                View mainContainer = activity.findViewById(mainContainerId);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    emojiContainer.setY(0); //Remet la vue à sa position verticale d'origine
                }
                emojiContainer.setVisibility(View.VISIBLE);
                // The cast assumes the container sits in a RelativeLayout. The same params object
                // is later given to the FrameLayout host, so both get the computed height.
                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) emojiContainer.getLayoutParams();
                //Calcule la hauteur du clavier
                params.height = getKeyboardHeight(activity, mainContainer, collapsed);
                // Sets the main container's minimum height to its current measured height, so it
                // cannot be measured shorter than it is now while the keyboard area takes space.
                mainContainer.setMinimumHeight(mainContainer.getMeasuredHeight());
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                emojiContainer.setLayoutParams(params);

                FrameLayout keyboardContainer;

                // Check if the keyboard view has already be added. If not we create it to put our fragment.
                if (activity.findViewById(R.id.emoji_keyboard_framelayout_container) != null) {
                    keyboardContainer = (FrameLayout) activity.findViewById(R.id.emoji_keyboard_framelayout_container);
                    keyboardContainer.setLayoutParams(params);
                } else {
                    // On the first show for an activity, the host FrameLayout is wrapped in a
                    // full-window RelativeLayout that is added to the window content, outside the
                    // caller's own layout.
                    RelativeLayout keyboardMainContainer = new RelativeLayout(activity);
                    RelativeLayout.LayoutParams keyboardContainerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                    keyboardMainContainer.setLayoutParams(keyboardContainerLayoutParams);
                    keyboardMainContainer.setFocusable(false);

                    keyboardContainer = new FrameLayout(activity);
                    keyboardContainer.setId(R.id.emoji_keyboard_framelayout_container);
                    keyboardMainContainer.addView(keyboardContainer);
                    keyboardContainer.setLayoutParams(params);

                    activity.getWindow().addContentView(keyboardMainContainer,keyboardContainerLayoutParams);
                    activity.getWindow().setGravity(Gravity.BOTTOM);
                }
                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Add the fragment that will manage the emoji keyboard.
                if (fragmentManager.findFragmentByTag(KEYBOARD_FRAGMENTTRANSACTION_NAME) instanceof EmojiKeyboardFragment) {
                    emojiKeyboardFragment = new WeakReference<>((EmojiKeyboardFragment) fragmentManager.findFragmentByTag(KEYBOARD_FRAGMENTTRANSACTION_NAME));
                } else if (emojiKeyboardFragment == null || emojiKeyboardFragment.get() == null
                        || (emojiKeyboardFragment.get().getActivity() != null && emojiKeyboardFragment.get().getActivity() != activity)) { //Check if the fragment hasn't already be instantiated for this activity
                    EmojiKeyboardFragment keyboardFragment = EmojiKeyboardFragment_.builder().build();
                    emojiKeyboardFragment = new WeakReference<>(keyboardFragment);
                }

                // The listener is replaced on every call, so emoji, stickers and deletes go to the
                // EditText and activity of the latest showKeyboard call.
                emojiKeyboardFragment.get().setEmojiSelectionListener(new EmojiSelectionListener() {
                    // True while the delete button is held down; the repeat chain started on
                    // touch-down checks it before each deletion.
                    private boolean isDeleting = false;

                    @Override
                    public void onStickerSelected(Sticker sticker, String origin) {
                        //Add the sticker to the edittext
                        int i = editTextReceiver.getSelectionEnd();
                        // The sticker's tag is formatted by EmojiHelper against the EditText and
                        // inserted at the selection end, leaving the text around the cursor in
                        // place.
                        String tagForFenravio = getHTMLTagForFenravio(sticker);
                        Spanned replacedText = EmojiHelper.getInstance(activity).formatStringWithEmoji(tagForFenravio, editTextReceiver);
                        editTextReceiver.getText().insert(i, replacedText);
                    }

                    @Override
                    public void onGalleryClicked() {
                        PackListActivity.showLibrary(activity);
                        activity.overridePendingTransition(R.anim.fenravio_gallery_enter, R.anim.abc_fade_out);
                    }

                    @Override
                    public void onEmojiSelected(String emojiName) {
                        //Add the sticker to the edittext
                        int i = editTextReceiver.getSelectionEnd();
                        // For an emoji name "smile" the markup is <img src="smile"/>, which
                        // EmojiHelper turns into styled text that is inserted at the cursor.
                        String tagForEmoji = getHTMLTagForEmoji(emojiName);
                        Spanned replacedText = EmojiHelper.getInstance(activity).formatStringWithEmoji(tagForEmoji, editTextReceiver);
                        editTextReceiver.getText().insert(i, replacedText);
                    }

                    @Override
                    public void returnButtonTouched(MotionEvent event) {
                        // Holding delete sends one DEL key-down at once, then deleteAChar repeats
                        // it every 100 ms starting at 500 ms. Held for 850 ms, this deletes at 0,
                        // 500, 600, 700 and 800 ms, five characters in all.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            isDeleting = true;
                            // if finger down on delete button, delete one char
                            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

                            //After 500ms, if the user always delete its message, start auto erasing
                            Handler h = new Handler(Looper.getMainLooper());
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    deleteAChar();
                                }
                            }, 500);


                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            // Release or cancel clears the flag, which ends the pending repeat chain.
                            isDeleting = false;
                            // finger up on delete button
                            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                        }
                    }

                    @Override
                    public void onTabSelected() {
                        //Show emoji
                        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Falls back to the EditText's window token when no view has focus. Once
                        // the system keyboard is hidden, the emoji area is grown to full height.
                        IBinder token = editTextReceiver.getWindowToken();
                        if (activity.getCurrentFocus() != null) {
                            token = activity.getCurrentFocus().getWindowToken();
                        }
                        inputMethodManager.hideSoftInputFromWindow(token, 0);
                        resizeKeyboardToMax(activity, mainContainer);
                    }

                    // Sends one DEL key-down on the UI thread and schedules itself again 100 ms
                    // later, but only while isDeleting is true; a release or cancel therefore ends
                    // the chain.
                    protected void deleteAChar() {
                        if (isDeleting) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                                }
                            });

                            Handler h = new Handler(Looper.getMainLooper());
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    deleteAChar();
                                }
                            }, 100);
                        }
                    }
                });
                // Execute the fragment transaction only if it has not already been added
                if(fragmentManager.findFragmentByTag(KEYBOARD_FRAGMENTTRANSACTION_NAME) == null) {
                    // Only the first show commits the transaction; later calls reuse the attached
                    // fragment and just resize and rewire it.
                    fragmentTransaction.replace(R.id.emoji_keyboard_framelayout_container, emojiKeyboardFragment.get(), KEYBOARD_FRAGMENTTRANSACTION_NAME);
                    emojiContainer.setVisibility(View.VISIBLE);
                    fragmentTransaction.commit();
                }
            }
        } else {
            Log.e("AUFCOM", "No activity found to show the emojy keyboards (the activity have to extends FragmentActivity). Impossible to show");
        }
    }

    /**
     * Forwards only to a fragment that currently exists; when there is none the listener is
     * dropped, so call this after showKeyboard.
     */
    public static void setOnPhotoButtonClickListener (OnPhotoButtonClickListener listener) {
        if (emojiKeyboardFragment != null && emojiKeyboardFragment.get() != null) {
            emojiKeyboardFragment.get().setOnPhotoButtonClickListener(listener);
        }
    }

    /**
     * Returns a height in pixels: the cached max or min if it was computed for the current
     * orientation, otherwise a new measurement. The expanded height is the gap between the display
     * bottom and the visible frame bottom plus the header. For example, a display height of 1920,
     * a visible bottom of 1100 and a header of 150 give 970. The collapsed height is just the
     * header.
     */
    private static int getKeyboardHeight(@NonNull Activity activity, View mainContainer, boolean collapsed) {
        int result;
        int newOrientation;
        newOrientation = activity.getResources().getConfiguration().orientation;
        //If the orientation didn't changed and if the current keyboard height (min or max depend of the parameter 'collapsed') is calculated just return it (The screen size didn't changed)
        if(!collapsed && keyboardHeightMax > 0 && newOrientation == currentOrientation) {
            result = keyboardHeightMax;
        } else if (collapsed && keyboardHeightMin > 0 && newOrientation == currentOrientation) {
            result = keyboardHeightMin;
        } else { //Take the new orientation and calcule the new height
            // An orientation change invalidates both cached heights, since the display size
            // differs.
            if (newOrientation != currentOrientation) {
                keyboardHeightMax = 0;
                keyboardHeightMin = 0;
            }
            currentOrientation = newOrientation;

            int keyboardHeaderHeight = (int) DimensionHelper.convertDpToPixel(50, activity);
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int height = point.y;
            int keyboardHeight;

            // The visible frame excludes the system keyboard, so its bottom rises while the soft
            // keyboard is open.
            Rect r = new Rect();
            mainContainer.getRootView().getWindowVisibleDisplayFrame(r);

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            keyboardHeight = height - r.bottom;

            if (collapsed) { //Return the collapsed keyboard size
                result = keyboardHeaderHeight;
            } else {
                result = keyboardHeight + keyboardHeaderHeight;
            }

            float keyboardMinimumHeigth = activity.getResources().getDimension(R.dimen.emoji_minimum_height);
            // An expanded height at or below the minimum dimension is raised to that minimum but
            // not cached, so the next call measures again. This happens, for example, when no soft
            // keyboard is shown and only the header remains. Collapsed results are always cached.
            if (result <= keyboardMinimumHeigth && !collapsed) {
                result = (int) keyboardMinimumHeigth;
            } else {
                if (collapsed) {
                    keyboardHeightMin = result;
                } else {
                    keyboardHeightMax = result;
                }
            }
        }

        return result;
    }

    /**
     * Permit to resize the keyboard at its maximum
     * Works only when the keyboard has already been created
     */
    private static void resizeKeyboardToMax(Activity activity, View mainContainer) {
        // Uses the expanded height. Only the FrameLayout host is resized, not the caller's
        // container, and nothing happens if the host does not exist yet.
        int result = getKeyboardHeight(activity, mainContainer, false); //Give me max
        if (activity.findViewById(R.id.emoji_keyboard_framelayout_container) != null) {
            FrameLayout keyboardContainer = (FrameLayout) activity.findViewById(R.id.emoji_keyboard_framelayout_container);
            ViewGroup.LayoutParams params = keyboardContainer.getLayoutParams();
            params.height = result;
            keyboardContainer.setLayoutParams(params);
            keyboadVisible = true;
        }
    }

    /**
     * Shrinks the caller's container and the FrameLayout host to the header height rather than
     * hiding them, so the header stays on screen. The flag is cleared for any FragmentActivity,
     * even when neither view is found.
     */
    public static void hideKeyboard(Activity activity, @IdRes int keyboardContainerId) {
        if (activity != null && activity instanceof FragmentActivity) {
            keyboadVisible=false;
            if (activity.findViewById(keyboardContainerId) != null) {
                View emojiContainer = activity.findViewById(keyboardContainerId);
                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) emojiContainer.getLayoutParams();
                params.height = (int) DimensionHelper.convertDpToPixel(50, activity);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                emojiContainer.setLayoutParams(params);
            }


            if (activity.findViewById(R.id.emoji_keyboard_framelayout_container) != null) {
                View emojiContainer = activity.findViewById(R.id.emoji_keyboard_framelayout_container);
                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) emojiContainer.getLayoutParams();
                params.height = (int) DimensionHelper.convertDpToPixel(50, activity);
                emojiContainer.setLayoutParams(params);
            }
        } else {
            Log.e("AUFCOM", "No activity found to hide the emojy keyboards (the activity have to extends FragmentActivity). Impossible to hide");
        }
    }

    /**
     * True only after a show or resize and while the host is taller than the header, so a
     * collapsed keyboard exactly as tall as the header reports false.
     */
    public static boolean isKeyboardVisible(Activity activity) {
        int defaultKeyboardHeight = (int) DimensionHelper.convertDpToPixel(50, activity);
        return keyboadVisible && activity.findViewById(R.id.emoji_keyboard_framelayout_container) != null && activity.findViewById(R.id.emoji_keyboard_framelayout_container).getLayoutParams().height > defaultKeyboardHeight;
    }

    /**
     * Permit to remove thz emoji fragment to the activity. It does nothing if the fragment isn't added to the activity
     * @param activity The current activity
     */
    public static void forceRemoveEmojiFragment(final Activity activity) {
        // Nothing happens for a non-FragmentActivity or when no fragment carries the tag.
        if (activity instanceof FragmentActivity) {
            if (((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(KEYBOARD_FRAGMENTTRANSACTION_NAME) != null) {
                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();

                // Pops any back stack entries named after the tag, pops once more, and then
                // removes the fragment while allowing state loss, so the removal does not fail
                // after the activity has saved its state.
                fragmentManager.popBackStack(KEYBOARD_FRAGMENTTRANSACTION_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.popBackStack();
                fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag(KEYBOARD_FRAGMENTTRANSACTION_NAME)).commitAllowingStateLoss();
                // Clearing the reference makes the next showKeyboard build a new fragment.
                emojiKeyboardFragment = null;

                //Delete the view that serves to hold the keyboard
                if (activity.findViewById(R.id.emoji_keyboard_framelayout_container) != null) {
                    // Only the FrameLayout host is removed from its parent, on the UI thread; the
                    // parent itself stays in the window.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View emojiContainer = activity.findViewById(R.id.emoji_keyboard_framelayout_container);
                            if (emojiContainer.getParent() != null && emojiContainer.getParent() instanceof ViewGroup) {
                                ((ViewGroup) emojiContainer.getParent()).removeView(emojiContainer);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the markup that EmojiHelper parses, with the emoji name as the src value.
     */
    private static String getHTMLTagForEmoji(String emojiUrl) {
        return "<img src=\"" + emojiUrl + "\"/>";
    }

    /**
     * Stickers use the sticker's own small-size tag instead of an img tag.
     */
    private static String getHTMLTagForFenravio(Sticker sticker) {
        return sticker.getTag(StickerSize.SMALL);
    }

    /**
     * Implemented by callers and handed to the current fragment through
     * setOnPhotoButtonClickListener.
     */
    public interface OnPhotoButtonClickListener {
        void onPhotoButtonClicked();
    }
}
