/*
 * The community tab of the tab host, with two panes switched by rb_0 and rb_1. In the first pane,
 * a ViewPager's pages and header tabs are built once from the topic classes that
 * SocialHomePagePresenter hands to updateView. In the second, UserRelationPresenter fills a follow
 * or fan list through refreshView, and the counts through showFriendTadTxt. selectType is the
 * shared state: loadFriends sets it before each request, and refreshView drops answers that don't
 * match it. Every view callback posts its work to runOnUiThread before touching views.
 */
package com.evtetix.duoya.ui.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.v.BaseViewUI;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.Social.presenter.SocialHomePagePresenter;
import com.evtetix.duoya.Social.presenter.SocialHomePagePresenterImpl;
import com.evtetix.duoya.Social.view.fragment.SocialAboutMeFragment;
import com.evtetix.duoya.Social.view.fragment.SocialDahuaFragment;
import com.evtetix.duoya.Social.view.fragment.SocialFriendViewUI;
import com.evtetix.duoya.Social.view.fragment.SocialMengWaFragment;
import com.evtetix.duoya.Social.view.fragment.SocialShareFragment;
import com.evtetix.duoya.adapter.MyFragmentPagerAdapter;
import com.evtetix.duoya.adapter.SocialFriendFansAdapter;
import com.evtetix.duoya.adapter.SocialFriendGuanzhuAdapter;
import com.evtetix.duoya.entity.SysCommunityClass;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.presenter.FriendPresenter;
import com.evtetix.duoya.ui.activity.base.BaseForTabActivity;
import com.evtetix.duoya.user.presenter.UserRelationPresenter;
import com.evtetix.duoya.user.presenter.UserRelationPresenterImpl;
import com.evtetix.lib.util.HToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * The community tab: rb_0 pages the topic classes from the server (plus "与我相关"), rb_1 shows the
 * people the user follows and his fans, with chat, follow and profile actions for their rows.
 */
public class TabSocialInfoMainActivity extends BaseForTabActivity implements BaseViewUI, SocialFriendViewUI, View.OnClickListener {

    @ViewInject(R.id.rb_0)
    private TextView rb_0; // 社区
    @ViewInject(R.id.rb_1)
    private TextView rb_1; // 好友
    @ViewInject(R.id.social_layout)
    private LinearLayout social_layout;
    @ViewInject(R.id.class_tabs)
    private LinearLayout class_tabs;
    @ViewInject(R.id.viewPage)
    private ViewPager viewPage;
    @ViewInject(R.id.friend_layout)
    private LinearLayout friend_layout;
    @ViewInject(R.id.guanzhu_tv)
    private TextView guanzhu_tv;
    @ViewInject(R.id.fans_tv)
    private TextView fans_tv;
    @ViewInject(R.id.friend_list)
    private ListView friend_list;

