/*
 * Lists the current user's liked stories (request fields ssiSstCode 21 and sotryType 1) in a
 * pull-to-refresh, load-more list and passes a tapped row to the host activity for playback.
 * doRefresh and onLoadMore each send a POST from a new thread. A successful page reaches MyHandler
 * as message 0, which replaces the list, or message 1, which appends to it. On failure, a refresh
 * posts an empty list, while a load-more only stops its indicator. currPage holds the next page to
 * request and totalPages the server's page count, and onLoadMore stops requesting once currPage
 * exceeds totalPages.
 */
package com.evtetix.duoya.ui.fragment;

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
import com.evtetix.duoya.adapter.SleepLikeAdapter;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.music_story.v.SleepMainListActivity;
import com.evtetix.duoya.ui.activity.base.IBaseFragment;
import com.evtetix.lib.util.NetUtil;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.view.listview.refresh.v1.PullRefreshAndLoadMoreListView;
import com.welnevan.lib.view.listview.refresh.v1.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SleepLikeFragment extends Fragment implements IBaseFragment, PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener
{
	/**
	 * Set only when the host is a SleepMainListActivity; item taps call its doCreatePlay.
	 */
	SleepMainListActivity activity;
	@ViewInject(R.id.listView)
	private PullRefreshAndLoadMoreListView listView;
	@ViewInject(R.id.loading_layout)
	private RelativeLayout loading_layout;
	@ViewInject(R.id.no_data_event_layout)
	private LinearLayout no_data_event_layout;

	private SleepLikeAdapter adapter;

	/**
	 * Rows behind the adapter: message 0 replaces this reference and message 1 appends to it.
	 */
	ArrayList<SysStoryInfo> storyList = null;
	/**
	 * The next page to request: a refresh resets it to 1, and each non-empty page adds one.
	 */
	int currPage = 1;
	/**
	 * Read from the nested "totalPages" field, or set to 1 if reading it throws. It starts at 0,
	 * so a load-more before any successful refresh is skipped (1 > 0).
	 */
	int totalPages = 0;

	HttpHandler refreshHandler = null;
	HttpHandler loadMoreHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActivity() instanceof SleepMainListActivity) {
			this.activity = (SleepMainListActivity) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bath_music_like_list, container, false);
		ViewUtils.inject(this, view);

		// A new list and a null adapter for each new view, so the first message 0 builds an
		// adapter for this list view.
		this.storyList = new ArrayList<SysStoryInfo>();
		adapter = null;

		return view;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);
		listView.setEmptyView(view.findViewById(R.id.no_data_layout));

		// The fragment implements both listener interfaces; its onRefresh and onLoadMore methods
		// appear further down.
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				try {
					// Header rows are subtracted so the position indexes storyList.
					position = position - listView.getHeaderViewsCount();

					if (storyList == null || position < 0) {
						return;
					}

					// The activity receives the full list and the tapped index, not just the
					// tapped story.
					activity.doCreatePlay(storyList, position);
				} catch (Exception e) {
				}
			}
		});

		no_data_event_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading_layout.setVisibility(View.VISIBLE);
				doRefresh();
			}
		});

		doRefresh();
	}

	private void doRefresh() {
		String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
		// Without a network, the status text is shown as a toast, the refresh indicator is stopped
		// and the overlay hidden, and the current rows are kept.
		if (!netInfo.equalsIgnoreCase("OK")) {
			ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);
			listView.onRefreshComplete();
			loading_layout.setVisibility(View.GONE);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Resetting to 1 makes this request ask for the first page.
					currPage = 1;

					RequestParams params = new RequestParams();
					params.addBodyParameter("ssiUserCode", MainApplication.currUserCode);
					params.addBodyParameter("ssiSstCode", "21");
					params.addBodyParameter("sotryType", "1");

					params.addBodyParameter("page", "" + currPage);
					// Both refresh and load-more request 20 rows per page.
					params.addBodyParameter("rows", "20");

					if (refreshHandler != null && !refreshHandler.isCancelled()) {
						refreshHandler.cancel(); // 上一个刷新取消
					}
					if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
						loadMoreHandler.cancel(); // 刷新时取消加载
					}

					refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/storyLists.json", params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
								JSONObject storyLists;
								JSONObject jsonObject2;
								try {
									// The response is nested: "sysStoryInfos" is read as a string
									// and parsed again as an object that carries "content" and
									// "totalPages".
									storyLists = JSON.parseObject(responseInfo.result);
									jsonObject2 = JSON.parseObject(storyLists.getString("sysStoryInfos"));
								} catch (Exception e) {
									failure();
									return;
								}

								if (jsonObject2 == null) {
									failure();
								} else {
									String content = jsonObject2.getString("content");
									// A missing or empty "content" field counts as a failed
									// refresh.
									if (content == null || content.length() == 0) {
										failure();
									} else {
										ArrayList<SysStoryInfo> storyList;
										try {
											storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
										} catch (Exception e) {
											storyList = null;
										}
										// Content that cannot be parsed is treated the same as an
										// empty page.
										if (storyList == null || storyList.size() == 0) {
											failure();
										} else {
											Message msg = new Message();
											msg.what = 0;
											msg.obj = storyList;
											// A new handler is built for each message, and it
											// holds the fragment only weakly.
											new MyHandler(SleepLikeFragment.this).sendMessage(msg);

											// The message is posted before the counters change;
											// for example, page 1 with totalPages 3 leaves
											// currPage at 2.
											try {
												currPage++;
												totalPages = jsonObject2.getIntValue("totalPages");
											} catch (Exception e) {
												totalPages = 1;
											}
										}
									}
								}
							} else {
								failure();
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							failure();
						}

						// A refresh failure posts an empty list as message 0, so the handler
						// clears the rows and the empty view appears.
						private void failure() {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = new ArrayList<SysStoryInfo>();
							new MyHandler(SleepLikeFragment.this).sendMessage(msg);
						}

					});
				}
			}).start();
		}
	}

	static class MyHandler extends Handler {
		WeakReference<SleepLikeFragment> outerClass;

		MyHandler(SleepLikeFragment activity) {
			outerClass = new WeakReference<SleepLikeFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// A message arriving after the fragment is collected or detached is dropped.
			SleepLikeFragment theClass = outerClass.get();
			if (theClass == null || theClass.getActivity() == null) {
				return;
			}

			switch (msg.what) {
			case 0:

				theClass.listView.onRefreshComplete();
				theClass.listView.onLoadMoreComplete();

				// obj is always a list here, because both senders of message 0 pass one; the old
				// list is cleared and then replaced.
				theClass.storyList.clear();
				theClass.storyList = (ArrayList<SysStoryInfo>) msg.obj;
				if (theClass.adapter == null) {
					theClass.adapter = new SleepLikeAdapter((SleepMainListActivity) theClass.getActivity(), theClass.storyList);
					theClass.listView.setAdapter(theClass.adapter);
				} else {
					theClass.adapter.setData(theClass.storyList);
					theClass.adapter.notifyDataSetChanged();
				}

				theClass.loading_layout.setVisibility(View.GONE);
				break;
			case 1:

				theClass.listView.onLoadMoreComplete();

				// Message 1 is sent only with a non-empty page, which is appended to the current
				// rows.
				theClass.storyList.addAll((ArrayList<SysStoryInfo>) msg.obj);
				if (theClass.adapter == null) {
					theClass.adapter = new SleepLikeAdapter((SleepMainListActivity) theClass.getActivity(), theClass.storyList);
					theClass.listView.setAdapter(theClass.adapter);
				} else {
					theClass.adapter.setData(theClass.storyList);
					theClass.adapter.notifyDataSetChanged();
				}

				theClass.loading_layout.setVisibility(View.GONE);
				break;
			}
		}

	}

	@Override
	public void onRefresh() {
		doRefresh();
	}

	@Override
	public void onLoadMore() {
		// For example, with totalPages 2, a refresh leaves currPage at 2, loading page 2 raises it
		// to 3, and because 3 > 2 later load-mores only complete the indicator.
		if (currPage > totalPages) {
			listView.onLoadMoreComplete();

		} else {

			String netInfo = NetUtil.isConnected(getActivity().getApplicationContext());
			if (!netInfo.equalsIgnoreCase("OK")) {
				// Without a network, the status text is shown as a toast and the load-more
				// indicator stopped, and no request is sent.
				ToastUtil.showToast(getActivity().getApplicationContext(), netInfo);

				listView.onLoadMoreComplete();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {

						RequestParams params = new RequestParams();
						params.addBodyParameter("ssiUserCode", MainApplication.currUserCode);
						params.addBodyParameter("ssiSstCode", "21");
						params.addBodyParameter("sotryType", "1");

						params.addBodyParameter("page", "" + currPage);
						params.addBodyParameter("rows", "20");

						// Only the previous load-more is cancelled; a running refresh is left
						// alone.
						if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
							loadMoreHandler.cancel(); // 上一个加载取消
						}
						loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/storyLists.json", params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
									JSONObject storyLists;

									JSONObject jsonObject2;
									try {
										storyLists = JSON.parseObject(responseInfo.result);
										jsonObject2 = JSON.parseObject(storyLists.getString("sysStoryInfos"));
									} catch (Exception e) {
										failure();
										return;
									}

									if (jsonObject2 == null) {
										failure();
									} else {
										String content = jsonObject2.getString("content");
										if (content == null || content.length() == 0) {
											failure();
										} else {
											ArrayList<SysStoryInfo> storyList;
											try {
												storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
											} catch (Exception e) {
												storyList = null;
											}
											if (storyList == null || storyList.size() == 0) {
												failure();
											} else {
												Message msg = new Message();
												msg.what = 1;
												msg.obj = storyList;
												new MyHandler(SleepLikeFragment.this).sendMessage(msg);

												try {
													currPage++;
													totalPages = jsonObject2.getIntValue("totalPages");
												} catch (Exception e) {
													totalPages = 1;
												}
											}
										}
									}
								} else {
									failure();
								}
							}

							@Override
							public void onFailure(HttpException e, String s) {
								failure();
							}

							// A load-more failure only stops the indicator; no message is posted,
							// so the rows stay as they are.
							private void failure() {
								listView.onLoadMoreComplete();
							}

						});
					}
				}).start();
			}
		}
	}
}
