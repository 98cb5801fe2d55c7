/*
 * Shows the current user's saved stories as a paged pull-to-refresh list and starts playback of a
 * tapped item through the hosting activity. A refresh or a load-more runs on a new thread that
 * posts a form to acti/findStoryLib.json, asking for 20 rows of one page. The reply's
 * sysStoryInfos array is parsed and handed to MyHandler, which either replaces the list (what 0)
 * or appends to it (what 1) and then updates the adapter. The currPage and totalPages fields are
 * shared by both request paths and decide when load-more stops.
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
import com.evtetix.duoya.adapter.StoryLikeAdapter;
import com.evtetix.duoya.constant.ModeClasses;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.ui.activity.StoryClassForBathListMainActivity;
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
 * 浴童：音乐模式，个人收藏的分类列表
 */
public class StoryBathMineFragment extends Fragment implements IBaseFragment, PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {
    /**
     * Filled by ViewUtils.inject in onCreateView and looked up again in onViewCreated, so both
     * lookups must resolve to the same R.id.listView.
     */
    @ViewInject(R.id.listView)
    private PullRefreshAndLoadMoreListView listView;

    /**
     * Created lazily by the first message MyHandler handles; it is reset to null with each new
     * view, so a fresh adapter is bound to the new list view.
     */
    private StoryLikeAdapter adapter;

    /**
     * Full-screen loading overlay, hidden after every refresh or load-more message and on a
     * refresh that stops for lack of network.
     */
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout; // 无数据层

    /**
     * Rows currently shown; MyHandler replaces the reference on a refresh and appends to it on a
     * load-more, and item clicks index into it.
     */
    ArrayList<SysStoryInfo> storyList = null;

    /**
     * Next page to request: set to 1 when a refresh starts and advanced only after a non-empty
     * page has been received.
     */
    int currPage = 1;
    /**
     * Page count reported by the last successful reply; while it stays 0, onLoadMore asks for
     * nothing.
     */
    int totalPages = 0;
    /**
     * Kept so that a newer refresh can cancel a refresh still in flight.
     */
    HttpHandler refreshHandler = null;
    /**
     * Kept so that a refresh can cancel a pending load-more before that load-more appends rows to
     * the refreshed list.
     */
    HttpHandler loadMoreHandler = null;

