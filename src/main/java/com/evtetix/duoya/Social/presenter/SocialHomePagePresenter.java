/*
 * Declares the community home page presenter, which loads the page's tabs.
 */
package com.evtetix.duoya.Social.presenter;

import com.evtetix.comm.mvp.p.BasePresenter;

/**
 * Description: 社区首页Presenter接口
 */
public interface SocialHomePagePresenter extends BasePresenter{
    void getHomePageTab();
}
