/*
 * Shows the list of story categories fetched from the server, tinted to match the screen that
 * opened it. onCreate reads the "from" extra, picks a colour resource from it and tints the title
 * bar. It then calls initComm, which sets the empty view and starts initData. initData checks
 * connectivity and posts a type-"2" request on a worker thread. The callback turns two parallel
 * JSON arrays into SysStoryTypefls entries and sends them to MyHandler as message 0. Every failure
 * sends an empty list through the same path, so the no-data layout appears and the loading view is
 * hidden.
 */
package com.evtetix.duoya.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.StoryClassForMusicAdapter;
import com.evtetix.duoya.constant.ModeClasses;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysStoryType;
import com.evtetix.duoya.entity.SysStoryTypefls;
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

public class StoryClassForBathStoryAddMainActivity extends BaseInterActivity implements View.OnClickListener {
    /**
     * Created on the first message MyHandler delivers and reused for later ones through setData.
     */
    StoryClassForMusicAdapter storyMainAdapter;
    /**
     * List the adapter shows; each message MyHandler handles replaces this reference with the
     * delivered list.
     */
    ArrayList<SysStoryTypefls> listData;
    /**
     * Holds a colour resource ID, not a colour value. It stays 0 if "from" matches none of the
     * three modes checked in onCreate.
     */
    int curColor = 0;
    /**
     * Value of the "from" extra; it picks both the colour and the mode tag written into each
     * category entry.
     */
    String whereFrom;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    /**
     * Handle of the request in flight, kept so that starting a new request cancels one that is
     * still pending.
     */
    HttpHandler refreshHandler = null;

    @ViewInject(R.id.title_layout)
    RelativeLayout title_layout;

    @ViewInject(R.id.title_center_tv)
    TextView title_center_tv;

    @ViewInject(R.id.title_left_iv)
    ImageView title_left_iv;

    /**
     * Bound through the OnClick annotation when ViewUtils.inject runs. The title bar opens the
     * story search and passes curColor as "themeColor"; the back icon closes this screen.
     */
    @Override
    @OnClick({R.id.title_layout, R.id.title_left_iv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout:
                Intent intentSearch = new Intent(getApplicationContext(), StorySearchStoryListActivity.class);
                intentSearch.putExtra("themeColor", curColor);
                startActivity(intentSearch);
                break;

            case R.id.title_left_iv:
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_class_for_sleep_main);
        // Must follow setContentView, because injection looks up the annotated views and click
        // targets in the layout just set.
        ViewUtils.inject(this);

        listData = new ArrayList<SysStoryTypefls>();

        whereFrom = getIntent().getStringExtra("from");

        // ms_story_and_music gives pink; bath_story and bath_music share the other colour.
        if (whereFrom.equals(ModeClasses.ms_story_and_music)) {
            curColor = R.color.tab_bg_pink;
        } else if (whereFrom.equals(ModeClasses.bath_story) || whereFrom.equals(ModeClasses.bath_music)) {
            curColor = R.color.music_class_txt_on;
        }

        // curColor is a resource ID, so it goes through setBackgroundResource and not
        // setBackgroundColor.
        title_layout.setBackgroundResource(curColor);
        title_left_iv.setBackgroundResource(curColor);
        title_center_tv.setText("搜索 故事");

        initComm();
    }

    @Override
    public void initComm() {
        // Once an empty view is set, an empty list from the failure path shows
        // no_data_event_layout in place of the rows.
        listView.setEmptyView(findViewById(R.id.no_data_event_layout));

        initData();
    }

    private void initData() {
        // NetUtil returns "OK" (case ignored) when a network is available; any other string is
        // shown as the toast text.
        String netInfo = NetUtil.isConnected(getApplicationContext());

        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
            // No request will be sent, so the loading layout is hidden here and not in MyHandler.
            loading_layout.setVisibility(View.GONE);
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams();
                // "2" selects this screen's category set; the sleep screen sends "3" to the same
                // endpoint.
                params.addBodyParameter("type", "2");

                if (refreshHandler != null && !refreshHandler.isCancelled()) {
                    refreshHandler.cancel();
                }

                refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/storyType.json", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // Rejects missing bodies and bodies that are not a JSON object before any
                        // parsing.
                        if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                            failure();
                            return;
                        }

