/*
 * Draws one outlined dot for each page of a bound ViewPager, plus a filled white dot that slides
 * between them as the pager scrolls. setViewPager registers this view as the pager's page-change
 * listener, and setCurrentItem throws until a pager is bound. The pager's callbacks update
 * currentPage and pageOffset, which onDraw uses to place the filled dot, and each callback is
 * passed on to the optional listener. onMeasure and onDraw size the row from the adapter's page
 * count, with dot centres three radii apart.
 */
package com.calvifen.community.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per page, the dot of the current page filled. It listens to
 * the pager and forwards the page events to the listener given with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Inner fill of each page dot. It is transparent by default, so its alpha is 0 and onDraw
     * skips it.
     */
    private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Dot radius in pixels, set to 3dp.
     */
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * Fraction of the way from currentPage to the next page, taken from onPageScrolled and added
     * to currentPage when the filled dot is placed.
     */
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        paintPageFill.setStyle(Paint.Style.FILL);
        paintPageFill.setColor(Color.TRANSPARENT);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(Color.LTGRAY);
        paintStroke.setStrokeWidth(density);
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing. A different pager first loses this listener,
        // so only one pager drives the dots.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        // The dot count comes from the adapter, so binding requires one.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = getCount();
        if (count == 0) {
            return;
        }
        // A page index past the end, for example after the adapter shrank, is moved to the last
        // page. setCurrentItem invalidates the view, so the row is drawn on the next pass.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }
        final float threeRadius = radius * 3;
        final float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Each dot is 2r wide with a gap of r. For 4 pages and r = 6px, the row is 48 + 18 = 66px
        // wide, and startX is the first dot's centre within the padded area.
        final float rowWidth = (count * 2 * radius) + ((count - 1) * radius);
        final float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + radius;

        float pageFillRadius = radius;
        // The fill is shrunk by half the stroke width so that the outline, drawn at full radius,
        // covers its edge. The outline is drawn only when this shrink happened.
        if (paintStroke.getStrokeWidth() > 0) {
            pageFillRadius -= paintStroke.getStrokeWidth() / 2.0f;
        }
        for (int i = 0; i < count; i++) {
            float dx = startX + (i * threeRadius);
            if (paintPageFill.getAlpha() > 0) {
                canvas.drawCircle(dx, centerY, pageFillRadius, paintPageFill);
            }
            if (pageFillRadius != radius) {
                canvas.drawCircle(dx, centerY, radius, paintStroke);
            }
        }
        // For example, currentPage 1 with an offset of 0.5 puts the filled dot halfway between
        // dots 1 and 2.
        float cx = startX + (currentPage + pageOffset) * threeRadius;
        canvas.drawCircle(cx, centerY, radius, paintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Uses the same width formula as onDraw, plus 1px for rounding. The max keeps zero pages
        // from producing a negative gap.
        int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * radius) + (Math.max(0, count - 1) * radius) + 1);
        int desiredHeight = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While a scroll is under way, onPageScrolled positions the dot, so a selection moves it
        // only when the offset is 0.
        if (pageOffset == 0) {
            currentPage = position;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }
}
