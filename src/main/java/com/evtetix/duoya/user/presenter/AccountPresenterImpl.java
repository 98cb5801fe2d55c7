/*
 * Validates account-management input for the screen and sends valid requests to an
 * AccountModelImpl, which reports back through the AccountModelCallBack methods this class also
 * implements. Each request method checks the network first and then its fields in a fixed order.
 * It stops at the first failure with a single toast. The ui field is the only link to the screen:
 * onDestroy clears it, and every entry point and callback tests it, so calls made after
 * destruction do nothing and late model results are dropped.
 */
package com.evtetix.duoya.user.presenter;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.duoya.user.listener.AccountModelCallBack;
import com.evtetix.duoya.user.model.AccountModel;
import com.evtetix.duoya.user.model.AccountModelImpl;
import com.evtetix.duoya.user.view.AccountUI;
import com.evtetix.lib.util.HStringUtil;
import com.evtetix.lib.util.NetUtil;

public class AccountPresenterImpl implements AccountPresenter,AccountModelCallBack {

    /**
     * Set in the constructor and cleared in onDestroy; null means the screen is gone.
     */
    AccountUI ui;
    AccountModel accountModel;
    public AccountPresenterImpl(AccountUI ui){
        this.ui=ui;
        accountModel = new AccountModelImpl();
    }
    @Override
    public void onDestroy() {
        // Dropping the reference lets late callbacks fall through their null checks instead of
        // touching the view.
        ui=null;
    }

    //修改密码：依次做了网络判断、非空与长度判断、数据请求
    @Override
    public void changePwd(String userName,String oldPwd, String newPwd,String newRePwd) {
        if(ui!=null) {
            // NetUtil.isConnected gives "OK" when connected; any other string is shown to the user
            // as the reason.
            String netStatus=NetUtil.isConnected();
            if(!netStatus.equals("OK")) {
                ui.showToastTip(netStatus);
            }else if(HStringUtil.isNullOrNothing(userName)) {
                ui.showToastTip("当前登录过期，请尝试重新登录");
            }else if(HStringUtil.isNullOrNothing(oldPwd)) {
                ui.showToastTip("请输入原密码");
            }else if(oldPwd.length()<6) {
                ui.showToastTip("密码不能小于6字符");
            }else if(oldPwd.length()>18) {
                ui.showToastTip("密码不能大于18字符");
            }else if(HStringUtil.isNullOrNothing(newPwd)) {
                ui.showToastTip("请输入新密码");
            }else if(newPwd.length()<6) {
                ui.showToastTip("密码不能小于6字符");
            }else if(newPwd.length()>18) {
                ui.showToastTip("密码不能大于18字符");
            }else if(!newPwd.equals(newRePwd)) {
                ui.showToastTip("前后输入的新密码不一致");
            }else {
                // The loading dialog is raised only after every check passes; the result callback
                // hides it again.
                ui.showLoadingDialog(true);
                accountModel.changePwd(userName,oldPwd, newPwd,this);
            }
        }
    }

    @Override
    public void doEnd(RequestResult result) {
        // The result of the password change: the server message is always shown, and the screen
        // closes only on code 1.
        if (ui != null) {
            ui.showLoadingDialog(false);
            ui.showToastTip(result.msg);
            if(result.code==1) {
                ui.closeView();
            }
        }
    }

    @Override
    public void getBinDingYZM(String accounts, String verificationType) {
        if (ui != null) {
            String netStatus=NetUtil.isConnected();
            if(!netStatus.equals("OK")) {
                ui.showToastTip(netStatus);
            }else if(HStringUtil.isNullOrNothing(accounts)) {
                ui.showToastTip("请输入绑定帐号");
            }else {
                // No loading dialog is raised here; the result arrives in
                // getBinDingYZM(RequestResult).
                accountModel.getBinDingYZM(accounts,verificationType,this);
            }
        }
    }

    @Override
    public void doBinDing(String userName, String accounts, String bindingYZM) {
        if (ui != null) {
            String netStatus=NetUtil.isConnected();
            if(!netStatus.equals("OK")) {
                ui.showToastTip(netStatus);
            }else if(HStringUtil.isNullOrNothing(userName)) {
                ui.showToastTip("当前登录过期，请尝试重新登录");
            }else if(HStringUtil.isNullOrNothing(accounts)) {
                ui.showToastTip("请输入绑定帐号");
            }else if(HStringUtil.isNullOrNothing(bindingYZM)) {
                ui.showToastTip("请输入验证码");
            }else {
                ui.showLoadingDialog(true);
                accountModel.doBinDing(userName,accounts,bindingYZM,this);
            }
        }
    }

    @Override
    public void checkCode(String accounts, String checkYZM) {
        if (ui != null) {
            String netStatus=NetUtil.isConnected();
            if(!netStatus.equals("OK")) {
                ui.showToastTip(netStatus);
            }else if(HStringUtil.isNullOrNothing(accounts)) {
                // An empty account here means there is no bound account to verify, so the tip
                // differs from the one in getBinDingYZM.
                ui.showToastTip("绑定帐号不存在");
            }else if(HStringUtil.isNullOrNothing(checkYZM)) {
                ui.showToastTip("请输入验证码");
            }else {
                ui.showLoadingDialog(true);
                accountModel.checkCode(accounts,checkYZM,this);
            }
        }
    }




    @Override
    public void getBinDingYZM(RequestResult result) {
        if (ui != null) {
            ui.showLoadingDialog(false);
            ui.showToastTip(result.msg);
        }
    }

    @Override
    public void doBinDingEnd(RequestResult result) {
        if (ui != null) {
            ui.showLoadingDialog(false);
            ui.showToastTip(result.msg);
            // As in doEnd, code 1 closes the screen; any other code leaves it open with the
            // message shown.
            if (result.code == 1) {
                ui.closeView();
            }
        }
    }


}
