/*
 * Pages through the TieZi list of a user's home page for a BaseListViewUI. Its items are
 * SysCommunitySubject. Requests go through UserCommModelImpl and results return through the
 * ModelCallBackForListView methods implemented here. Only the TieZi pair of UserCommPresenter does
 * any work. currPage counts received pages and totalPages holds the server's page count from the
 * latest non-empty refresh. Together they decide the next page number and whether the list may
 * load more, so a refresh must complete before load-more can report more pages.
 */
package com.evtetix.duoya.user.presenter;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.entity.SysCommunitySubject;
import com.evtetix.duoya.user.model.UserCommModel;
import com.evtetix.duoya.user.model.UserCommModelImpl;
import com.evtetix.lib.util.NetUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

public class UserTieZiPresenterImpl implements UserCommPresenter,ModelCallBackForListView {

    BaseListViewUI ui;
    UserCommModel userTieZiModel;

    /**
     * Pages received so far; requests send currPage + 1 as the 1-based page number.
     */
    int currPage = 0;
    /**
     * Rows per page, sent as rows with each request.
     */
    int pageSize = 30;
    /**
     * Set only in refreshEnd from result.pageCount; starts at 0, so more-loading is off until a
     * refresh returns rows.
     */
    int totalPages = 0;

    public UserTieZiPresenterImpl(BaseListViewUI ui){
        this.ui = ui;
        userTieZiModel = new UserCommModelImpl();
    }
    /***********************************************************************************************/
    @Override
    public void getUserTieZiRefreshListData(String currUserCode, String suiCode, String type, String imName) {
        String netStatus = NetUtil.isConnected();
        // Any status ending in "OK" counts as connected. Otherwise the status is toasted,
        // more-loading is stopped and the loading view is hidden.
        if(!netStatus.endsWith("OK")){
            ui.showToastTip(netStatus);
            ui.hasMore(false);
            ui.showLoadingView(false);
        }else {
            // Resetting here makes every refresh start again from page 1, whatever was loaded
            // before.
            currPage = 0;
            RequestParams params = new RequestParams();
            params.addBodyParameter("myUserCode",currUserCode);
            params.addBodyParameter("userCode",suiCode);
            params.addBodyParameter("communityType",type);
            params.addBodyParameter("imName",imName);
            params.addBodyParameter("page",""+(currPage+1));
            params.addBodyParameter("rows",""+pageSize);

            userTieZiModel.getUserTieZiRefreshListData(params, this);
        }
    }

    @Override
    public void getUserTieZiLoadMoreListData(String currUserCode, String suiCode, String type, String imName) {
        String netStatus = NetUtil.isConnected();
        // On failure load-more only stops further loading; no loading view is touched.
        if(!netStatus.endsWith("OK")){
            ui.showToastTip(netStatus);
            ui.hasMore(false);
        }else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("myUserCode",currUserCode);
            params.addBodyParameter("userCode",suiCode);
            params.addBodyParameter("communityType",type);
            params.addBodyParameter("imName",imName);
            // page continues from the last received page, e.g. currPage 2 sends page 3.
            params.addBodyParameter("page",""+(currPage+1));
            params.addBodyParameter("rows",""+pageSize);

            userTieZiModel.getUserTieZiLoadMoreListData(params, this);
        }
    }
    /***********************************************************************************************/
    @Override
    public void getUserVoiceRefreshListData(String currUserCode, String suiCode, String type, String imName) {

    }

    @Override
    public void getUserVoiceLoadMoreListData(String currUserCode, String suiCode, String type, String imName) {

    }
    /***********************************************************************************************/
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

    /***********************************************************************************************/


    //刷新结束
    @Override
    public void refreshEnd(RequestResult result) {
        ui.showLoadingView(false);
        if(result.code==1) {
            // result.data is treated as a list of SysCommunitySubject; only its size drives the
            // paging.
            ArrayList<SysCommunitySubject> list = (ArrayList<SysCommunitySubject>) result.data;
            // currPage and totalPages move only when rows arrive, so an empty refresh keeps the
            // previous page count.
            if (list.size() > 0) {
                currPage++;
                totalPages = result.pageCount;
            }
            // Example: pageCount 2 gives currPage 1 after refresh with more on; one load-more
            // makes it 2 and turns more off.
            if(currPage<totalPages){
                ui.hasMore(true);
            }else {
                ui.hasMore(false);
            }
            ui.refreshView(result);
        }else{
            ui.showToastTip(result.msg);
        }
    }
    //加载更多结束
    @Override
    public void loadMoreEnd(RequestResult result) {
        if(result.code==1) {
            ArrayList<SysCommunitySubject> list = (ArrayList<SysCommunitySubject>) result.data;
            // An empty page leaves currPage as it was, so the hasMore result matches the previous
            // call.
            if (list.size() > 0) {
                currPage++;
            }
            if(currPage<totalPages){
                ui.hasMore(true);
            }else {
                ui.hasMore(false);
            }
            ui.loadMoreView(result);
        }else{
            // A failed load keeps the paging state, so the next load-more asks for the same page
            // again.
            ui.showToastTip(result.msg);
        }
    }
}
