/*
 * Shows the signed-in user's profile tab. On creation it asks the server whether the current user
 * has already signed in and sets the sign-in icon and label from the answer. On every resume it
 * reloads the user row from the local database into the avatar, name, age and coin views. Taps on
 * the rows go through layoutEvent, which mostly opens other screens. The sign-in label text
 * doubles as state: signIn reads it to choose between posting a sign-in and opening
 * SignInMainActivity, so the status check, the sign-in success handler and signIn must keep using
 * the same two strings.
 */
package com.evtetix.duoya.ui.tabs;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.ui.activity.FavoriteMainActivity;
import com.evtetix.duoya.ui.activity.SettingMainActivity;
import com.evtetix.duoya.ui.activity.SignInMainActivity;
import com.evtetix.duoya.ui.activity.SystemMsgActivity;
import com.evtetix.duoya.ui.activity.UserVoiceMainListActivity;
import com.evtetix.duoya.ui.activity.base.BaseForTabActivity;
import com.evtetix.duoya.user.view.InviteMainActivity;
import com.evtetix.duoya.user.view.NearbyPeopleActivity;
import com.evtetix.duoya.user.view.UserInfoEditActivity;
import com.evtetix.duoya.user.view.UserInfoMainActivity;
import com.evtetix.lib.util.CommDateUtil;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.NetUtil;
import com.evtetix.lib.view.dialogs.DialogUtils;
import com.evtetix.lib.view.imageviews.circle.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.util.ToastUtil;
import com.squareup.picasso.Picasso;

/*
 * 个人主页
 * */
public class TabMineMainActivity extends BaseForTabActivity {

    /**
     * Filled by ViewUtils.inject(this) in onCreate from the matching view ids; this field and the
     * five below stay null until then.
     */
    @ViewInject(R.id.user_avatar_iv)
    CircleImageView user_avatar_iv;

    @ViewInject(R.id.user_name_tv)
    TextView user_name_tv;

    @ViewInject(R.id.user_age_tv)
    TextView user_age_tv;

    @ViewInject(R.id.duobi_value)
    TextView duobi_value;

    @ViewInject(R.id.qiandao_iv)
    ImageView qiandao_iv;

