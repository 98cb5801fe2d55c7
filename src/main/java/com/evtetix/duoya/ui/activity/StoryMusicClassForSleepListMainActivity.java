/*
 * Category screen with a purple theme that shows a like page and a mine page in a ViewPager under
 * a two-tab header, plus a mini player bar for the shared playback. The SysStoryType extra sets
 * the title, and initComm builds the header and pages once. onResume redraws the player bar from
 * static PlayingInfo and MainActivity state. Header taps and swipes both end in switcherForStory.
 * doCreatePlay puts a chosen list and index into PlayingInfo before MainActivity starts playback.
 */
package com.evtetix.duoya.ui.activity;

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
import com.evtetix.duoya.entity.SysStoryType;
import com.evtetix.duoya.music_story.v.fragment.StoryClassSleepMusicMineFragment;
import com.evtetix.duoya.player.view.VoicePlayerMainActivity;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.duoya.ui.fragment.StoryClassSleepMusicLikeFragment;
import com.evtetix.lib.modularity.pcd_select.style1.dialog.TwoItemSelectBottomPopupWindow;
import com.evtetix.lib.util.HPreferences;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.StringUtil;

import java.util.ArrayList;

/**
 * 安静睡眠
 *
 */
public class StoryMusicClassForSleepListMainActivity extends BaseActivity implements View.OnClickListener
{
    @ViewInject(R.id.story_like_tv)
    TextView story_like_tv;

    @ViewInject(R.id.story_like_line)
    View story_like_line;

    @ViewInject(R.id.story_mine_tv)
    TextView story_mine_tv;

    @ViewInject(R.id.story_mine_line)
    View story_mine_line;

    @ViewInject(R.id.story_vp_1)
    ViewPager story_vp_1;
    /**
     * Holds the page most recently given to switcherForStory, either 0 (like) or 1 (mine).
     */
    private int story_curr_page = 0;

    @ViewInject(R.id.play_layout)
    LinearLayout play_layout;
    @ViewInject(R.id.playlist_item_name)
    TextView playlist_item_name;
    @ViewInject(R.id.playlist_item_subName)
    TextView playlist_item_subName;

    @ViewInject(R.id.page_line)
    TextView page_line;

    @ViewInject(R.id.iv_play_timer)
    ImageView iv_play_timer;


    @ViewInject(R.id.iv_play_status)
    ImageView iv_play_status;

