package com.calvifen.community.helper.recyclerviewswipe;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * RecyclerView adapter whose rows can be swiped horizontally.
 * <p>
 * Each row is a container created here: a background (colour + icon of the side being swiped)
 * under the row that the subclass inflates into it in {@link #onCreateSwipeViewHolder} (with
 * attachToRoot = true, so the holder's itemView is the container). Only the row moves; the
 * background shows behind it. A NORMAL_SWIPE row leaves the screen and stays there until the
 * subclass refreshes it (a re-bound row is always reset); a RESTRICTED_SWIPE row moves part of the
 * way and comes back. When the row's configuration enables it, {@link #onSwipe} is called with
 * 1 (swiped to the right) or -1 (swiped to the left).
 */
public abstract class SwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Part of the row width a RESTRICTED_SWIPE row can move. */
    private static final float RESTRICTED_SWIPE_RATIO = 0.3f;

    private ItemTouchHelper itemTouchHelper;
    private RecyclerView recyclerView;

    public SwipeAdapter() {
        super();
    }

    // Abstract methods
    // ----------------

    /**
     * Inflate the row into the given container (attachToRoot = true) and return its holder.
     */
    public abstract VH onCreateSwipeViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindSwipeViewHolder(VH holder, int position);

    public abstract SwipeConfiguration onCreateSwipeConfiguration(Context context, int position);

    /**
     * @param direction 1 when the row was swiped to the right, -1 when swiped to the left
     */
    public abstract void onSwipe(int position, int direction);

    // RecyclerView.Adapter methods
    // ----------------------------

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        SwipeViewGroup container = new SwipeViewGroup(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return onCreateSwipeViewHolder(container, viewType);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        // A re-bound row always comes back to its place, e.g. after a cancelled delete.
        if (holder.itemView instanceof SwipeViewGroup) {
            ((SwipeViewGroup) holder.itemView).reset();
        }
        onBindSwipeViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        this.itemTouchHelper = new ItemTouchHelper(new SwipeCallback());
        this.itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (this.itemTouchHelper != null) {
            this.itemTouchHelper.attachToRecyclerView(null);
            this.itemTouchHelper = null;
        }
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    // Swipe handling
    // --------------

    private SwipeConfiguration getConfiguration(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || !(holder.itemView instanceof SwipeViewGroup)) {
            return null;
        }
        return onCreateSwipeConfiguration(holder.itemView.getContext(), position);
    }

    private class SwipeCallback extends ItemTouchHelper.SimpleCallback {

        SwipeCallback() {
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            SwipeConfiguration configuration = getConfiguration(viewHolder);
            int dirs = 0;
            if (configuration != null) {
                if (configuration.getLeftSwipeBehaviour() != SwipeConfiguration.SwipeBehaviour.NO_SWIPE) {
                    dirs |= ItemTouchHelper.LEFT;
                }
                if (configuration.getRightSwipeBehaviour() != SwipeConfiguration.SwipeBehaviour.NO_SWIPE) {
                    dirs |= ItemTouchHelper.RIGHT;
                }
            }
            return dirs;
        }

        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            return RESTRICTED_SWIPE_RATIO;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (!(viewHolder.itemView instanceof SwipeViewGroup)) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                return;
            }
            SwipeViewGroup container = (SwipeViewGroup) viewHolder.itemView;
            SwipeConfiguration configuration = getConfiguration(viewHolder);
            if (configuration == null || dX == 0) {
                container.moveContent(dX, null, 0);
                return;
            }
            int direction = dX > 0 ? 1 : -1;
            float translation = dX;
            if (configuration.getSwipeBehaviour(direction) == SwipeConfiguration.SwipeBehaviour.RESTRICTED_SWIPE) {
                // The row only moves part of the way
                float max = container.getWidth() * RESTRICTED_SWIPE_RATIO;
                if (Math.abs(translation) > max) {
                    translation = direction * max;
                }
            }
            container.moveContent(translation, configuration, direction);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (viewHolder.itemView instanceof SwipeViewGroup) {
                ((SwipeViewGroup) viewHolder.itemView).reset();
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            final int position = viewHolder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int direction = swipeDir == ItemTouchHelper.RIGHT || swipeDir == ItemTouchHelper.END ? 1 : -1;
            SwipeConfiguration configuration = onCreateSwipeConfiguration(viewHolder.itemView.getContext(), position);

            if (configuration.getSwipeBehaviour(direction) == SwipeConfiguration.SwipeBehaviour.RESTRICTED_SWIPE) {
                // Bring the row back
                notifyItemChanged(position);
            }

            if (configuration.isCallbackEnabled()) {
                SwipeRunnable swipeRunnable = new SwipeRunnable(direction) {
                    @Override
                    public void run() {
                        onSwipe(position, getDirection());
                    }
                };
                if (recyclerView != null) {
                    recyclerView.post(swipeRunnable);
                } else {
                    swipeRunnable.run();
                }
            }
        }
    }

    /**
     * Row container: a background (colour + icon) under the row inflated by the subclass, which
     * is the last child.
     */
    static class SwipeViewGroup extends FrameLayout {

        private final FrameLayout background;
        private final ImageView icon;

        SwipeViewGroup(Context context) {
            super(context);
            background = new FrameLayout(context);
            background.setVisibility(View.INVISIBLE);
            icon = new ImageView(context);
            int margin = (int) (16 * context.getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
            iconParams.leftMargin = margin;
            iconParams.rightMargin = margin;
            background.addView(icon, iconParams);
            addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * The row inflated by the subclass, or null before it is added.
         */
        View getContent() {
            return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
        }

        void moveContent(float translation, SwipeConfiguration configuration, int direction) {
            View content = getContent();
            if (content != null) {
                content.setTranslationX(translation);
            }
            if (configuration == null || translation == 0) {
                background.setVisibility(View.INVISIBLE);
                return;
            }
            background.setBackgroundColor(configuration.getBackgroundColor(direction));
            icon.setImageDrawable(configuration.getDrawable(direction));
            // The icon sits on the side the row uncovers
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
            int gravity = Gravity.CENTER_VERTICAL | (direction > 0 ? Gravity.START : Gravity.END);
            if (params.gravity != gravity) {
                params.gravity = gravity;
                icon.setLayoutParams(params);
            }
            background.setVisibility(View.VISIBLE);
        }

        void reset() {
            moveContent(0, null, 0);
        }
    }
}
