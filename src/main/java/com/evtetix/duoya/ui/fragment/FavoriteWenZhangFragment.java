/*
 * Shows the current user's favorited articles as a paged list with pull-to-refresh and load-more,
 * fetched by POST from the myFavorites endpoint with resourceType 4. doRefresh and loadMore each
 * start a thread that cancels earlier requests and sends one new request. Each result is posted
 * through MyHandler, which updates dataList and the adapter; failures are posted as an empty list.
 * currPage and totalPages are shared by both paths: a non-empty page increments currPage, and the
 * handler turns load-more off once currPage reaches totalPages. Tapping a row that has a share URL
 * opens the article detail screen.
 */
package com.evtetix.duoya.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.SmartInfoYuErAdapter2;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysArticleInfo;
import com.evtetix.duoya.smart.v.SmartInfoYuErDetailActivity;
import com.evtetix.duoya.ui.activity.FavoriteMainActivity;
import com.evtetix.duoya.ui.activity.base.BaseFragment;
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
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.refresh.fromX.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FavoriteWenZhangFragment extends BaseFragment {
	/**
	 * Set only when the host activity is a FavoriteMainActivity; otherwise it stays null and is
	 * passed to the adapter as null.
	 */
	FavoriteMainActivity activity;
	@ViewInject(R.id.listView)
	XListView listView;
	@ViewInject(R.id.loading_layout)
	private RelativeLayout loading_layout;
	@ViewInject(R.id.no_data_event_layout)
	private LinearLayout no_data_event_layout;

	private SmartInfoYuErAdapter2 adapter;
	/**
	 * Built in onCreate on the main thread, so a no-argument Handler binds to that thread's looper
	 * and handleMessage runs there.
	 */
	private MyHandler myHandler;

	/**
	 * Rows behind the adapter: a refresh replaces this reference with the received page list, and
	 * a load-more appends to it.
	 */
	ArrayList<SysArticleInfo> dataList = null;
	/**
	 * Counts the pages loaded so far, and each request asks for page currPage + 1; a refresh
	 * resets it to 0 before requesting page 1.
	 */
	int currPage = 1;
	int pageSize = 30;
	/**
	 * Taken from the pageCount field of the last non-empty response and compared with currPage to
	 * decide whether load-more stays enabled.
	 */
	int totalPages = 0;

	/**
	 * Kept so a new refresh can cancel a pending refresh and load-more, and a new load-more can
	 * cancel the previous load-more.
	 */
	HttpHandler refreshHandler = null;
	HttpHandler loadMoreHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActivity() instanceof FavoriteMainActivity) {
			this.activity = (FavoriteMainActivity) getActivity();
		}

		myHandler = new MyHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_smart_info_yu_er_list, container, false);
		ViewUtils.inject(this, view);

		// A new list and a null adapter each time the view is built, so the first REFRESH_DATA
		// message creates an adapter for this list view.
		this.dataList = new ArrayList<>();
		adapter = null;

		return view;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);

		// The list shows this layout whenever the adapter has no rows, for example after a failed
		// refresh.
		listView.setEmptyView(view.findViewById(R.id.no_data_layout));
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				doRefresh();
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				try {
					// The click position includes header rows, so they are subtracted to index
					// dataList; with one header, a tap at position 3 reads index 2.
					position = position - listView.getHeaderViewsCount();

					if (dataList == null || dataList.size() == 0 || position < 0) {
						return;
					}

					SysArticleInfo entity = dataList.get(position);

					// Articles without a share URL are not opened.
					if (entity == null || StringUtil.isNullOrNothing(entity.getSciShareUrl())) {
						return;
					}

					Intent intent = new Intent(getActivity().getApplicationContext(), SmartInfoYuErDetailActivity.class);
					Bundle bundle = new Bundle();
					// The whole article goes to the detail activity as a Serializable extra under
					// the key "entity".
					bundle.putSerializable("entity", entity);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});

		no_data_event_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry from the empty state shows the loading overlay, and the next
				// REFRESH_DATA message hides it.
				loading_layout.setVisibility(View.VISIBLE);
				doRefresh();
			}
		});

		doRefresh();
	}

	private void doRefresh() {
		String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
		// Any status other than "OK" posts an empty REFRESH_DATA, which clears the list and stops
		// both indicators.
		if (!netInfo.equalsIgnoreCase("OK")) {
			failure();
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Resetting to 0 makes the request ask for page 1, and a non-empty response leaves
				// currPage at 1.
				currPage = 0;

				RequestParams params = new RequestParams();
				params.addBodyParameter("suiCode", MainApplication.currUserCode);
				params.addBodyParameter("resourceType", "4");
				params.addBodyParameter("page", "" + (currPage + 1));
				params.addBodyParameter("rows", "" + pageSize);

				// Both pending requests are cancelled, because this refresh restarts paging from
				// page 1.
				if (refreshHandler != null && !refreshHandler.isCancelled()) {
					refreshHandler.cancel(); // 上一个刷新取消
				}
				if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
					loadMoreHandler.cancel();
				}

				// The body carries the user code, resourceType 4, the page number and pageSize
				// rows (30).
				refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/myFavorites.json", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The body is checked here and parsed inside the try; a body that is
						// not a JSON object is reported through failure().
						if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
							JSONObject allJsonObject;
							try {
								allJsonObject = JSON.parseObject(responseInfo.result);
							} catch (Exception e) {
								failure();
								return;
							}

							ArrayList<SysArticleInfo> tempList = new ArrayList<>();
							try {
								// Articles are read from the "sysArticleInfos" field; if that
								// field cannot be parsed, failure() is called.
								tempList = (ArrayList<SysArticleInfo>) JSON.parseArray(allJsonObject.getString("sysArticleInfos"), SysArticleInfo.class);
							} catch (Exception e) {
								failure();
								return;
							}

							// Only a non-empty page advances currPage and refreshes totalPages;
							// for example, a first page of 30 rows with pageCount 3 gives currPage
							// 1 and totalPages 3. An empty page counts as failure and clears the
							// list.
							if (tempList != null && tempList.size() != 0) {
								currPage++;
								totalPages = allJsonObject.getIntValue("pageCount");
								sendHandlerMsg(MyHandler.REFRESH_DATA, tempList);
							} else {
								failure();
							}
						} else {
							failure();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						failure();
					}
				});
			}
		}).start();
	}

	/**
	 * A failed refresh shows an empty list instead of keeping the old rows.
	 */
	private void failure() {
		sendHandlerMsg(MyHandler.REFRESH_DATA, null);
	}

	/**
	 * A null obj is replaced by an empty list, so handleMessage always receives a list.
	 */
	private void sendHandlerMsg(int what, Object obj) {
		if (obj == null) {
			obj = new ArrayList<SysArticleInfo>();
		}
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		myHandler.sendMessage(msg);
	}

	/**
	 * Holds the fragment weakly, so a pending message does not keep it alive; messages that arrive
	 * after the fragment is collected are ignored.
	 */
	static class MyHandler extends Handler {
		WeakReference<Fragment> outerClass;
		public static final int REFRESH_DATA = 0;
		public static final int LOAD_MORE_DATA = 1;

		MyHandler(Fragment activity) {
			outerClass = new WeakReference<Fragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FavoriteWenZhangFragment theClass = (FavoriteWenZhangFragment) outerClass.get();

			if (theClass != null) {
				if (msg.what == REFRESH_DATA) {
					// Both indicators are stopped because a refresh also cancels any running
					// load-more.
					theClass.loading_layout.setVisibility(View.GONE);

					theClass.listView.stopRefresh();
					theClass.listView.stopLoadMore();
					theClass.listView.setRefreshTime(theClass.getTime());

					// 下拉刷新
					theClass.dataList.clear();
					// The old list is cleared and then replaced by the received list, which
					// reaches the adapter through its constructor or setData.
					theClass.dataList = (ArrayList<SysArticleInfo>) msg.obj;
					if (theClass.dataList == null) {
						theClass.dataList = new ArrayList<SysArticleInfo>();
					}
					// The first result after onCreateView creates and attaches the adapter; later
					// results reuse it.
					if (theClass.adapter == null) {
						theClass.adapter = new SmartInfoYuErAdapter2(theClass.activity, theClass.dataList);
						theClass.listView.setAdapter(theClass.adapter);
					} else {
						theClass.adapter.setData(theClass.dataList);
						theClass.adapter.notifyDataSetChanged();
					}
				} else if (msg.what == LOAD_MORE_DATA) {
					theClass.listView.stopLoadMore();

					if (msg.obj != null) {
						theClass.dataList.addAll((ArrayList<SysArticleInfo>) msg.obj);
					}
					// 加载成功后更新界面
					if (theClass.adapter == null) {
						theClass.adapter = new SmartInfoYuErAdapter2(theClass.activity, theClass.dataList);
						theClass.listView.setAdapter(theClass.adapter);
					} else {
						theClass.adapter.setData(theClass.dataList);
						theClass.adapter.notifyDataSetChanged();
					}
				}

				/// 设置是否允许再次加载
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
	 * Requests page currPage + 1 and appends it to the list; a failure posts an empty
	 * LOAD_MORE_DATA, which stops the indicator and leaves the rows unchanged.
	 */
	public void loadMore() {
		String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
		if (!netInfo.equalsIgnoreCase("OK")) {
			sendHandlerMsg(MyHandler.LOAD_MORE_DATA, null);
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				RequestParams params = new RequestParams();
				params.addBodyParameter("suiCode", MainApplication.currUserCode);
				params.addBodyParameter("resourceType", "4");
				params.addBodyParameter("page", "" + (currPage + 1));
				params.addBodyParameter("rows", "" + pageSize);

				// Only the previous load-more is cancelled; a running refresh continues.
				if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
					loadMoreHandler.cancel(); // 上一个加载取消
				}
				loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/myFavorites.json", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
							JSONObject allJsonObject;
							try {
								allJsonObject = JSON.parseObject(responseInfo.result);
							} catch (Exception e) {
								sendHandlerMsg(MyHandler.LOAD_MORE_DATA, null);
								return;
							}

							ArrayList<SysArticleInfo> tempList = new ArrayList<>();
							try {
								tempList = (ArrayList<SysArticleInfo>) JSON.parseArray(allJsonObject.getString("sysArticleInfos"), SysArticleInfo.class);
							} catch (Exception e) {
								sendHandlerMsg(MyHandler.LOAD_MORE_DATA, null);
								return;
							}

							// For example, with currPage 1, a second page of 30 rows raises
							// currPage to 2 before the rows are posted.
							if (tempList != null && tempList.size() != 0) {
								currPage++;
								totalPages = allJsonObject.getIntValue("pageCount");
								sendHandlerMsg(MyHandler.LOAD_MORE_DATA, tempList);
							} else {
								sendHandlerMsg(MyHandler.LOAD_MORE_DATA, null);
							}
						} else {
							sendHandlerMsg(MyHandler.LOAD_MORE_DATA, null);
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						sendHandlerMsg(MyHandler.LOAD_MORE_DATA, null);
					}
				});
			}
		}).start();
	}
}
