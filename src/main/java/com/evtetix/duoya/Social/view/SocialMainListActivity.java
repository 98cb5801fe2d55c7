/*
 * Shows the paged list of subjects under one community topic, with a header card for the topic and
 * a follow toggle. refresh() requests page 1 and loadMore() requests the next page from the same
 * endpoint, on a worker thread. Each merges the "sysCommunitySubjectsneibu" and
 * "sysCommunitySubjectszhengc" blocks of the response into one list and posts it to MyHandler. The
 * handler replaces or extends dataList and turns load-more on or off by comparing currPage with
 * totalPages. The sort popup changes findType_curr and re-runs refresh(), and needRefresh makes
 * onResume reload after the user returns from the detail or write screen.
 */
package com.evtetix.duoya.Social.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.SocialMainListAdapter;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysCommunityClass;
import com.evtetix.duoya.entity.SysCommunitySubject;
import com.evtetix.duoya.entity.SysCommunityTopic;
import com.evtetix.duoya.ui.activity.base.SocialBaseActivity;
import com.evtetix.lib.util.CToastUtil;
import com.evtetix.lib.util.CommStringUtil;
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
import com.welnevan.lib.util.ScreenUtil;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.popupwindows.CommPopWindow;
import com.welnevan.lib.view.refresh.fromX.XListView;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Expects the intent extras "topEntity" and "entity"; the header, every list request and the
 * follow request are built from them.
 */
public class SocialMainListActivity extends SocialBaseActivity implements BaseListViewUI {

    @ViewInject(R.id.listView)
    XListView listView;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    @ViewInject(R.id.icon_iv)
    ImageView icon_iv;

    @ViewInject(R.id.name_tv)
    TextView name_tv;

    @ViewInject(R.id.like_iv)
    ImageView like_iv;

    @ViewInject(R.id.t0_tv)
    TextView t0_tv;

    @ViewInject(R.id.t1_tv)
    TextView t1_tv;

    @ViewInject(R.id.t2_tv)
    TextView t2_tv;

    /**
     * Community class passed in as "topEntity". Its code goes to the write screen and its id goes
     * into the follow request.
     */
    SysCommunityClass topEntity;

    /**
     * Topic passed in as "entity". Its sctCode keys every list request, and sctExtend1 holds the
     * follow state, where empty or "0" means not followed.
     */
    SysCommunityTopic entity;

    /**
     * Values sent as the "findType" parameter, one per option in the sort popup: time, reply count
     * and the classical filter.
     */
    String findType_TIME = "0";
    String findType_reply = "1";
    String findType_classical = "2";
    /**
     * Starts in time order; refresh() also falls back to time order if this is empty.
     */
    String findType_curr = findType_TIME;

    /**
     * Created in onCreate before initComm(), because refresh() can fail at once and post a message
     * through it.
     */
    private MyHandler myHandler;

    /**
     * A null payload becomes an empty list, so the handler's cast and size() call always get a
     * list. Posting through the handler moves the result onto the thread that created it.
     */
    private void sendHandlerMsg(int what, Object obj) {
        if (obj == null) {
            obj = new ArrayList<SysCommunitySubject>();
        }
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        myHandler.sendMessage(msg);
    }

    /**
     * Holds the activity weakly so a pending message does not keep a finished screen alive; if the
     * activity is gone, the message is dropped.
     */
    static class MyHandler extends Handler {
        public static final int REFRESH_DATA = 0;// 刷新
        public static final int LOAD_MORE_DATA = 1;// 加载更多

        WeakReference<Activity> outerClass;

