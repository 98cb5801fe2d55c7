/*
 * Loads home-page tab data from the network or the local database, reporting through
 * ModelCallBackForListView.
 */
package com.evtetix.duoya.Social.model;

import com.evtetix.comm.mvp.listener.ModelCallBackForListView;

/**
 * 帖子模型
 */
public interface SocialModel {

    void getHomePageTab(ModelCallBackForListView listener);

    void getHomePageTabFromDB(ModelCallBackForListView listener);
}
