/*
 * Loads story and music classifications from the server and shows them as a list, with a search
 * shortcut in the title bar. The "from" extra picks a theme color and the whereFrom tag given to
 * each category. onCreate applies the color, then initComm sets the empty view and calls initData.
 * initData checks the network, then on a worker thread posts to acti/storyType.json and turns the
 * parallel "tiltes" and "sysStoryTypefls" arrays into SysStoryTypefls items. The result, or an
 * empty list on any failure, goes through MyHandler, which swaps in the list, creates or refreshes
 * the adapter and hides the loading layout.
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

public class StoryClassForBathMusicAddMainActivity extends BaseInterActivity implements View.OnClickListener {
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;
    @ViewInject(R.id.listView)
    private ListView listView;
    // 标题布局
    @ViewInject(R.id.title_layout)
    RelativeLayout title_layout;
    @ViewInject(R.id.title_left_iv)
    ImageView title_left_iv;

    /* 数据 */
    ArrayList<SysStoryTypefls> listData;

    StoryClassForMusicAdapter storyMainAdapter;

    /**
     * Value of the "from" extra. It is compared with equals, so the extra must be present.
     */
    String whereFrom;
    // 主题色
    int curColor = 0;

    @Override
    @OnClick({R.id.title_left_iv, R.id.title_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_iv:
                finish();
                break;
            case R.id.title_layout:
                // 搜索
                Intent intentSearch = new Intent(getApplicationContext(), com.evtetix.duoya.ui.activity.StorySearchMusicListActivity.class);
                // Passes the resource id, not a resolved color, under "themeColor".
                intentSearch.putExtra("themeColor", curColor);
                startActivity(intentSearch);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_class_for_sleep_main);

        ViewUtils.inject(this);

        listData = new ArrayList<SysStoryTypefls>();

        whereFrom = getIntent().getStringExtra("from");
        if (whereFrom.equals(ModeClasses.ms_story_and_music)) {
            // 粉色界面
            curColor = R.color.tab_bg_pink;
        } else if (whereFrom.equals(ModeClasses.bath_story) || whereFrom.equals(ModeClasses.bath_music)) {
            curColor = R.color.music_class_txt_on;
        }

        title_layout.setBackgroundResource(curColor);
        title_left_iv.setBackgroundResource(curColor);

        initComm();
    }

    @Override
    public void initComm() {
        // The ListView shows this layout whenever its adapter is empty, including after a failed
        // load, since failure delivers an empty list.
        listView.setEmptyView(findViewById(R.id.no_data_event_layout));
        initData();
    }

    /**
     * Handle of the in-flight request, kept so that a new initData call can cancel an unfinished
     * earlier one.
     */
    HttpHandler refreshHandler = null;

    private void initData() {
        // NetUtil returns "OK", compared ignoring case, when connected; otherwise the returned
        // text is shown as a toast. The loading layout is hidden, no request is sent, and the list
        // keeps its empty view.
        String netInfo = NetUtil.isConnected(getApplicationContext());

        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
            loading_layout.setVisibility(View.GONE);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("type", "3");

                    // 取消上一次未完成的请求
                    if (refreshHandler != null && !refreshHandler.isCancelled()) {
                        refreshHandler.cancel();
                    }
                    refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/storyType.json",
                            params, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    // A missing response, a null body or a body that is not a JSON
                                    // object all take the failure path.
                                    if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                                        failure();
                                    } else {
                                        try {
                                            JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                            JSONArray tiltes = jsonObject.getJSONArray("tiltes");
                                            JSONArray contents = jsonObject.getJSONArray("sysStoryTypefls");

                                            ArrayList<SysStoryTypefls> listData = new ArrayList<SysStoryTypefls>();
                                            // The two arrays are parallel: title i pairs with
                                            // content i. For example, 3 titles and 3 contents give
                                            // 3 categories with ids 0, 1 and 2. A missing array or
                                            // different sizes count as failure.
                                            if (tiltes != null && contents != null && tiltes.size() == contents.size()) {
                                                for (int i = 0; i < tiltes.size(); i++) {
                                                    SysStoryTypefls classes = new SysStoryTypefls();
                                                    // id
                                                    classes.setId(i);
                                                    // 分类名
                                                    classes.setClassName((String) tiltes.get(i));
                                                    // 界面主题色
                                                    classes.setClassNameColor(curColor);
                                                    // Categories opened from ms_story_and_music are
                                                    // tagged ms_music, and bath_story or bath_music keep
                                                    // their own tag. Any other mode leaves the tag
                                                    // unset.
                                                    if (whereFrom.equals(ModeClasses.ms_story_and_music)) {
                                                        classes.setWhereFrom(ModeClasses.ms_music);
                                                    } else if (whereFrom.equals(ModeClasses.bath_story) || whereFrom.equals(ModeClasses.bath_music)) {
                                                        classes.setWhereFrom(whereFrom);
                                                    }
                                                    // 分类项
                                                    String content = contents.get(i).toString();

                                                    ArrayList<SysStoryType> subItem = (ArrayList<SysStoryType>) JSON.parseArray(content, SysStoryType.class);
                                                    classes.setSubItem(subItem);
                                                    listData.add(classes);
                                                }

                                                // The list is never null here. It is empty only when
                                                // both arrays are empty, and failure then sends an
                                                // empty list anyway, so the screen ends up the same.
                                                if (listData == null || listData.size() == 0) {
                                                    failure();
                                                } else {
                                                    Message msg = new Message();
                                                    msg.what = 0;
                                                    msg.obj = listData;
                                                    new MyHandler(StoryClassForBathMusicAddMainActivity.this).sendMessage(msg);
                                                }
                                            } else {
                                                failure();
                                            }
                                        } catch (Exception e) {
                                            failure();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    failure();
                                }

                                // Sends an empty list with the same what value as success. Both
                                // outcomes share one UI path: the loading layout is hidden and the
                                // empty view shows.
                                private void failure() {
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = new ArrayList<SysStoryTypefls>();
                                    new MyHandler(StoryClassForBathMusicAddMainActivity.this).sendMessage(msg);
                                }
                            });
                }
            }).start();
        }
    }

    /* handler消息处理 */
    static class MyHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep a closed activity in memory.
         */
        WeakReference<StoryClassForBathMusicAddMainActivity> thisClass;

        MyHandler(StoryClassForBathMusicAddMainActivity theClass) {
            thisClass = new WeakReference<StoryClassForBathMusicAddMainActivity>(theClass);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the activity has been collected, and the message is then
            // dropped.
            StoryClassForBathMusicAddMainActivity theClass = thisClass.get();
            if (theClass == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Clears the old list, then replaces the field with the delivered list object.
                    // The adapter gets the new reference, either when it is created or through
                    // setData.
                    theClass.listData.clear();
                    theClass.listData = (ArrayList<SysStoryTypefls>) msg.obj;
                    // The first delivery creates the adapter and attaches it to the list; later
                    // deliveries reuse it and notify it of the change.
                    if (theClass.storyMainAdapter == null) {
                        theClass.storyMainAdapter = new StoryClassForMusicAdapter(theClass, theClass.listData);
                        theClass.listView.setAdapter(theClass.storyMainAdapter);
                    } else {
                        theClass.storyMainAdapter.setData(theClass.listData);
                        theClass.storyMainAdapter.notifyDataSetChanged();
                    }
                    // Hidden on every delivery, success or failure, so the spinner never stays up
                    // after a reply.
                    theClass.loading_layout.setVisibility(View.GONE);
                    break;
            }
        }
    }

}
