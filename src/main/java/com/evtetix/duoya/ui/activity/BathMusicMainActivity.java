/*
 * Runs a two-tab bath screen (music and story) where each tab holds a ViewPager of a "like"
 * fragment and a "mine" fragment, plus a mini player bar. initComm builds each pager's adapter
 * once. Swipes and clicks on the sub-tab headers both go through switcherForMusic or
 * switcherForStory, which record the page, recolor the headers and update the add icon. tabMusic
 * and tabStory swap the visible layout and set currTab, which addStoryOrMusic reads to pick the
 * add screen. The player bar reads static state in PlayingInfo and play controls on MainActivity;
 * doCreatePlay fills that state and starts playback, and onResume redraws the bar.
 */
package com.evtetix.duoya.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.MyFragmentPagerAdapter;
import com.evtetix.duoya.comm.media.voiceplayer.PlayingInfo;
import com.evtetix.duoya.constant.ModeClasses;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.player.view.VoicePlayerMainActivity;
import com.evtetix.duoya.ui.activity.base.BaseInterActivity;
import com.evtetix.duoya.ui.fragment.BathMusicLikeFragment;
import com.evtetix.duoya.ui.fragment.BathMusicMineFragment;
import com.evtetix.duoya.ui.fragment.BathStoryLikeFragment;
import com.evtetix.duoya.ui.fragment.BathStoryMineFragment;
import com.evtetix.lib.modularity.pcd_select.style1.dialog.TwoItemSelectBottomPopupWindow;
import com.evtetix.lib.util.HPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.StringUtil;

import java.util.ArrayList;

public class BathMusicMainActivity extends BaseInterActivity implements View.OnClickListener {

    @ViewInject(R.id.music_class_view_page)
    ViewPager music_class_view_page;
    /**
     * Last selected page of the music pager. tabMusic passes it to showRightIV so the add icon
     * matches that page when the user switches back to this tab.
     */
    private int music_curr_page = 0;

    @ViewInject(R.id.story_class_view_page)
    ViewPager story_class_view_page;
    /**
     * Last selected page of the story pager, used by tabStory the same way music_curr_page is used
     * by tabMusic.
     */
    private int story_curr_page = 0;

    @ViewInject(R.id.bath_music_like_tv)
    TextView bath_music_like_tv;
    @ViewInject(R.id.bath_music_like_line)
    View bath_music_like_line;
    @ViewInject(R.id.bath_music_mine_tv)
    TextView bath_music_mine_tv;
    @ViewInject(R.id.bath_music_mine_line)
    View bath_music_mine_line;

    @ViewInject(R.id.bath_story_like_tv)
    TextView bath_story_like_tv;
    @ViewInject(R.id.bath_story_like_line)
    View bath_story_like_line;
    @ViewInject(R.id.bath_story_mine_tv)
    TextView bath_story_mine_tv;
    @ViewInject(R.id.bath_story_mine_line)
    View bath_story_mine_line;

    @ViewInject(R.id.playlist_item_name)
    TextView playlist_item_name;
    @ViewInject(R.id.playlist_item_subName)
    TextView playlist_item_subName;
    @ViewInject(R.id.iv_play_status)
    ImageView iv_play_status;

    // 播放图层
    @ViewInject(R.id.play_layout)
    LinearLayout play_layout;

    /**
     * Stays null until initComm builds it, so a second initComm call reuses the same fragments
     * instead of creating duplicates.
     */
    ArrayList<Fragment> musicFragmentList = null;
    MyFragmentPagerAdapter musicFragmentPagerAdapter = null;

    ArrayList<Fragment> storyFragmentList = null;
    MyFragmentPagerAdapter storyFragmentPagerAdapter = null;

    @ViewInject(R.id.title_center_left)
    LinearLayout title_center_left;
    @ViewInject(R.id.title_center_left_icon)
    ImageView title_center_left_icon;
    @ViewInject(R.id.title_center_left_tv)
    TextView title_center_left_tv;

    @ViewInject(R.id.title_center_right)
    LinearLayout title_center_right;
    @ViewInject(R.id.title_center_right_icon)
    ImageView title_center_right_icon;
    @ViewInject(R.id.title_center_right_tv)
    TextView title_center_right_tv;

