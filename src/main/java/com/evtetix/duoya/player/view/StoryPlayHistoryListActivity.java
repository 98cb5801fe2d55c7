/*
 * Shows the play history list and a bar for the story now playing. On create it builds a
 * PlayerPresenterImpl and calls refresh, which asks for history newest first. The result arrives
 * in refreshView, which swaps the list into the adapter. Tapping a row copies the list into
 * PlayingInfo and starts playback through MainActivity, while onResume rebuilds the bar from
 * PlayingInfo so it matches playback changed elsewhere. The timer icon stores the chosen timer in
 * preferences under the PlayerConstant keys.
 */
package com.evtetix.duoya.player.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.StoryPlayHistoryListAdapter;
import com.evtetix.duoya.comm.media.voiceplayer.PlayingInfo;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.player.comm.PlayerConstant;
import com.evtetix.duoya.player.presenter.PlayerPresenter;
import com.evtetix.duoya.player.presenter.PlayerPresenterImpl;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.modularity.pcd_select.style1.dialog.TwoItemSelectBottomPopupWindow;
import com.evtetix.lib.util.HPreferences;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.refresh.fromX.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 播放记录列表
 */
public class StoryPlayHistoryListActivity extends BaseActivity implements BaseListViewUI, View.OnClickListener {
    @ViewInject(R.id.listView)
    private XListView mListView;

    /**
     * Tapping this layout shows loading_layout and reloads; refreshView hides the loading layout
     * again.
     */
    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    //播放界面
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


    private StoryPlayHistoryListAdapter adapter;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    PlayerPresenter playerPresenter;

