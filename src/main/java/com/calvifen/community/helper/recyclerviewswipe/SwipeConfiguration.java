package com.calvifen.community.helper.recyclerviewswipe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Describes how one row of a {@link SwipeAdapter} reacts to a swipe on each side: the colour and
 * icon shown behind the row, the behaviour of the row, and whether {@link SwipeAdapter#onSwipe}
 * is called. "Left" is a swipe towards the left (direction -1), "right" a swipe towards the right
 * (direction 1).
 */
public class SwipeConfiguration {

    /**
     * NORMAL_SWIPE: the row follows the finger and leaves the screen.
     * RESTRICTED_SWIPE: the row moves only part of the way and comes back once released.
     * NO_SWIPE: the row does not move on that side.
     */
    public enum SwipeBehaviour {
        NORMAL_SWIPE,
        RESTRICTED_SWIPE,
        NO_SWIPE
    }

    private int leftBackgroundColor = Color.TRANSPARENT;
    private int rightBackgroundColor = Color.TRANSPARENT;
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private SwipeBehaviour leftSwipeBehaviour = SwipeBehaviour.NO_SWIPE;
    private SwipeBehaviour rightSwipeBehaviour = SwipeBehaviour.NO_SWIPE;
    private boolean callbackEnabled = false;

    private SwipeConfiguration() {
    }

    public SwipeBehaviour getLeftSwipeBehaviour() {
        return leftSwipeBehaviour;
    }

    public SwipeBehaviour getRightSwipeBehaviour() {
        return rightSwipeBehaviour;
    }

    public boolean isCallbackEnabled() {
        return callbackEnabled;
    }

    /**
     * @param direction 1 for a swipe to the right, -1 for a swipe to the left
     */
    public SwipeBehaviour getSwipeBehaviour(int direction) {
        return direction > 0 ? rightSwipeBehaviour : leftSwipeBehaviour;
    }

    public int getBackgroundColor(int direction) {
        return direction > 0 ? rightBackgroundColor : leftBackgroundColor;
    }

    public Drawable getDrawable(int direction) {
        return direction > 0 ? rightDrawable : leftDrawable;
    }

    /**
     * Builds a configuration; colours and drawables are resolved from resource ids with the
     * given context.
     */
    public static class Builder {

        private final Context context;
        private final SwipeConfiguration configuration = new SwipeConfiguration();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLeftBackgroundColorResource(int colorResId) {
            configuration.leftBackgroundColor = ContextCompat.getColor(context, colorResId);
            return this;
        }

        public Builder setLeftDrawableResource(int drawableResId) {
            configuration.leftDrawable = ContextCompat.getDrawable(context, drawableResId);
            return this;
        }

        public Builder setLeftSwipeBehaviour(SwipeBehaviour behaviour) {
            configuration.leftSwipeBehaviour = behaviour;
            return this;
        }

        public Builder setRightBackgroundColorResource(int colorResId) {
            configuration.rightBackgroundColor = ContextCompat.getColor(context, colorResId);
            return this;
        }

        public Builder setRightDrawableResource(int drawableResId) {
            configuration.rightDrawable = ContextCompat.getDrawable(context, drawableResId);
            return this;
        }

        public Builder setRightSwipeBehaviour(SwipeBehaviour behaviour) {
            configuration.rightSwipeBehaviour = behaviour;
            return this;
        }

        public Builder setCallbackEnabled(boolean callbackEnabled) {
            configuration.callbackEnabled = callbackEnabled;
            return this;
        }

        public SwipeConfiguration build() {
            return configuration;
        }
    }
}
