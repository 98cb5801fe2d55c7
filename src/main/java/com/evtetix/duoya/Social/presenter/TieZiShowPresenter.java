/*
 * Declares the presenter that refreshes the topic list for one user and sccCode.
 */
package com.evtetix.duoya.Social.presenter;

import com.evtetix.comm.mvp.p.BasePresenter;

public interface TieZiShowPresenter extends BasePresenter {

    /**
     * 获取刷新数据
     * @param sccCode
     */
    void getRefresh(String userCode, final String sccCode);
}
