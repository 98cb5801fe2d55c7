/*
 * Second step of password recovery: it takes the account passed in the "account" extra, asks the
 * server to send that account a verification code, and checks the code the user types. Opening the
 * screen sends the first code request at once. The countdown label then also works as a resend
 * button, and it is disabled while a request or the 60-second MyCount countdown is running. Both
 * network calls use the httpUtils made in initComm. When the server accepts the code,
 * LoginFindPwd2Activity opens with the same account and this screen closes.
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
 * 找回/忘记密码-->填写验证码
 */
public class LoginFindPwd1Activity extends BaseActivity {

    @ViewInject(R.id.emalie_or_phone_num_tv)
    TextView emalie_or_phone_num_tv;

    @ViewInject(R.id.find_id_code_et)
    EditText find_id_code_et;

    /**
     * Shows the countdown and is also the resend trigger; getICode, LaunchTimer, the failure
     * callback and MyCount.onFinish switch its clickability.
     */
    @ViewInject(R.id.find_idcode_remaining_time)
    TextView find_idcode_remaining_time;

    /**
     * Filled from the intent in initComm; both the send-code and the check-code requests post it
     * as "suiUserName".
     */
    String accountStr = "";

    /**
     * Created in initComm before the first getICode call, so the requests must not start before
     * initComm runs.
     */
    HttpUtils httpUtils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_login_find_pwd1);
        ViewUtils.inject(this);
        title_center_tv.setText("帐号验证");
        title_left_iv.setVisibility(View.VISIBLE);
        initComm();
    }

    @Override
    public void initComm() {
        accountStr = getIntent().getStringExtra("account");
        httpUtils = new HttpUtils();

        // With a non-empty account the code is requested right away; with none, no request is sent
        // and checkUsefully later rejects every submit.
        if (!StringUtil.isNullOrNothing(accountStr)) {
            emalie_or_phone_num_tv.setText(HStringUtil.getStarString(accountStr));
            getICode(accountStr);
        } else {
            emalie_or_phone_num_tv.setText("");
        }

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               checkUsefully();
            }
        });

        //重新发送验证码
        find_idcode_remaining_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getICode(accountStr);
            }
        });
    }


    /**
     * Posts the account to retrievePwd.json on a new thread; the parameter shadows the field, and
     * the resend click passes the field itself.
     */
    private void getICode(final String accountStr) {
        // Disabled before sending so repeated taps do not start overlapping requests; it becomes
        // clickable again only when the request fails or the countdown ends.
        find_idcode_remaining_time.setClickable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtil.isNullOrNothing(accountStr)) {
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("suiUserName", accountStr);
                    httpUtils.send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/retrievePwd.json", params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Only a non-null body that fastjson accepts as a JSON object counts
                            // as an answer; anything else goes to failure().
                            if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
                                JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                final String msg = jsonObject.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty or missing "msg" falls back to the default
                                        // sent-code text.
                                        ToastUtil.showToast(getApplicationContext(), StringUtil.isNullOrNothing(msg) ? "验证码已发送" : msg);
                                        // The countdown starts only after a parsed reply, and it
                                        // runs on the UI thread because MyCount updates the label.
                                        LaunchTimer();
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
                            LogUtil.e(LoginFindPwd1Activity.class.getSimpleName(), "获取验证码失败：" + s);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // After a failed request the label is made tappable again so
                                    // the user can retry without waiting for a countdown.
                                    find_idcode_remaining_time.setClickable(true);
                                }
                            });
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * 检查验证码是否有效
     */
    private void checkUsefully() {
        final String value = find_id_code_et.getText().toString();

        // A blank code or a blank account both stop here with the same prompt, and no request is
        // sent.
        if (StringUtil.isNullOrNothing(value) || StringUtil.isNullOrNothing(accountStr)) {
            ToastUtil.showToast(getApplicationContext(), "请填写验证码");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.addBodyParameter("suiUserName", accountStr);
                params.addBodyParameter("identifyingCode", value);
                // Posts the account together with the typed code to identifyingPwd.json; the
                // reply's boolean "flag" decides the outcome.
                httpUtils.send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/identifyingPwd.json", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
                            JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                            final boolean flag = jsonObject.getBoolean("flag");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the account goes on to the reset screen, and this
                                    // screen is finished so Back does not return to code entry.
                                    if (flag) {
                                        //页面进入
                                        Intent intent = new Intent(getApplicationContext(), LoginFindPwd2Activity.class);
                                        intent.putExtra("account", accountStr);
                                        startActivity(intent);
                                        LoginFindPwd1Activity.this.finish();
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
                    }
                });
            }
        }).start();
    }


    /**
     * A single timer is reused for every resend; it stays null until the first code request
     * succeeds.
     */
    private MyCount mc;

    /**
     * 启动验证码有效时间
     */
    private void LaunchTimer() {
        // A running countdown is cancelled before start, so a resend restarts from the full 60000
        // ms instead of running two timers.
        if (mc == null) {
            mc = new MyCount(60000, 1000);
        } else {
            mc.cancel();
        }
        mc.start();

        find_idcode_remaining_time.setClickable(false);
    }

    /**
     * Counts 60000 ms down in 1000 ms steps and rewrites the label on each tick; it is an inner
     * class so it can reach the label field.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            find_idcode_remaining_time.setText("重新获取验证码");
            find_idcode_remaining_time.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the milliseconds, so 45300 ms remaining shows as 45 seconds.
            find_idcode_remaining_time.setText("重新发送验证码(" + millisUntilFinished / 1000 + "秒)");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its callbacks stop touching the label after the activity is
        // destroyed.
        if (mc != null) {
            mc.cancel();
        }
    }
}
