/*
 * Shows one story category as two swipeable tabs, liked and own, with a bottom playback bar that
 * mirrors the shared PlayingInfo state. onCreate sets the layout, injects views and then calls
 * initComm, which reads the "entity" extra for the title and fills the ViewPager. onResume redraws
 * the play bar each time the screen comes back. Tab taps and page swipes both go through
 * switcherForStory, which recolors the tabs and shows the title add button only on tab 1.
 * doCreatePlay takes a list and an index, stores a copy in PlayingInfo and asks MainActivity to
 * start playback. The timer popup saves the user's choice to preferences.
 */
package com.evtetix.duoya.music_story.v;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.MyFragmentPagerAdapter;
import com.evtetix.duoya.comm.media.voiceplayer.PlayingInfo;
import com.evtetix.duoya.constant.ModeClasses;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.entity.SysStoryType;
import com.evtetix.duoya.music_story.v.fragment.StoryMusicLikeFragment;
import com.evtetix.duoya.player.view.VoicePlayerMainActivity;
import com.evtetix.duoya.ui.activity.StoryClassForBathMusicAddMainActivity;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.duoya.ui.fragment.StoryClassMusicMineFragment;
import com.evtetix.lib.modularity.pcd_select.style1.dialog.TwoItemSelectBottomPopupWindow;
import com.evtetix.lib.util.HPreferences;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.StringUtil;

import java.util.ArrayList;

public class StoryMusicClassListMainActivity extends BaseActivity implements View.OnClickListener {
    // 标签背景区域
    @ViewInject(R.id.story_like_line)
    View story_like_line;
    @ViewInject(R.id.story_mine_line)
    View story_mine_line;
    // 标签文字
    @ViewInject(R.id.story_like_tv)
    TextView story_like_tv;
    @ViewInject(R.id.story_mine_tv)
    TextView story_mine_tv;
    /**
     * Index of the last tab passed to switcherForStory. It starts at 0, which matches the pager's
     * first page.
     */
    private int story_curr_page = 0; // 默认为0
    @ViewInject(R.id.story_vp_1)
    ViewPager story_vp_1;

    @ViewInject(R.id.play_layout)
    LinearLayout play_layout;
    @ViewInject(R.id.iv_play_status)
    ImageView iv_play_status;

    @ViewInject(R.id.playlist_item_name)
    TextView playlist_item_name;
    @ViewInject(R.id.playlist_item_subName)
    TextView playlist_item_subName;
    @ViewInject(R.id.iv_play_timer)
    ImageView iv_play_timer;


    /**
     * Category passed in the "entity" intent extra. Only its name is used here, for the title.
     */
    public SysStoryType entity = null;

    /**
     * Opens the add screen, tagged with ModeClasses.ms_story_and_music as "from". The button is
     * visible only while tab 1 is selected (see showRightIV).
     */
    @Override
    public void titleRightEvent(View v) {
        // 跳转到添加音乐/故事的页面
        Intent intent = new Intent(getApplicationContext(), StoryClassForBathMusicAddMainActivity.class);
        intent.putExtra("from", ModeClasses.ms_story_and_music);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_story_main_for_music_list, R.mipmap.back_btn_pink);
        // Injection must follow setLayout so that the @ViewInject fields can find their views in
        // the inflated content.
        ViewUtils.inject(this);

