/*
 * Shows a list of SysArticleInfo articles with pull-to-refresh, paging and a detail screen opened
 * on tap. onCreate builds a SmartInfoPresenterImpl bound to this fragment, and onViewCreated sets
 * up the list and starts the first refresh. The presenter answers through the BaseListViewUI
 * callbacks: refreshView replaces the list, loadMoreView appends to it, hasMore switches paging on
 * or off, and showLoadingView and showToastTip drive the loading overlay and messages. dataList is
 * shared by the adapter and the item click handler, so both always see the same rows.
 */
package com.evtetix.duoya.smart.v.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.SmartInfoYuErAdapter;
import com.evtetix.duoya.entity.SysArticleInfo;
import com.evtetix.duoya.smart.p.SmartInfoPresenter;
import com.evtetix.duoya.smart.p.SmartInfoPresenterImpl;
import com.evtetix.duoya.smart.v.SmartInfoYuErDetailActivity;
import com.evtetix.duoya.ui.activity.base.BaseFragment;
import com.evtetix.duoya.ui.tabs.TabSmartInfoMainActivity;
import com.evtetix.lib.util.HToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.refresh.fromX.XListView;

import java.util.ArrayList;

public class SmartInfoXinDeFragment extends BaseFragment implements BaseListViewUI, XListView.IXListViewListener {

    TabSmartInfoMainActivity activity;

    @ViewInject(R.id.listView)
    XListView listView;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    private SmartInfoYuErAdapter adapter;

    SmartInfoPresenter presenter;

    /**
     * Holds the rows now on screen: refreshView replaces it, loadMoreView appends to it, and click
     * positions index into it after the header offset is removed.
     */
    ArrayList<SysArticleInfo> dataList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof TabSmartInfoMainActivity) {
            activity = (TabSmartInfoMainActivity) getActivity();
        }

        // The presenter gets this fragment as its view, so its results come back through
        // refreshView, loadMoreView and the other callbacks below.
        presenter = new SmartInfoPresenterImpl(this);

        dataList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_info_dongtai_list, container, false);
        // Fills the @ViewInject fields from the inflated layout; onViewCreated runs after this and
        // uses listView and the two layouts without null checks.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));

        // Tapping the no-data area shows the loading overlay and retries; in this class only
        // showLoadingView(false) hides the overlay again.
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // Converts the list position into a dataList index, e.g. with one header view
                    // a tap on row 1 gives index 0, and a tap on the header gives -1, which
                    // returns below.
                    position = position - listView.getHeaderViewsCount();
                    if (dataList == null || dataList.size() == 0 || position < 0) {
                        return;
                    }

                    SysArticleInfo entity = dataList.get(position);
                    // Rows with no share URL are ignored, so no detail screen opens for them.
                    if (entity == null || StringUtil.isNullOrNothing(entity.getSciShareUrl())) {
                        return;
                    }

                    Intent intent = new Intent(getActivity().getApplicationContext(), SmartInfoYuErDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole entity goes to the detail activity as a Serializable extra under
                    // the key "entity".
                    bundle.putSerializable("entity", entity);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        // The first page is requested as soon as the views exist, without waiting for a pull
        // gesture.
        doRefresh();
    }

    private void doRefresh() {
        String suiCode = MainApplication.currUserCode;
        // Refresh and load more send the same user code and the fixed code "2", so later pages
        // continue the same query.
        presenter.refresh(suiCode, "2");
    }

    @Override
    public void onRefresh() {
        doRefresh();
    }

    @Override
    public void onLoadMore() {
        String suiCode = MainApplication.currUserCode;
        presenter.loadMore(suiCode, "2");
    }

    @Override
    public void refreshView(final RequestResult result) {
        listView.stopRefresh();
        listView.setRefreshTime(getTime());
        // result.data must be an ArrayList of SysArticleInfo or this cast throws
        // ClassCastException; null data becomes an empty list below, which lets the empty view
        // show.
        @SuppressWarnings("unchecked")
        ArrayList<SysArticleInfo> list = (ArrayList<SysArticleInfo>) result.data;
        if (dataList != null) {
            dataList.clear();
        }
        dataList = list;
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        if (adapter == null) {
            // The adapter is made once, on the first result; later results pass the new list
            // reference through setData, because refresh swaps dataList for another object.
            adapter = new SmartInfoYuErAdapter(getActivity(), dataList);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadMoreView(RequestResult result) {
        listView.stopLoadMore();
        @SuppressWarnings("unchecked")
        ArrayList<SysArticleInfo> list = (ArrayList<SysArticleInfo>) result.data;
        // An empty or null page leaves the rows unchanged; e.g. 10 rows plus a page of 10 gives
        // 20.
        if (dataList != null && list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new SmartInfoYuErAdapter(getActivity(), dataList);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showToastTip(String msg) {
        HToastUtil.showShort(msg);
        // Stops both indicators so neither stays spinning while the message is shown.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void hasMore(boolean hasMore) {
        // With false, pull-up loading and automatic loading are both turned off until a later
        // hasMore(true).
        if (hasMore) {
            listView.setPullLoadEnable(true);
            listView.setAutoLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
            listView.setAutoLoadEnable(false);
        }
    }

    @Override
    public void showLoadingView(boolean isShow) {
        if (isShow) {
            loading_layout.setVisibility(View.VISIBLE);
        } else {
            loading_layout.setVisibility(View.GONE);
        }
    }
}
