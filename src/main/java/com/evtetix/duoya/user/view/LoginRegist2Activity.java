/*
 * Second sign-up step: it shows the account passed in from the previous screen, requests a
 * verification code for it, and allows a resend once a 60-second countdown ends. On confirm, the
 * typed code is posted for checking, and only a true "flag" leads on to the register request. The
 * user info that request returns is used to log into the chat SDK. After that login, the user is
 * stored in application fields, the local database and shared preferences, chat data is loaded,
 * and a dialog offers profile editing or the main screen. One loading dialog spans verification,
 * registration and chat login, and every failure path closes it.
 */
package com.evtetix.duoya.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.em.EmHXSDKHelper;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CToastUtil;
import com.evtetix.lib.util.CommSharedPreferUtil;
import com.evtetix.lib.util.CommStringUtil;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.util.LogUtil;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.dialog.DialogForLoading;

/**
 * 注册第二步: 帐号验证
 */
public class LoginRegist2Activity extends BaseActivity {

    /**
     * Shows the account that receives the code. It is filled from the intent extra in initComm and
     * left blank when no account was passed.
     */
    @ViewInject(R.id.emalie_or_phone_num_tv)
    TextView emalie_or_phone_num_tv;

    /**
     * Also acts as the resend button. It is made unclickable while a code request or countdown
     * runs, and is re-enabled on a failed request or when MyCount finishes.
     */
    @ViewInject(R.id.find_idcode_remaining_time)
    TextView find_idcode_remaining_time;
    @ViewInject(R.id.find_id_code_et)
    EditText find_id_code_et;

    /**
     * A single countdown reused across resends. LaunchTimer cancels and restarts it rather than
     * creating a second timer, so two schedules never write to the label at once.
     */
    private MyCount mc;
    /**
     * Created on the first confirm and shared by the verify, register and chat-login steps, each
     * of which closes it when it fails.
     */
    private DialogForLoading dialog;

    /**
     * Sign-up data from step one, read from intent extras in initComm. These are fields because
     * doRegist runs later from a network callback. Each becomes null if its extra is missing.
     */
    String nickname_et = "";
    String suiUsername = "";
    String passwordMd5 = "";
    String suiBabyBirthday = "";
    String deviceType = "";
    String invitationCode = "";