                        try {
                            JSONObject jsonObject;
                            JSONArray tiltes;
                            JSONArray contents;
                            jsonObject = JSON.parseObject(responseInfo.result);
                            // The key is read exactly as "tiltes"; it must match the response
                            // field name.
                            tiltes = jsonObject.getJSONArray("tiltes");
                            contents = jsonObject.getJSONArray("sysStoryTypefls");

                            // Local list that shadows the field; it reaches the UI only through
                            // the message.
                            ArrayList<SysStoryTypefls> listData = new ArrayList<>();

                            // The two arrays are paired by index, so their sizes must match. For
                            // example, 3 titles with 2 content arrays goes straight to failure.
                            if (tiltes == null || contents == null || tiltes.size() != contents.size()) {
                                failure();
                                return;
                            }

                            String className;
                            SysStoryTypefls classes;

                            for (int i = 0; i < tiltes.size(); i++) {
                                classes = new SysStoryTypefls();

                                // The id is the entry's position in the response.
                                classes.setId(i);

                                // Assumes each title is a string; any other type throws
                                // ClassCastException, which the catch below turns into failure.
                                className = (String) tiltes.get(i);
                                classes.setClassName(className);
                                classes.setClassNameColor(curColor);

                                // The combined story-and-music mode tags its entries as ms_story;
                                // the two bath modes pass their own value through.
                                if (whereFrom.equals(ModeClasses.ms_story_and_music)) {
                                    classes.setWhereFrom(ModeClasses.ms_story);
                                } else if (whereFrom.equals(ModeClasses.bath_story) || whereFrom.equals(ModeClasses.bath_music)) {
                                    classes.setWhereFrom(whereFrom);
                                }

                                // Each content element is serialised back to JSON text and parsed
                                // as a list of SysStoryType for the entry's sub-items.
                                Object content = contents.get(i);
                                String string = content.toString();
                                ArrayList<SysStoryType> subItem = (ArrayList) JSON.parseArray(string, SysStoryType.class);

                                classes.setSubItem(subItem);

                                listData.add(classes);
                            }

                            // Two empty arrays pass the size check but build no entries, so the
                            // empty result is also treated as failure.
                            if (listData == null || listData.size() == 0) {
                                failure();
                                return;
                            }

                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = listData;
                            // The no-argument Handler constructor binds MyHandler to the Looper of
                            // the thread that runs this callback.
                            new MyHandler(StoryClassForBathStoryAddMainActivity.this).sendMessage(msg);

                        } catch (Exception e) {
                            failure();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String errorMsg) {
                        failure();
                    }

                    // Sends an empty list with the same what value 0, so success and failure share
                    // one UI path in MyHandler.
                    private void failure() {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = new ArrayList();
                        new MyHandler(StoryClassForBathStoryAddMainActivity.this).sendMessage(msg);
                    }
                });
            }
        }).start();
    }


    /**
     * Static, holding the activity through a WeakReference, so queued messages do not keep the
     * activity strongly reachable.
     */
    static class MyHandler extends Handler {
        WeakReference<StoryClassForBathStoryAddMainActivity> thisClass;

        MyHandler(StoryClassForBathStoryAddMainActivity theClass) {
            thisClass = new WeakReference<>(theClass);
        }

        @Override
        public void handleMessage(Message msg) {
            StoryClassForBathStoryAddMainActivity theClass = thisClass.get();

            switch (msg.what) {
                case 0:
                    // The previous list is cleared before the reference is swapped for the
                    // delivered one.
                    theClass.listData.clear();
                    theClass.listData = (ArrayList<SysStoryTypefls>) msg.obj;

                    if (theClass.storyMainAdapter == null) {
                        theClass.storyMainAdapter = new StoryClassForMusicAdapter(theClass, theClass.listData);
                        theClass.listView.setAdapter(theClass.storyMainAdapter);
                    } else {
                        theClass.storyMainAdapter.setData(theClass.listData);
                        theClass.storyMainAdapter.notifyDataSetChanged();
                    }

                    // Runs after both outcomes, so the loading layout is hidden whether or not any
                    // categories arrived.
                    theClass.loading_layout.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