        MyHandler(Activity activity) {
            outerClass = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SocialMainListActivity theClass = (SocialMainListActivity) outerClass.get();
            if (null != theClass) {
                if (msg.what == REFRESH_DATA) {
                    // 刷新
                    theClass.listView.stopRefresh();
                    theClass.listView.stopLoadMore();
                    theClass.listView.setRefreshTime(theClass.getTime());

                    // The old list is emptied and then swapped for the posted list, so dataList
                    // becomes the very list built in the response callback.
                    theClass.dataList.clear();

                    theClass.dataList = (ArrayList<SysCommunitySubject>) msg.obj;

                    // The adapter is made on the first refresh message and is only re-fed after
                    // that.
                    if (theClass.adapter == null) {
                        theClass.adapter = new SocialMainListAdapter(theClass, theClass.dataList);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        theClass.adapter.setData(theClass.dataList);
                        theClass.adapter.notifyDataSetChanged();
                    }
                    // Hides the overlay that the empty-view retry shows.
                    theClass.loading_layout.setVisibility(View.GONE);
                } else if (msg.what == LOAD_MORE_DATA) {
                    // 加载更多
                    ArrayList<SysCommunitySubject> result = (ArrayList<SysCommunitySubject>) msg.obj;
                    // An empty page, which is what every load-more failure posts, leaves the shown
                    // rows unchanged.
                    if (result.size() > 0) {
                        theClass.dataList.addAll(result);
                        theClass.adapter.setData(theClass.dataList);
                        theClass.adapter.notifyDataSetChanged();
                    }
                }

                // Runs after both kinds of message. For example, a refresh gives currPage 1 with
                // totalPages 3, so loading stays on; after two more loaded pages currPage is 3 and
                // it turns off. A failed refresh sets both to 1, which turns it off.
                if (theClass.currPage >= theClass.totalPages) {
                    theClass.listView.setPullLoadEnable(false);
                    theClass.listView.setAutoLoadEnable(false);
                } else {
                    theClass.listView.setPullLoadEnable(true);
                    theClass.listView.setAutoLoadEnable(true);
                }
            }
        }
    }

    /**
     * Rows shown by the adapter. A refresh replaces the whole list and a load-more appends to it.
     */
    ArrayList<SysCommunitySubject> dataList = null;
    // 当前页数
    int currPage = 1;
    // 分页的页容量
    int pageSize = 30;
    // 总页数
    int totalPages = 0;

    /**
     * Built lazily by MyHandler on the first REFRESH_DATA message.
     */
    private SocialMainListAdapter adapter;

    /**
     * Opens the write screen for this class and topic. needRefresh makes the list reload when the
     * user comes back, so a new post shows up.
     */
    @Override
    public void titleRightEvent(View v) {
        Intent intent = new Intent(getApplicationContext(), SocialTieZiWriteActivity.class);
        intent.putExtra("sccCode", topEntity.getSccCode());
        intent.putExtra("sctCode", entity.getSctCode());
        intent.putExtra("from", SocialTieZiWriteActivity.FROM_LIST);
        startActivity(intent);

        needRefresh = true;
    }

    /**
     * Views must be injected before initComm() touches them, and the extras must be read before it
     * builds the header and sends the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_social_main_list, R.mipmap.back_btn, R.mipmap.edit_writing);
        ViewUtils.inject(this);

        title_left_iv.setVisibility(View.VISIBLE);
        title_left_iv.setVisibility(View.VISIBLE);

        dataList = new ArrayList<>();
        myHandler = new MyHandler(this);

        topEntity = (SysCommunityClass) getIntent().getSerializableExtra("topEntity");
        entity = (SysCommunityTopic) getIntent().getSerializableExtra("entity");

        initComm();
    }

    /**
     * needRefresh is set when the user leaves for the detail or write screen. The list view is
     * asked to refresh once, and then the flag is cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            listView.autoRefresh();
            needRefresh = false;
        }
    }

    /**
     * loadMoreHandler and refreshHandler keep the request in flight so that a newer request can
     * cancel it.
     */
    boolean needRefresh = false;
    HttpHandler loadMoreHandler = null;
    HttpHandler refreshHandler = null;

    /**
     * Wires pull-to-refresh and load-more to refresh() and loadMore(), fills the header, then
     * starts the first load.
     */
    @Override
    public void initComm() {

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);

