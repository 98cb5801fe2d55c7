/*
 * Shows a paged list of entries related to the current user, fetched by POST from
 * acti/relatedMe.json and parsed with fastjson. doRefresh starts again from page one and cancels
 * any pending request, while loadMore asks for the page after currPage. Both network callbacks and
 * their failure paths post a message to MyHandler, which replaces or extends dataList, hides the
 * loading overlay and turns loading more on or off by comparing currPage with totalPages. The two
 * request handles, the paging counters and dataList are shared by all of these paths.
 */
package com.evtetix.duoya.Social.view.fragment;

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
import com.evtetix.duoya.adapter.SocialAboutMeListAdapter;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.RelatedToMeDto;
import com.evtetix.duoya.ui.activity.base.BaseFragment;
import com.evtetix.duoya.ui.activity.base.IBaseFragment;
import com.evtetix.duoya.ui.tabs.TabSocialInfoMainActivity;
import com.evtetix.lib.util.NetUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.view.refresh.fromX.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SocialAboutMeFragment extends BaseFragment implements IBaseFragment {
    String sccCode;

    public void setCode(String sccCode) {
        this.sccCode = sccCode;
    }

    /**
     * Set only when the host is a TabSocialInfoMainActivity and stays null otherwise; it is used
     * as the Intent context and as the adapter context.
     */
    TabSocialInfoMainActivity activity;

    @ViewInject(R.id.listView)
    XListView listView;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    /**
     * The inflated view is kept across view recreation. onCreateView returns it again, and
     * onDestroyView detaches it so it can be added to the next container.
     */
    View rootView = null;

    private SocialAboutMeListAdapter adapter;
    /**
     * Refresh replaces this reference with the list carried by the message, and load more appends
     * to it.
     */
    ArrayList<RelatedToMeDto> dataList = null;
    HttpHandler refreshHandler = null;
    /**
     * Number of pages loaded so far. Each request asks for page currPage + 1.
     */
    int currPage = 1;
    /**
     * Taken from the response's pageCount. It is forced to 1 on refresh failure, so the currPage
     * >= totalPages check turns loading more off.
     */
    int totalPages = 0;
    /**
     * Sent as the "rows" parameter of each request.
     */
    String pageSize = "30";
    HttpHandler loadMoreHandler = null;

    private MyHandler myHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof TabSocialInfoMainActivity) {
            activity = (TabSocialInfoMainActivity) getActivity();
        }
        myHandler = new MyHandler(this);
        dataList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and field injection happen only the first time, so injected fields stay bound
        // to the reused view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list_nodata_loading, container, false);
            ViewUtils.inject(this, rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);

        listView.setEmptyView(view.findViewById(R.id.no_data_layout));
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // XListView positions include header views, so the header count is subtracted.
                    // With one header, position 1 maps to index 0. A footer position past the end
                    // makes get() throw, and the catch below swallows that.
                    int i = position - listView.getHeaderViewsCount();

                    if (dataList == null || dataList.size() == 0) {
                        return;
                    }
                    if (i < 0) {
                        return;
                    }
                    RelatedToMeDto entity = dataList.get(i);

                    Intent intent = new Intent(activity, SocialTopicDetailActivity.class);
                    intent.putExtra("scsId", entity.getScsId());
                    intent.putExtra("scsCode", entity.getScsCode());
                    intent.putExtra("scsTitle", entity.getScsTitle());
                    intent.putExtra("scsShareUrl", entity.getShareUrl());
                    intent.putExtra("scsUserHead", entity.getSuiHead());
                    intent.putExtra("scsDescription", entity.getContent());
                    intent.putExtra("scsUserCode", entity.getUserCode());
                    // The related flag is passed on as the string "1" or "0".
                    if (entity.isRelated()) {
                        intent.putExtra("scsExtend5", "1");
                    } else {
                        intent.putExtra("scsExtend5", "0");
                    }

                    startActivity(intent);
                } catch (Exception ignored) {

                }
            }
        });

        // Tapping the no-data area shows the loading overlay again and retries.
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });

        // Loads the first page each time the view is created.
        doRefresh();
    }


    public void doRefresh() {
        // NetUtil reports connectivity as a string. Anything other than "OK" (ignoring case) takes
        // the failure path, which empties the list.
        if (!NetUtil.isConnected(getActivity().getApplicationContext()).equalsIgnoreCase("OK")) {
            onRefreshFailure();
            return;
        }
        // Reset to 0 so that the page sent is "1". A successful response then raises currPage to
        // 1.
        currPage = 0;

        RequestParams params = new RequestParams();
        params.addBodyParameter("userCode", MainApplication.currUserCode);
        params.addBodyParameter("page", currPage + 1 + "");
        params.addBodyParameter("rows", pageSize + "");

        // Both pending requests are cancelled, so a late load-more response cannot append old rows
        // to the fresh list.
        if (refreshHandler != null && !refreshHandler.isCancelled()) {
            refreshHandler.cancel();
        }
        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
            loadMoreHandler.cancel();
        }
        refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST,
                Url.HOST + "acti/relatedMe.json",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo == null) {
                            onRefreshFailure();
                            return;
                        }
                        if (responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                            onRefreshFailure();
                            return;
                        }
                        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                        if (jsonObject == null) {
                            onRefreshFailure();
                            return;
                        }

                        ArrayList<RelatedToMeDto> tempData = new ArrayList<RelatedToMeDto>();
                        try {
                            // A missing field, bad JSON or a failed cast ends in the catch. A null
                            // or empty list is also treated as failure.
                            tempData = (ArrayList<RelatedToMeDto>) JSON.parseArray(jsonObject.getString("relatedToMeDtos"), RelatedToMeDto.class);

                            if (tempData == null || tempData.size() == 0) {
                                // An empty first page counts as failure. The list is cleared and
                                // paging is reset to 1 of 1, so loading more is off.
                                onRefreshFailure();
                            } else {
                                currPage = currPage + 1;
                                // getIntValue yields 0 when pageCount is absent. Then currPage 1
                                // >= 0 and loading more is turned off.
                                totalPages = jsonObject.getIntValue("pageCount");

                                sendHandlerMsg(tempData);
                            }
                        } catch (Exception e) {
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

        // Setting both to 1 makes the handler's currPage >= totalPages check turn loading more
        // off.
        totalPages = 1;
        currPage = 1;

        sendHandlerMsg(null);
    }

    /**
     * Posts an empty list and leaves currPage and totalPages unchanged, so loading more stays on
     * if pages remain.
     */
    private void onLoadMoreFailure() {
        sendHandlerMsgForLoadmore(null);
    }

    /**
     * Does not reset currPage. Only a previous load-more request is cancelled, not a refresh.
     */
    public void loadMore() {
        if (!NetUtil.isConnected(getActivity().getApplicationContext()).equalsIgnoreCase("OK")) {
            onLoadMoreFailure();
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("userCode", MainApplication.currUserCode);
        params.addBodyParameter("page", currPage + 1 + "");
        params.addBodyParameter("rows", pageSize + "");

        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
            loadMoreHandler.cancel();
        }
        loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST,
                Url.HOST + "acti/relatedMe.json",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo == null) {
                            onLoadMoreFailure();
                            return;
                        }
                        if (responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                            onLoadMoreFailure();
                            return;
                        }
                        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                        if (jsonObject == null) {
                            onLoadMoreFailure();
                            return;
                        }

                        ArrayList<RelatedToMeDto> tempData = new ArrayList<RelatedToMeDto>();
                        try {
                            tempData = (ArrayList<RelatedToMeDto>) JSON.parseArray(jsonObject.getString("relatedToMeDtos"), RelatedToMeDto.class);

                            if (tempData == null || tempData.size() == 0) {
                                onLoadMoreFailure();
                            } else {
                                // currPage advances only when a non-empty page arrives. Example:
                                // with currPage 1 and pageCount 3, page 2 is requested, currPage
                                // becomes 2 and loading stays on. The next page makes it 3 and
                                // loading is turned off.
                                currPage = currPage + 1;
                                totalPages = jsonObject.getIntValue("pageCount");

                                sendHandlerMsgForLoadmore(tempData);
                            }
                        } catch (Exception e) {
                            onLoadMoreFailure();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        onLoadMoreFailure();
                    }
                });
    }

    /**
     * Turns null into an empty list, so the handler always receives a list. The handler was
     * created in onCreate, so the message is handled on that thread's looper.
     */
    private void sendHandlerMsg(Object object) {
        ArrayList<RelatedToMeDto> tempList = null;
        if (object == null) {
            tempList = new ArrayList<RelatedToMeDto>();
        } else {
            tempList = (ArrayList<RelatedToMeDto>) object;
        }

        Message msg = new Message();
        msg.what = MyHandler.REFRESH_DATA;
        msg.obj = tempList;

        myHandler.sendMessage(msg);
    }

    private void sendHandlerMsgForLoadmore(Object object) {
        ArrayList<RelatedToMeDto> tempList = null;
        if (object == null) {
            tempList = new ArrayList<RelatedToMeDto>();
        } else {
            tempList = (ArrayList<RelatedToMeDto>) object;
        }
        Message msg = new Message();
        msg.what = MyHandler.LOAD_MORE_DATA;
        msg.obj = tempList;
        myHandler.sendMessage(msg);
    }

    /**
     * Removes the cached root view from its parent so a later onCreateView can attach it to a new
     * container.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    /**
     * Holds the fragment weakly, so queued messages do not keep it alive. If the fragment has been
     * collected, the message is dropped.
     */
    static class MyHandler extends Handler {
        public static final int REFRESH_DATA = 0;
        public static final int LOAD_MORE_DATA = 1;

        WeakReference<Fragment> outerClass;

        MyHandler(Fragment activity) {
            outerClass = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SocialAboutMeFragment theClass = (SocialAboutMeFragment) outerClass.get();
            if (theClass != null) {
                if (msg.what == MyHandler.REFRESH_DATA) {
                    theClass.listView.stopRefresh();
                    theClass.listView.stopLoadMore();
                    theClass.listView.setRefreshTime(theClass.getTime());

                    // Clears the old list before switching to the message's list. The adapter is
                    // then pointed at the new reference.
                    theClass.dataList.clear();
                    theClass.dataList = (ArrayList<RelatedToMeDto>) msg.obj;
                    if (theClass.dataList == null) {
                        theClass.dataList = new ArrayList<RelatedToMeDto>();
                    }
                    // The adapter is created on the first refresh message. The load-more branch
                    // below relies on a refresh having created it first.
                    if (theClass.adapter == null) {
                        theClass.adapter = new SocialAboutMeListAdapter(theClass.activity, theClass.dataList);
                        theClass.listView.setAdapter(theClass.adapter);
                    } else {
                        theClass.adapter.setData(theClass.dataList);
                        theClass.adapter.notifyDataSetChanged();
                    }
                } else {
                    theClass.listView.stopLoadMore();
                    if (msg.obj != null) {
                        theClass.dataList.addAll((ArrayList<RelatedToMeDto>) msg.obj);
                    }

                    theClass.adapter.setData(theClass.dataList);
                    theClass.adapter.notifyDataSetChanged();
                }

                theClass.loading_layout.setVisibility(View.GONE);

                // Called after both refresh and load more. It re-enables or disables pulling and
                // auto-loading from the updated counters.
                if (theClass.currPage >= theClass.totalPages) {
                    theClass.listView.setPullLoadEnable(false);
                    theClass.listView.setAutoLoadEnable(false);
                } else {
                    theClass.listView.setPullLoadEnable(true);
                    theClass.listView.setAutoLoadEnable(true);
                }
            }
        }
    }
}
