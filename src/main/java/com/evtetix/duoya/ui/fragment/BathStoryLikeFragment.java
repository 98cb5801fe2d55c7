/*
 * Lists stories from acti/storyLists.json for MainApplication.currUserCode in a pull-down refresh,
 * pull-up paging list of 20 rows per request. doRefresh runs when the view is created, on a
 * pull-down or on a tap of the retry layout; it requests page 1, and its result replaces
 * storyList. onLoadMore requests page currPage while currPage is not past totalPages, and its
 * result is appended. Requests run on new threads, and their SysStoryInfo lists pass to MyHandler
 * as message 0 (replace) or 1 (append), which also updates or creates the adapter. Row taps send
 * the list and the tapped index to the host activity's doCreatePlay.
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
import com.evtetix.duoya.adapter.BathMusicLikeAdapter;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.ui.activity.BathMusicMainActivity;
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

public class BathStoryLikeFragment extends Fragment implements IBaseFragment, PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {
    /**
     * Null when the host activity is of another type; a row tap then fails inside the try and is
     * ignored.
     */
    BathMusicMainActivity activity;

    @ViewInject(R.id.listView)
    private PullRefreshAndLoadMoreListView listView;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    private BathMusicLikeAdapter adapter;
    /**
     * Backing list for the adapter and for doCreatePlay; rebuilt empty in onCreateView.
     */
    ArrayList<SysStoryInfo> storyList = null;
    /**
     * Next page to request, advanced by one after each non-empty page. With totalPages 2, a
     * refresh leaves it at 2 and one load-more takes it to 3, after which further pull-ups stop.
     */
    int currPage = 1;
    /**
     * Zero until a refresh reads totalPages, so a pull-up before that finds 1 > 0 and sends
     * nothing.
     */
    int totalPages = 0;
    /**
     * Held so doRefresh can cancel a request still running; load-more cancels only its own
     * previous request.
     */
    HttpHandler refreshHandler = null;
    HttpHandler loadMoreHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof BathMusicMainActivity) {
            activity = (BathMusicMainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bath_music_like_list, container, false);
        // Populates listView, loading_layout and no_data_event_layout from the annotations;
        // onViewCreated depends on them.
        ViewUtils.inject(this, view);

        storyList = new ArrayList<>();
        // A null adapter makes the first message after the view is rebuilt create a new adapter
        // and attach it to this view's list.
        adapter = null;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);
        // no_data_layout appears whenever the adapter is empty, for example after a failed refresh
        // posts an empty list.
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Subtracts header rows: with one header, position 1 maps to storyList index
                    // 0, and a header tap gives -1 and is ignored.
                    int i = position - listView.getHeaderViewsCount();

                    if (storyList != null && i >= 0) {
                        activity.doCreatePlay(storyList, i);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay stays up until message 0 hides it, or until doRefresh hides it at
                // once when there is no network.
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });

        doRefresh();
    }

    private void doRefresh() {
        // "OK" means connected; any other string is a message shown as a toast, after which the
        // refresh spinner and the overlay are closed without a request.
        String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);
            listView.onRefreshComplete();
            loading_layout.setVisibility(View.GONE);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Page 1 is requested on every refresh; a success then moves currPage to 2.
                    currPage = 1;

                    //参数
                    RequestParams params = new RequestParams();
                    // onLoadMore sends the same five parameters, with the current currPage as
                    // page.
                    params.addBodyParameter("ssiUserCode", MainApplication.currUserCode);
                    params.addBodyParameter("ssiSstCode", "20");
                    params.addBodyParameter("sotryType", "1");
                    params.addBodyParameter("page", currPage + "");
                    params.addBodyParameter("rows", "20");

                    // Cancelling both keeps an older refresh, or a load-more for the previous
                    // list, from landing after this new first page.
                    if (refreshHandler != null && !refreshHandler.isCancelled()) {
                        refreshHandler.cancel();
                    }
                    if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                        loadMoreHandler.cancel();
                    }
                    refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/storyLists.json", params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
                                        JSONObject jsonObject;
                                        try {
                                            // Two levels of parsing: sysStoryInfos is itself a
                                            // JSON object, read as a string and parsed again, e.g.
                                            // {"sysStoryInfos":{"content":[...],"totalPages":2}};
                                            // a malformed inner value throws and ends in
                                            // failure().
                                            jsonObject = JSON.parseObject(JSON.parseObject(responseInfo.result).getString("sysStoryInfos"));
                                        } catch (Exception e) {
                                            failure();
                                            return;
                                        }

                                        // A null inner object is treated as a failed load.
                                        if (jsonObject == null) {
                                            failure();
                                        } else {
                                            // content holds the array of SysStoryInfo; a missing
                                            // or empty content, or an empty array, ends in
                                            // failure().
                                            String content = jsonObject.getString("content");
                                            if (content != null && content.length() != 0) {
                                                ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                                                if (storyList != null && storyList.size() != 0) {
                                                    Message msg = new Message();
                                                    msg.what = 0;
                                                    msg.obj = storyList;
                                                    new MyHandler(BathStoryLikeFragment.this).sendMessage(msg);

                                                    try {
                                                        currPage++;
                                                        // totalPages is read from the inner object, not the
                                                        // top level. If reading it throws it becomes 1, and
                                                        // because currPage is already 2, paging then stops.
                                                        totalPages = jsonObject.getIntValue("totalPages");
                                                    } catch (Exception ignored) {
                                                        totalPages = 1;
                                                    }
                                                } else {
                                                    failure();
                                                }
                                            } else {
                                                failure();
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

                                // A failed refresh posts an empty list as message 0, so the list
                                // is cleared, both spinners close, the overlay hides and the empty
                                // view shows.
                                private void failure() {
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = new ArrayList<SysStoryInfo>();
                                    new MyHandler(BathStoryLikeFragment.this).sendMessage(msg);
                                }
                            });
                }
            }).start();
        }
    }

    @Override
    public void onRefresh() {
        doRefresh();
    }

    @Override
    public void onLoadMore() {

        // Past the last page, or before any successful refresh, the footer closes without a
        // request.
        if (currPage > totalPages) {
            listView.onLoadMoreComplete();
        } else {
            // Without a connection only the footer closes; the rows already shown are kept.
            String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
            if (!netInfo.equalsIgnoreCase("OK")) {
                ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);
                listView.onLoadMoreComplete();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //参数
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("ssiUserCode", MainApplication.currUserCode);
                        params.addBodyParameter("ssiSstCode", "20");
                        params.addBodyParameter("sotryType", "1");
                        // currPage keeps the value left by the last success, so this asks for the
                        // next unseen page.
                        params.addBodyParameter("page", currPage + "");
                        params.addBodyParameter("rows", "20");

                        // A running refresh is not cancelled here, only an earlier load-more.
                        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                            loadMoreHandler.cancel();
                        }
                        loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/storyLists.json", params,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {

                                            JSONObject jsonObject;
                                            try {
                                                // Same nested shape as the refresh response.
                                                jsonObject = JSON.parseObject(JSON.parseObject(responseInfo.result).getString("sysStoryInfos"));
                                            } catch (Exception e) {
                                                failure();
                                                return;
                                            }

                                            if (jsonObject == null) {
                                                failure();
                                            } else {
                                                String content = jsonObject.getString("content");
                                                if (content != null && content.length() != 0) {
                                                    ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                                                    if (storyList != null && storyList.size() != 0) {
                                                        Message msg = new Message();
                                                        // Message 1 appends these rows to storyList.
                                                        msg.what = 1;
                                                        msg.obj = storyList;
                                                        new MyHandler(BathStoryLikeFragment.this).sendMessage(msg);

                                                        try {
                                                            currPage++;
                                                            totalPages = jsonObject.getIntValue("totalPages");
                                                        } catch (Exception ignored) {
                                                            totalPages = 1;
                                                        }
                                                    } else {
                                                        failure();
                                                    }
                                                } else {
                                                    failure();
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

                                    private void failure() {
                                        // A failed page leaves currPage where it was, so the next
                                        // pull-up retries the same page.
                                        listView.onLoadMoreComplete();
                                    }
                                });
                    }
                }).start();
            }
        }
    }

    /**
     * Handles the messages posted by the callbacks and holds the fragment weakly, so a queued
     * message does not keep it alive; nothing is done once the fragment has been collected or
     * detached.
     */
    static class MyHandler extends Handler {
        WeakReference<BathStoryLikeFragment> outerClass;

        MyHandler(BathStoryLikeFragment activity) {
            this.outerClass = new WeakReference<BathStoryLikeFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BathStoryLikeFragment theClass = outerClass.get();
            if (theClass == null || theClass.getActivity() == null) {
                return;
            }

            switch (msg.what) {
                case 0: // 下拉刷新
                    // Both spinners are closed because a refresh also cancels any pending
                    // load-more.
                    theClass.listView.onRefreshComplete();
                    theClass.listView.onLoadMoreComplete();

                    theClass.storyList.clear();
                    // The field now points to the new list; if an adapter already exists it
                    // receives the list through setData, otherwise a new adapter is built around
                    // it.
                    theClass.storyList = (ArrayList<SysStoryInfo>) msg.obj;
                    if (theClass.adapter == null) {
                        theClass.adapter = new BathMusicLikeAdapter((BathMusicMainActivity) theClass.getActivity(), theClass.storyList);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }

                    theClass.loading_layout.setVisibility(View.GONE);
                    break;
                case 1: // 上拉加载更多
                    theClass.listView.onLoadMoreComplete();

                    // Appends in place, then hands the same list to the adapter and notifies it.
                    theClass.storyList.addAll((ArrayList<SysStoryInfo>) msg.obj);
                    if (theClass.adapter == null) {
                        theClass.adapter = new BathMusicLikeAdapter((BathMusicMainActivity) theClass.getActivity(), theClass.storyList);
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
}
