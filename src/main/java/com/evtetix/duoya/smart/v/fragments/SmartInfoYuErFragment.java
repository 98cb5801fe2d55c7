/*
 * Shows a list of SysArticleInfo articles with pull-to-refresh, paging and a detail screen opened
 * on tap, using its own layout and the fixed query code "1". onCreate makes an empty dataList and
 * a SmartInfoPresenterImpl bound to this fragment, then onViewCreated sets up the list and asks
 * for the first page. The presenter reports back through the BaseListViewUI callbacks: refreshView
 * swaps in a new list on the UI thread, loadMoreView appends pages, hasMore toggles paging, and
 * showLoadingView and showToastTip handle the overlay and messages. The adapter and the click
 * handler read the same dataList.
 */
package com.evtetix.duoya.smart.v.fragments;

import android.app.Activity;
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

public class SmartInfoYuErFragment extends BaseFragment implements BaseListViewUI, XListView.IXListViewListener {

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
     * The rows now shown; it is replaced on refresh and grown on load more, and the click handler
     * indexes it directly.
     */
    ArrayList<SysArticleInfo> dataList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof TabSmartInfoMainActivity) {
            activity = (TabSmartInfoMainActivity) getActivity();
        }

        dataList = new ArrayList<>();

        // The presenter receives this fragment as its view and calls the callbacks below with its
        // results.
        presenter = new SmartInfoPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_info_yu_er_list, container, false);
        // Binds the @ViewInject fields to views in the inflated layout; everything in
        // onViewCreated depends on this having run first.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // Paging starts enabled and is switched only through hasMore.
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        // The list shows the no-data layout by itself whenever the adapter is empty.
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));

        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the no-data area shows the overlay and starts a new refresh; only
                // showLoadingView(false) hides the overlay in this class.
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // Header rows come first in the list, so their count is subtracted; e.g.
                    // position 2 with one header is dataList index 1, and a header tap gives a
                    // negative index and returns.
                    position = position - listView.getHeaderViewsCount();
                    if (dataList == null || dataList.size() == 0 || position < 0) {
                        return;
                    }

                    SysArticleInfo entity = dataList.get(position);
                    // A row whose share URL is null or empty opens nothing.
                    if (entity == null || StringUtil.isNullOrNothing(entity.getSciShareUrl())) {
                        return;
                    }

                    Intent intent = new Intent(getActivity().getApplicationContext(), SmartInfoYuErDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The tapped entity is sent whole, as a Serializable extra with the key
                    // "entity".
                    bundle.putSerializable("entity", entity);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        // Loads the first page right after the views are set up.
        doRefresh();
    }

    private void doRefresh() {
        String suiCode = MainApplication.currUserCode;
        // Both refresh and load more pass the current user code and "1", so every page belongs to
        // the same query.
        presenter.refresh(suiCode, "1");
    }

    @Override
    public void onRefresh() {
        doRefresh();
    }

    @Override
    public void onLoadMore() {
        String suiCode = MainApplication.currUserCode;
        presenter.loadMore(suiCode, "1");
    }

    @Override
    public void refreshView(final RequestResult result) {

        // The update is posted to the UI thread so that refreshView can be called from any thread.
        // getActivity() is null after detach, and then the result is dropped.
        final Activity host = getActivity();
        if (host == null) {
            return;
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Runs on the UI thread, so the list calls below are safe even when refreshView
                // came from another thread.
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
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
                    // Uses the captured host, already checked to be non-null, instead of calling
                    // getActivity again inside the posted task.
                    adapter = new SmartInfoYuErAdapter(host, dataList);
                    listView.setAdapter(adapter);
                } else {
                    // dataList now points at a new object, so the existing adapter must receive it
                    // through setData before the refresh is shown.
                    adapter.setData(dataList);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void loadMoreView(RequestResult result) {
        // Unlike refreshView, this updates the views directly on the thread that calls it.
        listView.stopLoadMore();
        @SuppressWarnings("unchecked")
        ArrayList<SysArticleInfo> list = (ArrayList<SysArticleInfo>) result.data;
        // Only a non-empty page is appended; e.g. 20 rows plus 5 new ones gives 25.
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
        // Clears any refresh or load-more indicator still running when a message is shown.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void hasMore(boolean hasMore) {
        // false turns off pull-up and automatic loading together, and only hasMore(true) turns
        // them back on.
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
