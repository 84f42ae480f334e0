/*
 * Touch events drive the header: moves at the top of the list resize the header container, and
 * release either settles it at the refresh height and calls onRefresh, or collapses it. Header
 * height is the container's layout-param height. A drag sets it directly, while animateHeaderTo
 * tweens it, and both paths go through applyHeaderHeight, which also picks the hint text.
 * mPullRefreshing and mPullLoading block a second refresh or load until the owner calls
 * stopRefresh or stopLoadMore. The footer click and, with auto-load on, onScroll both reach
 * startLoadMore.
 */
package com.melnolix.ui.widget.pullToRefreshView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolix.R;

/**
 * ListView with pull-down-to-refresh and load-more. A header (list position 0) grows as the user
 * drags down from the top and starts a refresh when released past a threshold; a non-selectable
 * footer starts loading the next page when tapped, or when scrolled into view with auto-load on.
 * The owner ends each with {@link #stopRefresh()} / {@link #stopLoadMore()}.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Callbacks for refresh (pull down) and load-more (footer). */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger movement is divided by this ratio, so a 90 px drag grows the header by 50 px.
     */
    private static final float DRAG_RATIO = 1.8f;

    /**
     * The height of this container is the visible part of the header, and 0 hides it entirely.
     */
    private final FrameLayout mHeaderContainer;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final TextView mFooterHint;
    /**
     * This is the 60dp release threshold and also the height the header holds while a refresh
     * runs. For example, it is 120 px at density 2.
     */
    private final int mRefreshHeight;
    private IXListViewListener mListener;
    private ValueAnimator mHeaderAnimator;
    /**
     * A value of -1 means no drag is being tracked. It is reset on ACTION_UP and ACTION_CANCEL.
     */
    private float mLastY = -1;
    /**
     * Updated by onScrollStateChanged and read by onScroll to tell user scrolling apart from
     * layout passes.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mEnableAutoLoad = false;
    /**
     * Set when a release passes the threshold and cleared only by stopRefresh.
     */
    private boolean mPullRefreshing = false;
    /**
     * Set by startLoadMore and cleared only by stopLoadMore.
     */
    private boolean mPullLoading = false;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        // Passes the platform list style so the view is themed like a plain ListView.
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mRefreshHeight = Math.round(60 * density);
        int gray = ContextCompat.getColor(context, R.color.haha_gray_heavier);

        // The header root wraps its content; the container's exact height is the visible part.
        LinearLayout header = new LinearLayout(context);
        mHeaderContainer = new FrameLayout(context);
        // The container starts at height 0, so the header is hidden until a pull.
        header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        // The content keeps a fixed refresh height and is pinned to the container's bottom. While
        // the container is shorter than that, the top of the hints is clipped and they appear
        // bottom-first.
        mHeaderContainer.addView(headerContent, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, mRefreshHeight, Gravity.BOTTOM));
        mHeaderHint = newText(context, gray, 15);
        mHeaderTime = newText(context, gray, 12);
        headerContent.addView(mHeaderHint);
        headerContent.addView(mHeaderTime);
        mHeaderHint.setText("下拉刷新");
        // The time line stays hidden until setRefreshTime supplies text.
        mHeaderTime.setVisibility(GONE);
        addHeaderView(header);

        LinearLayout footer = new LinearLayout(context);
        mFooterHint = newText(context, gray, 15);
        int padding = Math.round(15 * density);
        mFooterHint.setPadding(0, padding, 0, padding);
        mFooterHint.setText("查看更多");
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterHint, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The footer is added with no data and as non-selectable, so it is not treated as a
        // selectable list row.
        addFooterView(footer, null, false);

        // AbsListView holds a single scroll listener, so a later setOnScrollListener call would
        // replace this one and auto-load would stop firing.
        super.setOnScrollListener(this);
    }

    private static TextView newText(Context context, int color, int sp) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(color);
        tv.setTextSize(sp);
        return tv;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // A running refresh keeps its header; stopRefresh collapses it later.
        if (!enable && !mPullRefreshing) {
            animateHeaderTo(0);
        }
    }

    /** Shows and enables the footer, or hides and disables it. */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterHint.setVisibility(enable ? VISIBLE : GONE);
        // A disabled view does not dispatch clicks. startLoadMore also checks mEnablePullLoad.
        mFooterHint.setEnabled(enable);
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("最近更新：" + time);
        mHeaderTime.setVisibility(VISIBLE);
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running, so a second call does nothing.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHint.setText("下拉刷新");
            animateHeaderTo(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // Only the footer text is reset; the footer does not animate.
            mFooterHint.setText("查看更多");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives without a recorded down starts tracking from this point,
                // with a delta of zero.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Resizes the header only at the top of the list. Growth needs a downward move,
                // while shrinking needs the header to already be showing, so an ordinary upward
                // scroll is left to the list.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // For example, a 36 px downward move adds round(36 / 1.8) = 20 px.
                    setHeaderHeight(getHeaderHeight() + Math.round(deltaY / DRAG_RATIO));
                    // Keeps the list pinned at the header row while it resizes.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
                    // Starts a refresh only when the header is taller than the threshold. For
                    // example, 130 px against 120 px at density 2 triggers it.
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mRefreshHeight) {
                        mPullRefreshing = true;
                        mHeaderHint.setText("正在刷新...");
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    // The header settles at the refresh height when a refresh is running, whether
                    // it just started or was already in progress. Otherwise it collapses to 0.
                    animateHeaderTo(mPullRefreshing ? mRefreshHeight : 0);
                }
                break;
        }
        // Every event is still passed to ListView, so normal scrolling and flinging keep working.
        return super.onTouchEvent(ev);
    }

    private int getHeaderHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // A drag cancels any settle animation so it cannot overwrite the finger-driven height.
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
        }
        applyHeaderHeight(height);
    }

    private void applyHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        // Negative heights, from dragging back up past zero, are clamped to 0.
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
        // The hint switches between its two pull texts only when no refresh is running. During a
        // refresh it keeps the loading text.
        if (!mPullRefreshing) {
            mHeaderHint.setText(lp.height > mRefreshHeight ? "松开刷新" : "下拉刷新");
        }
    }

    private void animateHeaderTo(int height) {
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
        }
        // Tweens from the current height to the target over 250 ms, with each frame applied
        // through applyHeaderHeight.
        mHeaderAnimator = ValueAnimator.ofInt(getHeaderHeight(), height).setDuration(250);
        mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mHeaderAnimator.start();
    }

    private void startLoadMore() {
        // Returns without doing anything when loading is disabled or a load is already in flight,
        // so onLoadMore is not called twice.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // only while the user scrolls (not pulls the header), so layout passes never start a load
        if (mEnableAutoLoad && mScrollState != SCROLL_STATE_IDLE && !mPullRefreshing
                && getHeaderHeight() == 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // totalItemCount includes the header and footer, so this fires once the footer is in
            // view. For example, first 10 plus visible 6 reaches a total of 16.
            startLoadMore();
        }
    }
}
