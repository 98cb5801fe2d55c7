/*
 * Shows another user's profile page, picked by the IM name passed in the "suiImName" intent extra,
 * and lets the viewer follow, chat, open follow and fan lists, report, or blacklist that user.
 * onCreate sets up the title bar and calls initComm, which wires the pager and starts one POST to
 * the personalInfo endpoint. The parsed SysUserInfo is stored in currUser and drives the header,
 * the four content fragments and every later action. Follow state lives in the string flag
 * suiExtend3 and blacklist state in suiExtend4 and suiExtend5. Follow and unfollow calls go
 * straight over HttpUtils, while report and blacklist calls go through UserManagerPresenter, which
 * reports back through the UserInfoUI callbacks at the bottom of the class.
 */
package com.evtetix.duoya.user.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.MyFragmentPagerAdapter;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.em.ActivityForChatting;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.ui.activity.SocialFansListActivity;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.duoya.user.presenter.UserManagerPresenter;
import com.evtetix.duoya.user.presenter.UserManagerPresenterImpl;
import com.evtetix.duoya.user.view.fragments.UserPhotosFragment;
import com.evtetix.duoya.user.view.fragments.UserTieZiFragment;
import com.evtetix.duoya.user.view.fragments.UserVideoFragment;
import com.evtetix.duoya.user.view.fragments.UserVoiceFragment;
import com.evtetix.lib.util.CommDateUtil;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.HToastUtil;
import com.evtetix.lib.util.NetUtil;
import com.welnevan.lib.util.ToastUtil;
import com.evtetix.lib.view.dialogs.DialogUtils;
import com.evtetix.lib.view.imageviews.circle.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.menu.m1.ActionSheetDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 用户其他信息的查看
 */
public class UserInfoForOtherMainActivity extends BaseActivity implements UserInfoUI, View.OnClickListener {

    //头像
    @ViewInject(R.id.user_avatar)
    CircleImageView user_avatar;
    //名字
    @ViewInject(R.id.name_tv)
    TextView name_tv;
    //城市
    @ViewInject(R.id.addr_tv)
    TextView addr_tv;
    //年龄
    @ViewInject(R.id.age_tv)
    TextView age_tv;
    //性别
    @ViewInject(R.id.iv_sex)
    ImageView iv_sex;
    //关注数量
    @ViewInject(R.id.guanzhu_tv)
    TextView guanzhu_tv;
    //粉丝数量
    @ViewInject(R.id.fans_tv)
    TextView fans_tv;
    //是否关注
    @ViewInject(R.id.iv_user_guanzhu)
    ImageView iv_user_guanzhu;
    //私聊
    @ViewInject(R.id.iv_user_do_chat)
    ImageView iv_user_do_chat;
    //个性签名
    @ViewInject(R.id.user_sign_value)
    TextView user_sign_value;
    //主题fragment
    ArrayList<Fragment> storyFragmentList = null;
    //当前标签页
    int currTab = 0;
    /**
     * Handle of the profile request, kept so that a new load can stop one still running before
     * replacing it.
     */
    HttpHandler getUserInfoHandler = null;
    /**
     * Stays null until the profile response parses; click handlers and the title menu read it, and
     * the follow and blacklist callbacks update its flags in place so the UI and later taps stay
     * in sync.
     */
    SysUserInfo currUser;
    /**
     * IM name of the user being viewed, read from the "suiImName" extra; it is the only key sent
     * to look the profile up.
     */
    String imName;

    /**
     * Four tab headers whose backgrounds switchTab toggles; tab_1 to tab_4 match pager positions 0
     * to 3.
     */
    @ViewInject(R.id.tab_1)
    LinearLayout tab_1;
    @ViewInject(R.id.tab_2)
    LinearLayout tab_2;
    @ViewInject(R.id.tab_3)
    LinearLayout tab_3;
    @ViewInject(R.id.tab_4)
    LinearLayout tab_4;

