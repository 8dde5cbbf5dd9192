/*
 * Keeps a horizontally scrolling row of tabs in step with a ViewPager. setViewPager builds one tab
 * per adapter page through populateTabStrip and registers pageChangeListener. From then on, the
 * pager's callbacks update the strip's indicator state through TabStrip.onViewPagerPageChanged and
 * scroll this view so the active tab stays in sight. TabStrip, the only child, draws the indicator
 * and dividers in onDraw from that state, using the custom or default TabColorizer.
 * setCustomTabView must come before setViewPager, because the tab layout is read only while the
 * tabs are built.
 */
package com.calvifen.community.view.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip of the tablet home pager: one tab per page titled with the adapter's page title, a
 * line under the selected tab and a divider between tabs (colours from the TabColorizer). A tap
 * on a tab shows its page; the strip follows the pager while it scrolls.
 */
public class HomeSlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colours of the indicator and of the dividers of each tab
     */
    public interface TabColorizer {

        /**
         * Called from onDraw for the selected tab and, during a swipe, for the next one as well;
         * the two colours are blended by the offset.
         */
        int getIndicatorColor(int position);

        /**
         * Called once per gap between tabs, with the index of the tab on the left of the divider.
         */
        int getDividerColor(int position);
    }

    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;
    /**
     * Space kept to the left of the scrolled-to tab so the previous tab stays partly visible; at
     * density 2 it becomes 48 px.
     */
    private static final int TITLE_OFFSET_DIPS = 24;

    private final int titleOffset;
    private final TabStrip tabStrip;

    /**
     * Zero means no custom layout, so populateTabStrip builds default TextViews.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    private ViewPager viewPager;

    public HomeSlidingTabLayout(Context context) {
        this(context, null);
    }

    public HomeSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least this view's width, which lets the weighted
        // tabs share the whole width.
        setFillViewport(true);
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Uses a layout for the tabs instead of a plain TextView
     *
     * @param layoutResId layout of one tab
     * @param textViewId  id of the TextView of that layout holding the title
     */
    public void setCustomTabView(@LayoutRes int layoutResId, @IdRes int textViewId) {
        // The layout is only stored here and takes effect the next time setViewPager rebuilds the
        // tabs.
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Binds the strip to a pager and builds one tab per page
     */
    public void setViewPager(ViewPager viewPager) {
        // Clearing the old tabs and detaching the listener from the previous pager keeps a
        // rebinding from leaving duplicate tabs or letting two pagers drive the same strip.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            populateTabStrip();
            // Places the indicator under the current page right away, before any scroll event
            // arrives.
            tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Each tab is built by inflating the custom layout and looking up its title view, falling
        // back to a default TextView, and using the tab itself as the title view when it is a
        // TextView.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
            }
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            // This covers the default tab and also a custom layout whose title view was not found
            // but whose root is a TextView.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }

            // The tabs share the width of the strip
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            // Zero width with weight 1 gives every tab an equal share; for example, three tabs in
            // a 900 px strip are 300 px each.
            tabView.setLayoutParams(layoutParams);

            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
            // Only the tab of the current page is marked as selected, so selector-based tab
            // layouts show it from the start.
            tabView.setSelected(i == viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Scrolling is applied once the view is attached, which brings the current page's tab
            // into view.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Indices outside the built tabs are ignored, for example when the pager had no adapter
        // while the tabs were built.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // The target is the tab's left edge plus the drag distance, shifted by titleOffset
            // except for the first tab at rest. For example, a tab at left 400 px with offset 0
            // and a titleOffset of 48 px scrolls to 352 px, while tab 0 scrolls to 0.
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // The page fraction becomes pixels of the current tab's width; halfway (0.5) past a
            // 200 px tab adds 100 px, so the strip scrolls along with the swipe.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already moves the indicator and the scroll,
            // so they are moved here only when the selection is reported while the pager is idle.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // The selected flag is updated in every scroll state, and it is cleared on every other
            // tab.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
        }
    };

    /**
     * The row of tabs, drawing the selected line, the bottom border and the dividers
     */
    private static class TabStrip extends LinearLayout {

        /**
         * Zero dips gives a zero-height border rectangle, so with this value onDraw draws no
         * visible border.
         */
        private static final int BOTTOM_BORDER_THICKNESS_DIPS = 0;
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
        private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;
        /**
         * This is the fraction of the strip height used by each divider, clamped to the range 0 to
         * 1 in onDraw; with a 48 px strip the divider is 24 px tall and starts 12 px from the top.
         */
        private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
        private static final int DIVIDER_THICKNESS_DIPS = 1;

        private final int selectedIndicatorThickness;
        private final int bottomBorderThickness;
        private final Paint selectedIndicatorPaint = new Paint();
        private final Paint bottomBorderPaint = new Paint();
        private final Paint dividerPaint = new Paint();

        /**
         * These hold the tab under the indicator and the fraction of the way toward the next tab;
         * onViewPagerPageChanged sets them and onDraw reads them.
         */
        private int selectedPosition;
        private float selectionOffset;

        private TabColorizer customTabColorizer;
        /**
         * Used whenever no custom colorizer is set: it gives a fixed indicator colour and
         * translucent black dividers for every position.
         */
        private final TabColorizer defaultTabColorizer = new TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return DEFAULT_SELECTED_INDICATOR_COLOR;
            }

            @Override
            public int getDividerColor(int position) {
                return Color.argb(0x20, 0, 0, 0);
            }
        };

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and clearing this flag lets the indicator and
            // dividers be drawn.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            bottomBorderThickness = (int) (BOTTOM_BORDER_THICKNESS_DIPS * density);
            bottomBorderPaint.setColor(Color.argb(0x26, 0, 0, 0));
            selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
            // The int casts truncate; at density 1.5 the divider becomes 1 px wide and the 3-dip
            // indicator becomes 4 px tall.
            dividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DIPS * density));
        }

        void setCustomTabColorizer(TabColorizer customTabColorizer) {
            this.customTabColorizer = customTabColorizer;
            // Triggers a redraw with the new colours; passing null makes onDraw fall back to the
            // default colorizer.
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();
            final int dividerHeightPx = (int) (Math.min(Math.max(0f, DEFAULT_DIVIDER_HEIGHT), 1f) * height);
            final TabColorizer tabColorizer = customTabColorizer != null ? customTabColorizer : defaultTabColorizer;

            if (childCount > 0) {
                View selectedTitle = getChildAt(selectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = tabColorizer.getIndicatorColor(selectedPosition);

                // In the middle of a swipe, the indicator moves and changes colour toward the next
                // tab; the last tab has no next tab, so there it stays in place.
                if (selectionOffset > 0f && selectedPosition < (childCount - 1)) {
                    int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                    if (color != nextColor) {
                        color = blendColors(nextColor, color, selectionOffset);
                    }
                    View nextTitle = getChildAt(selectedPosition + 1);
                    // The edges are interpolated linearly; at offset 0.5, between a tab spanning 0
                    // to 200 px and one spanning 200 to 400 px, the indicator runs from 100 to 300
                    // px.
                    left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                    right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
                }

                selectedIndicatorPaint.setColor(color);
                canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
            }

            canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

            int separatorTop = (height - dividerHeightPx) / 2;
            // Each of the childCount - 1 gaps gets a divider, drawn at the right edge of the tab
            // on its left and centred vertically.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                dividerPaint.setColor(tabColorizer.getDividerColor(i));
                canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, dividerPaint);
            }
        }

        /**
         * ratio weights color1 and the remainder weights color2, channel by channel; alpha is
         * dropped, so the result is opaque. For example, red 255 and red 0 at ratio 0.25 give
         * 63.75, which truncates to 63, and onDraw passes the next tab's colour as color1.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            final float inverseRation = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