    private SocialHomePagePresenter homePagePresenter;
    private UserRelationPresenter relationPresenter;
    private FriendPresenter friendPresenter;
    /**
     * "1" = the users I follow, "2" = my fans.
     */
    private String selectType = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_tab_social_info_main);
        ViewUtils.inject(this);
        // The presenters take this screen as their view and must exist before initComm makes its
        // first request.
        homePagePresenter = new SocialHomePagePresenterImpl(this);
        relationPresenter = new UserRelationPresenterImpl(this);
        friendPresenter = new FriendPresenter(this);
        initComm();
    }

    @Override
    public void initComm() {
        title_center_tv.setText("社区");
        // Swiping keeps the header colours in step; tapping a header goes the other way through
        // setCurrentItem.
        viewPage.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectClassTab(position);
            }
        });
        // The screen starts on the community pane, and friend data is not requested until rb_1 is
        // chosen.
        switchTabView(0);
        // The answer arrives in updateView, which builds the pages.
        homePagePresenter.getHomePageTab();
    }

    @Override
    @OnClick({R.id.rb_0, R.id.rb_1, R.id.guanzhu_tv, R.id.fans_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_0:
                switchTabView(0);
                break;
            case R.id.rb_1:
                switchTabView(1);
                break;
            case R.id.guanzhu_tv:
                loadFriends("1");
                break;
            case R.id.fans_tv:
                loadFriends("2");
                break;
        }
    }

    private void switchTabView(int position) {
        // Both buttons are reset to the plain colour, then only the chosen one is marked.
        rb_0.setBackgroundColor(getResources().getColor(R.color.app_content_color));
        rb_1.setBackgroundColor(getResources().getColor(R.color.app_content_color));
        (position == 0 ? rb_0 : rb_1).setBackgroundResource(R.drawable.social_info_rb_on3);
        social_layout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        friend_layout.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // Each switch to the friend pane reloads the counts and the last chosen list; after fans
        // was picked, coming back reloads fans.
        if (position == 1) {
            relationPresenter.getRelationNum(MainApplication.currUserCode);
            loadFriends(selectType);
        }
    }

    private void loadFriends(String type) {
        // selectType is set before the request so that refreshView can match the answer: tapping
        // fans and then follow quickly leaves "1", so the fans answer (loadType 2) is dropped.
        selectType = type;
        guanzhu_tv.setBackgroundResource("1".equals(type) ? R.drawable.friend_tab_bg_on : R.drawable.friend_tab_bg_un);
        fans_tv.setBackgroundResource("1".equals(type) ? R.drawable.friend_tab_bg_un : R.drawable.friend_tab_bg_on);
        relationPresenter.getRelationUserList(MainApplication.currUserCode, type);
    }

    private void selectClassTab(int position) {
        // Every child of class_tabs is cast to TextView, so addClassTab should be the only thing
        // that adds to it.
        for (int i = 0; i < class_tabs.getChildCount(); i++) {
            ((TextView) class_tabs.getChildAt(i)).setTextColor(getResources().getColor(
                    i == position ? R.color.tab_txt_onclick : R.color.tab_txt_unclick));
        }
    }

    /**
     * Header tabs are added in the same order as the pages, so the final position captured here is
     * the page that the tab opens.
     */
    private void addClassTab(String name, final int position) {
        TextView tab = new TextView(this);
        tab.setText(name);
        tab.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not dp.
        tab.setPadding(30, 0, 30, 0);
        tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPage.setCurrentItem(position);
            }
        });
        class_tabs.addView(tab);
    }

    /**
     * The topic classes: one page per class, then the replies related to me. Built once.
     */
    @Override
    public void updateView(final RequestResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once the adapter is set, later answers are ignored, so tabs are never added
                // twice.
                if (viewPage.getAdapter() != null) {
                    return;
                }
                List<SysCommunityClass> classes = (List<SysCommunityClass>) result.data;
                ArrayList<Fragment> pages = new ArrayList<>();
                for (SysCommunityClass item : classes) {
                    // The fragment type cycles by page index. With four classes, the pages are
                    // Dahua, MengWa, Share and Dahua, and SocialAboutMeFragment follows at index
                    // 4.
                    switch (pages.size() % 3) {
                        case 0:
                            SocialDahuaFragment dahua = new SocialDahuaFragment();
                            dahua.setCode(item);
                            pages.add(dahua);
                            break;
                        case 1:
                            SocialMengWaFragment mengWa = new SocialMengWaFragment();
                            mengWa.setCode(item);
                            pages.add(mengWa);
                            break;
                        default:
                            SocialShareFragment share = new SocialShareFragment();
                            share.setCode(item);
                            pages.add(share);
                            break;
                    }
                    // pages.size() - 1 is the index of the page just added.
                    addClassTab(item.getSccName(), pages.size() - 1);
                }
                pages.add(new SocialAboutMeFragment());
                addClassTab("与我相关", pages.size() - 1);

                // Keeping every page alive means swiping back and forth never recreates a class
                // page.
                viewPage.setOffscreenPageLimit(pages.size());
                viewPage.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), pages));
                // ViewPager does not report the first page to the listener when the adapter is
                // set, so the first tab is coloured here.
                selectClassTab(0);
            }
        });
    }

    @Override
    public void showFriendTadTxt(final String tadTxt, final String friendTxt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                guanzhu_tv.setText("关注 " + tadTxt);
                fans_tv.setText("粉丝 " + friendTxt);
            }
        });
    }

    /**
     * The follow or fan list; a late answer for the other list is dropped.
     */
    @Override
    public void refreshView(final RequestResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loadType is compared as a string; loadType 2 matches selectType "2".
                if (!selectType.equals("" + result.loadType)) {
                    return;
                }
                // The rows get their own copy of the data, and a null result becomes an empty
                // list, which clears the rows.
                ArrayList data = result.data == null ? new ArrayList() : new ArrayList((List) result.data);
                // A fresh adapter is built each time, and its type follows the list being shown.
                friend_list.setAdapter("1".equals(selectType)
                        ? new SocialFriendGuanzhuAdapter(TabSocialInfoMainActivity.this, data)
                        : new SocialFriendFansAdapter(TabSocialInfoMainActivity.this, data));
            }
        });
    }

    public void doChat(SysUserInfo entity) {
        friendPresenter.doChat(entity);
    }

    public void itemEvent(SysUserInfo entity) {
        // Opens the row user's profile by IM name.
        friendPresenter.readInfo("" + entity.getSuiImName());
    }

    /**
     * Follows or unfollows the row's user (suiExtend3 "1" = followed).
     */
    public void doAttention(final SysUserInfo entity, final ImageView imageView) {
        // follow is true when the user is not marked as followed; suiExtend3 of "0" or null leads
        // to addFriend.
        final boolean follow = !"1".equals(entity.getSuiExtend3());
        // One local class serves as both the add and the delete listener, so both outcomes share
        // the handling below.
        class Done implements FriendPresenter.AddFriendListener, FriendPresenter.DelFriendListener {
            @Override
            public void reback(RequestResult obj) {
                // Code 1 is success; the icon and the entity's flag flip together, so the next tap
                // does the opposite.
                if (obj.code == 1) {
                    imageView.setImageResource(follow ? R.mipmap.nearby_attention_on : R.mipmap.nearby_attention_un);
                    entity.setSuiExtend3(follow ? "1" : "0");
                } else {
                    // On failure nothing changes except a toast with the server's message.
                    HToastUtil.showShort(obj.msg);
                }
            }
        }
        if (follow) {
            friendPresenter.addFriend(entity, new Done());
        } else {
            friendPresenter.delFriend(entity, new Done());
        }
    }

    @Override
    public void showToastTip(String msg) {
        HToastUtil.showShort(msg);
    }

    @Override
    public void showLoadingDialog(boolean isVisiable) {
    }

    @Override
    public void closeView() {
    }

    @Override
    public void showLoadingView(boolean isVisiable) {
    }

    @Override
    public void loadMoreView(RequestResult requestResult) {
    }

    @Override
    public void hasMore(boolean flag) {
    }

    @Override
    protected void onDestroy() {
        // The presenters are stopped before the activity itself is torn down.
        homePagePresenter.onDestroy();
        relationPresenter.onDestroy();
        super.onDestroy();
    }
}