        // 列表没有数据时的显示
        listView.setEmptyView(findViewById(R.id.no_data_layout));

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

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {

                    // The list position counts header rows, so they are subtracted to get the
                    // index into dataList.
                    int index = position - listView.getHeaderViewsCount();

                    if (dataList == null || dataList.size() == 0) {
                        return;
                    }

                    // A negative index means a header row was tapped.
                    if (index < 0) {
                        return;
                    }

                    // A tap past the last row, such as on the footer, throws here and is swallowed
                    // by the catch below.
                    SysCommunitySubject huatiEntity = dataList.get(index);

                    Intent intent = new Intent(getApplicationContext(), SocialTopicDetailActivity.class);
                    intent.putExtra("scsId", "" + huatiEntity.getScsId());
                    intent.putExtra("scsCode", huatiEntity.getScsCode());
                    intent.putExtra("scsTitle", huatiEntity.getScsTitle());
                    intent.putExtra("scsShareUrl", huatiEntity.getScsShareUrl());
                    intent.putExtra("scsUserHead", huatiEntity.getScsUserHead());
                    intent.putExtra("scsDescription", huatiEntity.getScsDescription());
                    intent.putExtra("scsUserCode", huatiEntity.getScsUserCode());
                    intent.putExtra("scsExtend5", huatiEntity.getScsExtend5());

                    startActivity(intent);
                    // Set so that onResume reloads the list when the detail screen closes.
                    needRefresh = true;
                } catch (Exception e) {

                }

            }
        });

        // The empty view works as a retry button: it shows the loading overlay, which MyHandler
        // hides again on the next refresh result.
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_layout.setVisibility(View.VISIBLE);
                refresh();
            }
        });

        setTopView(entity);

        refresh();
    }

    /**
     * Fills the header card from the topic. Missing title text falls back to "无", and the counters
     * fall back to 0.
     */
    private void setTopView(SysCommunityTopic entity) {
        // sctCover
        try {
            // An image that fails to load shows the default avatar; any exception from the load is
            // ignored.
            Picasso.with(this).load(entity.getSctCover()).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(icon_iv);
        } catch (Exception e) {

        }

        // sctTitle
        if (StringUtil.isNullOrNothing(entity.getSctTitle())) {
            name_tv.setText("无");
        } else {
            name_tv.setText(entity.getSctTitle());
        }
        // sctSubjectNum
        if (StringUtil.isNullOrNothing("" + entity.getSctSubjectNum())) {
            t0_tv.setText("话题数: 0");
        } else {
            t0_tv.setText("话题数: " + entity.getSctSubjectNum());
        }

        // sctReplyNum
        if (StringUtil.isNullOrNothing("" + entity.getSctReplyNum())) {
            t1_tv.setText("回复数: 0");
        } else {
            t1_tv.setText("回复数: " + entity.getSctReplyNum());
        }

        // sctUsersNum
        if (StringUtil.isNullOrNothing("" + entity.getSctUsersNum())) {
            t2_tv.setText("圈友数: 0");
        } else {
            t2_tv.setText("圈友数: " + entity.getSctUsersNum());
        }

        // 添加关注判断
        if (CommStringUtil.isNullOrNothing(entity.getSctExtend1())) {
            like_iv.setImageResource(R.mipmap.social_guanzhu_un);
        } else if (("0").equals(entity.getSctExtend1())) {
            like_iv.setImageResource(R.mipmap.social_guanzhu_un);
        } else {
            like_iv.setImageResource(R.mipmap.social_guanzhu_on);
        }


        like_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guanzhu();
            }
        });
    }

    /**
     * Fetches the page after currPage. For example, with currPage 1 it sends page "2" and rows
     * "30". currPage goes up only when a non-empty page arrives.
     */
    public void loadMore() {
        String netInfo = NetUtil.isConnected(getApplicationContext());
        // NetUtil returns "OK" when connected; anything else is a message shown to the user.
        if (!netInfo.equalsIgnoreCase("OK")) {// 网络异常
            ToastUtil.showToast(getApplicationContext(), netInfo);
            onLoadMoreFailure();
            return;
        }

        // Each early exit posts an empty LOAD_MORE_DATA message, so the handler still re-checks
        // the paging state.
        if (entity == null || CommStringUtil.isNullOrNothing(entity.getSctCode())) {
            onLoadMoreFailure();
            return;
        } else if (CommStringUtil.isNullOrNothing(MainApplication.currUserCode)) {
            onLoadMoreFailure();
            return;
        }

        // Unlike refresh(), a missing sort type stops the load instead of falling back to time
        // order.
        if (CommStringUtil.isNullOrNothing(findType_curr)) {
            onLoadMoreFailure();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();

                params.addBodyParameter("userCode", MainApplication.currUserCode);
                params.addBodyParameter("sctCode", entity.getSctCode());
                params.addBodyParameter("findType", findType_curr);

                // 加载更多的页码，从当前页码+1开始
                params.addBodyParameter("page", "" + (currPage + 1));
                params.addBodyParameter("rows", "" + pageSize);

                // Cancels an earlier load-more that is still running, so two pages cannot both be
                // appended.
                if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                    loadMoreHandler.cancel();
                }

                loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/subjectLists.json", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // Anything other than a valid JSON object body counts as a failure.
                        if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {

                        } else {
                            onLoadMoreFailure();// 异常
                            return;
                        }

                        try {
                            JSONObject responseResult = JSON.parseObject(responseInfo.result);

                            // The response carries two blocks, each with a "content" array. The
                            // first block's rows are shown first and the second block's rows are
                            // appended after them.
                            String resultNei = responseResult.getString("sysCommunitySubjectsneibu");
                            String resultZheng = responseResult.getString("sysCommunitySubjectszhengc");

                            // A block that cannot be parsed is treated as absent and adds no rows.
                            JSONObject jsonObjectNei = null;
                            try {
                                jsonObjectNei = JSON.parseObject(resultNei);
                            } catch (Exception e) {

                            }

                            JSONObject jsonObjectZheng = null;
                            try {
                                jsonObjectZheng = JSON.parseObject(resultZheng);
                            } catch (Exception e) {

                            }

                            ArrayList<SysCommunitySubject> nei = new ArrayList<>();
                            ArrayList<SysCommunitySubject> zheng = new ArrayList<>();

                            if (jsonObjectNei != null) {
                                nei = (ArrayList<SysCommunitySubject>) JSON.parseArray(jsonObjectNei.getString("content"), SysCommunitySubject.class);
                            }

                            if (jsonObjectZheng != null) {
                                zheng = (ArrayList<SysCommunitySubject>) JSON.parseArray(jsonObjectZheng.getString("content"), SysCommunitySubject.class);
                            }

                            // parseArray can yield null when "content" is missing, so both lists
                            // are normalised before merging.
                            if (nei == null) {
                                nei = new ArrayList<>();
                            }

                            if (zheng == null) {
                                zheng = new ArrayList<>();
                            }

                            nei.addAll(zheng);

                            // An empty merged page counts as a failure and leaves currPage
                            // unchanged, so the same page is asked for again next time.
                            if (nei == null || nei.size() == 0) {
                                onLoadMoreFailure();
                                return;
                            }

                            // currPage is advanced before posting, so the handler compares the new
                            // page number with totalPages.
                            currPage ++;

                            sendHandlerMsg(MyHandler.LOAD_MORE_DATA, nei);
                        } catch (Exception e) {
                            onLoadMoreFailure();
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
     * Posts no rows; the handler keeps the current list and only recomputes whether more pages can
     * load.
     */
    private void onLoadMoreFailure() {

        sendHandlerMsg(MyHandler.LOAD_MORE_DATA, new ArrayList<SysCommunitySubject>());
    }

    /**
     * Resets paging and requests page 1 with the current sort. It cancels any running refresh or
     * load-more first, so a stale page cannot land after the reset.
     */
    private void refresh() {

        String netInfo = NetUtil.isConnected(getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {// 网络异常
            ToastUtil.showToast(getApplicationContext(), netInfo);

            onRefreshFailure();

            return;
        }

        if (entity == null || CommStringUtil.isNullOrNothing(entity.getSctCode())) {
            onRefreshFailure();
            return;
        } else if (CommStringUtil.isNullOrNothing(MainApplication.currUserCode)) {
            onRefreshFailure();
            return;
        }

        if (CommStringUtil.isNullOrNothing(findType_curr)) {
            findType_curr = findType_TIME;
        }

        // Set to 0 so the request below asks for page "1"; it becomes 1 once a non-empty result
        // arrives.
        currPage = 0;


        RequestParams params = new RequestParams();

        params.addBodyParameter("userCode", MainApplication.currUserCode);
        params.addBodyParameter("sctCode", entity.getSctCode());
        params.addBodyParameter("findType", findType_curr);

        params.addBodyParameter("page", "" + (currPage + 1));
        params.addBodyParameter("rows", "" + pageSize);

        if (refreshHandler != null && !refreshHandler.isCancelled()) {
            refreshHandler.cancel();
        }
        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
            loadMoreHandler.cancel();
        }

        refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/subjectLists.json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

            if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {

            } else {
                onRefreshFailure();// 异常
                return;
            }

                try {
                    JSONObject responseResult = JSON.parseObject(responseInfo.result);

                    String resultNei = responseResult.getString("sysCommunitySubjectsneibu");
                    String resultZheng = responseResult.getString("sysCommunitySubjectszhengc");

                    JSONObject jsonObjectNei = null;
                    try {
                        jsonObjectNei = JSON.parseObject(resultNei);
                    } catch (Exception e) {

                    }

                    JSONObject jsonObjectZheng = null;
                    try {
                        jsonObjectZheng = JSON.parseObject(resultZheng);
                    } catch (Exception e) {

                    }

                    ArrayList<SysCommunitySubject> nei = new ArrayList<>();
                    ArrayList<SysCommunitySubject> zheng = new ArrayList<>();

                    if (jsonObjectNei != null) {
                        nei = (ArrayList<SysCommunitySubject>) JSON.parseArray(jsonObjectNei.getString("content"), SysCommunitySubject.class);
                    }

                    if (jsonObjectZheng != null) {
                        zheng = (ArrayList<SysCommunitySubject>) JSON.parseArray(jsonObjectZheng.getString("content"), SysCommunitySubject.class);
                    }

                    if (nei == null) {
                        nei = new ArrayList<>();
                    }

                    if (zheng == null) {
                        zheng = new ArrayList<>();
                    }

                    nei.addAll(zheng);

                    if (nei == null || nei.size() == 0) {
                        onRefreshFailure();
                        return;
                    }

                    currPage ++;
                    // totalPages comes from the second block. If that block is absent, it equals
                    // currPage (1), which turns load-more off. For example, a block reporting 4
                    // lets three more pages load.
                    totalPages = jsonObjectZheng != null ? jsonObjectZheng.getIntValue("totalPages") : currPage;

                    sendHandlerMsg(MyHandler.REFRESH_DATA, nei);
                } catch (Exception e) {
                    onRefreshFailure();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                onRefreshFailure();
            }
        });
    }

    /**
     * Both counters are set to 1 so the handler turns load-more off. The posted empty list clears
     * the rows, which leaves the empty view showing.
     */
    private void onRefreshFailure() {
        totalPages = 1;
        currPage = 1;
        sendHandlerMsg(MyHandler.REFRESH_DATA, new ArrayList<SysCommunitySubject>());
    }


    @Override
    public void refreshView(RequestResult result) {

    }

    @Override
    public void loadMoreView(RequestResult result) {

    }

    @Override
    public void showToastTip(String msg) {

    }

    @Override
    public void hasMore(boolean hasMore) {

    }

    @Override
    public void showLoadingView(boolean isShow) {

    }

    //点击标题一级显示顺序
    @Override
    public void titleCenterEvent(View v) {
        title_center_iv.setImageResource(R.mipmap.social_time_hide);
        showMore(v);
    }

    //显示排序方式弹窗
    private void showMore(View v) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_window_social_order_list, null);

        TextView order_time_tv = (TextView) contentView.findViewById(R.id.order_time_tv);

        TextView order_replay_tv = (TextView) contentView.findViewById(R.id.order_replay_tv);

        TextView order_classical_tv = (TextView) contentView.findViewById(R.id.order_classical_tv);


        // The popup is 150 by 160 dp, converted to pixels for this screen.
        int w = ScreenUtil.dip2px(getApplicationContext(), 150);
        int h = ScreenUtil.dip2px(getApplicationContext(), 160);

        final CommPopWindow popupWindow = new CommPopWindow(this, contentView, w, h);

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // Centers the popup under the title. For example, a 300 px title and a 450 px popup give
        // 150 - 225 = -75, so it shifts 75 px left.
        int popW = v.getWidth() / 2 - w / 2;
        // 显示PopupWindow
        popupWindow.showAsDropDown(v, popW, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
                // 关闭时恢复标题箭头图标
                title_center_iv.setImageResource(R.mipmap.social_time_show);
            }
        });

        //时间排序
        order_time_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Each option closes the popup, stores its sort type, relabels the title and
                // reloads from page 1.
                findType_curr = findType_TIME;
                title_center_tv.setText("时间排序");
                refresh();
            }
        });

        //回复量排序
        order_replay_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                findType_curr = findType_reply;
                title_center_tv.setText("回复量排序");
                refresh();
            }
        });

        //精华帖
        order_classical_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                findType_curr = findType_classical;
                title_center_tv.setText("精华");
                refresh();
            }
        });

    }

    /**
     * Toggles following of the topic. It sends the current state as isCancel and then shows
     * whatever state the server returns.
     */
    private void guanzhu() {
        String netInfo = NetUtil.isConnected(getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {// 网络异常
            ToastUtil.showToast(getApplicationContext(), netInfo);
            return;
        }

        if (entity == null) {
            return;
        }

        RequestParams params = null;
        try {
            // An exception while reading the current user or the class throws out of this block,
            // which leaves params null and stops the request.
            String sauUserId = "" + MainApplication.currUser.getSuiId();
            String sauUserCode = MainApplication.currUser.getSuiCode();
            String sauUserName = MainApplication.currUser.getSuiNickname();
            String sauCommunityTopId = "" + entity.getSctId();
            String sauCommunityClassId = "" + topEntity.getSccId();
            // "1" when the current user has a head image, otherwise "0".
            String isPohoto = CommStringUtil.isNullOrNothing(MainApplication.currUser.getSuiHead()) ? "0" : "1";
            // Empty or "0" sends "0"; any other stored value is sent unchanged.
            String isCancel = CommStringUtil.isNullOrNothing(entity.getSctExtend1()) ? "0" : ("0".equals(entity.getSctExtend1()) ? "0" : entity.getSctExtend1());

            params = new RequestParams();
            params.addBodyParameter("isCancel", isCancel);
            params.addBodyParameter("sauUserId", sauUserId);
            params.addBodyParameter("sauUserCode", sauUserCode);
            params.addBodyParameter("sauUserName", sauUserName);
            params.addBodyParameter("sauCommunityTopId", sauCommunityTopId);
            params.addBodyParameter("sauCommunityClassId", sauCommunityClassId);
            params.addBodyParameter("isPohoto", isPohoto);
        } catch (Exception e) {
            params = null;
        }
        if (params == null) {
            return;
        }

        new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/attention.json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject finishPageInfo = JSON.parseObject(responseInfo.result);
                    // The server's isCancel decides the new state: 0 shows not-followed and stores
                    // "0", and any other value shows followed and stores "1". A missing field
                    // reads as 0.
                    int isCancel = finishPageInfo.getIntValue("isCancel");
                    if (isCancel == 0) {
                        like_iv.setImageResource(R.mipmap.social_guanzhu_un);
                        entity.setSctExtend1("0");
                    } else {
                        like_iv.setImageResource(R.mipmap.social_guanzhu_on);
                        entity.setSctExtend1("1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                // Shows the failure message passed to the callback.
                CToastUtil.showShort(msg);
            }
        });

    }

}
