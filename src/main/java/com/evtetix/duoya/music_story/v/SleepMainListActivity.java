/*
 * Shows a screen of two swipeable fragment pages under a recolored title bar, with tappable
 * headers and a play bar at the bottom. Swiping and header taps both go through switcherForStory.
 * It highlights the selected header and shows the title's right icon only on the second page; that
 * icon opens another story-class screen. The play bar mirrors the static PlayingInfo and
 * MainActivity's playback state. It is refreshed on every resume and updated by doCreatePlay,
 * which replaces the shared play queue and starts playback. The timer button opens a popup whose
 * choice is saved to preferences.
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
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.player.view.VoicePlayerMainActivity;
import com.evtetix.duoya.ui.activity.StoryClassForSleepMainActivity;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.duoya.ui.fragment.SleepLikeFragment;
import com.evtetix.duoya.ui.fragment.SleepMineFragment;
import com.evtetix.lib.modularity.pcd_select.style1.dialog.TwoItemSelectBottomPopupWindow;
import com.evtetix.lib.util.HPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.StringUtil;

import java.util.ArrayList;

public class SleepMainListActivity  extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.story_like_line)
    View story_like_line;
    @ViewInject(R.id.story_like_tv)
    TextView story_like_tv;
    @ViewInject(R.id.story_mine_line)
    View story_mine_line;
    @ViewInject(R.id.story_mine_tv)
    TextView story_mine_tv;
    @ViewInject(R.id.story_vp_1)
    ViewPager story_vp_1;
    /**
     * Index of the selected page, 0 or 1, kept in step by switcherForStory.
     */
    private int story_curr_page = 0;

    // 播放窗口
    @ViewInject(R.id.play_layout)
    LinearLayout play_layout;
    @ViewInject(R.id.playlist_item_name)
    TextView playlist_item_name;
    @ViewInject(R.id.playlist_item_subName)
    TextView playlist_item_subName;
    @ViewInject(R.id.iv_play_status)
    ImageView iv_play_status;
    @ViewInject(R.id.iv_play_timer)
    ImageView iv_play_timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_sleep_main_list, R.mipmap.back_btn_purple, R.mipmap.title_music_add_purple);
        // ViewUtils.inject binds the annotated fields and click handlers. It must run before
        // initComm, which uses story_vp_1, and it looks up views in the layout set by setLayout.
        ViewUtils.inject(this);
        initComm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not once, because PlayingInfo and the player state are static and
        // can change while another screen is in front.
        initPlayUI();
    }

    @Override
    public void initComm() {
        RelativeLayout title_liv_ctxt_riv = (RelativeLayout) findViewById(R.id.include);
        title_liv_ctxt_riv.setBackgroundColor(getResources().getColor(R.color.tab_bg_purple2));
        title_center_tv.setText("摇篮曲");
        title_center_tv.setTextColor(Color.parseColor("#FFFFFF"));

        title_left_iv.setVisibility(View.VISIBLE);

        // List order fixes the page indices: 0 is SleepLikeFragment and 1 is SleepMineFragment.
        // switcherForStory's cases and the header clicks assume this order.
        ArrayList<Fragment> storyFragmentList = new ArrayList<Fragment>();
        SleepLikeFragment likeStoryFragment = new SleepLikeFragment();
        SleepMineFragment myStoryFragment = new SleepMineFragment();
        storyFragmentList.add(likeStoryFragment);
        storyFragmentList.add(myStoryFragment);

        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
                storyFragmentList);
        story_vp_1.setAdapter(myFragmentPagerAdapter);
        // Swipes reach switcherForStory only through this listener. Nothing calls switcherForStory
        // at startup, so the header colors and right icon start as the layout defines them.
        story_vp_1.setOnPageChangeListener(new StoryOnPageChangeListener());
        story_vp_1.setOnClickListener(this);
    }

    public class StoryOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            switcherForStory(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Index 0 highlights the first header and greys the second; index 1 does the reverse. Any
     * other index only updates story_curr_page and hides the right icon.
     */
    private void switcherForStory(int page) {
        story_curr_page = page;
        showRightIV(page);

        switch (page) {
            case 0:
                story_like_tv.setTextColor(getResources().getColor(R.color.tab_bg_purple2));
                story_like_line.setBackgroundColor(getResources().getColor(R.color.tab_bg_purple2));
                story_mine_tv.setTextColor(getResources().getColor(R.color.music_class_txt_un));
                story_mine_line.setBackgroundColor(getResources().getColor(R.color.music_class_line_un));
                break;
            case 1:
                story_like_tv.setTextColor(getResources().getColor(R.color.music_class_txt_un));
                story_like_line.setBackgroundColor(getResources().getColor(R.color.music_class_line_un));
                story_mine_tv.setTextColor(getResources().getColor(R.color.tab_bg_purple2));
                story_mine_line.setBackgroundColor(getResources().getColor(R.color.tab_bg_purple2));
                break;
        }
    }

    private void showRightIV(int page) {
        // The right icon opens the class list through titleRightEvent, so it is offered only on
        // the second page.
        if (page == 1) {
            title_right_iv.setVisibility(View.VISIBLE);
        } else {
            title_right_iv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    @OnClick({R.id.story_like_layout, R.id.story_mine_layout, R.id.playlist_item_play, R.id.iv_play_status, R.id
            .iv_play_timer})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.story_like_layout:
                // When the page really changes, setCurrentItem also fires onPageSelected, so
                // switcherForStory runs a second time with the same index. Calling it here first
                // keeps the headers right even when the page is already selected.
                switcherForStory(0);
                if (story_vp_1 != null) {
                    story_vp_1.setCurrentItem(0);
                }
                break;
            case R.id.story_mine_layout:
                switcherForStory(1);
                if (story_vp_1 != null) {
                    story_vp_1.setCurrentItem(1);
                }
                break;

            case R.id.playlist_item_play: {
                Intent intent = new Intent(getApplicationContext(), VoicePlayerMainActivity.class);
                // The launch is tagged with "SLEEP" under the "from" key.
                intent.putExtra("from", "SLEEP");
                startActivity(intent);
                break;
            }
            case R.id.iv_play_timer: {
                // ok saves the two chosen values under TIMER_TYPE and TIMER_VALUE; cancel resets
                // both keys to empty strings.
                TwoItemSelectBottomPopupWindow menuWindow = new TwoItemSelectBottomPopupWindow(this,
                        "play_timer_model_data.xml", "定时/定量播放", Color.rgb(188, 126, 186), Color.rgb(185, 185, 185),
                        new TwoItemSelectBottomPopupWindow.SelectedListener() {
                            @Override
                            public void ok(Object model1, Object model2) {
                                HPreferences.setPreferences("TIMER_TYPE", model1);
                                HPreferences.setPreferences("TIMER_VALUE", model2);
                            }

                            @Override
                            public void cancel() {
                                HPreferences.setPreferences("TIMER_TYPE", "");
                                HPreferences.setPreferences("TIMER_VALUE", "");
                            }
                        });
                // Anchored to root_layout at the bottom, horizontally centered.
                menuWindow.showAtLocation(findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
            break;
            case R.id.iv_play_status:
                // The icon is set before the state change and always shows the action that is
                // available next. After pausing it shows the play image and after resuming the
                // pause image, matching initPlayUI.
                if (MainActivity.isPlaying()) {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_play_purple);
                    MainActivity.doPausePlay();
                } else {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_pause_purple);
                    MainActivity.doResumePlay();
                }
                break;
        }
    }

    private void initPlayUI() {
        // With nothing loaded in the shared PlayingInfo, the play bar is hidden entirely.
        if (PlayingInfo.mp3Info != null) {
            play_layout.setVisibility(View.VISIBLE);
            setPlayInfo(PlayingInfo.mp3Info);
            if (MainActivity.isPlaying()) {
                iv_play_status.setImageResource(R.mipmap.playlist_status_pause_purple);
            } else {
                iv_play_status.setImageResource(R.mipmap.playlist_status_play_purple);
            }
        } else {
            play_layout.setVisibility(View.GONE);
        }
    }

    private void setPlayInfo(SysStoryInfo mp3Info) {
        play_layout.setVisibility(View.VISIBLE);
        // 歌曲名
        String name = mp3Info.getSsiName();
        playlist_item_name.setText(name);

        String subName = mp3Info.getSsiUser();
        // An empty or null performer falls back to the R.string.unknown text.
        if (!StringUtil.isNullOrNothing(subName)) {
            playlist_item_subName.setText(subName);
        } else {
            playlist_item_subName.setText(getResources().getString(R.string.unknown));
        }

    }

    /**
     * Throws if position is outside storyList. It returns without touching playback when the entry
     * is null or has an empty name.
     */
    public void doCreatePlay(ArrayList<SysStoryInfo> storyList, int position) {
        SysStoryInfo storyInfo = storyList.get(position);
        if (storyInfo == null || StringUtil.isNullOrNothing(storyInfo.getSsiName())) {
            return;
        }
        // The pause image is shown at once, because playback is about to start.
        iv_play_status.setImageResource(R.mipmap.playlist_status_pause_purple);

        // The list is copied, so later changes to the caller's list do not alter the play queue.
        PlayingInfo.myMusicList = new ArrayList<SysStoryInfo>(storyList);
        PlayingInfo.mp3Info = storyInfo;
        PlayingInfo.CURRENT_PLAY_INDEX = position;
        setPlayInfo(PlayingInfo.mp3Info);

        // The shared queue, current track and index are all set before playback is started here.
        MainActivity.doCreatePlay();
    }

    @Override
    public void titleRightEvent(View v) {
        // Opened from the right title icon, which switcherForStory shows only on the second page.
        Intent intent = new Intent(getApplicationContext(), StoryClassForSleepMainActivity.class);
        startActivity(intent);
    }

}
