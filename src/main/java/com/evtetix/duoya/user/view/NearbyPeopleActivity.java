/*
 * Shows a paged list of users near the device's location, with pull-to-refresh, load-more, and
 * per-user chat, profile and follow/unfollow actions. A refresh starts with startLocation; the fix
 * arrives in locationSuccess, which calls doRefresh to fetch page 1 and replace the list, while
 * onLoadMore calls loadMore to fetch the next page and append it. currPage, totalPages, locEntity
 * and the two request handlers are shared between these paths, and a refresh cancels any pending
 * load-more so a stale page is not appended afterwards. Follow toggling goes through doAttention,
 * which shows one shared busy dialog that every outcome of addAttention or delUnAttention closes
 * through cancelDialog.
 */
package com.evtetix.duoya.user.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.domain.User;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.SocialNearbyListAdapter;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.em.ActivityForChatting;
import com.evtetix.duoya.em.UserUtils;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.ui.activity.base.LocationBaseActivity;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.HStringUtil;
import com.evtetix.lib.util.NetUtil;
import com.welnevan.lib.util.ToastUtil;
import com.evtetix.lib.view.dialogs.DialogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.map.location.LocationEntity;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.refresh.fromX.XListView;

import java.util.ArrayList;

/**
 * Registers itself as the XListView listener so pull-down gestures call onRefresh and pull-up or
 * auto-load calls onLoadMore.
 */
public class NearbyPeopleActivity extends LocationBaseActivity implements XListView.IXListViewListener {

    /**
     * Overlay shown during a retry and hidden on every outcome of a list request, success or
     * failure.
     */
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    
    /**
     * Tapping this retries from the location step, because the list request cannot be built
     * without coordinates.
     */
    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    @ViewInject(R.id.listView)
    XListView mListView;

    private SocialNearbyListAdapter adapter;

    /**
     * Backs the adapter; doRefresh replaces the reference with the parsed first page, and loadMore
     * appends to whatever list it currently points at.
     */
    ArrayList<SysUserInfo> dataList = null;

    // 请求参数
    int currPage = 1;
    /**
     * Sent as "rows" on every list request.
     */
    int pageSize = 30;
    /**
     * Set only from "pageCount" on a successful refresh, and forced to 1 by onRefreshFailure;
     * loadMore never updates it.
     */
    int totalPages = 0;

    /**
     * Last fix passed to doRefresh; loadMore refuses to run while this is still null.
     */
    LocationEntity locEntity; // 定位数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject, otherwise the @ViewInject fields have no
		// views to bind to and stay null.
		setLayout(R.layout.activity_nearby_list);
		ViewUtils.inject(this);
		title_center_tv.setText(R.string.nearby_people);
		title_left_iv.setVisibility(View.VISIBLE);

		// 初始化数据源
		dataList = new ArrayList<SysUserInfo>();

