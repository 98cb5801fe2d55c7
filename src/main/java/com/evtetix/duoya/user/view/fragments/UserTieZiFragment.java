/*
 * Lists SysCommunitySubject items for one user in a pull-to-refresh XListView and opens
 * SocialTopicDetailActivity for a tapped row. UserTieZiPresenterImpl fetches the data when refresh
 * or loadMore runs, then calls back into refreshView, loadMoreView, showToastTip, hasMore and
 * showLoadingView. setUserEntity or the saved "currUser" state must supply the user before
 * onViewCreated, which starts the first refresh. Loading more stays off until the presenter
 * reports through hasMore that another page exists.
 */
package com.evtetix.duoya.user.view.fragments;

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
import com.evtetix.duoya.Social.view.SocialTopicDetailActivity;
import com.evtetix.duoya.adapter.SocialMainListAdapter;
import com.evtetix.duoya.entity.SysCommunitySubject;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.ui.activity.base.BaseFragment;
import com.evtetix.duoya.ui.activity.base.IBaseFragment;
import com.evtetix.duoya.user.presenter.UserCommPresenter;
import com.evtetix.duoya.user.presenter.UserTieZiPresenterImpl;
import com.evtetix.lib.util.HToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.view.refresh.fromX.XListView;

import java.util.ArrayList;

public class UserTieZiFragment extends BaseFragment implements BaseListViewUI, IBaseFragment {

    Activity activity;

    @ViewInject(R.id.listView)
    XListView listView;

    UserCommPresenter userCommPresenter;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    private SocialMainListAdapter adapter;

    /**
     * Rows in display order. refreshView replaces it, loadMoreView extends it, and the click
     * handler reads it.
     */
    ArrayList<SysCommunitySubject> dataList = null;

    /**
     * User whose items are listed; saved and restored under "currUser" across re-creation.
     */
    SysUserInfo currUser;

    /**
     * On a fresh instance this has to run before onViewCreated, because refresh() and loadMore()
     * call getters on currUser.
     */
    public void setUserEntity(SysUserInfo currUser) {
        this.currUser = currUser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page that the system re-creates gets its user back from the saved state.
        if (savedInstanceState != null) {
            currUser = (SysUserInfo) savedInstanceState.getSerializable("currUser");
        }

        activity = getActivity();
        dataList = new ArrayList<>();

        // The presenter gets this fragment as its view and answers through the BaseListViewUI
        // methods below.
        userCommPresenter = new UserTieZiPresenterImpl(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("currUser", currUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_tie_zi_list, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only pull-down refresh starts enabled. Pull and auto loading are switched on later by
        // hasMore(true).
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);

        // When the adapter is empty, no_data_layout is shown in place of the list.
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        //监听点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // List positions include header rows, so the header count is subtracted to get
                    // a dataList index. With one header, position 3 maps to dataList.get(2). A tap
                    // on a header gives a negative offset and is ignored.
                    int headerViewOffset = position - listView.getHeaderViewsCount();
                    if (dataList == null || dataList.size() == 0 || headerViewOffset < 0) {
                        return;
                    }

                    SysCommunitySubject huatiEntity = dataList.get(headerViewOffset);
                    Intent intent = new Intent(activity, SocialTopicDetailActivity.class);

                    // scsId is turned into a string with + ""; the other extras are passed exactly
                    // as the getters return them.
                    intent.putExtra("scsId", huatiEntity.getScsId() + "");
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

        // 数据为空时，点击后显示加载视图并重新加载
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view is shown before the retry. In this fragment only
                // showLoadingView(false) hides it again, because refreshView and showToastTip
                // leave loading_layout alone.
                loading_layout.setVisibility(View.VISIBLE);
                refresh();
            }
        });

        refresh();
    }

    private void refresh() {
        // Uses the fixed type "4" and the same user arguments as loadMore. No page number is
        // passed, so paging is not tracked here.
        userCommPresenter.getUserTieZiRefreshListData(MainApplication.currUserCode, currUser.getSuiCode(), "4", currUser.getSuiImName() + "");
    }

    public void loadMore() {
        userCommPresenter.getUserTieZiLoadMoreListData(MainApplication.currUserCode, currUser.getSuiCode(), "4", currUser.getSuiImName() + "");
    }

    @Override
    public void refreshView(RequestResult result) {

        // Stops the pull-down indicator and stamps the refresh time from getTime before the new
        // data is swapped in.
        listView.stopRefresh();
        listView.setRefreshTime(getTime());

        // Cast without a check. A null payload is replaced by an empty list below, so the empty
        // view appears.
        ArrayList<SysCommunitySubject> list = (ArrayList<SysCommunitySubject>) result.data;

        // The previous list is cleared before the reference moves to the new page, so an adapter
        // still holding it shows no old rows.
        if (dataList != null) {
            dataList.clear();
        }
        dataList = list;

        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        // The adapter is created once on the first answer. After that it only receives the current
        // list and is told to redraw.
        if (adapter == null) {
            adapter = new SocialMainListAdapter(activity, dataList);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadMoreView(RequestResult result) {
        listView.stopLoadMore();

        ArrayList<SysCommunitySubject> list = (ArrayList<SysCommunitySubject>) result.data;

        // A null or empty page adds nothing. Otherwise rows are appended, so the indexes of rows
        // already shown stay the same.
        if (dataList != null && list != null && list.size() > 0) {
            dataList.addAll(list);
        }

        if (dataList == null) {
            dataList = new ArrayList();
        }

        if (adapter == null) {
            adapter = new SocialMainListAdapter(activity, dataList);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showToastTip(String msg) {
        HToastUtil.showShort(msg);

        // Both indicators are stopped, because the failed request may have been a refresh or a
        // load more.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void hasMore(boolean hasMore) {
        // hasMore(false) turns off both pull-up and automatic loading, so the list makes no
        // further loadMore calls until a later answer reports more data.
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
