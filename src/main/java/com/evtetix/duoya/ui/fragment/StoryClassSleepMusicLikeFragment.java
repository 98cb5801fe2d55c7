/*
 * Shows a paged list of story entries fetched from the server for the current user and the host
 * activity's category, and starts playback when a row is tapped. doRefresh requests page 1 and
 * onLoadMore requests the next page; each runs on a plain thread that sends an asynchronous form
 * POST. Parsed results reach MyHandler, which either replaces storyList (what 0) or appends to it
 * (what 1) and then pushes the list into the adapter. currPage and totalPages are the shared
 * paging state: a successful non-empty page advances currPage and records totalPages, and
 * onLoadMore stops once currPage passes totalPages. refreshHandler and loadMoreHandler keep the
 * in-flight requests so that a new request can cancel an old one.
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
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.listview.refresh.v1.PullRefreshAndLoadMoreListView;
import com.welnevan.lib.view.listview.refresh.v1.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Registered in onViewCreated as both the pull-to-refresh and the load-more listener of listView,
 * so a pull calls doRefresh and reaching the list's end calls onLoadMore.
 */
public class StoryClassSleepMusicLikeFragment extends Fragment implements IBaseFragment,
        PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {

    /**
     * Host activity, used for the category entity in the request parameters and for doCreatePlay
     * on item taps; it is set only in onCreate.
     */
    StoryMusicClassForSleepListMainActivity activity;

    @ViewInject(R.id.listView)
    private PullRefreshAndLoadMoreListView listView;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    /**
     * Created by MyHandler when the first result arrives, and reset to null in onCreateView so
     * that a new view gets a new adapter bound to it.
     */
    private StoryMusicLikeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is guarded, so when this fragment has a different host, activity stays null.
        if (getActivity() instanceof StoryMusicClassForSleepListMainActivity) {
            this.activity = (StoryMusicClassForSleepListMainActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bath_music_like_list, container, false);
        ViewUtils.inject(this, view);

        // Reset on each view creation so rows from an earlier view are not reused; the first
        // refresh result replaces it.
        storyList = new ArrayList<SysStoryInfo>();
        adapter = null;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);

        // The list shows this empty view while the adapter has no rows, for example after a failed
        // refresh delivers an empty list.
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Positions include header rows, so they are shifted: with one header, tapping
                    // position 1 gives index 0, and tapping the header itself gives -1, which is
                    // ignored.
                    int pos = position - listView.getHeaderViewsCount();
                    if (storyList == null || storyList.size() == 0 || pos < 0) {
                        return;
                    }
                    // Passes the whole current list and the tapped index to the host activity;
                    // exceptions from this call or from the lookup are discarded by the catch
                    // below.
                    activity.doCreatePlay(storyList, pos);
                } catch (Exception e) {
                }

            }
        });

        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading overlay first, because doRefresh hides it only when its result
                // arrives or when it returns without sending a request.
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();

            }
        });

        // The first page loads as soon as the view exists.
        doRefresh();

    }

    /**
     * Shared between the tap listener and MyHandler: a refresh replaces it and a load-more appends
     * to it.
     */
    ArrayList<SysStoryInfo> storyList = null;

    /**
     * Next page to request, counted from 1; each refresh resets it to 1 and it goes up by 1 after
     * each page that comes back with rows.
     */
    int currPage = 1;
    /**
     * Page count reported by the server; it is 0 until the first successful page, and with
     * currPage at 1 that makes onLoadMore stop at once.
     */
    int totalPages = 0;

    /**
     * Handle of the current page-1 request, kept so the next refresh can cancel it.
     */
    HttpHandler refreshHandler = null;

    private void doRefresh() {
        // Any answer other than "OK" (case ignored) is shown as a toast text, and the pull
        // indicator and overlay are then closed without sending a request.
        String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);
            loading_layout.setVisibility(View.GONE);

            listView.onRefreshComplete();

        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Without a user code or a category code nothing is sent. The refresh
                    // indicator and loading overlay are then stopped on the main thread.
                    if (!StringUtil.isNullOrNothing(MainApplication.currUserCode)
                            && activity.entity != null && !StringUtil.isNullOrNothing(activity.entity.getSstCode())) {

                        // Page numbering restarts on every refresh, so this request always asks
                        // for page 1.
                        currPage = 1;

                        RequestParams params = new RequestParams();

                        params.addBodyParameter("ssiUserCode", MainApplication.currUserCode);
                        // This sends getSstCode, as the guard above and load-more do under the
                        // same parameter name.
                        params.addBodyParameter("ssiSstCode", activity.entity.getSstCode());
                        // Refresh and load-more both send type "1" to the same endpoint.
                        params.addBodyParameter("sotryType", "1");
                        params.addBodyParameter("page", currPage + "");
                        // Each request asks for 20 rows per page.
                        params.addBodyParameter("rows", "20");

                        // Both in-flight requests are cancelled before the new page-1 request, so
                        // an older refresh or a pending load-more does not run alongside it.
                        if (refreshHandler != null && !refreshHandler.isCancelled()) {
                            refreshHandler.cancel();
                        }
                        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                            loadMoreHandler.cancel();
                        }

                        refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST,
                                Url.HOST + "acti/storyLists.json", params, new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // A missing body, or one that is not a JSON object, is handled
                                // like a network failure.
                                if (responseInfo == null || responseInfo.result == null
                                        || !JSON.isValidObject(responseInfo.result)) {
                                    failure();
                                    return;
                                }

                                JSONObject jsonObject2;
                                try {
                                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                    // The entries sit under sysStoryInfos, whose content field
                                    // holds the array; any parse error here is treated as a
                                    // failure.
                                    jsonObject2 = JSON.parseObject(jsonObject.getString("sysStoryInfos"));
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
                                        // An empty array also counts as a failure, and a refresh
                                        // failure clears the list.
                                        ArrayList<SysStoryInfo> tempList = (ArrayList) JSON.parseArray(content, SysStoryInfo.class);
                                        if (tempList != null && tempList.size() != 0) {

                                            // what 0 makes MyHandler replace storyList with this
                                            // page.
                                            Message msg = new Message();
                                            msg.what = 0;
                                            msg.obj = tempList;
                                            new MyHandler(StoryClassSleepMusicLikeFragment.this).sendMessage(msg);

                                            try {
                                                // Paging advances only on a non-empty page: after
                                                // page 1 currPage is 2, and with totalPages 3,
                                                // load-more may then fetch pages 2 and 3.
                                                // getIntValue gives 0 when the key is absent, which
                                                // ends load-more after this page, and 1 is used if
                                                // the value cannot be read as an int.
                                                currPage = currPage + 1;
                                                totalPages = jsonObject2.getIntValue("totalPages");
                                            } catch (Exception e) {
                                                totalPages = 1;
                                            }
                                        } else {
                                            failure();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                failure();
                            }

                            // Sends an empty list with what 0, so the old rows are cleared, the
                            // list's empty view appears, and the loading state ends through the
                            // same handler path as a success.
                            private void failure() {

                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = new ArrayList<SysStoryInfo>();
                                new MyHandler(StoryClassSleepMusicLikeFragment.this).sendMessage(msg);

                            }

                        });
                    } else {
                        // This branch runs on the worker thread, so the view updates are posted to
                        // the list's UI thread.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.onRefreshComplete();
                                loading_layout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // what: 0 = refresh result, 1 = load-more result
    static class MyHandler extends Handler {

        // 弱引用
        WeakReference<StoryClassSleepMusicLikeFragment> outerClass;

        /**
         * Holds the fragment weakly; a new handler is made for each message.
         */
        MyHandler(StoryClassSleepMusicLikeFragment activity) {
            outerClass = new WeakReference<StoryClassSleepMusicLikeFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StoryClassSleepMusicLikeFragment theClass = outerClass.get();
            // A message that arrives after the fragment is collected, or after it has been
            // detached from its activity, is dropped.
            if (theClass == null || theClass.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:

                    // Both indicators are ended, because a refresh can start while a load-more
                    // footer is still showing.
                    theClass.listView.onRefreshComplete();
                    theClass.listView.onLoadMoreComplete();

                    // The old list is emptied and then swapped for the new page's list, which
                    // becomes the one the adapter and the tap listener use.
                    theClass.storyList.clear();

                    theClass.storyList = (ArrayList<SysStoryInfo>) msg.obj;

                    // The first result builds the adapter; later results hand it the current list
                    // and redraw the rows.
                    if (theClass.adapter == null) {
                        theClass.adapter = new StoryMusicLikeAdapter(theClass.getActivity().getApplicationContext(), theClass.storyList, ModeClasses.sleep_music);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        theClass.adapter.setData(theClass.storyList);
                        theClass.adapter.notifyDataSetChanged();
                    }
                    theClass.loading_layout.setVisibility(View.GONE);

                    break;
                // Load-more appends the page to the current list instead of replacing it, so with
                // 20 rows per page the list grows to 20, 40, 60 rows.
                case 1:
                    theClass.listView.onLoadMoreComplete();
                    theClass.storyList.addAll((ArrayList<SysStoryInfo>) msg.obj);

                    if (theClass.adapter == null) {
                        theClass.adapter = new StoryMusicLikeAdapter(theClass.getActivity().getApplicationContext(), theClass.storyList, ModeClasses.sleep_music);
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

    @Override
    public void onRefresh() {
        // A pull reloads from page 1.
        doRefresh();
    }

    /**
     * Handle of the current load-more request; a new load-more or a refresh cancels it.
     */
    HttpHandler loadMoreHandler = null;

    @Override
    public void onLoadMore() {

        // Stops once every reported page is loaded: with totalPages 3 and pages 1 to 3 done,
        // currPage is 4 and no request is sent.
        if (currPage > totalPages) {
            listView.onLoadMoreComplete();
            return;

        }

        String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);
            listView.onLoadMoreComplete();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Uses the same parameters as a refresh, except that page is the current
                    // currPage.
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("ssiUserCode", MainApplication.currUserCode);
                    params.addBodyParameter("ssiSstCode", activity.entity.getSstCode());
                    params.addBodyParameter("sotryType", "1");
                    params.addBodyParameter("page", currPage + "");
                    params.addBodyParameter("rows", "20");

                    // Only a previous load-more is cancelled here; a running refresh continues.
                    if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                        loadMoreHandler.cancel();
                    }

                    loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST,
                            Url.HOST + "acti/storyLists.json", params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (responseInfo == null || responseInfo.result == null
                                    || !JSON.isValidObject(responseInfo.result)) {
                                failure();
                                return;
                            }

                            JSONObject jsonObject2;
                            try {
                                JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                jsonObject2 = JSON.parseObject(jsonObject.getString("sysStoryInfos"));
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
                                    ArrayList<SysStoryInfo> tempList = (ArrayList) JSON.parseArray(content, SysStoryInfo.class);
                                    if (tempList != null && tempList.size() != 0) {

                                        Message msg = new Message();
                                        // what 1 makes MyHandler append this page.
                                        msg.what = 1;
                                        msg.obj = tempList;
                                        new MyHandler(StoryClassSleepMusicLikeFragment.this).sendMessage(msg);

                                        try {
                                            currPage = currPage + 1;
                                            totalPages = jsonObject2.getIntValue("totalPages");
                                        } catch (Exception e) {
                                            totalPages = 1;
                                        }
                                    } else {
                                        failure();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            failure();
                        }

                        // A load-more failure keeps the rows already shown and only closes the
                        // footer.
                        private void failure() {
                            listView.onLoadMoreComplete();
                        }

                    });
                }
            }).start();

        }
    }
}
