/*
 * Lists the topics of one community class with pull-to-refresh, and on a tap opens the detail
 * screen with both the class and the chosen topic. The class set by setCode provides the sccCode
 * that, along with the current user code, the presenter receives on each refresh. The presenter's
 * refreshView callback swaps dataList and updates the adapter on the UI thread. The root view is
 * kept across view recreation, and a refresh starts in onViewCreated, so the class has to be set
 * first.
 */
package com.evtetix.duoya.Social.view.fragment;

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
import com.evtetix.duoya.Social.presenter.TieZiShowPresenter;
import com.evtetix.duoya.Social.presenter.TieZiShowPresenterImpl;
import com.evtetix.duoya.Social.view.SocialMainListActivity;
import com.evtetix.duoya.adapter.SocialDaHuaListAdapter;
import com.evtetix.duoya.entity.SysCommunityClass;
import com.evtetix.duoya.entity.SysCommunityTopic;
import com.evtetix.duoya.ui.activity.base.BaseFragment;
import com.evtetix.duoya.ui.activity.base.IBaseFragment;
import com.evtetix.duoya.ui.tabs.TabSocialInfoMainActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.view.refresh.fromX.XListView;

import java.util.ArrayList;

public class SocialShareFragment extends BaseFragment implements BaseListViewUI, IBaseFragment {

    /**
     * Set only when the host is a TabSocialInfoMainActivity; otherwise it stays null and is still
     * passed to the adapter.
     */
    TabSocialInfoMainActivity activity;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.listView)
    XListView listView;

    private SocialDaHuaListAdapter adapter;

    TieZiShowPresenter tieZiShowPresenter;

    /**
     * Its sccCode is sent with every refresh, and it travels as "topEntity" to the detail screen.
     */
    SysCommunityClass topEntity;

    public void setCode(SysCommunityClass topEntity) {
        this.topEntity = topEntity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof TabSocialInfoMainActivity) {
            this.activity = (TabSocialInfoMainActivity) getActivity();
        }

        tieZiShowPresenter = new TieZiShowPresenterImpl(this);

        // An empty list before the first response makes item clicks no-ops.
        dataList = new ArrayList<SysCommunityTopic>();
    }

    View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and injection happen only the first time; afterwards the same root and its
        // bound widgets are returned.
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
        // Paging is off, so only pull-down refresh triggers a request, and onLoadMore does
        // nothing.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                doRefresh();
            }

            @Override
            public void onLoadMore() {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    SysCommunityTopic temp = null;

                    // Header rows shift positions: with one header, position 3 becomes index 2,
                    // while a tap on the header itself yields a negative index and opens nothing.
                    int selectPosition = position - listView.getHeaderViewsCount();

                    if (dataList != null && dataList.size() != 0) {
                        if (selectPosition >= 0) {
                            temp = dataList.get(selectPosition);

                            if (temp != null) {
                                // 查看话题详情
                                Intent intent = new Intent(getActivity().getApplicationContext(), SocialMainListActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("topEntity", topEntity);

                                bundle.putSerializable("entity", temp);

                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        // The retry area brings back the loading overlay and requests again; the overlay is hidden
        // in refreshView.
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });

        // Each view creation triggers a fresh request rather than reusing the previous list.
        doRefresh();
    }

    public void doRefresh() {
        // Nothing in this method catches exceptions, so one from a null topEntity or from the
        // presenter reaches the caller, and the refresh indicator is not stopped here.
        String userCode = MainApplication.currUserCode;

        String sccCode = topEntity.getSccCode();

        tieZiShowPresenter.getRefresh(userCode, sccCode);
    }

    @Override
    public void onDestroyView() {
        // Detaching the cached root from its old parent lets the next onCreateView hand it back
        // without it still having a parent.
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    ArrayList<SysCommunityTopic> dataList = null;

    @Override
    public void showLoadingView(boolean isLoading) {
    }

    @Override
    public void refreshView(final RequestResult result) {

        // Once the fragment is detached getActivity is null, and the response is ignored.
        Activity host = getActivity();
        if (host == null) {
            return;
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The indicator and the overlay are cleared first, so they reset even if the list
                // update below throws.
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                loading_layout.setVisibility(View.GONE);
    
                try {
                    // The old list is cleared and then replaced by the response list; null data
                    // becomes an empty list, so the empty view appears.
                    if (dataList != null) {
                        dataList.clear();
                    }
    
                    // A data value of another type makes this cast throw; the catch swallows it,
                    // leaving the list cleared and the adapter unchanged.
                    dataList = (ArrayList<SysCommunityTopic>) result.data;
    
                    if (dataList == null) {
                        dataList = new ArrayList<SysCommunityTopic>();
                    }
    
                    // The adapter is built and attached on the first response; after that it only
                    // receives the new list and is notified.
                    if (adapter == null) {
                        adapter = new SocialDaHuaListAdapter(activity, dataList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setData(dataList);
                        adapter.notifyDataSetChanged();
                    }
    
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void loadMoreView(RequestResult result) {

    }

    @Override
    public void showToastTip(String msg) {

    }

    @Override
    public void hasMore(boolean hasMore) {

    }
}
