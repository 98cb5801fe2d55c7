/*
 * Adds a text header shown while pulling down and refreshing, and a text footer for loading more.
 * dispatchTouchEvent measures the drag from ACTION_DOWN. When the first row is visible, a release
 * past mThreshold starts a refresh. A footer tap, or the scroll stopping on the last row, starts
 * loading more. mRefreshing and mLoading block each other, so only one runs until
 * onRefreshComplete or stopLoading clears it.
 */
package com.welnevan.lib.view.listview.refresh.v1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down header that refreshes and an optional footer that loads more
 * (tapped, or reached by scrolling to the last row).
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mOnRefreshListener;
    private final TextView mHeader, mFooter;
    /**
     * 60 dp in pixels, for example 180 px at density 3.0. It is both the pull distance and the
     * base of the row padding.
     */
    private final float mThreshold;
    /**
     * Pull-to-refresh and auto-load start on. Load-more stays off until setLoadMore(true).
     */
    private boolean mPullRefresh = true, mLoadMore, mAutoLoad = true, mRefreshing, mLoading;
    private float mDownY;
    private String mTime;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before the row calls, which read mThreshold for their padding.
        mThreshold = 60 * getResources().getDisplayMetrics().density;
        mHeader = row(context, true);
        mFooter = row(context, false);
        mFooter.setText("点击加载更多");
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The list is its own scroll listener. Setting another one replaces it and stops
        // auto-load.
        setOnScrollListener(this);
    }

    /** A row whose text can be GONE without the list keeping its height. */
    private TextView row(Context context, boolean header) {
        TextView tv = new TextView(context);
        // A quarter of the threshold, so 15 dp.
        int pad = (int) (mThreshold / 4);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(GONE);
        FrameLayout box = new FrameLayout(context);
        box.addView(tv, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (header) {
            // Added as unselectable, so tapping the row does not count as an item click.
            addHeaderView(box, null, false);
        } else {
            addFooterView(box, null, false);
        }
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        // Until this runs, mRefreshing stays true and blocks both another refresh and any
        // load-more.
        mHeader.setVisibility(GONE);
    }

    protected void setPullRefresh(boolean enable) {
        mPullRefresh = enable;
    }

    protected void setLoadMore(boolean enable) {
        mLoadMore = enable;
        // Hidden text leaves an empty box, so the footer takes no height when off.
        mFooter.setVisibility(enable ? VISIBLE : GONE);
    }

    protected void setAutoLoad(boolean enable) {
        mAutoLoad = enable;
    }

    protected void setTime(String time) {
        mTime = time;
    }

    protected void stopLoading() {
        mLoading = false;
        // Only the label resets; the footer stays visible.
        mFooter.setText("点击加载更多");
    }

    /** Called when a refresh starts; subclasses with another listener type override it. */
    protected void onRefreshStart() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    /** Called when loading more starts. */
    protected void onLoadMoreStart() {
    }

    protected void startRefresh() {
        // Refuses to start while either operation is running.
        if (mRefreshing || mLoading) {
            return;
        }
        mRefreshing = true;
        showHeader("正在刷新...");
        // Scrolls to the top so the header with the refresh label is in view.
        setSelection(0);
        onRefreshStart();
    }

    private void startLoadMore() {
        if (!mLoadMore || mLoading || mRefreshing) {
            return;
        }
        mLoading = true;
        mFooter.setText("正在加载...");
        onLoadMoreStart();
    }

    private void showHeader(String label) {
        // When a time is set, it appears as a second "last updated" line.
        mHeader.setText(mTime == null ? label : label + "\n最后更新: " + mTime);
        mHeader.setVisibility(VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Measured from the last ACTION_DOWN; on ACTION_DOWN itself the value is unused.
        float dy = ev.getY() - mDownY;
        boolean pulling = mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling && dy > 0) {
                    // The label switches once the drag passes the threshold, for example past 180
                    // px at density 3.0.
                    showHeader(dy > mThreshold ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
                // A short pull, or a release while not pulling, hides the header. During a refresh
                // the header stays until onRefreshComplete.
                if (pulling && dy > mThreshold) {
                    startRefresh();
                } else if (!mRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!mRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                break;
        }
        // Events always reach ListView, so the list still scrolls normally during a pull.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so the last position is the footer box.
        // With 10 items, getCount is 12 and position 11 is the footer. When load-more is off,
        // startLoadMore returns at once.
        if (scrollState == SCROLL_STATE_IDLE && mAutoLoad && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    /**
     * Left empty; only scroll-state changes are used.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
