/*
 * Shows one user's voice replies in a pull-to-refresh list and plays a tapped reply's audio in
 * another app. setUserEntity must supply the user before the view is created, because
 * onViewCreated calls refresh at once and refresh reads currUser. onCreate builds the presenter
 * with this fragment as its view, and results come back through the BaseListViewUI methods below.
 * Those methods replace or extend dataList, the same list the adapter shows and the click handler
 * indexes, and they turn load-more on or off.
 */
package com.evtetix.duoya.user.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.evtetix.duoya.adapter.SocialUserVoiceListAdapter;
import com.evtetix.duoya.entity.SysSubjectReply;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.ui.activity.base.BaseFragment;
import com.evtetix.duoya.ui.activity.base.IBaseFragment;
import com.evtetix.duoya.user.presenter.UserCommPresenter;
import com.evtetix.duoya.user.presenter.UserVoicePresenterImpl;
import com.evtetix.lib.util.CToastUtil;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.HToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.view.refresh.fromX.XListView;

import java.util.ArrayList;

public class UserVoiceFragment extends BaseFragment implements BaseListViewUI, IBaseFragment {

    Activity activity;
    private SocialUserVoiceListAdapter adapter;
    SysUserInfo currUser;

    /**
     * The user must be set before onViewCreated runs; refresh and loadMore read its code and IM
     * name, and a null user throws there.
     */
    public void setUserEntity(SysUserInfo user) {
        this.currUser = user;
    }

    /**
     * The three annotated fields stay null until ViewUtils.inject runs in onCreateView.
     */
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout; // 正在加载的layout

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout; // 重新加载的layout

    @ViewInject(R.id.listView)
    XListView listView;

    UserCommPresenter userCommPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page that the system re-creates gets its user back from the saved state.
        if (savedInstanceState != null) {
            currUser = (SysUserInfo) savedInstanceState.getSerializable("currUser");
        }
        activity = getActivity();
        // The list exists before any result arrives, so the click handler and refreshView never
        // start from null.
        dataList = new ArrayList<SysSubjectReply>();

        // The presenter receives this fragment as its view, so refreshView, loadMoreView, hasMore
        // and the other callbacks are how its results return.
        userCommPresenter = new UserVoicePresenterImpl(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate when the system re-creates the page, so refresh still has a user to
        // query.
        outState.putSerializable("currUser", currUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_tie_zi_list, container, false);

        // Binding must happen here, before onViewCreated touches listView and the two layouts.
        ViewUtils.inject(this, view);

        return view;
    }

    ArrayList<SysSubjectReply> dataList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        listView.setPullRefreshEnable(true);
        // Load-more stays off until hasMore(true) reports another page.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);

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

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Header rows shift adapter positions; with one header, a tap at position 1
                    // maps to dataList index 0.
                    int position2 = position - listView.getHeaderViewsCount();
                    if (dataList != null && dataList.size() != 0) {
                        if (position2 >= 0) {

                            SysSubjectReply entity = dataList.get(position2);
                            // Only a reply with a non-empty address is playable; any other reply
                            // gets a toast.
                            if (entity != null && !(CommStringUtil.isNullOrNothing(entity.getScsImageAddr()))) {
                                // 播放音频
                                Intent it = new Intent(Intent.ACTION_VIEW);
                                // The address goes out as an audio MIME view intent, so an
                                // installed player app handles playback.
                                it.setDataAndType(Uri.parse(entity.getScsImageAddr()), "audio/MP3");
                                startActivity(it);
                            } else {
                                CToastUtil.showShort("当前内容不可播放");
                            }
                        }
                    }

                } catch (Exception e) {

                }
            }
        });

        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading layout shows again while the retry runs.
                loading_layout.setVisibility(View.VISIBLE);

                refresh();
            }
        });

        refresh();
    }


    @Override
    public void refreshView(RequestResult result) {
        listView.stopRefresh();
        // The spinner stops first, then the header's last-refresh time is stamped.
        listView.setRefreshTime(getTime());

        ArrayList<SysSubjectReply> list = (ArrayList<SysSubjectReply>) result.data;

        // Old rows are cleared and the payload becomes the list; a null payload becomes an empty
        // list, so the adapter and click handler never see null.
        if (dataList != null) {
            dataList.clear();
        }

        dataList = list;
        if (dataList == null) {
            dataList = new ArrayList<SysSubjectReply>();
        }

        // The adapter is built on the first result and only fed new data after that.
        if (adapter == null) {
            adapter = new SocialUserVoiceListAdapter(activity, dataList);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadMoreView(RequestResult result) {
        listView.stopLoadMore();

        ArrayList<SysSubjectReply> list = (ArrayList<SysSubjectReply>) result.data;

        // A null loadMore payload adds nothing to the current rows.
        if (dataList != null && list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        if (dataList == null) {
            dataList = new ArrayList<SysSubjectReply>();
        }

        if (adapter == null) {
            adapter = new SocialUserVoiceListAdapter(activity, dataList);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showToastTip(String msg) {
        HToastUtil.showShort(msg);

        // Both spinners stop with any message, so a failed request does not leave the list stuck
        // loading.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void hasMore(boolean hasMore) {
        // Pull and auto load-more are switched together, so the list asks for more only when the
        // presenter says a page exists.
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

    /**
     * 刷新列表数据
     */
    private void refresh() {
        // Passes the app's current user code, the viewed user's code, a fixed "2", and the IM
        // name; concatenating with "" turns a null name into the text "null".
        userCommPresenter.getUserVoiceRefreshListData(MainApplication.currUserCode, currUser.getSuiCode(), "2", "" + currUser.getSuiImName());
    }

    /**
     * @Description: 加载更多
     */
    public void loadMore() {
        // Uses the same arguments as refresh; the two calls differ only in the presenter method
        // they reach.
        userCommPresenter.getUserVoiceLoadMoreListData(MainApplication.currUserCode, currUser.getSuiCode(), "2", "" + currUser.getSuiImName());
    }

}
