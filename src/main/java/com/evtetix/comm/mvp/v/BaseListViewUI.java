package com.evtetix.comm.mvp.v;

import com.evtetix.comm.mvp.bean.RequestResult;

/**
 * Callbacks a list screen implements so presenters can drive loading, paging and tips.
 */
public interface BaseListViewUI {

    /**
     * 显示加载（或刷新中）进度对话框
     *
     * @param isVisiable
     */
    void showLoadingView(boolean isVisiable);

    /**
     * 显示加载更多控件
     *
     * @param requestResult
     */
    void loadMoreView(RequestResult requestResult);

    /**
     * 显示刷新界面
     *
     * @param requestResult
     */
    void refreshView(RequestResult requestResult);

    /**
     * 显示Toast提示信息
     *
     * @param msg
     */
    void showToastTip(String msg);

    /**
     * 是否有更多数据
     *
     * @param flag
     */
    void hasMore(boolean flag);
}