    /**
     * Null when the Intent has no "entity" extra.
     */
    public SysStoryType entity = null;// 分类目录实体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_story_main_list, R.mipmap.back_btn_purple);
        // Must run after setLayout and before initComm, because every @ViewInject field that
        // initComm touches is null until this fills it.
        ViewUtils.inject(this);
        initComm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume, because playback may have been started, paused or changed on
        // another screen.
        initPlayUI();
    }

    /**
     * 初始化
     */
    @Override
    public void initComm() {

        // 获取分类实体
        entity = (SysStoryType) getIntent().getSerializableExtra("entity");
        // finish() does not stop this method, so the code below still runs with a null entity and
        // relies on its own null checks.
        if (entity == null) {
            finish();
            ToastUtil.showToast(getApplicationContext(), "当前分类暂无内容");
        }

        RelativeLayout includeLayout = (RelativeLayout) findViewById(R.id.include);
        includeLayout.setBackgroundColor(this.getResources().getColor(R.color.tab_bg_purple2));

        // Uses the fallback title whenever entity is missing or StringUtil.isNullOrNothing is true
        // for its name.
        title_center_tv.setText((entity != null && !StringUtil.isNullOrNothing(entity.getSstName())) ? entity.getSstName() : "宝宝儿歌");
        title_center_tv.setTextColor(Color.parseColor("#FFFFFF"));

        title_left_iv.setVisibility(View.VISIBLE);

        // 顶部标题
        story_like_tv.setTextColor(this.getResources().getColor(R.color.tab_bg_purple2));
        // Matches the colors switcherForStory(0) sets, since page 0 is shown first.
        story_like_line.setBackgroundColor(this.getResources().getColor(R.color.tab_bg_purple2));

        story_mine_tv.setTextColor(this.getResources().getColor(R.color.music_class_txt_un));
        story_mine_line.setBackgroundColor(this.getResources().getColor(R.color.music_class_line_un));

        // Purple play icon as the default; initPlayUI switches it to pause if playback is running.
        iv_play_status.setImageResource(R.mipmap.playlist_status_play_purple);
        iv_play_timer.setImageResource(R.mipmap.playlist_timer_set_purple);

        page_line.setBackgroundResource(R.color.tab_bg_purple2);

        // fragment
        ArrayList<Fragment> storyFragmentList = new ArrayList<Fragment>();

        // Index 0 holds the like fragment and index 1 the mine fragment, matching the page numbers
        // used in onClick and switcherForStory.
        StoryClassSleepMusicLikeFragment likeStoryFragment = new StoryClassSleepMusicLikeFragment();
        StoryClassSleepMusicMineFragment myStoryFragment = new StoryClassSleepMusicMineFragment();

        storyFragmentList.add(likeStoryFragment);
        storyFragmentList.add(myStoryFragment);

        story_vp_1.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), storyFragmentList));
        // Keeps the header in step with pages changed by swiping.
        story_vp_1.setOnPageChangeListener(new StoryOnPageChangeListener());
    }

    /**
     * Reacts only to onPageSelected; the other two callbacks are empty.
     */
    public class StoryOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            switcherForStory(position);
        }
    }

    @Override
    @OnClick({ R.id.playlist_item_play, R.id.story_like_layout, R.id.story_mine_layout, R.id.iv_play_status, R.id.iv_play_timer })
    public void onClick(View v)
    {
        // Tab taps restyle the header and then move the pager. Moving to a new page triggers
        // onPageSelected as well, which repeats the same styling.
        switch (v.getId()) {
            case R.id.story_like_layout:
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

            case R.id.playlist_item_play:
                startActivity(new Intent(getApplicationContext(), VoicePlayerMainActivity.class));
                break;
            case R.id.iv_play_status:
                // The icon always names the next action: pausing shows the play icon, and resuming
                // shows the pause icon.
                if (MainActivity.isPlaying())
                {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_play_purple);
                    MainActivity.doPausePlay();
                } else {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_pause_purple);
                    MainActivity.doResumePlay();
                }
                break;
            case R.id.iv_play_timer:{

                // Timer popup fed from "play_timer_model_data.xml". Its first color is a literal
                // int and its second is built with Color.rgb.
                TwoItemSelectBottomPopupWindow menuWindow = new TwoItemSelectBottomPopupWindow(
                        StoryMusicClassForSleepListMainActivity.this,
                        "play_timer_model_data.xml",
                        "定时/定量播放",
                        12353210,
                        Color.rgb(0xB9,0xB9,0xB9),

                        new TwoItemSelectBottomPopupWindow.SelectedListener() {

                            @Override
                            public void ok(Object type, Object value) {
                                // The selected type and value replace whatever is stored under
                                // TIMER_TYPE and TIMER_VALUE.
                                HPreferences.setPreferences("TIMER_TYPE", type);
                                HPreferences.setPreferences("TIMER_VALUE", value);
                            }

                            @Override
                            public void cancel() {
                                // Cancel overwrites both keys with empty strings.
                                HPreferences.setPreferences("TIMER_TYPE", "");
                                HPreferences.setPreferences("TIMER_VALUE", "");

                            }
                        });
                // Shown at the bottom center of root_layout.
                menuWindow.showAtLocation(this.findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        0);

            }

                break;
        }
    }

    /**
     * Page 0 highlights the like tab in purple and page 1 the mine tab. Any other value only
     * updates story_curr_page.
     */
    private void switcherForStory(int page) {
        story_curr_page = page;
        showRightIV(page);
        switch (page) {
            case 0:
                story_like_tv.setTextColor(this.getResources().getColor(R.color.tab_bg_purple2));
                story_like_line.setBackgroundColor(this.getResources().getColor(R.color.tab_bg_purple2));

                story_mine_tv.setTextColor(this.getResources().getColor(R.color.music_class_txt_un));
                story_mine_line.setBackgroundColor(this.getResources().getColor(R.color.music_class_line_un));
                break;
            case 1:
                story_like_tv.setTextColor(this.getResources().getColor(R.color.music_class_txt_un));
                story_like_line.setBackgroundColor(this.getResources().getColor(R.color.music_class_line_un));

                story_mine_tv.setTextColor(this.getResources().getColor(R.color.tab_bg_purple2));
                story_mine_line.setBackgroundColor(this.getResources().getColor(R.color.tab_bg_purple2));
                break;
            default:
                break;
        }
    }

    private void showRightIV(int page) {

    }


    private void initPlayUI()
    {
        // Hides the bar when no item is current. Otherwise it fills the bar and picks the pause
        // icon while playing and the play icon while stopped.
        if (PlayingInfo.mp3Info != null) {
            play_layout.setVisibility(View.VISIBLE);

            setPlayInfo(PlayingInfo.mp3Info);

            if (MainActivity.isPlaying())
            {
                iv_play_status.setImageResource(R.mipmap.playlist_status_pause_purple);
            } else {
                iv_play_status.setImageResource(R.mipmap.playlist_status_play_purple);
            }
        }
        else
        {
            play_layout.setVisibility(View.GONE);
        }
    }

    private void setPlayInfo(SysStoryInfo mp3Info) {
        // Needed because doCreatePlay calls this directly while the bar may still be GONE from
        // initPlayUI.
        play_layout.setVisibility(View.VISIBLE);

        String name = mp3Info.getSsiName();
        playlist_item_name.setText(name);
        String subName = mp3Info.getSsiUser();
        // A null or blank user field shows R.string.unknown, so the subtitle is always rewritten.
        if (!StringUtil.isNullOrNothing(subName)) {
            playlist_item_subName.setText(subName);
        } else {
            playlist_item_subName.setText(this.getResources().getString(R.string.unknown));
        }
    }

    /**
     * Example: with a list of three and position 1, the second item becomes mp3Info,
     * CURRENT_PLAY_INDEX is 1 and myMusicList holds all three. position outside 0..size-1 makes
     * get throw IndexOutOfBoundsException. An item that is null or has a null or blank name leaves
     * everything unchanged.
     */
    public void doCreatePlay(ArrayList<SysStoryInfo> storyList, int position) {

        SysStoryInfo storyInfo = storyList.get(position);
        if (storyInfo != null && !StringUtil.isNullOrNothing(storyInfo.getSsiName())) {

            // Shows pause because playback of the chosen item is about to begin.
            iv_play_status.setImageResource(R.mipmap.playlist_status_pause_purple);

            PlayingInfo.myMusicList = new ArrayList<SysStoryInfo>(storyList);
            // A copy of storyList is kept, so a refresh that clears it leaves the shared queue.
            PlayingInfo.mp3Info = storyInfo;
            PlayingInfo.CURRENT_PLAY_INDEX = position;

            setPlayInfo(PlayingInfo.mp3Info);

            // Called last, after PlayingInfo and the bar already describe the new item.
            MainActivity.doCreatePlay();
        }
    }
}