    /**
     * Overlay shown while the profile loads; it is hidden on no network, on an empty IM name, or
     * at the end of a successful setUserInfo.
     */
    @ViewInject(R.id.loading_layout)
    RelativeLayout loading_layout;

    /**
     * Holds the voice, photos, video and TieZi fragments once the profile has loaded; it has no
     * adapter before that.
     */
    @ViewInject(R.id.viewPage)
    ViewPager viewPage;

    /**
     * Created in onCreate and shown or cancelled only through showLoadingDialog, so it serves the
     * presenter's report and blacklist calls, not the follow requests.
     */
    Dialog loadingDialog;

    /**
     * Built with this activity as its view, so presenter results come back through closeView,
     * showToastTip, showLoadingDialog, doBlackUserOK and deleteBlackUserOK.
     */
    UserManagerPresenter userManagerPresenter;

    /**
     * Also acts as a busy flag for follow and unfollow: while it is non-null and showing, further
     * taps are ignored, and cancelDialog resets it to null so the next tap builds a fresh dialog.
     */
    Dialog doAttentionDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_my_info_for_other_main);
        // ViewUtils.inject fills every @ViewInject field and binds the @OnClick method, so it must
        // run after the layout is set and before any of those fields are touched.
        ViewUtils.inject(this);
        title_center_tv.setText("个人主页");
        title_left_iv.setVisibility(View.VISIBLE);
        title_right_iv.setVisibility(View.VISIBLE);
        title_right_iv.setImageResource(R.mipmap.other_main_more);
        // getStringExtra returns null for a missing key rather than throwing; a null name reaches
        // getUserInfoFromNet, which just hides the loading overlay. finish() here does not stop
        // the rest of onCreate from running.
        try {
            imName = getIntent().getStringExtra("suiImName");
        } catch (Exception e) {
            finish();
        }
        // Created before initComm so the presenter exists before any menu action can use it.
        userManagerPresenter = new UserManagerPresenterImpl(this);
        loadingDialog = DialogUtils.createLoadingDialog(this, "正在提交...");
        initComm();
    }

    /**
     * Connects page changes to the tab highlight, then starts the single profile load; the pager
     * has no adapter until that load succeeds.
     */
    @Override
    public void initComm() {
        viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Page changes, whether from a swipe or from a tab click calling setCurrentItem, are
            // the one place currTab is updated and switchTab is called.
            @Override
            public void onPageSelected(int position) {

                // The guard skips reselecting the current page. For a position outside 0 to 3 the
                // switch leaves currTab as it was, so switchTab only redraws the existing
                // highlight.
                if (position != currTab) {
                    switch (position) {
                        case 0:
                            currTab = 0;
                            break;
                        case 1:
                            currTab = 1;
                            break;
                        case 2:
                            currTab = 2;
                            break;
                        case 3:
                            currTab = 3;
                            break;
                        default:
                            break;
                    }
                    switchTab(currTab);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Uses the imName read in onCreate; this is the only place the profile request starts.
        getUserInfoFromNet(imName);
    }

    /**
     * The four tab ids only move the pager, and highlighting follows in onPageSelected. The other
     * ids are handled in otherEvent.
     */
    @OnClick({
            R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4,
            R.id.iv_user_guanzhu, R.id.iv_user_do_chat,
            R.id.guanzhu_layout, R.id.fans_layout
    })
    @Override
    public void onClick(View v) {
        // Only the tab ids match here. Every click still goes on to otherEvent, whose switch has
        // no case for the tab ids.
        switch (v.getId()) {
            case R.id.tab_1:
                viewPage.setCurrentItem(0);
                break;
            case R.id.tab_2:
                viewPage.setCurrentItem(1);
                break;
            case R.id.tab_3:
                viewPage.setCurrentItem(2);
                break;
            case R.id.tab_4:
                viewPage.setCurrentItem(3);
                break;
        }

        otherEvent(v);
    }

    /**
     * Each branch reads currUser, which is null until the profile loads; an exception raised from
     * such a tap is swallowed by the outer catch, so the tap does nothing visible.
     */
    private void otherEvent(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_user_guanzhu://关注
                    ImageView imageView = (ImageView) v;
                    doAttention(currUser, imageView);
                    break;
                case R.id.iv_user_do_chat://聊天
                    try {
                        // Prefixing with "" turns a null IM name into the text "null" instead of
                        // throwing. The comparison keeps the viewer from opening a chat with their
                        // own account, and the inner catch covers a null MainApplication.currUser.
                        String username = "" + currUser.getSuiImName();
                        if (!username.equals(MainApplication.currUser.getSuiImName())) {
                            Intent intent = new Intent(UserInfoForOtherMainActivity.this,
                                    ActivityForChatting.class);
                            // it"s single chat
                            intent.putExtra("userId", username);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case R.id.guanzhu_layout:
                    // The follow list and the fan list open the same activity with the viewed
                    // user's code; only the titleTxt extra tells them apart.
                    Intent guanzhuIntent = new Intent(UserInfoForOtherMainActivity.this, SocialFansListActivity.class);// 转到关注列表
                    guanzhuIntent.putExtra("userCode", currUser.getSuiCode());
                    guanzhuIntent.putExtra("titleTxt", "关注");
                    startActivity(guanzhuIntent);
                    break;
                case R.id.fans_layout:
                    Intent fansIntent = new Intent(UserInfoForOtherMainActivity.this, SocialFansListActivity.class);// 转到粉丝列表
                    fansIntent.putExtra("userCode", currUser.getSuiCode());
                    fansIntent.putExtra("titleTxt", "粉丝");
                    startActivity(fansIntent);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 切换标签背景
     */
    private void switchTab(int i) {
        // Exactly one tab gets the "on" background and the other three get "un". Any value outside
        // 0 to 3 leaves all four backgrounds unchanged.
        switch (i) {
            case 0:
                tab_1.setBackgroundResource(R.drawable.my_info_main_tab_bg_on);
                tab_2.setBackgroundResource(R.drawable.my_info_main_tab_bg_un);
                tab_3.setBackgroundResource(R.drawable.my_info_main_tab_bg_un);
                tab_4.setBackgroundResource(R.drawable.my_info_main_tab_bg_un);
                break;
            case 1:
                tab_1.setBackgroundResource(R.drawable.my_info_main_tab_bg_un);
                tab_2.setBackgroundResource(R.drawable.my_info_main_tab_bg_on);
                tab_3.setBackgroundResource(R.drawable.my_info_main_tab_bg_un);
                tab_4.setBackgroundResource(R.drawable.my_info_main_tab_bg_un);
                break;
            case 2:
                tab_1.setBackgroundResource(R.drawable.my_info_main_tab_bg_un);
                tab_2.setBackgroundResource(R.drawable.my_info_main_tab_bg_un);
                tab_3.setBackgroundResource(R.drawable.my_info_main_tab_bg_on);
                tab_4.setBackgroundResource(R.drawable.my_info_main_tab_bg_un);
                break;
            case 3:
                tab_1.setBackgroundResource(R.drawable.my_info_main_tab_bg_un);
                tab_2.setBackgroundResource(R.drawable.my_info_main_tab_bg_un);
                tab_3.setBackgroundResource(R.drawable.my_info_main_tab_bg_un);
                tab_4.setBackgroundResource(R.drawable.my_info_main_tab_bg_on);
                break;
        }
    }

    /**
     * 从网络获取用户信息
     */
    private void getUserInfoFromNet(final String imName) {

        // NetUtil.isConnected returns "OK" (case ignored) when online; any other string is shown
        // to the user as-is as the toast text.
        String netInfo = NetUtil.isConnected(getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
            loading_layout.setVisibility(View.GONE);
        } else {
            // With no IM name there is nothing to look up, so the overlay is removed and the
            // screen stays empty rather than closing.
            if (CommStringUtil.isNullOrNothing(imName)) {
                loading_layout.setVisibility(View.GONE);
                return;
            }
            // The request is built and sent from a new background thread instead of the main
            // thread.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The body carries the viewer's own user code and the target's IM
                            // name; the response is expected to hold the target's profile under
                            // "sysUserInfo".
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("userCode", MainApplication.currUserCode);//发送者ID
                            params.addBodyParameter("imName", imName);//要查看的用户的ID

                            // Stops an earlier profile request that has not finished before its
                            // handle is overwritten, so two loads do not run at once.
                            if (getUserInfoHandler != null && !getUserInfoHandler.isCancelled()) {
                                getUserInfoHandler.cancel();// 如果已经再请求则终止之这一次
                            }
                            getUserInfoHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST,
                                    Url.HOST + "acti/personalInfo.json",
                                    params,
                                    new RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(final ResponseInfo<String> responseInfo) {
                                            // Only a body that is a valid JSON object goes on to
                                            // parsing; a null response, a null body or non-object
                                            // JSON closes the screen through failure().
                                            if (responseInfo != null &&
                                                    responseInfo.result != null &&
                                                    JSON.isValidObject(responseInfo.result)) {

                                                // Parsing runs in doInBackground off the main
                                                // thread, and onPostExecute applies the result on
                                                // the main thread, where view updates are allowed.
                                                new AsyncTask<Void, Void, SysUserInfo>() {
                                                    @Override
                                                    protected SysUserInfo doInBackground(Void... params) {
                                                        SysUserInfo user = null;
                                                        try {
                                                            // The outer object is parsed first and its
                                                            // "sysUserInfo" value is parsed again into
                                                            // SysUserInfo; any exception leaves user null, which
                                                            // closes the screen.
                                                            user = (SysUserInfo) JSON.parseObject(
                                                                    JSON.parseObject(responseInfo.result).getString("sysUserInfo"),
                                                                    SysUserInfo.class);//解析JSON串为实体类

                                                        } catch (Exception e) {
                                                        }
                                                        return user;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(SysUserInfo result) {
                                                        // A profile that cannot be parsed ends the activity
                                                        // instead of showing an empty page.
                                                        if (result == null) {
                                                            finish();
                                                        } else {
                                                            currUser = result;
                                                            // The fragments are created only once. If this ran
                                                            // again, the same four instances would be reused
                                                            // with the first user entity, while the adapter is
                                                            // still recreated.
                                                            if (storyFragmentList == null) {
                                                                storyFragmentList = new ArrayList<>();
                                                                UserVoiceFragment userVoiceFragment = new UserVoiceFragment();//fragment
                                                                userVoiceFragment.setUserEntity(result);

                                                                UserPhotosFragment userPhotosFragment = new UserPhotosFragment();//fragment
                                                                userPhotosFragment.setUserEntity(result);

                                                                UserVideoFragment userVideoFragment = new UserVideoFragment();//fragment
                                                                userVideoFragment.setUserEntity(result);

                                                                UserTieZiFragment userTieZiFragment = new UserTieZiFragment();//fragment
                                                                userTieZiFragment.setUserEntity(result);

                                                                // The order added here fixes the pager positions:
                                                                // voice 0, photos 1, video 2, TieZi 3, matching
                                                                // tab_1 to tab_4 and the cases in switchTab.
                                                                storyFragmentList.add(userVoiceFragment);
                                                                storyFragmentList.add(userPhotosFragment);
                                                                storyFragmentList.add(userVideoFragment);
                                                                storyFragmentList.add(userTieZiFragment);
                                                            }
                                                            // A limit of 4 on each side covers all four pages,
                                                            // so the pager keeps every fragment alive instead of
                                                            // rebuilding it when the user swipes away.
                                                            viewPage.setOffscreenPageLimit(4);
                                                            viewPage.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), storyFragmentList));

                                                            // Filled after the adapter is set; setUserInfo is
                                                            // also where the loading overlay is removed.
                                                            setUserInfo(result);
                                                        }

                                                        super.onPostExecute(result);
                                                    }
                                                }.execute();

                                            } else {
                                                // Covers a missing or non-object body; onFailure
                                                // below covers transport errors, and both close the
                                                // screen.
                                                failure();
                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpException e, String s) {
                                            failure();
                                        }

                                        // Posts finish() to the main thread, so closing works
                                        // whichever thread delivers the callback.
                                        private void failure() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            });
                                        }
                                    });
                        }
                    }
            ).start();
        }
    }

    /**
     * Fills the header from the loaded user. The whole body is in one try, so an exception partway
     * through leaves the later fields unset and the loading overlay visible, and is only printed.
     */
    private void setUserInfo(SysUserInfo user) {

        try {

            // An empty head URL is turned into null, so Picasso makes no request and shows the
            // default avatar placeholder.
            Picasso.with(getApplicationContext())
                    .load(StringUtil.isNullOrNothing(user.getSuiHead()) ? null : user.getSuiHead())
                    .placeholder(R.mipmap.user_avatar_def)
                    .error(R.mipmap.user_avatar_def)
                    .into(user_avatar);

            // Only suiExtend3 equal to "1" shows the followed icon. "0", null, empty or any other
            // value shows the not-followed icon, matching how doAttention reads the same flag.
            if (!StringUtil.isNullOrNothing(user.getSuiExtend3()) && "1".equals(user.getSuiExtend3())) {
                iv_user_guanzhu.setImageResource(R.mipmap.nearby_attention_on);
            } else {
                iv_user_guanzhu.setImageResource(R.mipmap.nearby_attention_un);
            }

            if (!CommStringUtil.isNullOrNothing(user.getSuiNickname())) {
                name_tv.setText(user.getSuiNickname());
            } else {
                name_tv.setText("暂无");
            }

            if (!CommStringUtil.isNullOrNothing(user.getSuiCity())) {
                addr_tv.setText(user.getSuiCity());
            } else {
                addr_tv.setText("");
            }

            // Age comes from the baby birthday through CommDateUtil.getAge with "岁" appended; with
            // no birthday the label reads "0岁".
            if (user.getSuiBabyBirthday() != null) {
                String age = CommDateUtil.getAge(user.getSuiBabyBirthday()) + "岁";
                age_tv.setText(age);
            } else {
                age_tv.setText("0岁");
            }

            // Any non-null, non-zero sex value shows the female icon, and null or 0 shows the male
            // icon.
            if (user.getSuiBabySex() != null && user.getSuiBabySex() != 0) {
                iv_sex.setImageResource(R.mipmap.nearby_sex_female);
            } else {
                iv_sex.setImageResource(R.mipmap.nearby_sex_male);
            }

            // Null and 0 both print as "关注 0"; for example, 12 follows prints "关注 12". The fan
            // count below follows the same rule.
            if (user.getSuiFollowNum() != null && user.getSuiFollowNum() != 0) {
                guanzhu_tv.setText("关注 " + user.getSuiFollowNum());
            } else {
                guanzhu_tv.setText("关注 " + 0);
            }

            if (user.getSuiFansNum() != null && user.getSuiFansNum() != 0) {
                fans_tv.setText("粉丝 " + user.getSuiFansNum());
            } else {
                fans_tv.setText("粉丝 " + 0);
            }

            if (!StringUtil.isNullOrNothing(user.getSuiDescription())) {
                user_sign_value.setText(user.getSuiDescription());
            } else {
                user_sign_value.setText("暂无");
            }

            // Reached only if every field above was set without an exception.
            loading_layout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关注或取消关注
     */
    public void doAttention(SysUserInfo entity, ImageView imageView) {

        // The first tap creates and shows the dialog; a tap while it is still showing returns at
        // once, so at most one follow or unfollow request is in flight.
        if (doAttentionDialog == null) {
            doAttentionDialog = DialogUtils.createLoadingDialog(this, "正在处理...");
            doAttentionDialog.show();
        } else {
            if (doAttentionDialog.isShowing()) {
                return;
            } else {
                doAttentionDialog.show();
            }
        }

        // suiExtend3 works as a follow flag: "0" sends a follow request and "1" sends an unfollow
        // request. Any other value, including null or empty, sends neither and closes the dialog
        // shown above again.
        if (!StringUtil.isNullOrNothing(entity.getSuiExtend3()) && "0".equals(entity.getSuiExtend3())) {
            addAttention(entity, imageView);
        } else if (!StringUtil.isNullOrNothing(entity.getSuiExtend3()) && "1".equals(entity.getSuiExtend3())) {
            delUnAttention(entity, imageView);
        } else {
            cancelDialog();
        }
    }

    /**
     * 关注
     */
    public void addAttention(final SysUserInfo otherUser, final ImageView imageView) {

        // Blacklist flags are checked before any network work: suiExtend4 "1" blocks the follow
        // with a toast saying the viewer has blacklisted this user, and suiExtend5 "1" below
        // blocks it because this user has blacklisted the viewer.
        if (!StringUtil.isNullOrNothing(otherUser.getSuiExtend4()) && "1".equals(otherUser.getSuiExtend4())) {
            ToastUtil.showToast(getApplicationContext(), "不能关注，你已将对方拉入黑名单");
            cancelDialog();
            return;
        }

        if (!StringUtil.isNullOrNothing(otherUser.getSuiExtend5()) && "1".equals(otherUser.getSuiExtend5())) {
            ToastUtil.showToast(getApplicationContext(), "不能关注，对方已将你拉入黑名单");
            cancelDialog();
            return;
        }

        // Every early exit in this method calls cancelDialog, so the busy dialog from doAttention
        // never stays open after a refusal.
        String netInfo = NetUtil.isConnected(getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
            cancelDialog();
        } else {
            // Both accounts are needed because the request names both sides of the relation.
            if (MainApplication.currUser == null || otherUser == null) {
                cancelDialog();
                return;
            }
            // Names, nicknames and codes are sent in pairs: the sffFollow* fields describe the
            // viewer and the sffFans* fields describe the viewed user.
            RequestParams params = new RequestParams();
            params.addBodyParameter("sffFollowUserName", MainApplication.currUser.getSuiUsername());//参数
            params.addBodyParameter("sffFansUserName", otherUser.getSuiUsername());
            params.addBodyParameter("sffFollowName", MainApplication.currUser.getSuiNickname());
            params.addBodyParameter("sffFansName", otherUser.getSuiNickname());
            params.addBodyParameter("sffFollowCode", MainApplication.currUser.getSuiCode());
            params.addBodyParameter("sffFansCode", otherUser.getSuiCode());
            new HttpUtils().send(HttpRequest.HttpMethod.POST,//响应网络请求，传入参数
                    Url.HOST + "acti/followInterest.json",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(final ResponseInfo<String> responseInfo) {
                            if (responseInfo != null &&
                                    responseInfo.result != null &&
                                    JSON.isValidObject(responseInfo.result)) {

                                // The body is parsed on a new thread and the result is applied
                                // through runOnUiThread, since the icon and dialog may only be
                                // changed on the main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                            // "flag" is unboxed to a primitive, so a missing flag
                                            // throws and ends up in the catch below, which only
                                            // closes the dialog.
                                            final boolean isOk = jsonObject.getBoolean("flag");
                                            final String msg = jsonObject.getString("msg");

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On success the flag becomes "1" so that the next
                                                    // tap on the icon sends an unfollow; on failure the
                                                    // server's "msg" text is shown and the state stays
                                                    // unchanged.
                                                    if (isOk) {
                                                        imageView.setImageResource(R.mipmap.nearby_attention_on);// 增加关注图片
                                                        otherUser.setSuiExtend3("1");
                                                    } else {// error
                                                        HToastUtil.showShort(msg);
                                                    }
                                                    cancelDialog();
                                                }
                                            });
                                        } catch (Exception e) {
                                            cancelDialog();
                                        }
                                    }
                                }).start();

                            } else {
                                cancelDialog();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            cancelDialog();
                        }
                    });
        }
    }

    /**
     * Does nothing unless the dialog is showing; otherwise it cancels it and clears the field so
     * doAttention will create a new one for the next tap.
     */
    private void cancelDialog() {
        if (doAttentionDialog.isShowing()) {
            doAttentionDialog.cancel();
            doAttentionDialog = null;
        }
    }

    /**
     * 取消已经关注的操作
     */
    public void delUnAttention(final SysUserInfo otherUser, final ImageView imageView) {

        // Unfollow makes no blacklist checks; it needs only the network and both users, and each
        // early exit closes the busy dialog.
        String netInfo = NetUtil.isConnected(getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
            cancelDialog();
        } else {
            if (MainApplication.currUser == null || otherUser == null) {
                cancelDialog();
                return;
            }
            // Unfollow identifies the relation by the two user codes only, the viewer as
            // sffFollowCode and the viewed user as sffFansCode.
            RequestParams params = new RequestParams();
            params.addBodyParameter("sffFollowCode", MainApplication.currUser.getSuiCode());
            params.addBodyParameter("sffFansCode", otherUser.getSuiCode());
            new HttpUtils().send(HttpRequest.HttpMethod.POST,
                    Url.HOST + "acti/cancelInterest.json",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(final ResponseInfo<String> responseInfo) {
                            if (responseInfo != null &&
                                    responseInfo.result != null &&
                                    JSON.isValidObject(responseInfo.result)) {

                                new Thread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                                    final boolean isOk = jsonObject.getBoolean("flag");
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Setting suiExtend3 to "0" makes the next tap send
                                                            // a follow again. A false flag changes nothing and
                                                            // shows no message.
                                                            if (isOk) {
                                                                imageView.setImageResource(R.mipmap.nearby_attention_un);
                                                                otherUser.setSuiExtend3("0");
                                                            }
                                                            cancelDialog();
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    cancelDialog();
                                                }
                                            }
                                        }
                                ).start();
                            } else {
                                cancelDialog();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            cancelDialog();
                        }
                    });
        }
    }

    /**
     * The menu needs the loaded user's code and flags, so before the profile arrives the title's
     * right button does nothing.
     */
    @Override
    public void titleRightEvent(View v) {

        if (currUser == null) {
            return;
        }
        String relationOperationTitle;
        // suiExtend4 "1" means the viewed user is already blacklisted by the viewer, so the second
        // menu item offers to undo it; any other value offers to blacklist.
        if (!StringUtil.isNullOrNothing(currUser.getSuiExtend4()) && "1".equals(currUser.getSuiExtend4())) {
            relationOperationTitle = "解除拉黑";
        } else {
            relationOperationTitle = "拉黑";
        }
        // The label is copied into a final local so the anonymous listener can capture it; the
        // click handler picks its action by comparing this label, not by reading suiExtend4 again.
        final String finalRelationOperationTitle = relationOperationTitle;

        new ActionSheetDialog(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("举报该用户", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                DialogUtils.create2Btn_tip_txt_Dialog(UserInfoForOtherMainActivity.this, "提示", "确定举报该用户吗?", new DialogUtils.DialogEventListener() {
                                    @Override
                                    public void isOkBtn(Object obj) {
                                        //举报
                                        try {
                                            // A report sends the viewer's user code as
                                            // saiDeviceNo, the viewed user's code and the fixed
                                            // resource type "4"; loading and result messages come
                                            // back through showLoadingDialog and showToastTip.
                                            String saiDeviceNo = MainApplication.currUserCode;
                                            String saiResourceCode = currUser.getSuiCode();
                                            String saiResourceType = "4";

                                            userManagerPresenter.doAccusation(saiDeviceNo, saiResourceCode, saiResourceType);

                                        } catch (Exception e) {
                                        }
                                    }

                                    @Override
                                    public void isCancelBtn(Object obj) {

                                    }
                                }).show();
                            }
                        })
                .addSheetItem(relationOperationTitle, ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                try {

                                    // Each branch asks for confirmation first, and only the OK
                                    // button calls the presenter; the local flag changes happen
                                    // later in doBlackUserOK or deleteBlackUserOK.
                                    if (finalRelationOperationTitle.equals("拉黑")) {
                                        DialogUtils.create2Btn_tip_txt_Dialog(UserInfoForOtherMainActivity.this, "提示", "确定拉黑该用户?", new DialogUtils.DialogEventListener() {
                                            @Override
                                            public void isOkBtn(Object obj) {
                                                try {
                                                    String suiUserCode = MainApplication.currUserCode;
                                                    String blackUserCode = currUser.getSuiCode();

                                                    userManagerPresenter.doBlackUser(suiUserCode, blackUserCode);
                                                } catch (Exception e) {
                                                }
                                            }

                                            @Override
                                            public void isCancelBtn(Object obj) {

                                            }
                                        }).show();

                                    } else {
                                        DialogUtils.create2Btn_tip_txt_Dialog(UserInfoForOtherMainActivity.this, "提示", "确定解除拉黑该用户?", new DialogUtils.DialogEventListener() {
                                            @Override
                                            public void isOkBtn(Object obj) {
                                                try {
                                                    String suiUserCode = MainApplication.currUserCode;
                                                    String blackUserCode = currUser.getSuiCode();
                                                    String suiImName = "" + MainApplication.currUser.getSuiImName();
                                                    String blackImName = "" + currUser.getSuiImName();

                                                    // Unblocking sends the IM names of both users along
                                                    // with both codes; as in the chat click, a null name
                                                    // is sent as the text "null".
                                                    userManagerPresenter.deleteBlackUser(suiUserCode, blackUserCode, suiImName, blackImName);
                                                } catch (Exception e) {
                                                }
                                            }

                                            @Override
                                            public void isCancelBtn(Object obj) {

                                            }
                                        }).show();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }).show();
    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    public void showToastTip(String msg) {
        HToastUtil.showShort(msg);
    }

    /**
     * Uses cancel rather than dismiss, so any cancel listener attached by DialogUtils also fires.
     */
    @Override
    public void showLoadingDialog(boolean isShow) {
        if (isShow) {
            loadingDialog.show();
        } else {
            loadingDialog.cancel();
        }
    }

    @Override
    public void updateView(RequestResult result) {

    }

    /**
     * The presenter calls this after a successful blacklist. Blacklisting also removes an existing
     * follow, so the local follow state and icon are reset.
     */
    @Override
    public void doBlackUserOK() {
        // Setting suiExtend4 to "1" flips the title menu to the unblock item next time and makes
        // addAttention refuse a follow.
        currUser.setSuiExtend4("1");
        //用户拉黑的信号
        if (!StringUtil.isNullOrNothing(currUser.getSuiExtend3()) && "1".equals(currUser.getSuiExtend3())) {//解除关注
            iv_user_guanzhu.setImageResource(R.mipmap.nearby_attention_un);
            currUser.setSuiExtend3("0");
        }
    }

    @Override
    public void deleteBlackUserOK() {//解除拉黑
        // Resets only the blacklist flag to "0". A follow removed by the blacklist is not
        // restored, so suiExtend3 stays "0" and the user has to tap follow again.
        if (!StringUtil.isNullOrNothing(currUser.getSuiExtend4()) && "1".equals(currUser.getSuiExtend4())) {
            currUser.setSuiExtend4("0");
        }
    }
}
