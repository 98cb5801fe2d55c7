/*
 * Shows the signed-in user's saved posts as a paged list that supports pull-to-refresh and
 * load-more, and opens a post's detail screen when a row is tapped. A refresh resets the page
 * counter and asks for page 1. Load-more asks for the current page, and only while that page is no
 * higher than the page count the server last reported. Each request runs from a new thread, and
 * the parsed results reach MyHandler as a message: 0 replaces the list and 1 appends to it. The
 * two network callbacks and MyHandler share currPage, totalPages, dataList and adapter.
 */
package com.evtetix.duoya.ui.fragment;

import android.content.Intent;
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
import com.evtetix.duoya.Social.view.SocialTopicDetailActivity;
import com.evtetix.duoya.adapter.SocialTieZiAdapter;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysCommunitySubject;
import com.evtetix.duoya.ui.activity.FavoriteMainActivity;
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
 * Acts as its own refresh and load-more listener, so gestures on listView call back into doRefresh
 * and the paging code below.
 */
public class FavoriteTieZiFragment extends Fragment implements IBaseFragment, PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {
    /**
     * Holds the rows that are on screen. MyHandler replaces it on a refresh and appends to it on
     * load-more, and the click listener indexes into it.
     */
    ArrayList<SysCommunitySubject> dataList = null;
    FavoriteMainActivity activity;
    private SocialTieZiAdapter adapter;

    /**
     * The next page to request. A successful response raises it by one, so after page 1 loads it
     * is 2.
     */
    int currPage = 1;
    /**
     * The page count from the last successful response. It starts at 0, so load-more does nothing
     * until a refresh has succeeded, because 1 > 0.
     */
    int totalPages = 0;
    /**
     * Sent as the "rows" parameter, so each page holds at most 50 entries if the server follows
     * it.
     */
    String pageSize = "50";
    /**
     * Created in onCreate. Both network callbacks pass their results through it, so list changes
     * happen in handleMessage.
     */
    MyHandler myHandler;
    @ViewInject(R.id.listView)
    private PullRefreshAndLoadMoreListView listView;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    /**
     * Kept so a new refresh can cancel whatever refresh or load-more request is still running.
     */
    HttpHandler refreshHandler = null;
    HttpHandler loadMoreHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the host is some other activity, activity stays null, and it is later used as the
        // Intent context for row clicks.
        if (getActivity() instanceof FavoriteMainActivity) {
            activity = (FavoriteMainActivity) getActivity();
        }

