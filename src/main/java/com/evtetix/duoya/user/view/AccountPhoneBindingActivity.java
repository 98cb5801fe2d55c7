/*
 * Binds a security phone number after the user enters the number and a verification code. onCreate
 * sets up the layout, the injected views, one loading dialog and the presenter before any click is
 * handled. The confirm control passes the signed-in user's name, the number and the code to
 * doBinDing. The code button calls getBinDingYZM for the typed number with verificationType "1".
 * Results come back through the AccountUI callbacks, which show a toast, show or hide the dialog,
 * or finish the activity.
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

public class AccountPhoneBindingActivity extends BaseActivity implements AccountUI, View.OnClickListener {
    @ViewInject(R.id.ok_btn)
    EditText ok_btn;
    @ViewInject(R.id.binding_phone_yzm_btn)
    TextView binding_phone_yzm_btn;
    @ViewInject(R.id.binding_phone_et)
    EditText binding_phone_et;
    @ViewInject(R.id.binding_phone_yzm_et)
    EditText binding_phone_yzm_et;
    Dialog loadingDialog;
    AccountPresenter accountPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_account_phone_binding);

        // Must run after setLayout so the views can be found. It also attaches onClick to the ok
        // and code-button ids.
        ViewUtils.inject(this);

        title_center_tv.setText("密保手机");
        title_left_iv.setVisibility(View.VISIBLE);

        // A single dialog instance is shared by every show and hide request from the presenter.
        loadingDialog = DialogUtils.createLoadingDialog(this, "正在提交...");

        accountPresenter = new AccountPresenterImpl(this);
    }

    @Override
    @OnClick({R.id.ok_btn, R.id.binding_phone_yzm_btn})
    public void onClick(View v) {
        // The number and the code are read on each click, even for a code request that needs only
        // the number.
        String accounts = binding_phone_et.getText().toString();
        String bindingYZM = binding_phone_yzm_et.getText().toString();

        switch (v.getId()) {
            case R.id.ok_btn:
                // The user name comes from the static current user, so that user must be set
                // before confirm is pressed.
                String userName = MainApplication.currUser.getSuiUsername();
                accountPresenter.doBinDing(userName, accounts, bindingYZM);
                break;
            case R.id.binding_phone_yzm_btn:
                // The same fixed type string is sent with each code request from this screen.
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
        // Lets the presenter close this screen.
        finish();
    }

    @Override
    public void showToastTip(String msg) {
        HToastUtil.showShort(msg);
    }

    @Override
    public void showLoadingDialog(boolean isShow) {
        if (isShow) {
            // Shows or hides the dialog that was built in onCreate.
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

}
