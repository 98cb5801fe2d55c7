/*
 * Loads a paged list of story entries for the current user from acti/findStoryLib.json, with
 * susType "1" and 20 rows per page, and shows it in a pull-to-refresh list that loads more pages
 * at the bottom. Both refresh and load-more check the network, then start a thread that sends an
 * asynchronous POST. A parsed page is delivered to MyHandler, which replaces the rows for what 0
 * or appends them for what 1, and then builds or updates the adapter. currPage and totalPages are
 * shared by both paths. A refresh resets currPage to 1, each successful page advances it and
 * records pageCount, and load-more stops once currPage exceeds totalPages. Tapping a row passes
 * the list and the row's index to the host activity's doCreatePlay.
 */
package com.evtetix.duoya.music_story.v.fragment;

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
import com.evtetix.duoya.adapter.StoryMusicLikeAdapter;
import com.evtetix.duoya.constant.ModeClasses;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.ui.activity.StoryMusicClassForSleepListMainActivity;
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

public class StoryClassSleepMusicMineFragment extends Fragment implements IBaseFragment, PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {

    /**
     * Set in onCreate only when the host is a StoryMusicClassForSleepListMainActivity. It is used
     * to start playback from a row tap.
     */
    StoryMusicClassForSleepListMainActivity activity;
    private StoryMusicLikeAdapter adapter;

    @ViewInject(R.id.listView)
    private PullRefreshAndLoadMoreListView listView;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    /**
     * Rows currently shown. A refresh replaces this reference, load-more appends to it, and the
     * adapter is pointed at it through setData.
     */
    ArrayList<SysStoryInfo> storyList = null;

    /**
     * Next page to request, counting from 1. A refresh sets it to 1, and it goes up only after a
     * page with rows arrives.
     */
    int currPage = 1;
    /**
     * pageCount from the last good response. It starts at 0, so a load-more before any response
     * sees 1 > 0 and stops at once.
     */
    int totalPages = 0;