        myHandler = new MyHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_social_tiezi_list, container, false);
        // Fills the @ViewInject fields from the inflated layout, so loading_layout and
        // no_data_event_layout are set before onViewCreated uses them.
        ViewUtils.inject(this, mView);

        dataList = new ArrayList<SysCommunitySubject>();
        // Setting adapter to null with a new list makes the first result after a view rebuild
        // create a fresh adapter for the new listView, rather than update one bound to the old
        // view.
        adapter = null;

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);

        // When the adapter has no rows, such as after a failed refresh delivers an empty list, the
        // list shows no_data_layout instead.
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));

        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // headerview
                    int i = position - (listView.getHeaderViewsCount());
                    // Header rows take the first positions, so with one header a tap at position 0
                    // gives i = -1 and is ignored, and position 1 maps to dataList[0].
                    if (dataList == null || dataList.size() == 0 || i < 0) return;

                    SysCommunitySubject huatiEntity = dataList.get(i);

                    Intent intent = new Intent(activity, SocialTopicDetailActivity.class);
                    // scsId is turned into a String by concatenation, so the detail screen reads
                    // every extra here as a String.
                    intent.putExtra("scsId", "" + huatiEntity.getScsId());
                    intent.putExtra("scsCode", huatiEntity.getScsCode());
                    intent.putExtra("scsTitle", huatiEntity.getScsTitle());
                    intent.putExtra("scsShareUrl", huatiEntity.getScsShareUrl());
                    intent.putExtra("scsUserHead", huatiEntity.getScsUserHead());
                    intent.putExtra("scsDescription", huatiEntity.getScsDescription());
                    intent.putExtra("scsUserCode", huatiEntity.getScsUserCode());
                    intent.putExtra("scsExtend5", huatiEntity.getScsExtend5());

                    startActivity(intent);
                } catch (Exception e) {

                }

            }
        });

        // Lets the user retry from the no-data layout. The loading layer is shown again and is
        // hidden once MyHandler handles the result.
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });

        doRefresh();
    }

    private void doRefresh() {
        // NetUtil returns "OK" when the device is connected and otherwise a message, which is
        // shown as a toast. Both the loading layer and the refresh indicator are closed so the
        // screen does not stay busy.
        String net = NetUtil.isConnected(getActivity().getApplicationContext());
        if (!net.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getActivity().getApplicationContext(), net);
            loading_layout.setVisibility(View.GONE);
            listView.onRefreshComplete();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Reset to 1 here, so a refresh always starts at the first page, whatever
                // load-more has reached.
                currPage = 1;

                RequestParams params = new RequestParams();
                params.addBodyParameter("userCode", MainApplication.currUserCode);
                params.addBodyParameter("resourceType", "3");
                params.addBodyParameter("page", "" + currPage);
                params.addBodyParameter("rows", pageSize);

                // Both pending requests are cancelled so that a late load-more response cannot add
                // an old page to the list after this refresh replaces it.
                if (refreshHandler != null && !refreshHandler.isCancelled()) {
                    refreshHandler.cancel();
                }
                if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                    loadMoreHandler.cancel();
                }

                // The response is a JSON object whose "sysCommunitySubjects" array holds the rows
                // and whose "pageCount" gives the total number of pages.
                refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST,
                        Url.HOST + "acti/favoriteslis.json",
                        params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // The body is checked once here and parsed again below to keep
                                // the result. Each step that can throw or give null ends in
                                // failure(), so the refresh indicator is always closed.
                                if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                                    failure();
                                    return;
                                }

                                JSONObject allJsonObject = null;
                                try {
                                    allJsonObject = JSON.parseObject(responseInfo.result);
                                } catch (Exception e) {
                                    failure();
                                    return;
                                }

                                ArrayList<SysCommunitySubject> tempList = new ArrayList<SysCommunitySubject>();
                                try {
                                    tempList = (ArrayList<SysCommunitySubject>) JSON.parseArray(allJsonObject.getString("sysCommunitySubjects"), SysCommunitySubject.class);
                                } catch (Exception e) {
                                    failure();
                                    return;
                                }

                                // An empty page is handled the same as an error: failure() posts
                                // an empty list, which clears the screen and shows the empty view.
                                if (tempList == null || tempList.size() == 0) {
                                    failure();
                                } else {
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = tempList;
                                    myHandler.sendMessage(msg);

                                    try {
                                        // The list is posted before the counters change. If
                                        // "pageCount" cannot be read as an int, totalPages becomes
                                        // 1, and since currPage is now 2 that stops load-more.
                                        currPage++;
                                        totalPages = allJsonObject.getIntValue("pageCount");
                                    } catch (Exception e) {
                                        totalPages = 1;
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                failure();
                            }

                            // Posts message 0 with an empty list, so MyHandler closes both
                            // indicators, clears dataList and hides the loading layer, the same
                            // path a successful refresh takes.
                            private void failure() {
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = new ArrayList<SysCommunitySubject>();
                                myHandler.sendMessage(msg);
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

        // Example: with pageCount 3, pages 2 and 3 load, after which currPage is 4 > 3 and the
        // footer just closes.
        if (currPage > totalPages) {
            listView.onLoadMoreComplete();
        } else {
            String net = NetUtil.isConnected(getActivity().getApplicationContext());
            if (!net.equalsIgnoreCase("OK")) {
                ToastUtil.showToast(getActivity().getApplicationContext(), net);
                listView.onLoadMoreComplete();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        RequestParams params = new RequestParams();
                        params.addBodyParameter("userCode", MainApplication.currUserCode);
                        params.addBodyParameter("resourceType", "3");
                        // currPage is read when this thread runs and is raised only on success, so
                        // a failed load-more asks for the same page next time.
                        params.addBodyParameter("page", "" + currPage);
                        params.addBodyParameter("rows", pageSize);

                        // Only an earlier load-more request is cancelled here. A running refresh
                        // is left alone, so its reset still takes effect.
                        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
                            loadMoreHandler.cancel();
                        }

                        loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST,
                                Url.HOST + "acti/favoriteslis.json",
                                params,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                                            failure();
                                            return;
                                        }

                                        JSONObject allJsonObject = null;
                                        try {
                                            allJsonObject = JSON.parseObject(responseInfo.result);
                                        } catch (Exception e) {
                                            failure();
                                            return;
                                        }

                                        ArrayList<SysCommunitySubject> tempList = new ArrayList<SysCommunitySubject>();
                                        try {
                                            tempList = (ArrayList<SysCommunitySubject>) JSON.parseArray(allJsonObject.getString("sysCommunitySubjects"), SysCommunitySubject.class);
                                        } catch (Exception e) {
                                            failure();
                                            return;
                                        }

                                        // An empty or unreadable page does not change the list or
                                        // the counters. failure() only closes the load-more
                                        // footer.
                                        if (tempList == null || tempList.size() == 0) {
                                            failure();
                                        } else {
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.obj = tempList;
                                            myHandler.sendMessage(msg);
                                            try {
                                                currPage++;
                                                totalPages = allJsonObject.getIntValue("pageCount");
                                            } catch (Exception e) {
                                                totalPages = 1;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        failure();
                                    }

                                    // Unlike the refresh version, this sends no message, so the
                                    // loaded rows stay as they are.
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
     * Static, and holds the fragment through a WeakReference, so queued messages do not keep a
     * destroyed fragment alive.
     */
    static class MyHandler extends Handler {
        WeakReference<FavoriteTieZiFragment> outerClass;

        MyHandler(FavoriteTieZiFragment activity) {
            outerClass = new WeakReference<FavoriteTieZiFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FavoriteTieZiFragment theClass = outerClass.get();
            // After the fragment is detached, getActivity() returns null. Results that arrive then
            // are dropped instead of touching views or building an adapter without a context.
            if (theClass == null || theClass.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0: // init
                    try {
                        theClass.listView.onRefreshComplete();
                        theClass.listView.onLoadMoreComplete();
                        // The old list is emptied before dataList is pointed at the posted list.
                        // On failure the posted list is empty, so the screen ends up with no rows.
                        theClass.dataList.clear();
                        theClass.dataList = (ArrayList<SysCommunitySubject>) msg.obj;
                        if (theClass.dataList == null) {
                            theClass.dataList = new ArrayList<SysCommunitySubject>();
                        }

                        // The first result builds the adapter and binds it to listView. Later
                        // results hand the current list to the existing adapter and redraw it.
                        if (theClass.adapter == null) {
                            theClass.adapter = new SocialTieZiAdapter(theClass.getActivity().getApplicationContext(), theClass.dataList);
                            theClass.listView.setAdapter(theClass.adapter);
                        } else {
                            theClass.adapter.setData(theClass.dataList);
                            theClass.adapter.notifyDataSetChanged();
                        }

                        theClass.loading_layout.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }

                    break;
                case 1: // loadMore
                    theClass.listView.onLoadMoreComplete();

                    // Appends the new page to the list already shown, so rows from earlier pages
                    // stay above the new ones.
                    theClass.dataList.addAll((ArrayList<SysCommunitySubject>) msg.obj);

                    if (theClass.adapter == null) {
                        theClass.adapter = new SocialTieZiAdapter(theClass.getActivity(), theClass.dataList);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        theClass.adapter.setData(theClass.dataList);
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
