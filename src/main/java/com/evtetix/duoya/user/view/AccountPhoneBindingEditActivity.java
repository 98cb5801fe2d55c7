/*
 * Checks a verification code before the user changes the bound security phone or email. The caller
 * passes a title and the account in Intent extras. The screen shows the account masked and
 * requests a code at once, and tapping the timer text requests another. A successful code request
 * starts a 60-second countdown that keeps the button locked. "Next" posts the account and the
 * typed code to a check endpoint. When the server's flag is true, the screen opens the phone or
 * email binding activity, chosen by the title text, and then closes itself. Both requests use one
 * HttpUtils and change views only inside runOnUiThread.
 */
package com.evtetix.duoya.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.R;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.HStringUtil;
import com.evtetix.lib.util.HToastUtil;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.util.LogUtil;
import com.welnevan.lib.util.StringUtil;

/**
 * 当前类注释:密保手机 or 密保邮箱 修改
 */
public class AccountPhoneBindingEditActivity extends BaseActivity {

    @ViewInject(R.id.emalie_or_phone_num_tv)
    TextView emalie_or_phone_num_tv;

    @ViewInject(R.id.find_idcode_remaining_time)
    TextView find_idcode_remaining_time;

    @ViewInject(R.id.find_id_code_et)
    EditText find_id_code_et;

    /**
     * Overwritten in onCreate by the "account" extra, which is null when the caller omits it. The
     * isNullOrNothing checks below treat null and empty alike.
     */
    String accountStr = "";// 用户账号

    /**
     * Created on the first successful code request and reused afterwards.
     */
    private MyCount mc;

