/*
 * Shows a paged list of users for the user code passed in the intent: the people they follow when
 * the title is "关注", otherwise their fans. Pull-to-refresh asks for page 1 and load-more asks for
 * the next page. Both network callbacks post their result to MyHandler, which replaces or extends
 * dataList, updates the adapter and turns load-more on or off by comparing currPage with
 * totalPages. The public row actions chat with a user, open a profile, or follow and unfollow.
 * Follow and unfollow share one loading dialog that blocks a second request until cancelDialog
 * dismisses it.
 */
package com.evtetix.duoya.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.SocialFansListAdapter;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.em.ActivityForChatting;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.duoya.user.view.UserInfoForOtherMainActivity;
import com.evtetix.duoya.user.view.UserInfoMainActivity;
import com.evtetix.lib.util.CommStringUtil;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 粉丝列表
 *
 */
public class SocialFansListActivity extends BaseActivity {

	/**
	 * Created on the first refresh message and reused after that; load-more results assume it
	 * already exists.
	 */
	private SocialFansListAdapter adapter;

	@ViewInject(R.id.listView)
	XListView listView;

	/**
	 * 加载项
	 */
	@ViewInject(R.id.loading_layout)
	private RelativeLayout loading_layout;

	// bottom: loading异常显示
	@ViewInject(R.id.no_data_event_layout)
	private LinearLayout no_data_event_layout;

	/**
	 * Replaced outright by each refresh result and extended by each non-empty load-more result.
	 */
	ArrayList<SysUserInfo> dataList = null;

	/**
	 * Must exist before initComm runs, because doRefresh posts through it synchronously when there
	 * is no network.
	 */
	private MyHandler myHandler;

	/**
	 * Pages loaded so far. A successful refresh leaves it at 1, and each non-empty load-more adds
	 * 1; for example, two load-mores after a refresh give 3.
	 */
	int currPage = 1;
	/**
	 * Set only from the refresh response's pageCount, or forced to 1 on refresh failure; load-more
	 * stays enabled while currPage is below it.
	 */
	int totalPages = 0;
	String userCode = "";
	String titleTxt = "";

	/**
	 * Rows requested per page, sent as the "rows" parameter.
	 */
	String pageSize = "7";
	/**
	 * Kept so a newer request can cancel the one still pending.
	 */
	HttpHandler loadMoreHandler = null;
	HttpHandler refreshHandler = null;

