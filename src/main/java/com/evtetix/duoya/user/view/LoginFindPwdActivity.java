/*
 * First step of password recovery: the user enters an account name, and any non-empty input is
 * passed as the "account" extra to LoginFindPwd1Activity, which sends the verification code. This
 * screen then finishes, so Back from the next step does not return here.
 */
package com.evtetix.duoya.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evtetix.duoya.R;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.util.StringUtil;

public class LoginFindPwdActivity extends BaseActivity {

    /**
     * 用户名
     */
    @ViewInject(R.id.username_et)
    EditText username_et;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_login_find_pwd);
        ViewUtils.inject(this);
        title_center_tv.setText(R.string.pwd_find);
        title_left_iv.setVisibility(View.VISIBLE);
        initComm();
    }

    @Override
    public void initComm() {
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is read on each tap; it is not trimmed, so an input made only of
                // spaces is judged by StringUtil.isNullOrNothing alone.
                String accountStr = username_et.getText().toString();

                if (!StringUtil.isNullOrNothing(accountStr )) {
                    Intent intent = new Intent(getApplicationContext(), LoginFindPwd1Activity.class);
                    intent.putExtra("account", accountStr);
                    startActivity(intent);
                    // Finished right after the next screen starts, so it does not stay in the back
                    // stack.
                    LoginFindPwdActivity.this.finish();


                } else {
                    ToastUtil.showToast(getApplicationContext(), "请正确输入帐号");
                }
            }
        });
    }
}
