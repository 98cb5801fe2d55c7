/*
 * Shows one forum topic and its replies in a pull-to-refresh list, and lets the user favorite,
 * share, reply to, report, or play media from it. refresh() and loadMore() each start a thread
 * that posts a paged request to the reply-list endpoint with the current filter (all replies or
 * host only) and the current sort order. Results travel back as Messages to MyHandler, which
 * replaces or appends dataList, feeds the adapter, and turns pull-load on only while currPage is
 * below totalPages. The topic's identity and favorite state arrive as Intent extras in onCreate
 * and must be read before initComm, because setTopView and every request use them. needRefresh
 * gates the reload in onResume, so the first resume and any return from the reply screen fetch
 * page one again.
 */
package com.evtetix.duoya.Social.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.SocialTopicReplayListAdapter;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysSubjectReply;
import com.evtetix.duoya.entity.VideoEntity;
import com.evtetix.duoya.ui.activity.base.SocialBaseActivity;
import com.evtetix.lib.util.CToastUtil;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.HToastUtil;
import com.evtetix.lib.util.NetUtil;
import com.welnevan.lib.util.ToastUtil;
import com.evtetix.lib.view.dialogs.DialogUtils;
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
import com.welnevan.lib.util.ScreenUtil;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.popupwindows.CommPopWindow;
import com.welnevan.lib.view.refresh.fromX.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 帖子详情
 */

