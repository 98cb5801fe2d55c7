/*
 * Shows a user's profile page: a header filled from the SysUserInfo record stored under
 * MainApplication.currUserCode, and a four-page pager of voice, photo, video and post fragments.
 * onCreate binds the annotated views, hides the chat and follow buttons and builds the pager
 * through initComm. onResume then reloads the record through setValue, so the header is refreshed
 * each time the screen comes back. Tab taps only move the pager, and the pager's page-change
 * callback updates currTab and the tab backgrounds. The follow and fans rows open
 * SocialFansListActivity for the same user code.
 */
package com.evtetix.duoya.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.MyFragmentPagerAdapter;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.ui.activity.SocialFansListActivity;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.duoya.user.view.fragments.UserPhotosFragment;
import com.evtetix.duoya.user.view.fragments.UserTieZiFragment;
import com.evtetix.duoya.user.view.fragments.UserVideoFragment;
import com.evtetix.duoya.user.view.fragments.UserVoiceFragment;
import com.evtetix.lib.util.CommDateUtil;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.view.imageviews.circle.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UserInfoMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four tab layouts in pager order; switchTab gives exactly one of them the "on" background
     * and the other three the "un" background.
     */
    @ViewInject(value = R.id.tab_1)
    LinearLayout tab_1;
    @ViewInject(value = R.id.tab_2)
    LinearLayout tab_2;
    @ViewInject(value = R.id.tab_3)
    LinearLayout tab_3;
    @ViewInject(value = R.id.tab_4)
    LinearLayout tab_4;

    @ViewInject(value = R.id.user_avatar)
    CircleImageView user_avatar;

    @ViewInject(value = R.id.iv_sex)
    ImageView iv_sex;
    @ViewInject(value = R.id.age_tv)
    TextView age_tv;

    @ViewInject(value = R.id.name_tv)
    TextView name_tv;
    @ViewInject(value = R.id.addr_tv)
    TextView addr_tv;
    @ViewInject(value = R.id.guanzhu_tv)
    TextView guanzhu_tv;
    @ViewInject(value = R.id.fans_tv)
    TextView fans_tv;
    @ViewInject(value = R.id.user_sign_value)
    TextView user_sign_value;

    @ViewInject(value = R.id.viewPage)
    ViewPager viewPage;
    @ViewInject(value = R.id.loading_layout)
    RelativeLayout loading_layout;

    /**
     * Both are made invisible in onCreate, yet setUserInfo still sets the follow icon from the
     * record.
     */
    @ViewInject(value = R.id.iv_user_do_chat)
    ImageView iv_user_do_chat;
    @ViewInject(value = R.id.iv_user_guanzhu)
    ImageView iv_user_guanzhu;

    /**
     * Built once in initComm and reused; its order (voice, photos, video, posts) must match tab_1
     * to tab_4 and the page numbers used in onClick and switchTab.
     */
    ArrayList<Fragment> storyFragmentList = null;

    /**
     * Index of the highlighted tab, starting at 0; it is written only in onPageSelected, so it
     * stays 0 until the pager reports another page.
     */
    int currTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_my_info_main);
        // Must run before any annotated field is touched, or the calls below hit null views; it
        // also wires the @OnClick handler.
        ViewUtils.inject(this);

        title_center_tv.setText("个人主页");
        title_left_iv.setVisibility(View.VISIBLE);

        iv_user_do_chat.setVisibility(View.INVISIBLE);
        iv_user_guanzhu.setVisibility(View.INVISIBLE);

        // Runs before onResume, so the pager exists before setValue fills the header.
        initComm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the stored record on every resume, not only on first creation.
        setValue();
    }

    /**
     * The fragment list is built only while it is null, and each fragment gets
     * MainApplication.currUser as it stands at this moment; setValue runs afterwards in onResume,
     * so the fragments receive the user held before this screen's reload. The adapter and listener
     * are set on every call.
     */
    @Override
    public void initComm() {
        if (storyFragmentList == null) {

            storyFragmentList = new ArrayList<Fragment>();

            UserVoiceFragment voiceFragment = new UserVoiceFragment();
            voiceFragment.setUserEntity(MainApplication.currUser);

            UserPhotosFragment photosFragment = new UserPhotosFragment();
            photosFragment.setUserEntity(MainApplication.currUser);

            UserVideoFragment videoFragment = new UserVideoFragment();
            videoFragment.setUserEntity(MainApplication.currUser);

            UserTieZiFragment tieZiFragment = new UserTieZiFragment();
            tieZiFragment.setUserEntity(MainApplication.currUser);

            storyFragmentList.add(voiceFragment);
            storyFragmentList.add(photosFragment);
            storyFragmentList.add(videoFragment);
            storyFragmentList.add(tieZiFragment);
        }

        // A limit of 4 is more than the three other pages, so all four fragments stay created
        // while swiping.
        viewPage.setOffscreenPageLimit(4);
        viewPage.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), storyFragmentList));

        viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

                // Skips the repaint when the selected page is already highlighted; with currTab at
                // 0, selecting page 0 does nothing, while selecting page 2 sets currTab to 2 and
                // repaints.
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
                    }

                    switchTab(currTab);
                }
            }
        });
    }

    /**
     * Tab ids and the two row ids are handled in separate switches; a tab tap changes only the
     * pager page, and the highlight follows from onPageSelected.
     */
    @OnClick({R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4, R.id.guanzhu_layout, R.id.fans_layout})
    @Override
    public void onClick(View v) {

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

        switch (v.getId()) {
            case R.id.guanzhu_layout:
                // Both rows open the same list screen for MainApplication.currUserCode and differ
                // only in the title extra.
                Intent guanzhuIntent = new Intent(this, SocialFansListActivity.class);
                guanzhuIntent.putExtra("userCode", MainApplication.currUserCode);
                guanzhuIntent.putExtra("titleTxt", "关注");
                startActivity(guanzhuIntent);
                break;

            case R.id.fans_layout:
                Intent fansIntent = new Intent(this, SocialFansListActivity.class);
                fansIntent.putExtra("userCode", MainApplication.currUserCode);
                fansIntent.putExtra("titleTxt", "粉丝");
                startActivity(fansIntent);
                break;
        }
    }

    /**
     * Repaints all four tab backgrounds; an index outside 0 to 3 leaves them unchanged.
     */
    private void switchTab(int index) {
        switch (index) {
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
     * Looks up the row whose primary key is currUserCode through the xUtils database. When it
     * exists, fills the header and then replaces MainApplication.currUser. When it is missing
     * nothing changes and loading_layout is not hidden; a DbException is only printed.
     */
    @Override
    public void setValue() {
        try {
            SysUserInfo user = MainApplication.dbUtils.findById(SysUserInfo.class, MainApplication.currUserCode);
            if (user != null) {
                setUserInfo(user);
                MainApplication.currUser = user;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills every header view from the record and hides loading_layout last, so an exception in
     * any earlier step stops the remaining fields and leaves the loading layout shown; the
     * exception is only printed.
     */
    private void setUserInfo(SysUserInfo user) {
        try {

            // A null or empty head url is passed to Picasso as null, which starts no request and
            // shows the default avatar placeholder.
            Picasso.with(getApplicationContext())
                    .load(CommStringUtil.isNullOrNothing(user.getSuiHead()) ? null : user.getSuiHead())//图片地址
                    .placeholder(R.mipmap.user_avatar_def)//图片占位，即加载中显示的图片，可以使用gif
                    .error(R.mipmap.user_avatar_def)//加载错误时显示图片
                    .into(user_avatar);//加载图片的容器

            // Only the exact string "1" selects the followed icon; null, empty or any other value
            // selects the unfollowed one.
            if (!StringUtil.isNullOrNothing(user.getSuiExtend3())) {
                if ("1".equals(user.getSuiExtend3())) {
                    iv_user_guanzhu.setImageResource(R.mipmap.nearby_attention_on);
                } else {
                    iv_user_guanzhu.setImageResource(R.mipmap.nearby_attention_un);
                }
            } else {
                iv_user_guanzhu.setImageResource(R.mipmap.nearby_attention_un);
            }

            // 名字
            if (!CommStringUtil.isNullOrNothing(user.getSuiNickname())) {
                // A missing nickname and a missing signature both show 暂无, while a missing city
                // leaves the address blank.
                name_tv.setText(user.getSuiNickname());
            } else {
                name_tv.setText("暂无");
            }

            // 城市
            if (!CommStringUtil.isNullOrNothing(user.getSuiCity())) {
                addr_tv.setText(user.getSuiCity());
            } else {
                addr_tv.setText("");
            }

            // 年龄
            if (user.getSuiBabyBirthday() != null) {
                // Age comes from CommDateUtil using the birthday and gets the 岁 suffix; a null
                // birthday shows 0岁.
                String age = CommDateUtil.getAge(user.getSuiBabyBirthday()) + "岁";
                age_tv.setText(age);
            } else {
                age_tv.setText("0岁");
            }

            // 性别
            if (user.getSuiBabySex() == null || user.getSuiBabySex() == 0) {
                // A null or zero sex value selects the male icon; every other value selects the
                // female one.
                iv_sex.setImageResource(R.mipmap.nearby_sex_male);
            } else {
                iv_sex.setImageResource(R.mipmap.nearby_sex_female);
            }

            // 关注
            if (user.getSuiFollowNum() == null || user.getSuiFollowNum() == 0) {
                // Null and zero both print 0; otherwise the count is appended, so 12 gives 关注 12.
                // The fans line below follows the same rule.
                guanzhu_tv.setText("关注 0");
            } else {
                guanzhu_tv.setText("关注 " + user.getSuiFollowNum());
            }

            // 粉丝
            if (user.getSuiFansNum() == null || user.getSuiFansNum() == 0) {
                fans_tv.setText("粉丝 0");
            } else {
                fans_tv.setText("粉丝 " + user.getSuiFansNum());
            }

            // 签名
            if (!StringUtil.isNullOrNothing(user.getSuiDescription())) {
                user_sign_value.setText(user.getSuiDescription());
            } else {
                user_sign_value.setText("暂无");
            }

            // Hidden only after every field above has been set.
            loading_layout.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
