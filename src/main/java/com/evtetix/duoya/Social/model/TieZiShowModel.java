/*
 * Two refresh loads keyed by condition and shuxing strings, one of them from the database, both
 * reporting through ModelCallBackForListView.
 */
package com.evtetix.duoya.Social.model;

import com.evtetix.comm.mvp.listener.ModelCallBackForListView;

/**
 * 获取帖子的相关显示数据
 */
public interface TieZiShowModel {

    void getRefresh(String condition, String shuxing, ModelCallBackForListView listener);

    void getRefreshFromDB(String condition, String shuxing, ModelCallBackForListView listener);
}
