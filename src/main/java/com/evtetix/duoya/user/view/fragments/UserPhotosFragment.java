/*
 * Shows a user's pictures in a two-column pull-to-refresh grid and opens a tapped one in
 * ImagePagerActivity. The fragment is the view of UserPhotosPresenterImpl: refresh and onLoadMore
 * ask the presenter for data, and the presenter answers through refreshView, loadMoreView,
 * showToastTip, hasMore and showLoadingView. The user must come from setUserEntity or from saved
 * state before onViewCreated, because the first refresh runs there and reads currUser. The adapter
 * and the pager intent both use imgUrls, so grid positions and pager indexes match.
 */
package com.evtetix.duoya.user.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtetix.comm.imgs.show.ImagePagerActivity;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.SocialUserPhotosListAdapter;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.ui.activity.base.BaseFragment;
import com.evtetix.duoya.ui.activity.base.IBaseFragment;
import com.evtetix.duoya.user.presenter.UserCommPresenter;
import com.evtetix.duoya.user.presenter.UserPhotosPresenterImpl;
import com.evtetix.lib.util.HToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.util.ScreenUtil;
import com.welnevan.lib.view.refresh.PullToRefreshBase;
import com.welnevan.lib.view.refresh.PullToRefreshGridView;

import java.util.ArrayList;

public class UserPhotosFragment extends BaseFragment implements BaseListViewUI, IBaseFragment {

    Activity activity;

    @ViewInject(R.id.listView)
    private PullToRefreshGridView mPullGridView;

    UserCommPresenter userCommPresenter;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    private GridView mGridView;
    private SocialUserPhotosListAdapter adapter;

    /**
     * Every URL shown, in grid order. refreshView replaces it with the first page, loadMoreView
     * appends later pages, and a tap hands the whole list to the pager.
     */
    ArrayList<String> imgUrls;

    /**
     * User whose pictures are listed. It is saved and restored under the key "currUser" so a
     * re-created fragment can still build its requests.
     */
    SysUserInfo currUser;

    /**
     * On a fresh instance this has to run before onViewCreated, because refresh() and onLoadMore()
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

        imgUrls = new ArrayList<>();

        // The presenter is built with this fragment as its view, so its results come back through
        // the BaseListViewUI callbacks below.
        userCommPresenter = new UserPhotosPresenterImpl(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("currUser", currUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_photos_list, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pull-up loading is off and scroll loading is on, so extra pages are asked for from the
        // end of the grid; the pull-up callback below routes to onLoadMore.
        mPullGridView.setPullLoadEnabled(false);
        mPullGridView.setScrollLoadEnabled(true);

        mPullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                onLoadMore();
            }
        });

        // 实际的View
        mGridView = mPullGridView.getRefreshableView();
        mGridView.setVerticalScrollBarEnabled(false);

        // 设置列数
        mGridView.setNumColumns(2);
        // 设置GridView的背景颜色
        mGridView.setBackgroundColor(getResources().getColor(R.color.white));
        mGridView.setGravity(Gravity.CENTER);// 设置对齐方式为居中对齐
        // Padding is 5 dp on every side and item spacing is 3 dp, each converted to pixels for the
        // current screen by ScreenUtil.dip2px.
        mGridView.setPadding(ScreenUtil.dip2px(getActivity().getApplicationContext(), 5), ScreenUtil.dip2px(getActivity().getApplicationContext(), 5), ScreenUtil.dip2px(getActivity().getApplicationContext(), 5), ScreenUtil.dip2px(getActivity().getApplicationContext(), 5));
        mGridView.setHorizontalSpacing(ScreenUtil.dip2px(getActivity().getApplicationContext(), 3));
        mGridView.setVerticalSpacing(ScreenUtil.dip2px(getActivity().getApplicationContext(), 3));

        // With an empty adapter the grid shows no_data_layout instead. This is how an empty or
        // null result from refreshView reaches the user.
        mGridView.setEmptyView(view.findViewById(R.id.no_data_layout));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The grid has no header rows, so position indexes imgUrls directly. An empty
                    // list leaves the tap unhandled.
                    if (imgUrls == null || imgUrls.size() == 0 || position < 0) {
                        return;
                    }
                    Intent intent = new Intent(activity, ImagePagerActivity.class);
                    // The pager gets the full list plus the tapped index. For example, with three
                    // loaded URLs, a tap on the second cell opens the pager at index 1.
                    intent.putStringArrayListExtra("image_urls", imgUrls);
                    intent.putExtra("image_index", position);
                    intent.putExtra("OWNER_TYPE", 0);
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        // 数据为空时，点击后显示加载视图并重新加载
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view is shown at once. refreshView, showToastTip or
                // showLoadingView(false) hide it when the presenter answers.
                loading_layout.setVisibility(View.VISIBLE);
                refresh();
            }
        });

        refresh();
    }

    /**
     * Always asks for the first page. The arguments are MainApplication.currUserCode, the shown
     * user's code, the fixed type "1" and the shown user's IM name; the + "" turns a null name
     * into the text "null".
     */
    private void refresh() {
        userCommPresenter.getUserPhotosRefreshListData(MainApplication.currUserCode, currUser.getSuiCode(), "1", currUser.getSuiImName() + "");
    }

