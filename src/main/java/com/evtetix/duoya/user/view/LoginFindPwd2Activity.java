/*
 * Last step of password recovery: it reads a new password, checks its length, hashes it on a
 * worker thread and posts it with the account from the "account" extra to modifyPwd.json. The old
 * password is sent empty, because this path comes after the code was verified in
 * LoginFindPwd1Activity. A reply with a true "flag" shows the server's message and closes the
 * screen; a false flag or a failed request shows the tip_for_findPwd text.
 */
package com.evtetix.duoya.user.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.R;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CommStringUtil;
import com.welnevan.lib.util.ToastUtil;
import com.evtetix.lib.util.encryption.EncrypMD5;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.security.NoSuchAlgorithmException;

/**
 * 找回/忘记密码->重新设置密码
 */
public class LoginFindPwd2Activity extends BaseActivity {

    @ViewInject(R.id.find_new_pwd_et)
    EditText find_new_pwd_et;

    /**
     * Set from the intent in initComm and sent as "suiUserName"; if the extra is missing, the
     * field becomes null.
     */
    String accountStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_login_find_pwd2);
        ViewUtils.inject(this);
        title_center_tv.setText("修改密码");
        title_left_iv.setVisibility(View.VISIBLE);
        initComm();
    }


    @Override
    public void initComm() {
        accountStr = getIntent().getStringExtra("account");

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPwd();
            }
        });
    }

    /**
     * 修改密码
     */
    private void editPwd() {
        // Length is counted in Java chars on the raw text, with nothing trimmed.
        final String new_pwd = find_new_pwd_et.getText().toString();

        //输入密码验证
        if (CommStringUtil.isNullOrNothing(new_pwd)) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.login_input_pwd));
            return;
        }

        // Together with the next check this allows 6 to 18 characters inclusive: "abc12" (5) is
        // rejected, and 18 characters pass while 19 do not.
        if (new_pwd.length() < 6) {
            ToastUtil.showToast(getApplicationContext(), "密码不能小于6字符");
            return;
        }

        if (new_pwd.length() > 18) {
            ToastUtil.showToast(getApplicationContext(), "密码不能大于18字符");
            return;
        }


        // The hashing and the request are started off the UI thread once the input has passed
        // every check.
        new Thread(new Runnable() {
            @Override
            public void run() {

                final String password;
                // The password is passed through EncrypMD5.eccrypt and then EncrypMD5.hexString;
                // if the algorithm is unavailable, the stack trace is printed and nothing is sent.
                try {
                    EncrypMD5 md5 = new EncrypMD5();
                    password = EncrypMD5.hexString(md5
                            .eccrypt(new_pwd));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    return;
                }


                if (CommStringUtil.isNullOrNothing(password)) {
                    ToastUtil.showToast(getApplicationContext(), "密码不安全，请修改后重试");
                    return;
                }


                RequestParams params = new RequestParams();
                params.addBodyParameter("suiUserName", accountStr);
                // The old password is posted as an empty string, since this reset relies on the
                // earlier code check rather than the current password.
                params.addBodyParameter("oldPwd", "");
                params.addBodyParameter("newPwd", password);
                new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/modifyPwd.json", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
                            JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                            // "flag" is read as a boolean and "msg" is shown only when flag is
                            // true.
                            final boolean flag = jsonObject.getBoolean("flag");
                            final String msg = jsonObject.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (flag) {
                                        ToastUtil.showToast(getApplicationContext(), msg);
                                        // Finishing after success leaves this screen;
                                        // LoginFindPwd1Activity already finished itself before
                                        // opening this one.
                                        LoginFindPwd2Activity.this.finish();
                                    } else {
                                        ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.tip_for_findPwd));
                                    }
                                }
                            });
                        } else {
                            failure();
                        }
                    }

                    private void failure() {
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A network failure gives the same tip_for_findPwd toast as a false flag,
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.tip_for_findPwd));
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
