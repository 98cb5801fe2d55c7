/*
 * Lets the user bind a security email address with a verification code. Layout setup, field
 * injection, the loading dialog and the presenter are all created in onCreate, before any click
 * can arrive. A click on the confirm control sends the current user's name, the typed address and
 * the code to the presenter's doBinDing. The code button asks the presenter for a code with
 * verificationType "1". The presenter reports back through the AccountUI methods here, which show
 * toasts, toggle the loading dialog or close the screen.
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

public class AccountEmailBindingActivity extends BaseActivity implements AccountUI, View.OnClickListener {
    @ViewInject(R.id.ok_btn)
    EditText ok_btn;
    @ViewInject(R.id.binding_email_yzm_btn)
    TextView binding_email_yzm_btn;
    @ViewInject(R.id.binding_email_et)
    EditText binding_email_et;
    @ViewInject(R.id.binding_email_yzm_et)
    EditText binding_email_yzm_et;
    Dialog loadingDialog;
    AccountPresenter accountPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_account_email_binding);

        // Injection has to follow setLayout so that the annotated views exist. It also binds
        // onClick to the two ids listed on it.
        ViewUtils.inject(this);

        title_center_tv.setText("密保邮箱");
        title_left_iv.setVisibility(View.VISIBLE);

        // Built once here and reused by every showLoadingDialog call.
        loadingDialog = DialogUtils.createLoadingDialog(this, "正在提交...");

        accountPresenter = new AccountPresenterImpl(this);
    }

    @Override
    @OnClick({R.id.ok_btn, R.id.binding_email_yzm_btn})
    public void onClick(View v) {
        // Both fields are read on every click, including a code request that uses only the
        // address.
        String accounts = binding_email_et.getText().toString();
        String bindingYZM = binding_email_yzm_et.getText().toString();

        switch (v.getId()) {
            case R.id.ok_btn:
                // Reads the signed-in user from a static field, which must be set before confirm
                // is tapped.
                String userName = MainApplication.currUser.getSuiUsername();
                accountPresenter.doBinDing(userName, accounts, bindingYZM);
                break;
            case R.id.binding_email_yzm_btn:
                // The code request for this address is sent with the fixed type "1".
                String verificationType = "1";
                accountPresenter.getBinDingYZM(accounts, verificationType);
                break;
        }
    }

    @Override
    public void sendYZM(boolean isOk) {

    }

    @Override
    public void updateView(RequestResult result) {

    }

    @Override
    public void closeView() {
        // The presenter can call this to end the screen.
        finish();
    }

    @Override
    public void showToastTip(String msg) {
        HToastUtil.showShort(msg);
    }

    @Override
    public void showLoadingDialog(boolean isShow) {
        if (isShow) {
            // Toggles the single dialog created in onCreate.
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }
}
