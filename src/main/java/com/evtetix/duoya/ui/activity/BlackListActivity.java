/*
 * Shows the signed-in user's blacklist as a paged list, fetched by POST from the blackList.json
 * endpoint, with pull-to-refresh and load-more. Resuming the screen or pulling down runs
 * doRefresh, which restarts at page 1, cancels pending requests and replaces the list, while
 * onLoadMore asks for page currPage and appends the result. Both paths check the reply on the UI
 * thread, parse it in an AsyncTask background step that moves currPage and sets totalPages, then
 * update the adapter in onPostExecute. Tapping a row opens another user's profile screen, keyed by
 * that row's IM name.
 */
package com.evtetix.duoya.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.BlacklistAdapter;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.duoya.user.view.UserInfoForOtherMainActivity;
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
import com.welnevan.lib.map.location.LocationEntity;
import com.welnevan.lib.map.location.LocationUtil;
import com.welnevan.lib.view.listview.refresh.v1.PullRefreshAndLoadMoreListView;
import com.welnevan.lib.view.listview.refresh.v1.PullToRefreshListView;

import java.util.ArrayList;

/**
 * The activity itself is the listener for both the pull-down refresh and the load-more footer of
 * the list.
 */
public class BlackListActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {

    @ViewInject(R.id.listView)
    private PullRefreshAndLoadMoreListView listView;
    /**
     * Built on the first non-empty result, so it stays null while no row has ever been loaded.
     */
    private BlacklistAdapter adapter;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    /**
     * Read once in onCreate; only onLoadMore checks it, and doRefresh runs without it.
     */
    LocationEntity locEntity;
    /**
     * Rows shown by the adapter: a refresh swaps in the newly parsed list, and load more appends
     * to whatever list is current.
     */
    ArrayList<SysUserInfo> dataList = null;
    /**
     * Next page to request: set to 1 by a refresh and raised by one after each non-empty parsed
     * page, so a refresh that returns page 1 leaves it at 2.
     */
    int currPage = 1;
    /**
     * Taken from the reply's pageCount; at its start value 0, a load more fired before any refresh
     * stops at once, because 1 > 0.
     */
    int totalPages = 0;
    /**
     * Handlers are kept so a newer request of the same kind can cancel the older one; doRefresh
     * also cancels a pending load more.
     */
    HttpHandler loadMoreHandler = null;
    HttpHandler refreshHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewUtils.inject fills the @ViewInject fields from views found in the current layout, so
        // it has to follow setLayout.
        setLayout(R.layout.activity_blacklist_list);
        ViewUtils.inject(this);

        title_center_tv.setText(R.string.blacklist_title);
        title_left_iv.setVisibility(View.VISIBLE);

        // Created before any request, because the refresh callback clears this list even when the
        // reply has no rows.
        dataList = new ArrayList<SysUserInfo>();
        locEntity = LocationUtil.getLocationEntity(getApplicationContext());

