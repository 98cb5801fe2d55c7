/*
 * Shows one story category, passed in by the caller, as a two-page pager ("like" and "mine") with
 * a mini player bar. onCreate injects the views and calls initComm, which reads the category into
 * entity, styles the title and attaches both fragments with a page listener. Tab taps and page
 * swipes both end in switcherForStory, which records the page, recolors the tab labels and
 * underlines, and shows the title's right icon only on page 1. onResume redraws the player bar
 * from the shared PlayingInfo state. doCreatePlay is public so other code can write that state and
 * ask MainActivity to start playing.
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
import com.evtetix.duoya.music_story.v.fragment.StoryClassStoryMineFragment;
import com.evtetix.duoya.music_story.v.fragment.StoryLikeFragment;
import com.evtetix.duoya.player.view.VoicePlayerMainActivity;
import com.evtetix.duoya.ui.activity.StoryClassForBathStoryAddMainActivity;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.modularity.pcd_select.style1.dialog.TwoItemSelectBottomPopupWindow;
import com.evtetix.lib.util.HPreferences;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.StringUtil;

import java.util.ArrayList;

/**
 * 功能：故事分类，含“喜欢”与“我的”两页
 */
public class StoryClassListMainActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_play_status)
    ImageView iv_play_status;
    @ViewInject(R.id.iv_play_timer)
    ImageView iv_play_timer;
    @ViewInject(R.id.play_layout)
    LinearLayout play_layout;
    @ViewInject(R.id.playlist_item_name)
    TextView playlist_item_name;
    @ViewInject(R.id.playlist_item_subName)
    TextView playlist_item_subName;

    @ViewInject(R.id.story_like_tv)
    TextView story_like_tv;
    @ViewInject(R.id.story_like_line)
    View story_like_line;

    @ViewInject(R.id.story_mine_tv)
    TextView story_mine_tv;
    @ViewInject(R.id.story_mine_line)
    View story_mine_line;

    /**
     * 当前页
     */
    private int story_curr_page = 0;

    @ViewInject(R.id.story_vp_1)
    ViewPager story_vp_1;


    /**
     * Category read from the "entity" intent extra in initComm; it stays null when the extra is
     * missing, and the title then falls back to a default name.
     */
    public SysStoryType entity = null;

    @Override
    public void titleRightEvent(View v) {

        // Opens the batch add screen, tagged with from = ModeClasses.ms_story_and_music; the icon
        // that fires this is hidden by showRightIV whenever page 0 is selected.
        Intent intent = new Intent(getApplicationContext(), StoryClassForBathStoryAddMainActivity.class);

        intent.putExtra("from", ModeClasses.ms_story_and_music);

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_story_main_list, R.mipmap.back_btn_pink);

        // Injection comes after the layout is set because the @ViewInject fields and @OnClick
        // handlers are looked up in the inflated views.
        ViewUtils.inject(this);

        initComm();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Redrawn on every resume so the bar matches playback that may have changed on another
        // screen, such as VoicePlayerMainActivity.
        initPlayUI();
    }


    @Override
    public void initComm() {

        entity = (SysStoryType) getIntent().getSerializableExtra("entity");
        // finish() does not stop this method, so the steps below still run and must cope with a
        // null entity.
        if (entity == null) {
            finish();

            ToastUtil.showToast(getApplicationContext(), "当前分类暂无内容");
        }

        RelativeLayout title_liv_ctxt_riv = (RelativeLayout) findViewById(R.id.include);
        title_liv_ctxt_riv.setBackgroundColor(getResources().getColor(R.color.tab_bg_pink));
        // Uses the category name unless entity is null or its name is null or blank.
        title_center_tv.setText(entity != null && !StringUtil.isNullOrNothing(entity.getSstName()) ? entity.getSstName() : "童话故事");
        title_center_tv.setTextColor(Color.parseColor("#FFFFFF"));


        title_left_iv.setVisibility(View.VISIBLE);
        title_right_iv.setImageResource(R.mipmap.title_music_add_pink);

        // 为viewpager赋值
        ArrayList<Fragment> storyFragmentList = new ArrayList<Fragment>();
        StoryLikeFragment likeStoryFragment = new StoryLikeFragment();
        StoryClassStoryMineFragment myStoryFragment = new StoryClassStoryMineFragment();

        // Add order fixes the page indices: 0 is the "like" fragment and 1 is the "mine" fragment,
        // matching switcherForStory and the tab click cases.
        storyFragmentList.add(likeStoryFragment);
        storyFragmentList.add(myStoryFragment);
        story_vp_1.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), storyFragmentList));
        // Routes swipes through switcherForStory so tab styling follows swipes as well as taps.
        story_vp_1.setOnPageChangeListener(new StoryOnPageChangeListener());
    }


    @Override
    @OnClick(value = {R.id.playlist_item_play, R.id.iv_play_status, R.id.iv_play_timer, R.id.story_like_layout, R.id.story_mine_layout})
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.playlist_item_play:
                startActivity(new Intent(getApplicationContext(), VoicePlayerMainActivity.class));
                break;

            case R.id.iv_play_status:
                // The icon shows the opposite state: while playing, playback is paused and the
                // play icon is shown; otherwise playback resumes and the pause icon is shown.
                if (MainActivity.isPlaying()) {

                    iv_play_status.setImageResource(R.mipmap.playlist_status_play_pink);
                    MainActivity.doPausePlay();
                } else {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_pause_pink);
                    MainActivity.doResumePlay();
                }
                break;

            case R.id.iv_play_timer:
                String keyword1 = "play_timer_model_data.xml";
                String title1 = "定时/定量播放";
                int backColor1 = 0xfff6819a;
                int textColor1 = 0xffb9b9b9;
                TwoItemSelectBottomPopupWindow menuWindow = new TwoItemSelectBottomPopupWindow(StoryClassListMainActivity.this, keyword1, title1, //
                        backColor1, textColor1, new TwoItemSelectBottomPopupWindow.SelectedListener() {

                    @Override
                    public void ok(Object type, Object value) {
                        // The chosen timer type and value are stored under TIMER_TYPE and
                        // TIMER_VALUE; cancel clears both keys to empty strings.
                        HPreferences.setPreferences("TIMER_TYPE", type);
                        HPreferences.setPreferences("TIMER_VALUE", value);

                    }

                    @Override
                    public void cancel() {
                        HPreferences.setPreferences("TIMER_TYPE", "");
                        HPreferences.setPreferences("TIMER_VALUE", "");
                    }
                });
                // 显示窗口
                menuWindow.showAtLocation(findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;

            case R.id.story_like_layout:
                // The tab is styled right away, and setCurrentItem then fires onPageSelected if
                // the page changes, which runs the same styling a second time with the same
                // result.
                switcherForStory(0);
                if (story_vp_1 != null)
                    story_vp_1.setCurrentItem(0);

                break;

            case R.id.story_mine_layout:
                switcherForStory(1);
                if (story_vp_1 != null)
                    story_vp_1.setCurrentItem(1);

                break;
        }
    }


    /**
     * Page 0 highlights "like" and page 1 highlights "mine"; any other value only records the page
     * and hides the right icon.
     */
    private void switcherForStory(int page) {
        story_curr_page = page;
        showRightIV(page);
        switch (page) {
            case 0:
                story_like_tv.setTextColor(getResources().getColor(R.color.tab_bg_pink));
                story_like_line.setBackgroundColor(getResources().getColor(R.color.tab_bg_pink));
                story_mine_tv.setTextColor(getResources().getColor(R.color.music_class_txt_un));
                story_mine_line.setBackgroundColor(getResources().getColor(R.color.music_class_line_un));
                break;
            case 1:
                story_like_tv.setTextColor(getResources().getColor(R.color.music_class_txt_un));
                story_like_line.setBackgroundColor(getResources().getColor(R.color.music_class_line_un));
                story_mine_tv.setTextColor(getResources().getColor(R.color.tab_bg_pink));
                story_mine_line.setBackgroundColor(getResources().getColor(R.color.tab_bg_pink));
                break;
        }
    }


    private void showRightIV(int page) {
        if (page == 1) {
            title_right_iv.setVisibility(View.VISIBLE);
        } else {
            title_right_iv.setVisibility(View.INVISIBLE);
        }
    }


    private void initPlayUI() {

        // With nothing loaded in PlayingInfo the bar is removed from layout (GONE); otherwise it
        // shows the current story and an icon for the current play state.
        if (PlayingInfo.mp3Info != null) {
            play_layout.setVisibility(View.VISIBLE);

            setPlayInfo(PlayingInfo.mp3Info);

            if (MainActivity.isPlaying()) {
                iv_play_status.setImageResource(R.mipmap.playlist_status_pause_pink);
            } else {
                iv_play_status.setImageResource(R.mipmap.playlist_status_play_pink);
            }
        } else {
            play_layout.setVisibility(View.GONE);
        }
    }

    private void setPlayInfo(SysStoryInfo mp3Info) {
        play_layout.setVisibility(View.VISIBLE);

        String name = mp3Info.getSsiName();
        playlist_item_name.setText(name);

        String subName = mp3Info.getSsiUser();
        // A null or blank author falls back to the "unknown" string resource.
        if (!StringUtil.isNullOrNothing(subName)) {
            playlist_item_subName.setText(subName);
        } else {
            playlist_item_subName.setText(getResources().getString(R.string.unknown));
        }
    }


    public void doCreatePlay(ArrayList<SysStoryInfo> storyList, int position) {
        // position must be a valid index into storyList, or get throws; an item that is null or
        // has a blank name leaves everything unchanged.
        SysStoryInfo storyInfo = storyList.get(position);

        if (storyInfo != null) {
            if (!StringUtil.isNullOrNothing(storyInfo.getSsiName())) {
                iv_play_status.setImageResource(R.mipmap.playlist_status_pause_pink);

                // The queue is a new list holding the same items, so later adds or removes on the
                // caller's list do not change it. Example: a 3-item list with position 2 sets
                // mp3Info to the third item and CURRENT_PLAY_INDEX to 2.
                PlayingInfo.myMusicList = new ArrayList<SysStoryInfo>(storyList);
                PlayingInfo.mp3Info = storyInfo;
                PlayingInfo.CURRENT_PLAY_INDEX = position;

                setPlayInfo(PlayingInfo.mp3Info);
                MainActivity.doCreatePlay();
            }
        }
    }

    /**
     * Only onPageSelected does work; it keeps the tab styling in step with the visible page.
     */
    public class StoryOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            switcherForStory(position);
        }
    }
}
