package com.evtetix.comm.mvp.v;

import com.evtetix.comm.mvp.bean.RequestResult;

/**
 * Callbacks a single-item screen implements for loading, updates, tips and closing.
 */
public interface BaseViewUI {

    /**
     * 显示加载（或刷新中）进度对话框
     *
     * @param isVisiable
     */
    void showLoadingDialog(boolean isVisiable);

    /**
     * 显示刷新界面
     *
     * @param requestResult
     */
    void updateView(RequestResult requestResult);

    /**
     * 显示Toast提示信息
     *
     * @param errorMsg
     */
    void showToastTip(String errorMsg);

    /**
     * 关闭View
     */
    void closeView();
}
