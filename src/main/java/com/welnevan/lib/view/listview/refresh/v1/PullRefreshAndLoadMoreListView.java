/*
 * Turns on the parent's load-more footer when a listener is set, and forwards the parent's
 * load-start hook to that listener.
 */
package com.welnevan.lib.view.listview.refresh.v1;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PullToRefreshListView whose footer loads more once a load-more listener is set.
 */
public class PullRefreshAndLoadMoreListView extends PullToRefreshListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;

    public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        // A null listener hides the footer and turns load-more off, so the parent never starts
        // loading.
        setLoadMore(listener != null);
    }

    public void onLoadMoreComplete() {
        // Call after more rows are added; this resets the footer and lets the next load start.
        stopLoading();
    }

    @Override
    protected void onLoadMoreStart() {
        // Reached only after startLoadMore passes its mLoadMore check, which setOnLoadMoreListener
        // turns on only with a listener.
        mOnLoadMoreListener.onLoadMore();
    }
}