public class SocialTopicDetailActivity extends SocialBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.top_title)
    TextView top_title;//主题标题

    @ViewInject(R.id.listView)
    XListView listView;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout; //没有数据时候的提示界面

    /**
     * Delivers parsed pages from the request threads to the main thread; it is created in
     * onCreate, which runs on the main thread, so its messages are handled there.
     */
    private MyHandler myHandler;

    @ViewInject(R.id.favorite_iv)
    ImageView favorite_iv;

    @ViewInject(R.id.favorite_tv)
    TextView favorite_tv;

    // 页面底部，更多操作
    @ViewInject(R.id.more_operation_layout)
    LinearLayout more_operation_layout;

    // 列表显示数据
    private SocialTopicReplayListAdapter adapter;

    // 当前查询条件是全部还是，只看楼主
    String findType_All = "0";
    String findType_Only_host = "1";
    /**
     * Sent as findType with every page request; showMore switches it between the all and host-only
     * values and then refreshes.
     */
    String findType_curr = findType_All;

    // 排序条件
    String orderType_up = "0";
    String orderType_down = "1";
    /**
     * Sent as orderType; titleRightEvent toggles it between the two values and swaps the right
     * title icon to match.
     */
    String orderType = orderType_up;

    /**
     * Backing list for the adapter; MyHandler replaces it on refresh and appends to it on
     * load-more.
     */
    ArrayList<SysSubjectReply> dataList = null;
    /**
     * Number of the last page loaded successfully. refresh sets it to 0 before requesting page 1,
     * and each non-empty page increments it, so loadMore asks for currPage + 1.
     */
    int currPage = 1;
    /**
     * Page count reported by the server with each non-empty page; MyHandler compares it with
     * currPage to decide whether pull-load stays on.
     */
    int totalPages = 0;
    String pageSize = "30";

    /**
     * True until the first onResume, and set again by replay so that returning from the reply
     * screen reloads the list.
     */
    boolean needRefresh = true;

    /**
     * Topic fields copied from the launching Intent in onCreate; any of them is null when its
     * extra is absent.
     */
    String scsId = "";
    String scsCode = "";
    String scsTitle = "";
    String scsShareUrl = "";
    String scsUserHead = "";
    String scsDescription = "";
    String scsUserCode = "";

    /**
     * Only the exact value "0" counts as not favorited; null, empty or any other value is shown
     * and handled as favorited. favorite() flips it between "0" and "1" after a successful toggle.
     */
    String scsExtend5 = "0";// 收藏判断标准：0：未收藏；1：已收藏

    /**
     * Handles of the last list requests, kept so a newer request can cancel an older one before
     * its result arrives.
     */
    HttpHandler loadMoreHandler = null;
    HttpHandler refreshHandler = null;
    /**
     * Reused for the click counter; addClickNum decides from its state whether a new request goes
     * out.
     */
    HttpHandler addClickNumHandler = null;

    /**
     * Host post parsed from the refresh response; it is placed at index 0 of the list and passed
     * to the reply screen by the reply button. It keeps its old value when a later refresh
     * response has no host post.
     */
    SysSubjectReply hostReplayEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_social_topic_detail, R.mipmap.back_btn, R.mipmap.social_tiezi_detail_order_up);

        // Binds the @ViewInject fields and the @OnClick handler; this must run before any of those
        // views is touched.
        ViewUtils.inject(this);

        title_left_iv.setVisibility(View.VISIBLE);
        title_left_iv.setVisibility(View.VISIBLE);

        dataList = new ArrayList<>();
        myHandler = new MyHandler(this);

        // If reading the extras throws, the screen is closed, but initComm below is still called
        // in this same pass.
        try {
            Intent intent = getIntent();
            scsId = intent.getStringExtra("scsId");
            scsCode = intent.getStringExtra("scsCode");
            scsTitle = intent.getStringExtra("scsTitle");
            scsShareUrl = intent.getStringExtra("scsShareUrl");
            scsUserHead = intent.getStringExtra("scsUserHead");

            scsDescription = intent.getStringExtra("scsDescription");
            scsUserCode = intent.getStringExtra("scsUserCode");

            scsExtend5 = intent.getStringExtra("scsExtend5");
        } catch (Exception e) {
            finish();
        }

        // Configures the list and fills the header from the extras just read, so it has to come
        // after them.
        initComm();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The initial load happens here rather than in onCreate, and clearing the flag stops
        // ordinary resumes from fetching again.
        if (needRefresh) {
            refresh();
            needRefresh = false;
        }
    }

    @Override
    public void initComm() {
        listView.setPullRefreshEnable(true);
        // Pull-load starts disabled; MyHandler switches it on only once a page shows that more
        // pages remain.
        listView.setPullLoadEnable(false); // 禁用底部加载
        listView.setAutoLoadEnable(false);
        listView.setDivider(null);

        // 设置空布局
        listView.setEmptyView(findViewById(R.id.no_data_layout));

        // Pull-down calls refresh for page one; pull-up or auto-load calls loadMore for the next
        // page.
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        // Tapping the empty-state prompt shows the loading overlay again; MyHandler hides it when
        // any result comes back, including a failure.
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_layout.setVisibility(View.VISIBLE);
                refresh();
            }
        });

        setTopView();
    }

    /**
     * Fills the header title, falling back to a placeholder, and draws the favorite button from
     * scsExtend5 using the same rule favorite() uses to choose add or remove.
     */
    private void setTopView() {
        if (!StringUtil.isNullOrNothing(scsTitle)) {
            top_title.setText(scsTitle);
        } else {
            top_title.setText("无");
        }

        if (!CommStringUtil.isNullOrNothing(scsExtend5) && "0".equals(scsExtend5)) {
            favorite_iv.setImageResource(R.mipmap.favorite_iv_icon_un);
            favorite_tv.setText("收藏");
            favorite_tv.setTextColor(getResources().getColor(R.color.list_item_1));
        } else {
            favorite_iv.setImageResource(R.mipmap.favorite_iv_icon_on);
            favorite_tv.setText("已收藏");
            favorite_tv.setTextColor(getResources().getColor(R.color.app_bg_color));
        }

    }

    /**
     * Handles the three bottom-bar buttons, bound through the xUtils annotation.
     */
    @OnClick({R.id.favorite_layout, R.id.share_layout, R.id.replay_layout})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorite_layout:
                favorite();
                break;
            case R.id.share_layout:
                try {
                    // Sharing needs both a title and a share path; the path is appended to
                    // Url.HOST to form the page address, and any exception from the share call is
                    // swallowed.
                    if (!CommStringUtil.isNullOrNothing(scsTitle) && !CommStringUtil.isNullOrNothing(scsShareUrl)) {
                        MainActivity.shareWeb(SocialTopicDetailActivity.this, scsTitle, scsUserHead, scsDescription, Url.HOST + scsShareUrl);
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.replay_layout:
                // The bottom reply button answers the topic itself, passing the host post from the
                // last refresh, which is null until a refresh has returned one.
                replay(true, hostReplayEntity);
                break;
        }

    }

    /**
     * 加载更多
     */
    public void loadMore() {
        // NetUtil returns "OK" when connected and otherwise a message that is shown as the toast;
        // a failure result still goes to MyHandler so the footer stops spinning.
        String netInfo = NetUtil.isConnected(getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
            onLoadMoreFailure();
            return;
        }

        // The request is built and sent off the main thread, and its result reaches the UI only
        // through sendHandlerMsg.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CommStringUtil.isNullOrNothing(scsCode)) {
                    onLoadMoreFailure();
                    return;
                }

                RequestParams params = new RequestParams();
                params.addBodyParameter("scsCode", scsCode);
                params.addBodyParameter("findType", findType_curr);
                params.addBodyParameter("orderType", orderType);
                // Asks for the page after the last one loaded, for example page 3 when currPage is
                // 2.
                params.addBodyParameter("page", "" + (currPage + 1));
                params.addBodyParameter("rows", pageSize);

                // Cancels an earlier load-more still in flight so that two responses cannot both
                // append.
                if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                    loadMoreHandler.cancel();
                }
                loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/replyLists.json", params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if (responseInfo == null || responseInfo.result == null)
                                    onLoadMoreFailure();
                                else if (!JSON.isValidObject(responseInfo.result))
                                    onLoadMoreFailure();
                                else {
                                    ArrayList<SysSubjectReply> tempData = new ArrayList<>();
                                    try {
                                        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                        try {
                                            // A missing or unparsable replies array leaves
                                            // tempData empty, which is treated as having no more
                                            // data.
                                            String repliesJson = jsonObject.getString("sysSubjectReplies");
                                            if (!CommStringUtil.isNullOrNothing(repliesJson)) {
                                                tempData = (ArrayList<SysSubjectReply>) JSON.parseArray(repliesJson, SysSubjectReply.class);
                                            }
                                        } catch (Exception e) {
                                        }
                                        if (tempData == null) {
                                            tempData = new ArrayList<>();
                                        }
                                        // An empty page is reported as a failure, which appends
                                        // nothing and leaves currPage and totalPages unchanged.
                                        if (tempData.size() == 0) {
                                            onLoadMoreFailure();
                                        } else {
                                            // currPage advances only after a page with rows
                                            // arrives, so a failed page is requested again on the
                                            // next pull.
                                            currPage++;
                                            totalPages = jsonObject.getIntValue("totalPages");
                                            sendHandlerMsg(MyHandler.LOAD_MORE_DATA, tempData);
                                        }
                                    } catch (Exception e) {
                                        onLoadMoreFailure();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                onLoadMoreFailure();
                            }
                        });

            }
        }).start();
    }

    /**
     * Sends an empty list under LOAD_MORE_DATA; MyHandler then only stops the footer and
     * re-evaluates pull-load.
     */
    private void onLoadMoreFailure() {
        sendHandlerMsg(MyHandler.LOAD_MORE_DATA, null);
    }

    /**
     * 刷新列表
     */
    private void refresh() {
        // Offline, the list is emptied through onRefreshFailure after the toast.
        String netInfo = NetUtil.isConnected(getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
            onRefreshFailure();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CommStringUtil.isNullOrNothing(scsCode)) {
                    onRefreshFailure();
                    return;
                }

                // Resets paging so the request below asks for page 1, and a success leaves
                // currPage at 1.
                currPage = 0;

                RequestParams params = new RequestParams();
                params.addBodyParameter("scsCode", scsCode);
                params.addBodyParameter("findType", findType_curr);
                params.addBodyParameter("orderType", orderType);
                params.addBodyParameter("page", "" + (currPage + 1));
                params.addBodyParameter("rows", pageSize);

                // Cancels both the previous refresh and any pending load-more, so a late page from
                // an old order or filter is not appended to the new list.
                if (refreshHandler != null && !refreshHandler.isCancelled()) {
                    refreshHandler.cancel();
                }
                if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                    loadMoreHandler.cancel();
                }
                refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/replyLists.json", params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if (responseInfo == null || responseInfo.result == null)
                                    onRefreshFailure();
                                else if (!JSON.isValidObject(responseInfo.result))
                                    onRefreshFailure();
                                else {
                                    ArrayList<SysSubjectReply> tempData = new ArrayList<>();
                                    try {
                                        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                        // The host post and the replies are parsed in separate try
                                        // blocks, so a failure in one still lets the other be
                                        // shown.
                                        String hostReplyJson = jsonObject.getString("sysSubjectReply");
                                        try {
                                            if (!CommStringUtil.isNullOrNothing(hostReplyJson)) {
                                                hostReplayEntity = JSON.parseObject(hostReplyJson, SysSubjectReply.class);
                                            }
                                        } catch (Exception e) {
                                        }
                                        try {
                                            String repliesJson = jsonObject.getString("sysSubjectReplies");
                                            if (!CommStringUtil.isNullOrNothing(repliesJson)) {
                                                tempData = (ArrayList<SysSubjectReply>) JSON.parseArray(repliesJson, SysSubjectReply.class);
                                            }
                                        } catch (Exception e) {
                                        }
                                        if (tempData == null) {
                                            tempData = new ArrayList<>();
                                        }

                                        // Puts the host post first; report() treats position 0 as
                                        // the topic rather than a reply.
                                        if (hostReplayEntity != null) {
                                            tempData.add(0, hostReplayEntity);
                                        }
                                        // With neither a host post nor replies, the result counts
                                        // as a failure and the list is emptied.
                                        if (tempData.size() == 0) {
                                            onRefreshFailure();
                                        } else {
                                            currPage++;
                                            // Example: if totalPages is 3 after page 1, currPage
                                            // is 1 and still below it, so MyHandler turns
                                            // pull-load on.
                                            totalPages = jsonObject.getIntValue("totalPages");
                                            sendHandlerMsg(MyHandler.REFRESH_DATA, tempData);
                                        }
                                    } catch (Exception e) {
                                        onRefreshFailure();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                onRefreshFailure();
                            }
                        });
            }
        }).start();
    }

    /**
     * Used for being offline, a missing scsCode, bad JSON, an empty result and HTTP failure alike;
     * in each case the list is cleared.
     */
    private void onRefreshFailure() {
        totalPages = 1;// 刷新失败后使得前面的判断条件：“if(currPage>=totalPages)”成立
        currPage = 1;
        sendHandlerMsg(MyHandler.REFRESH_DATA, null);
    }

    /**
     * Wraps a page in a Message for MyHandler, substituting an empty list for null so the handler
     * always receives a list.
     */
    private void sendHandlerMsg(int msgType, Object obj) {
        if (obj == null) {
            obj = new ArrayList<SysSubjectReply>();
        }
        Message msg = new Message();
        msg.what = msgType;
        msg.obj = obj;
        myHandler.sendMessage(msg);
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep a closed
     * activity alive; messages that arrive after the activity is collected are dropped.
     */
    static class MyHandler extends Handler {
        public static final int REFRESH_DATA = 0;
        public static final int LOAD_MORE_DATA = 1;
        WeakReference<Activity> outerClass;

        MyHandler(Activity activity) {
            outerClass = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SocialTopicDetailActivity theClass = (SocialTopicDetailActivity) outerClass.get();
            if (theClass != null) {
                // A refresh stops both the header and footer animations, stamps the refresh time
                // and replaces the whole list.
                if (msg.what == REFRESH_DATA) {
                    theClass.listView.stopRefresh();
                    theClass.listView.stopLoadMore();
                    theClass.listView.setRefreshTime(theClass.getTime());
                    theClass.dataList.clear();
                    theClass.dataList = (ArrayList<SysSubjectReply>) msg.obj;

                    // 防止数据为空
                    if (theClass.dataList == null) {
                        theClass.dataList = new ArrayList<>();
                    }

                    // The adapter is created on the first refresh result and reused afterwards
                    // with the new list.
                    if (theClass.adapter == null) {
                        theClass.adapter = new SocialTopicReplayListAdapter(theClass, theClass.dataList);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        theClass.adapter.setData(theClass.dataList);
                        theClass.adapter.notifyDataSetChanged();
                    }

                } else if (msg.what == LOAD_MORE_DATA) {
                    // Load-more keeps the existing rows and appends the new page after them.
                    theClass.listView.stopLoadMore();
                    if (msg.obj != null) {
                        theClass.dataList.addAll((ArrayList<SysSubjectReply>) msg.obj);
                    }

                    theClass.adapter.setData(theClass.dataList);
                    theClass.adapter.notifyDataSetChanged();
                }

                // Every result, success or failure, hides the loading overlay.
                theClass.loading_layout.setVisibility(View.GONE);

                // Example: currPage 2 with totalPages 3 keeps pull-load on; after page 3 loads, 3
                // >= 3 turns it off.
                if (theClass.currPage >= theClass.totalPages) {
                    // 加载完毕，禁用PullLoad
                    theClass.listView.setPullLoadEnable(false);
                    theClass.listView.setAutoLoadEnable(false);
                } else {
                    // 还有更多，开启PullLoad
                    theClass.listView.setPullLoadEnable(true);
                    theClass.listView.setAutoLoadEnable(true);
                }
            }
        }
    }

    @Override
    public void titleCenterEvent(View v) {
        // Swaps the title arrow to its open state; the popup's dismiss listener swaps it back.
        title_center_iv.setImageResource(R.mipmap.social_time_hide);
        showMore(v);
    }

    @Override
    public void titleRightEvent(View v) {
        // Each tap flips between the two sort values, updates the icon and reloads from page one.
        if (orderType.equals(orderType_up)) {
            orderType = orderType_down;
            title_right_iv.setImageResource(R.mipmap.social_tiezi_detail_order_down);
        } else {
            orderType = orderType_up;
            title_right_iv.setImageResource(R.mipmap.social_tiezi_detail_order_up);
        }

        refresh();
    }

    /**
     * 显示更多选项（目前是选择显示全部回复还是只看楼主选项）
     *
     * @param v
     */
    private void showMore(View v) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_window_social_topic_detail_order_list, null);
        TextView order_all_tv = (TextView) contentView.findViewById(R.id.order_all_tv);
        TextView order_only_tv = (TextView) contentView.findViewById(R.id.order_only_tv);
        // The popup is 150 by 120 dp, converted to pixels for the current screen.
        int w = ScreenUtil.dip2px(getApplicationContext(), 150F);
        int h = ScreenUtil.dip2px(getApplicationContext(), 120F);

        // 设置PopupWindow
        final CommPopWindow popupWindow = new CommPopWindow(SocialTopicDetailActivity.this, contentView, w, h);
        // 获取v在屏幕上的位置，并放入数组中
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // 相对于view的某个控件来显示
        int popW = v.getWidth() / 2 - w / 2;
        // The offset centres the popup under the anchor: an anchor 300 px wide and a popup 450 px
        // wide give 150 - 225 = -75.
        popupWindow.showAsDropDown(v, popW, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                title_center_iv.setImageResource(R.mipmap.social_time_show);
            }
        });

        // 事件绑定
        order_all_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Changing the filter reloads from page one, and the title text shows which filter
                // is active.
                findType_curr = findType_All;
                title_center_tv.setText(getResources().getString(
                        R.string.social_topic_detail_class0));
                refresh();
            }
        });

        order_only_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                findType_curr = findType_Only_host;
                title_center_tv.setText(getResources().getString(
                        R.string.social_topic_detail_class1));
                refresh();
            }
        });
    }

    /**
     * 帖子收藏
     */
    private void favorite() {
        // Without a connection, only the toast is shown and nothing else changes.
        String netInfo = NetUtil.isConnected(getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
            return;
        }

        RequestParams params = null;
        try {
            // Reads the signed-in user's code; any exception while building the parameters drops
            // the request without a message.
            String suiCode = MainApplication.currUser.getSuiCode();

            // Chooses the server action from the current state: "1" (add) only when scsExtend5 is
            // exactly "0", and "2" (remove) for every other value.
            String addType = "2";
            if (CommStringUtil.isNullOrNothing(scsExtend5)) {
                addType = "2";
            } else if ("0".equals(scsExtend5)) {
                addType = "1";
            } else {
                addType = "2";
            }

            params = new RequestParams();
            params.addBodyParameter("suiCode", suiCode);
            params.addBodyParameter("scsId", scsId);
            params.addBodyParameter("addType", addType); // 1:收藏，2：取消收藏
        } catch (Exception ex) {
            params = null;
        }

        if (params != null) {
            new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/tzFavorite.json", params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // A null body or one that cannot be parsed ends the callback with no
                        // change to the UI.
                        if (responseInfo == null || responseInfo.result == null) {
                            return;
                        } else if (JSON.parseObject(responseInfo.result) == null) {
                            // 数据异常
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        // A missing flag unboxes null and throws, which the empty catch absorbs,
                        // so the button stays as it was.
                        boolean flag = JSON.parseObject(responseInfo.result).getBoolean("flag");
                        if (flag) {
                            // On success the button and scsExtend5 flip to the opposite state, so
                            // the next tap sends the reverse action.
                            if (!CommStringUtil.isNullOrNothing(scsExtend5) && "0".equals(scsExtend5)) {
                                favorite_iv.setImageResource(R.mipmap.favorite_iv_icon_on);
                                favorite_tv.setText("已收藏");
                                favorite_tv.setTextColor(getResources().getColor(R.color.app_bg_color));
                                HToastUtil.showShort("收藏成功");
                                scsExtend5 = "1";
                            } else {
                                favorite_iv.setImageResource(R.mipmap.favorite_iv_icon_un);
                                favorite_tv.setText("收藏");
                                favorite_tv.setTextColor(getResources().getColor(R.color.list_item_1));
                                HToastUtil.showShort("取消收藏成功");
                                scsExtend5 = "0";
                            }

                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * 回复
     *
     * @param isFirstItem
     * @param subEntity
     */
    public void replay(boolean isFirstItem, SysSubjectReply subEntity) {

        // Opens the reply screen with the post being answered and the topic details; isFirstItem
        // tells it whether the target is the first item, and needRefresh makes onResume reload the
        // list on return.
        Intent intent = new Intent(getApplicationContext(), SocialTieZiReplayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("hostReplayEntity", subEntity);
        bundle.putString("scsCode", scsCode);
        bundle.putString("scsTitle", scsTitle);
        bundle.putString("scsUserCode", scsUserCode);

        bundle.putBoolean("isFirstItem", isFirstItem); // 当前Item是否为第一个
        intent.putExtras(bundle);
        // 返回这个页面，刷新
        needRefresh = true;
        startActivity(intent);
    }

    /**
     * 举报
     *
     * @param entity
     */
    public void report(final int position, final SysSubjectReply entity) {
        // The report is sent only after the user confirms in a two-button dialog; cancelling does
        // nothing.
        DialogUtils.create2Btn_tip_txt_Dialog(this, "提示", "确定提交当前举报吗？", new DialogUtils.DialogEventListener() {
            @Override
            public void isOkBtn(Object obj) {
                String saiResourceCode;
                String saiResourceType;
                // Position 0 holds the host post, so it reports the topic by its topic code as
                // type "1"; any other position reports that reply by its own code as type "2".
                if (position == 0) {
                    saiResourceCode = entity.getSsrScsCode();
                    saiResourceType = "1";
                } else {
                    saiResourceCode = entity.getSsrCode();
                    saiResourceType = "2";
                }

                MainActivity.report(saiResourceCode, saiResourceType);
                CToastUtil.showShort("举报成功");
            }

            @Override
            public void isCancelBtn(Object obj) {
            }
        }).show();
    }

    /**
     * 播放视频
     *
     * @param entity
     */
    public void playVideo(VideoEntity entity) {
        try {
            // An empty URL shows a toast; otherwise the URL is handed to the system as MP4 video,
            // and exceptions such as no app being able to open it are swallowed.
            if (CommStringUtil.isNullOrNothing(entity.getVideoUrl())) {
                CToastUtil.showShort("当前视频不可播放");
            } else {
                // 调手机内置的视频播放程序播放指定路径的视频
                Uri uri = Uri.parse(entity.getVideoUrl());
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setDataAndType(uri, "video/mp4");
                startActivity(it);

                // 添加点击数量(App点击数量加1)
                addClickNum(entity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 添加点击数量(App点击数量加1)
     *
     * @param entity
     */
    private void addClickNum(VideoEntity entity) {
        // Counting is skipped when offline. The first call creates and sends the request; after
        // that, a new one goes out only when the stored handler reports cancelled, and it
        // re-executes that handler with the new entity's code.
        if (NetUtil.isConnected().equals("OK")) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("ssrCode", entity.getSsrCode());

            if (addClickNumHandler == null) {
                addClickNumHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/clickNum.json", params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                            }
                        });
            } else if (addClickNumHandler.isCancelled()) {
                addClickNumHandler.execute(params);
            }
        }
    }

    /**
     * 播放音频
     *
     * @param entity
     */
    public void playVoice(SysSubjectReply entity) {
        try {
            // Takes the audio address from getScsImageAddr and opens it with the system player as
            // MP3; a null entity or empty address shows a toast instead, and a failure to start is
            // swallowed.
            if (entity == null || CommStringUtil.isNullOrNothing(entity.getScsImageAddr())) {
                CToastUtil.showShort("当前内容不可播放");
            } else {
                // 调手机内置的播放程序播放指定路径的音频
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setDataAndType(Uri.parse(entity.getScsImageAddr()), "audio/MP3");
                startActivity(it);
            }
        } catch (Exception e) {
        }
    }
}
