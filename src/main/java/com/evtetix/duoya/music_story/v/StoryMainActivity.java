/*
 * Loads the story categories from the server and lists them. onCreate injects the views, creates
 * an empty listData, picks curColor and calls initComm, which sets the list's empty view and
 * starts initData. initData checks the network, then on a new thread POSTs to acti/storyType.json
 * and pairs the response's "tiltes" and "sysStoryTypefls" arrays by index into SysStoryTypefls
 * rows. Success and every failure path post a what = 0 message to MyHandler, carrying either the
 * rows or an empty list. The handler swaps that list into listData, creates or refreshes the
 * adapter, and hides the loading layout.
 */
package com.evtetix.duoya.music_story.v;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.StoryClassForMusicAdapter;
import com.evtetix.duoya.constant.ModeClasses;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysStoryType;
import com.evtetix.duoya.entity.SysStoryTypefls;
import com.evtetix.duoya.ui.activity.StorySearchListActivity;
import com.evtetix.duoya.ui.activity.base.BaseInterActivity;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 故事分类列表
 */
@SuppressLint("HandlerLeak")
public class StoryMainActivity extends BaseInterActivity implements
        View.OnClickListener {

    @ViewInject(R.id.title_left_iv)
    ImageView title_left_iv;
    @ViewInject(R.id.listView)
    private ListView listView;

    StoryClassForMusicAdapter storyMainAdapter;

    /**
     * Holds a color resource ID, not a color value; initData copies it into every row.
     */
    int curColor = 0;
    ArrayList<SysStoryTypefls> listData;

    /**
     * Keeps the latest request so that a new load can cancel one that is still running.
     */
    HttpHandler refreshHandler = null;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;


    @Override
    @OnClick({R.id.title_left_iv, R.id.title_layout})
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_left_iv:
                finish();
                break;

            case R.id.title_layout:
                // 搜索
                intent = new Intent(getApplicationContext(), StorySearchListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_main);

        ViewUtils.inject(this);
        listData = new ArrayList<SysStoryTypefls>();
        curColor = R.color.tab_bg_pink;

        initComm();
    }

    @SuppressLint("NewApi")
    @Override
    public void initComm() {

        // The ListView shows no_data_event_layout while its adapter is empty, so the empty list
        // sent by failure() shows that layout.
        listView.setEmptyView(findViewById(R.id.no_data_event_layout));

        initData();
    }


    private void initData() {

        // 判断网络是否连接（返回"OK"表示已连接，否则为提示信息）
        String netInfo = NetUtil.isConnected(getApplicationContext());
        // NetUtil.isConnected returns "OK" or a message to show; when offline, the message is
        // toasted and loading is hidden, and no handler message is sent.
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
            loading_layout.setVisibility(View.GONE);
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("type", "1");
                    // Cancels a request that is still running before starting a new one.
                    if (refreshHandler != null && !refreshHandler.isCancelled()) {
                        refreshHandler.cancel();
                    }
                    refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST,
                            Url.HOST + "acti/storyType.json",
                            params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {

                                    // This check rejects a non-JSON body. It is parsed inside the
                                    // try.
                                    if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                                        failure();
                                        return;
                                    }

                                    try {
                                        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                        //tiltes 动态歌曲分类名称（字符串数组）
                                        JSONArray tiltes = jsonObject.getJSONArray("tiltes");
                                        //sysStoryTypefls 歌曲分类对象（json数组）
                                        JSONArray contents = jsonObject.getJSONArray("sysStoryTypefls");

                                        ArrayList<SysStoryTypefls> listData = new ArrayList<SysStoryTypefls>();

                                        // Titles and contents are paired by index, so both must
                                        // exist and have the same length; for example, 3 titles
                                        // with 2 content arrays takes the failure path.
                                        if (tiltes == null || contents == null || tiltes.size() != contents.size()) {
                                            failure();
                                            return;
                                        }

                                        for (int i = 0; i < tiltes.size(); i++) {

                                            SysStoryTypefls classes = new SysStoryTypefls();

                                            // The row id is its position in the response, starting
                                            // at 0.
                                            classes.setId(i);
                                            classes.setClassName((String) tiltes.get(i));

                                            classes.setClassNameColor(curColor);
                                            // The first category is tagged as stories and every
                                            // later one as music; 3 titles give story, music,
                                            // music.
                                            if (i == 0) {
                                                classes.setWhereFrom(ModeClasses.ms_story);//童话故事
                                            } else {
                                                classes.setWhereFrom(ModeClasses.ms_music);//音乐盒
                                            }
                                            //子数据
                                            String content = contents.get(i).toString();
                                            // Each element is written back to JSON text with
                                            // toString and parsed again as a list of SysStoryType.
                                            ArrayList<SysStoryType> subItem = (ArrayList<SysStoryType>) JSON.parseArray(content, SysStoryType.class);
                                            classes.setSubItem(subItem);

                                            listData.add(classes);
                                        }

                                        // Only an empty "tiltes" array can reach this branch,
                                        // because listData is always a new list here.
                                        if (listData == null || listData.size() == 0) {
                                            failure();
                                            return;
                                        }

                                        Message msg = new Message();
                                        // what = 0 is the only case MyHandler handles; success and
                                        // failure both use it.
                                        msg.what = 0;
                                        msg.obj = listData;
                                        new MyHandler(StoryMainActivity.this).sendMessage(msg);

                                    } catch (Exception e) {
                                        // Any parse or cast error in the block above ends in the
                                        // same empty-list result.
                                        failure();

                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String msg) {
                                    failure();
                                }


                                private void failure() {

                                    // Sends an empty list through the same handler path, so the
                                    // old rows are replaced, the empty view appears and loading is
                                    // hidden.
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = new ArrayList<>();
                                    new MyHandler(StoryMainActivity.this).sendMessage(msg);

                                }
                            });
                }

            }).start();
        }
    }


    @SuppressWarnings("unchecked")
    @SuppressLint("HandlerLeak")
    static class MyHandler extends Handler {
        /**
         * Holds the activity through a WeakReference so that a queued message does not keep it
         * reachable.
         */
        WeakReference<StoryMainActivity> thisClass;

        MyHandler(StoryMainActivity theClass) {
            thisClass = new WeakReference<>(theClass);
        }

        @Override
        public void handleMessage(Message msg) {
            StoryMainActivity theClass = thisClass.get();
            switch (msg.what) {
                case 0:
                    // Empties the old list, then points listData at the list that was posted.
                    theClass.listData.clear();
                    theClass.listData = (ArrayList<SysStoryTypefls>) msg.obj;
                    // The first result creates the adapter and attaches it to the list; later
                    // results hand the new list to the same adapter and redraw it.
                    if (theClass.storyMainAdapter == null) {
                        theClass.storyMainAdapter = new StoryClassForMusicAdapter(theClass, theClass.listData);
                        theClass.listView.setAdapter(theClass.storyMainAdapter);
                    } else {
                        theClass.storyMainAdapter.setData(theClass.listData);
                        theClass.storyMainAdapter.notifyDataSetChanged();
                    }
                    // Loading is hidden for both full and empty results, because both arrive as
                    // this message.
                    theClass.loading_layout.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    }


}
