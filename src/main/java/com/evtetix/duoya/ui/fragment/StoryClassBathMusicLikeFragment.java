/*
 * Shows the current user's liked bath-time stories and music for one category as a paged list with
 * pull-to-refresh, load-more and tap-to-play. Refresh and load-more each check the network, start
 * a worker thread that posts a 20-row page request, and parse the reply on success. Parsed pages,
 * or an empty list on refresh failure, go to MyHandler, which replaces or extends storyList and
 * binds it to the adapter. The currPage and totalPages fields carry paging state between the
 * calls, and the two HttpHandler fields let a new request cancel one still in flight.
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
import com.evtetix.duoya.adapter.StoryMusicLikeAdapter;
import com.evtetix.duoya.constant.ModeClasses;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.ui.activity.StoryMusicClassForBathListMainActivity;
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
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.listview.refresh.v1.PullRefreshAndLoadMoreListView;
import com.welnevan.lib.view.listview.refresh.v1.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 沐浴故事/音乐分类列表的 喜欢 子列表
 */
public class StoryClassBathMusicLikeFragment extends Fragment implements IBaseFragment, PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {

    /**
     * Filled by ViewUtils.inject in onCreateView and assigned again by id in onViewCreated; both
     * give the same view.
     */
    @ViewInject(R.id.listView)
    private PullRefreshAndLoadMoreListView listView;