    @ViewInject(R.id.title_right_iv)
    ImageView title_right_iv;

    @ViewInject(R.id.music_layout)
    LinearLayout music_layout;
    @ViewInject(R.id.story_layout)
    LinearLayout story_layout;

    @ViewInject(R.id.iv_play_timer)
    ImageView iv_play_timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bath_music_main);

        // Injection looks views up by id in the layout set just above, so it must follow
        // setContentView. initComm must come after it, or the pager fields are still null.
        ViewUtils.inject(this);

        initComm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawn on every resume, so the bar reflects playback changed on another screen, for
        // example the full player opened from playlist_item_play.
        initPlayUI();
    }

    @Override
    public void initComm() {
        // 音频
        if (musicFragmentList == null) {
            musicFragmentList = new ArrayList<>();
            Fragment secondFragment = new BathMusicLikeFragment();
            Fragment secondFragment2 = new BathMusicMineFragment();

            musicFragmentList.add(secondFragment);
            musicFragmentList.add(secondFragment2);

            musicFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), musicFragmentList);
        }
        music_class_view_page.setAdapter(musicFragmentPagerAdapter);
        // Replaces any previous listener, so swipes reach switcherForMusic through exactly one
        // listener.
        music_class_view_page.setOnPageChangeListener(new MusicOnPageChangeListener());

        // 故事
        if (storyFragmentList == null) {
            storyFragmentList = new ArrayList<>();
            Fragment firstFragment = new BathStoryLikeFragment();
            Fragment secondFragment = new BathStoryMineFragment();

            storyFragmentList.add(firstFragment);
            storyFragmentList.add(secondFragment);

            storyFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), storyFragmentList);
        }
        story_class_view_page.setAdapter(storyFragmentPagerAdapter);
        story_class_view_page.setOnPageChangeListener(new StoryOnPageChangeListener());

    }

    @Override
    public void setValue() {

    }

    /**
     * Non-static inner class so it can call the activity's switcherForMusic; onPageSelected is its
     * only method with a body.
     */
    public class MusicOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            switcherForMusic(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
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
     * Changes only the outer tab styling and visibility, not the pager page. Example: if the music
     * pager was left on page 1, music_curr_page is 1 and the add icon becomes visible again.
     */
    private void tabMusic() {
        currTab = 0;

        music_layout.setVisibility(View.VISIBLE);
        story_layout.setVisibility(View.GONE);

        title_center_left.setBackgroundResource(R.mipmap.bath_music_main_tab_left);
        title_center_right.setBackgroundResource(R.mipmap.bath_music_main_tab_right_un);

        title_center_left_icon.setImageResource(R.mipmap.bath_music_main_tab_left_icon);
        title_center_left_tv.setTextColor(getResources().getColor(R.color.music_class_tab_on));

        title_center_right_icon.setImageResource(R.mipmap.bath_music_main_tab_right_un_icon);
        title_center_right_tv.setTextColor(getResources().getColor(R.color.music_class_tab_un));

        showRightIV(music_curr_page);
    }

    /**
     * Mirror of tabMusic for the story tab. It sets currTab to 1 and restores the add icon from
     * story_curr_page.
     */
    private void tabStory() {
        currTab = 1;

        music_layout.setVisibility(View.GONE);
        story_layout.setVisibility(View.VISIBLE);

        title_center_left.setBackgroundResource(R.mipmap.bath_music_main_tab_left_un);
        title_center_right.setBackgroundResource(R.mipmap.bath_music_main_tab_right);

        title_center_left_icon.setImageResource(R.mipmap.bath_music_main_tab_left_un_icon);
        title_center_left_tv.setTextColor(getResources().getColor(R.color.music_class_tab_un));

        title_center_right_icon.setImageResource(R.mipmap.bath_music_main_tab_right_icon);
        title_center_right_tv.setTextColor(getResources().getColor(R.color.music_class_tab_on));

        showRightIV(story_curr_page);
    }

    /**
     * Reached both from onPageSelected and from header clicks. In the selected state the underline
     * takes the text "on" color, while the unselected underline uses the separate line_un color.
     */
    private void switcherForMusic(int i) {
        music_curr_page = i;
        showRightIV(i);
        switch (i) {
            case 0:
                bath_music_like_tv.setTextColor(getResources().getColor(R.color.music_class_txt_on));
                bath_music_like_line.setBackgroundColor(getResources().getColor(R.color.music_class_txt_on));
                bath_music_mine_tv.setTextColor(getResources().getColor(R.color.music_class_txt_un));
                bath_music_mine_line.setBackgroundColor(getResources().getColor(R.color.music_class_line_un));
                break;

            case 1:
                bath_music_like_tv.setTextColor(getResources().getColor(R.color.music_class_txt_un));
                bath_music_like_line.setBackgroundColor(getResources().getColor(R.color.music_class_line_un));
                bath_music_mine_tv.setTextColor(getResources().getColor(R.color.music_class_txt_on));
                bath_music_mine_line.setBackgroundColor(getResources().getColor(R.color.music_class_txt_on));
                break;

        }
    }

    /**
     * Same page bookkeeping and recoloring as switcherForMusic, applied to the story headers.
     */
    private void switcherForStory(int i) {
        story_curr_page = i;
        showRightIV(i);

        switch (i) {
            case 0:
                bath_story_like_tv.setTextColor(getResources().getColor(R.color.music_class_txt_on));
                bath_story_like_line.setBackgroundColor(getResources().getColor(R.color.music_class_txt_on));
                bath_story_mine_tv.setTextColor(getResources().getColor(R.color.music_class_txt_un));
                bath_story_mine_line.setBackgroundColor(getResources().getColor(R.color.music_class_line_un));
                break;

            case 1:
                bath_story_like_tv.setTextColor(getResources().getColor(R.color.music_class_txt_un));
                bath_story_like_line.setBackgroundColor(getResources().getColor(R.color.music_class_line_un));
                bath_story_mine_tv.setTextColor(getResources().getColor(R.color.music_class_txt_on));
                bath_story_mine_line.setBackgroundColor(getResources().getColor(R.color.music_class_txt_on));
                break;

        }
    }

    /**
     * The add icon shows only on page 1 (the "mine" page). INVISIBLE rather than GONE keeps its
     * space in the title bar, so nothing shifts. Example: page 0 hides it.
     */
    private void showRightIV(int i) {
        if (i == 1) {
            title_right_iv.setVisibility(View.VISIBLE);
        } else {
            title_right_iv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 0 means the music tab and 1 the story tab. It is written only by tabMusic and tabStory and
     * read by addStoryOrMusic.
     */
    int currTab = 0;

    @Override
    @OnClick({
            R.id.title_left_iv,
            R.id.title_right_iv,

            R.id.title_center_left,
            R.id.title_center_right,

            R.id.iv_play_timer,

            R.id.iv_play_status,
            R.id.playlist_item_play,

            R.id.bath_music_like_layout,
            R.id.bath_music_mine_layout,
            R.id.bath_story_like_layout,
            R.id.bath_story_mine_layout
    })
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_left_iv:
                finish();
                break;

            case R.id.title_right_iv:
                addStoryOrMusic();
                break;

            case R.id.title_center_left:
                tabMusic();
                break;

            case R.id.title_center_right:
                tabStory();
                break;

            case R.id.iv_play_timer:

                // The popup is built from the named options file and a title, with two ARGB colors
                // passed as given. ok stores the chosen type and value under TIMER_TYPE and
                // TIMER_VALUE. cancel overwrites both keys with empty strings.
                TwoItemSelectBottomPopupWindow menuWindow = new TwoItemSelectBottomPopupWindow(
                        BathMusicMainActivity.this,
                        "play_timer_model_data.xml",
                        "定时/定量播放",
                        0xff15abec,
                        0xffB9B9B9,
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

                // Anchored to root_layout at the bottom center with no offset.
                menuWindow.showAtLocation(BathMusicMainActivity.this.findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.iv_play_status:
                // The icon is switched to the opposite state before pausing or resuming, matching
                // initPlayUI: while playing it shows the pause image, and while paused it shows
                // the play image.
                if (MainActivity.isPlaying()) {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_play);
                    MainActivity.doPausePlay();
                } else {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_pause);
                    MainActivity.doResumePlay();
                }
                break;
            case R.id.playlist_item_play:
                startActivity(new Intent(getApplicationContext(), VoicePlayerMainActivity.class));
                break;

            case R.id.bath_music_like_layout:
                // The header is restyled at once; setCurrentItem then fires onPageSelected when
                // the page actually changes, which runs switcherForMusic again with the same index
                // and gives the same result.
                switcherForMusic(0);
                // The null guard skips only the page change; the header restyle above has already
                // run.
                if (music_class_view_page != null) {
                    music_class_view_page.setCurrentItem(0);
                }
                break;

            case R.id.bath_music_mine_layout:
                switcherForMusic(1);
                if (music_class_view_page != null) {
                    music_class_view_page.setCurrentItem(1);
                }
                break;

            case R.id.bath_story_like_layout:
                switcherForStory(0);
                if (story_class_view_page != null) {
                    story_class_view_page.setCurrentItem(0);
                }
                break;

            case R.id.bath_story_mine_layout:
                switcherForStory(1);
                if (story_class_view_page != null) {
                    story_class_view_page.setCurrentItem(1);
                }
                break;
        }
    }

    private void initPlayUI() {
        // PlayingInfo.mp3Info is static state shared with the player. When it is null the bar is
        // hidden and the play and status controls are out of sight.
        if (PlayingInfo.mp3Info != null) {
            play_layout.setVisibility(View.VISIBLE);

            setPlayInfo(PlayingInfo.mp3Info);

            // The status image is taken from the player's actual state, so a pause made on another
            // screen shows correctly here.
            if (MainActivity.isPlaying()) {
                iv_play_status.setImageResource(R.mipmap.playlist_status_pause);
            } else {
                iv_play_status.setImageResource(R.mipmap.playlist_status_play);
            }
        } else {
            play_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Also makes the bar visible, so doCreatePlay can show it without going through initPlayUI. An
     * empty or null user falls back to R.string.unknown as the subtitle.
     */
    private void setPlayInfo(SysStoryInfo mp3Info) {
        play_layout.setVisibility(View.VISIBLE);

        String name = mp3Info.getSsiName();
        playlist_item_name.setText(name);

        String subName = mp3Info.getSsiUser();
        if (!StringUtil.isNullOrNothing(subName)) {
            playlist_item_subName.setText(subName);
        } else {
            playlist_item_subName.setText(getResources().getString(R.string.unknown));
        }
    }

    /**
     * position must index storyList: an out-of-range value makes ArrayList.get throw, and a null
     * list throws before any state changes.
     */
    public void doCreatePlay(ArrayList<SysStoryInfo> storyList, int position) {

        SysStoryInfo storyInfo = storyList.get(position);
        // An entry that is null or has no name is ignored, leaving the current playlist and
        // playback unchanged.
        if (storyInfo == null || StringUtil.isNullOrNothing(storyInfo.getSsiName())) {
            return;
        }

        // The pause image is shown up front because playback is about to start.
        iv_play_status.setImageResource(R.mipmap.playlist_status_pause);

        // A new list is built from the caller's list, so later adds or removes on the caller's
        // list do not change the playlist; the SysStoryInfo objects themselves are shared.
        PlayingInfo.myMusicList = new ArrayList<SysStoryInfo>(storyList);
        PlayingInfo.mp3Info = storyInfo;
        PlayingInfo.CURRENT_PLAY_INDEX = position;

        setPlayInfo(PlayingInfo.mp3Info);

        // Called only after the playlist, current item and index are all set in PlayingInfo.
        MainActivity.doCreatePlay();
    }

    /**
     * Picks the add screen for the active tab and passes a "from" extra with the matching
     * ModeClasses constant. Any currTab value other than 0 or 1 starts nothing.
     */
    private void addStoryOrMusic() {
        if (currTab == 0) {
            Intent intent = new Intent(getApplicationContext(), StoryClassForBathMusicAddMainActivity.class);
            intent.putExtra("from", ModeClasses.bath_music);
            startActivity(intent);
        } else if (currTab == 1) {
            Intent intent = new Intent(getApplicationContext(), StoryClassForBathStoryAddMainActivity.class);
            intent.putExtra("from", ModeClasses.bath_story);
            startActivity(intent);
        }
    }
}
