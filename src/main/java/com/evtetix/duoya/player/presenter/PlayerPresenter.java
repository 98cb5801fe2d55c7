/*
 * The view asks the presenter for history, and the model reports back to it through
 * updateListView.
 */
package com.evtetix.duoya.player.presenter;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.p.BasePresenter;

public interface PlayerPresenter extends BasePresenter {

    /**
     * 获取播放记录列表
     *
     * @param isDesc
     */
    void getPlayHistoryOrderByDate(boolean isDesc);

    /**
     * 刷新数据列表
     */
    void updateListView(RequestResult result);
}
