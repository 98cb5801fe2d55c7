/*
 * Loads the photo list of a user's home page one page at a time for a BaseListViewUI. Requests go
 * through UserCommModelImpl, and pages come back through ModelCallBackForListView. Only the two
 * photo methods of UserCommPresenter have bodies here. Paging state lives in currPage and
 * totalPages: a refresh resets currPage and asks for page 1, and each non-empty page returned
 * increments currPage. The UI's more-loading flag follows currPage < totalPages. totalPages is set
 * only by refreshEnd, so load-more relies on an earlier refresh.
 */
package com.evtetix.duoya.user.presenter;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.user.model.UserCommModel;
import com.evtetix.duoya.user.model.UserCommModelImpl;
import com.evtetix.lib.util.NetUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

public class UserPhotosPresenterImpl implements UserCommPresenter,ModelCallBackForListView {

    BaseListViewUI ui;
    UserCommModel userCommModel;

    /**
     * The number of pages received so far; the next request asks for currPage + 1, so pages are
     * 1-based.
     */
    int currPage = 0;
    /**
     * Rows requested per page, sent as the rows parameter.
     */
    int pageSize = 30;
    /**
     * The page count reported by the server on the last non-empty refresh.
     */
    int totalPages = 0;

    public UserPhotosPresenterImpl(BaseListViewUI ui){
        this.ui = ui;
        userCommModel = new UserCommModelImpl();
    }
    /***********************************************************************************************/
    @Override
    public void getUserTieZiRefreshListData(String currUserCode, String suiCode, String type, String imName) {

    }

    @Override
    public void getUserTieZiLoadMoreListData(String currUserCode, String suiCode, String type, String imName) {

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

    /***********************************************************************************************/

    @Override
    public void getUserPhotosRefreshListData(String currUserCode, String suiCode, String type, String imName) {
        String netStatus = NetUtil.isConnected();
        // This uses endsWith, so any status ending in "OK" counts as connected. Otherwise the
        // status is toasted, more-loading is switched off and the loading view is hidden.
        if(!netStatus.endsWith("OK")){
            ui.showToastTip(netStatus);
            ui.hasMore(false);
            ui.showLoadingView(false);
        }else {
            // Reset before the params are built so a refresh always requests page 1.
            currPage = 0;
            RequestParams params = new RequestParams();
            params.addBodyParameter("myUserCode",currUserCode);
            params.addBodyParameter("userCode",suiCode);
            params.addBodyParameter("communityType",type);
            params.addBodyParameter("imName",imName);
            params.addBodyParameter("page",""+(currPage+1));
            params.addBodyParameter("rows",""+pageSize);

            userCommModel.getUserPhotosRefreshListData(params, this);
        }
    }

    @Override
    public void getUserPhotosLoadMoreListData(String currUserCode, String suiCode, String type, String imName) {
        String netStatus = NetUtil.isConnected();
        // Load-more leaves the loading view alone and only turns off further loading.
        if(!netStatus.endsWith("OK")){
            ui.showToastTip(netStatus);
            ui.hasMore(false);
        }else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("myUserCode",currUserCode);
            params.addBodyParameter("userCode",suiCode);
            params.addBodyParameter("communityType",type);
            params.addBodyParameter("imName",imName);
            // The body matches refresh except for page, which continues from currPage: after two
            // received pages this sends 3.
            params.addBodyParameter("page",""+(currPage+1));
            params.addBodyParameter("rows",""+pageSize);

            userCommModel.getUserPhotosLoadMoreListData(params, this);
        }
    }

    /***********************************************************************************************/
    //刷新结束
    @Override
    public void refreshEnd(RequestResult result) {
        ui.showLoadingView(false);
        if(result.code==1) {
            // result.data is cast to a list, and only its size is used here.
            ArrayList<String> list = (ArrayList<String>) result.data;
            // An empty page leaves currPage and totalPages unchanged, so if no refresh has ever
            // returned rows, totalPages stays 0 and more-loading is off.
            if (list.size() > 0) {
                currPage++;
                totalPages = result.pageCount;
            }
            // Example: with pageCount 3, a refresh leaves currPage at 1 with more on, and two
            // load-mores bring it to 3 with more off.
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
            ArrayList<String> list = (ArrayList<String>) result.data;
            // totalPages is not updated here; the count from the last refresh is kept.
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
            // On failure the paging state is untouched and only the message is shown.
            ui.showToastTip(result.msg);
        }
    }
}
