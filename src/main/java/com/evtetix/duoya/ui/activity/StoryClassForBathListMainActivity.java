/*
 * Shows one story category as two swipeable tabs, a "like" page and a "mine" page, plus a mini
 * player bar that mirrors the shared playback state. The category arrives as a serialized
 * SysStoryType extra. initComm styles the title and tabs and wires the ViewPager to the two
 * fragments. Tab taps and page swipes both go through switcherForStory, so the tab highlight
 * follows the visible page. Playback state sits in static PlayingInfo fields and MainActivity
 * static calls: onResume reads them back, and doCreatePlay writes a new playlist into them before
 * starting playback.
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
import com.evtetix.duoya.player.view.VoicePlayerMainActivity;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.duoya.ui.fragment.StoryBathLikeFragment;
import com.evtetix.duoya.ui.fragment.StoryBathMineFragment;
import com.evtetix.lib.modularity.pcd_select.style1.dialog.TwoItemSelectBottomPopupWindow;
import com.evtetix.lib.util.HPreferences;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.StringUtil;

import java.util.ArrayList;

public class StoryClassForBathListMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index of the tab last chosen through switcherForStory: 0 for the like page, 1 for the mine
     * page.
     */
    private int story_curr_page = 0;

    @ViewInject(R.id.page_line)
    TextView page_line;

    // 故事 分类
    @ViewInject(R.id.story_vp_1)
    ViewPager story_vp_1;

    // 播放布局
    @ViewInject(R.id.play_layout)
    LinearLayout play_layout;

    @ViewInject(R.id.iv_play_status)
    ImageView iv_play_status;
    @ViewInject(R.id.iv_play_timer)
    ImageView iv_play_timer;

    @ViewInject(R.id.playlist_item_name)
    TextView playlist_item_name;
    @ViewInject(R.id.playlist_item_subName)
    TextView playlist_item_subName;
    @ViewInject(R.id.story_like_tv)
    TextView story_like_tv;
    @ViewInject(R.id.story_mine_tv)
    TextView story_mine_tv;
    @ViewInject(R.id.story_like_line)
    View story_like_line;
    @ViewInject(R.id.story_mine_line)
    View story_mine_line;

    /**
     * Category read from the "entity" extra; its name becomes the title text.
     */
    public SysStoryType entity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_story_main_list, R.mipmap.back_btn_sleep);

        // Must run before initComm, because initComm uses the @ViewInject fields and they stay
        // null until injected.
        ViewUtils.inject(this);
        initComm();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so after leaving the full player the bar shows the
        // current track and play state again.
        super.onResume();
        // 刷新播放界面
        initPlayUI();
    }

    @Override
    public void initComm() {
        // 获取数据
        entity = (SysStoryType) getIntent().getSerializableExtra("entity");
        // With no category the screen finishes and shows a toast, but the rest of initComm still
        // runs and the title falls back to the default text.
        if (entity == null) {
            this.finish();
            ToastUtil.showToast(getApplicationContext(), "当前分类暂无内容");
        }

        RelativeLayout includeLayout = (RelativeLayout) this.findViewById(R.id.include);
        includeLayout.setBackgroundColor(getResources().getColor(R.color.music_class_txt_on));
        title_center_tv.setText(entity == null || StringUtil.isNullOrNothing(entity.getSstName()) ? "童话故事" : entity.getSstName());
        title_center_tv.setTextColor(Color.parseColor("#FFFFFF"));
        title_left_iv.setVisibility(View.VISIBLE);

        // These starting colors are the same ones switcherForStory(0) sets, because the pager
        // opens on page 0.
        story_like_tv.setTextColor(getResources().getColor(R.color.music_class_txt_on));
        story_like_line.setBackgroundColor(getResources().getColor(R.color.music_class_txt_on));
        story_mine_tv.setTextColor(getResources().getColor(R.color.music_class_txt_un));
        story_mine_line.setBackgroundColor(getResources().getColor(R.color.music_class_line_un));

        iv_play_status.setImageResource(R.mipmap.playlist_status_play);
        iv_play_timer.setImageResource(R.mipmap.playlist_timer_set);

        // 线条
        page_line.setBackgroundResource(R.color.music_class_txt_on);

        //视图集合
        ArrayList<Fragment> storyFragmentList = new ArrayList<Fragment>();
        StoryBathLikeFragment likeStoryFragment = new StoryBathLikeFragment();
        StoryBathMineFragment myStoryFragment = new StoryBathMineFragment();

        // The order of adding sets the page indexes: the like fragment is page 0 and the mine
        // fragment is page 1, the indexes used by onClick and switcherForStory.
        storyFragmentList.add(likeStoryFragment);
        storyFragmentList.add(myStoryFragment);
        story_vp_1.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), storyFragmentList));
        // Swipes reach switcherForStory through this listener, so the highlight follows swipes as
        // well as taps.
        story_vp_1.setOnPageChangeListener(new StoryOnPageChangeListener());
    }

    @Override
    @OnClick({R.id.playlist_item_play, R.id.story_like_layout, R.id.story_mine_layout,
            R.id.iv_play_status, R.id.iv_play_timer})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playlist_item_play:
                startActivity(new Intent(getApplicationContext(), VoicePlayerMainActivity.class));
                break;
            case R.id.iv_play_status:
                // 播放暂停
                if (MainActivity.isPlaying()) {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_play);
                    MainActivity.doPausePlay();
                } else {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_pause);
                    MainActivity.doResumePlay();
                }
                break;
            case R.id.story_like_layout:
                // A tap updates the highlight at once and then moves the pager. When the page
                // really changes, onPageSelected calls switcherForStory again with the same index,
                // which leaves the colors as they are.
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
                // The popup is built from "play_timer_model_data.xml" with a title and two ARGB
                // colors. ok stores the chosen type and value under TIMER_TYPE and TIMER_VALUE.
                // cancel resets both to empty strings, so cancelling also clears an earlier timer.
                TwoItemSelectBottomPopupWindow menuWindow = new TwoItemSelectBottomPopupWindow(this, "play_timer_model_data.xml", "定时/定量播放", 0xff15abec, 0xffb9b9b9, new TwoItemSelectBottomPopupWindow.SelectedListener() {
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
                //显示窗口
                menuWindow.showAtLocation(this.findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

                break;
        }
    }

    public class StoryOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }

        /**
         * arg0 is the index of the newly shown page, 0 or 1 with this adapter.
         */
        public void onPageSelected(int arg0) {
            switcherForStory(arg0);
        }
    }

    /**
     * 判断当前所处页面
     *
     * @param page 页面序号
     */
    private void switcherForStory(int page) {
        // An index other than 0 or 1 is still stored but leaves the tab colors unchanged.
        story_curr_page = page;
        showRightIV(page);
        switch (page) {
            case 0:
                story_like_tv.setTextColor(getResources().getColor(R.color.music_class_txt_on));
                story_like_line.setBackgroundColor(getResources().getColor(R.color.music_class_txt_on));

                story_mine_tv.setTextColor(getResources().getColor(R.color.music_class_txt_un));
                story_mine_line.setBackgroundColor(getResources().getColor(R.color.music_class_line_un));

                break;
            case 1:
                story_like_tv.setTextColor(getResources().getColor(R.color.music_class_txt_un));
                story_like_line.setBackgroundColor(getResources().getColor(R.color.music_class_line_un));

                story_mine_tv.setTextColor(getResources().getColor(R.color.music_class_txt_on));
                story_mine_line.setBackgroundColor(getResources().getColor(R.color.music_class_txt_on));
                break;
        }
    }

    private void showRightIV(int page) {
    }

    private void initPlayUI() {
        // A non-null mp3Info means a track has been set for playback; without one the whole bar is
        // hidden. The icon follows the same rule as onClick: pause while playing, play otherwise.
        if (PlayingInfo.mp3Info != null) {
            play_layout.setVisibility(View.VISIBLE);
            setPlayInfo(PlayingInfo.mp3Info);
            if (MainActivity.isPlaying()) {
                iv_play_status.setImageResource(R.mipmap.playlist_status_pause);
            } else {
                iv_play_status.setImageResource(R.mipmap.playlist_status_play);
            }
        } else {
            play_layout.setVisibility(View.GONE);
        }
    }

    private void setPlayInfo(SysStoryInfo mp3Info) {
        play_layout.setVisibility(View.VISIBLE);

        String name = mp3Info.getSsiName();
        playlist_item_name.setText(name);//名称

        String subName = mp3Info.getSsiUser();//作者
        // A null or empty author is shown as the unknown string resource instead.
        if (!StringUtil.isNullOrNothing(subName)) {
            playlist_item_subName.setText(subName);
        } else {
            playlist_item_subName.setText(getResources().getString(R.string.unknown));
        }
    }

    /**
     * 播放列表中指定位置的故事
     *
     * @param storyList 播放列表
     * @param position  播放位置
     */
    public void doCreatePlay(ArrayList<SysStoryInfo> storyList, int position) {
        // position must be a valid index into storyList, or get throws. An entry that is null or
        // has an empty name is skipped silently, and nothing starts.
        SysStoryInfo storyInfo = storyList.get(position);
        if (storyInfo != null && !StringUtil.isNullOrNothing(storyInfo.getSsiName())) {
            iv_play_status.setImageResource(R.mipmap.playlist_status_pause);
            // Copies the list, so later changes to the caller's list do not change the playing
            // queue. All three static fields are set before MainActivity.doCreatePlay is called,
            // so they describe the new track by the time playback starts.
            PlayingInfo.myMusicList = new ArrayList<SysStoryInfo>(storyList);
            PlayingInfo.mp3Info = storyInfo;
            PlayingInfo.CURRENT_PLAY_INDEX = position;
            setPlayInfo(PlayingInfo.mp3Info);
            MainActivity.doCreatePlay();
        }
    }
}
