/*
 * Screen for one story category that shows two swipeable fragment pages, a like page and a mine
 * page, under a two-tab header, plus a mini player bar. The category arrives as a serialized
 * SysStoryType extra. initComm builds the header and the ViewPager once from onCreate, and
 * onResume refreshes the player bar from the static PlayingInfo state each time the screen
 * returns. Tab taps and page swipes both go through switcherForStory, so the header colors follow
 * the visible page. doCreatePlay writes a list and an index into PlayingInfo and asks MainActivity
 * to start playback, and the play/pause button and timer popup act on that same shared playback.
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
import com.evtetix.duoya.ui.fragment.StoryClassBathMusicLikeFragment;
import com.evtetix.duoya.ui.fragment.StoryClassBathMusicMineFragment;
import com.evtetix.lib.modularity.pcd_select.style1.dialog.TwoItemSelectBottomPopupWindow;
import com.evtetix.lib.util.HPreferences;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.StringUtil;

import java.util.ArrayList;

public class StoryMusicClassForBathListMainActivity extends BaseActivity implements View.OnClickListener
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
     * Last page passed to switcherForStory: 0 for the like page and 1 for the mine page.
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
     * Category read from the launching Intent under the key "entity"; it stays null when the extra
     * is missing.
     */
    public SysStoryType entity = null;// 分类目录实体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_story_main_list, R.mipmap.back_btn_sleep);
        // Injection must follow setLayout and come before initComm, because initComm dereferences
        // the @ViewInject fields, which stay null until inject fills them.
        ViewUtils.inject(this);
        initComm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, because playback state in PlayingInfo and
        // MainActivity can change while another screen, such as the full player, is in front.
        initPlayUI();
    }

    /**
     * 初始化
     */
    @Override
    public void initComm() {

        // 获取分类实体
        entity = (SysStoryType) getIntent().getSerializableExtra("entity");
        // finish() only requests closing and initComm keeps running, which is why the title line
        // below still guards against a null entity.
        if (entity == null) {
            finish();
            ToastUtil.showToast(getApplicationContext(), "当前分类暂无内容");
        }

        RelativeLayout includeLayout = (RelativeLayout) findViewById(R.id.include);
        includeLayout.setBackgroundColor(this.getResources().getColor(R.color.music_class_txt_on));

        // Uses the category name unless entity is null or StringUtil.isNullOrNothing is true for
        // the name, in which case the fixed fallback title is shown.
        title_center_tv.setText((entity != null && !StringUtil.isNullOrNothing(entity.getSstName())) ? entity.getSstName() : "宝宝儿歌");
        title_center_tv.setTextColor(Color.parseColor("#FFFFFF"));

        title_left_iv.setVisibility(View.VISIBLE);

        // 顶部标题
        story_like_tv.setTextColor(this.getResources().getColor(R.color.music_class_txt_on));
        // The starting header highlights the like tab and dims the mine tab, the same colors
        // switcherForStory(0) applies, because the pager opens on its first item.
        story_like_line.setBackgroundColor(this.getResources().getColor(R.color.music_class_txt_on));

        story_mine_tv.setTextColor(this.getResources().getColor(R.color.music_class_txt_un));
        story_mine_line.setBackgroundColor(this.getResources().getColor(R.color.music_class_line_un));

        // The play icon is only a default; initPlayUI in onResume switches it to pause when
        // something is playing.
        iv_play_status.setImageResource(R.mipmap.playlist_status_play);
        iv_play_timer.setImageResource(R.mipmap.playlist_timer_set);

        page_line.setBackgroundResource(R.color.music_class_txt_on);

        // fragment
        ArrayList<Fragment> storyFragmentList = new ArrayList<Fragment>();

        // List order fixes the page indexes: position 0 is the like fragment and position 1 is the
        // mine fragment, which the literal 0 and 1 in onClick and switcherForStory rely on.
        StoryClassBathMusicLikeFragment likeStoryFragment = new StoryClassBathMusicLikeFragment();
        StoryClassBathMusicMineFragment myStoryFragment = new StoryClassBathMusicMineFragment();

        storyFragmentList.add(likeStoryFragment);
        storyFragmentList.add(myStoryFragment);

        story_vp_1.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), storyFragmentList));
        // Swipes reach switcherForStory through this listener.
        story_vp_1.setOnPageChangeListener(new StoryOnPageChangeListener());
    }

    /**
     * Only onPageSelected does any work; scroll offsets and scroll state are ignored.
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
        // For the tab rows the header is restyled first and then the pager is moved. A
        // setCurrentItem to a different page also fires onPageSelected, so switcherForStory can
        // run twice for the same page and simply reapplies the same colors.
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
                // The icon shows what the next tap will do. While playing, a tap pauses and the
                // icon becomes play; otherwise a tap resumes and the icon becomes pause.
                if (MainActivity.isPlaying())
                {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_play);
                    MainActivity.doPausePlay();
                } else {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_pause);
                    MainActivity.doResumePlay();
                }
                break;
            case R.id.iv_play_timer:{

                // Bottom popup whose choices come from "play_timer_model_data.xml", with its two
                // colors built by Color.rgb.
                TwoItemSelectBottomPopupWindow menuWindow = new TwoItemSelectBottomPopupWindow(
                        StoryMusicClassForBathListMainActivity.this,
                        "play_timer_model_data.xml",
                        "定时/定量播放",
                        Color.rgb(0x15,0xAB,0xEC),
                        Color.rgb(0xB9,0xB9,0xB9),

                        new TwoItemSelectBottomPopupWindow.SelectedListener() {

                            @Override
                            public void ok(Object type, Object value) {
                                // Confirming stores the chosen type and value under TIMER_TYPE and
                                // TIMER_VALUE, overwriting any earlier choice.
                                HPreferences.setPreferences("TIMER_TYPE", type);
                                HPreferences.setPreferences("TIMER_VALUE", value);
                            }

                            @Override
                            public void cancel() {
                                // Cancelling writes empty strings to both keys rather than keeping
                                // the earlier selection.
                                HPreferences.setPreferences("TIMER_TYPE", "");
                                HPreferences.setPreferences("TIMER_VALUE", "");

                            }
                        });
                // Anchored to root_layout at bottom center with no offset.
                menuWindow.showAtLocation(this.findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        0);

            }

                break;
        }
    }

    /**
     * Highlights one tab and dims the other. A page other than 0 or 1 is recorded but leaves the
     * header as it was.
     */
    private void switcherForStory(int page) {
        story_curr_page = page;
        showRightIV(page);
        switch (page) {
            case 0:
                story_like_tv.setTextColor(this.getResources().getColor(R.color.music_class_txt_on));
                story_like_line.setBackgroundColor(this.getResources().getColor(R.color.music_class_txt_on));

                story_mine_tv.setTextColor(this.getResources().getColor(R.color.music_class_txt_un));
                story_mine_line.setBackgroundColor(this.getResources().getColor(R.color.music_class_line_un));
                break;
            case 1:
                story_like_tv.setTextColor(this.getResources().getColor(R.color.music_class_txt_un));
                story_like_line.setBackgroundColor(this.getResources().getColor(R.color.music_class_line_un));

                story_mine_tv.setTextColor(this.getResources().getColor(R.color.music_class_txt_on));
                story_mine_line.setBackgroundColor(this.getResources().getColor(R.color.music_class_txt_on));
                break;
            default:
                break;
        }
    }

    private void showRightIV(int page) {

    }


    private void initPlayUI()
    {
        // With no current item the bar is hidden. Otherwise it shows the item's text and an icon
        // opposite to the play state: pause while playing, play while stopped.
        if (PlayingInfo.mp3Info != null) {
            play_layout.setVisibility(View.VISIBLE);

            setPlayInfo(PlayingInfo.mp3Info);

            if (MainActivity.isPlaying())
            {
                iv_play_status.setImageResource(R.mipmap.playlist_status_pause);
            } else {
                iv_play_status.setImageResource(R.mipmap.playlist_status_play);
            }
        }
        else
        {
            play_layout.setVisibility(View.GONE);
        }
    }

    private void setPlayInfo(SysStoryInfo mp3Info) {
        // Made visible here too because doCreatePlay calls this directly, and initPlayUI may have
        // hidden the bar when nothing was playing.
        play_layout.setVisibility(View.VISIBLE);

        String name = mp3Info.getSsiName();
        playlist_item_name.setText(name);
        String subName = mp3Info.getSsiUser();
        // Falls back to R.string.unknown, so the subtitle is replaced in both branches and no text
        // from a previous item remains.
        if (!StringUtil.isNullOrNothing(subName)) {
            playlist_item_subName.setText(subName);
        } else {
            playlist_item_subName.setText(this.getResources().getString(R.string.unknown));
        }
    }

    /**
     * Starts playback from storyList at position. For a five-item list and position 2, the third
     * item becomes mp3Info, CURRENT_PLAY_INDEX becomes 2 and myMusicList holds all five items.
     * position must be within 0..size-1 or get throws IndexOutOfBoundsException. A null item, or
     * one whose name is null or blank, leaves PlayingInfo and the bar unchanged.
     */
    public void doCreatePlay(ArrayList<SysStoryInfo> storyList, int position) {

        SysStoryInfo storyInfo = storyList.get(position);
        if (storyInfo != null && !StringUtil.isNullOrNothing(storyInfo.getSsiName())) {

            // Set to pause because the next tap on this button should pause the item that is about
            // to start.
            iv_play_status.setImageResource(R.mipmap.playlist_status_pause);

            PlayingInfo.myMusicList = new ArrayList<SysStoryInfo>(storyList);
            // A copy of the list is stored, so a refresh that clears storyList leaves the
            // player's queue as it was.
            PlayingInfo.mp3Info = storyInfo;
            PlayingInfo.CURRENT_PLAY_INDEX = position;

            setPlayInfo(PlayingInfo.mp3Info);

            // The list, the item and the index are all in PlayingInfo, and the bar already shows
            // the new item, before this call is made.
            MainActivity.doCreatePlay();
        }
    }
}
