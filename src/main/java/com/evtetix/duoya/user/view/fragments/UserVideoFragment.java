/*
 * Shows one user's videos in a three-column pull-to-refresh grid, starts an external player for a
 * tapped video and reports the tap to the server. It reuses the photos grid layout and follows the
 * same flow: refresh and onLoadMore ask UserVideoPresenterImpl for data, which answers through
 * refreshView, loadMoreView, showToastTip, hasMore and showLoadingView. currUser must be set
 * through setUserEntity, or restored from saved state, before onViewCreated starts the first
 * refresh. The click report is a separate POST whose response is ignored, and the latest one is
 * cancelled in onDestroy.
 */
package com.evtetix.duoya.user.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.SocialUserVideoListAdapter;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.entity.VideoEntity;
import com.evtetix.duoya.ui.activity.base.BaseFragment;
import com.evtetix.duoya.ui.activity.base.IBaseFragment;
import com.evtetix.duoya.user.presenter.UserCommPresenter;
import com.evtetix.duoya.user.presenter.UserVideoPresenterImpl;
import com.evtetix.lib.util.CToastUtil;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.HToastUtil;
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
import com.welnevan.lib.util.ScreenUtil;
import com.welnevan.lib.view.refresh.PullToRefreshBase;
import com.welnevan.lib.view.refresh.PullToRefreshGridView;

import java.util.ArrayList;

public class UserVideoFragment extends BaseFragment implements BaseListViewUI, IBaseFragment {

    Activity activity;

    @ViewInject(R.id.listView)
    private PullToRefreshGridView mPullGridView;

    UserCommPresenter userCommPresenter;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    private GridView mGridView;
    private SocialUserVideoListAdapter adapter;

    /**
     * Video entries in grid order. refreshView replaces it, loadMoreView extends it, and a tap
     * indexes it directly by grid position.
     */
    ArrayList<VideoEntity> videoUrls;

    /**
     * User whose videos are listed; saved and restored under "currUser" so requests can still be
     * built after re-creation.
     */
    SysUserInfo currUser;

    /**
     * On a fresh instance this has to run before onViewCreated, because refresh() and onLoadMore()
     * read currUser.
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
        videoUrls = new ArrayList<>();

        // The presenter is given this fragment as its view, and its answers come back through the
        // callbacks below.
        userCommPresenter = new UserVideoPresenterImpl(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("currUser", currUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout as the photos list, so the same view ids are injected.
        View view = inflater.inflate(R.layout.fragment_user_photos_list, container, false);
        ViewUtils.inject(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pull-up loading is off and scroll loading is on; the pull-up callback below routes
        // extra-page requests to onLoadMore.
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
        mGridView.setNumColumns(3);
        // 设置GridView的背景颜色
        mGridView.setBackgroundColor(getResources().getColor(R.color.white));
        mGridView.setGravity(Gravity.CENTER);// 设置对齐方式为居中对齐
        // The padding is 5 dp on every side and the item spacing is 3 dp, both converted to pixels
        // for this screen.
        mGridView.setPadding(ScreenUtil.dip2px(getActivity().getApplicationContext(), 5), ScreenUtil.dip2px(getActivity().getApplicationContext(), 5), ScreenUtil.dip2px(getActivity().getApplicationContext(), 5), ScreenUtil.dip2px(getActivity().getApplicationContext(), 5));
        mGridView.setHorizontalSpacing(ScreenUtil.dip2px(getActivity().getApplicationContext(), 3));
        mGridView.setVerticalSpacing(ScreenUtil.dip2px(getActivity().getApplicationContext(), 3));

        // An empty adapter makes the grid show no_data_layout instead.
        mGridView.setEmptyView(view.findViewById(R.id.no_data_layout));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The grid has no header rows, so position is used as the videoUrls index as
                    // it is.
                    if (videoUrls == null || videoUrls.size() == 0 || position < 0) {
                        return;
                    }

                    VideoEntity entity = videoUrls.get(position);

                    // An entry whose URL is null or blank, as judged by
                    // CommStringUtil.isNullOrNothing, only gets a toast and is not reported.
                    if (entity == null || CommStringUtil.isNullOrNothing(entity.getVideoUrl())) {
                        CToastUtil.showShort("当前视频不可播放");
                    } else {
                        // The URL is sent as Intent.ACTION_VIEW typed video/mp4, so any installed
                        // player may take it. If no app can handle it, startActivity throws and
                        // the catch below ends the tap before addClickNum runs.
                        Uri uri = Uri.parse(entity.getVideoUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "video/mp4");
                        startActivity(intent);

                        // The tap is counted only after the player was started.
                        addClickNum(entity);
                    }
                } catch (Exception e) {
                }
            }
        });

        // 数据为空时，点击后显示加载视图并重新加载
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view is shown before the retry; refreshView, showToastTip or
                // showLoadingView(false) hide it again.
                loading_layout.setVisibility(View.VISIBLE);
                refresh();
            }
        });

        refresh();
    }


    private void refresh() {
        // Uses the fixed type "3" and otherwise the same arguments as onLoadMore. The + "" turns a
        // null IM name into the text "null".
        userCommPresenter.getUserVideoRefreshListData(MainApplication.currUserCode, currUser.getSuiCode(), "3", currUser.getSuiImName() + "");
    }

    /**
     * No page number is passed, so the paging position is not held by this fragment.
     */
    public void onLoadMore() {
        userCommPresenter.getUserVideoLoadMoreListData(MainApplication.currUserCode, currUser.getSuiCode(), "3", currUser.getSuiImName() + "");
    }