    /**
     * Client for the code and verification requests. doRegist sends through its own client and
     * keeps the resulting handler.
     */
    HttpUtils httpUtils = null;
    /**
     * Handle of the latest register request, so a repeated confirm can cancel one still in flight.
     */
    HttpHandler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_login_find_pwd1);
        ViewUtils.inject(this);
        title_center_tv.setText("帐号验证");

        title_left_iv.setVisibility(View.VISIBLE);

        // Must exist before initComm, because initComm can call getICode immediately, and getICode
        // sends through httpUtils.
        httpUtils = new HttpUtils();

        initComm();
    }

    @Override
    public void initComm() {

        Intent intent = getIntent();

        nickname_et = intent.getStringExtra("nickname_et");
        suiUsername = intent.getStringExtra("suiUsername");
        passwordMd5 = intent.getStringExtra("passwordMd5");
        suiBabyBirthday = intent.getStringExtra("suiBabyBirthday");
        deviceType = intent.getStringExtra("deviceType");
        invitationCode = intent.getStringExtra("invitationCode");

        // A code is requested automatically only when an account came in. With no account the
        // label is cleared and nothing is sent.
        if (!StringUtil.isNullOrNothing(suiUsername)) {
            emalie_or_phone_num_tv.setText(suiUsername);

            // 获取验证码
            getICode(suiUsername);

        } else {
            emalie_or_phone_num_tv.setText("");
        }

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkUsefully();
            }
        });

        find_idcode_remaining_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resends for the same account. Because the label stays unclickable during a
                // countdown, this fires only after the countdown ends or a request fails.
                getICode(suiUsername); // 重新获取验证码
            }
        });
    }

    /**
     * Posts userName to the registration-verification endpoint. A true flag toasts the server's
     * msg (or a default text) and starts the countdown, while a false flag re-enables the label
     * and logs an error.
     */
    private void getICode(final String accountStr) {

        // Disabled before sending so repeated taps cannot fire duplicate requests. With an empty
        // account no request is made, and the label stays disabled.
        find_idcode_remaining_time.setClickable(false);

        new Thread(new Runnable() {

            @Override
            public void run() {

                if (!StringUtil.isNullOrNothing(accountStr)) {

                    RequestParams params = new RequestParams();
                    params.addBodyParameter("userName", accountStr);

                    // 发送验证码
                    httpUtils.send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/registerVerification.json", params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {

                                failure();

                            } else {

                                JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                final boolean flag = jsonObject.getBoolean("flag");
                                final String msg = jsonObject.getString("msg");

                                // The toast and view changes are posted to the UI thread through
                                // runOnUiThread.
                                LoginRegist2Activity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        // The server's msg replaces the default "code sent" text
                                        // only when it is non-empty.
                                        if (flag) {
                                            // 已发送验证码
                                            ToastUtil.showToast(LoginRegist2Activity.this.getApplicationContext(),
                                                    StringUtil.isNullOrNothing(msg) ? "验证码已发送" : msg);

                                            // 启动倒数计时: 从1分钟到0分钟
                                            LaunchTimer();

                                        } else {

                                            // 获取验证码失败
                                            find_idcode_remaining_time.setClickable(true);
                                            LogUtil.e(LoginRegist2Activity.class.getSimpleName(), "获取验证码失败");
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                            // 获取验证码失败
                            LogUtil.e(LoginRegist2Activity.class.getSimpleName(), "获取验证码失败");
                            LoginRegist2Activity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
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

    /**
     * 启动倒数计时
     */
    private void LaunchTimer() {

        if (mc == null) {
            // 1000 * 60 = 60000 ms total, with a tick every 1000 ms. The label therefore counts
            // down roughly from 60 to 0 seconds, and then onFinish offers a resend.
            mc = new MyCount(1000 * 60, 1000);

        } else {
            // Cancelling before the shared start call makes a resend restart from the full minute
            // instead of stacking a second schedule.
            mc.cancel();
        }

        mc.start();
        // Keeps the label disabled for the whole countdown; only MyCount.onFinish turns it back
        // on.
        find_idcode_remaining_time.setClickable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the ticks so they no longer update this activity's label once it is destroyed.
        if (mc != null) {
            mc.cancel();
        }
    }

    /**
     * Requires both a typed code and an account, and otherwise only toasts a prompt for the code.
     * It posts suiUserName and identifyingCode. A true flag continues to doRegist, a false flag
     * shows the tip and closes the dialog, and a network error goes through doFailure.
     */
    private void checkUsefully() {

        final String value = find_id_code_et.getText().toString();

        if ((!StringUtil.isNullOrNothing(value)) && (!StringUtil.isNullOrNothing(suiUsername))) {

            // The dialog is built once and reused. It is shown again only when it is not already
            // visible, so taps do not stack dialogs.
            if (dialog == null) {
                dialog = new DialogForLoading(this, "正在注册...");
                dialog.show();

            } else {

                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }

            new Thread(new Runnable() {

                @Override
                public void run() {

                    RequestParams params = new RequestParams();
                    params.addBodyParameter("suiUserName", suiUsername);
                    params.addBodyParameter("identifyingCode", value);

                    // 校验验证码
                    httpUtils.send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/identifyingPwd.json", params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {

                                failure();
                            } else {

                                JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                final boolean flag = jsonObject.getBoolean("flag");
                                LoginRegist2Activity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        if (flag) {

                                            // Argument order follows doRegist's parameters:
                                            // account, password hash, invitation code (received
                                            // there as icode_et), nickname, birthday, device type.
                                            doRegist(suiUsername, passwordMd5, invitationCode, nickname_et, suiBabyBirthday, deviceType);

                                        } else {
                                            ToastUtil.showToast(LoginRegist2Activity.this.getApplicationContext(), getResources().getString(R.string.tip_for_findPwd));
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            LoginRegist2Activity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    doFailure();
                                }
                            });
                        }

                        private void failure() {

                        }
                    });
                }
            }).start();

        } else {

            ToastUtil.showToast(getApplicationContext(), "请填写验证码");
        }
    }


    // 注册账号
    private void doRegist(final String username_et, String pwd_et, String icode_et, String nickname_et, final String birthday_et, String deviceType) {

        // Posts the registration form and parses the nested user from the reply. A missing or
        // non-JSON body, or no sysUserInfo, ends in doFailure. Otherwise the chat login in loginHX
        // takes over, and the loading dialog stays open until it finishes.
        RequestParams params = new RequestParams();
        params.addBodyParameter("nickname", nickname_et);
        params.addBodyParameter("suiUsername", username_et);
        params.addBodyParameter("password", pwd_et);
        params.addBodyParameter("suiBabyBirthday", birthday_et);
        params.addBodyParameter("deviceType", deviceType);
        params.addBodyParameter("invitationCode", icode_et);

        // Cancels a still-running register request before sending another, so the newer request
        // replaces it.
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }

        // Sent through a fresh HttpUtils, and the returned handler is stored so the cancel check
        // above can reach it.
        handler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/register.json", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {

                    doFailure();

                } else {

                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    String msg = jsonObject.getString("msg");
                    // The user object arrives as a JSON string under sysUserInfo and parses to
                    // null when that key is absent.
                    final SysUserInfo user = JSON.parseObject(jsonObject.getString("sysUserInfo"), SysUserInfo.class);

                    if (user == null) {

                        if (StringUtil.isNullOrNothing(msg)) {
                        }

                        doFailure();

                    } else {

                        // 登录到环信
                        loginHX(user, username_et, birthday_et);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                doFailure();
            }
        });
    }

    /**
     * Shared failure path: a generic "registration failed" toast, and the loading dialog is
     * dismissed if showing. Verification network errors and every register failure end here.
     */
    private void doFailure() {
        ToastUtil.showToast(getApplicationContext(), "注册失败,请稍后重试");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Logs into the chat SDK with the server-assigned IM name and a fixed password. On success it
     * saves the user, loads chat data, pushes the nickname and opens fillInMore. On error it shows
     * the SDK's message and stays on this screen.
     */
    private void loginHX(final SysUserInfo user, final String username_et, final String birthday_et) {

        // 登录环信账号
        final String currentUsername = "" + user.getSuiImName();
        EMChatManager.getInstance().login(currentUsername, "<IM_PASSWORD>", new EMCallBack() {//回调
            @Override
            public void onSuccess() {

                // Moved to the UI thread because the work below touches dialogs, toasts and views.
                runOnUiThread(new Runnable() {
                    public void run() {

                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }

                        try {
                            // With no user code the flow stops after a network-error toast.
                            // Nothing is saved and no success dialog appears.
                            if (CommStringUtil.isNullOrNothing(user.getSuiCode())) {
                                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.net_false));
                                return;
                            }

                            // Static fields are set first, then the database row, then
                            // preferences. If saveOrUpdate throws DbException, the preference
                            // writes are skipped and the flow ends with a failure toast, although
                            // the static fields are already set.
                            MainApplication.currUserCode = user.getSuiCode();
                            MainApplication.currUser = user;
                            MainApplication.dbUtils.saveOrUpdate(user);

                            // Written to the preference file "FILE_NAME" under the keys USER_CODE,
                            // USER_NAME and USER_PWD.
                            CommSharedPreferUtil.setString(getApplicationContext(), "FILE_NAME", "USER_CODE", user.getSuiCode());
                            CommSharedPreferUtil.setString(getApplicationContext(), "FILE_NAME", "USER_NAME", user.getSuiUsername());
                            CommSharedPreferUtil.setString(getApplicationContext(), "FILE_NAME", "USER_PWD", user.getSuiPassword());

                        } catch (DbException e) {
                            e.printStackTrace();
                            CToastUtil.showShort("注册失败,请稍后重试");
                            return;
                        }

                        MainApplication.getInstance().setUserName("" + currentUsername);
                        MainApplication.getInstance().setPassword("<IM_PASSWORD>");

                        // Replaced only when the server nickname is non-empty. Otherwise the
                        // earlier currentUserNick stays and is the value sent at the nickname
                        // update below.
                        if (!CommStringUtil.isNullOrNothing(user.getSuiNickname())) {
                            MainApplication.currentUserNick = user.getSuiNickname();
                        }

                        // Turns on the SDK's auto-login setting now that the login has succeeded.
                        EMChat.getInstance().setAutoLogin(true);

                        try {
                            // If loading groups or conversations throws, the chat session is
                            // logged out, a failure toast is shown and fillInMore is never
                            // reached.
                            EMGroupManager.getInstance().loadAllGroups();
                            EMChatManager.getInstance().loadAllConversations();

                        } catch (Exception e) {
                            e.printStackTrace();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EmHXSDKHelper.getInstance().logout(true, null);
                                    Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        // A failed nickname update is only logged and does not stop the flow.
                        boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(MainApplication.currentUserNick.trim());
                        if (!updatenick) {
                            Log.e("LoginActivity", "update current user nick fail");
                        }

                        //注册成功，现在填写用户信息
                        fillInMore(username_et, nickname_et, birthday_et);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            // Closes the loading dialog and shows the SDK's error text in parentheses. The user
            // stays on this screen and can confirm again.
            @Override
            public void onError(int code, final String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }


                        Toast.makeText(getApplicationContext(), "注册失败(" + message + ")", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Success dialog reused across calls; it is built only while still null.
     */
    AlertDialog fillInDlg = null;

    /**
     * Shows the registered account, nickname and birthday. Confirm opens UserInfoEditActivity with
     * "where" set to 1, cancel opens MainActivity, and both finish this activity and dismiss the
     * dialog.
     */
    private void fillInMore(String username_et, String nickname_et, String birthday_et) {

        if (fillInDlg == null) {
            fillInDlg = new AlertDialog.Builder(this).create();

        } else {

            // Closes a dialog left showing, so the show call that follows starts from a closed
            // state.
            if (fillInDlg.isShowing()) {
                fillInDlg.cancel();
            }
        }

        fillInDlg.show();

        Window window = fillInDlg.getWindow();
        // The layout is set on the window after show() because AlertDialog installs its own
        // content when first shown, which would replace an earlier layout.
        window.setContentView(R.layout.activity_login_regist_success_dialog);

        TextView regist_username_et = (TextView) window.findViewById(R.id.regist_username_et);
        TextView regist_nickname_et = (TextView) window.findViewById(R.id.regist_nickname_et);
        TextView regist_birthday_et = (TextView) window.findViewById(R.id.regist_birthday_et);

        regist_username_et.setText(username_et);
        regist_nickname_et.setText(nickname_et);
        regist_birthday_et.setText(birthday_et);

        //确 定
        window.findViewById(R.id.btn_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentMyInfoEdit = new Intent(getApplicationContext(), UserInfoEditActivity.class);
                intentMyInfoEdit.putExtra("where", 1);
                startActivity(intentMyInfoEdit);

                LoginRegist2Activity.this.finish();
                fillInDlg.dismiss();
            }
        });

        //取消
        window.findViewById(R.id.btn_regist_calcel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                // Empty name and pwd extras are passed to MainActivity.
                mainIntent.putExtra("name", "");
                mainIntent.putExtra("pwd", "");
                startActivity(mainIntent);
                finish();
                fillInDlg.dismiss();
            }
        });
    }

    /**
     * Countdown that drives the resend label: it shows the seconds left on each tick and restores
     * the resend text and clickability when it ends.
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

            // Integer division drops the fraction, so for example 45300 ms left shows as 45.
            find_idcode_remaining_time.setText("重新发送验证码(" + millisUntilFinished / 1000 + ")");
        }
    }
}
