/*
 * Shows the user's downloads on two swipeable pages, downloaded and in progress, with a mini
 * player bar underneath. Two header tabs stay in sync with the ViewPager through switcherForStory.
 * Swipes reach it through StoryOnPageChangeListener, and header clicks call it before moving the
 * pager. The player bar reads the static state in PlayingInfo and drives playback through static
 * methods on MainActivity. onResume redraws the bar each time the screen returns. doCreatePlay
 * lets the fragments start a new playlist from this screen.
 */
package com.evtetix.duoya.ui.activity;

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
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.duoya.ui.fragment.DownloadedFragment;
import com.evtetix.duoya.ui.fragment.DownloadingFragment;
import com.evtetix.lib.modularity.pcd_select.style1.dialog.TwoItemSelectBottomPopupWindow;
import com.evtetix.lib.util.HPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.StringUtil;

import java.util.ArrayList;

/**
 * Extends BaseActivity, which supplies setLayout and the title views title_center_tv and
 * title_left_iv used below.
 */
public class StoryDownloadListActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.story_vp_1)
    ViewPager story_vp_1;

    /**
     * Kept as a field because selecting tab 0 asks it to refresh.
     */
    DownloadedFragment downloadedFragment;

    @ViewInject(R.id.story_like_line)
    View story_like_line;

    @ViewInject(R.id.story_mine_line)
    View story_mine_line;

    @ViewInject(R.id.story_like_tv)
    TextView story_like_tv;

    @ViewInject(R.id.story_mine_tv)
    TextView story_mine_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the content layout with a pink back icon; ViewUtils.inject must run after it so the
        // annotated views exist.
        setLayout(R.layout.activity_sleep_main_list, R.mipmap.back_btn_pink);

        ViewUtils.inject(this);

        initComm();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redrawn on every resume because playback may have started, stopped or changed track
        // while another screen was showing.
        initPlayUI();
    }

    /**
     * Index of the last selected tab, written only by switcherForStory.
     */
    private int story_curr_page = 0;

    @Override
    public void initComm() {
        RelativeLayout title_liv_ctxt_riv = (RelativeLayout) findViewById(R.id.include);
        title_liv_ctxt_riv.setBackgroundColor(getResources().getColor(R.color.tab_bg_pink));
        title_center_tv.setText("我的下载");
        title_center_tv.setTextColor(Color.parseColor("#FFFFFF"));
        title_left_iv.setVisibility(View.VISIBLE);

        // Starts with the downloaded tab highlighted to match page 0. The second tab keeps its
        // layout colours until the first switch.
        story_like_tv.setText("已下载");
        story_like_tv.setTextColor(getResources().getColor(R.color.tab_bg_pink));

        story_like_line.setBackgroundColor(getResources().getColor(R.color.tab_bg_pink));

        story_mine_tv.setText("正在下载");

        ArrayList<Fragment> storyFragmentList = new ArrayList<Fragment>();

        downloadedFragment = new DownloadedFragment();
        DownloadingFragment downloadingFragment = new DownloadingFragment();

        storyFragmentList.add(downloadedFragment);
        storyFragmentList.add(downloadingFragment);

        // List order sets page indices: 0 is downloaded and 1 is downloading, the same numbering
        // switcherForStory uses.
        story_vp_1.setAdapter(new MyFragmentPagerAdapter(this.getSupportFragmentManager(), storyFragmentList));
        // Keeps the header highlight in step with swipes.
        story_vp_1.addOnPageChangeListener(new StoryOnPageChangeListener());
        story_vp_1.setOnClickListener(this);

        // Tints the player bar's divider line and timer icon in the same pink as the header.
        tv_play_line.setBackgroundResource(R.color.tab_bg_pink);

        iv_play_timer.setImageResource(R.mipmap.playlist_timer_set_pink);
    }


    /**
     * Highlights the chosen header and underline in pink and greys out the other. Index 0 also
     * reloads the downloaded list; any index other than 0 or 1 is only stored.
     */
    private void switcherForStory(int index) {
        this.story_curr_page = index;

        switch (index) {
            case 0:
                story_like_tv.setTextColor(getResources().getColor(R.color.tab_bg_pink));
                story_like_line.setBackgroundColor(getResources().getColor(R.color.tab_bg_pink));

                story_mine_tv.setTextColor(getResources().getColor(R.color.music_class_txt_un));
                story_mine_line.setBackgroundColor(getResources().getColor(R.color.music_class_line_un));

                // Reloads so that items that finished downloading while the other tab was showing
                // appear.
                downloadedFragment.refresh();
                break;

            case 1:
                story_like_tv.setTextColor(getResources().getColor(R.color.music_class_txt_un));
                story_like_line.setBackgroundColor(getResources().getColor(R.color.music_class_line_un));

                story_mine_tv.setTextColor(getResources().getColor(R.color.tab_bg_pink));
                story_mine_line.setBackgroundColor(getResources().getColor(R.color.tab_bg_pink));
                break;
        }
    }

    public class StoryOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Also fires when a header click calls setCurrentItem with a different page, so
            // switcherForStory may run twice for one click.
            switcherForStory(position);
        }

    }


    @ViewInject(R.id.iv_play_status)
    ImageView iv_play_status;

    @ViewInject(R.id.play_layout)
    LinearLayout play_layout;

    @ViewInject(R.id.tv_play_line)
    TextView tv_play_line;

    @ViewInject(R.id.iv_play_timer)
    ImageView iv_play_timer;


    @ViewInject(R.id.playlist_item_name)
    TextView playlist_item_name;

    @ViewInject(R.id.playlist_item_subName)
    TextView playlist_item_subName;

    @Override
    @OnClick({R.id.iv_play_timer, R.id.iv_play_status, R.id.playlist_item_play, R.id.story_like_layout, R.id.story_mine_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.story_like_layout:
                // The header is updated first; setCurrentItem then moves the pager to the matching
                // page.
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

            case R.id.iv_play_timer:
                // Options come from the named XML, and the two ints are passed through unchanged.
                // ok stores the chosen type and value; cancel stores empty strings under the same
                // two keys.
                TwoItemSelectBottomPopupWindow menuWindow = new TwoItemSelectBottomPopupWindow(this,
                        "play_timer_model_data.xml",
                        "定时/定量播放",
                        -622182,
                        -4605511,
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
                // Anchored to root_layout, at the bottom and centred horizontally.
                menuWindow.showAtLocation(this.findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;


            case R.id.iv_play_status:
                // The icon shows the action the next tap will take: while playing it switches to
                // the play icon and pauses; otherwise it shows pause and resumes.
                if (com.evtetix.duoya.MainActivity.isPlaying()) {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_play_pink);
                    com.evtetix.duoya.MainActivity.doPausePlay();
                } else {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_pause_pink);
                    com.evtetix.duoya.MainActivity.doResumePlay();
                }
                break;

            case R.id.playlist_item_play:
                // Tapping the track row closes this screen.
                this.finish();
                break;

            default:
                break;
        }
    }

    /**
     * The bar is visible only while PlayingInfo.mp3Info is set; the status icon shows pause while
     * playing and play otherwise.
     */
    private void initPlayUI() {
        if (PlayingInfo.mp3Info != null) {
            play_layout.setVisibility(View.VISIBLE);

            setPlayInfo(PlayingInfo.mp3Info);

            if (com.evtetix.duoya.MainActivity.isPlaying()) {
                iv_play_status.setImageResource(R.mipmap.playlist_status_pause_pink);
            } else {
                iv_play_status.setImageResource(R.mipmap.playlist_status_play_pink);
            }
        } else {
            play_layout.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the track name and its ssiUser field, with the unknown string when that field is null
     * or empty.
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
     * Called with a list and an index into it; an index out of range throws from get. An entry
     * that is null or has no name returns without changing playback. Otherwise it fills
     * PlayingInfo, updates the bar and asks MainActivity to start playing.
     */
    public void doCreatePlay(ArrayList<SysStoryInfo> storyList, int position) {
        SysStoryInfo storyInfo = storyList.get(position);
        if (storyInfo == null || StringUtil.isNullOrNothing(storyInfo.getSsiName())) {
            return;
        }

        iv_play_status.setImageResource(R.mipmap.playlist_status_pause_pink);

        // A copy is stored, so later changes to the caller's list do not alter the queue being
        // played.
        PlayingInfo.myMusicList = new ArrayList<SysStoryInfo>(storyList);
        PlayingInfo.mp3Info = storyInfo;
        PlayingInfo.CURRENT_PLAY_INDEX = position;

        setPlayInfo(PlayingInfo.mp3Info);

        com.evtetix.duoya.MainActivity.doCreatePlay();
    }

}