    /**
     * Host activity; it supplies the category entity for requests and plays tapped items. It stays
     * null when the fragment is hosted by any other activity type.
     */
    StoryMusicClassForBathListMainActivity activity;
    /**
     * Created on the first data message after each view creation, because onCreateView resets it
     * to null; later messages only hand it the new list.
     */
    private StoryMusicLikeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof StoryMusicClassForBathListMainActivity) {
            activity = (StoryMusicClassForBathListMainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bath_music_like_list, container, false);
        ViewUtils.inject(this, view);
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
                    // List positions count header rows, so the header count is subtracted to get
                    // the data index; with one header, a tap at position 3 plays storyList item 2.
                    int index = position - listView.getHeaderViewsCount();

                    if (storyList != null && storyList.size() != 0) {
                        if (index >= 0) {
                            // Passes the whole list and the start index, letting the activity play
                            // onward from the tapped item.
                            activity.doCreatePlay(storyList, index);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry area sits in the empty view; the loading overlay is shown until a
                // result message hides it again.
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });

        doRefresh();
    }

    /**
     * Reloads page 1 and replaces the list. The network check runs on the calling thread, and the
     * request itself is built on a new thread.
     */
    private void doRefresh() {
        String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
        // NetUtil returns "OK" when connected and otherwise a message that is shown to the user
        // as-is.
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);

            // Ends the spinner and overlay at once, since no result message will come to do it.
            loading_layout.setVisibility(View.GONE);
            listView.onRefreshComplete();
            return;
        }

        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The request needs both the user code and the category code. If either is
                // missing, no request is sent and no message is posted.
                if (!StringUtil.isNullOrNothing(MainApplication.currUserCode) && activity != null &&
                        activity.entity != null && !StringUtil.isNullOrNothing(activity.entity.getSstCode())) {
                    // Refresh always restarts paging, so a following load-more asks for page 2.
                    currPage = 1;

                    // 请求参数
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("ssiUserCode", MainApplication.currUserCode);
                    params.addBodyParameter("ssiSstCode", activity.entity.getSstCode());
                    params.addBodyParameter("sotryType", "1");
                    params.addBodyParameter("page", "" + currPage);
                    // Page size is 20 rows per request for both refresh and load-more.
                    params.addBodyParameter("rows", "20");

                    // Both pending requests are cancelled, so an older page cannot land after the
                    // list has been replaced.
                    if (refreshHandler != null && !refreshHandler.isCancelled()) {
                        refreshHandler.cancel();
                    }
                    if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                        loadMoreHandler.cancel();
                    }

                    refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/storyLists.json", params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Every bad or empty reply takes failure(), which posts an empty list.
                            // A failed refresh therefore clears the list and reveals the empty
                            // view.
                            if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                                failure();
                                return;
                            }

                            JSONObject jsonObject1;
                            JSONObject jsonObject2;

                            try {
                                jsonObject1 = JSON.parseObject(responseInfo.result);
                                // The page object sits under "sysStoryInfos" and is read as a
                                // string and parsed again, so either a nested object or a JSON
                                // string works there.
                                jsonObject2 = JSON.parseObject(jsonObject1.getString("sysStoryInfos"));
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
                                    // A local list for this page only, separate from the field of
                                    // the same name, which MyHandler replaces.
                                    ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);

                                    if (storyList == null || storyList.size() == 0) {
                                        failure();
                                    } else {
                                        Message msg = new Message();
                                        msg.what = MSG_REFRESH_DATA;
                                        msg.obj = storyList;

                                        // The message is posted before the paging fields change,
                                        // which is harmless because the handler does not read
                                        // them.
                                        new MyHandler(StoryClassBathMusicLikeFragment.this).sendMessage(msg);

                                        try {
                                            // After page 1, currPage becomes 2. The fastjson
                                            // getIntValue call gives 0 when "totalPages" is
                                            // absent, so onLoadMore then sees 2 > 0 and stops.
                                            currPage++;
                                            totalPages = jsonObject2.getIntValue("totalPages");
                                        } catch (Exception e) {
                                            totalPages = 1;
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            failure();
                        }

                        // Uses the refresh message with an empty list, so the spinner, load-more
                        // footer and overlay are all closed.
                        private void failure() {
                            Message msg = new Message();
                            msg.what = MSG_REFRESH_DATA;
                            msg.obj = new ArrayList<SysStoryInfo>();
                            new MyHandler(StoryClassBathMusicLikeFragment.this).sendMessage(msg);
                        }
                    });

                }
            }
        });

        newThread.start();
    }

    private final static int MSG_REFRESH_DATA = 0;
    private final static int MSG_LOAD_MORE_DATA = 1;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    ArrayList<SysStoryInfo> storyList = null;

    int currPage = 1;
    int totalPages = 0;

    HttpHandler refreshHandler = null;
    HttpHandler loadMoreHandler = null;

    @Override
    public void onRefresh() {
        doRefresh();
    }

    @Override
    public void onLoadMore() {

        // With totalPages 3, pages 2 and 3 are fetched; after page 3 currPage is 4, which exceeds
        // 3, so only the footer is closed.
        if (currPage > totalPages) {
            // 无分页的数据
            listView.onLoadMoreComplete();
            return;
        }

        // Unlike refresh, a lost connection leaves the list and loading overlay untouched and only
        // closes the footer.
        String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);

            listView.onLoadMoreComplete();
            return;
        }

        // Unlike doRefresh, this thread does not check the user code or activity before reading
        // activity.entity.
        Thread newThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // 请求参数
                RequestParams params = new RequestParams();
                params.addBodyParameter("ssiUserCode", MainApplication.currUserCode);
                params.addBodyParameter("ssiSstCode", activity.entity.getSstCode());
                params.addBodyParameter("sotryType", "1");
                // Requests the page after the last one received; currPage is advanced only by
                // successful replies, so a failed page is asked for again next time.
                params.addBodyParameter("page", "" + currPage);
                params.addBodyParameter("rows", "20");

                // Only an earlier load-more is cancelled; a running refresh still cancels this one
                // when it starts.
                if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                    loadMoreHandler.cancel();
                }

                loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/storyLists.json", params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                            failure();
                            return;
                        }

                        JSONObject jsonObject1;
                        JSONObject jsonObject2;

                        try {
                            jsonObject1 = JSON.parseObject(responseInfo.result);
                            jsonObject2 = JSON.parseObject(jsonObject1.getString("sysStoryInfos"));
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
                                ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                                if (storyList == null || storyList.size() == 0) {
                                    failure();
                                } else {
                                    Message msg = new Message();
                                    msg.what = MSG_LOAD_MORE_DATA;
                                    msg.obj = storyList;

                                    // Appended by MyHandler rather than replacing, then currPage
                                    // moves on to the next page number.
                                    new MyHandler(StoryClassBathMusicLikeFragment.this).sendMessage(msg);

                                    try {
                                        currPage++;
                                        totalPages = jsonObject2.getIntValue("totalPages");
                                    } catch (Exception e) {
                                        totalPages = 1;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        failure();
                    }

                    // A failed extra page keeps the rows already shown and only closes the footer,
                    // so the user can try again.
                    private void failure() {
                        listView.onLoadMoreComplete();
                    }
                });

            }
        });

        newThread.start();
    }

    /**
     * Static, with a weak reference, so a queued message does not keep the fragment from being
     * freed.
     */
    static class MyHandler extends Handler {
        WeakReference<StoryClassBathMusicLikeFragment> outerClass;

        MyHandler(StoryClassBathMusicLikeFragment activity) {
            outerClass = new WeakReference<StoryClassBathMusicLikeFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StoryClassBathMusicLikeFragment theClass = outerClass.get();
            // Drops results once the fragment is freed or detached, because getApplicationContext
            // and view updates need an attached activity.
            if (theClass == null || theClass.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH_DATA:

                    theClass.listView.onRefreshComplete();
                    theClass.listView.onLoadMoreComplete();

                    // The old list is emptied before the field takes the new one, so an adapter
                    // still pointing at the old object sees no stale rows before setData.
                    theClass.storyList.clear();
                    theClass.storyList = (ArrayList<SysStoryInfo>) msg.obj;

                    if (theClass.adapter == null) {
                        // First result for this view: the adapter is built in the bath story/music
                        // mode and attached; later results only swap data.
                        theClass.adapter = new StoryMusicLikeAdapter(theClass.getActivity().getApplicationContext(), theClass.storyList, ModeClasses.bath_story_music);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }

                    // Hidden for every refresh result, including the empty list sent on failure.
                    theClass.loading_layout.setVisibility(View.GONE);

                    break;
                case MSG_LOAD_MORE_DATA:
                    // Only the footer is closed here, since a load-more never starts the
                    // pull-to-refresh spinner.
                    theClass.listView.onLoadMoreComplete();

                    // Extends the list object the adapter already shows, so earlier rows keep
                    // their positions for item clicks.
                    theClass.storyList.addAll((ArrayList<SysStoryInfo>) msg.obj);

                    if (theClass.adapter == null) {
                        theClass.adapter = new StoryMusicLikeAdapter(theClass.getActivity().getApplicationContext(), theClass.storyList, ModeClasses.bath_story_music);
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
