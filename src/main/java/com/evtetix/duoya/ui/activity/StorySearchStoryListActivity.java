/*
 * Searches stories by a typed keyword and plays a chosen result. A tap on the right title icon
 * checks the keyword, shows the loading layout and calls goSearch, which posts the query from a
 * worker thread. Every outcome of that request, success or failure, ends as a message whose list
 * (empty on failure) MyHandler swaps into storyList and the adapter before hiding the loading
 * layout. A tap on a row hands storyList and the row index to doCreatePlay, which fills the static
 * PlayingInfo fields and opens the player screen. refreshHandler is shared between searches, so a
 * new search cancels a request still in flight.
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

public class StorySearchStoryListActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    /**
     * Null until the first result reaches MyHandler, which creates it then and reuses it for every
     * later result.
     */
    private StorySearchListAdapter adapter;

    /**
     * Current result list, read by the row click listener; MyHandler replaces the reference on
     * each result rather than filling it.
     */
    ArrayList<SysStoryInfo> storyList = null;
    /**
     * The in-flight search request, kept so the next goSearch can cancel it; it is assigned on the
     * worker thread.
     */
    HttpHandler refreshHandler = null;

    @ViewInject(R.id.title_layout)
    RelativeLayout title_layout;

    @ViewInject(R.id.title_left_iv)
    ImageView title_left_iv;

    @ViewInject(R.id.title_center_tv)
    EditText title_center_tv;

    @Override
    @OnClick({R.id.title_left_iv, R.id.title_right_iv})
    public void onClick(View v) {
        // Both ids are bound through the OnClick annotation when ViewUtils.inject runs in
        // onCreate.
        switch (v.getId()) {
            case R.id.title_left_iv:
                this.finish();
                break;
            case R.id.title_right_iv:
                String keyWord = title_center_tv.getText().toString();
                // Only plain spaces are stripped before the length check, so "   " is refused with
                // a prompt, while any other input is searched exactly as typed, spaces included.
                if (keyWord == null || keyWord.replace(" ", "").length() == 0) {
                    ToastUtil.showToast(getApplicationContext(), "请输入关键字");
                } else {
                    // The loading layout is hidden again either by goSearch when there is no
                    // network or by MyHandler once any result, even an empty one, arrives.
                    loading_layout.setVisibility(View.VISIBLE);
                    goSearch(keyWord);

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_search_for_music_list);

        // Injection must come after setContentView, so the annotated views can be found in the
        // layout, and before initComm, which uses them.
        ViewUtils.inject(this);

        // Starts empty so that the row click guard and the first clear in MyHandler have a list to
        // work on.
        storyList = new ArrayList<SysStoryInfo>();

        initComm();
    }

    @Override
    public void initComm() {

        // An extra of 0, which is also the default when none is passed, keeps the layout's own
        // title background; any other value is used as a resource id.
        int themeColor = getIntent().getIntExtra("themeColor", 0);
        if (themeColor != 0) {
            title_layout.setBackgroundResource(themeColor);
        }

        // With an empty list, including the one delivered after a failed search, the list view
        // shows no_data_layout instead.
        listView.setEmptyView(findViewById(R.id.no_data_layout));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Row positions count any header views, so those are subtracted; with no
                    // headers, a tap on the third row gives position 2 and index 2. Any exception
                    // during the lookup is dropped and the tap does nothing.
                    int i = position - listView.getHeaderViewsCount();
                    if (storyList != null) {
                        if (storyList.size() != 0) {
                            if (i >= 0) {
                                doCreatePlay(storyList, i);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void goSearch(final String keyWord) {
        // NetUtil.isConnected returns "OK", in any letter case, when a connection exists, and
        // otherwise a message that is shown to the user as is.
        String netInfo = NetUtil.isConnected(getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
            loading_layout.setVisibility(View.GONE);
        } else {
            // The request is built and sent off the UI thread; its callbacks report back only
            // through MyHandler messages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("userCode", MainApplication.currUserCode);
                    params.addBodyParameter("select_value", "" + keyWord);
                    // Page 1 with 100 rows means at most 100 matches are fetched, and there is no
                    // paging to later results.
                    params.addBodyParameter("select_type", "2");

                    params.addBodyParameter("page", "1");            // 当前页码
                    params.addBodyParameter("rows", "100");          // 当前页码下需要显示的条数

                    // Cancelling the earlier request, if it is still active, leaves only the
                    // newest search running.
                    if (refreshHandler != null && !refreshHandler.isCancelled()) {
                        refreshHandler.cancel();
                    }

                    HttpUtils http = new HttpUtils();
                    refreshHandler = http.send(HttpRequest.HttpMethod.POST,
                            Url.HOST + "acti/findStory.json",
                            params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    if (responseInfo != null) {
                                        if (responseInfo.result != null) {
                                            // The reply must be a JSON object whose sysStoryInfos
                                            // field is itself an object with a content string
                                            // holding a JSON array of stories; a break at any of
                                            // these steps ends in failure(), so the screen shows
                                            // an empty list.
                                            if (!JSON.isValidObject(responseInfo.result)) {
                                                failure();
                                            } else {

                                                JSONObject storyInfosJson;
                                                try {
                                                    storyInfosJson = JSON.parseObject(JSON.parseObject(responseInfo.result).getString("sysStoryInfos"));
                                                } catch (Exception e) {
                                                    failure();
                                                    return;
                                                }

                                                if (storyInfosJson == null) {
                                                    failure();
                                                } else {
                                                    String content = storyInfosJson.getString("content");

                                                    if (content == null || content.length() == 0) {
                                                        failure();
                                                    } else {

                                                        // This local list shadows the field; the field
                                                        // itself is replaced only later, in MyHandler.
                                                        ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);

                                                        if (storyList == null || storyList.size() == 0) {
                                                            failure();
                                                        } else {
                                                            Message msg = new Message();
                                                            msg.what = 0;
                                                            msg.obj = storyList;
                                                            // what 0 is the only code MyHandler acts on; the
                                                            // list travels in msg.obj.
                                                            new MyHandler(StorySearchStoryListActivity.this).sendMessage(msg);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            failure();
                                        }
                                    } else {
                                        failure();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    failure();
                                }

                                // Failure still sends a message, carrying an empty list, so the
                                // loading layout is hidden and the old results disappear.
                                private void failure() {
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = new ArrayList<SysStoryInfo>();

                                    new MyHandler(StorySearchStoryListActivity.this).sendMessage(msg);
                                }
                            });
                }
            }).start();


        }
    }

    /**
     * Static, and holding the activity only through a weak reference, so a pending message does
     * not keep the activity alive.
     */
    static class MyHandler extends Handler {
        WeakReference<StorySearchStoryListActivity> thisClass;

        MyHandler(StorySearchStoryListActivity theClass) {
            thisClass = new WeakReference<StorySearchStoryListActivity>(theClass);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            StorySearchStoryListActivity theClass = thisClass.get();
            switch (msg.what) {
                case 0:
                    // Results replace the list instead of being appended, so each search shows
                    // only its own matches.
                    theClass.storyList.clear();

                    ArrayList<SysStoryInfo> tempData = (ArrayList<SysStoryInfo>) msg.obj;

                    theClass.storyList = tempData;

                    if (theClass.adapter == null) {
                        // The adapter is built around the first delivered list; later results go
                        // through setData, so the same adapter stays on the list view.
                        theClass.adapter = new StorySearchListAdapter(theClass, theClass.storyList);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }

                    theClass.loading_layout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    public void doCreatePlay(ArrayList<SysStoryInfo> storyList, int position) {

        // position is the index already corrected for header rows by the click listener.
        SysStoryInfo storyInfo = storyList.get(position);

        // A null item, or one without a name, is ignored, so nothing starts playing.
        if (storyInfo == null) {
            return;
        } else if (StringUtil.isNullOrNothing(storyInfo.getSsiName())) {
            return;
        }

        // A copy of the result list is shared with PlayingInfo, so a later search that clears
        // storyList does not change the list already being played.
        PlayingInfo.myMusicList = new ArrayList<SysStoryInfo>(storyList);

        PlayingInfo.mp3Info = storyInfo;

        // The index and mp3Info point at the same entry of myMusicList; for example, position 2
        // gives index 2 and the third story.
        PlayingInfo.CURRENT_PLAY_INDEX = position;  // 播放列表中对象的位置

        // All three static PlayingInfo fields are set before this call and before the player
        // screen starts.
        MainActivity.doCreatePlay();

        Intent playIntent = new Intent(getApplicationContext(), VoicePlayerMainActivity.class);
        startActivity(playIntent);

    }
}
