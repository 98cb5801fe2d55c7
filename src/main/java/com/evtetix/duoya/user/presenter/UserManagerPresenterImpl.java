/*
 * Guards block, unblock and report actions for a user-info screen and passes valid ones to a
 * UserManagerModelImpl. Results come back through the UserManagerModelCallBack methods this class
 * implements. Each action checks the network and then its required fields in order, showing one
 * toast for the first problem. Otherwise it raises the loading dialog and calls the model with
 * itself as callback. Each callback hides the dialog and shows the server message. For block and
 * unblock, it also notifies the screen on code 1.
 */
package com.evtetix.duoya.user.presenter;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.duoya.user.listener.UserManagerModelCallBack;
import com.evtetix.duoya.user.model.UserManagerModel;
import com.evtetix.duoya.user.model.UserManagerModelImpl;
import com.evtetix.duoya.user.view.UserInfoUI;
import com.evtetix.lib.util.HStringUtil;
import com.evtetix.lib.util.NetUtil;

public class UserManagerPresenterImpl implements UserManagerPresenter,UserManagerModelCallBack{

    /**
     * Null after onDestroy; every method skips its work then.
     */
    UserInfoUI ui;
    UserManagerModel userManagerModel;

    public UserManagerPresenterImpl(UserInfoUI ui){
        this.ui = ui;
        userManagerModel = new UserManagerModelImpl();
    }
    @Override
    public void onDestroy() {
        // The view is told to close and ui is released, so later callbacks no longer reach it.
        if(ui!=null){
            ui.closeView();
            ui = null;
        }
    }

    @Override
    public void doBlackUser(String suiUserCode, String blackUserCode) {
        if(ui!=null) {
            // Any status other than "OK" is a reason string shown directly to the user.
            String netStatus = NetUtil.isConnected();
            if (!netStatus.equals("OK")) {
                ui.showToastTip(netStatus);
            } else if (HStringUtil.isNullOrNothing(suiUserCode)) {
                ui.showToastTip("当前登录过期，请尝试重新登录");
            } else if (HStringUtil.isNullOrNothing(blackUserCode)) {
                ui.showToastTip("读取用户信息失败");
            } else {
                ui.showLoadingDialog(true);
                userManagerModel.doBlackUser(suiUserCode, blackUserCode,this);
            }
        }
    }

    @Override
    public void doBlackUserCallBack(RequestResult result) {
        if(ui!=null){
            ui.showLoadingDialog(false);
            ui.showToastTip(result.msg);
            // Only code 1 counts as success, and only then is doBlackUserOK called.
            if(result.code==1){
                ui.doBlackUserOK();
            }
        }
    }

    @Override
    public void deleteBlackUser(String suiUserCode, String blackUserCode, String suiImName, String blackImName) {
        if(ui!=null) {
            String netStatus = NetUtil.isConnected();
            if (!netStatus.equals("OK")) {
                ui.showToastTip(netStatus);
            } else if (HStringUtil.isNullOrNothing(suiUserCode)) {
                ui.showToastTip("当前登录过期，请尝试重新登录");
            } else if (HStringUtil.isNullOrNothing(suiImName)) {
                ui.showToastTip("当前登录过期，请尝试重新登录");
            } else if (HStringUtil.isNullOrNothing(blackUserCode)) {
                ui.showToastTip("读取用户信息失败");
            } else if (HStringUtil.isNullOrNothing(blackImName)) {
                ui.showToastTip("读取用户信息失败");
            } else {
                ui.showLoadingDialog(true);
                userManagerModel.deleteBlackUser(suiUserCode, blackUserCode,suiImName,blackImName,this);
            }
        }
    }

    @Override
    public void deleteBlackUserCallBack(RequestResult result) {
        if(ui!=null){
            ui.showLoadingDialog(false);
            ui.showToastTip(result.msg);
            // As with blocking, deleteBlackUserOK runs only on code 1; other codes just leave the
            // message shown.
            if(result.code==1){
                ui.deleteBlackUserOK();
            }
        }
    }

    @Override
    public void doAccusation(String saiDeviceNo, String saiResourceCode, String saiResourceType) {
        if(ui!=null) {
            String netStatus = NetUtil.isConnected();
            if (!netStatus.equals("OK")) {
                ui.showToastTip(netStatus);
            } else if (HStringUtil.isNullOrNothing(saiDeviceNo)) {
                ui.showToastTip("当前登录过期，请尝试重新登录");
            } else if (HStringUtil.isNullOrNothing(saiResourceCode)) {
                ui.showToastTip("当前内容不提供举报");
            } else {
                ui.showLoadingDialog(true);
                userManagerModel.doAccusation(saiDeviceNo, saiResourceCode,saiResourceType,this);
            }
        }
    }

    @Override
    public void doAccusationCallBack(RequestResult result) {
        // Reports have no success hook on the screen; the server message alone tells the user the
        // outcome.
        if(ui!=null){
            ui.showLoadingDialog(false);
            ui.showToastTip(result.msg);
        }
    }
}
