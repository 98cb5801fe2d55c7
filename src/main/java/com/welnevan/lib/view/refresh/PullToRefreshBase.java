/*
 * Stacks a hidden header label, the list view made by the subclass and a hidden footer label in
 * one vertical column. Each drag is measured from its down position: onInterceptTouchEvent takes
 * over a drag that pushes past the list's top or bottom, and onTouchEvent shows hint text and, on
 * release past the threshold, starts a refresh or a load and calls the listener. mRefreshing and
 * mLoading stay set until the owner calls onPullDownRefreshComplete or onPullUpRefreshComplete,
 * and while either is set no new drag is taken over.
 */
package com.welnevan.lib.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout around a list-like view: pulling down past the top refreshes, pulling up past
 * the bottom (pull load) or scrolling to the last row (scroll load) loads more.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout implements AbsListView.OnScrollListener {

    public interface OnRefreshListener<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeader, mFooter;
    private final float mThreshold;
    private OnRefreshListener<T> mListener;
    private boolean mPullLoad = true, mScrollLoad, mHasMore = true, mRefreshing, mLoading;
    private float mDownY;
    private CharSequence mLabel;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Must be set before label() runs, because label() pads by a quarter of it; 60dp at
        // density 2 is 120px, so the labels get 30px of padding.
        mThreshold = 60 * getResources().getDisplayMetrics().density;
        mHeader = label(context);
        // Called from this constructor, before any subclass field is initialised, so
        // implementations can rely only on their arguments. Adding the list between the two labels
        // places it after the header and before the footer.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setOnScrollListener(this);
        // Height 0 with weight 1 lets the list take all the space the visible labels leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mFooter = label(context);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private TextView label(Context context) {
        TextView tv = new TextView(context);
        int pad = (int) (mThreshold / 4);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(GONE);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoad = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoad = enabled;
    }

    public void setHasMoreData(boolean hasMore) {
        mHasMore = hasMore;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mLabel = label;
    }

    public void onPullDownRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    public void onPullUpRefreshComplete() {
        mLoading = false;
        mFooter.setVisibility(GONE);
    }

    private boolean atTop() {
        T v = mRefreshableView;
        // An empty list counts as at the top; otherwise the first row must be the adapter's first
        // and sit no higher than the top padding.
        return v.getChildCount() == 0 || v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
    }

    private boolean atBottom() {
        T v = mRefreshableView;
        return v.getChildCount() == 0 || v.getLastVisiblePosition() == v.getCount() - 1
                && v.getChildAt(v.getChildCount() - 1).getBottom() <= v.getHeight() - v.getPaddingBottom();
    }

    private void show(TextView tv, String text) {
        tv.setText(mLabel == null || tv == mFooter ? text : text + "\n最后更新: " + mLabel);
        tv.setVisibility(VISIBLE);
    }

    private void startRefresh() {
        mRefreshing = true;
        show(mHeader, "正在刷新...");
        if (mListener != null) {
            mListener.onPullDownToRefresh(this);
        }
    }

    private void startLoad() {
        // Allows one load at a time, none during a refresh and none after setHasMoreData(false).
        if (mLoading || mRefreshing || !mHasMore) {
            return;
        }
        mLoading = true;
        show(mFooter, "正在加载...");
        if (mListener != null) {
            mListener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down event is recorded but never intercepted, so the list still gets it and can
        // scroll or click normally.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            return false;
        }
        float dy = ev.getY() - mDownY;
        // Takes over a move only past a quarter of the threshold: downwards at the top or, with
        // pull load on and more data, upwards at the bottom. At a 120px threshold that is 30px.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing && !mLoading
                && (dy > mThreshold / 4 && atTop() || mPullLoad && mHasMore && -dy > mThreshold / 4 && atBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dy > 0 && !mRefreshing) {
                    show(mHeader, dy > mThreshold ? "松开刷新" : "下拉刷新");
                } else if (dy < 0 && mPullLoad && !mLoading) {
                    show(mFooter, -dy > mThreshold ? "松开加载" : "上拉加载");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                // Labels of an operation that has already started stay visible; the others are
                // hidden.
                if (!mRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                if (!mLoading) {
                    mFooter.setVisibility(GONE);
                }
                // Only a lift past the full threshold starts anything: at 120px, releasing 150px
                // down refreshes, while 100px down just hides the header. A cancel never starts
                // either action.
                if (up && dy > mThreshold) {
                    startRefresh();
                } else if (up && mPullLoad && -dy > mThreshold) {
                    startLoad();
                }
                break;
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll load fires when scrolling settles at the bottom; an empty list also counts as at
        // the bottom.
        if (mScrollLoad && scrollState == SCROLL_STATE_IDLE && atBottom()) {
            startLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
