/*
 * Shows a paged list of stories for the current user and for the code from the host activity's
 * entity, fetched from "acti/storyLists.json", with pull-to-refresh and load-more. doRefresh and
 * onLoadMore check connectivity and then start a thread that posts a form request for 20 rows of
 * one page through xUtils. The response nests an object under "sysStoryInfos" whose "content"
 * holds the story array and whose "totalPages" holds the page count. Parsed pages go to MyHandler,
 * where what 0 replaces the list and what 1 appends to it. currPage and totalPages are shared: a
 * refresh resets currPage to 1 and cancels both pending requests, and each non-empty page advances
 * currPage.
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
import com.evtetix.duoya.adapter.StoryLikeAdapter;
import com.evtetix.duoya.constant.ModeClasses;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.music_story.v.StoryClassListMainActivity;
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

public class StoryLikeFragment extends Fragment implements IBaseFragment, PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {

    /**
     * Injected by ViewUtils.inject in onCreateView, then looked up again with findViewById in
     * onViewCreated.
     */
    @ViewInject(R.id.listView)
    private PullRefreshAndLoadMoreListView listView;
    /**
     * Built on the first delivered result; reset to null in onCreateView so a recreated view gets
     * a new adapter bound to its new ListView.
     */
    private StoryLikeAdapter adapter;
    /**
     * List shown by the adapter and passed to the activity on item click; MyHandler replaces it on
     * refresh and appends to it on load-more.
     */
    ArrayList<SysStoryInfo> storyList = null;
    /**
     * currPage is the next page to request, starting at 1; totalPages comes from the nested
     * "totalPages". Before any success totalPages is 0, so onLoadMore stops at once because 1 > 0.
     */
    int currPage = 1, totalPages = 0;

    /**
     * Handle of the last refresh request, kept so the next refresh can cancel it.
     */
    HttpHandler refreshHandler = null;
    /**
     * Handle of the last load-more request, cancelled both by a new load-more and by a refresh.
     */
    HttpHandler loadMoreHandler = null;

    /**
     * Loading overlay, hidden by MyHandler once any result arrives (including an empty one) and by
     * doRefresh when offline.
     */
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    /**
     * Tapping this view shows the loading overlay again and retries the refresh.
     */
    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    /**
     * Host activity, set only when it is a StoryClassListMainActivity. Its entity supplies the
     * code sent with every request, and item clicks call its doCreatePlay.
     */
    StoryClassListMainActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type check comes before the cast, so any other host leaves activity null instead of
        // throwing ClassCastException.
        if (getActivity() instanceof StoryClassListMainActivity) {
            activity = (StoryClassListMainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bath_music_like_list, container, false);
        ViewUtils.inject(this, view);
        // Each new view starts with an empty list and no adapter, so the first result after
        // recreation builds a fresh adapter.
        storyList = new ArrayList<SysStoryInfo>();
        adapter = null;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Replaces the injected reference with the same view, found directly in the inflated
        // layout.
        listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);
        // The ListView shows this view while the adapter has no items, which is the state a failed
        // refresh leaves.
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));

        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position counts header rows, so they are subtracted. With one header view,
                    // position 1 becomes story index 0, and the header itself gives -1, which is
                    // ignored.
                    int i = position - listView.getHeaderViewsCount();// 重要
                    // Besides the index check, an empty list is also skipped before calling the
                    // activity.
                    if (storyList != null && storyList.size() != 0 && i >= 0) {
                        activity.doCreatePlay(storyList, i);
                    }
                } catch (Exception e) {
                }
            }
        });

        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });

        // The first load starts as soon as the view exists, without user action.
        doRefresh();
    }

    @Override
    public void onRefresh() {
        doRefresh();
    }

    private void doRefresh() {
        // NetUtil returns "OK" when connected; any other string is a message that is shown as a
        // toast.
        String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);
            // The overlay and the refresh header are cleared here because no response will arrive
            // to clear them.
            loading_layout.setVisibility(View.GONE);
            listView.onRefreshComplete();
        } else {
            // The thread validates the inputs, builds the parameters and starts the send; results
            // come back through the callback, which leaves all view changes to MyHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // If the user code, the entity or its code is missing, the thread returns
                    // before any request is sent, and currPage and the list keep their previous
                    // state.
                    if (StringUtil.isNullOrNothing(MainApplication.currUserCode)
                            || activity.entity == null
                            || StringUtil.isNullOrNothing(activity.entity.getSstCode())
                            ) {
                        return;
                    }

                    // A valid refresh always restarts paging at page 1.
                    currPage = 1;
                    RequestParams params = new RequestParams();
                    // Sends the user code, the entity code, type "0", the page number and a page
                    // size of 20 rows.
                    params.addBodyParameter("ssiUserCode", MainApplication.currUserCode);
                    params.addBodyParameter("ssiSstCode", activity.entity.getSstCode());

                    params.addBodyParameter("sotryType", "0");
                    params.addBodyParameter("page", "" + currPage);
                    params.addBodyParameter("rows", "20");

                    // Cancels both in-flight requests, so an older refresh or load-more does not
                    // compete with this one.
                    if (refreshHandler != null && !refreshHandler.isCancelled()) {
                        refreshHandler.cancel();
                    }
                    if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                        loadMoreHandler.cancel();
                    }

                    refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/storyLists.json", params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Rejects a missing body, or one that is not a JSON object, before
                            // parsing it.
                            if (responseInfo == null ||
                                    responseInfo.result == null
                                    || !JSON.isValidObject(responseInfo.result)) {
                                failure();
                                return;
                            }

                            // Parsing happens twice: the top-level "sysStoryInfos" value is read
                            // as a string and parsed again as an object, as in
                            // {"sysStoryInfos":{"content":[...],"totalPages":3}}. Any exception on
                            // the way counts as failure.
                            JSONObject jsonObject2 = null;
                            try {
                                JSONObject jsonObject1 = JSON.parseObject(responseInfo.result);
                                jsonObject2 = JSON.parseObject(jsonObject1.getString("sysStoryInfos"));
                            } catch (Exception e) {
                                failure();
                                return;
                            }

                            if (jsonObject2 == null) {
                                failure();
                            } else {
                                // The array sits under "content" in the nested object; if it is
                                // absent or empty, that counts as failure.
                                String content = jsonObject2.getString("content");
                                if (content != null && content.length() != 0) {
                                    ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                                    // An empty first page is treated as failure, which still
                                    // clears the list through an empty what-0 message.
                                    if (storyList == null || storyList.size() == 0) {
                                        failure();
                                        return;
                                    }

                                    // what 0 tells MyHandler to replace the list rather than
                                    // append.
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = storyList;
                                    new MyHandler(StoryLikeFragment.this).sendMessage(msg);

                                    // currPage advances only after a non-empty page. For example,
                                    // a first refresh with "totalPages" 3 leaves currPage at 2 and
                                    // totalPages at 3.
                                    try {
                                        currPage++;
                                        totalPages = jsonObject2.getIntValue("totalPages");
                                    } catch (Exception e) {
                                        // If "totalPages" cannot be read as an int, paging falls
                                        // back to a single page.
                                        totalPages = 1;
                                    }
                                } else {
                                    failure();
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            failure();
                        }

                        // Failure still sends what 0 with an empty list, so both list indicators
                        // stop, the overlay hides and the empty view appears.
                        private void failure() {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = new ArrayList<SysStoryInfo>();
                            new MyHandler(StoryLikeFragment.this).sendMessage(msg);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Applies delivered results to the fragment's views. It holds the fragment only through a
     * WeakReference, so queued messages do not keep the fragment reachable.
     */
    static class MyHandler extends Handler {
        WeakReference<StoryLikeFragment> outerClass;

        MyHandler(StoryLikeFragment activity) {
            outerClass = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StoryLikeFragment theClass = outerClass.get();
            switch (msg.what) {
                case 0:
                    theClass.listView.onRefreshComplete();
                    theClass.listView.onLoadMoreComplete();
                    // Empties the previous list, then points the field at the delivered list,
                    // which the adapter receives through its constructor or setData.
                    theClass.storyList.clear();
                    theClass.storyList = (ArrayList<SysStoryInfo>) msg.obj;
                    // The first delivery builds and attaches the adapter; later ones reuse it and
                    // only swap its data.
                    if (theClass.adapter == null) {
                        theClass.adapter = new StoryLikeAdapter((StoryClassListMainActivity) theClass.getActivity(), theClass.storyList, ModeClasses.ms_story_and_music);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }
                    theClass.loading_layout.setVisibility(View.GONE);
                    break;
                case 1:
                    // Load-more stops only the footer and leaves the refresh header alone.
                    theClass.listView.onLoadMoreComplete();
                    // Appends the new page to the shown list; for example, 20 shown stories plus a
                    // 20-row page gives 40.
                    theClass.storyList.addAll((ArrayList<SysStoryInfo>) msg.obj);
                    if (theClass.adapter == null) {
                        theClass.adapter = new StoryLikeAdapter((StoryClassListMainActivity) theClass.getActivity(), theClass.storyList, ModeClasses.ms_story_and_music);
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


    // 加载分页
    @Override
    public void onLoadMore() {
        // No request is made once currPage passes totalPages. For example, after pages 1 to 3 of
        // 3, currPage is 4, and 4 > 3.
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
                        // Uses the same parameters as refresh, with the current page number
                        // instead of 1; unlike refresh, the user and entity codes are not checked
                        // first.
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("ssiUserCode", MainApplication.currUserCode);
                        params.addBodyParameter("ssiSstCode", activity.entity.getSstCode());

                        params.addBodyParameter("sotryType", "0");
                        params.addBodyParameter("page", "" + currPage);
                        params.addBodyParameter("rows", "20");

                        // Only the previous load-more is cancelled here; a running refresh is left
                        // alone.
                        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                            loadMoreHandler.cancel();
                        }

                        // Same endpoint and nested parsing as refresh, but success sends what 1 so
                        // that the page is appended.
                        loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/storyLists.json", params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if (responseInfo == null
                                        || responseInfo.result == null
                                        || !JSON.isValidObject(responseInfo.result)) {
                                    failure();
                                    return;
                                }

                                JSONObject jsonObject2 = null;
                                try {
                                    JSONObject jsonObject1 = JSON.parseObject(responseInfo.result);
                                    jsonObject2 = JSON.parseObject(jsonObject1.getString("sysStoryInfos"));
                                } catch (Exception e) {
                                    failure();
                                    return;
                                }

                                if (jsonObject2 == null) {
                                    failure();
                                } else {
                                    String content = jsonObject2.getString("content");
                                    if (content != null && content.length() != 0) {
                                        // An empty page here also counts as failure, which leaves
                                        // currPage unchanged.
                                        ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                                        if (storyList == null || storyList.size() == 0) {
                                            failure();
                                            return;
                                        }

                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = storyList;
                                        new MyHandler(StoryLikeFragment.this).sendMessage(msg);

                                        try {
                                            // After appending page 2 of 3, currPage becomes 3, so
                                            // one more load-more is still allowed.
                                            currPage++;

                                            totalPages = jsonObject2.getIntValue("totalPages");
                                        } catch (Exception e) {
                                            totalPages = 1;
                                        }

                                    } else {
                                        failure();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                failure();
                            }

                            // A failed page only stops the footer. The list and currPage stay
                            // unchanged, so the next load-more asks for the same page again.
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
