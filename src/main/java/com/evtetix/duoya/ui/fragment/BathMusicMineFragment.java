/*
 * Shows the story list for MainApplication.currUserCode from acti/findStoryLib.json in a list that
 * refreshes on pull-down and pages on pull-up, 20 rows per request. Creating the view, a pull-down
 * or a tap on the retry layout runs doRefresh, which asks for page 1; a pull-up runs onLoadMore,
 * which asks for page currPage only while it does not exceed totalPages. Each request is sent from
 * a new thread. Its SysStoryInfo list reaches MyHandler as message 0, which replaces storyList, or
 * as message 1, which appends to it. currPage, totalPages, storyList, adapter and the two
 * HttpHandler fields are the state these paths share, and tapping a row hands the list and the
 * row's index to the host activity's doCreatePlay.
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

public class BathMusicMineFragment extends Fragment implements IBaseFragment, PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {
    /**
     * Set only when the host is a BathMusicMainActivity; otherwise it stays null, and a row tap
     * then throws inside the click listener's try and does nothing.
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
     * Rows behind the adapter; created empty with each view, replaced wholesale by a refresh
     * result and extended by a load-more result.
     */
    ArrayList<SysStoryInfo> storyList = null;
    /**
     * Page number the next request asks for; a successful response moves it one past the page just
     * loaded. With pageCount 3, a refresh leaves currPage 2 and totalPages 3, two load-mores take
     * it to 4, and onLoadMore then stops because 4 > 3.
     */
    int currPage = 1;
    /**
     * Stays 0 until a refresh succeeds, so before that currPage 1 > 0 and onLoadMore ends at once
     * without a request.
     */
    int totalPages = 0;
    /**
     * Kept so doRefresh can cancel a request still in flight; loadMoreHandler is cancelled by both
     * paths, refreshHandler only by doRefresh.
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
        // Fills the @ViewInject fields from the inflated view, which onViewCreated needs before it
        // touches loading_layout and no_data_event_layout.
        ViewUtils.inject(this, view);

        storyList = new ArrayList<>();
        // A null adapter makes the first result after a new view build a fresh adapter and attach
        // it to this view's list, rather than only updating one bound to an earlier view.
        adapter = null;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);
        // The list shows no_data_layout whenever the adapter has no rows, which is what a failed
        // refresh produces, since failure() posts an empty list.
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Row positions count header views, so with one header a tap at position 1 is
                    // index 0 in storyList, and a tap on the header gives -1 and is skipped.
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
                // The overlay stays up until MyHandler hides it on message 0, or until doRefresh
                // hides it at once when there is no network.
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });

        // Loads the first page as soon as the view exists.
        doRefresh();
    }

    /**
     * Starts loading page 1; on success the result replaces the list, and on any failure an empty
     * list replaces it.
     */
    private void doRefresh() {
        String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
        // NetUtil.isConnected returns "OK" when connected and otherwise a message for the user,
        // which is shown as a toast while the pull-down spinner and the loading overlay are closed
        // without any request.
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);
            listView.onRefreshComplete();
            loading_layout.setVisibility(View.GONE);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reset before the params are built, so this request asks for page 1 and a
                    // later success moves currPage to 2.
                    currPage = 1;

                    //参数
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("susUserCode", MainApplication.currUserCode);
                    params.addBodyParameter("susType", "1");
                    params.addBodyParameter("page", currPage + "");
                    params.addBodyParameter("rows", "20");

                    // Both pending requests are cancelled so that neither an older refresh nor a
                    // load-more for the previous list can deliver results after this first page.
                    if (refreshHandler != null && !refreshHandler.isCancelled()) {
                        refreshHandler.cancel();
                    }
                    if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                        loadMoreHandler.cancel();
                    }
                    refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/findStoryLib.json", params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    // The response is checked here and parsed below; a body that
                                    // is not a JSON object counts as failure.
                                    if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {

                                        JSONObject jsonObject;
                                        try {
                                            jsonObject = JSON.parseObject(responseInfo.result);
                                        } catch (Exception e) {
                                            failure();
                                            return;
                                        }

                                        // Expected shape: an object whose sysStoryInfos is an
                                        // array of SysStoryInfo with pageCount beside it, e.g.
                                        // {"sysStoryInfos":[...],"pageCount":3}. A missing or
                                        // empty sysStoryInfos ends in failure().
                                        String content = jsonObject.getString("sysStoryInfos");
                                        if (content != null && content.length() != 0) {
                                            ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);

                                            // An empty array is treated as failure, which still
                                            // clears the list through an empty message 0.
                                            if (storyList != null && storyList.size() != 0) {
                                                Message msg = new Message();
                                                msg.what = 0;
                                                msg.obj = storyList;
                                                new MyHandler(BathMusicMineFragment.this).sendMessage(msg);

                                                try {
                                                    // currPage advances only after a non-empty page was
                                                    // posted. If reading pageCount throws, totalPages is
                                                    // set to 1, and since currPage is then already 2,
                                                    // load more stops.
                                                    currPage++;
                                                    totalPages = jsonObject.getIntValue("pageCount");
                                                } catch (Exception ignored) {
                                                    totalPages = 1;
                                                }
                                            } else {
                                                failure();
                                            }
                                        } else {
                                            failure();
                                        }

                                    } else {
                                        failure();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    failure();
                                }

                                // Empties the list on screen through the same message 0 path, so
                                // the spinners stop, the overlay hides and the empty view appears.
                                private void failure() {
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = new ArrayList<SysStoryInfo>();
                                    new MyHandler(BathMusicMineFragment.this).sendMessage(msg);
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

        // Past the last known page, or before any successful refresh, the footer is closed without
        // a request.
        if (currPage > totalPages) {
            listView.onLoadMoreComplete();
        } else {
            // Same connectivity check as doRefresh, but only the load-more footer is closed; the
            // list stays as it is.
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
                        params.addBodyParameter("susUserCode", MainApplication.currUserCode);
                        params.addBodyParameter("susType", "1");
                        // currPage is not reset here, so this asks for the page after the last one
                        // loaded.
                        params.addBodyParameter("page", currPage + "");
                        params.addBodyParameter("rows", "20");

                        // Only a previous load-more is cancelled; a running refresh is left alone.
                        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                            loadMoreHandler.cancel();
                        }
                        loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/findStoryLib.json", params,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {

                                            JSONObject jsonObject;
                                            try {
                                                jsonObject = JSON.parseObject(responseInfo.result);
                                            } catch (Exception e) {
                                                failure();
                                                return;
                                            }

                                            String content = jsonObject.getString("sysStoryInfos");
                                            if (content != null && content.length() != 0) {
                                                ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                                                if (storyList != null && storyList.size() != 0) {
                                                    Message msg = new Message();
                                                    // Message 1 makes MyHandler append these rows
                                                    // instead of replacing the list.
                                                    msg.what = 1;
                                                    msg.obj = storyList;
                                                    new MyHandler(BathMusicMineFragment.this).sendMessage(msg);

                                                    try {
                                                        currPage++;
                                                        totalPages = jsonObject.getIntValue("pageCount");
                                                    } catch (Exception ignored) {
                                                        totalPages = 1;
                                                    }
                                                } else {
                                                    failure();
                                                }
                                            } else {
                                                failure();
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
                                        // A failed load-more keeps the rows already shown and
                                        // leaves currPage unchanged, so the next pull-up asks for
                                        // the same page again.
                                        listView.onLoadMoreComplete();
                                    }
                                });
                    }
                }).start();
            }
        }
    }

    /**
     * Delivers parsed results to the fragment through a WeakReference, so a pending message does
     * not keep the fragment alive; messages are dropped once the fragment is gone or no longer
     * attached to an activity.
     */
    static class MyHandler extends Handler {
        WeakReference<BathMusicMineFragment> outerClass;

        MyHandler(BathMusicMineFragment activity) {
            this.outerClass = new WeakReference<BathMusicMineFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BathMusicMineFragment theClass = outerClass.get();
            if (theClass == null || theClass.getActivity() == null) {
                return;
            }

            switch (msg.what) {
                // Both spinners are closed because a refresh also cancels any pending load-more.
                case 0: // 下拉刷新
                    theClass.listView.onRefreshComplete();
                    theClass.listView.onLoadMoreComplete();

                    // The old list is cleared before the field points to the new one; an adapter
                    // created earlier is then given the new list through setData.
                    theClass.storyList.clear();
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

                    // Appends to the same list object the adapter was given, then passes it again
                    // with setData before notifying.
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
