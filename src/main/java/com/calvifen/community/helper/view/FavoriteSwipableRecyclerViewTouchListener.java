package com.calvifen.community.helper.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user swipe a row of a RecyclerView sideways: the foreground view of the row follows
 * the finger over its background view. A swipe longer than a third of the row (or a fling) is
 * reported to the listener, then the foreground slides back in place, the row stays in the list.
 */
public class FavoriteSwipableRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Mode of the home list
     */
    public static final int MODE_HOME = 0;

    /**
     * Mode of the thread list of a forum
     */
    public static final int MODE_THREAD_LIST = 1;

    private static final long ANIMATION_DURATION = 200;

    private final RecyclerView recyclerView;
    private final int foregroundViewId;
    private final int backgroundViewId;
    private final int mode;
    private final SwipeListener swipeListener;

    private final int touchSlop;
    private final int minFlingVelocity;

    private View foregroundView;
    private View backgroundView;
    private int position = RecyclerView.NO_POSITION;
    private float downX;
    private float downY;
    private long downTime;
    private boolean swiping;

    /**
     * @param context          the context
     * @param recyclerView     the list whose rows can be swiped
     * @param foregroundViewId id of the view of a row that moves
     * @param backgroundViewId id of the view of a row shown under it
     * @param mode             MODE_HOME or MODE_THREAD_LIST
     * @param swipeListener    tells which rows can be swiped and receives the swipes
     */
    public FavoriteSwipableRecyclerViewTouchListener(Context context, RecyclerView recyclerView, @IdRes int foregroundViewId,
                                                     @IdRes int backgroundViewId, int mode, SwipeListener swipeListener) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        this.touchSlop = viewConfiguration.getScaledTouchSlop();
        this.minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        this.recyclerView = recyclerView;
        this.foregroundViewId = foregroundViewId;
        this.backgroundViewId = backgroundViewId;
        this.mode = mode;
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                View child = rv.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null) {
                    int childPosition = rv.getChildAdapterPosition(child);
                    if (childPosition != RecyclerView.NO_POSITION && swipeListener != null && swipeListener.canSwipe(childPosition)) {
                        View foreground = child.findViewById(foregroundViewId);
                        if (foreground != null) {
                            foregroundView = foreground;
                            backgroundView = child.findViewById(backgroundViewId);
                            position = childPosition;
                            downX = motionEvent.getRawX();
                            downY = motionEvent.getRawY();
                            downTime = motionEvent.getEventTime();
                        }
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (foregroundView != null && !swiping) {
                    float deltaX = motionEvent.getRawX() - downX;
                    float deltaY = motionEvent.getRawY() - downY;
                    if (Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(deltaY) * 2) {
                        swiping = true;
                        rv.requestDisallowInterceptTouchEvent(true);
                        if (backgroundView != null) {
                            backgroundView.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        if (!swiping || foregroundView == null) {
            return;
        }
        float deltaX = motionEvent.getRawX() - downX;
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                foregroundView.setTranslationX(deltaX);
                break;
            case MotionEvent.ACTION_UP:
                int width = foregroundView.getWidth();
                long duration = Math.max(1, motionEvent.getEventTime() - downTime);
                float velocity = Math.abs(deltaX) * 1000f / duration;
                boolean dismissed = (width > 0 && Math.abs(deltaX) > width / 3f)
                        || (velocity > minFlingVelocity && Math.abs(deltaX) > touchSlop * 4);
                if (dismissed) {
                    final View swipedView = foregroundView;
                    final int swipedPosition = position;
                    float target = deltaX > 0 ? width : -width;
                    swipedView.animate().translationX(target).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (swipeListener != null) {
                                swipeListener.onDismissedBySwipe(recyclerView, swipedPosition);
                            }
                            swipedView.animate().translationX(0).setDuration(ANIMATION_DURATION).start();
                        }
                    }).start();
                } else {
                    foregroundView.animate().translationX(0).setDuration(ANIMATION_DURATION).start();
                }
                swiping = false;
                foregroundView = null;
                backgroundView = null;
                position = RecyclerView.NO_POSITION;
                break;
            case MotionEvent.ACTION_CANCEL:
                foregroundView.animate().translationX(0).setDuration(ANIMATION_DURATION).start();
                reset();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void reset() {
        swiping = false;
        foregroundView = null;
        backgroundView = null;
        position = RecyclerView.NO_POSITION;
    }

    /**
     * Listener of the swipes
     */
    public interface SwipeListener {

        /**
         * @return true when the row at this adapter position can be swiped
         */
        boolean canSwipe(int position);

        /**
         * Called when the row at this adapter position was swiped far enough
         */
        void onDismissedBySwipe(RecyclerView recyclerView, int position);
    }
}
