/*
 * Searches stories by a typed keyword and plays the one the user taps. Tapping the right title
 * icon checks the keyword, shows the loading layout and calls goSearch. goSearch checks
 * connectivity, then posts a findStory request through xUtils from a worker thread. Parsed
 * results, and each failure the callback detects, are sent as a message with what 0 to a
 * MyHandler, which swaps storyList, creates or refreshes the adapter and hides the loading layout.
 * An item tap maps the row to a storyList index and passes the list to doCreatePlay, which fills
 * the shared PlayingInfo state before starting playback and opening the player screen.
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

public class StorySearchListActivity extends BaseActivity implements View.OnClickListener {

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
     * Created on the first search result in MyHandler and reused after that through setData, so
     * the ListView gets its adapter only once.
     */
    private StorySearchListAdapter adapter;

    /**
     * The rows currently shown. onCreate sets it to an empty list before any tap can arrive, and
     * MyHandler replaces the reference with each new result list, so item taps read the latest
     * results.
     */
    ArrayList<SysStoryInfo> storyList = null;

    /**
     * A keyword made only of spaces counts as empty: "   " becomes "" after the spaces are
     * removed, and the prompt toast is shown instead of sending a request. Only the space
     * character is stripped, so other whitespace passes the check.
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
                    // Shown before the request starts; the offline branch of goSearch and
                    // MyHandler hide it again.
                    loading_layout.setVisibility(View.VISIBLE);
                    goSearch(keyWord);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_search_for_all_list);
        // Must run after setContentView so the @ViewInject fields and the @OnClick binding can
        // find their views; the listView calls below depend on it.
        ViewUtils.inject(this);

        storyList = new ArrayList<>();

        // With an empty storyList, for example after a failed search, the ListView shows the
        // no-data layout instead of rows.
        listView.setEmptyView(findViewById(R.id.no_data_layout));

        // 设置监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
                // Header rows are subtracted so the position maps to a storyList index; with no
                // headers, tapping row 2 plays storyList.get(2). Any exception raised while
                // setting up playback is caught and dropped.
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
     * Called on the UI thread from onClick. NetUtil.isConnected returns "OK", in any letter case,
     * when the network is usable; any other returned text is shown as a toast and the loading
     * layout is hidden again.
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
                    // Always asks for page 1 with rows set to 100, and no later page is ever
                    // requested. select_type is sent as 1 on this screen.
                    RequestParams requestParams = new RequestParams();
                    requestParams.addBodyParameter("userCode", MainApplication.currUserCode);
                    requestParams.addBodyParameter("select_value", "" + keyWord);
                    requestParams.addBodyParameter("select_type", "1");
                    requestParams.addBodyParameter("page", "1");
                    requestParams.addBodyParameter("rows", "100");

                    // Cancels an earlier search that is still running before refreshHandler is
                    // overwritten, so a quick second tap does not leave two requests pending.
                    if (refreshHandler != null && !refreshHandler.isCancelled()) {
                        refreshHandler.cancel();
                    }
                    HttpUtils httpUtils = new HttpUtils();
                    refreshHandler = httpUtils.send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/findStory.json", requestParams, new RequestCallBack<String>() {
                        // The body is expected to be an object whose sysStoryInfos value is JSON
                        // object text with a content field that holds the story array. A missing
                        // or empty value at any of these levels goes to failure().
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The response is checked here, then parsed twice: the sysStoryInfos
                            // lookup and the content array.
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
                                        // This local list hides the storyList field; it reaches
                                        // the field only through the message, so only MyHandler
                                        // swaps in the displayed list.
                                        ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                                        if (storyList == null || storyList.size() == 0) {
                                            failure();
                                        } else {
                                            Message msg = new Message();
                                            msg.what = 0;
                                            msg.obj = storyList;
                                            new MyHandler(StorySearchListActivity.this).sendMessage(msg); //发送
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

                        // Sends an empty list instead of an error. MyHandler then clears the rows,
                        // the empty view appears and the loading layout is hidden, just as for a
                        // search with no matches.
                        private void failure() {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = new ArrayList<SysStoryInfo>();
                            new MyHandler(StorySearchListActivity.this).sendMessage(msg); //发送
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Static and holding only a WeakReference, so a queued message does not keep a finished
     * activity alive. If the activity has already been collected, the message is dropped. A new
     * instance is made for each message.
     */
    static class MyHandler extends Handler {
        WeakReference<StorySearchListActivity> thisClass;

        MyHandler(StorySearchListActivity theClass) {
            this.thisClass = new WeakReference<>(theClass);
        }

        @Override
        public void handleMessage(Message msg) {
            StorySearchListActivity theClass = thisClass.get();
            if (theClass == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Clears the old list object, then replaces the reference with the list
                    // carried by the message, which holds either parsed stories or the empty list
                    // from failure().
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
        // position must be a valid index into storyList. A story with a null or empty name is
        // ignored without any feedback. Otherwise the list is copied into PlayingInfo along with
        // the chosen story and its index before MainActivity.doCreatePlay() is called and the
        // player opens. For example, tapping index 3 of 10 results stores all 10 in myMusicList
        // and 3 in CURRENT_PLAY_INDEX.
        SysStoryInfo temp = storyList.get(position);
        if (temp != null && !StringUtil.isNullOrNothing(temp.getSsiName())) {
            PlayingInfo.myMusicList = new ArrayList<>(storyList);
            PlayingInfo.mp3Info = temp;
            PlayingInfo.CURRENT_PLAY_INDEX = position;
            MainActivity.doCreatePlay();

            Intent intent = new Intent(getApplicationContext(), VoicePlayerMainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Handle of the latest findStory request; goSearch reads it to cancel a previous request and
     * overwrites it on each new send.
     */
    HttpHandler refreshHandler = null;
}