    /**
     * The in-flight requests are kept so that a newer request can cancel them before sending its
     * own.
     */
    HttpHandler refreshHandler = null;
    HttpHandler loadMoreHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof StoryMusicClassForSleepListMainActivity) {
            this.activity = (StoryMusicClassForSleepListMainActivity) getActivity();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bath_music_like_list, container, false);
        ViewUtils.inject(this, view);

        // Each new view gets a new empty list and a new adapter, so a recreated view starts with
        // no rows until the refresh returns.
        storyList = new ArrayList<>();
        // Setting adapter to null makes MyHandler create an adapter and attach it to this view's
        // list, instead of only notifying an adapter that belongs to an earlier list.
        adapter = null;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);
        // The no-data layout appears whenever the adapter has no rows, including after a failed
        // refresh delivers an empty list.
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // position counts the list's header rows. Subtracting them gives the index
                    // into storyList. Example: with one header, position 3 becomes index 2. A
                    // negative index means a header was tapped, and it is ignored.
                    int index = position - listView.getHeaderViewsCount();

                    if (storyList != null && index >= 0) {
                        activity.doCreatePlay(storyList, index);
                    }
                } catch (Exception e) {

                }

            }
        });

        // Tapping the empty-state area shows the loading overlay and retries the refresh.
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });

        // The first load starts as soon as the view is ready. Pull-to-refresh later calls the same
        // method through onRefresh.
        doRefresh();
    }

    private void doRefresh() {

        String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
        // NetUtil returns "OK" (compared ignoring case) when connected. Any other string is shown
        // to the user as the reason, and no request is sent.
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);

            loading_layout.setVisibility(View.GONE);
            // Stops the pull indicator so the list does not stay in its refreshing state after a
            // refresh that was never sent.
            listView.onRefreshComplete();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 刷新操作
                currPage = 1; // 设置刷新后的页码为1

                RequestParams params = new RequestParams();
                params.addBodyParameter("susUserCode", MainApplication.currUserCode);
                params.addBodyParameter("susType", "1");

                params.addBodyParameter("page", (currPage) + "");
                params.addBodyParameter("rows", "20");

                // Both pending calls are cancelled, so an older load-more response cannot append
                // rows after the new page 1 replaces the list.
                if (null != refreshHandler && !refreshHandler.isCancelled()) {
                    refreshHandler.cancel();
                }
                if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                    loadMoreHandler.cancel();
                }
                refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST,
                        Url.HOST + "acti/findStoryLib.json",
                        params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {

                                if (null != responseInfo) {
                                    if (null != responseInfo.result) {

                                        // The body is checked, then parsed. A body that is not a
                                        // JSON object is passed on as failure.
                                        if (JSON.isValidObject(responseInfo.result)) {
                                            JSONObject jsonObject;
                                            try {
                                                jsonObject = JSON.parseObject(responseInfo.result);
                                            } catch (Exception e) {
                                                failure();
                                                return;
                                            }

                                            // The rows arrive as JSON array text under
                                            // "sysStoryInfos". A missing or empty value counts as
                                            // failure.
                                            String content = jsonObject.getString("sysStoryInfos");

                                            if (null == content || content.length() == 0) {
                                                failure();
                                                return;
                                            }

                                            ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);

                                            // A non-empty page replaces the rows. An empty page
                                            // goes to failure, which also sends what 0, but with
                                            // an empty list.
                                            if (null != storyList && storyList.size() != 0) {
                                                Message msg = new Message();
                                                msg.what = 0;
                                                msg.obj = storyList;
                                                new MyHandler(StoryClassSleepMusicMineFragment.this).sendMessage(msg);

                                                try {
                                                    // currPage moves forward only after rows arrive.
                                                    // Example: with pageCount 3, a refresh leaves
                                                    // currPage at 2, and two load-mores fetch pages 2
                                                    // and 3 and leave it at 4, which is greater than 3,
                                                    // so loading stops. fastjson's getIntValue gives 0
                                                    // when the key is missing.
                                                    currPage++; // 页码+1
                                                    totalPages = jsonObject.getIntValue("pageCount");
                                                } catch (Exception e) {
                                                    // If reading pageCount throws, the count is taken as
                                                    // 1.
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
                                } else {
                                    failure();
                                }

                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                failure();
                            }

                            // Sends an empty list with what 0. MyHandler then stops both
                            // indicators, clears the rows, hides the loading overlay, and the
                            // empty view appears.
                            private void failure() {
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = new ArrayList<SysStoryInfo>();
                                new StoryClassSleepMusicMineFragment.MyHandler(StoryClassSleepMusicMineFragment.this).sendMessage(msg);
                            }
                        });
            }
        }).start();

    }

    @Override
    public void onRefresh() {
        doRefresh();
    }

    @Override
    public void onLoadMore() {
        // No request is made once every known page has been loaded. The footer is simply released.
        if (currPage > totalPages) {
            listView.onLoadMoreComplete();
            return;
        }

        String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);

            // The footer is released without a request, so currPage stays on the page that still
            // needs loading.
            listView.onLoadMoreComplete();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 加载更多操作

                RequestParams params = new RequestParams();
                params.addBodyParameter("susUserCode", MainApplication.currUserCode);
                params.addBodyParameter("susType", "1");

                // currPage is sent unchanged. It was already advanced past the last page that
                // loaded.
                params.addBodyParameter("page", (currPage) + "");
                params.addBodyParameter("rows", "20");

                // Only an earlier load-more is cancelled here. A running refresh keeps going.
                if (null != loadMoreHandler && !loadMoreHandler.isCancelled()) {
                    loadMoreHandler.cancel();
                }
                loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST,
                        Url.HOST + "acti/findStoryLib.json",
                        params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {

                                if (null != responseInfo) {
                                    if (null != responseInfo.result) {

                                        if (JSON.isValidObject(responseInfo.result)) {
                                            JSONObject jsonObject;
                                            try {
                                                jsonObject = JSON.parseObject(responseInfo.result);
                                            } catch (Exception e) {
                                                failure();
                                                return;
                                            }

                                            String content = jsonObject.getString("sysStoryInfos");

                                            if (null == content || content.length() == 0) {
                                                failure();
                                                return;
                                            }

                                            ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);

                                            // An empty page goes to failure. The existing rows
                                            // stay, and currPage is not advanced, so the next
                                            // load-more asks for the same page again.
                                            if (null == storyList || storyList.size() == 0) {
                                                failure();
                                                return;
                                            }

                                            Message msg = new Message();
                                            // what 1 tells MyHandler to append these rows instead
                                            // of replacing the list.
                                            msg.what = 1;
                                            msg.obj = storyList;
                                            new StoryClassSleepMusicMineFragment.MyHandler(StoryClassSleepMusicMineFragment.this).sendMessage(msg);

                                            try {
                                                currPage++; // 页码+1
                                                totalPages = jsonObject.getIntValue("pageCount");
                                            } catch (Exception e) {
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

                            // Only the footer is released. The list and the page counters stay as
                            // they were.
                            private void failure() {
                                listView.onLoadMoreComplete();
                            }
                        });
            }
        }).start();

    }

    /**
     * Static, with a weak reference, so queued messages do not keep the fragment alive once it is
     * gone.
     */
    static class MyHandler extends Handler {
        WeakReference<StoryClassSleepMusicMineFragment> outerClass; //根据自己需要这里可以写成弱引用

        MyHandler(StoryClassSleepMusicMineFragment activity) {
            outerClass = new WeakReference<StoryClassSleepMusicMineFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // A message that arrives after the fragment is collected or detached is ignored.
            StoryClassSleepMusicMineFragment theClass = outerClass.get();
            if (theClass == null || theClass.getActivity() == null) {
                return;
            }

            switch (msg.what) {
                case 0: {// 刷新
                    // A refresh result ends the pull indicator and also the load-more footer,
                    // because the refresh cancelled any load-more.
                    theClass.listView.onRefreshComplete();
                    theClass.listView.onLoadMoreComplete();

                    // The old list is emptied, then the field takes the list from the message. The
                    // adapter is pointed at the new list through setData.
                    theClass.storyList.clear();
                    theClass.storyList = (ArrayList<SysStoryInfo>) msg.obj;

                    if (theClass.adapter == null) {
                        theClass.adapter = new StoryMusicLikeAdapter(theClass.getActivity().getApplicationContext(), theClass.storyList, ModeClasses.sleep_music);
                        theClass.listView.setAdapter(theClass.adapter);

                    } else {
                        // With an existing adapter, the data is swapped and redrawn. Otherwise a
                        // new adapter is created with ModeClasses.sleep_music and attached.
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }

                    theClass.loading_layout.setVisibility(View.GONE);

                    break;
                }
                case 1: {// 加载更多
                    theClass.listView.onLoadMoreComplete();
                    // The new rows are appended to the list the adapter already holds, so earlier
                    // pages stay visible.
                    theClass.storyList.addAll((ArrayList<SysStoryInfo>) msg.obj);

                    if (theClass.adapter == null) {
                        theClass.adapter = new StoryMusicLikeAdapter(theClass.getActivity().getApplicationContext(), theClass.storyList, ModeClasses.sleep_music);
                        theClass.listView.setAdapter(theClass.adapter);

                    } else {
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }
                    // Hides the loading overlay, which may still be showing from an empty-state
                    // retry.
                    theClass.loading_layout.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

}