    /**
     * Created in initComm and shared by the code request and the code check.
     */
    HttpUtils httpUtils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_account_binding_edit);
        ViewUtils.inject(this);

        // The title is shown as passed in. Later, checkUsefully compares this text with "密保手机" to
        // choose the next screen.
        String titleTXT = getIntent().getStringExtra("titleTXT");
        accountStr = getIntent().getStringExtra("account");

        title_center_tv.setText(titleTXT);
        title_left_iv.setVisibility(View.VISIBLE);

        // Runs after injection and after accountStr is read, because it uses both.
        initComm();
    }

    @Override
    public void initComm() {
        // Must exist before getICode, which is called a few lines below.
        httpUtils = new HttpUtils();
        // 显示
        if (!StringUtil.isNullOrNothing(accountStr)) {
            // Only the masked form is displayed; the unmasked account is what gets posted.
            emalie_or_phone_num_tv.setText(HStringUtil.getStarString(accountStr));
            // A code is requested as soon as the screen opens, without a tap.
            getICode(accountStr);
        } else {
            // With no account, the label is cleared and no code is requested.
            emalie_or_phone_num_tv.setText("");
        }

        // 下一步
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkUsefully();
            }
        });

        // 获取验证码
        find_idcode_remaining_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getICode(accountStr);
            }
        });
    }

    /**
     * <p>
     * title 获取校验码
     * </p>
     */
    private void getICode(final String accountStr) {
        // Disabled before the request so repeated taps cannot send several codes. It becomes
        // clickable again when the countdown finishes or the request is refused or fails.
        find_idcode_remaining_time.setClickable(false);

        new Thread(new Runnable() {

            @Override
            public void run() {

                // An empty or null account sends nothing.
                if (!StringUtil.isNullOrNothing(accountStr)) {
                    RequestParams param = new RequestParams();
                    param.addBodyParameter("accounts", accountStr);
                    // This request uses the verification type "0".
                    param.addBodyParameter("verificationType", "0");

                    httpUtils.send(HttpRequest.HttpMethod.POST, Url.getBinDingYZM(), param, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            // The body is checked, then parsed to use it. A body that is not JSON
                            // reaches failure().
                            if ((responseInfo != null) && (responseInfo.result != null) && JSON.isValidObject(responseInfo.result)) {
                                final JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                // flag and msg are read off the UI thread and then captured for
                                // the runnable.
                                final boolean flag = jsonObject.getBoolean("flag");
                                final String msg = jsonObject.getString("msg");

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The toast appears whether or not flag is true. An empty
                                        // or null msg is replaced by the default text.
                                        ToastUtil.showToast(getApplicationContext(), StringUtil.isNullOrNothing(msg) ? "验证码已发送" : msg);
                                        // The countdown starts only when the server sets flag.
                                        // Otherwise the button is made clickable again.
                                        if (flag) {
                                            LaunchTimer();
                                        } else {
                                            find_idcode_remaining_time.setClickable(true);
                                        }
                                    }
                                });

                            } else {
                                failure();
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Logged, then the user is told and the button is made clickable
                            // again.
                            LogUtil.e(AccountPhoneBindingEditActivity.class.getSimpleName(), "获取验证码失败：" + s);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(getApplicationContext(), "获取验证码失败");
                                    find_idcode_remaining_time.setClickable(true);
                                }
                            });
                        }

                        private void failure() {

                        }
                    });
                }
            }
        }).start();
    }

    // 验证输入的验证码 和 手机是否有效
    private void checkUsefully() {
        // Read on the UI thread before the worker starts, and final so that the runnable can
        // capture it.
        final String value = find_id_code_et.getText().toString();

        // A missing code and a missing account both lead to the same prompt, and nothing is sent.
        if (StringUtil.isNullOrNothing(value) || StringUtil.isNullOrNothing(accountStr)) {

            ToastUtil.showToast(getApplicationContext(), "请填写验证码");
        } else {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    RequestParams params = new RequestParams();
                    // The account is posted as userName and the typed code as registerCode.
                    params.addBodyParameter("userName", accountStr);
                    params.addBodyParameter("registerCode", value);

                    httpUtils.send(HttpRequest.HttpMethod.POST, Url.getCheckChangeBindingCode(), params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if ((responseInfo != null) && (responseInfo.result != null) && JSON.isValidObject(responseInfo.result)) {
                                final JSONObject jsonObjectResult = JSON.parseObject(responseInfo.result);
                                final boolean flag = jsonObjectResult.getBoolean("flag");
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (flag) {
                                            // The choice rests on the title shown on this screen,
                                            // which came from the "titleTXT" extra. Any title
                                            // other than "密保手机" leads to the email screen.
                                            if (title_center_tv.getText().toString().equals("密保手机")) {
                                                // 去绑定手机界面
                                                Intent intent = new Intent(getApplicationContext(), AccountPhoneBindingActivity.class);
                                                startActivity(intent);
                                            } else {
                                                // 去绑定邮箱界面
                                                Intent intent = new Intent(getApplicationContext(), AccountEmailBindingActivity.class);
                                                startActivity(intent);
                                            }
                                            // This screen closes after starting the next one, so
                                            // going back does not return to it.
                                            finish();
                                        } else {
                                            // On a refused code the screen stays open and shows
                                            // the string resource tip.
                                            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.tip_for_findPwd));
                                        }
                                    }
                                });

                            } else {
                                failure();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, final String s) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the error text that the HTTP callback received.
                                    HToastUtil.showShort(s);
                                }
                            });
                        }

                        private void failure() {

                        }
                    });
                }
            }).start();
        }
    }

    // 开启计时器
    private void LaunchTimer() {
        // Cancelling a running countdown before start keeps a single countdown going. With 60000
        // ms and a 1000 ms interval it ticks about once a second for a minute.
        if (mc == null) {
            mc = new MyCount(60000, 1000);
        } else {
            mc.cancel();
        }
        mc.start();

        // Keeps the button locked for the whole countdown; onFinish unlocks it.
        find_idcode_remaining_time.setClickable(false);// 开启计时后不能点击
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled on destroy only, so the countdown goes on while the screen is hidden and the
        // button is free again when it ends.
        if (mc != null) {
            // 取消计时
            mc.cancel();
        }
    }

    // 计时器
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            // Passes the total time and the tick interval in milliseconds straight to
            // CountDownTimer.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label and unlocks the button once the 60 seconds have run out.
            find_idcode_remaining_time.setText("重新获取验证码");
            find_idcode_remaining_time.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59400 ms remaining shows as 59 seconds.
            find_idcode_remaining_time.setText("重新发送验证码(" + millisUntilFinished / 1000 + "秒)");
        }
    }

}
