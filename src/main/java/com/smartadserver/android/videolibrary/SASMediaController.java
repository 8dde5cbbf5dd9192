package com.smartadserver.android.videolibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Class which inherits from {@link MediaController}
 * <p/>
 * This class displays SASMediaController UI.
 */
public class SASMediaController extends MediaController {

    /**
     * This only allows the fullscreen button. It is actually visible only when a SASVideoView with
     * a fullscreen handler is also attached.
     */
    private boolean mShowFullscreenButton = true;
    private SASVideoView mAttachedSASVideoView = null;
    private ProgressBar mProgress;
    private ImageButton mFullscreenButton;
    private ImageButton mPlayPauseButton;
    private View.OnClickListener mFullscreenClickListener;
    private View.OnClickListener mPlayPauseClickListener;

    /**
     * Holds the state last reported through setFullscreenState. Clicks read it but never change
     * it.
     */
    private boolean mFullscreenState = false;


    /**
     * Constructor.
     *
     * @param context the context.
     */
    public SASMediaController(Context context) {
        super(context);

        init(context);
    }

    /**
     * Constructor.
     *
     * @param context the context.
     * @param attrs   the attributes.
     */
    public SASMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Constructor.
     *
     * @param context         the context.
     * @param useFastForward true if the Rewind/FF buttons must be displayed.
     */
    public SASMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);

        init(context);
    }

    /**
     * Allows to check if fullscreen button is visible in media controller UI.
     *
     * @return true if fullscreen button is visible.
     */
    public boolean isShowFullscreenButton() {
        return mShowFullscreenButton;
    }

    /**
     * Allows to choose to show or hide the fullscreen button in media controller UI.
     * By default, it's shown. If shown, the fullscreen button allows the users to enter and exit fullscreen
     * view on click.
     *
     * @param mShowFullscreenButton = true/false to display or dont show button
     */
    public void setShowFullscreenButton(boolean mShowFullscreenButton) {
        // Visibility changes at once. Whether the button is added to the control bar is decided at
        // the next setAnchorView.
        this.mShowFullscreenButton = mShowFullscreenButton;
        updateFullscreenButton();
    }

    private void init(Context context) {
        mFullscreenButton = new ImageButton(context);
        mFullscreenButton.setImageBitmap(SASBitmapResources.ENTER_FULLSCREEN_ICON);
        mFullscreenButton.setOnClickListener(mFullscreenClickListener);
        mFullscreenButton.setBackgroundDrawable(null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        float density = getResources().getDisplayMetrics().density;
        mFullscreenButton.setLayoutParams(params);

        mFullscreenClickListener = new OnClickListener() {
            public void onClick(View v) {
                // The click picks enter or exit from the last reported state. The state and icon
                // change only when setFullscreenState is called back. Without an attached
                // SASVideoView or a fullscreen handler, nothing happens.
                if (!mFullscreenState) {
                    if (mAttachedSASVideoView != null) {
                        SASVideoView.FullscreenModeHandler fsModeHandler = mAttachedSASVideoView.getFullscreenModeHandler();
                        if (fsModeHandler != null) {
                            fsModeHandler.enterFullscreen();
                        }
                    }
                } else {
                    if (mAttachedSASVideoView != null) {
                        SASVideoView.FullscreenModeHandler fsModeHandler = mAttachedSASVideoView.getFullscreenModeHandler();
                        if (fsModeHandler != null) {
                            fsModeHandler.exitFullscreen();
                        }
                    }
                }
            }
        };

        // Half the density: at density 2.0 the icon keeps its own size, and at 3.0 it is scaled by
        // 1.5.
        mFullscreenButton.setScaleX((float) (density * 0.5));
        mFullscreenButton.setScaleY((float) (density * 0.5));
        // This is 4dp in pixels, truncated: density 2.75 gives 11.
        int paddingIcons = (int) (4f * getResources().getDisplayMetrics().density);
        mFullscreenButton.setPadding(paddingIcons, paddingIcons, paddingIcons, paddingIcons);
        mFullscreenButton.setOnClickListener(mFullscreenClickListener);

        // The button starts hidden, since no video view is attached yet.
        updateFullscreenButton();

        mPlayPauseButton = new ImageButton(context);
        // The button starts with the pause icon. show() corrects it from the actual playback
        // state.
        mPlayPauseButton.setImageBitmap(SASBitmapResources.PAUSE_ICON);
        mPlayPauseButton.setBackgroundDrawable(null);

        mPlayPauseButton.setLayoutParams(params);
        mPlayPauseButton.setScaleX((float) (density * 0.5));
        mPlayPauseButton.setScaleY((float) (density * 0.5));
        mPlayPauseButton.setPadding(paddingIcons, paddingIcons, paddingIcons, paddingIcons);
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mAttachedSASVideoView != null) {
                    if (mAttachedSASVideoView.isPlaying())
                        mAttachedSASVideoView.pause();
                    else
                        mAttachedSASVideoView.start();
                    // The icon is refreshed right away, because the controller may stay visible
                    // after the toggle.
                    updatePlayPauseButton();
                }
            }
        });
    }

    /**
     * Updates the fullscreen button visibility depending on the fullscreen availability
     * and fullscreen button visibility setting.
     */
    public void updateFullscreenButton() {
        // GONE rather than INVISIBLE, so the hidden button leaves no gap in the bar.
        if (mShowFullscreenButton && mAttachedSASVideoView != null && mAttachedSASVideoView.getFullscreenModeHandler() != null) {
            mFullscreenButton.setVisibility(View.VISIBLE);
        } else {
            mFullscreenButton.setVisibility(View.GONE);
        }
    }

    private void updatePlayPauseButton() {
        if (mPlayPauseButton != null && mAttachedSASVideoView != null) {
            if (mAttachedSASVideoView.isPlaying())
                mPlayPauseButton.setImageBitmap(SASBitmapResources.PAUSE_ICON);
            else
                mPlayPauseButton.setImageBitmap(SASBitmapResources.PLAY_ICON);
        }
    }

    @Override
    public void show(int timeout) {
        // Playback may have been started or paused elsewhere while the controller was hidden, so
        // the icon is resynced on every show.
        super.show(timeout);
        updatePlayPauseButton();
    }

    @Override
    public void setAnchorView(View view) {
        // super must run first, because it builds the views that are rearranged below.
        super.setAnchorView(view);
        //Correction of MediaController UI
        LinearLayout mainLayout = (LinearLayout) this.getChildAt(0);
        // This relies on the framework MediaController layout: child 0 is a LinearLayout whose
        // child 0 is the button row and child 1 the bar with current time, seek bar and end time.
        // Any other structure makes the casts below throw ClassCastException.
        LinearLayout topLayout = (LinearLayout) mainLayout.getChildAt(0);
        topLayout.setVisibility(View.GONE);
        LinearLayout bottomLayout = (LinearLayout) mainLayout.getChildAt(1);
        // These are 4dp and 3dp in pixels; at density 1.5 they give 6 and 4.
        int paddingCtrl = (int) (4f * getResources().getDisplayMetrics().density);
        int paddingTime = (int) (3f * getResources().getDisplayMetrics().density);
        View seek = bottomLayout.getChildAt(1);
        TextView t1 = (TextView) bottomLayout.getChildAt(0);
        TextView t2 = (TextView) bottomLayout.getChildAt(2);
        LinearLayout.LayoutParams timeLP = (LinearLayout.LayoutParams) t1.getLayoutParams();
        timeLP.gravity = Gravity.CENTER;
        timeLP.bottomMargin = paddingTime;
        LinearLayout.LayoutParams timeLP2 = (LinearLayout.LayoutParams) t2.getLayoutParams();
        timeLP2.gravity = Gravity.CENTER;
        timeLP2.bottomMargin = paddingTime;
        LinearLayout.LayoutParams sLP = (LinearLayout.LayoutParams) seek.getLayoutParams();
        sLP.gravity = Gravity.CENTER;
        seek.setLayoutParams(sLP);
        bottomLayout.setPadding(paddingCtrl, paddingCtrl, paddingCtrl, paddingCtrl);

        if (mShowFullscreenButton) {
            //add fullscreenButton in bottom layout
            //if we had already create this button, we need to remove cloned button from its parent
            ViewParent p = mFullscreenButton.getParent();
            if (p != null && p instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) p;
                g.removeView(mFullscreenButton);
            }

            mFullscreenButton.setPadding(paddingCtrl, paddingCtrl, paddingCtrl, paddingCtrl);
            // Appended last, so the button sits after the end time.
            bottomLayout.addView(mFullscreenButton);
        }

        ImageButton buttonToRemove = null;
        int index = 0;
        // Looks for a stock pause button by its resource name. It is removed only while a
        // SASVideoView is attached, and if several match, the last one found is removed.
        while (index < topLayout.getChildCount()) {
            View v = topLayout.getChildAt(index);
            if (v instanceof ImageButton && !v.equals(mFullscreenButton)) {
                ImageButton b = (ImageButton) v;
                String name = this.getResources().getResourceName(b.getId());
                if (name.contains("pause") && mAttachedSASVideoView != null) {
                    buttonToRemove = b;
                }
            }
            index++;
        }
        if (buttonToRemove != null) {
            ViewParent p = buttonToRemove.getParent();
            if (p != null && p instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) p;
                g.removeView(buttonToRemove);
            }
        }

        //remove eventual mPlayPauseButton parent before adding the button to bottomLayout
        ViewParent p = mPlayPauseButton.getParent();
        if (p != null && p instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) p;
            g.removeView(mPlayPauseButton);
        }

        mPlayPauseButton.setPadding(paddingCtrl, paddingCtrl, paddingCtrl, paddingCtrl);
        // Index 0 places play/pause before the current time. setAnchorView can run more than once,
        // and a View may have only one parent, which is why the button is detached first.
        bottomLayout.addView(mPlayPauseButton, 0);
    }

    /**
     * Set the MediaPlayer to control with this MediaController
     *
     * @param player The MediaPlayer to control.
     */
    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        // A SASVideoView enables the play/pause and fullscreen controls.
        if (player instanceof SASVideoView) {
            mAttachedSASVideoView = (SASVideoView) player;
            super.setMediaPlayer(player);
        } else if (mAttachedSASVideoView == null || mAttachedSASVideoView.getInternalVideoView() != player) {
            mAttachedSASVideoView = null;
            super.setMediaPlayer(player);
        }
        // Re-evaluated after every call, since fullscreen availability depends on the attached
        // view.
        updateFullscreenButton();
    }

    /**
     * Notify the real MediaController the current mode of the view (fullscreen or not fullscreen) to refresh the view.
     *
     * @param isFullscreen true if the view is in fullscreen, false otherwise.
     */
    public void setFullscreenState(boolean isFullscreen) {
        // Only the icon changes here. Visibility stays governed by updateFullscreenButton.
        mFullscreenState = isFullscreen;
        if (mFullscreenState) {
            mFullscreenButton.setImageBitmap(SASBitmapResources.EXIT_FULLSCREEN_ICON);
        } else {
            mFullscreenButton.setImageBitmap(SASBitmapResources.ENTER_FULLSCREEN_ICON);
        }
    }
}
