/*
 * Shows the topics of one community class through TieZiShowPresenterImpl, with this fragment
 * acting as its list view. doRefresh passes the current user code and the class's sccCode to the
 * presenter, which answers through refreshView with a RequestResult whose data becomes the list.
 * Paging is turned off, so only refresh is used, and most view callbacks are left empty. setCode
 * has to be called before the view is created, because doRefresh reads topEntity.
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

public class SocialDahuaFragment extends BaseFragment implements BaseListViewUI, IBaseFragment {
    /**
     * The community class whose topics are listed. It is dereferenced in doRefresh and passed on
     * when an item is opened.
     */
    SysCommunityClass topEntity;

    public void setCode(SysCommunityClass topEntity) {
        this.topEntity = topEntity;
    }

    TabSocialInfoMainActivity activity;

    @ViewInject(R.id.listView)
    XListView listView;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    View rootView = null;

    private SocialDaHuaListAdapter adapter;

    ArrayList<SysCommunityTopic> dataList = null;

    TieZiShowPresenter tieZiShowPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof TabSocialInfoMainActivity) {
            activity = (TabSocialInfoMainActivity) getActivity();
        }

        dataList = new ArrayList<>();

        // The presenter is given this fragment as its view and reports back through the
        // BaseListViewUI methods.
        tieZiShowPresenter = new TieZiShowPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // Loading more is turned off, which is why onLoadMore and loadMoreView do nothing.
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
                    // Removes XListView header views from the position. An index past the end
                    // throws, and the catch swallows it.
                    int i = position - listView.getHeaderViewsCount();
                    if (dataList == null || dataList.size() == 0) {
                        return;
                    }
                    if (i < 0) {
                        return;
                    }
                    SysCommunityTopic entity = dataList.get(i);
                    if(entity!=null){
                        // Sends both the class and the chosen topic as Serializable extras.
                        Intent intent = new Intent(getActivity().getApplicationContext(), SocialMainListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("topEntity", topEntity);
                        bundle.putSerializable("entity", entity);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } catch (Exception ignored) {

                }
            }
        });

        // Retries from the no-data area with the loading overlay showing again.
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });

        doRefresh();
    }

    public void doRefresh() {
        String userCode = MainApplication.currUserCode;
        // Throws if setCode was never called, because topEntity would be null.
        String sccCode = topEntity.getSccCode();
        tieZiShowPresenter.getRefresh(userCode,sccCode);
    }

    /**
     * Detaches the cached root so a later onCreateView can return it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    /**
     * Paging is turned off here, so the presenter's hasMore signal is ignored.
     */
    @Override
    public void hasMore(boolean hasMore) {

    }

    @Override
    public void showToastTip(String message) {

    }

    @Override
    public void showLoadingView(boolean isShow) {

    }

    @Override
    public void refreshView(final RequestResult result) {
        // After detach getActivity() returns null, so a late result is dropped.
        final Activity hostActivity = getActivity();
        if (hostActivity == null) {
            return;
        }
        // Runs on the UI thread whatever thread the presenter calls from.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                loading_layout.setVisibility(View.GONE);

                try{
                    if (dataList != null) {
                        dataList.clear();
                    }
                    // The result data replaces the list reference. Null becomes an empty list, and
                    // a failed cast is swallowed by the catch.
                    dataList = (ArrayList<SysCommunityTopic>) result.data;
                    if (dataList == null) {
                        dataList = new ArrayList<SysCommunityTopic>();
                    }
                    if (adapter == null) {
                        adapter = new SocialDaHuaListAdapter(activity, dataList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setData(dataList);
                        adapter.notifyDataSetChanged();
                    }
                }catch (Exception ignored){

                }

            }
        });
    }

    @Override
    public void loadMoreView(RequestResult result) {

    }
}
