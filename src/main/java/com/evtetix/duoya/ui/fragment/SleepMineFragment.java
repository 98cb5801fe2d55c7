/*
 * Displays one paged list of story entries loaded from the server's acti/findStoryLib.json
 * endpoint, with pull-to-refresh, load-more at the list end and tap-to-play. doRefresh and
 * onLoadMore each start a thread that builds the POST parameters and hands an asynchronous request
 * to xUtils. The success callback parses the "sysStoryInfos" array and posts it to a MyHandler,
 * with what 0 to replace the list or 1 to append to it. The request callbacks and the handler
 * share the fields currPage, totalPages, storyList and adapter, and the two HttpHandler fields. A
 * refresh cancels both kinds of pending request and restarts from page 1, while a load-more
 * cancels only an earlier load-more.
 */
package com.evtetix.duoya.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.SleepLikeAdapter;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.music_story.v.SleepMainListActivity;
import com.evtetix.duoya.ui.activity.base.IBaseFragment;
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
import com.welnevan.lib.view.listview.refresh.v1.PullRefreshAndLoadMoreListView;
import com.welnevan.lib.view.listview.refresh.v1.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as its own refresh and load-more listener: the list view calls onRefresh and onLoadMore,
 * which run doRefresh and the paged request respectively.
 */
