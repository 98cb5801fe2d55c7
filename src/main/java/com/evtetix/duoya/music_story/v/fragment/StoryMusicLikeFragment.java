/*
 * Shows the current user's stories for the host activity's selected category in a pull-to-refresh,
 * load-more list, fetching pages of 20 by POST to the storyLists endpoint. The list is filled by
 * doRefresh, which runs when the view is created, on pull-down and on tapping the no-data area.
 * onLoadMore appends further pages. Both start a thread that sends the request, then parse the
 * reply and hand the parsed list to MyHandler as message 0 (replace) or 1 (append), which updates
 * the list, the adapter and the spinners. The fields currPage and totalPages are shared by both
 * paths and decide whether another page is requested. Tapping a row passes the whole list and its
 * index to the host activity's doCreatePlay.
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
import com.evtetix.duoya.music_story.v.StoryMusicClassListMainActivity;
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
 * Registers itself as both refresh and load-more listener, so pull-down gestures reach onRefresh
 * and reaching the list's end reaches onLoadMore.
 */
public class StoryMusicLikeFragment extends Fragment implements IBaseFragment,
        PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    /**
     * Set in onCreate only when the host is StoryMusicClassListMainActivity; the request paths
     * read its entity's sst code and item clicks call its doCreatePlay.
     */
    StoryMusicClassListMainActivity activity;
    @ViewInject(R.id.listView)
    private PullRefreshAndLoadMoreListView listView;
    private StoryMusicLikeAdapter adapter;

    /**
     * Rows currently shown: a refresh replaces this reference with the new page, while load-more
     * appends to it, and the adapter is given it through setData.
     */
    ArrayList<SysStoryInfo> storyList = null;

    /**
     * Next page to request: a refresh resets it to 1, and each non-empty page increments it.
     */
    int currPage = 1;
    /**
     * Starting at 0 means onLoadMore only ends its footer until a refresh succeeds, because 1 > 0.
     */
    int totalPages = 0;

    /**
     * Handles of in-flight requests, kept so a newer request can cancel an older one.
     */
    HttpHandler refreshHandler = null;
    HttpHandler loadMoreHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof StoryMusicClassListMainActivity) {
            activity = (StoryMusicClassListMainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bath_music_like_list, container, false);

        ViewUtils.inject(this, view);

        // A fresh list and a null adapter make the first response after the view is created build
        // a new adapter for this newly inflated list view.
        storyList = new ArrayList<>();
        adapter = null;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);

        // The no_data_layout view is shown whenever the adapter has no rows, including when a
        // refresh fails and posts an empty list.
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));

        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Rows are offset by list headers: with one header, position 1 maps to index
                    // 0.
                    int i = position - listView.getHeaderViewsCount();
                    if (storyList == null || storyList.size() == 0) {
                        return;
                    }
                    // A negative index means a header was tapped, so nothing is played.
                    if (i >= 0) {
                        activity.doCreatePlay(storyList, i);
                    }

                } catch (Exception ex) {

                }

            }
        });

        // Tapping the no-data area shows the loading spinner and retries the refresh.
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });
        doRefresh();
    }

    /**
     * 发起刷新请求
     */
    private void doRefresh() {

        // NetUtil returns "OK" when connected; any other text is shown as a toast, and the spinner
        // and refresh indicator are ended at once because no request is sent.
        String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);
            loading_layout.setVisibility(View.GONE);
            listView.onRefreshComplete();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With no user code, no selected entity or no sst code on it, no request is
                    // sent and no message is posted.
                    if (StringUtil.isNullOrNothing(MainApplication.currUserCode)
                            || activity.entity == null || StringUtil.isNullOrNothing(activity.entity.getSstCode())) {
                    } else {
                        // Paging restarts at page 1 for every refresh.
                        currPage = 1;

                        RequestParams params = new RequestParams();
                        params.addBodyParameter("ssiUserCode", MainApplication.currUserCode);
                        params.addBodyParameter("ssiSstCode", activity.entity.getSstCode());
                        params.addBodyParameter("sotryType", "1");
                        params.addBodyParameter("page", "" + currPage);
                        params.addBodyParameter("rows", "20");

                        // Both earlier requests are cancelled, so a late load-more reply cannot
                        // append an older page to the newly refreshed list.
                        if (refreshHandler != null && !refreshHandler.isCancelled()) {
                            refreshHandler.cancel();
                        }
                        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                            loadMoreHandler.cancel();
                        }
                        refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/storyLists.json", params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // The reply is a JSON object whose "sysStoryInfos" member holds
                                // the paging object with "content" and "totalPages".
                                if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                                    failure();
                                    return;
                                }
                                JSONObject jsonObject2;
                                try {
                                    // "sysStoryInfos" is read as a string and parsed again, so it
                                    // can be an object or a JSON-encoded string; a parse error
                                    // counts as failure.
                                    jsonObject2 = JSON.parseObject(JSON.parseObject(responseInfo.result).getString("sysStoryInfos"));
                                } catch (Exception ex) {
                                    failure();
                                    return;
                                }
                                if (jsonObject2 == null) {
                                    failure();
                                    return;
                                }
                                String content = jsonObject2.getString("content");
                                if (content == null || content.length() == 0) {
                                    failure();
                                    return;
                                }
                                // "content" is parsed as an array of SysStoryInfo.
                                ArrayList<SysStoryInfo> systemList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                                // An empty page goes through failure, which gives the same result
                                // as an empty list: the rows are cleared.
                                if (systemList == null || systemList.size() == 0) {
                                    failure();
                                    return;
                                }
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = systemList;
                                // A Handler built without a Looper argument binds to the Looper of
                                // the thread running this callback.
                                new MyHandler(StoryMusicLikeFragment.this).sendMessage(msg);
                                try {
                                    currPage++;
                                    // Example: after page 1 arrives with totalPages 3, currPage is
                                    // 2, so later load-more calls fetch pages 2 and 3; then
                                    // currPage is 4 and paging stops.
                                    totalPages = jsonObject2.getIntValue("totalPages");
                                } catch (Exception ex) {
                                    totalPages = 1;
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                failure();
                            }

                            // Posts an empty list as message 0, so the rows clear, both indicators
                            // end and the spinner hides.
                            private void failure() {
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = new ArrayList<SysStoryInfo>();
                                new MyHandler(StoryMusicLikeFragment.this).sendMessage(msg);
                            }
                        });
                    }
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
        // Once currPage exceeds totalPages, every page has been fetched and only the footer is
        // ended.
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
                        // Uses the same parameters as a refresh, but with currPage left at the
                        // next unfetched page.
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("ssiUserCode", MainApplication.currUserCode);
                        params.addBodyParameter("ssiSstCode", activity.entity.getSstCode());
                        params.addBodyParameter("sotryType", "1");
                        params.addBodyParameter("page", "" + currPage);
                        params.addBodyParameter("rows", "20");

                        // Only a previous load-more is cancelled here; a running refresh is left
                        // alone.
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
                                JSONObject jsonObject2;
                                try {
                                    jsonObject2 = JSON.parseObject(JSON.parseObject(responseInfo.result).getString("sysStoryInfos"));
                                } catch (Exception ex) {
                                    failure();
                                    return;
                                }
                                if (jsonObject2 == null) {
                                    failure();
                                    return;
                                }
                                String content = jsonObject2.getString("content");
                                if (content == null || content.length() == 0) {
                                    failure();
                                    return;
                                }
                                ArrayList<SysStoryInfo> systemList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
                                // On an empty page, currPage is not incremented, so the next
                                // load-more asks for the same page again.
                                if (systemList == null || systemList.size() == 0) {
                                    failure();
                                    return;
                                }
                                Message msg = new Message();
                                // Message 1 makes MyHandler append this page instead of replacing
                                // the rows.
                                msg.what = 1;
                                msg.obj = systemList;
                                new MyHandler(StoryMusicLikeFragment.this).sendMessage(msg);
                                try {
                                    currPage++;
                                    totalPages = jsonObject2.getIntValue("totalPages");
                                } catch (Exception ex) {
                                    totalPages = 1;
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                failure();
                            }

                            // A failed page only ends the footer and leaves the shown rows and
                            // currPage as they were.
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
     * Static and holding only a weak reference, so a message still waiting in the queue does not
     * keep the fragment alive.
     */
    static class MyHandler extends Handler {
        WeakReference<StoryMusicLikeFragment> outerClass;

        MyHandler(StoryMusicLikeFragment activity) {
            outerClass = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StoryMusicLikeFragment theClass = outerClass.get();
            // the fragment may already be gone when the response arrives
            if (theClass == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Both indicators are ended because a refresh cancels any pending load-more,
                    // which would otherwise leave its footer running.
                    theClass.listView.onRefreshComplete();
                    theClass.listView.onLoadMoreComplete();
                    // The old list is emptied, then the reference is replaced by the received
                    // list, which later load-more pages extend.
                    theClass.storyList.clear();
                    theClass.storyList = (ArrayList<SysStoryInfo>) msg.obj;
                    // The adapter is created on the first result after view creation, with the
                    // host activity and the ms_story_and_music mode; later results only swap its
                    // data.
                    if (theClass.adapter == null) {
                        theClass.adapter = new StoryMusicLikeAdapter((StoryMusicClassListMainActivity) theClass.getActivity(), theClass.storyList, ModeClasses.ms_story_and_music);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }
                    theClass.loading_layout.setVisibility(View.GONE);
                    break;
                case 1:
                    theClass.listView.onLoadMoreComplete();
                    // The page is appended to the current list, and setData hands the grown list
                    // to the adapter.
                    theClass.storyList.addAll((ArrayList<SysStoryInfo>) msg.obj);
                    if (theClass.adapter == null) {
                        theClass.adapter = new StoryMusicLikeAdapter((StoryMusicClassListMainActivity) theClass.getActivity(), theClass.storyList, ModeClasses.ms_story_and_music);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }
                    theClass.loading_layout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }
}