    /**
     * Same arguments as refresh. No page number is passed, so the paging position is not held by
     * this fragment.
     */
    public void onLoadMore() {
        userCommPresenter.getUserPhotosLoadMoreListData(MainApplication.currUserCode, currUser.getSuiCode(), "1", currUser.getSuiImName() + "");
    }

    @Override
    public void refreshView(RequestResult result) {

        loading_layout.setVisibility(View.GONE);

        mPullGridView.onPullDownRefreshComplete();
        mPullGridView.onPullUpRefreshComplete();
        mPullGridView.setLastUpdatedLabel(getTime());

        // result.data is cast without a check. A null payload becomes an empty list below, which
        // brings up the empty view.
        ArrayList<String> list = (ArrayList<String>) result.data;
        if (imgUrls != null) {
            // The old list is emptied before it is dropped, so an adapter still holding it shows
            // no stale rows until setData hands over the new one.
            imgUrls.clear();
        }
        imgUrls = list;

        if (imgUrls == null) {
            imgUrls = new ArrayList();
        }

        // The adapter is created on the first answer only. Later answers hand it the current list
        // and redraw.
        if (adapter == null) {
            adapter = new SocialUserPhotosListAdapter(activity, imgUrls);
            mGridView.setAdapter(adapter);
        } else {
            adapter.setData(imgUrls);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadMoreView(RequestResult result) {

        mPullGridView.onPullDownRefreshComplete();
        mPullGridView.onPullUpRefreshComplete();

        ArrayList<String> list = (ArrayList<String>) result.data;

        // A null or empty page leaves imgUrls unchanged. Otherwise the new URLs are appended, so
        // earlier items keep their grid positions and pager indexes.
        if (imgUrls != null && list != null && list.size() > 0) {
            imgUrls.addAll(list);
        }

        if (imgUrls == null) {
            imgUrls = new ArrayList();
        }

        if (adapter == null) {
            adapter = new SocialUserPhotosListAdapter(activity, imgUrls);
            mGridView.setAdapter(adapter);
        } else {
            adapter.setData(imgUrls);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showToastTip(String msg) {
        // Used for failures. Besides showing the message, it ends both refresh indicators and
        // hides the loading view, so the grid can be used again.
        HToastUtil.showShort(msg);

        loading_layout.setVisibility(View.GONE);

        mPullGridView.onPullDownRefreshComplete();
        mPullGridView.onPullUpRefreshComplete();
    }

    @Override
    public void hasMore(boolean hasMore) {
        // Both branches pass the flag straight on, telling the grid whether scroll loading may
        // fetch another page.
        if (hasMore) {
            mPullGridView.setHasMoreData(hasMore);
        } else {
            mPullGridView.setHasMoreData(hasMore);
        }
    }

    @Override
    public void showLoadingView(boolean isShow) {
        // Toggles only the full loading overlay; the pull indicators are ended by the result
        // callbacks.
        if (isShow) {
            loading_layout.setVisibility(View.VISIBLE);
        } else {
            loading_layout.setVisibility(View.GONE);
        }
    }
}
