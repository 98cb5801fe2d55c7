/*
 * Refreshes the topic list for a userCode and sccCode through TieZiShowModelImpl and passes each
 * result, success or failure, to the list view while one is attached. The presenter is its own
 * model callback, and onDestroy clears the view so late results are dropped.
 */
package com.evtetix.duoya.Social.presenter;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.Social.model.TieZiShowModel;
import com.evtetix.duoya.Social.model.TieZiShowModelImpl;
import com.evtetix.lib.util.NetUtil;

public class TieZiShowPresenterImpl implements TieZiShowPresenter, ModelCallBackForListView {
    BaseListViewUI listUI;
    TieZiShowModel tieZiShowModel;

    public TieZiShowPresenterImpl(BaseListViewUI listUI) {
        this.listUI = listUI;
        this.tieZiShowModel = new TieZiShowModelImpl();
    }

    @Override
    public void onDestroy() {
        listUI = null;
    }

    @Override
    public void getRefresh(final String userCode, final String sccCode) {
        // Work starts on a new thread, so the connectivity check and, when offline, the database
        // query stay off the caller's thread; in the offline case refreshEnd is called on this
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a connection, the cached rows are read instead.
                if (NetUtil.isConnect()) {
                    tieZiShowModel.getRefresh(userCode, sccCode, TieZiShowPresenterImpl.this);
                } else {
                    tieZiShowModel.getRefreshFromDB(userCode, sccCode, TieZiShowPresenterImpl.this);
                }
            }
        }).start();
    }

    @Override
    public void refreshEnd(RequestResult result) {
        // Unlike the home page presenter, results are not filtered by code here, so the view also
        // receives codes 21 and 42.
        if (listUI != null) {
            listUI.refreshView(result);
        }
    }

    @Override
    public void loadMoreEnd(RequestResult result) {

    }

}