    /**
     * Stays null until the first click report is sent, which is why onDestroy checks it before
     * cancelling.
     */
    HttpHandler addClickNumHandler = null;

    // 上报视频点击量
    private void addClickNum(VideoEntity entity) {
        // Nothing is sent unless NetUtil.isConnected() returns the text "OK". Nothing retries the
        // report, so a tap made while offline is not counted.
        if (NetUtil.isConnected().equals("OK")) {

            RequestParams params = new RequestParams();
            // The only body field the server receives is the entry's ssrCode.
            params.addBodyParameter("ssrCode", entity.getSsrCode());

            // Every tap sends its own request. The handler of the latest one is kept so it can be
            // cancelled at destroy.
            addClickNumHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/clickNum.json", params, new RequestCallBack<String>() {
                // Both callbacks are empty, so the outcome of the count request has no effect on
                // the screen.
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                }

                @Override
                public void onFailure(HttpException e, String s) {
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the request whose handler was kept last can be cancelled here; requests whose
        // handlers were overwritten run on.
        if (addClickNumHandler != null) {
            addClickNumHandler.cancel();
        }
    }

    @Override
    public void refreshView(RequestResult result) {

        loading_layout.setVisibility(View.GONE);

        mPullGridView.onPullDownRefreshComplete();
        mPullGridView.onPullUpRefreshComplete();
        mPullGridView.setLastUpdatedLabel(getTime());

        // Cast without a check. A null payload is replaced by an empty list below, so the empty
        // view is shown.
        ArrayList<VideoEntity> list = (ArrayList<VideoEntity>) result.data;

        // The old list is emptied before the reference moves to the new page, so an adapter still
        // holding it shows no stale cells.
        if (videoUrls != null) {
            videoUrls.clear();
        }
        videoUrls = list;

        if (videoUrls == null) {
            videoUrls = new ArrayList();
        }

        // The adapter is created on the first answer only; later answers pass it the current list
        // and redraw.
        if (adapter == null) {
            adapter = new SocialUserVideoListAdapter(activity, videoUrls);
            mGridView.setAdapter(adapter);
        } else {
            adapter.setData(videoUrls);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void loadMoreView(RequestResult result) {

        mPullGridView.onPullDownRefreshComplete();
        mPullGridView.onPullUpRefreshComplete();

        ArrayList<VideoEntity> list = (ArrayList<VideoEntity>) result.data;

        // A null or empty page leaves videoUrls as it is. Otherwise entries are appended, so
        // earlier cells keep their indexes for the click handler.
        if (videoUrls != null && list != null && list.size() > 0) {
            videoUrls.addAll(list);
        }

        if (videoUrls == null) {
            videoUrls = new ArrayList();
        }

        if (adapter == null) {
            adapter = new SocialUserVideoListAdapter(activity, videoUrls);
            mGridView.setAdapter(adapter);
        } else {
            adapter.setData(videoUrls);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showToastTip(String msg) {
        HToastUtil.showShort(msg);

        // Used for failures. Besides the message, it hides the loading view and ends both
        // indicators so the grid can take a new pull.
        loading_layout.setVisibility(View.GONE);

        mPullGridView.onPullDownRefreshComplete();
        mPullGridView.onPullUpRefreshComplete();
    }

    @Override
    public void hasMore(boolean hasMore) {
        // Both branches pass the flag on unchanged, telling the grid whether scroll loading may
        // ask for another page.
        if (hasMore) {
            mPullGridView.setHasMoreData(hasMore);
        } else {
            mPullGridView.setHasMoreData(hasMore);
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