        // initComm uses injected views such as story_vp_1, so it has to run after
        // ViewUtils.inject.
        initComm();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so the bar reflects any playback change made on
        // another screen.
        initPlayUI();
    }

    @Override
    public void initComm() {
        entity = (SysStoryType) getIntent().getSerializableExtra("entity");
        // When the extra is missing, the activity finishes and shows a toast, but the rest of
        // initComm still runs with a null entity.
        if (entity == null) {
            this.finish();
            ToastUtil.showToast(getApplicationContext(), "当前分类暂无内容");
        }

        RelativeLayout title_liv_ctxt_riv = (RelativeLayout) this.findViewById(R.id.include);
        title_liv_ctxt_riv.setBackgroundColor(getResources().getColor(R.color.tab_bg_pink));

        // Falls back to the fixed title when entity is null or its name is null or empty.
        title_center_tv.setText(entity == null || StringUtil.isNullOrNothing(entity.getSstName()) ? "宝宝儿歌" : entity.getSstName());
        title_center_tv.setTextColor(Color.parseColor("#FFFFFF"));

        title_left_iv.setVisibility(View.VISIBLE);
        // Only the icon is set here. Visibility is managed per tab by showRightIV.
        title_right_iv.setImageResource(R.mipmap.title_music_add_pink);

        // 初始化fragment
        ArrayList<Fragment> storyFragmentList = new ArrayList<Fragment>();
        StoryMusicLikeFragment likeStoryFragment = new StoryMusicLikeFragment();// 喜欢的故事
        StoryClassMusicMineFragment myStoryFragment = new StoryClassMusicMineFragment();// 自己的故事
        // The order of adding defines the page index: 0 is the liked list and 1 is the own list.
        // switcherForStory uses these same numbers.
        storyFragmentList.add(likeStoryFragment);
        storyFragmentList.add(myStoryFragment);

        // 为viewpager添加适配器
        story_vp_1.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), storyFragmentList));

        // 初始化事件
        story_vp_1.setOnPageChangeListener(new StoryOnPageChangeListener());
    }

    @OnClick({
            R.id.iv_play_timer,
            R.id.iv_play_status,
            R.id.story_like_layout,
            R.id.story_mine_layout,
            R.id.playlist_item_play,
    })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play_timer:
                // 音乐计时播放和定量播放
                TwoItemSelectBottomPopupWindow menuWindow = new TwoItemSelectBottomPopupWindow(
                        StoryMusicClassListMainActivity.this, "play_timer_model_data.xml", "定时/定量播放",
                        0xFFF6819A, 0xFFB9B9B9,
                        new TwoItemSelectBottomPopupWindow.SelectedListener() {

                            @Override
                            public void ok(Object type, Object value) {

                                HPreferences.setPreferences("TIMER_TYPE", type);
                                HPreferences.setPreferences("TIMER_VALUE", value);
                            }

                            @Override
                            public void cancel() {

                                HPreferences.setPreferences("TIMER_TYPE", "");
                                HPreferences.setPreferences("TIMER_VALUE", "");
                            }
                        });
                menuWindow.showAtLocation(findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.iv_play_status:

                // The icon shows the action the next tap will perform. Pausing switches it to the
                // play icon, and resuming switches it to the pause icon, the same rule initPlayUI
                // uses.
                if (MainActivity.isPlaying()) {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_play_pink);
                    MainActivity.doPausePlay();
                } else {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_pause_pink);
                    MainActivity.doResumePlay();
                }
                break;
            case R.id.playlist_item_play:

                // Tapping the current item in the bar opens the full player screen.
                startActivity(new Intent(getApplicationContext(), VoicePlayerMainActivity.class));
                break;
            case R.id.story_like_layout:// 喜欢的故事
                // The tabs are styled first and then the pager moves. If the page actually
                // changes, onPageSelected calls switcherForStory again with the same index, which
                // only repeats the same styling.
                switcherForStory(0);
                if (story_vp_1 != null) {
                    story_vp_1.setCurrentItem(0);
                }
                break;
            case R.id.story_mine_layout:// 自己的故事
                switcherForStory(1);
                if (story_vp_1 != null) {
                    story_vp_1.setCurrentItem(1);
                }
                break;
        }
    }

    /**
     * Only page selection matters here. Scroll progress and scroll state are ignored.
     */
    public class StoryOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int currPage) {
            switcherForStory(currPage);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * 切换tab选项
     * <p/>
     * 0：喜欢的 1：自己的
     */
    private void switcherForStory(int page) {
        story_curr_page = page;

        // Whether the add button shows depends only on the tab index.
        showRightIV(page);

        // Only 0 and 1 are handled. Any other value updates story_curr_page and the add button but
        // leaves the tab colors unchanged.
        switch (page) {
            case 0: // 喜欢
                story_like_tv.setTextColor(getResources().getColor(R.color.tab_bg_pink));
                story_like_line.setBackgroundColor(getResources().getColor(R.color.tab_bg_pink));

                story_mine_tv.setTextColor(getResources().getColor(R.color.music_class_txt_un));
                story_mine_line.setBackgroundColor(getResources().getColor(R.color.music_class_line_un));
                break;
            case 1: // 自己的
                story_like_tv.setTextColor(getResources().getColor(R.color.music_class_txt_un));
                story_like_line.setBackgroundColor(getResources().getColor(R.color.music_class_line_un));

                story_mine_tv.setTextColor(getResources().getColor(R.color.tab_bg_pink));
                story_mine_line.setBackgroundColor(getResources().getColor(R.color.tab_bg_pink));
                break;
        }
    }

    private void showRightIV(int page) {
        // INVISIBLE keeps the button's space in the title bar, so the centered title does not
        // shift between tabs.
        if (page == 1) {
            title_right_iv.setVisibility(View.VISIBLE);
        } else {
            title_right_iv.setVisibility(View.INVISIBLE);
        }
    }

    private void initPlayUI() {
        // The bar shows only when a track is stored in PlayingInfo.mp3Info. If one is playing, the
        // icon offers pause; otherwise it offers play.
        if (PlayingInfo.mp3Info != null) {// 显示底部播放区域
            play_layout.setVisibility(View.VISIBLE);
            setPlayInfo(PlayingInfo.mp3Info);
            if (MainActivity.isPlaying()) {
                iv_play_status.setImageResource(R.mipmap.playlist_status_pause_pink);
            } else {
                iv_play_status.setImageResource(R.mipmap.playlist_status_play_pink);
            }
        } else {
            // 隐藏播放条
            play_layout.setVisibility(View.GONE);
        }
    }

    private void setPlayInfo(SysStoryInfo mp3Info) {
        play_layout.setVisibility(View.VISIBLE);
        // 名称
        String name = mp3Info.getSsiName();
        playlist_item_name.setText(name);
        // 副标题
        String subName = mp3Info.getSsiUser();
        // A null or empty subtitle falls back to the R.string.unknown text.
        if (!StringUtil.isNullOrNothing(subName)) {
            playlist_item_subName.setText(subName);
        } else {
            playlist_item_subName.setText(getResources().getString(R.string.unknown));
        }
    }

    public void doCreatePlay(ArrayList<SysStoryInfo> storyList, int position) {
        // position must be inside storyList, otherwise get throws. An entry that is null or has an
        // empty name is ignored, and nothing changes.
        SysStoryInfo storyInfo = storyList.get(position);
        if (null != storyInfo && !StringUtil.isNullOrNothing(storyInfo.getSsiName())) {
            // The pause icon is set before playback is asked for, because the track is about to
            // start.
            iv_play_status.setImageResource(R.mipmap.playlist_status_pause_pink);
            // A new ArrayList is built, so later adds or removes on the caller's list do not
            // change the play queue. Example: for a 3-item list and position 2, mp3Info becomes
            // the third item and CURRENT_PLAY_INDEX becomes 2.
            PlayingInfo.myMusicList = new ArrayList<SysStoryInfo>(storyList);

            PlayingInfo.mp3Info = storyInfo;
            PlayingInfo.CURRENT_PLAY_INDEX = position;
            setPlayInfo(PlayingInfo.mp3Info);
            // PlayingInfo is fully updated before this call, so MainActivity reads the new queue,
            // track and index.
            MainActivity.doCreatePlay();
        }
    }


}
