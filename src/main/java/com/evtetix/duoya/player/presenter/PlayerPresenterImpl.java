/*
 * Connects a list view to PlayerModelImpl. Requests pass straight to the model, and results come
 * back through updateListView, which the model calls on the presenter it was given at
 * construction.
 */
package com.evtetix.duoya.player.presenter;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.player.model.PlayerModel;
import com.evtetix.duoya.player.model.PlayerModelImpl;

public class PlayerPresenterImpl implements PlayerPresenter {

    BaseListViewUI view;
    PlayerModel playerModel;

    public PlayerPresenterImpl(BaseListViewUI baseListViewUI) {
        view = baseListViewUI;
        // Passing this lets the model call updateListView on this presenter when the query ends.
        playerModel = new PlayerModelImpl(this);
    }

    @Override
    public void onDestroy() {
        // Once the view is cleared, updateListView drops any later result instead of touching a
        // destroyed screen.
        view = null;
    }

    /******************************************
     *
     *
     *  前后台交互的方法
     *
     *
     ******************************************/

    @Override
    public void getPlayHistoryOrderByDate(boolean isDesc) {
        playerModel.getPlayHistoryOrderByDate(isDesc);
    }

    @Override
    public void updateListView(RequestResult result) {
        if (view != null) {
            // Only code 1 refreshes the list; every other code sends its message to the toast
            // callback.
            if (result.code == 1) {
                // 1. 刷新数据
                view.refreshView(result);

            } else {
                // 2. 显示失败提示
                view.showToastTip(result.msg);
            }
        }
    }
}
