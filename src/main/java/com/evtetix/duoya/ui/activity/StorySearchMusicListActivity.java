/*
 * Keyword search screen that lists stories found with select_type 3 and plays the one the user
 * taps. The title bar can take a background resource passed in the starting intent. The right
 * title icon validates the keyword, shows the loading layout and runs goSearch, which checks the
 * network and then sends a findStory POST from a worker thread. Results, and each failure the
 * callback detects, arrive as a what-0 message at a MyHandler, which replaces storyList, updates
 * the adapter and hides the loading layout. Item taps pass the list and the index to doCreatePlay,
 * which stores them in the shared PlayingInfo state before playback starts and the player screen
 * opens.
 */
package com.evtetix.duoya.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.StorySearchListAdapter;
import com.evtetix.duoya.comm.media.voiceplayer.PlayingInfo;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.player.view.VoicePlayerMainActivity;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.NetUtil;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StorySearchMusicListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Target of the optional theme background set in initComm.
     */
    @ViewInject(R.id.title_layout)
    RelativeLayout title_layout;
    @ViewInject(R.id.title_left_iv)
    ImageView title_left_iv;
    @ViewInject(R.id.title_center_tv)
    EditText title_center_tv;

    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    /**
     * Built when the first result message arrives and then only refreshed with setData, so
     * setAdapter runs once per activity.
     */
    private StorySearchListAdapter adapter;

    /**
     * The list backing the rows and item taps. It is empty from onCreate on, and each search
     * result message replaces the reference.
     */
    ArrayList<SysStoryInfo> storyList = null;

    /**
     * An input of only space characters is rejected: "  " turns into "" after the replace, so a
     * toast asks for a keyword and no request is sent. Tabs and other whitespace are not removed
     * by this check.
     */
    @OnClick({R.id.title_left_iv, R.id.title_right_iv})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_iv:
                finish();
                break;
            case R.id.title_right_iv:
                String keyWord = title_center_tv.getText().toString();
                if (keyWord == null || keyWord.replace(" ", "").length() == 0) {
                    ToastUtil.showToast(getApplicationContext(), "请输入关键字");
                } else {
                    // The loading layout is hidden later by the offline branch of goSearch or by
                    // MyHandler.
                    loading_layout.setVisibility(View.VISIBLE);
                    goSearch(keyWord);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_search_for_music_list);
        // Injection has to follow setContentView; initComm and the click binding use the injected
        // views.
        ViewUtils.inject(this);

        // Initialized before initComm installs the item listener, so a tap never finds the field
        // null.
        storyList = new ArrayList<>();
        initComm();
    }

    @Override
    public void initComm() {
        // A value of 0, which is also what getIntExtra returns when the extra is absent, leaves
        // the layout's own background. Any other value is used as a resource id for the title bar
        // background.
        int themeColor = getIntent().getIntExtra("themeColor", 0);
        if(themeColor != 0) {
            title_layout.setBackgroundResource(themeColor);
        }

        // An empty result list, including the one sent on failure, makes the no-data layout
        // visible.
        listView.setEmptyView(findViewById(R.id.no_data_layout));

        // 设置监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
                // Subtracts header rows to get a storyList index; with no headers, tapping row 4
                // passes index 4. Exceptions thrown while starting playback are caught and
                // ignored.
                try {
                    int id = index - listView.getHeaderViewsCount();
                    if (storyList == null || storyList.size() == 0 || id < 0) {
                        return;
                    }
                    doCreatePlay(storyList, id);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Runs on the UI thread. Any status text from NetUtil.isConnected other than "OK" (compared
     * ignoring case) is shown to the user, and the loading layout is hidden without sending a
     * request.
     */
    private void goSearch(final String keyWord) {
        String netInfo = NetUtil.isConnected(getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
            loading_layout.setVisibility(View.GONE);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only the first page is requested, with rows fixed at 100. select_type 3 is
                    // the only parameter that differs from the other search screen's request.
                    RequestParams requestParams = new RequestParams();
                    requestParams.addBodyParameter("userCode", MainApplication.currUserCode);
                    requestParams.addBodyParameter("select_value", "" + keyWord);
                    requestParams.addBodyParameter("select_type", "3");
                    requestParams.addBodyParameter("page", "1");
                    requestParams.addBodyParameter("rows", "100");

                    // An earlier request that is still running is cancelled before its handle is
                    // replaced, so repeated search taps keep only the newest request open.
                    if (refreshHandler != null && !refreshHandler.isCancelled()) {
                        refreshHandler.cancel();
                    }
                    HttpUtils httpUtils = new HttpUtils();
                    refreshHandler = httpUtils.send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/findStory.json", requestParams, new RequestCallBack<String>() {
                        // Unwraps sysStoryInfos, then its content field, then parses the story
                        // array. A parse exception on the first two levels, a null object or an
                        // empty string each ends in failure().
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // A body that is not valid JSON fails this check.
                            if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
                                JSONObject storyInfoJson = null;
                                try {
                                    storyInfoJson = JSON.parseObject(JSON.parseObject(responseInfo.result).getString("sysStoryInfos"));
                                } catch (Exception e) {
                                    failure();
                                    return;
                                }
                                if (storyInfoJson == null) {
                                    failure();
                                } else {
                                    String content = storyInfoJson.getString("content");
                                    if (content == null || content.length() == 0) {
                                        failure();
                                    } else {
                                        // Shadows the storyList field; the parsed list is handed
                                        // over only through the message, and MyHandler is what
                                        // replaces the displayed list.
                                        ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                                        if (storyList == null || storyList.size() == 0) {
                                            failure();
                                        } else {
                                            Message msg = new Message();
                                            msg.what = 0;
                                            msg.obj = storyList;
                                            new MyHandler(StorySearchMusicListActivity.this).sendMessage(msg); //发送
                                        }
                                    }
                                }
                            } else {
                                failure();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            failure();
                        }

                        // Reports failure as an empty result list, so the screen shows the no-data
                        // view and hides the loading layout exactly as it does for zero matches.
                        private void failure() {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = new ArrayList<SysStoryInfo>();
                            new MyHandler(StorySearchMusicListActivity.this).sendMessage(msg); //发送
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Holds the activity only weakly, so a message still queued after the activity is gone does
     * not keep it in memory and is simply skipped. Each send creates its own instance.
     */
    static class MyHandler extends Handler {
        WeakReference<StorySearchMusicListActivity> thisClass;

        MyHandler(StorySearchMusicListActivity theClass) {
            this.thisClass = new WeakReference<>(theClass);
        }

        @Override
        public void handleMessage(Message msg) {
            StorySearchMusicListActivity theClass = thisClass.get();
            if (theClass == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // The previous list object is emptied before the field takes the list from the
                    // message: either the parsed stories or the empty list from failure().
                    theClass.storyList.clear();
                    theClass.storyList = (ArrayList<SysStoryInfo>) msg.obj;
                    if (theClass.adapter == null) {
                        theClass.adapter = new StorySearchListAdapter(theClass, theClass.storyList);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }
                    theClass.loading_layout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 播放故事
     */
    public void doCreatePlay(final ArrayList<SysStoryInfo> storyList, int position) {
        // Expects position to be in range for storyList. A story whose name is null or empty does
        // nothing. Otherwise PlayingInfo receives a copy of the whole list, the chosen story and
        // its index before MainActivity.doCreatePlay() runs and the player screen starts. For
        // example, tapping index 0 of 5 results stores all 5 and index 0.
        SysStoryInfo temp = storyList.get(position);
        if (temp != null && !StringUtil.isNullOrNothing(temp.getSsiName())) {
            PlayingInfo.myMusicList = new ArrayList<SysStoryInfo>(storyList);
            PlayingInfo.mp3Info = temp;
            PlayingInfo.CURRENT_PLAY_INDEX = position;
            MainActivity.doCreatePlay();

            Intent intent = new Intent(getApplicationContext(), VoicePlayerMainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Latest findStory request handle, checked and cancelled by goSearch before each new request
     * replaces it.
     */
    HttpHandler refreshHandler = null;
}