public class SleepMineFragment extends Fragment implements IBaseFragment, PullToRefreshListView.OnRefreshListener,
        PullRefreshAndLoadMoreListView.OnLoadMoreListener {

    /**
     * Injected by ViewUtils in onCreateView and looked up again by id in onViewCreated; both point
     * at the same view in the inflated layout.
     */
    @ViewInject(R.id.listView)
    private PullRefreshAndLoadMoreListView listView;

    /**
     * Tapping this layout shows the loading overlay and runs doRefresh again, giving the user a
     * manual retry.
     */
    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    /**
     * Loading overlay; the handler hides it after each result message, and doRefresh hides it when
     * there is no connection.
     */
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    /**
     * Created lazily by MyHandler on the first result after each onCreateView, which resets it to
     * null.
     */
    private SleepLikeAdapter adapter;
    /**
     * Set only when the host activity is a SleepMainListActivity; item clicks call doCreatePlay on
     * it inside a try that discards any exception.
     */
    SleepMainListActivity activity;

    /**
     * Replaced by the list from each refresh message and extended by each load-more message; the
     * adapter is handed the current list after every change.
     */
    ArrayList<SysStoryInfo> storyList = null;
    /**
     * Next page to request. A refresh sets it to 1 and each non-empty page response adds 1; for
     * example, after a successful refresh it is 2, so the first load-more asks for page 2.
     */
    int currPage = 1;
    /**
     * Page count from the last response's "pageCount". Starting at 0 means a load-more before any
     * successful refresh sees 1 > 0 and stops at once; with pageCount 3, pages 2 and 3 load, and
     * then currPage 4 ends paging.
     */
    int totalPages = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof SleepMainListActivity) {
            activity = (SleepMainListActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bath_music_like_list, container, false);
        ViewUtils.inject(this, view);

        // A fresh list and a null adapter on each view creation make the first result message
        // build a new adapter bound to the new list view.
        storyList = new ArrayList<>();
        adapter = null;
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);
        // The list shows no_data_layout whenever its adapter is empty, which is the state a failed
        // refresh leaves behind.
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // 避免越界
                try {
                    // List positions count the header views first, so those are subtracted to get
                    // a storyList index; with one header, position 3 maps to index 2, and the
                    // header itself gives -1, which the check skips.
                    i = i - listView.getHeaderViewsCount();
                    if (storyList != null && i >= 0) {
                        activity.doCreatePlay(storyList, i);
                    }
                } catch (Exception e) {

                }
            }
        });

        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });

        // Loads the first page as soon as the view exists.
        doRefresh();
    }

    /**
     * Handle to the refresh request in flight, kept so a later refresh can cancel it.
     */
    HttpHandler refreshHandler = null;

    private void doRefresh() {
        // Any result other than "OK" is shown as a toast message; the refresh indicator and
        // loading overlay are then cleared so the UI does not stay in a loading state.
        String result = NetUtil.isConnected(getActivity().getApplicationContext());
        if (!result.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getActivity().getApplicationContext(), result);
            listView.onRefreshComplete();
            loading_layout.setVisibility(View.GONE);
            return;
        } else {
            // 点击刷新
            Thread downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // A refresh always restarts paging from the first page.
                    currPage = 1; ////// page

                    RequestParams params = new RequestParams();
                    params.addBodyParameter("susUserCode", MainApplication.currUserCode);
                    params.addBodyParameter("susType", "1");
                    params.addBodyParameter("page", currPage + "");
                    // Page size is fixed at 20 rows per request.
                    params.addBodyParameter("rows", "20");

                    // Cancelling both a pending refresh and a pending load-more keeps a late
                    // response from an earlier request from arriving after this refresh's result.
                    if (refreshHandler != null && !refreshHandler.isCancelled()) {
                        refreshHandler.cancel();
                    }
                    if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                        loadMoreHandler.cancel();
                    }

                    refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/findStoryLib.json", params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // A missing body, or one that is not a JSON object, is handled the
                            // same way as a network error.
                            if (responseInfo == null || responseInfo.result == null
                                    || !JSON.isValidObject(responseInfo.result)) {
                                failure();
                                return;
                            }

                            //// 解析数据
                            String content = null;
                            JSONObject jsonObject;
                            try {
                                jsonObject = JSON.parseObject(responseInfo.result);
                                // "sysStoryInfos" is read as text holding the JSON array of
                                // stories; an exception while parsing falls back to failure.
                                content = jsonObject.getString("sysStoryInfos");
                            } catch (Exception e) {
                                failure();
                                return;
                            }

                            if (content == null || content.length() == 0) {
                                failure();
                                return;
                            }

                            /// 解析列表
                            final ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                            if (storyList != null && storyList.size() != 0) {

                                Message message = new Message();
                                message.what = 0;
                                message.obj = storyList;
                                // Each message gets a new MyHandler, which binds to the looper of
                                // the thread running this callback and holds the fragment only
                                // weakly.
                                new MyHandler(SleepMineFragment.this).sendMessage(message);

                                try {
                                    // currPage advances only after a non-empty page. getIntValue
                                    // reads "pageCount" as a number; if that throws, totalPages
                                    // falls back to 1.
                                    currPage++;
                                    totalPages = jsonObject.getIntValue("pageCount");
                                } catch (Exception e) {
                                    totalPages = 1;
                                }
                            } else {
                                failure();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            failure();
                        }

                        // Posts an empty list with what 0, so a failed refresh clears the shown
                        // stories and lets the empty view appear.
                        private void failure() {
                            Message message = new Message();
                            message.what = 0;
                            message.obj = new ArrayList<SysStoryInfo>();
                            new MyHandler(SleepMineFragment.this).sendMessage(message);
                        }
                    });


                }
            });
            downloadThread.start();
        }
    }

    /**
     * Called by the list's pull-to-refresh gesture.
     */
    @Override
    public void onRefresh() {
        // 刷新数据
        doRefresh();
    }

    /**
     * 加载更多
     */
    HttpHandler loadMoreHandler = null;

    @Override
    public void onLoadMore() {
        // Once currPage has passed totalPages there is nothing left to fetch, so the footer is
        // just closed.
        if (currPage > totalPages) {
            // 加载完毕
            listView.onLoadMoreComplete();
        } else {
            // 未完成，加载数据
            String result = NetUtil.isConnected(getActivity().getApplicationContext());
            if (!result.equalsIgnoreCase("OK")) {
                ToastUtil.showToast(getActivity().getApplicationContext(), result);
                listView.onLoadMoreComplete();
                return;
            } else {
                Thread downloadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        RequestParams params = new RequestParams();
                        params.addBodyParameter("susUserCode", MainApplication.currUserCode);
                        params.addBodyParameter("susType", "1");
                        // Requests the page that currPage points at, as advanced by the last
                        // successful response.
                        params.addBodyParameter("page", currPage + "");
                        params.addBodyParameter("rows", "20");

                        // Only an earlier load-more is cancelled here; a refresh in flight carries
                        // on.
                        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                            loadMoreHandler.cancel();
                        }
                        loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/findStoryLib.json", params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if (responseInfo == null || responseInfo.result == null
                                        || !JSON.isValidObject(responseInfo.result)) {
                                    failure();
                                    return;
                                }

                                //// 解析数据
                                String content = null;
                                JSONObject jsonObject;
                                try {
                                    jsonObject = JSON.parseObject(responseInfo.result);
                                    content = jsonObject.getString("sysStoryInfos");
                                } catch (Exception e) {
                                    failure();
                                    return;
                                }

                                if (content == null || content.length() == 0) {
                                    failure();
                                    return;
                                }

                                /// 解析列表
                                final ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                                if (storyList != null && storyList.size() != 0) {

                                    Message message = new Message();
                                    // what 1 tells the handler to append this page rather than
                                    // replace the list.
                                    message.what = 1;
                                    message.obj = storyList;
                                    new MyHandler(SleepMineFragment.this).sendMessage(message);

                                    try {
                                        currPage++;
                                        totalPages = jsonObject.getIntValue("pageCount");
                                    } catch (Exception e) {
                                        totalPages = 1;
                                    }
                                } else {
                                    failure();
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                failure();
                            }

                            // A failed load-more only closes the footer; the list and currPage
                            // stay as they were, so the next load-more asks for the same page
                            // again.
                            private void failure() {
                                listView.onLoadMoreComplete();
                            }
                        });


                    }
                });
                downloadThread.start();
            }
        }
    }

    /**
     * Holds the fragment weakly so pending messages do not keep it alive. Messages are dropped
     * once get() returns null after the fragment is collected, or once it is detached.
     */
    static class MyHandler extends Handler {
        WeakReference<SleepMineFragment> outerClass;

        MyHandler(SleepMineFragment activity) {
            outerClass = new WeakReference<SleepMineFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns without touching any views when the fragment has been collected or is no
            // longer attached to an activity.
            final SleepMineFragment theClass = outerClass.get();
            if (theClass == null || theClass.getActivity() == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    theClass.listView.onRefreshComplete();
                    theClass.listView.onLoadMoreComplete();

                    // The previous list is emptied, and the field then points at the list from the
                    // message, which is empty after a failed refresh.
                    theClass.storyList.clear();
                    theClass.storyList = (ArrayList<SysStoryInfo>) msg.obj;

                    // Creates and attaches the adapter on the first result for this view; later
                    // results only pass in the list and notify.
                    if (theClass.adapter == null) {
                        theClass.adapter = new SleepLikeAdapter((SleepMainListActivity) theClass.getActivity(), theClass.storyList);
                        theClass.listView.setAdapter(theClass.adapter); // 自动显示数据
                    } else {
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }

                    // Hides the overlay shown by the retry tap, whether the result had stories or
                    // not.
                    theClass.loading_layout.setVisibility(View.GONE);
                    break;

                case 1:
                    // An appended page only needs the footer closed; the refresh header is left
                    // alone.
                    theClass.listView.onLoadMoreComplete();
                    // Appends the new page to the current list in place before handing that list
                    // to the adapter.
                    theClass.storyList.addAll((ArrayList<SysStoryInfo>) msg.obj);

                    if (theClass.adapter == null) {
                        theClass.adapter = new SleepLikeAdapter((SleepMainListActivity) theClass.getActivity(), theClass.storyList);
                        theClass.listView.setAdapter(theClass.adapter); // 自动显示数据
                    } else {
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }

                    theClass.loading_layout.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
