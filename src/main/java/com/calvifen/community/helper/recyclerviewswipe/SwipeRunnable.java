package com.calvifen.community.helper.recyclerviewswipe;

/**
 * A base class for the Runnable that will swipe our item off the screen.
 */
public abstract class SwipeRunnable implements Runnable {

    /**
     * The direction is fixed at construction; subclasses read it through getDirection when they
     * run.
     */
    int mDirection;

    protected SwipeRunnable(int direction) {
        mDirection = direction;
    }

    /**
     * Returns the direction the item is swiping away to
     * @return the direction to which this Runnable will animate swipe towards
     */
    protected int getDirection() {
        return mDirection;
    }

    @Override
    public abstract void run();
}
