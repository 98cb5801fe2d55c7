/*
 * Model-to-presenter callback for lists, with separate completion hooks for refresh and load-more.
 */
package com.evtetix.comm.mvp.listener;

import com.evtetix.comm.mvp.bean.RequestResult;

/**
 * M->P
 */
public interface ModelCallBackForListView {
    void refreshEnd(RequestResult result);

    void loadMoreEnd(RequestResult result);
}
