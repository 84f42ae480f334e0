/*
 * Pages come from the URL list that updateImages copies into mUrls. Each call installs a new
 * ImageAdapter that takes its own copy of that list. The adapter builds one ImageView per page as
 * the pager asks for it, starts a Picasso load into it, and cancels that load when the page is
 * destroyed. After the pager draws its pages, dispatchDraw paints the dots on top, counting them
 * from mUrls and highlighting the pager's current item. Page selection and every setter call
 * invalidate so the dots are repainted.
 */
package com.melnolix.ui.widget.imageSwitcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipeable image banner: a ViewPager of center-cropped images loaded by URL with Picasso, and a
 * row of dots near the bottom edge (current page white, others translucent). A tap on a page
 * reports the tapped URL and the whole list to the {@link OnSwitchItemClickListener}.
 */
public class ImageSwitcher extends FrameLayout {

    /** Receives taps on a banner page. */
    public interface OnSwitchItemClickListener {
        void onSwitchClick(String tag, List<String> tags);
    }

    /**
     * The constructor adds the pager as the only child. updateImages may later replace its layout
     * params with a fixed height.
     */
    private final ViewPager mViewPager;
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the list that the dots are counted from. Each ImageAdapter copies it when created, so
     * clearing it here never changes pages already bound to an adapter.
     */
    private final List<String> mUrls = new ArrayList<String>();
    /**
     * Defaults to 3dp rounded to pixels, so a density of 2 gives 6 px. A value of zero or less
     * hides the dots.
     */
    private int mIndicatorRadius;
    /**
     * Defaults to 10dp, so a density of 2 gives 20 px.
     */
    private int mIndicatorDivide;
    private OnSwitchItemClickListener mListener;

    public ImageSwitcher(Context context) {
        this(context, null);
    }

    public ImageSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mIndicatorRadius = Math.round(3 * density);
        mIndicatorDivide = Math.round(10 * density);
        mViewPager = new ViewPager(context);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Repaints this view so dispatchDraw moves the white dot to the newly selected
                // page.
                invalidate();
            }
        });
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIndicatorRadius(int px) {
        mIndicatorRadius = px;
        invalidate();
    }

    /** Gap in pixels between the edges of two neighbouring dots. */
    public void setIndicatorDivide(int px) {
        mIndicatorDivide = px;
        invalidate();
    }

    public void setOnSwitchItemClickListener(OnSwitchItemClickListener l) {
        mListener = l;
    }

    /**
     * Shows the given image URLs as pages, the pager being {@code height} pixels high when height
     * is positive. A null or empty list shows nothing.
     */
    public void updateImages(List<String> urls, int height) {
        mUrls.clear();
        if (urls != null) {
            mUrls.addAll(urls);
        }
        // A height of zero or less keeps the pager's current params, which start as MATCH_PARENT.
        if (height > 0) {
            mViewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
        // A fresh adapter is needed on every call because ImageAdapter snapshots mUrls only in its
        // field initializer.
        mViewPager.setAdapter(new ImageAdapter());
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the dots sit on top of the images.
        super.dispatchDraw(canvas);
        int count = mUrls.size();
        // Zero or one image draws no dots, and neither does a radius of zero or less.
        if (count < 2 || mIndicatorRadius <= 0) {
            return;
        }
        // Distance between neighbouring dot centres is one diameter plus the gap. With radius 6
        // and gap 20, step is 32.
        int step = 2 * mIndicatorRadius + mIndicatorDivide;
        // Centres the row of dots. For example, width 720 with 3 dots gives x = (720 - 2*32) / 2 =
        // 328, so the centres fall at 328, 360 and 392.
        float x = (getWidth() - (count - 1) * step) / 2f;
        // Sits four radii above the pager's bottom, or above this view's bottom when the pager
        // extends past it. With radius 6 that is 24 px up.
        float y = Math.min(getHeight(), mViewPager.getBottom()) - 4 * mIndicatorRadius;
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            // The selected dot is opaque white. The others are white at alpha 0x80, about half
            // opacity.
            mDotPaint.setColor(i == current ? Color.WHITE : Color.argb(0x80, 0xFF, 0xFF, 0xFF));
            canvas.drawCircle(x + i * step, y, mIndicatorRadius, mDotPaint);
        }
    }

    private class ImageAdapter extends PagerAdapter {

        /**
         * This is the adapter's own copy of mUrls, taken when the adapter is constructed. getCount
         * and the click callback both read only this copy.
         */
        private final List<String> mPageUrls = new ArrayList<String>(mUrls);

        @Override
        public int getCount() {
            return mPageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object returned by instantiateItem is the ImageView itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The URL is captured as final so the click handler always reports this page's URL.
            final String url = mPageUrls.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The listener receives a new copy of the list, so changes it makes do not
                        // reach the adapter.
                        mListener.onSwitchClick(url, new ArrayList<String>(mPageUrls));
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A null or empty URL leaves the page blank and makes no Picasso call.
            if (!TextUtils.isEmpty(url)) {
                // Picasso's fit() waits until the ImageView has been measured, and centerCrop then
                // fills those bounds.
                Picasso.with(container.getContext()).load(url).fit().centerCrop().into(imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Cancels any load still pending for the view, so no bitmap is delivered to a page
            // after it has been removed.
            Picasso.with(container.getContext()).cancelRequest((ImageView) object);
            container.removeView((View) object);
        }
    }
}
