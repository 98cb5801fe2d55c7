/*
 * Shows the current user's stories as a paged list, fetched from the "acti/findStoryLib.json"
 * endpoint, with pull-to-refresh and load-more. doRefresh and onLoadMore each check connectivity
 * and then start a thread that posts a form request for 20 rows of one page through xUtils. The
 * callback parses the JSON and hands the parsed list to MyHandler: what 0 replaces the list and
 * what 1 appends to it. Both paths share currPage and totalPages. A refresh resets currPage to 1
 * and cancels both pending requests, and each non-empty page increments currPage until onLoadMore
 * stops past totalPages.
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
import com.welnevan.lib.view.listview.refresh.v1.PullRefreshAndLoadMoreListView;
import com.welnevan.lib.view.listview.refresh.v1.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StoryClassStoryMineFragment extends Fragment implements IBaseFragment, PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {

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
     * currPage is the next page to request, starting at 1; totalPages comes from the server's
     * "pageCount". Before any success totalPages is 0, so onLoadMore stops at once because 1 > 0.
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
     * Host activity, set only when it is a StoryClassListMainActivity; otherwise it stays null and
     * item clicks end in the empty catch block.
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

        View view = inflater.inflate(R.layout.fragment_story_class_story_mine, container, false);
        ViewUtils.inject(this, view);
        // Each new view starts with an empty list and no adapter, so the first result after
        // recreation builds a fresh adapter.
        storyList = new ArrayList<>();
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
                    if (storyList != null && i >= 0) {
                        // Hands the whole list and the tapped index to the activity.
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
            // The thread only builds the parameters and starts the send; results come back through
            // the callback, which leaves all view changes to MyHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // A refresh always restarts paging at page 1.
                    currPage = 1;
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("susUserCode", MainApplication.currUserCode);
                    params.addBodyParameter("susType", "0");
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

                    // Each failed check in onSuccess ends in failure(), which still delivers an
                    // empty list.
                    refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/findStoryLib.json", params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Rejects a missing body, or one that is not a JSON object, before
                            // parsing it.
                            if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                                failure();
                                return;
                            }
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = JSON.parseObject(responseInfo.result);
                            } catch (Exception e) {
                                failure();
                                return;
                            }
                            // The story array is read as a raw string under "sysStoryInfos" and
                            // parsed separately; if it is absent or empty, that counts as failure.
                            String content = jsonObject.getString("sysStoryInfos");
                            if (content == null || content.length() == 0) {
                                failure();
                                return;
                            }
                            ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                            // An empty first page is treated as failure, which still clears the
                            // list through an empty what-0 message.
                            if (storyList == null || storyList.size() == 0) {
                                failure();
                                return;
                            }

                            // what 0 tells MyHandler to replace the list rather than append.
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = storyList;
                            new MyHandler(StoryClassStoryMineFragment.this).sendMessage(msg);

                            // currPage advances only after a non-empty page. For example, a first
                            // refresh with "pageCount" 3 leaves currPage at 2 and totalPages at 3.
                            try {
                                currPage++;
                                totalPages = jsonObject.getIntValue("pageCount");
                            } catch (Exception e) {
                                // If "pageCount" cannot be read as an int, paging falls back to a
                                // single page.
                                totalPages = 1;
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
                            new MyHandler(StoryClassStoryMineFragment.this).sendMessage(msg);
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
        WeakReference<StoryClassStoryMineFragment> outerClass;

        MyHandler(StoryClassStoryMineFragment activity) {
            outerClass = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StoryClassStoryMineFragment theClass = outerClass.get();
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
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("susUserCode", MainApplication.currUserCode);
                        params.addBodyParameter("susType", "0");
                        params.addBodyParameter("page", "" + currPage);
                        params.addBodyParameter("rows", "20");

                        // Only the previous load-more is cancelled here; a running refresh is left
                        // alone.
                        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                            loadMoreHandler.cancel();
                        }

                        // Same endpoint, parameters and parsing as refresh, but success sends what
                        // 1 so that the page is appended.
                        loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/findStoryLib.json", params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                                    failure();
                                    return;
                                }
                                JSONObject jsonObject = null;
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
                                msg.what = 1;
                                msg.obj = storyList;
                                new MyHandler(StoryClassStoryMineFragment.this).sendMessage(msg);

                                try {
                                    // After appending page 2 of 3, currPage becomes 3, so one more
                                    // load-more is still allowed.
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
