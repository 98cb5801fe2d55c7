/*
 * Fetches a user's relation list and relation counts through UserRelationModelImpl and shows both
 * on a SocialFriendViewUI. Both results arrive in refreshEnd and are told apart by
 * result.loadType.
 */
package com.evtetix.duoya.user.presenter;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.evtetix.duoya.Social.view.fragment.SocialFriendViewUI;
import com.evtetix.duoya.user.model.UserRelationModel;
import com.evtetix.duoya.user.model.UserRelationModelImpl;
import com.evtetix.lib.util.HPreferences;

public class UserRelationPresenterImpl implements UserRelationPresenter,ModelCallBackForListView {
    UserRelationModel userRelationModel;
    SocialFriendViewUI listViewUI;

    public UserRelationPresenterImpl(SocialFriendViewUI listViewUI){
        this.listViewUI=listViewUI;
        userRelationModel = new UserRelationModelImpl();
    }
    @Override
    public void onDestroy() {

    }
    @Override
    public void getRelationUserList(String suiUserCode, String selectType) {
        // Page 1 with 100000 rows asks for the whole list in one request. No paging state is kept,
        // and loadMoreEnd does nothing.
        String page = "1";
        String rows = "100000";
        userRelationModel.getRelationUserList(suiUserCode, selectType, page, rows, this);
    }

    @Override
    public void getRelationNum(String suiUserCode) {
        userRelationModel.getRelationNum(suiUserCode, this);
    }


    //刷新结束：loadType为0时显示关注数与粉丝数，否则刷新列表
    @Override
    public void refreshEnd(RequestResult result) {
        if(listViewUI!=null) {
            if (result.loadType == 0) {
                // The counts come from the HPreferences keys sffFollows and fanses, not from
                // result, and fall back to an empty string when missing.
                String sffFollows = (String) HPreferences.getPreferences("sffFollows", "");
                String fanses = (String) HPreferences.getPreferences("fanses", "");
                listViewUI.showFriendTadTxt(sffFollows, fanses);
            } else {
                listViewUI.refreshView(result);
            }
        }
    }
    @Override
    public void loadMoreEnd(RequestResult result) {

    }
}