        initComm();
    }

    @Override
    public void initComm() {
        // The no-data layout is shown in place of the list while the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.no_data_layout));

        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);

        /*------------------item点击事件-------------*/
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // List positions count header views, so they are shifted to index dataList;
                    // with one header, a tap at position 1 reads element 0.
                    position = position - listView.getHeaderViewsCount();
                    if (dataList == null || dataList.size() == 0 || position < 0) {
                        return;
                    }
                    SysUserInfo entity = dataList.get(position);
                    if (entity != null) {
                        Intent intent = new Intent(getApplicationContext(), UserInfoForOtherMainActivity.class);
                        // String concatenation makes the extra a String in every case, including
                        // when the name is null.
                        intent.putExtra("suiImName", "" + entity.getSuiImName());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Each resume, including the first after onCreate, reloads page 1 from the server.
        doRefresh();

        super.onResume();
    }

    @Override
    public void onRefresh() {
        doRefresh();
    }

    @Override
    public void onLoadMore() {
        //没有更多的数据
        if (currPage > totalPages) {
            // Example: with pageCount 3, after pages 1 to 3 have loaded currPage is 4, so the
            // footer is closed without a request.
            listView.onLoadMoreComplete();
            return;
        }

        // Any reply other than "OK" is shown as the toast text, and no request is sent.
        String netInfo = NetUtil.isConnected(getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
            loading_layout.setVisibility(View.GONE);
            listView.onLoadMoreComplete();
            return;
        }

        // Load more goes no further without the saved location, read in onCreate; it shows a notice
        // and closes the loading state.
        if (locEntity == null) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.location_status));
            loading_layout.setVisibility(View.GONE);
            listView.onLoadMoreComplete();
            return;
        }

        RequestParams params = new RequestParams();
        // Same body as a refresh except for the page number; pages hold 50 rows.
        params.addBodyParameter("suiUserCode", MainApplication.currUserCode);
        params.addBodyParameter("page", "" + currPage);
        params.addBodyParameter("rows", "50");

        // Only one load more is kept in flight, and a newer one replaces the older.
        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
            loadMoreHandler.cancel();
        }
        loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/blackList.json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null && responseInfo.result != null) {
                    // The reply is checked here to reject a non-JSON body before starting the
                    // background task, which parses it.
                    if (JSON.isValidObject(responseInfo.result)) {
                        new AsyncTask<Void, Void, ArrayList<SysUserInfo>>() {
                            @Override
                            protected ArrayList<SysUserInfo> doInBackground(Void... voids) {
                                ArrayList<SysUserInfo> tempData = new ArrayList<SysUserInfo>();
                                try {
                                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                    // The rows are read from the sysUserInfos field of the reply
                                    // object.
                                    tempData = (ArrayList<SysUserInfo>) JSON.parseArray(jsonObject.getString("sysUserInfos"), SysUserInfo.class);

                                    // currPage and totalPages change only when the page has rows.
                                    if (tempData != null && tempData.size() != 0) {
                                        currPage++;
                                        totalPages = jsonObject.getIntValue("pageCount");
                                    } else {
                                        // An empty page is handled like a failure: the footer is
                                        // closed and currPage stays put, so the next load more
                                        // asks for the same page.
                                        onLoadMoreFailure();
                                        tempData = null;
                                    }
                                } catch (Exception e) {
                                    onLoadMoreFailure();
                                    tempData = null;
                                }
                                return tempData;
                            }

                            @Override
                            protected void onPostExecute(ArrayList<SysUserInfo> result) {
                                if (result != null && result.size() > 0) {
                                    // New rows are appended after the rows already shown, in
                                    // server order.
                                    dataList.addAll(result);
                                    if (adapter == null) {
                                        adapter = new BlacklistAdapter(BlackListActivity.this, dataList);
                                        listView.setAdapter(adapter);
                                    } else {
                                        adapter.setData(dataList);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                // The footer is closed whether or not rows were added.
                                listView.onLoadMoreComplete();
                                loading_layout.setVisibility(View.GONE);
                                super.onPostExecute(result);
                            }
                        }.execute();
                    } else {
                        onLoadMoreFailure();
                    }
                } else {
                    onLoadMoreFailure();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                onLoadMoreFailure();
            }
        });
    }

    private void doRefresh() {
        String netInfo = NetUtil.isConnected(getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
            loading_layout.setVisibility(View.GONE);
            listView.onRefreshComplete();
            return;
        }

        // The reset comes before the params are built, so the request always asks for page 1.
        currPage = 1;

        RequestParams params = new RequestParams();
        params.addBodyParameter("suiUserCode", MainApplication.currUserCode);
        params.addBodyParameter("page", "" + currPage);
        params.addBodyParameter("rows", "50");

        if (refreshHandler != null && !refreshHandler.isCancelled()) {
            refreshHandler.cancel();
        }
        // A pending load more is cancelled and its footer closed, because the refresh restarts
        // paging from page 1.
        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
            loadMoreHandler.cancel();
            listView.onLoadMoreComplete();
        }
        refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/blackList.json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (responseInfo != null && responseInfo.result != null) {
                    if (JSON.isValidObject(responseInfo.result)) {
                        new AsyncTask<Void, Void, ArrayList<SysUserInfo>>() {
                            @Override
                            protected ArrayList<SysUserInfo> doInBackground(Void... voids) {
                                ArrayList<SysUserInfo> tempData = new ArrayList<SysUserInfo>();
                                try {
                                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                    tempData = (ArrayList<SysUserInfo>) JSON.parseArray(jsonObject.getString("sysUserInfos"), SysUserInfo.class);

                                    if (tempData != null && tempData.size() != 0) {
                                        // After a successful refresh currPage is 2, so the next
                                        // load more asks for page 2 up to pageCount.
                                        currPage++;
                                        totalPages = jsonObject.getIntValue("pageCount");
                                    } else {
                                        // An empty or unparsable reply returns null, which
                                        // onPostExecute below takes as "no rows"; onRefreshFailure
                                        // has already reset the counters.
                                        onRefreshFailure();
                                        tempData = null;
                                    }
                                } catch (Exception e) {
                                    onRefreshFailure();
                                    tempData = null;
                                }

                                return tempData;
                            }

                            @Override
                            protected void onPostExecute(ArrayList<SysUserInfo> result) {

                                // The old list is emptied before the reference is swapped, and
                                // stays empty when nobody is blacklisted any more.
                                dataList.clear();
                                if (result != null && result.size() > 0) {
                                    // The parsed list becomes the new backing list and is handed
                                    // to the adapter, or to a newly built one.
                                    dataList = result;
                                    if (adapter == null) {
                                        adapter = new BlacklistAdapter(BlackListActivity.this, dataList);
                                        listView.setAdapter(adapter);
                                    } else {
                                        adapter.setData(dataList);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else if (adapter != null) {
                                    // With no rows, the adapter is only told to redraw, and the
                                    // cleared list shows as empty.
                                    adapter.notifyDataSetChanged();
                                }
                                // Both the pull header and the loading layout are closed on every
                                // completed parse, with or without rows.
                                listView.onRefreshComplete();
                                loading_layout.setVisibility(View.GONE);
                                super.onPostExecute(result);
                            }
                        }.execute();
                    } else {
                        onRefreshFailure();
                    }
                } else {
                    onRefreshFailure();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                onRefreshFailure();
            }
        });
    }


    private void onRefreshFailure() {
        // With both counters at 1, the next load more passes the check (1 > 1 is false) and asks
        // for page 1 again.
        totalPages = 1;
        currPage = 1;
        // Also called from the background parse, so the views are changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading_layout.setVisibility(View.GONE);
                listView.onRefreshComplete();
            }
        });
    }

    //加载更多失败时，结束加载状态
    private void onLoadMoreFailure() {
        // Only the load more state is closed here; paging counters stay as they were so the same
        // page can be retried. Also called from the background parse, so the footer is closed on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the footer is closed here; the loading layout and the list contents are
                // left as they are.
                listView.onLoadMoreComplete();
            }
        });
    }

}