    @ViewInject(R.id.qiandao_tv)
    TextView qiandao_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_tab_mine_main);
        // Injection looks up the annotated ids in the current view tree, so the layout has to be
        // set before this call.
        ViewUtils.inject(this);
        // Runs once per creation, so the sign-in status is fetched only when the activity is
        // created, while the profile values are refreshed on every resume.
        initComm();
    }

    @Override
    public void initComm() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a current user code no request is sent, and the sign-in icon and label
                // keep whatever the layout defines.
                if (!StringUtil.isNullOrNothing(MainApplication.currUserCode)) {

                    RequestParams params = new RequestParams();
                    params.addBodyParameter("userCode", MainApplication.currUserCode);

                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.send(HttpRequest.HttpMethod.POST,
                            Url.HOST + "acti/signInCheck.json",
                            params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(final ResponseInfo<String> responseInfo) {
                                    if (responseInfo != null) {
                                        if (responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {

                                            // Parsing happens in an AsyncTask so that
                                            // onPostExecute, which AsyncTask runs on the UI
                                            // thread, can touch the views.
                                            new AsyncTask<Void, Void, Boolean>() {

                                                @Override
                                                protected Boolean doInBackground(Void... params) {
                                                    Boolean signflag;
                                                    try {
                                                        JSONObject jsonObj = JSON.parseObject(responseInfo.result);
                                                        // Boolean.TRUE.equals treats a missing or null
                                                        // "flag" as not signed in; for example {"flag":true}
                                                        // gives true, {} gives false, and a parse exception
                                                        // also gives false.
                                                        signflag = Boolean.TRUE.equals(jsonObj.getBoolean("flag"));
                                                    } catch (Exception e) {
                                                        signflag = false;
                                                    }

                                                    return signflag;
                                                }

                                                @Override
                                                protected void onPostExecute(Boolean result) {

                                                    // These two label strings are the exact values
                                                    // signIn compares against, so changing one here
                                                    // means changing it there and in doSignIn too.
                                                    if (result) {
                                                        qiandao_iv.setImageResource(R.mipmap.qiandao_on_63);
                                                        qiandao_tv.setText("已签到");
                                                    } else {
                                                        qiandao_iv.setImageResource(R.mipmap.qiandao_63);
                                                        qiandao_tv.setText("签到");
                                                    }

                                                    super.onPostExecute(result);
                                                }
                                            }.execute();
                                        } else {
                                            failure();
                                        }
                                    } else {
                                        failure();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    failure();
                                }

                                private void failure() {
                                }
                            });
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets changes saved by other screens, such as profile edits or
        // a new coin total, appear when the user comes back to this tab.
        setValue();
    }

    @Override
    public void setValue() {
        title_center_tv.setText("我的");
        setUserInfo();
    }

    /*
    * 设置用户信息
    * */
    private void setUserInfo() {
        SysUserInfo user;

        try {
            // The row is looked up by MainApplication.currUserCode as its id. A null result or a
            // DbException returns early, leaving every view unchanged and MainApplication.currUser
            // not reassigned. Only a successful lookup reaches the final assignment, which the
            // invite share later reads. A blank avatar path is turned into null, so Picasso shows
            // the default avatar without making a request.
            user = MainApplication.dbUtils.findById(SysUserInfo.class, MainApplication.currUserCode);
            if (user == null) {
                return;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return;
        }

        // 头像
        //using Picasso to load image 用Picasso加载
        Picasso.with(getApplicationContext())
                .load(StringUtil.isNullOrNothing(user.getSuiHead()) ? null : user.getSuiHead())
                .placeholder(R.mipmap.user_avatar_def)
                .error(R.mipmap.user_avatar_def)
                .into(user_avatar_iv);

        // 姓名
        if (!CommStringUtil.isNullOrNothing(user.getSuiNickname())) {
            // A blank nickname leaves the name view showing whatever text it had before.
            user_name_tv.setText(user.getSuiNickname());
        }

        // 年龄
        if (user.getSuiBabyBirthday() != null) {
            // The age number from CommDateUtil.getAge gets the suffix 岁, so a result of 3 shows as
            // "3岁".
            String age = CommDateUtil.getAge(user.getSuiBabyBirthday()) + "岁";
            user_age_tv.setText(age);
        }
        // 多币
        if (user.getSuiDuobi() != null) {
            // The null check above makes this unboxing safe. Only positive values are written, so
            // a total of 0 leaves the view with its layout text or the value from an earlier load.
            int devilValue = user.getSuiDuobi();

            if (devilValue > 0) {
                duobi_value.setText(devilValue + "");
            }
        }

        //save
        MainApplication.currUser = user;
    }


    /**
     * Dispatches on the clicked view's id. Ids not listed reach the default branch and do nothing.
     */
    public void layoutEvent(View v) {

        switch (v.getId()) {
            case R.id.my_info_layout: // 我的信息
                Intent MyInfoIntent = new Intent(getApplicationContext(), UserInfoMainActivity.class);
                startActivity(MyInfoIntent);
                break;
            case R.id.qiandao_layout: // 签到
                // The sign-in row does not open a screen directly; signIn decides from the current
                // label whether to post a sign-in or show SignInMainActivity.
                signIn();
                break;
            case R.id.yaoqinghaoyou_layout: //邀请朋友圈

                // Any exception in the share block ends the attempt without feedback. This
                // includes MainApplication.currUser being null because setUserInfo never found the
                // user.
                try {

                    String title = "好友邀请";
                    String iconUrl = "";
                    if (!CommStringUtil.isNullOrNothing(MainApplication.currUser.getSuiHead())) {
                        iconUrl = MainApplication.currUser.getSuiHead();
                    }

                    String describe = "";
                    String invitationCode =  MainApplication.currUser.getSuiImName()+ "";
                    if (!CommStringUtil.isNullOrNothing(invitationCode)) {
                        describe = "快来下载朵鸭应用吧！邀请码:" + MainApplication.currUser.getSuiImName() + ",点击立刻下载...";
                    } else {
                        describe = "快来下载朵鸭应用吧！点击立刻下载...";
                    }

                    String clickUrl = Url.HOST + "download.es";
                    // iconUrl stays an empty string when the user has no avatar path.
                    MainActivity.shareWeb(this, title, iconUrl, describe, clickUrl);

                } catch (Exception e) {
                }

                break;

            case R.id.kuaileyuanchuang_layout: // 快乐原创
                Intent intentDIY = new Intent(getApplicationContext(), UserVoiceMainListActivity.class);
                startActivity(intentDIY);
                break;

            case R.id.my_baby_info_layout: // 宝宝信息
                Intent intentMyInfoEdit = new Intent(getApplicationContext(), UserInfoEditActivity.class);
                intentMyInfoEdit.putExtra("where", 0);
                startActivity(intentMyInfoEdit);
                break;
            case R.id.myinfo_nearby_people_layout: // 附近的人
                Intent NearbyPeopleIntent = new Intent(getApplicationContext(), NearbyPeopleActivity.class);
                startActivity(NearbyPeopleIntent);
                break;
            case R.id.myinfo_i_invite_layout: // 我的邀请
                Intent inviteIntent = new Intent(getApplicationContext(), InviteMainActivity.class);
                startActivity(inviteIntent);
                break;
            case R.id.my_info_shou_cang_layout: // 我的收藏
                Intent FavoriteIntent = new Intent(getApplicationContext(), FavoriteMainActivity.class);
                startActivity(FavoriteIntent);
                break;
            case R.id.sys_msg_layout: // 系统消息
                Intent SystemMsgleIntent = new Intent(getApplicationContext(), SystemMsgActivity.class);
                startActivity(SystemMsgleIntent);
                break;
            case R.id.setting_layout: // 系统设置
                Intent settingIntent = new Intent(getApplicationContext(), SettingMainActivity.class);
                startActivity(settingIntent);
                break;

            default:
                break;
        }
    }


    /**
     * The label text is the only state consulted. Text other than the two known values does
     * nothing; this happens, for example, while the layout default is still shown because the
     * status check has not answered.
     */
    private void signIn() {
        String signStatus = qiandao_tv.getText().toString();
        if (signStatus != null) {
            if ("签到".equals(signStatus)) {
                doSignIn();
            } else if ("已签到".equals(signStatus)) {
                Intent settingIntent = new Intent(getApplicationContext(), SignInMainActivity.class);
                startActivity(settingIntent);
            }
        }
    }

    /**
     * Shared by doSignIn and cancelDialog. Null means no dialog exists yet or the last one was
     * cancelled. A dialog that is currently showing marks a sign-in in flight.
     */
    Dialog doSignInDialog = null;

    private void doSignIn() {

        // NetUtil.isConnected returns "OK" when usable, and otherwise a message that is shown to
        // the user unchanged as a toast.
        String netInfo = NetUtil.isConnected(getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
        } else {

            // The first tap creates and shows a dialog. A later tap while that dialog is showing
            // is ignored, so only one sign-in request runs at a time. A hidden leftover dialog is
            // shown again before the request.
            if (doSignInDialog == null) {
                doSignInDialog = DialogUtils.createLoadingDialog(this, "正在签到...");
                doSignInDialog.show();
            } else {
                if (doSignInDialog.isShowing()) {
                    return;
                } else {
                    doSignInDialog.show();
                }
            }

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // With no user code the dialog is closed and no request is sent.
                    if (StringUtil.isNullOrNothing(MainApplication.currUserCode)) {
                        cancelDialog();
                    } else {
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("userCode", MainApplication.currUserCode);

                        HttpUtils httpUtils = new HttpUtils();
                        httpUtils.send(HttpRequest.HttpMethod.POST,
                                Url.HOST + "acti/signIn.json",
                                params,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(final ResponseInfo<String> responseInfo) {
                                        if (responseInfo != null) {
                                            if (responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
                                                new AsyncTask<Void, Void, Boolean>() {

                                                    @Override
                                                    protected Boolean doInBackground(Void... params) {
                                                        boolean signflag = false;
                                                        try {
                                                            JSONObject jsonObj = JSON.parseObject(responseInfo.result);
                                                            // The response's "sysUserInfo" field is stored into
                                                            // the local database. This lets setUserInfo in
                                                            // onPostExecute re-read the updated row, for example
                                                            // a new coin total. Any exception yields false,
                                                            // which closes the dialog without a toast.
                                                            SysUserInfo user = JSON.parseObject(jsonObj.getString("sysUserInfo"), SysUserInfo.class);
                                                            MainApplication.dbUtils.saveOrUpdate(user);

                                                            signflag = true;
                                                        } catch (Exception e) {
                                                            signflag = false;
                                                        }

                                                        return signflag;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(Boolean result) {

                                                        // Setting the label to 已签到 makes the next tap on the
                                                        // row open SignInMainActivity instead of signing in
                                                        // again.
                                                        if (result) {
                                                            qiandao_iv.setImageResource(R.mipmap.qiandao_on_63);
                                                            qiandao_tv.setText("已签到");

                                                            setUserInfo();

                                                            ToastUtil.showShort("签到成功");
                                                        }
                                                        // Runs for both outcomes so the loading dialog never
                                                        // stays up after a response has been handled.
                                                        cancelDialog();

                                                        super.onPostExecute(result);
                                                    }
                                                }.execute();
                                            } else {
                                                failure();
                                            }
                                        } else {
                                            failure();
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        failure();
                                    }

                                    private void failure() {
                                        cancelDialog();
                                    }
                                });
                    }

                }
            }).start();
        }
    }

    /**
     * Posts to the UI thread because it is also called from the worker thread in doSignIn. The
     * field is reset to null only when the dialog was showing, so the next doSignIn builds a new
     * dialog.
     */
    private void cancelDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (doSignInDialog.isShowing()) {
                    doSignInDialog.cancel();
                    doSignInDialog = null;
                }
            }
        });
    }
}
