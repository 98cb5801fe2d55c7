/*
 * Adapts the pull-to-refresh list it extends to a single listener. Its refresh and load-more start
 * hooks are relayed to IXListViewListener, and its setters and stop methods forward to the
 * matching superclass methods under other names.
 */
package com.welnevan.lib.view.refresh.fromX;

import android.content.Context;
import android.util.AttributeSet;

import com.welnevan.lib.view.listview.refresh.v1.PullToRefreshListView;

/**
 * Pull-to-refresh list with the XListView API: one listener for refresh and load-more.
 */
public class XListView extends PullToRefreshListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Null until setXListViewListener is called; while it is null, both start hooks do nothing.
     */
    private IXListViewListener mListener;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        setPullRefresh(enable);
    }

    /** As in the original XListView, this also ends a load in progress: most callers never call stopLoadMore. */
    public void setPullLoadEnable(boolean enable) {
        stopLoading();
        setLoadMore(enable);
    }

    public void setAutoLoadEnable(boolean enable) {
        setAutoLoad(enable);
    }

    public void setRefreshTime(String time) {
        setTime(time);
    }

    public void autoRefresh() {
        startRefresh();
    }

    public void stopRefresh() {
        onRefreshComplete();
    }

    public void stopLoadMore() {
        stopLoading();
    }

    /**
     * Relays to the listener's onRefresh; the hook below relays to onLoadMore the same way.
     */
    @Override
    protected void onRefreshStart() {
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    @Override
    protected void onLoadMoreStart() {
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }
}
