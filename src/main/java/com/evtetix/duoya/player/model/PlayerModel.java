/*
 * Contract for the model that loads play history for the presenter.
 */
package com.evtetix.duoya.player.model;

public interface PlayerModel {
    /**
     * 获取播放记录列表
     *
     * @param isDesc
     */
    void getPlayHistoryOrderByDate(boolean isDesc);
}
