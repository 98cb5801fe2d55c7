/*
 * Shows the user's liked stories in a pull-to-refresh list that also loads more pages, fetched by
 * POST from acti/storyLists.json. A refresh resets currPage to 1, cancels both in-flight requests
 * and posts the result as message 0, which replaces the list. A load-more requests page currPage
 * and posts message 1, which appends to the list. A background thread builds each request, and the
 * HTTP callbacks hand their results to MyHandler, which updates the list, adapter and loading
 * overlay. currPage and totalPages are shared by both paths and move forward only when a response
 * has a non-empty content array.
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

public class BathMusicLikeFragment extends Fragment implements IBaseFragment, PullToRefreshListView.OnRefreshListener,
        PullRefreshAndLoadMoreListView.OnLoadMoreListener {
    /**
     * Stays null when the host is not a BathMusicMainActivity. An item click then throws inside
     * its try block, and the exception is ignored.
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
     * On each refresh this field is pointed at the newly received list, not refilled, and
     * load-more appends to whatever list it holds at that moment.
     */
    ArrayList<SysStoryInfo> storyList = null;
    /**
     * currPage is the next page to request, and totalPages comes from the last successful
     * response. Starting at 1 and 0, load-more does nothing until a refresh has succeeded.
     */
    int currPage = 1;
    int totalPages = 0;

    /**
     * Kept so that a new request can cancel the earlier one of the same kind. A refresh cancels
     * both.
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
        ViewUtils.inject(this, view);

        // Reset on every view creation, so the first message after a new view builds a fresh
        // adapter for the new list view.
        storyList = new ArrayList<>();
        adapter = null;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The list may have header rows, so the position is shifted back to an index
                    // into storyList. A header click gives a negative index and is ignored.
                    position -= listView.getHeaderViewsCount();
                    if (storyList != null) {
                        if (position >= 0) {
                            activity.doCreatePlay(storyList, position);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickView) {
                // Shows the overlay again. MyHandler hides it when the refresh message arrives,
                // including the empty result that follows a failure.
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });

        doRefresh();
    }

    private void doRefresh() {
        // The result is either "OK" or a message to show. On any other result the toast shows it,
        // and both the refresh indicator and the loading overlay are cleared.
        String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);
            listView.onRefreshComplete();
            loading_layout.setVisibility(View.GONE);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ///窗内页签数据请求
                    currPage = 1;

                    RequestParams params = new RequestParams();
                    params.addBodyParameter("ssiUserCode", MainApplication.currUserCode);
                    params.addBodyParameter("ssiSstCode", "22");
                    params.addBodyParameter("sotryType", "1");
                    params.addBodyParameter("page", currPage + "");
                    params.addBodyParameter("rows", "20");

                    // Cancels both request kinds, so a refresh is never run alongside an earlier
                    // refresh or a pending load-more.
                    if (refreshHandler != null && !refreshHandler.isCancelled()) {
                        refreshHandler.cancel();
                    }
                    if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                        loadMoreHandler.cancel();
                    }

                    refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST,
                            Url.HOST + "acti/storyLists.json" , params, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    // The expected body is an object whose sysStoryInfos field is
                                    // itself a JSON object. That object holds content, a JSON
                                    // array of SysStoryInfo, and totalPages. Any other shape, or a
                                    // parse error, goes to failure.
                                    if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
                                        JSONObject jsonObject2;
                                        try {
                                            jsonObject2 = JSON.parseObject(JSON.parseObject(responseInfo.result).getString("sysStoryInfos"));
                                        } catch (Exception e) {
                                            failure();
                                            return;
                                        }

                                        if (jsonObject2 == null) {
                                            failure();
                                        } else {
                                            String content = jsonObject2.getString("content");
                                            if (content == null || content.length() == 0) {
                                                failure();
                                            } else {
                                                ArrayList<SysStoryInfo> loadList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                                                if (loadList == null || loadList.size() == 0) {
                                                    failure();
                                                } else {

                                                    // MyHandler binds to the looper of the thread
                                                    // running this callback, and the message is handled
                                                    // there.
                                                    Message msg = new Message();
                                                    msg.what = 0; //刷新消息
                                                    msg.obj = loadList;
                                                    new MyHandler(BathMusicLikeFragment.this).sendMessage(msg);

                                                    try {
                                                        // Runs only after the message is sent. For example,
                                                        // page 1 with totalPages 3 leaves currPage at 2.
                                                        // Load-more then fetches pages 2 and 3, and after
                                                        // page 3 currPage is 4, which is greater than 3, so
                                                        // load-more stops. If reading totalPages throws, it
                                                        // falls back to 1.
                                                        currPage++;
                                                        totalPages = jsonObject2.getIntValue("totalPages");
                                                    } catch (Exception e) {
                                                        totalPages = 1;
                                                    }
                                                }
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

                                // A failed refresh still sends message 0 with an empty list, so
                                // the list is emptied, the empty view shows and both indicators
                                // stop. currPage stays at 1 from the reset, and totalPages is
                                // unchanged.
                                private void failure() {
                                    Message msg = new Message();
                                    msg.what = 0; //刷新消息
                                    msg.obj = new ArrayList<SysStoryInfo>();
                                    new MyHandler(BathMusicLikeFragment.this).sendMessage(msg);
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
        // Stops at once when no page is left. With the initial totalPages of 0, currPage 1 is
        // already past it.
        if (currPage > totalPages) {
            listView.onLoadMoreComplete();
        } else {
            String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
            if (!netInfo.equalsIgnoreCase("OK")) {
                ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);
                listView.onLoadMoreComplete();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("ssiUserCode", MainApplication.currUserCode);
                        params.addBodyParameter("ssiSstCode", "22");
                        params.addBodyParameter("sotryType", "1");
                        // Uses currPage as the last successful response left it.
                        params.addBodyParameter("page", currPage + "");
                        params.addBodyParameter("rows", "20");

                        // Cancels only an earlier load-more. A running refresh is left alone.
                        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                            loadMoreHandler.cancel();
                        }

                        loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST,
                                Url.HOST + "acti/storyLists.json" , params, new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
                                            JSONObject jsonObject2;
                                            try {
                                                jsonObject2 = JSON.parseObject(JSON.parseObject(responseInfo.result).getString("sysStoryInfos"));
                                            } catch (Exception e) {
                                                failure();
                                                return;
                                            }

                                            if (jsonObject2 == null) {
                                                failure();
                                            } else {
                                                String content = jsonObject2.getString("content");
                                                if (content == null || content.length() == 0) {
                                                    failure();
                                                } else {
                                                    ArrayList<SysStoryInfo> loadList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                                                    if (loadList == null || loadList.size() == 0) {
                                                        failure();
                                                    } else {

                                                        Message msg = new Message();
                                                        // Message 1 appends to the current list instead of
                                                        // replacing it.
                                                        msg.what = 1; //加载消息
                                                        msg.obj = loadList;
                                                        new MyHandler(BathMusicLikeFragment.this).sendMessage(msg);

                                                        try {
                                                            currPage++;
                                                            totalPages = jsonObject2.getIntValue("totalPages");
                                                        } catch (Exception e) {
                                                            totalPages = 1;
                                                        }
                                                    }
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

                                    // Only ends the load-more indicator. The list and currPage are
                                    // unchanged, so the next load-more asks for the same page
                                    // again.
                                    private void failure() {
                                        listView.onLoadMoreComplete();
                                    }
                                });

                    }
                }).start();
            }
        }
    }

    /**
     * Holds the fragment through a weak reference, so a message still in the queue does not keep a
     * finished fragment in memory.
     */
    static class MyHandler extends Handler {
        WeakReference<BathMusicLikeFragment> outerClass;

        MyHandler(BathMusicLikeFragment activity) {
            outerClass = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() can return null once the fragment is collected; such a message, or one that
            // arrives after the fragment is detached, is dropped.
            BathMusicLikeFragment theClass = outerClass.get();
            if (theClass == null || theClass.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    theClass.listView.onRefreshComplete();
                    theClass.listView.onLoadMoreComplete();
                    // The old list is cleared and then replaced by the message's list. Item clicks
                    // and later load-mores then use the new list.
                    theClass.storyList.clear();
                    theClass.storyList = (ArrayList<SysStoryInfo>) msg.obj;

                    // The adapter is built from the first message after view creation. Later
                    // messages pass the current list to setData and then refresh the view.
                    if (theClass.adapter == null) {
                        theClass.adapter = new BathMusicLikeAdapter((BathMusicMainActivity) theClass.getActivity(),
                                theClass.storyList);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }
                    theClass.loading_layout.setVisibility(View.GONE);
                    break;
                case 1:
                    theClass.listView.onLoadMoreComplete();

                    // The new page is added to the end of the list that the last refresh set.
                    theClass.storyList.addAll((ArrayList<SysStoryInfo>) msg.obj);

                    if (theClass.adapter == null) {
                        theClass.adapter = new BathMusicLikeAdapter((BathMusicMainActivity) theClass.getActivity(),
                                theClass.storyList);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }
                    // Hides the overlay after a load-more as well, in case it was still showing.
                    theClass.loading_layout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }
    }

}
