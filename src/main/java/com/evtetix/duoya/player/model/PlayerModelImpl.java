/*
 * Loads play history from the database and hands it to the presenter as a RequestResult instead of
 * returning it. The query runs in the calling thread, and updateListView is called before this
 * method returns: code 1 with the story list on success, or code 0 with null data on any
 * exception.
 */
package com.evtetix.duoya.player.model;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.entity.SysStoryPlayHistoryInfo;
import com.evtetix.duoya.player.presenter.PlayerPresenter;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.List;

public class PlayerModelImpl implements PlayerModel {

    PlayerPresenter playerPresenter;

    public PlayerModelImpl(PlayerPresenter playerPresenter) {
        this.playerPresenter = playerPresenter;
    }

    @Override
    public void getPlayHistoryOrderByDate(boolean isDesc) {
        try {
            List<SysStoryPlayHistoryInfo> temp = MainApplication.dbUtils.findAll(Selector.from(SysStoryPlayHistoryInfo.class).orderBy("playDate", isDesc));

            // 从SysStoryPlayHistoryInfo中取出SysStoryInfo
            List<SysStoryInfo> storyList = new ArrayList<SysStoryInfo>();

            // No rows or a null query result still count as success with an empty list, so the
            // view shows its empty state rather than a failure.
            if (temp != null && temp.size() > 0) {
                for (SysStoryPlayHistoryInfo entity : temp) {
                    if (entity != null) {
                        SysStoryInfo storyInfo = entity.getMp3Info();
                        // A null from getMp3Info is added too, so callers must allow null rows.
                        storyList.add(storyInfo);
                    }
                }
            }

            RequestResult result = new RequestResult();
            result.data = storyList;
            result.msg = "加载完成";
            result.code = 1;
            playerPresenter.updateListView(result);

        } catch (Exception e) {
            e.printStackTrace();
            RequestResult result = new RequestResult();
            result.data = null;
            result.msg = "加载失败";
            result.code = 0;
            playerPresenter.updateListView(result);
        }
    }
}
