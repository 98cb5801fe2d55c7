/*
 * Loads one user's voice posts as a paged list and keeps the list screen's paging flag in step.
 * The two request methods check connectivity and build the same parameters. They hand the
 * parameters to the model with this object as the callback, and refreshEnd or loadMoreEnd then
 * update the counters and the view. Only the voice methods of the presenter interface do anything;
 * the other methods are empty. A refresh must come first, because it is the only path that records
 * totalPages from the server's pageCount.
 */
package com.evtetix.duoya.user.presenter;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.entity.SysSubjectReply;
import com.evtetix.duoya.user.model.UserCommModel;
import com.evtetix.duoya.user.model.UserCommModelImpl;
import com.evtetix.lib.util.NetUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

public class UserVoicePresenterImpl implements UserCommPresenter, ModelCallBackForListView {
    BaseListViewUI ui;
    UserCommModel userCommModel;

    public UserVoicePresenterImpl(BaseListViewUI ui) {
        this.ui = ui;
        this.userCommModel = new UserCommModelImpl();
    }

    /**
     * Holds the number of pages received so far. The page parameter is always this value plus one.
     */
    int currPage = 0;// 当前页未初始化
    int pageSize = 30;// 每页的大小
    /**
     * Filled from result.pageCount only when a refresh returns a non-empty page. It stays 0 until
     * then.
     */
    int totalPages = 0;// 总页

    @Override
    public void getUserTieZiRefreshListData(String currUserCode, String suiCode, String type, String imName) {

    }

    @Override
    public void getUserTieZiLoadMoreListData(String currUserCode, String suiCode, String type, String imName) {

    }

    @Override
    public void getUserVoiceRefreshListData(String currUserCode, String suiCode, String type, String imName) {
        // Only a status string ending in "OK" sends the request. Otherwise that same string
        // becomes the toast message.
        String netStatus = NetUtil.isConnected();
        if (netStatus.endsWith("OK")) {
            // Starts counting again from zero, so the request asks for page "1".
            currPage = 0;

            RequestParams params = new RequestParams();
            params.addBodyParameter("myUserCode", currUserCode);
            params.addBodyParameter("userCode", suiCode);
            params.addBodyParameter("communityType", type);
            params.addBodyParameter("imName", imName);
            params.addBodyParameter("page", (currPage + 1) + "");
            params.addBodyParameter("rows", pageSize + "");
            // Passing this as the callback routes the reply to refreshEnd.
            userCommModel.getUserVoiceRefreshListData(params, this);
        } else {
            ui.showToastTip(netStatus);
            // No request was sent, so the screen is told there is nothing more and its loading
            // view is hidden here.
            ui.hasMore(false);
            ui.showLoadingView(false);
        }
    }

    @Override
    public void getUserVoiceLoadMoreListData(String currUserCode, String suiCode, String type, String imName) {
        String netStatus = NetUtil.isConnected();
        if (netStatus.endsWith("OK")) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("myUserCode", currUserCode);
            params.addBodyParameter("userCode", suiCode);
            params.addBodyParameter("communityType", type);
            params.addBodyParameter("imName", imName);
            // Without a reset, this asks for the page that follows the last one counted.
            params.addBodyParameter("page", (currPage + 1) + "");
            params.addBodyParameter("rows", pageSize + "");
            userCommModel.getUserVoiceLoadMoreListData(params, this);
        } else {
            ui.showToastTip(netStatus);
            // The loading view is left alone because load-more does not show it.
            ui.hasMore(false);
        }
    }

    @Override
    public void getUserVideoRefreshListData(String currUserCode, String suiCode, String type, String imName) {

    }

    @Override
    public void getUserVideoLoadMoreListData(String currUserCode, String suiCode, String type, String imName) {

    }

    @Override
    public void getUserPhotosRefreshListData(String currUserCode, String suiCode, String type, String imName) {

    }

    @Override
    public void getUserPhotosLoadMoreListData(String currUserCode, String suiCode, String type, String imName) {

    }

    @Override
    public void refreshEnd(RequestResult result) {
        // Runs first, so the loading view closes whether or not the result code is 1.
        ui.showLoadingView(false);
        if (result.code == 1) {
            @SuppressWarnings("unchecked")
            ArrayList<SysSubjectReply> tempList = (ArrayList<SysSubjectReply>) result.data;
            // A non-empty page moves the count to 1 and records pageCount. An empty page keeps the
            // old values, so hasMore compares the earlier numbers.
            if (tempList.size() > 0) {
                currPage++;
                totalPages = result.pageCount;
            }

            // For example, a pageCount of 2 after one page gives 1 < 2, so more pages are offered.
            if (currPage < totalPages) {
                ui.hasMore(true);
            } else {
                ui.hasMore(false);
            }

            ui.refreshView(result);
        } else {
            // A failed result shows only the server message and leaves the list and the paging
            // state unchanged.
            ui.showToastTip(result.msg);
        }
    }

    @Override
    public void loadMoreEnd(RequestResult result) {
        if (result.code == 1) {
            @SuppressWarnings("unchecked")
            ArrayList<SysSubjectReply> tempList = (ArrayList<SysSubjectReply>) result.data;
            // totalPages is not refreshed here. At currPage 1 of 2, one non-empty page moves it to
            // 2 and turns paging off.
            if (tempList.size() > 0) {
                currPage++;
            }

            if (currPage < totalPages) {
                ui.hasMore(true);
            } else {
                ui.hasMore(false);
            }
            ui.loadMoreView(result);
        } else {
            ui.showToastTip(result.msg);
        }
    }

}