    /**
     * Stays null when the host is any other activity class.
     */
    StoryClassForBathListMainActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof StoryClassForBathListMainActivity) {
            activity = (StoryClassForBathListMainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created before storyList is reset below, so the list and adapter always
        // start fresh for a new view.
        View view = inflater.inflate(R.layout.fragment_bath_music_like_list, container, false);
        // Binds the @ViewInject fields to views inside the inflated layout.
        ViewUtils.inject(this, view);

        storyList = new ArrayList<>();
        adapter = null;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);
        // no_data_layout shows whenever the adapter has no rows, including after a failed refresh
        // that delivers an empty list.
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Converts the row position to a list index by skipping header rows. For
                    // example, with one header, position 3 gives index 2.
                    int p = position - listView.getHeaderViewsCount();
                    if (storyList != null && p >= 0) {
                        // Passes the whole list and the start index so the activity can queue the
                        // rest. Any exception here, such as a null activity, is swallowed and the
                        // click does nothing.
                        activity.doCreatePlay(storyList, p);
                    }
                } catch (Exception e) {

                }
            }
        });

        // 网络连接后，点击重新加载数据
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the loading overlay first; MyHandler hides it again when the result
                // arrives.
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }

        });

        // Loads the first page as soon as the view exists.
        doRefresh();
    }

    /* (non-Javadoc)
     * 方法描述：下拉刷新
     */
    private void doRefresh() {
        // NetUtil returns the text "OK" when connected, and otherwise a message that is shown to
        // the user as is.
        String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);

            loading_layout.setVisibility(View.GONE);

            // Ends the pull-down indicator, since no request will be sent and so no message will
            // end it.
            listView.onRefreshComplete();
            return;
        }

        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
            loadMoreHandler.cancel();
            // The cancelled load-more will never call back, so its footer indicator is ended here.
            listView.onLoadMoreComplete();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // page=1&rows=20;
                currPage = 1;
                RequestParams params = new RequestParams();
                params.addBodyParameter("susUserCode", MainApplication.currUserCode);
                params.addBodyParameter("susType", "0");
                params.addBodyParameter("page", currPage + "");
                params.addBodyParameter("rows", "20");

                // Only one refresh is kept in flight; an older one is cancelled so its result
                // cannot overwrite a newer one.
                if (refreshHandler != null && !refreshHandler.isCancelled()) {
                    refreshHandler.cancel();
                }
                refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/findStoryLib.json", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The reply is checked here and parsed in the try below, so a malformed
                        // body ends in failure().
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
                                // Declares a local list that hides the field of the same name;
                                // only the parsed page is sent on.
                                ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                                if (storyList != null && storyList.size() != 0) {

                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = storyList;

                                    // A Handler created without a Looper binds to the creating
                                    // thread's looper, and handleMessage runs there.
                                    new MyHandler(StoryBathMineFragment.this).sendMessage(msg);

                                    try {
                                        // Advances past the page just received. For example, after
                                        // page 1 arrives with pageCount 3, currPage is 2 and
                                        // load-more may fetch pages 2 and 3.
                                        currPage++;
                                        // fastjson's getIntValue gives 0 when the key is absent,
                                        // which stops further load-more.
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

                    // Any failed refresh is delivered as an empty page, so MyHandler clears the
                    // rows, hides the loading overlay and lets the empty view show.
                    private void failure() {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = new ArrayList<SysStoryInfo>();
                        new MyHandler(StoryBathMineFragment.this).sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs when the user pulls the list down; the same path as the first load.
     */
    @Override
    public void onRefresh() {
        doRefresh();
    }

    // Fragment、Activity、View传递的消息 ------开始-------------------------------

    // 静态内部类 Handler，通过弱引用持有 Fragment
    static class MyHandler extends Handler {
        /**
         * Holds the fragment weakly, so a pending message does not keep a closed fragment in
         * memory.
         */
        WeakReference<StoryBathMineFragment> outerClass;

        MyHandler(StoryBathMineFragment activity) {
            outerClass = new WeakReference<StoryBathMineFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Becomes null once the fragment has been collected; the message is then dropped, as
            // it is once the fragment is detached.
            StoryBathMineFragment theClass = outerClass.get();
            // A detached fragment has no activity to build an adapter with, so the message is
            // dropped.
            if (theClass == null || theClass.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0: {// 刷新
                    theClass.listView.onRefreshComplete();

                    // Empties the old list before dropping it; that list is still the adapter's
                    // data until setData below switches it.
                    theClass.storyList.clear();

                    // The message list becomes the fragment's own list, so later load-more pages
                    // are appended to it.
                    theClass.storyList = (ArrayList<SysStoryInfo>) msg.obj;

                    if (theClass.adapter == null) {
                        theClass.adapter = new StoryLikeAdapter(theClass.getActivity(), theClass.storyList, ModeClasses.bath_story_music);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        // Points the adapter at the new list object, because the old reference was
                        // replaced rather than refilled.
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }

                    theClass.loading_layout.setVisibility(View.GONE);
                    break;
                }
                case 1: {// 加载更多
                    theClass.listView.onLoadMoreComplete();

                    // Appends the new page to the rows already shown, keeping earlier pages in
                    // place.
                    theClass.storyList.addAll((ArrayList<SysStoryInfo>) msg.obj);

                    if (theClass.adapter == null) {
                        // This branch only runs when a load-more finishes before any refresh has
                        // created the adapter.
                        theClass.adapter = new StoryLikeAdapter(theClass.getActivity(), theClass.storyList, ModeClasses.bath_story_music);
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
    // Fragment、Activity、View传递的消息 ------结束-------------------------------

    /***
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // All known pages have been loaded. For example, with pageCount 3, after page 3 arrives
        // currPage is 4 and 4 > 3, so only the footer indicator is ended.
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
                        // page=1&rows=20;
                        params.addBodyParameter("susUserCode", MainApplication.currUserCode);
                        params.addBodyParameter("susType", "0");
                        // Reads currPage when the thread runs; it is not advanced until this page
                        // arrives, so a failed attempt asks for the same page next time.
                        params.addBodyParameter("page", currPage + "");
                        params.addBodyParameter("rows", "20");

                        // Only one load-more is kept in flight; a newer request cancels the older
                        // one.
                        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                            loadMoreHandler.cancel();
                        }
                        loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/findStoryLib.json", params, new RequestCallBack<String>() {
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
                                            msg.what = 1;
                                            msg.obj = storyList;

                                            // Sent with what 1 so MyHandler appends instead of
                                            // replacing.
                                            new MyHandler(StoryBathMineFragment.this).sendMessage(msg);

                                            try {
                                                currPage++;
                                                totalPages = jsonObject.getIntValue("pageCount");
                                            } catch (Exception e) {
                                                // Treats the reply as a single page, so load-more
                                                // stops once currPage is past 1.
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

                            // Unlike a failed refresh, a failed load-more leaves the shown rows
                            // and currPage as they are and only ends the footer indicator, so
                            // pulling up again retries.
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
