/*
 * Signs a user in by checking connectivity and the typed account and password, posting them to the
 * server's login endpoint, then signing in to the Easemob chat service with the returned user
 * before opening MainActivity. onCreate restores the remember flag and, when it is set, fills the
 * name field from shared preferences. A login tap runs checkLogin, checkUsable, gotoLogin and
 * loginHX in that order, each stopping early on failure with a toast. doFailure shows the message
 * and closes the loading dialog for errors in the server step. After chat login succeeds, the user
 * is stored in MainApplication's static fields, the local database and shared preferences, and
 * chat groups and conversations are loaded.
 */
package com.evtetix.duoya.user.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.evtetix.lib.util.CToastUtil;
import com.evtetix.lib.util.CommSharedPreferUtil;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.NetUtil;
import com.evtetix.lib.util.RegularUtil;
import com.welnevan.lib.util.ToastUtil;
import com.evtetix.lib.util.encryption.EncrypMD5;
import com.evtetix.lib.view.dialogs.DialogUtils;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.StringUtil;

import java.security.NoSuchAlgorithmException;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.et_name)
    private EditText et_name; //用户名

    @ViewInject(R.id.et_pwd)
    private EditText et_pwd; //密码

    @ViewInject(R.id.rb_remember_pwd_icon)
    private ImageView rb_remember_pwd_icon; // 记住密码

    Dialog loadingDialog;

    /**
     * Defaults to true and is replaced in onCreate by the stored value, whose default is also
     * true.
     */
    private boolean isRemember = true; //判断用户是否记住了密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);

        // All stored login values share the preference file named FILE_NAME.
        isRemember = CommSharedPreferUtil.isBoolean(getApplicationContext(), "FILE_NAME", "isRemember", true);
        setRbValue(isRemember);

        // 判断记住密码多选框的状态
        if (isRemember) {
            // USER_NAME is written on each successful chat login in loginHX; the flag only decides
            // whether it is shown here.
            String name = CommSharedPreferUtil.getString(getApplicationContext(), "FILE_NAME", "USER_NAME", "");


            et_name.setText(name);

            // Puts the cursor after the restored name so typing continues at its end.
            Selection.setSelection(et_name.getText(), et_name.getText().length());

        } else {
            et_name.setText("");
        }

        findViewById(R.id.remember_pwd_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toggle is saved at once rather than at login, so the choice persists even if
                // the user leaves without signing in.
                isRemember = !isRemember;
                setRbValue(isRemember);

                // 保存记住密码
                CommSharedPreferUtil.setBoolean(getApplicationContext(), "FILE_NAME", "isRemember", isRemember);
            }
        });
    }


    /**
     * The parameter shadows the field; the icon reflects whatever value is passed in.
     */
    private void setRbValue(boolean isRemember) {
        if (isRemember) {
            rb_remember_pwd_icon.setImageResource(R.mipmap.rb_icon_on);
        } else {
            rb_remember_pwd_icon.setImageResource(R.mipmap.rb_icon_un);
        }
    }


    @Override
    @OnClick({R.id.btn_login, R.id.btn_regist, R.id.btn_findPwd})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:

                // Both fields are read as typed, without trimming, and handed to checkLogin.
                String name = et_name.getText().toString();//拿到用户输入的用户名
                String pwd = et_pwd.getText().toString();//拿到用户输入的密码

                checkLogin(name, pwd);//执行登录

                break;
            case R.id.btn_regist:
                startActivity(new Intent(getApplicationContext(), LoginRegistActivity.class));
                break;
            case R.id.btn_findPwd:
                startActivity(new Intent(getApplicationContext(), LoginFindPwdActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 登录校验
     */
    private void checkLogin(String name, String pwd) {
        // NetUtil.isConnected returns a status string: OK in any letter case means connected, and
        // any other text is shown to the user as the reason.
        boolean isConnected = NetUtil.isConnected(getApplicationContext()).equalsIgnoreCase("OK");
        if (!isConnected) {
            ToastUtil.showToast(getApplicationContext(), NetUtil.isConnected(getApplicationContext()));
            return;
        }

        // Validation runs after the connectivity check, so an offline user sees only the network
        // message.
        boolean isUsable = checkUsable(name, pwd);
        if (!isUsable) {
            return;
        }

        gotoLogin(name, pwd);
    }


    /**
     * Checks run in order and stop at the first failure, each with its own toast: name present,
     * name a mobile number or email, name length 2 to 100, password present, password length 6 to
     * 18. For example, a 5-character password fails the minimum check and a 19-character one fails
     * the maximum, while 6 and 18 pass.
     */
    private boolean checkUsable(String name, String pwd) {
        // 检测登录账密的有效性
        if (CommStringUtil.isNullOrNothing(name)) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.login_input_name));

            return false;
        }

        if (!RegularUtil.isMobileNO(name) && !RegularUtil.checkEmail(name)) {
            ToastUtil.showToast(getApplicationContext(), "用户名应为手机号或邮箱");
            return false;
        }

        if (name.length() < 2) {
            ToastUtil.showToast(getApplicationContext(), "用户名不能小于2字符");
            return false;
        }

        if (name.length() > 100) {
            ToastUtil.showToast(getApplicationContext(), "用户名不能大于100字符");
            return false;
        }

        if (CommStringUtil.isNullOrNothing(pwd)) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.login_input_pwd));
            return false;
        }

        if (pwd.length() < 6) {
            ToastUtil.showToast(getApplicationContext(), "密码不能小于6字符");
            return false;
        }

        if (pwd.length() > 18) {
            ToastUtil.showToast(getApplicationContext(), "密码不能大于18字符");
            return false;
        }

        return true;
    }

    /**
     * Holds the latest login request so that a new tap can cancel one still running.
     */
    HttpHandler handler = null;

    private void gotoLogin(String name, String pwd) {
        // The dialog is created lazily on the first attempt and reused; a second tap while it is
        // showing does not show it twice.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this, "正在登录...");
            loadingDialog.show();
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        String password = "";

        try {
            EncrypMD5 md5 = new EncrypMD5();
            // The request carries this converted value in its pwd field, not the typed text.
            password = EncrypMD5.hexString(md5.eccrypt(pwd));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            ToastUtil.showToast(this.getApplicationContext(), getResources().getString(R.string.net_false));
            doFailure("登录失败,请稍后重试");
            return;
        }

        // An empty result also ends the attempt before any request is built.
        if (CommStringUtil.isNullOrNothing(password)) {
            ToastUtil.showToast(this.getApplicationContext(), "密码不安全，请替换后重试");

            doFailure("登录失败,请稍后重试");
            return;
        }

        RequestParams paramsRequestParams = new RequestParams();
        paramsRequestParams.addBodyParameter("name", name);
        paramsRequestParams.addBodyParameter("pwd", password);
        // Body fields of the POST: the account as typed, the converted password and a fixed device
        // type.
        paramsRequestParams.addBodyParameter("deviceType", "android");

        // Cancels an unfinished earlier request before starting the new one.
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }

        handler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/login.json",
                paramsRequestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String errorMsg) {
                        doFailure("登录失败,请稍后重试");

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A missing body, or one that is not a JSON object, is treated as a failed
                        // login.
                        if (responseInfo == null || responseInfo.result == null) {
                            doFailure("登录失败,请稍后重试");
                            return;
                        }

                        if (!JSON.isValidObject(responseInfo.result)) {
                            doFailure("登录失败,请稍后重试");
                            return;
                        }

                        JSONObject jsonObject = JSON.parseObject(responseInfo.result);


                        String msg = jsonObject.getString("msg");
                        // A reply counts as successful only when its sysUserInfo field parses to a
                        // user; otherwise the server's msg is shown, or the default failure text
                        // when msg is empty.
                        SysUserInfo user = JSON.parseObject(jsonObject.getString("sysUserInfo"),
                                SysUserInfo.class);

                        if (user == null) {
                            msg = StringUtil.isNullOrNothing(msg) ? "登录失败,请稍后重试" : msg;

                            doFailure(msg);
                            return;
                        }
                        // Chat login begins only after the server login succeeds, and the loading
                        // dialog stays up until it finishes.
                        loginHX(user);
                    }
                });
    }

    private void loginHX(final SysUserInfo user) {
        // The chat account is the user's IM name, sent with a fixed password literal that is later
        // also passed to MainApplication.setPassword.
        final String currentUsername = user.getSuiImName() + "";
        EMChatManager.getInstance().login(currentUsername, "IM_PASSWORD", new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                // Everything after chat login touches views, the dialog and navigation, so it is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }

                        try {
                            // A user without a code stops here: the dialog is already closed, a
                            // toast is shown, and no state is saved and no screen is opened.
                            if (CommStringUtil.isNullOrNothing(user.getSuiCode())) {
                                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.net_false));
                                return;
                            } else {

                                MainApplication.currUserCode = user.getSuiCode();
                                MainApplication.currUser = user;

                                // Writes the user to the local database; a DbException stops
                                // before navigation, leaving the static fields already set.
                                MainApplication.dbUtils.saveOrUpdate(user);

                                CommSharedPreferUtil.setString(getApplicationContext(), "FILE_NAME", "USER_CODE", user.getSuiCode());
                                CommSharedPreferUtil.setString(getApplicationContext(), "FILE_NAME", "USER_NAME", user.getSuiUsername());
                                // Stored regardless of the remember flag; onCreate reads back only
                                // USER_NAME.
                                CommSharedPreferUtil.setString(getApplicationContext(), "FILE_NAME", "USER_PWD", user.getSuiPassword());
                            }
                        } catch (DbException e) {
                            e.printStackTrace();

                            CToastUtil.showShort("登录失败，请稍候重试");
                            return;
                        }

                        MainApplication.getInstance().setUserName(currentUsername + "");
                        MainApplication.getInstance().setPassword("IM_PASSWORD");

                        // An empty nickname keeps whatever value currentUserNick already held.
                        if (!CommStringUtil.isNullOrNothing(user.getSuiNickname())) {
                            MainApplication.currentUserNick = user.getSuiNickname();
                        }
                        EMChat.getInstance().setAutoLogin(true);
                        try {
                            // 消息发生数据更新
                            EMGroupManager.getInstance().loadAllGroups();
                            // Groups and conversations must load before the main screen opens; if
                            // either throws, the chat session is logged out, a failure toast is
                            // shown and the user stays on this screen.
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
                        // A failed nickname update is only logged and does not stop navigation.
                        boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(MainApplication.currentUserNick.trim());
                        if (!updatenick) {
                            Log.e("LoginActivity", "update current user nick fail");
                        }

                        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                        // The name and pwd extras are passed as empty strings.
                        mainIntent.putExtra("name", "");
                        mainIntent.putExtra("pwd", "");
                        startActivity(mainIntent);
                        // Finishing removes the login screen, so back does not return to it.
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
                // Chat login errors close the dialog and show the SDK message in brackets, such as
                // 登录失败(reason); no app state has been changed at this point.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }
                        Toast.makeText(getApplicationContext(), "登录失败" + "(" + message + ")", Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
    }


    /**
     * Error exit for gotoLogin and its HTTP callbacks: shows msg and cancels the loading dialog if
     * it is open.
     */
    private void doFailure(String msg) {
        ToastUtil.showToast(getApplicationContext(), msg);

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

}