		// 初始化
		initComm();
	}

    /**
     * Configures the list for refresh and auto-load, wires the retry tap, then starts the first
     * location request, which leads to the first list load.
     */
    @Override
    public void initComm() {
        // ----------------------------------------------------------
        // 刷新控件
        // ----------------------------------------------------------
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setAutoLoadEnable(true);

        mListView.setXListViewListener(this);
        mListView.setRefreshTime(getTime());
        // no_data_layout is shown by the list whenever it has no rows, including before any
        // adapter is set.
        mListView.setEmptyView(findViewById(R.id.no_data_layout));

        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_layout.setVisibility(View.VISIBLE);
                startLocation();
            }
        });

        // The first load begins with a location fix rather than a direct request, since the
        // request carries latitude and longitude.
        startLocation();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh re-locates first, so the refreshed list reflects the current position.
		startLocation();
	}

	@Override
	public void onLoadMore() {
		loadMore();
	}

    /**
     * Pending load-more request; kept so the next loadMore or a refresh can cancel it before a
     * second page is appended.
     */
    HttpHandler loadMoreHandler;

    /**
     * Requests page currPage + 1 for the stored location and appends a non-empty result to
     * dataList; any failure stops the list animations and disables further loading until the next
     * refresh.
     */
    public void loadMore() {

        String url = Url.HOST + "acti/peopleNearby.json";

        // 判断网络情况
        String netInfo = NetUtil.isConnected(getApplicationContext());
        // NetUtil returns "OK" when connected and otherwise a message, which is shown as the
        // toast.
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);

            loading_layout.setVisibility(View.GONE);
            mListView.stopRefresh();
            mListView.stopLoadMore();
            return;
        }
        if (locEntity == null) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.location_status));

            loading_layout.setVisibility(View.GONE);
            mListView.stopRefresh();
            mListView.stopLoadMore();
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("suiCode", MainApplication.currUserCode);
        params.addBodyParameter("suiX", "" + locEntity.getLatitude());
        params.addBodyParameter("suiY", "" + locEntity.getLongitude());
        // After a successful refresh currPage is 1, so this asks for page 2; after that page
        // succeeds, page 3, and so on.
        params.addBodyParameter("page", "" + (currPage + 1));
        params.addBodyParameter("rows", "" + pageSize);

        if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
            loadMoreHandler.cancel();
        }

        loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {

                    try {
                        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                        String dataStr = jsonObject.getString("sysUserInfos");
                        ArrayList<SysUserInfo> tempData = (ArrayList<SysUserInfo>) JSON.parseArray(dataStr, SysUserInfo.class);

                        // An empty or missing "sysUserInfos" array counts as a failure, which
                        // turns load-more off.
                        if (tempData != null && tempData.size() != 0) {

                            // currPage only advances when rows actually arrived, so it always
                            // equals the number of pages loaded.
                            currPage++;

                            if (tempData.size() > 0) {
                                // Appends to the same list object the adapter already holds;
                                // setData then re-points the adapter at it.
                                dataList.addAll(tempData);

                                if (adapter == null) {
                                    adapter = new SocialNearbyListAdapter(NearbyPeopleActivity.this, dataList);
                                    mListView.setAdapter(adapter);
                                } else {
                                    adapter.setData(dataList);
                                    adapter.notifyDataSetChanged();
                                }

                            }

                            mListView.stopRefresh();
                            mListView.stopLoadMore();

                            loading_layout.setVisibility(View.GONE);

                            // Worked example: with totalPages 3, after page 3 loads currPage is 3,
                            // 3 >= 3, so pull and auto-load are disabled.
                            if (currPage >= totalPages) {
                                mListView.setPullLoadEnable(false);
                                mListView.setAutoLoadEnable(false);
                            } else {
                                mListView.setPullLoadEnable(true);
                                mListView.setAutoLoadEnable(true);
                            }
                        } else {
                            onLoadMoreFailure();
                        }
                    } catch (Exception e) {
                        onLoadMoreFailure();
                    }


                } else {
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
	 * Pending refresh request, cancelled when a newer refresh starts.
	 */
	HttpHandler refreshHandler;

    @Override
    public void locationSuccess(final LocationEntity entity) {
        // The list request is sent straight away; the location upload runs on a separate thread so
        // it does not delay it.
        doRefresh(entity);

        // 更新用户信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a logged-in user code, the location upload is skipped.
                if (!CommStringUtil.isNullOrNothing(MainApplication.currUserCode)) {
                    updateUserInfo(MainApplication.currUserCode, entity);
                }
            }
        }).start();

    }

    @Override
    public void locationFail(int errorCode) {
        // A failed fix ends the refresh the same way a failed request does, with no toast.
        onRefreshFailure();
    }

    /**
     * Stores the fix, then requests page 1 and replaces the whole list with it; on success it also
     * records totalPages.
     */
    private void doRefresh(LocationEntity locEntity) {
        // Stored before the network check, so a later loadMore can still use this fix even if this
        // refresh stops early.
        this.locEntity = locEntity;

	    String url = Url.HOST + "acti/peopleNearby.json";

	    // 判断网络情况
	    String netInfo = NetUtil.isConnected(getApplicationContext());
	    if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);

            loading_layout.setVisibility(View.GONE);
            mListView.stopRefresh();
            mListView.stopLoadMore();
	        return;
	    }
        if (locEntity == null) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.location_status));

            loading_layout.setVisibility(View.GONE);
            mListView.stopRefresh();
            mListView.stopLoadMore();
            return;
        }

	    // Reset to 0 so page 1 is requested; the success path increments it back to 1.
	    currPage = 0;

		RequestParams params = new RequestParams();
		params.addBodyParameter("suiCode", MainApplication.currUserCode);
		params.addBodyParameter("suiX", "" + locEntity.getLatitude());
		params.addBodyParameter("suiY", "" + locEntity.getLongitude());
		params.addBodyParameter("page", "" + (currPage + 1));
		params.addBodyParameter("rows", "" + pageSize);

		if (refreshHandler != null && !refreshHandler.isCancelled()) {
			refreshHandler.cancel();
		}
		// A load-more still in flight would append an old page onto the new first page, so it is
		// cancelled too.
		if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
			loadMoreHandler.cancel();
		}
        refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {

                    try {
                        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                        String dataStr = jsonObject.getString("sysUserInfos");
                        ArrayList<SysUserInfo> tempData = (ArrayList<SysUserInfo>) JSON.parseArray(dataStr, SysUserInfo.class);
                        if (tempData != null && tempData.size() != 0) {

                            currPage++;

                            // fastjson's getIntValue yields 0 when "pageCount" is absent; then
                            // currPage 1 >= 0 and load-more is switched off.
                            totalPages = jsonObject.getIntValue("pageCount");
                            if (tempData.size() > 0) {
                                // The old list object is emptied and the field is pointed at the
                                // parsed list; setData hands the new reference to an existing
                                // adapter.
                                dataList.clear();
                                dataList = tempData;

                                if (adapter == null) {
                                    adapter = new SocialNearbyListAdapter(NearbyPeopleActivity.this, dataList);
                                    mListView.setAdapter(adapter);
                                } else {
                                    adapter.setData(dataList);
                                    adapter.notifyDataSetChanged();
                                }

                            }

                            mListView.stopRefresh();
                            mListView.stopLoadMore();

                            loading_layout.setVisibility(View.GONE);

                            if (currPage >= totalPages) {
                                mListView.setPullLoadEnable(false);
                                mListView.setAutoLoadEnable(false);
                            } else {
                                mListView.setPullLoadEnable(true);
                                mListView.setAutoLoadEnable(true);
                            }
                        } else {
                            // A refresh that returns no rows goes down the failure path, which
                            // leaves the previously shown rows in place.
                            onRefreshFailure();
                        }

                    } catch (Exception e) {
                        onRefreshFailure();
                    }

                } else {
                    onRefreshFailure();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                onRefreshFailure();
            }
        });

	}

	/**
	 * Posted to the UI thread because it is called from request callbacks and from locationFail.
	 * Setting both counters to 1 keeps paging off until a later refresh succeeds.
	 */
	private void onRefreshFailure() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                totalPages = 1;
                currPage = 1;
                loading_layout.setVisibility(View.GONE);
                mListView.stopRefresh();
                mListView.stopLoadMore();
                mListView.setPullLoadEnable(false);
                mListView.setAutoLoadEnable(false);
            }
		});
	}

	/**
	 * Leaves currPage and totalPages untouched, so the next successful refresh decides again
	 * whether paging is on.
	 */
	private void onLoadMoreFailure() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                mListView.stopRefresh();
                mListView.stopLoadMore();
                mListView.setPullLoadEnable(false);
                mListView.setAutoLoadEnable(false);
            }
		});
	}

	/**
	 * Opens a chat with the given user, first saving a User built from their IM name, avatar and
	 * nickname; any exception, including one thrown by the save, is swallowed.
	 */
	public void doChat(SysUserInfo user) {
		try {
			// Prefixing with "" turns a null IM name into the text "null" instead of throwing.
			String to_user_imname = "" + user.getSuiImName();
			// Tapping chat on yourself does nothing.
			if (to_user_imname.equals(MainApplication.currUser.getSuiImName())) {
				return;
			}
			try {
				User newUser = new User();
				newUser.setUsername(to_user_imname);
				String avatarUrl = user.getSuiHead();
				if (!HStringUtil.isNullOrNothing(avatarUrl)) {
					newUser.setAvatar(avatarUrl);
				}
				String nickname = user.getSuiNickname();
				if (!HStringUtil.isNullOrNothing(nickname)) {
					newUser.setNick(nickname);
				} else {
					// Falls back to the IM name when there is no nickname, so the saved user
					// always has a display name.
					newUser.setNick(to_user_imname);
				}
				UserUtils.saveUserInfo(newUser);
			} catch (Exception e) {
			}
			Intent intent = new Intent(NearbyPeopleActivity.this, ActivityForChatting.class);
			// 传递参数给聊天窗口
			intent.putExtra("userId", to_user_imname);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Shared busy dialog; while it is non-null and showing, a follow request is in progress and
	 * further taps are ignored.
	 */
	Dialog doAttentionDialog = null;

	/**
	 * Shows the busy dialog, then uses SuiExtend3 to choose: "0" means not yet followed and calls
	 * addAttention, "1" means followed and calls delUnAttention; any other value starts no
	 * request.
	 */
	public void doAttention(SysUserInfo entity, ImageView imageView) {

		// 显示正在请求数据的等待条
        if (doAttentionDialog == null) {
            doAttentionDialog = DialogUtils.createLoadingDialog(this, "正在处理...");
            doAttentionDialog.show();
        } else {
            // Guards against a double tap starting a second follow request while one is still
            // running.
            if (doAttentionDialog.isShowing()) {
                return;
            } else {
                doAttentionDialog.show();
            }
        }

		if (!StringUtil.isNullOrNothing(entity.getSuiExtend3()) && "0".equals(entity.getSuiExtend3())) {
			addAttention(entity, imageView);
		} else if (!StringUtil.isNullOrNothing(entity.getSuiExtend3()) && "1".equals(entity.getSuiExtend3())) {
			delUnAttention(entity, imageView);
		}

	}

	/**
	 * 添加关注
	 * 
	 * @param otherUser
	 */
	public void addAttention(final SysUserInfo otherUser, final ImageView imageView) {
		// SuiExtend4 "1" means the current user has blacklisted the other user, and SuiExtend5 "1"
		// means the other user has blacklisted the current user; either blocks following, per the
		// toasts.
		if (!StringUtil.isNullOrNothing(otherUser.getSuiExtend4()) && "1".equals(otherUser.getSuiExtend4())) {
			ToastUtil.showToast(getApplicationContext(), "不能关注，你已将对方拉入黑名单");
			cancelDialog();
			return;
		}
		if (!StringUtil.isNullOrNothing(otherUser.getSuiExtend5()) && "1".equals(otherUser.getSuiExtend5())) {
			ToastUtil.showToast(getApplicationContext(), "不能关注，对方已将你拉入黑名单");
			cancelDialog();
			return;
		}
		String url = Url.HOST + "acti/followInterest.json";
		// 判断网络情况
		String netInfo = NetUtil.isConnected(getApplicationContext());
		if (!netInfo.equalsIgnoreCase("OK")) {
			ToastUtil.showToast(getApplicationContext(), netInfo);
			cancelDialog();
			return;
		}

		if (MainApplication.currUser == null || otherUser == null) {
			cancelDialog();
			return;
		}

		RequestParams params = new RequestParams();
		// The current user is sent in the sffFollow* fields and the listed user in the sffFans*
		// fields.
		params.addBodyParameter("sffFollowUserName", MainApplication.currUser.getSuiUsername());
		params.addBodyParameter("sffFansUserName", otherUser.getSuiUsername());
		params.addBodyParameter("sffFollowName", MainApplication.currUser.getSuiNickname());
		params.addBodyParameter("sffFansName", otherUser.getSuiNickname());
		params.addBodyParameter("sffFollowCode", MainApplication.currUser.getSuiCode());
		params.addBodyParameter("sffFansCode", otherUser.getSuiCode());

		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
		        if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
		            cancelDialog();
		            return;
		        }
				// The response is parsed on a worker thread, and the icon and dialog changes are
				// posted back through runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = JSON.parseObject(responseInfo.result);
							final boolean isOk = jsonObject.getBoolean("flag");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (isOk) {// 更改为取消关注ui
										// On success the icon switches to the followed image, and
										// SuiExtend3 becomes "1" so the next tap on this row
										// unfollows.
										imageView.setImageResource(R.mipmap.nearby_attention_on);
										// 更新
										otherUser.setSuiExtend3("1");
									}
									cancelDialog();
								}
							});

						} catch (Exception e2) {
						}
					}
				}).start();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				cancelDialog();
			}
		});

	}

    /**
     * Closes the busy dialog and clears the field so the next doAttention creates a fresh one;
     * this does nothing if the dialog is not showing.
     */
    private void cancelDialog() {
        if (doAttentionDialog.isShowing()) {
            doAttentionDialog.cancel();
            doAttentionDialog = null;
        }
    }

	/**
	 * 取消关注
	 * 
	 * @param otherUser
	 */
	public void delUnAttention(final SysUserInfo otherUser, final ImageView imageView) {
		String url = Url.HOST + "acti/cancelInterest.json";

		// 判断网络情况
		String netInfo = NetUtil.isConnected(getApplicationContext());
		if (!netInfo.equalsIgnoreCase("OK")) {
			ToastUtil.showToast(getApplicationContext(), netInfo);
			cancelDialog();
			return;
		}
		if (MainApplication.currUser == null || otherUser == null) {
			cancelDialog();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("sffFollowCode", MainApplication.currUser.getSuiCode());
		params.addBodyParameter("sffFansCode", otherUser.getSuiCode());

		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {

                if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                    cancelDialog();
                    return;
                }

                new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = JSON.parseObject(responseInfo.result);
							final boolean isOk = jsonObject.getBoolean("flag");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (isOk) {
										imageView.setImageResource(R.mipmap.nearby_attention_un);
										// 更新
										otherUser.setSuiExtend3("0");
									}
									cancelDialog();
								}
							});

						} catch (Exception e2) {
							cancelDialog();
						}
					}
				}).start();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				cancelDialog();

			}
		});
	}

	// 更新当前用户定位信息
	private void updateUserInfo(String userCode, LocationEntity loc) {
		RequestParams params;
		try {
			// Appending "" turns any null address part into the text "null" instead of failing.
			String province = loc.getProvince() + "";
			String city = loc.getCity() + "";
			String district = loc.getDistrict() + "";
			String address = loc.getAddress() + "";

			String suiX = loc.getLatitude() + "";
			String suiY = loc.getLongitude() + "";

			params = new RequestParams();
			params.addBodyParameter("suiCode", userCode);// 用户UUID;
			params.addBodyParameter("province", province);// 省
			params.addBodyParameter("city", city);// 市
			params.addBodyParameter("district", district);// 区
			params.addBodyParameter("address", address);// 具体
			params.addBodyParameter("suiX", suiX);// 纬
			params.addBodyParameter("suiY", suiY);// 经
		} catch (Exception e1) {
			// If building the parameters throws, no upload is sent.
			params = null;
		}

		if (params != null) {
			String temp_queryUserInfoUrl = Url.HOST + "acti/location.json";
			new HttpUtils().send(HttpRequest.HttpMethod.POST, temp_queryUserInfoUrl, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo != null && responseInfo.result != null && JSON.parseObject(responseInfo.result) != null) {
							JSONObject jsonObject = JSON.parseObject(responseInfo.result);
							String dataStr = jsonObject.getString("sysUserInfo");
							SysUserInfo user = JSON.parseObject(dataStr, SysUserInfo.class);
							if (user != null && !CommStringUtil.isNullOrNothing(user.getSuiCode())) {
								MainApplication.dbUtils.saveOrUpdate(user);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

	/**
	 * Opens the user's own profile screen when currUserCode equals the row's IM name; otherwise it
	 * saves the row as a User and opens the other-user profile screen.
	 */
	public void itemEvent(SysUserInfo entity) {
		try {
			String imName = "" + entity.getSuiImName();
			if (StringUtil.isNullOrNothing(imName) || StringUtil.isNullOrNothing(imName)) {
				return;
			}

			// 判断是否是当前用户查看，如果不是则查看个人详细数据，如果是则显示自己个人界面
			if (MainApplication.currUserCode.equals(imName)) {
				// 用户主页
				Intent MyInfoIntent = new Intent(NearbyPeopleActivity.this, UserInfoMainActivity.class);
				startActivity(MyInfoIntent);
			} else {
				// 保存用户信息
				try {
					User newUser = new User();
					newUser.setUsername(imName);
					String avatarUrl = entity.getSuiHead();
					if (!HStringUtil.isNullOrNothing(avatarUrl)) {
						newUser.setAvatar(avatarUrl);
					}
					String nickname = entity.getSuiNickname();
					if (!HStringUtil.isNullOrNothing(nickname)) {
						newUser.setNick(nickname);
					} else {
						newUser.setNick(imName);
					}
					UserUtils.saveUserInfo(newUser);
				} catch (Exception e) {
				}

				// 查看别人信息
				Intent MyInfoForOther = new Intent(NearbyPeopleActivity.this, UserInfoForOtherMainActivity.class);
				// The other-user profile receives the IM name under the "suiImName" extra.
				MyInfoForOther.putExtra("suiImName", imName);

				startActivity(MyInfoForOther);

			}

		} catch (Exception e) {
		}
	}

}
