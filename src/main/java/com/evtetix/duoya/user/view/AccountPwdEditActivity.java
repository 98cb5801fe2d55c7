/*
 * Lets the signed-in user change their password. A tap on the ok button collects the current
 * username and the three typed passwords and hands them to an AccountPresenterImpl, which was
 * built with this activity as its AccountUI. The presenter reports back through the AccountUI
 * callbacks, which show or hide the submit dialog, show toast messages and finish the screen.
 */
package com.evtetix.duoya.user.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.duoya.user.presenter.AccountPresenter;
import com.evtetix.duoya.user.presenter.AccountPresenterImpl;
import com.evtetix.lib.util.HToastUtil;
import com.evtetix.lib.view.dialogs.DialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AccountPwdEditActivity extends BaseActivity implements AccountUI, View.OnClickListener {

    @ViewInject(R.id.binding_pwd_old)
    TextView binding_pwd_old;

    @ViewInject(R.id.binding_pwd_new)
    EditText binding_pwd_new;

    @ViewInject(R.id.binding_pwd_new_reset)
    EditText binding_pwd_new_reset;

    @ViewInject(R.id.ok_btn)
    EditText ok_btn;

    AccountPresenter accountPresenter;

    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_account_pwd_edit);
        // Must follow setLayout so the annotated fields and the @OnClick binding resolve against
        // the inflated layout.
        ViewUtils.inject(this);

        title_center_tv.setText("修改密码");

        title_left_iv.setVisibility(View.VISIBLE);

        accountPresenter = new AccountPresenterImpl(this);

        // Created once here and reused, so showLoadingDialog only toggles this one dialog.
        loadingDialog = DialogUtils.createLoadingDialog(this, "正在提交...");
    }

    @Override
    @OnClick({R.id.ok_btn, R.id.forget_pwd})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:

                // Relies on MainApplication.currUser having been set, as LoginActivity does after
                // a successful login; a null user fails here with a NullPointerException.
                String userName = MainApplication.currUser.getSuiUsername();
                String oldPwd = binding_pwd_old.getText().toString();
                String newPwd = binding_pwd_new.getText().toString();
                String newRePwd = binding_pwd_new_reset.getText().toString();

                // The old password and both new entries go to the presenter exactly as typed,
                // including empty strings.
                accountPresenter.changePwd(userName, oldPwd, newPwd, newRePwd);

                break;


            default:
                break;
        }
    }

    @Override
    public void sendYZM(boolean isOk) {
    }

    @Override
    public void updateView(RequestResult obj) {

    }

    @Override
    public void closeView() {
        this.finish();
    }

    @Override
    public void showToastTip(String msg) {
        HToastUtil.showShort(msg);
    }

    @Override
    public void showLoadingDialog(boolean isShow) {
        // Called by the presenter; true shows and false dismisses the dialog created in onCreate.
        if (isShow) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the presenter reference before the base class tears the screen down.
        this.accountPresenter = null;
        super.onDestroy();
    }
}
