/*
 * Shows the sleep-music category list from the same server endpoint as the bath screen, with a
 * fixed purple colour and a fixed mode tag. onCreate sets the layout, injects the views, fixes the
 * colour and calls initComm. initComm wires the empty view and starts initData. initData checks
 * the network, then sends a type-"3" request from a worker thread. The response's parallel title
 * and content arrays become SysStoryTypefls entries, which MyHandler installs in the adapter as
 * message 0. Every error delivers an empty list, which shows the no-data layout.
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

public class StoryClassForSleepMainActivity extends BaseInterActivity implements View.OnClickListener {

    /**
     * Built lazily when MyHandler receives its first list and refreshed with setData afterwards.
     */
    StoryClassForMusicAdapter storyMainAdapter;
    /**
     * Current rows; the list delivered by each message replaces it.
     */
    ArrayList<SysStoryTypefls> listData;
    /**
     * Colour resource ID applied to every category name; set once in onCreate.
     */
    int curColor = 0;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    /**
     * Kept so that a new request first cancels any earlier one that has not already been
     * cancelled.
     */
    HttpHandler refreshHandler = null;

    @ViewInject(R.id.title_left_iv)
    ImageView title_left_iv;

    /**
     * The title bar opens the music search screen, passing no extras; the back icon finishes the
     * activity.
     */
    @Override
    @OnClick({R.id.title_layout, R.id.title_left_iv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout:
                startActivity(new Intent(getApplicationContext(), StorySearchMusicListActivity.class));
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
        // Injection has to come after setContentView so the annotated fields and click bindings
        // resolve against this layout.
        ViewUtils.inject(this);

        listData = new ArrayList<SysStoryTypefls>();
        // Unlike the bath screen, the colour does not depend on an intent extra.
        curColor = R.color.tab_bg_purple2;

        initComm();
    }

    @Override
    public void initComm() {
        // An empty list from a failed load makes the ListView show no_data_event_layout.
        listView.setEmptyView(findViewById(R.id.no_data_event_layout));

        initData();
    }

    private void initData() {
        // Any result other than "OK" is used directly as the toast message.
        String netInfo = NetUtil.isConnected(getApplicationContext());

        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
            // Hidden here because no callback will reach MyHandler on this path.
            loading_layout.setVisibility(View.GONE);
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams();
                // Category set "3"; the endpoint is shared with the bath screen, which sends "2".
                params.addBodyParameter("type", "3");

                if (refreshHandler != null && !refreshHandler.isCancelled()) {
                    refreshHandler.cancel();
                }

                refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/storyType.json", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // Guards against a null response, a null body, or a body that is not a
                        // JSON object.
                        if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                            failure();
                            return;
                        }

                        try {
                            JSONObject jsonObject;
                            JSONArray tiltes;
                            JSONArray contents;
                            jsonObject = JSON.parseObject(responseInfo.result);
                            // Titles and contents come from separate arrays, matched by index.
                            tiltes = jsonObject.getJSONArray("tiltes");
                            contents = jsonObject.getJSONArray("sysStoryTypefls");

                            ArrayList<SysStoryTypefls> listData = new ArrayList<>();

                            // Mismatched lengths mean titles cannot be paired with contents. For
                            // example, 4 titles and 4 content arrays proceed, while 4 and 5 fail.
                            if (tiltes == null || contents == null || tiltes.size() != contents.size()) {
                                failure();
                                return;
                            }

                            String className;
                            SysStoryTypefls classes;

                            for (int i = 0; i < tiltes.size(); i++) {
                                classes = new SysStoryTypefls();

                                // Uses the loop index as the entry id.
                                classes.setId(i);

                                // A non-string title throws ClassCastException, which the outer
                                // catch turns into failure.
                                className = (String) tiltes.get(i);
                                classes.setClassName(className);
                                classes.setClassNameColor(curColor);

                                // Every entry is tagged sleep_music whatever the response
                                // contains.
                                classes.setWhereFrom(ModeClasses.sleep_music);

                                // Content element i is turned back into JSON text and parsed into
                                // SysStoryType objects for title i.
                                Object content = contents.get(i);
                                String string = content.toString();
                                ArrayList<SysStoryType> subItem = (ArrayList) JSON.parseArray(string, SysStoryType.class);

                                classes.setSubItem(subItem);

                                listData.add(classes);
                            }

                            // Reached with an empty list only when both arrays are empty; that
                            // case is handled like an error.
                            if (listData == null || listData.size() == 0) {
                                failure();
                                return;
                            }

                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = listData;
                            // The handler has a weak reference to this activity and is bound to
                            // the Looper of the callback's thread.
                            new MyHandler(StoryClassForSleepMainActivity.this).sendMessage(msg);

                        } catch (Exception e) {
                            failure();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String errorMsg) {
                        failure();
                    }

                    // Reuses message code 0 with an empty list, so the adapter is cleared and
                    // loading hidden exactly as after a success.
                    private void failure() {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = new ArrayList();
                        new MyHandler(StoryClassForSleepMainActivity.this).sendMessage(msg);
                    }
                });
            }
        }).start();
    }


    /**
     * Static nested handler with a weak activity reference, so pending messages do not pin the
     * activity.
     */
    static class MyHandler extends Handler {
        WeakReference<StoryClassForSleepMainActivity> thisClass;

        MyHandler(StoryClassForSleepMainActivity theClass) {
            thisClass = new WeakReference<>(theClass);
        }

        @Override
        public void handleMessage(Message msg) {
            StoryClassForSleepMainActivity theClass = thisClass.get();

            switch (msg.what) {
                case 0:
                    // The old list is emptied before the field is pointed at the delivered list.
                    theClass.listData.clear();
                    theClass.listData = (ArrayList<SysStoryTypefls>) msg.obj;

                    // The first delivery creates and attaches the adapter; later deliveries swap
                    // its data and notify the ListView.
                    if (theClass.storyMainAdapter == null) {
                        theClass.storyMainAdapter = new StoryClassForMusicAdapter(theClass, theClass.listData);
                        theClass.listView.setAdapter(theClass.storyMainAdapter);
                    } else {
                        theClass.storyMainAdapter.setData(theClass.listData);
                        theClass.storyMainAdapter.notifyDataSetChanged();
                    }

                    theClass.loading_layout.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
