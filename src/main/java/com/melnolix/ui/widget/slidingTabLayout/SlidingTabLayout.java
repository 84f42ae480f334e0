/*
 * setViewPager builds one equal-width TextView tab per adapter page and registers mPageListener on
 * the pager. That listener writes the shared mScrollPosition and mScrollOffset on every scroll
 * frame and recolours the tabs on selection. dispatchDraw reads both fields to place the
 * underline. It first draws a full-width divider along the bottom, then an underline interpolated
 * between the current tab and the next one. Calling setViewPager again drops the old tabs and
 * detaches the listener from the previous pager.
 */
package com.melnolix.ui.widget.slidingTabLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolix.R;

/**
 * Row of equal-width tabs, one per ViewPager page. The current tab has theme-coloured text and an
 * underline that follows the pager as it scrolls; the others are gray. Tapping a tab switches to
 * its page. Titles come from an adapter implementing {@link TabItemName}.
 */
public class SlidingTabLayout extends LinearLayout {

    /** Implemented by the pager's adapter to name each tab. */
    public interface TabItemName {
        String getTabName(int position);
    }

    private final Paint mIndicatorPaint = new Paint();
    private final Paint mDividerPaint = new Paint();
    /**
     * The underline is 2dp tall, rounded to pixels.
     */
    private final int mIndicatorHeight;
    /**
     * The divider is at least 1 px tall. For example, density 1 gives round(0.6) = 1 px and
     * density 3 gives 2 px.
     */
    private final int mDividerHeight;
    private ViewPager mViewPager;
    /**
     * Index of the page on the left of the current scroll, as ViewPager reports it.
     */
    private int mScrollPosition;
    /**
     * Fraction from 0 to 1 of the way toward the page after mScrollPosition.
     */
    private float mScrollOffset;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mScrollPosition = position;
            mScrollOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabColors(position);
            // Snaps the underline only when no scroll is in progress. Mid-scroll, onPageScrolled
            // keeps moving it smoothly.
            if (mScrollOffset == 0f) {
                mScrollPosition = position;
                invalidate();
            }
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        mIndicatorHeight = Math.round(2 * density);
        mDividerHeight = Math.max(1, Math.round(0.6f * density));
        mIndicatorPaint.setColor(ContextCompat.getColor(context, R.color.app_theme_color));
        mDividerPaint.setColor(ContextCompat.getColor(context, R.color.haha_gray_light));
    }

    /** Builds one tab per page of the pager's current adapter and keeps them in sync with it. */
    public void setViewPager(ViewPager pager) {
        // Old tabs are removed and the old listener detached before the new pager is stored, so a
        // previous pager no longer drives this row.
        removeAllViews();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = pager;
        // A null pager or one without an adapter leaves the row empty, with only the divider
        // drawn.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        // The page count is read now; tabs do not follow later adapter changes until setViewPager
        // is called again.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            // A TabItemName adapter takes precedence over getPageTitle.
            tab.setText(adapter instanceof TabItemName
                    ? ((TabItemName) adapter).getTabName(i) : adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(0, padding, 0, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mViewPager is read at click time, so it is the pager set by the latest
                    // setViewPager call.
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        pager.addOnPageChangeListener(mPageListener);
        // The underline starts under the pager's current page with no offset.
        mScrollPosition = pager.getCurrentItem();
        mScrollOffset = 0f;
        updateTabColors(mScrollPosition);
        invalidate();
    }

    private void updateTabColors(int selected) {
        int selectedColor = ContextCompat.getColor(getContext(), R.color.app_theme_color);
        int normalColor = ContextCompat.getColor(getContext(), R.color.haha_gray_heavier);
        // Every child is one of the TextViews added by setViewPager, so each cast holds.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? selectedColor : normalColor);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        // The divider is drawn even when there are no tabs.
        canvas.drawRect(0, height - mDividerHeight, getWidth(), height, mDividerPaint);
        // Stops before drawing the underline when there are no tabs or the position is out of
        // range.
        if (mScrollPosition < 0 || mScrollPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(mScrollPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Slides toward the next tab by the scroll fraction. For example, tabs spanning 0–180 and
        // 180–360 at offset 0.25 give an underline from 45 to 225. The last tab never slides.
        if (mScrollOffset > 0f && mScrollPosition < getChildCount() - 1) {
            View next = getChildAt(mScrollPosition + 1);
            left += (next.getLeft() - left) * mScrollOffset;
            right += (next.getRight() - right) * mScrollOffset;
        }
        // The underline is drawn over the bottom of the divider.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }
}
