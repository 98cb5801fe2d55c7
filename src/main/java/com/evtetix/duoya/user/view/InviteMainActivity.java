/*
 * Shows a pull-to-refresh, paged list of SysUserInfo users and lets the user follow, unfollow,
 * chat with or open any of them. InvitePresenter loads the pages: onCreate asks for the first
 * refresh, and the XListView listener asks for a refresh or the next page. Results come back
 * through the BaseListViewUI callbacks refreshView, hasMore and showLoadingView. dataList is the
 * list the adapter renders, and refreshView either replaces it or extends it. FriendPresenter
 * handles the per-user actions behind doChat, itemEvent and doAttention, and doAttention flips the
 * follow state kept in suiExtend3 along with the row icon.
 */
package com.evtetix.duoya.user.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.InviteUserListAdapter;
import com.evtetix.duoya.entity.DeviceEntry;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.presenter.FriendPresenter;
import com.evtetix.duoya.presenter.InvitePresenter;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.HToastUtil;
import com.evtetix.lib.view.dialogs.DialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.refresh.fromX.XListView;

import java.util.ArrayList;

public class InviteMainActivity extends BaseActivity implements BaseListViewUI {

    InviteUserListAdapter adapter;

    @ViewInject(R.id.listView)
    XListView listView;

    @ViewInject(R.id.loading_layout)
    RelativeLayout loading_layout;

    private ArrayList<DeviceEntry> mDeviceEntries;

    private InvitePresenter invitePresenter;
    private FriendPresenter friendPresenter;

    @ViewInject(R.id.no_data_event_layout)
    LinearLayout no_data_event_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_invite_main, R.mipmap.back_btn);
        ViewUtils.inject(this);

        title_left_iv.setVisibility(View.VISIBLE);
        title_center_tv.setText("邀请人");

        invitePresenter = new InvitePresenter(this);
        friendPresenter = new FriendPresenter(this);

        dataList = new ArrayList<>();

        doAttentionDialog = DialogUtils.createLoadingDialog(this, "正在处理...");

        // Paging starts enabled; hasMore later turns pull and auto loading off once the presenter
        // reports no further pages.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        // The list shows no_data_layout whenever the adapter is empty, for example after a refresh
        // that returned no data.
        listView.setEmptyView(findViewById(R.id.no_data_layout));

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                invitePresenter.refresh();
            }

            @Override
            public void onLoadMore() {
                invitePresenter.loadMore();
            }
        });

        // Retry path from the empty state: the loading overlay is shown first, then the first page
        // is requested again; showLoadingView(false) is what hides the overlay.
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loading_layout.setVisibility(View.VISIBLE);
                invitePresenter.refresh();
            }
        });


        // Initial load; the list stays empty until refreshView receives the result.
        invitePresenter.refresh();
    }

    /**
     * Rows currently shown; created empty in onCreate so the first refreshView can call clear on
     * it.
     */
    ArrayList<SysUserInfo> dataList = null;

    @Override
    public void refreshView(RequestResult obj) {
        // loadType 0 is a refresh, anything else appends loaded data
        if (obj.loadType == 0) {
            // Ends the pull-down animation and stamps the header with the time from getTime.
            listView.stopRefresh();
            listView.setRefreshTime(getTime());


            dataList.clear();
            // The field now points at the result's own data object; a null result is replaced by
            // an empty list, so later appends and the adapter always get a list.
            dataList = (ArrayList<SysUserInfo>) obj.data;
            if (dataList == null) {
                dataList = new ArrayList<>();
            }

            // The adapter is built lazily on whichever result arrives first, in either branch;
            // later results only swap in the data and notify.
            if (adapter == null) {
                adapter = new InviteUserListAdapter(this, dataList);
                listView.setAdapter(adapter);
            } else {
                adapter.setData(dataList);
                adapter.notifyDataSetChanged();
            }
        } else {
            listView.stopLoadMore();
            // Appends the next page: 20 rows after a refresh plus a page of 10 gives 30 rows. A
            // null page leaves the list unchanged.
            ArrayList<SysUserInfo> tempData = (ArrayList<SysUserInfo>) obj.data;
            if (tempData != null) {
                dataList.addAll(tempData);
            }

            if (adapter == null) {
                adapter = new InviteUserListAdapter(this, dataList);
                listView.setAdapter(adapter);
            } else {
                adapter.setData(dataList);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void loadMoreView(RequestResult result) {

    }

    @Override
    public void showToastTip(String msg) {
        HToastUtil.showShort(msg);
    }

    @Override
    public void hasMore(boolean hasMore) {
        // Pull-up loading and automatic loading at the list end follow the same flag, so the
        // listener no longer triggers loadMore after the last page.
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
     * Forwards a chat request for the given user to FriendPresenter.
     */
    public void doChat(SysUserInfo entity) {
        friendPresenter.doChat(entity);
    }

    public void itemEvent(SysUserInfo entity) {
        // The IM name is passed as a string built by concatenation, so a null name becomes the
        // text null.
        friendPresenter.readInfo("" + entity.getSuiImName());
    }

    /**
     * Single progress dialog shared by follow and unfollow requests, created in onCreate.
     */
    Dialog doAttentionDialog = null;

    /**
     * suiExtend3 carries the follow state: 0 means not followed, so the first branch follows; 1
     * means followed, so the second branch unfollows. Any other value sends no request.
     */
    public void doAttention(final SysUserInfo entity, final ImageView imageView) {
        doAttentionDialog.show();

        if (!StringUtil.isNullOrNothing(entity.getSuiExtend3()) && "0".equals(entity.getSuiExtend3())) {
            friendPresenter.addFriend(entity, new FriendPresenter.AddFriendListener() {
                @Override
                public void reback(RequestResult obj) {
                    doAttentionDialog.dismiss();
                    // Only code 1 counts as success; the icon and the entity's stored state then
                    // flip together, so the next tap takes the other branch. Otherwise the server
                    // msg is shown and nothing changes.
                    if (obj.code == 1) {
                        imageView.setImageResource(R.mipmap.nearby_attention_on);
                        entity.setSuiExtend3("1");
                    }else{
                        HToastUtil.showShort(obj.msg);
                    }
                }
            });
        } else if (!StringUtil.isNullOrNothing(entity.getSuiExtend3()) && "1".equals(entity.getSuiExtend3())) {

            friendPresenter.delFriend(entity, new FriendPresenter.DelFriendListener() {
                @Override
                public void reback(RequestResult obj) {
                    doAttentionDialog.dismiss();
                    // Mirror of the follow branch: success sets the state back to 0 and shows the
                    // unfollowed icon.
                    if (obj.code == 1) {
                        imageView.setImageResource(R.mipmap.nearby_attention_un);
                        entity.setSuiExtend3("0");
                    }else{
                        HToastUtil.showShort(obj.msg);
                    }
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Closes a dialog still showing from a pending follow request when the screen leaves the
        // foreground.
        if (doAttentionDialog != null && doAttentionDialog.isShowing()) {
            doAttentionDialog.dismiss();
        }
    }
}
