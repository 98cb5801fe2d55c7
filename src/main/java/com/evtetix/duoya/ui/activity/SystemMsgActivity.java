/*
 * Lists system messages from the server and keeps a local database copy of them. The first resume
 * fetches from the server through doRefresh, which carries over stored read flags, replaces the
 * cached rows and shows the list; later resumes only reload the cached rows in doReadLocationData.
 * Both paths, and every failure, end in sendHandlerMsg, which turns null into an empty list and
 * posts it to the single MyHandler made in onCreate. The handler stops the pull refresh, hides the
 * loading layout and swaps dataList into the adapter. readItem opens the web detail screen for one
 * message.
 */
package com.evtetix.duoya.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.SystemMsgListAdapter;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysMessageInfo;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.NetUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.view.refresh.fromX.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SystemMsgActivity extends BaseActivity {

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.no_data_layout)
    private LinearLayout no_data_layout;

    @ViewInject(R.id.listView)
    XListView listView;

    /**
     * Created once in onCreate; sendHandlerMsg posts to it from network callbacks and worker
     * threads alike.
     */
    MyHandler myHandler;
    private SystemMsgListAdapter adapter;

    ArrayList<SysMessageInfo> dataList = null;
    /**
     * True until the first onResume, which performs the only automatic server fetch.
     */
    boolean isFirstTime = true;

    /**
     * The in-flight message request, cancelled when a new refresh starts.
     */
    HttpHandler refreshHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_system_msg);
        ViewUtils.inject(this);

        // title_center_tv and title_left_iv are not declared here, so they are inherited from
        // BaseActivity.
        title_center_tv.setText(R.string.system_msg);
        title_left_iv.setVisibility(View.VISIBLE);

        dataList = new ArrayList<SysMessageInfo>();

        myHandler = new MyHandler(this);

        initComm();
    }

    @Override
    public void initComm() {
        // Only pull-to-refresh is enabled, with load-more and auto-load off, so the whole list
        // comes from one request.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setEmptyView(findViewById(R.id.no_data_layout));

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // Tapping the empty-state layout shows the loading layout and retries the server fetch.
        no_data_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After the first visit, returning to this screen reads the cached rows instead of the
        // server, so read flags written to the table while away, such as the one
        // SystemMsgDetailActivity stores, appear without a network request.
        if (isFirstTime) {
            isFirstTime = false;
            doRefresh();
        } else {
            doReadLocationData();
        }
    }

    private void doReadLocationData() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SysMessageInfo> tempData = new ArrayList<SysMessageInfo>();
                try {
                    // The true argument sorts by smiSendDate in descending order, newest first; an
                    // empty table gives an empty list, and a database error is logged and also
                    // shows an empty list.
                    tempData = MainApplication.dbUtils.findAll(Selector.from(SysMessageInfo.class).orderBy("smiSendDate", true));

                    sendHandlerMsg(tempData);
                } catch (DbException e) {
                    e.printStackTrace();
                    sendHandlerMsg(null);
                }
            }
        }).start();

    }

    private void doRefresh() {

        String netInfo = NetUtil.isConnected(getApplicationContext());
        // Without a connection the screen shows an empty list, with no prompt.
        if (!netInfo.equalsIgnoreCase("OK")) {
            sendHandlerMsg(null);
        } else {
            // The request carries no parameters.
            RequestParams params = new RequestParams();

            if (refreshHandler != null && !refreshHandler.isCancelled()) {
                refreshHandler.cancel();
            }

            HttpUtils http = new HttpUtils();

            refreshHandler = http.send(HttpRequest.HttpMethod.POST,
                    Url.HOST + "acti/sysmessages.json",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (responseInfo != null) {
                                if (responseInfo.result != null) {

                                    // The reply must be a JSON object with a sysMessageInfos
                                    // array; an invalid reply, a missing or empty array, or an
                                    // exception while parsing or merging flags shows an empty list
                                    // and leaves the cache as it was.
                                    if (!JSON.isValidObject(responseInfo.result)) {
                                        sendHandlerMsg(null);
                                    } else {
                                        List<SysMessageInfo> tempData = new ArrayList<SysMessageInfo>();

                                        try {
                                            tempData = (ArrayList<SysMessageInfo>) JSON.parseArray(JSON.parseObject(responseInfo.result).getString("sysMessageInfos"), SysMessageInfo.class);

                                            if (tempData == null || tempData.size() == 0) {
                                                sendHandlerMsg(null);
                                            } else {

                                                // A message keeps the read flag ("1") stored for it
                                                // earlier, as the cache is deleted below; every
                                                // other message fetched is marked unread ("0").
                                                for (int i = 0; i < tempData.size(); i++) {
                                                    SysMessageInfo info = tempData.get(i);
                                                    SysMessageInfo stored = MainApplication.dbUtils.findById(SysMessageInfo.class, info.getSmiCode());
                                                    info.setSmiExtend5(stored != null && "1".equals(stored.getSmiExtend5()) ? "1" : "0"); // 设置为未读
                                                }

                                                // 更新到cache
                                                try {
                                                    // Deleting before saving replaces the whole cache,
                                                    // so messages the server no longer returns are
                                                    // dropped from it; if either step fails, the error
                                                    // is logged and the fetched list is still shown.
                                                    MainApplication.dbUtils.deleteAll(SysMessageInfo.class);
                                                    MainApplication.dbUtils.saveAll(tempData);

                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }

                                                sendHandlerMsg(tempData);
                                            }

                                        } catch (Exception e) {
                                            sendHandlerMsg(null);
                                        }
                                    }

                                } else {
                                    sendHandlerMsg(null);
                                }
                            } else {
                                sendHandlerMsg(null);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            sendHandlerMsg(null);
                        }
                    });
        }
    }

    /**
     * Every result path calls this, so the handler always receives a list, possibly empty, and
     * always stops the refresh animation.
     */
    private void sendHandlerMsg(Object data) {

        if (data == null) {
            data = new ArrayList<SysMessageInfo>();
        }

        Message msg = new Message();
        msg.what = MyHandler.REFRESH_DATA;
        msg.obj = data;

        myHandler.sendMessage(msg);
    }

    private static class MyHandler extends Handler {

        /**
         * With a weak reference, a message that arrives after the activity is gone is ignored
         * instead of keeping the activity alive.
         */
        WeakReference<Activity> cls;

        public MyHandler(Activity activity) {
            cls = new WeakReference<Activity>(activity);
        }

        public static final int REFRESH_DATA = 0;

        @Override
        public void handleMessage(Message msg) {
            SystemMsgActivity theClass = (SystemMsgActivity) cls.get();
            if (theClass != null) {
                switch (msg.what) {
                    case REFRESH_DATA:
                        theClass.listView.stopRefresh();
                        theClass.listView.setRefreshTime(theClass.getTime());

                        theClass.loading_layout.setVisibility(View.GONE);

                        // The old list is emptied and then replaced by the delivered one, so each
                        // delivery shows only its own messages.
                        if (theClass.dataList != null) {
                            theClass.dataList.clear();
                        }

                        ArrayList<SysMessageInfo> tempData = (ArrayList<SysMessageInfo>) msg.obj;
                        theClass.dataList = tempData;

                        if (theClass.dataList != null) {
                            // The adapter is made around the first list delivered and is fed later
                            // lists through setData, keeping one adapter on the list view.
                            if (theClass.adapter == null) {
                                theClass.adapter = new SystemMsgListAdapter(theClass, theClass.dataList);
                                theClass.listView.setAdapter(theClass.adapter);
                            } else {
                                theClass.adapter.setData(theClass.dataList);

                                theClass.adapter.notifyDataSetChanged();
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Passes the message as a serializable extra under "entity", the key
     * SystemMsgDetailByWebActivity reads.
     */
    public void readItem(SysMessageInfo entity, ImageView unread_iv) {
        Intent intent = new Intent(getApplicationContext(), SystemMsgDetailByWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
