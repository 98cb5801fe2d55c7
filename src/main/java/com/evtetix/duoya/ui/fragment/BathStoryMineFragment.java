/*
 * Shows the story list for MainApplication.currUserCode from the server in a pull-to-refresh list
 * that loads 20 more rows at a time. doRefresh and onLoadMore start a thread that posts a request
 * to acti/findStoryLib.json. Their callbacks parse the sysStoryInfos array and hand it to a
 * MyHandler in a Message: what 0 replaces the list and what 1 appends to it. Both paths read and
 * advance currPage and totalPages. A refresh cancels any request still running, so an older page
 * cannot land after page 1. Tapping a row passes the whole list and the row index to the host
 * activity for playback.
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

public class BathStoryMineFragment extends Fragment implements IBaseFragment,
        PullToRefreshListView.OnRefreshListener,
        PullRefreshAndLoadMoreListView.OnLoadMoreListener {

    /**
     * Set only when the host is a BathMusicMainActivity. Otherwise it stays null, and the row
     * click below throws inside its try block, so the tap does nothing.
     */
    BathMusicMainActivity activity;

    /**
     * ViewUtils injects this field, and onViewCreated looks it up again by id; both give the view
     * with R.id.listView.
     */
    @ViewInject(R.id.listView)
    private PullRefreshAndLoadMoreListView listView;
    private BathMusicLikeAdapter adapter;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    /**
     * Rows the adapter shows, created in onCreateView. A refresh replaces the reference and a
     * load-more appends to it, so the row click indexes the list the adapter was last given.
     */
    ArrayList<SysStoryInfo> storyList = null;

    /**
     * Page number the next request asks for; refresh resets it to 1 and each successful response
     * adds one. Example: a refresh answering pageCount 3 leaves currPage 2 and totalPages 3. Two
     * load-mores then fetch pages 2 and 3, leaving currPage 4, after which onLoadMore stops
     * without a request.
     */
    int currPage = 1;
    int totalPages = 0;

    /**
     * The latest refresh and load-more requests, kept so that a newer request can cancel one still
     * in flight.
     */
    HttpHandler refreshHandler = null;
    HttpHandler loadMoreHandler = null;

    /**
     * Applies parsed results to the list. It holds the fragment weakly, so a pending Message does
     * not keep the fragment alive, and it drops the Message once the fragment is gone or detached
     * from its activity.
     */
    static class MyHandler extends Handler {
        WeakReference<BathStoryMineFragment> outerClass;

        MyHandler(BathStoryMineFragment activity) {
            outerClass = new WeakReference<BathStoryMineFragment>(activity);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            BathStoryMineFragment theClass = outerClass.get();
            if (theClass == null || theClass.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Stops both indicators, because a refresh can start while a load-more footer
                    // is still showing.
                    theClass.listView.onRefreshComplete();
                    theClass.listView.onLoadMoreComplete();
                    // The old list is emptied before the reference moves to the new one. With the
                    // empty list from failure() this leaves no rows, and the empty view shows.
                    theClass.storyList.clear();
                    theClass.storyList = (ArrayList<SysStoryInfo>) msg.obj;

                    // The adapter is created the first time data arrives after onCreateView, which
                    // sets it to null, so a recreated view gets a new adapter bound to its own
                    // list view.
                    if (theClass.adapter == null) {
                        theClass.adapter = new BathMusicLikeAdapter((BathMusicMainActivity) theClass.getActivity(), theClass.storyList);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }
                    theClass.loading_layout.setVisibility(View.GONE);
                    break;

                case 1:
                    theClass.listView.onLoadMoreComplete();
                    // Appends the next page to the list already shown instead of replacing it.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Row taps and the adapter cast in MyHandler rely on the host being a
        // BathMusicMainActivity.
        if (getActivity() instanceof BathMusicMainActivity) {
            activity = (BathMusicMainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bath_music_like_list, container, false);

        ViewUtils.inject(this, view);

        // A new view starts with an empty list and no adapter, so the first message builds the
        // adapter for this view.
        storyList = new ArrayList<SysStoryInfo>();
        adapter = null;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);
        // The list shows no_data_layout whenever the adapter has no rows, including after a failed
        // refresh.
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Positions include the pull-to-refresh header rows; with one header, tapping
                    // position 1 gives index 0.
                    int i = position - listView.getHeaderViewsCount();
                    if (storyList != null && i >= 0) {
                        activity.doCreatePlay(storyList, i);
                    }
                } catch (Exception e) {
                }
            }
        });

        // Tapping the empty view shows the spinner again and repeats the first-page request.
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });

        // Loads page 1 as soon as the view exists.
        doRefresh();
    }

    private void doRefresh() {
        String netError = NetUtil.isConnected(getActivity().getApplicationContext());
        // NetUtil.isConnected returns "OK" when online and otherwise a message, which is shown as
        // a toast. The indicators are cleared here because no request will answer.
        if (!netError.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getActivity().getApplicationContext(), netError);
            listView.onRefreshComplete();
            loading_layout.setVisibility(View.GONE);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Page 1 is set on the worker thread just before the request is built, so a
                    // load-more after this refresh continues from page 2.
                    currPage = 1;
                    RequestParams params = new RequestParams();
                    {
                        params.addBodyParameter("susUserCode", MainApplication.currUserCode);
                        params.addBodyParameter("susType", "0");
                        params.addBodyParameter("page", "" + currPage);
                        // Each request asks for 20 rows of the page given by currPage.
                        params.addBodyParameter("rows", "20");
                    }

                    // Both requests are cancelled so that a late load-more response cannot append
                    // an old page after the new first page.
                    if (refreshHandler != null && !refreshHandler.isCancelled()) {
                        refreshHandler.cancel();
                    }
                    if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                        loadMoreHandler.cancel();
                    }

                    refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/findStoryLib.json", params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The body is checked here, so that malformed text and null JSON go
                            // to failure(); it is parsed below.
                            if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                                failure();
                                return;
                            }

                            JSONObject jsonObject;
                            try {
                                jsonObject = JSON.parseObject(responseInfo.result);
                            } catch (Exception e) {
                                failure();
                                return;
                            }

                            // The story array arrives as text under sysStoryInfos and is parsed
                            // into SysStoryInfo objects next.
                            String content = jsonObject.getString("sysStoryInfos");
                            if (content == null || content.length() == 0) {
                                failure();
                                return;
                            }

                            ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                            // A missing or empty array is handled like an error, which clears the
                            // list.
                            if (storyList == null || storyList.size() == 0) {
                                failure();
                                return;
                            }

                            // a refresh replaces the list instead of appending to it
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = storyList;

                            // The Handler is built here, so it posts to the looper of the thread
                            // that runs this callback.
                            new MyHandler(BathStoryMineFragment.this).sendMessage(msg);

                            try {
                                // The page counter advances only after a successful response; if
                                // reading pageCount throws, totalPages falls back to 1.
                                currPage++;
                                totalPages = jsonObject.getIntValue("pageCount");
                            } catch (Exception e) {
                                totalPages = 1;
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            failure();
                        }

                        // Posts an empty list as a replacing message, so any failure clears the
                        // rows and stops both indicators through the same path as a success.
                        // currPage stays at 1.
                        private void failure() {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = new ArrayList<SysStoryInfo>();
                            new MyHandler(BathStoryMineFragment.this).sendMessage(msg);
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
        // No more pages remain once currPage passes totalPages. Before the first successful
        // refresh totalPages is 0, so load-more ends at once.
        if (currPage > totalPages) {
            listView.onLoadMoreComplete();
        } else {
            String netError = NetUtil.isConnected(getActivity().getApplicationContext());
            if (!netError.equalsIgnoreCase("OK")) {
                ToastUtil.showToast(getActivity().getApplicationContext(), netError);
                listView.onLoadMoreComplete();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // currPage is not advanced here; it changes only when the response
                        // succeeds, so a failed page is requested again next time.
                        RequestParams params = new RequestParams();
                        {
                            params.addBodyParameter("susUserCode", MainApplication.currUserCode);
                            params.addBodyParameter("susType", "0");
                            params.addBodyParameter("page", "" + currPage);
                            params.addBodyParameter("rows", "20");
                        }

                        // Only a previous load-more is cancelled; a running refresh is left alone.
                        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                            loadMoreHandler.cancel();
                        }

                        loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/findStoryLib.json", params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                                    failure();
                                    return;
                                }

                                JSONObject jsonObject;
                                try {
                                    jsonObject = JSON.parseObject(responseInfo.result);
                                } catch (Exception e) {
                                    failure();
                                    return;
                                }

                                String content = jsonObject.getString("sysStoryInfos");
                                if (content == null || content.length() == 0) {
                                    failure();
                                    return;
                                }

                                ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                                if (storyList == null || storyList.size() == 0) {
                                    failure();
                                    return;
                                }

                                Message msg = new Message();
                                // With what set to 1, MyHandler appends these rows.
                                msg.what = 1;
                                msg.obj = storyList;

                                new MyHandler(BathStoryMineFragment.this).sendMessage(msg);

                                try {
                                    currPage++;
                                    totalPages = jsonObject.getIntValue("pageCount");
                                } catch (Exception e) {
                                    totalPages = 1;
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                failure();
                            }

                            // A failed page only stops the footer indicator; the rows already
                            // shown and currPage stay as they were.
                            private void failure() {
                                listView.onLoadMoreComplete();
                            }
                        });
                    }
                }).start();
            }
        }
    }
}
