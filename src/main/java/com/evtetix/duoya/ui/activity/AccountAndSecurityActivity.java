/*
 * Shows the masked security phone and e-mail of MainApplication.currUser and routes each row to
 * its screen. onResume rereads both fields each time the screen returns. edit() picks the target
 * activity from whether the account is empty and passes the title and current value as extras.
 */
package com.evtetix.duoya.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.duoya.user.view.AccountEmailBindingActivity;
import com.evtetix.duoya.user.view.AccountPhoneBindingActivity;
import com.evtetix.duoya.user.view.AccountPhoneBindingEditActivity;
import com.evtetix.duoya.user.view.AccountPwdEditActivity;
import com.evtetix.lib.util.HStringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的账号: change password, and the security phone / e-mail. A bound one is first verified in
 * AccountPhoneBindingEditActivity; an unbound one goes straight to its binding screen.
 */
public class AccountAndSecurityActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.phone_tv)
    TextView phone_tv;
    @ViewInject(R.id.email_tv)
    TextView email_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_account_and_security);
        ViewUtils.inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on return, since binding replaces MainApplication.currUser.
        String phone = MainApplication.currUser.getSuiPhoneNo(), email = MainApplication.currUser.getSuiEmail();
        // An empty or null value shows "未绑定"; otherwise the helper masks it with stars.
        phone_tv.setText(HStringUtil.isNullOrNothing(phone) ? "未绑定" : HStringUtil.getStarString(phone));
        email_tv.setText(HStringUtil.isNullOrNothing(email) ? "未绑定" : HStringUtil.getEmailStarString(email));
    }

    /**
     * xUtils binds these three layouts to this method, so no setOnClickListener call is needed.
     */
    @Override
    @OnClick({R.id.pwd_layout, R.id.phone_layout, R.id.email_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_layout:
                startActivity(new Intent(getApplicationContext(), AccountPwdEditActivity.class));
                break;
            case R.id.phone_layout:
                edit("密保手机", MainApplication.currUser.getSuiPhoneNo(), AccountPhoneBindingActivity.class);
                break;
            case R.id.email_layout:
                edit("密保邮箱", MainApplication.currUser.getSuiEmail(), AccountEmailBindingActivity.class);
                break;
        }
    }

    private void edit(String titleTXT, String account, Class<?> bindClass) {
        Intent intent = new Intent(getApplicationContext(), HStringUtil.isNullOrNothing(account) ? bindClass : AccountPhoneBindingEditActivity.class);
        intent.putExtra("titleTXT", titleTXT);
        intent.putExtra("account", account);
        startActivity(intent);
    }
}