	/**
	 * Non-null and showing means a follow or unfollow request is in progress.
	 */
	Dialog doAttentionDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_nearby_list);
		ViewUtils.inject(this);
		try {
			// Without a user code there is nothing to query, so the activity finishes.
			userCode = getIntent().getStringExtra("userCode");
			titleTxt = getIntent().getStringExtra("titleTxt");
			this.title_center_tv.setText(titleTxt);

			this.title_left_iv.setVisibility(View.VISIBLE);

			if (CommStringUtil.isNullOrNothing(userCode)) {
				finish();
			}
		} catch (Exception e) {
			finish();
		}

		dataList = new ArrayList<SysUserInfo>();
		myHandler = new MyHandler(this);
		initComm();
	}

	@Override
	public void initComm() {

		// Both gestures start enabled; MyHandler later switches load-more off once the last page
		// is reached.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		// 自动加载
		listView.setAutoLoadEnable(true);
		// 加载页面为空
		listView.setEmptyView(findViewById(R.id.no_data_layout));

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				doRefresh();
			}

			@Override
			public void onLoadMore() {
				SocialFansListActivity.this.onLoadMore();
			}
		});
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(null);

		// 加载页面为空
		listView.setEmptyView(findViewById(R.id.no_data_layout));

		/**
		 * 点击空隙重新加载
		 */
		no_data_event_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the loading view again while the retry is in progress.
				loading_layout.setVisibility(View.VISIBLE);
				doRefresh();
			}
		});

		// 先刷新，再加载更多
		doRefresh();
	}

	/**
	 * 更多数据
	 */
	public void onLoadMore() {
		// NetUtil returns "OK" when connected; any other string counts as offline.
		String netInfo = NetUtil.isConnected(getApplicationContext());
		if (!netInfo.equalsIgnoreCase("OK")) {
			onLoadMoreFailure();
		} else {

			RequestParams params = new RequestParams();
			params.addBodyParameter("suiUserCode", userCode);
			// The title chooses the list type: "1" for follows, "2" for fans.
			if ("关注".equals(titleTxt)) {
				params.addBodyParameter("selectType", "1");// 关注
			} else {
				params.addBodyParameter("selectType", "2");// 粉丝
			}

			// Requests the page after the last one loaded, e.g. page 2 when currPage is 1.
			params.addBodyParameter("page", (currPage + 1) + "");
			params.addBodyParameter("rows", pageSize);

			// Only one load-more request is kept in flight; the older one is cancelled.
			if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
				loadMoreHandler.cancel();
			}

			loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/followfans.json", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
						ArrayList<SysUserInfo> tempData = new ArrayList<SysUserInfo>();
						try {
							JSONObject jsonObject = JSON.parseObject(responseInfo.result);
							String sysUserInfoStr = jsonObject.getString("sysUserInfos");
							tempData = (ArrayList<SysUserInfo>) JSON.parseArray(sysUserInfoStr, SysUserInfo.class);
							// An empty page is treated like a failure, so currPage does not
							// advance past the data that exists.
							if (tempData != null && tempData.size() > 0) {
								currPage++;
								sendHandlerMsg(MyHandler.LOAD_MORE_DATA, tempData);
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
				public void onFailure(HttpException error, String msg) {
					onLoadMoreFailure();
				}
			});

		}
	}

	/**
	 * An empty list makes MyHandler stop the indicators and recompute the load-more flags without
	 * changing the list.
	 */
	private void onLoadMoreFailure() {
		sendHandlerMsg(MyHandler.LOAD_MORE_DATA, new ArrayList<SysUserInfo>());
	}

	/**
	 * Reloads from the first page and replaces the whole list on success.
	 */
	private void doRefresh() {
		String netInfo = NetUtil.isConnected(getApplicationContext());
		if (!netInfo.equalsIgnoreCase("OK")) {
			onRefreshFailure();
		} else {
			// Reset to 0 so that the request below asks for page "1" and the success branch brings
			// currPage back to 1.
			currPage = 0;

			RequestParams params = new RequestParams();
			params.addBodyParameter("suiUserCode", userCode);
			if ("关注".equals(titleTxt)) {
				params.addBodyParameter("selectType", "1");// 关注
			} else {
				params.addBodyParameter("selectType", "2");// 粉丝
			}
			params.addBodyParameter("page", (currPage + 1) + "");
			params.addBodyParameter("rows", pageSize);

			// Cancels both pending requests, so an older load-more cannot append rows to the fresh
			// list.
			if (refreshHandler != null && !refreshHandler.isCancelled()) {
				refreshHandler.cancel();
			}
			if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
				loadMoreHandler.cancel();
			}

			refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/followfans.json", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
						ArrayList<SysUserInfo> tempData = new ArrayList<SysUserInfo>();
						try {
							JSONObject jsonObject = JSON.parseObject(responseInfo.result);
							// 解析内容

							tempData = (ArrayList<SysUserInfo>) JSON.parseArray(jsonObject.getString("sysUserInfos"), SysUserInfo.class);
							if (tempData != null && tempData.size() > 0) {
								currPage++;
								// A getIntValue read gives 0 when the key is absent, so currPage 1
								// is then at or above the total and load-more is turned off.
								totalPages = jsonObject.getIntValue("pageCount");
								sendHandlerMsg(MyHandler.REFRESH_DATA, tempData);
							} else {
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
				public void onFailure(HttpException error, String msg) {
					onRefreshFailure();
				}
			});
		}
	}

	/**
	 * Setting both values to 1 makes MyHandler disable load-more; the empty list clears the rows
	 * so the empty view appears.
	 */
	private void onRefreshFailure() {
		totalPages = 1;
		currPage = 1;
		sendHandlerMsg(MyHandler.REFRESH_DATA, new ArrayList<SysUserInfo>());
	}

	/**
	 * A null result becomes an empty list, so the handler's cast and size() call never see null.
	 */
	private void sendHandlerMsg(int what, Object obj) {
		if (obj == null) {
			obj = new ArrayList<SysUserInfo>();
		}
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		this.myHandler.sendMessage(msg);
	}

	/**
	 * Handles messages on the thread that created it, the UI thread in onCreate. It is static and
	 * holds the activity only weakly, so a queued message does not keep a finished activity alive;
	 * such messages are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<Activity> outerClass;

		MyHandler(Activity activity) {
			outerClass = new WeakReference<Activity>(activity);
		}

		public static final int REFRESH_DATA = 0;
		public static final int LOAD_MORE_DATA = 1;

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			SocialFansListActivity theClass = (SocialFansListActivity) outerClass.get();
			if (theClass != null) {
				// A refresh stops both indicators, since a refresh also cancels any pending
				// load-more.
				if (msg.what == REFRESH_DATA) {
					theClass.listView.stopRefresh();
					theClass.listView.stopLoadMore();
					theClass.listView.setRefreshTime(theClass.getTime());

					theClass.dataList.clear();
					theClass.dataList = (ArrayList<SysUserInfo>) msg.obj;
					// The first refresh creates and attaches the adapter; later refreshes hand it
					// the new list.
					if (theClass.adapter == null) {
						theClass.adapter = new SocialFansListAdapter(theClass, theClass.dataList);
						theClass.listView.setAdapter(theClass.adapter);
					} else {
						theClass.adapter.setData(theClass.dataList);
						theClass.adapter.notifyDataSetChanged();
					}
					theClass.loading_layout.setVisibility(View.GONE);
				} else if (msg.what == LOAD_MORE_DATA) {
					// Only non-empty results are appended; an empty one still reaches the flag
					// update below.
					ArrayList<SysUserInfo> result = (ArrayList<SysUserInfo>) msg.obj;
					if (result.size() > 0) {
						theClass.dataList.addAll(result);
						theClass.adapter.setData(theClass.dataList);
						theClass.adapter.notifyDataSetChanged();
					}
				}
				// Load-more stays on only while pages remain. For example, with totalPages 3 it is
				// on at currPage 2 and off at 3.
				if (theClass.currPage >= theClass.totalPages) {
					theClass.listView.setPullLoadEnable(false);
					theClass.listView.setAutoLoadEnable(false);
				} else {
					theClass.listView.setPullLoadEnable(true);
					theClass.listView.setAutoLoadEnable(true);

				}
			}
		}
	}

	/**
	 * 聊天
	 * 
	 * @param user
	 */
	public void doChat(SysUserInfo user) {
		// Opens a chat only when the row's IM name differs from the current user's; any exception,
		// such as a missing current user, is ignored.
		try {
			String username = "" + user.getSuiImName();
			if (username.equals("" + MainApplication.currUser.getSuiImName())) {
			} else {
				Intent intent = new Intent(this, ActivityForChatting.class);
				intent.putExtra("userId", username);
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 关注或取消关注
	 * 
	 * @param entity
	 * @param imageView
	 */
	@SuppressWarnings("deprecation")
	public void doAttention(SysUserInfo entity, ImageView imageView) {
		// The dialog also serves as a guard: a tap while it is showing returns without sending a
		// request.
		if (this.doAttentionDialog == null) {
			this.doAttentionDialog = DialogUtils.createLoadingDialog(this, "正在处理...");
			this.doAttentionDialog.show();
		} else {
			if (this.doAttentionDialog.isShowing()) {
				return;
			} else {
				this.doAttentionDialog.show();
			}
		}

		// suiExtend3 holds the follow state: "0" means not followed and leads to a follow request,
		// "1" means followed and leads to an unfollow request. Any other value sends no request.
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
	 * @param imageView
	 */
	@SuppressWarnings("deprecation")
	public void addAttention(final SysUserInfo otherUser, final ImageView imageView) {

		// suiExtend4 "1" means the current user has blocked the other user, and suiExtend5 "1"
		// means the other user has blocked the current user; either one stops the follow before
		// any network call.
		if (!StringUtil.isNullOrNothing(otherUser.getSuiExtend4()) && "1".equals(otherUser.getSuiExtend4())) {
			ToastUtil.showToast(getApplicationContext(), "不能关注，你已将对方拉入黑名单");
			cancelDialog();
		} else if (!StringUtil.isNullOrNothing(otherUser.getSuiExtend5()) && "1".equals(otherUser.getSuiExtend5())) {
			ToastUtil.showToast(getApplicationContext(), "不能关注，对方已将你拉入黑名单");
			cancelDialog();
		} else {
			/**
			 * 1、两个人的社交账号，昵称，用户编码，进行关注，得到返回值为true时，关注成功！，否则取消
			 **/
			String netInfo = NetUtil.isConnected(getApplicationContext());

			if (!netInfo.equalsIgnoreCase("OK")) {
				ToastUtil.showToast(getApplicationContext(), netInfo);
				cancelDialog();
			} else if ((null != MainApplication.currUser) && (otherUser != null)) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("sffFollowUserName", MainApplication.currUser.getSuiUsername());
				params.addBodyParameter("sffFansUserName", otherUser.getSuiUsername());

				params.addBodyParameter("sffFollowName", MainApplication.currUser.getSuiNickname());
				params.addBodyParameter("sffFansName", otherUser.getSuiNickname());

				params.addBodyParameter("sffFollowCode", MainApplication.currUser.getSuiCode());
				params.addBodyParameter("sffFansCode", otherUser.getSuiCode());

				// Sends the username, nickname and code of both users; the response's "flag" tells
				// whether the follow succeeded.
				new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/followInterest.json", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
							// The response is parsed on a background thread, and the view and
							// entity are changed back on the UI thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										JSONObject jsonObject = JSON.parseObject(responseInfo.result);
										final boolean isOk = jsonObject.getBoolean("flag");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// On success, the icon changes and suiExtend3
												// becomes "1", so the next tap on this row
												// unfollows.
												if (isOk) {
													imageView.setImageResource(R.mipmap.nearby_attention_on);
													otherUser.setSuiExtend3("1");
												}
												cancelDialog();
											}
										});
									} catch (Exception e) {
									}
								}
							}).start();
						} else {
							cancelDialog();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cancelDialog();
					}
				});
			} else {
				cancelDialog();
			}
		}
	}

	/**
	 * Clears the field after cancelling, so the next doAttention builds a new dialog.
	 */
	@SuppressWarnings("deprecation")
	private void cancelDialog() {
		if (this.doAttentionDialog.isShowing()) {
			this.doAttentionDialog.cancel();
			this.doAttentionDialog = null;
		}
	}

	/**
	 * 取消关注
	 * 
	 * @param otherUser
	 * @param imageView
	 */
	@SuppressWarnings("deprecation")
	public void delUnAttention(final SysUserInfo otherUser, final ImageView imageView) {
		/**
		 * 1、用两个人的用户编码取消关注，得到返回值为true时，取消关注成功！，否则取消
		 **/
		String netInfo = NetUtil.isConnected(getApplicationContext());
		if (!netInfo.equalsIgnoreCase("OK")) {
			ToastUtil.showToast(getApplicationContext(), netInfo);
			cancelDialog();
		} else if ((null != MainApplication.currUser) && (otherUser != null)) {
			RequestParams params = new RequestParams();
			// Unfollowing needs only the two user codes.
			params.addBodyParameter("sffFollowCode", MainApplication.currUser.getSuiCode());
			params.addBodyParameter("sffFansCode", otherUser.getSuiCode());
			new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/cancelInterest.json", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(final ResponseInfo<String> responseInfo) {
					if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject jsonObject = JSON.parseObject(responseInfo.result);
									final boolean isOk = jsonObject.getBoolean("flag");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// On success, the icon changes back and suiExtend3
											// becomes "0", so the next tap on this row follows
											// again.
											if (isOk) {
												imageView.setImageResource(R.mipmap.nearby_attention_un);
												otherUser.setSuiExtend3("0");
											}
											cancelDialog();
										}
									});
								} catch (Exception e) {
									// A missing or non-boolean flag fails the parse or unboxing;
									// this catch still dismisses the dialog.
									cancelDialog();
								}
							}
						}).start();
					} else {
						cancelDialog();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					cancelDialog();
				}
			});
		} else {
			cancelDialog();
		}
	}

	/**
	 * Sends the location for a user code and stores the user record that the server returns.
	 */
	private void updateUserInfo(String userCode, LocationEntity loc) {
		RequestParams params = null;

		try {
			// Concatenating with "" turns a null field into the text "null", so every parameter is
			// a non-null string.
			String province = "" + loc.getProvince();
			String city = "" + loc.getCity();
			String district = "" + loc.getDistrict();
			String address = "" + loc.getAddress();
			String suiX = "" + loc.getLatitude();
			String suiY = "" + loc.getLongitude();

			params = new RequestParams();
			params.addBodyParameter("suiCode", userCode);
			params.addBodyParameter("province", province);
			params.addBodyParameter("city", city);
			params.addBodyParameter("district", district);
			params.addBodyParameter("address", address);
			params.addBodyParameter("suiX", suiX);
			params.addBodyParameter("suiY", suiY);
		} catch (Exception e1) {
			// Any exception while reading the location, such as a null loc, leaves params null,
			// and then no request is sent.
			params = null;
		}

		if (params != null) {
			new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/location.json", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo != null && responseInfo.result != null && JSON.parseObject(responseInfo.result) != null) {
							JSONObject jsonObject = JSON.parseObject(responseInfo.result);
							String sysUserInfoStr = jsonObject.getString("sysUserInfo");
							SysUserInfo user = JSON.parseObject(sysUserInfoStr, SysUserInfo.class);

							// Only a record with a user code is saved or updated in the local
							// database.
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
	 * 跳转到个人详情页
	 */
	public void itemEvent(SysUserInfo entity) {
		// Compares the row's IM name with the current user code: a match opens the user's own
		// profile, and anything else opens the other user's profile with suiImName as an extra;
		// exceptions are ignored.
		try {
			String imName = "" + entity.getSuiImName();
			if (!StringUtil.isNullOrNothing(imName) && !StringUtil.isNullOrNothing(imName)) {
				if (MainApplication.currUserCode.equals(imName)) {
					Intent MyInfoIntent = new Intent(this, UserInfoMainActivity.class);
					startActivity(MyInfoIntent);
				} else {
					Intent MyInfoForOther = new Intent(this, UserInfoForOtherMainActivity.class);
					MyInfoForOther.putExtra("suiImName", imName);
					startActivity(MyInfoForOther);
				}
			}
		} catch (Exception e) {
		}
	}
}