    /**
     * Holds the list last passed to the adapter; item clicks index into it, so it must be the same
     * list the adapter shows.
     */
    ArrayList<SysStoryInfo> dataList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_story_play_history_list, R.mipmap.back_btn_pink);
        // Fills the @ViewInject fields and binds the @OnClick handler, so it must run before any
        // of those views are used below.
        ViewUtils.inject(this);

        title_center_tv.setText(R.string.story_play_history_list);
        title_center_tv.setTextColor(Color.parseColor("#FFFFFF"));

        title_left_iv.setVisibility(View.VISIBLE);
        // 设置标题栏背景色
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.include);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.tab_bg_pink));

        // The presenter must exist before initComm, whose last step calls refresh through it.
        playerPresenter = new PlayerPresenterImpl(this);

        // Starting with an empty list keeps the clear call in refreshView from throwing on the
        // first result.
        dataList = new ArrayList<SysStoryInfo>();

        initComm();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 初始化并刷新播放界面UI
        initPlayUI();
    }

    @Override
    public void initComm() {
        // Pull to refresh reloads the whole history; loading more is off because one query returns
        // every row.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);

        mListView.setAutoLoadEnable(false);
        // When the adapter holds no rows, no_data_layout is shown in place of the list.
        mListView.setEmptyView(findViewById(R.id.no_data_layout));

        mListView.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                refresh();
            }

            public void onLoadMore() {

            }
        });

        // 跳转到播放界面
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                try {
                    // position counts header views, so with one header a tap at position 3 maps to
                    // dataList index 2.
                    int index = position - mListView.getHeaderViewsCount();// 扣除ListView headerview的数量
                    // Taps on a header, or before any rows are loaded, return without starting
                    // playback.
                    if (dataList == null || dataList.size() == 0 || index < 0) {
                        return;
                    }

                    if (dataList == null || index < 0) {
                        return;
                    }

                    doCreatePlay(dataList, index);

                } catch (Exception e) {
                }
            }
        });

        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading layout stays visible until refreshView hides it.
                loading_layout.setVisibility(View.VISIBLE);
                refresh();
            }
        });

        // Loads the history once at creation; later loads come from pull to refresh or a tap on
        // the no-data layout.
        refresh();
    }

    @Override
    @OnClick({2131558887, 2131558890, 2131558602, 2131558601, 2131558600})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_play_timer:
                final TwoItemSelectBottomPopupWindow menuWindow = new TwoItemSelectBottomPopupWindow(
                        StoryPlayHistoryListActivity.this,
                        "play_timer_model_data.xml",
                        "定时/定量播放",
                        Color.parseColor("#f6819a"),
                        Color.parseColor("#eeeeee"),
                        new TwoItemSelectBottomPopupWindow.SelectedListener() {
                            @Override
                            public void ok(Object valueID, Object value) {
                                // The picked id and value are stored as given under the two timer
                                // keys.
                                HPreferences.setPreferences(PlayerConstant.TIMER_TYPE, valueID);
                                HPreferences.setPreferences(PlayerConstant.TIMER_VALUE, value);
                            }

                            @Override
                            public void cancel() {
                                // Cancelling writes empty strings under both keys rather than
                                // removing them.
                                HPreferences.setPreferences(PlayerConstant.TIMER_TYPE, "");
                                HPreferences.setPreferences(PlayerConstant.TIMER_VALUE, "");
                            }
                        });
                // The picker is anchored to root_layout at the bottom centre with no offset.
                menuWindow.showAtLocation(findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                break;

            case R.id.iv_play_status:
                // The icon shows what the next tap will do: pausing switches it to the play icon
                // and resuming to the pause icon, the same rule initPlayUI follows.
                if (MainActivity.isPlaying()) {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_play_pink);
                    MainActivity.doPausePlay();
                } else {
                    iv_play_status.setImageResource(R.mipmap.playlist_status_pause_pink);
                    MainActivity.doResumePlay();
                }
                break;

            case R.id.playlist_item_play:
                finish();
                break;
            default:
                break;
        }
    }

    /******************************************
     *
     *
     * view层的事件
     *
     *
     ******************************************/

    //刷新数据
    private void refresh() {
        // true is passed on as the descending flag of orderBy, so the most recent plays come
        // first.
        playerPresenter.getPlayHistoryOrderByDate(true);
    }

    // 初始化播放信息
    private void initPlayUI() {
        // With no story in PlayingInfo the bar is hidden; otherwise its texts and the play or
        // pause icon follow the current state.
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

    /**
     * Fills the bar with the story name and its user, falling back to R.string.unknown when
     * StringUtil.isNullOrNothing is true for the user.
     */
    private void setPlayInfo(SysStoryInfo mp3Info) {
        // Made visible here as well, so doCreatePlay shows the bar even if initPlayUI had hidden
        // it.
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

    // 开始播放
    public void doCreatePlay(ArrayList<SysStoryInfo> storyList, int position) {
        // position is already a dataList index, because the click handler has removed the header
        // views.
        SysStoryInfo storyInfo = storyList.get(position);
        // Rows that are null or have no name are ignored, and nothing starts playing.
        if (storyInfo == null || StringUtil.isNullOrNothing(storyInfo.getSsiName())) {
            return;
        }

        // The icon switches to pause right away because the next tap on it should pause the new
        // story.
        iv_play_status.setImageResource(R.mipmap.playlist_status_pause_pink);

        // A copy of the whole list goes to the player so it can move to the next item from
        // CURRENT_PLAY_INDEX, and a refresh that clears the list leaves the queue.
        PlayingInfo.myMusicList = new ArrayList<SysStoryInfo>(storyList);
        PlayingInfo.mp3Info = storyInfo;
        // The index points into the copied list, so it matches the position of the story in
        // myMusicList.
        PlayingInfo.CURRENT_PLAY_INDEX = position;
        setPlayInfo(PlayingInfo.mp3Info);
        MainActivity.doCreatePlay();
    }

    /******************************************
     *
     *
     * 调用Presenter来执行事件
     *
     *
     ******************************************/

    /**
     * 刷新数据
     *
     * @param result
     */
    @Override
    public void refreshView(RequestResult result) {
        // Ends the pull-to-refresh state whether or not the result holds rows.
        mListView.stopRefresh();

        // Hides the loading layout that a tap on the no-data layout showed.
        loading_layout.setVisibility(View.GONE);

        try {
            // The old list is emptied before the field moves to the new one; the adapter gets the
            // new list below.
            dataList.clear();
            // The model builds data as an ArrayList, so this cast holds for its results; null data
            // becomes an empty list below.
            dataList = (ArrayList<SysStoryInfo>) result.data;

            // 刷新列表数据
            if (dataList == null) {
                dataList = new ArrayList<>();
            }

            // The adapter is created on the first result and reused afterwards, getting the new
            // list and a redraw.
            if (adapter == null) {
                adapter = new StoryPlayHistoryListAdapter(this, dataList);
                mListView.setAdapter(adapter);
            } else {
                adapter.setData(dataList);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void loadMoreView(RequestResult result) {
    }

    @Override
    public void hasMore(boolean flag) {
    }

    @Override
    public void showToastTip(String tip) {
    }

    @Override
    public void showLoadingView(boolean isShow) {
    }
}
