/*
 * Loads one user's video list page by page for a list screen and reports paging state back to it.
 * A refresh or load-more call first checks connectivity. It then builds the request parameters and
 * passes them to the model with this object as the callback, so results come back through
 * refreshEnd or loadMoreEnd. currPage and totalPages are shared by both paths, and the screen's
 * "has more" flag is derived from them. Refresh has to run before load-more, because only
 * refreshEnd sets totalPages; while it is still 0, every load-more result reports that no more
 * pages remain.
 */
package com.evtetix.duoya.user.presenter;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.entity.SysSubjectReply;
import com.evtetix.duoya.entity.VideoEntity;
import com.evtetix.duoya.user.model.UserCommModel;
import com.evtetix.duoya.user.model.UserCommModelImpl;
import com.evtetix.lib.util.NetUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

public class UserVideoPresenterImpl implements UserCommPresenter, ModelCallBackForListView {
    BaseListViewUI ui;
    UserCommModel userCommModel;

    public UserVideoPresenterImpl(BaseListViewUI ui) {
        this.ui = ui;
        this.userCommModel = new UserCommModelImpl();
    }

    /**
     * Counts the pages already received, and each request asks for currPage + 1. For example,
     * after a refresh that returned data it is 1, so the next load-more asks for page 2.
     */
    int currPage = 0;// 当前页未初始化
    int pageSize = 30;// 每页的大小
    /**
     * Set only by refreshEnd, from the server's pageCount, and only when the first page has rows.
     * Load-more results leave it unchanged.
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

    }

    @Override
    public void getUserVoiceLoadMoreListData(String currUserCode, String suiCode, String type, String imName) {

    }

    @Override
    public void getUserVideoRefreshListData(String currUserCode, String suiCode, String type, String imName) {
        // NetUtil returns a status string. A value ending in "OK" lets the request go ahead; any
        // other value is shown to the user as the toast text.
        String netStatus = NetUtil.isConnected();
        if (netStatus.endsWith("OK")) {
            // Resetting to 0 makes the request ask for page "1" and restarts the page count.
            currPage = 0;

            RequestParams params = new RequestParams();
            params.addBodyParameter("myUserCode", currUserCode);
            params.addBodyParameter("userCode", suiCode);
            params.addBodyParameter("communityType", type);
            params.addBodyParameter("imName", imName);
            params.addBodyParameter("page", (currPage + 1) + "");
            params.addBodyParameter("rows", pageSize + "");
            // The result comes back through refreshEnd, which also hides the loading view.
            userCommModel.getUserVideoRefreshListData(params, this);
        } else {
            ui.showToastTip(netStatus);
            // No model call is made here, so no callback will arrive. Paging is stopped and the
            // loading view is hidden at this point instead.
            ui.hasMore(false);
            ui.showLoadingView(false);
        }
    }

    @Override
    public void getUserVideoLoadMoreListData(String currUserCode, String suiCode, String type, String imName) {
        String netStatus = NetUtil.isConnected();
        if (netStatus.endsWith("OK")) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("myUserCode", currUserCode);
            params.addBodyParameter("userCode", suiCode);
            params.addBodyParameter("communityType", type);
            params.addBodyParameter("imName", imName);
            // currPage is not reset, so the request asks for the page after the last one received.
            params.addBodyParameter("page", (currPage + 1) + "");
            params.addBodyParameter("rows", pageSize + "");
            userCommModel.getUserVideoLoadMoreListData(params, this);
        } else {
            ui.showToastTip(netStatus);
            // Only paging is stopped here, because the load-more path never shows the loading
            // view.
            ui.hasMore(false);
        }
    }

    @Override
    public void getUserPhotosRefreshListData(String currUserCode, String suiCode, String type, String imName) {

    }

    @Override
    public void getUserPhotosLoadMoreListData(String currUserCode, String suiCode, String type, String imName) {

    }

    @Override
    public void refreshEnd(RequestResult result) {
        // Hidden before the result code is checked, so the loading view also goes away on error
        // results.
        ui.showLoadingView(false);
        if (result.code == 1) {
            @SuppressWarnings("unchecked")
            ArrayList<SysSubjectReply> data = (ArrayList<SysSubjectReply>) result.data;
            // An empty first page leaves both counters as they were. A non-empty page with
            // pageCount 3 gives currPage 1 and totalPages 3.
            if (data.size() > 0) {
                currPage++;
                totalPages = result.pageCount;
            }

            // With 1 of 3 pages loaded this reports true. With 3 of 3, or with totalPages still 0,
            // it reports false.
            if (currPage < totalPages) {
                ui.hasMore(true);
            } else {
                ui.hasMore(false);
            }

            ui.refreshView(result);
        } else {
            // On a non-1 code only the server message is shown. The list and the paging flag keep
            // their earlier state.
            ui.showToastTip(result.msg);
        }
    }

    @Override
    public void loadMoreEnd(RequestResult result) {
        if (result.code == 1) {
            ArrayList<VideoEntity> tempList = (ArrayList<VideoEntity>) result.data;
            // Only currPage advances here. For example, at currPage 2 with totalPages 3, a
            // non-empty page 3 gives 3 < 3, which is false, so paging stops.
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
