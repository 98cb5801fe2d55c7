/*
 * Lists the user's story entries page by page with pull-to-refresh and load-more, and passes the
 * list and tapped index to the host activity's doCreatePlay. A refresh resets currPage to 1 and
 * requests the first 20 rows; load-more requests page currPage and stops when it exceeds
 * totalPages. Both send a POST from a worker thread, validate and parse the sysStoryInfos array,
 * then post it to MyHandler, which swaps in (what 0) or appends (what 1) the rows and updates the
 * adapter. A refresh cancels any request still held in refreshHandler or loadMoreHandler before
 * sending its own.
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
import com.evtetix.duoya.adapter.StoryMusicLikeAdapter;
import com.evtetix.duoya.constant.ModeClasses;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.music_story.v.StoryMusicClassListMainActivity;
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

public class StoryClassMusicMineFragment extends Fragment implements IBaseFragment, PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {

	StoryMusicClassListMainActivity activity;

	public StoryClassMusicMineFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host reference stays null unless the activity is a StoryMusicClassListMainActivity.
		if (getActivity() instanceof StoryMusicClassListMainActivity) {
			activity = (StoryMusicClassListMainActivity) getActivity();
		}
	}

	@ViewInject(R.id.listView)
	private PullRefreshAndLoadMoreListView listView;

	private StoryMusicLikeAdapter adapter;
	@ViewInject(R.id.loading_layout)
	private RelativeLayout loading_layout;
	@ViewInject(R.id.no_data_event_layout)
	private LinearLayout no_data_event_layout;

	/**
	 * Holds the displayed rows; replaced as a whole on refresh and appended to on load-more.
	 */
	ArrayList<SysStoryInfo> storyList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_story_class_music_mine, container, false);
		ViewUtils.inject(this, view);

		// A fresh empty list and a null adapter mean the first page delivered to this view creates
		// a new adapter for it.
		storyList = new ArrayList<>();
		adapter = null;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);
		// The no-data layout appears whenever the adapter holds no rows.
		listView.setEmptyView(view.findViewById(R.id.no_data_layout));
		listView.setOnRefreshListener(this); // 设置下拉刷新的listener
		listView.setOnLoadMoreListener(this); // 设置上拉刷新的listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Exceptions raised while calling the host are swallowed.
				try {
					// Subtracting the header count turns a list position into a storyList index;
					// with one header, position 1 is item 0 and the header itself yields -1, which
					// is skipped.
					int i = position - listView.getHeaderViewsCount();
					if (storyList != null && i >= 0) {
						activity.doCreatePlay(storyList, i);
					}
				} catch (Exception e) {
				}
			}
		});

		no_data_event_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MyHandler, or the offline branch of doRefresh, hides this overlay again.
				loading_layout.setVisibility(View.VISIBLE);
				doRefresh();
			}
		});

		doRefresh();
	}

	HttpHandler refreshHandler = null;
	int currPage = 1;
	int totalPages = 0;

	private void doRefresh() {

		// Any result other than OK is a message from NetUtil, shown as a toast while the overlay
		// and refresh spinner close.
		final String checkNet = NetUtil.isConnected(getActivity().getApplicationContext());
		if (!checkNet.equalsIgnoreCase("OK")) { // 当前网络不可用
			ToastUtil.showToast(getActivity().getApplicationContext(), checkNet);
			loading_layout.setVisibility(View.GONE);

			listView.onRefreshComplete();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Every refresh starts over at page 1, whatever load-more has reached.
					currPage = 1;

					RequestParams params = new RequestParams();
					params.addBodyParameter("susUserCode", MainApplication.currUserCode);
					params.addBodyParameter("susType", "1");
					params.addBodyParameter("page", currPage + "");
					params.addBodyParameter("rows", "20");

					// Earlier refresh and load-more requests are both cancelled, leaving only this
					// first-page request in flight.
					if (refreshHandler != null && !refreshHandler.isCancelled()) {
						refreshHandler.cancel();
					}
					if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
						loadMoreHandler.cancel();
					}
					refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/findStoryLib.json", params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									// Invalid or empty JSON calls failure().
									if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
										failure();
										return;
									}

									JSONObject jsonObject;
									try {
										jsonObject = JSON.parseObject(responseInfo.result);
									} catch (Exception e) {
										failure();
										return;
									}

									String content = jsonObject.getString("sysStoryInfos");
									if (content == null || content.length() == 0) {
										failure();
										return;
									}

									ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
									if (storyList != null && storyList.size() != 0) {
										Message msg = new Message();
										msg.what = 0;
										msg.obj = storyList;
										// A new MyHandler is made per message and attaches to the
										// looper of the thread running this callback.
										new MyHandler(StoryClassMusicMineFragment.this).sendMessage(msg);

										try {
											// currPage moves past the page just received and
											// totalPages takes pageCount; with pageCount 2, pages
											// 1 and 2 load, then currPage 3 stops load-more. An
											// unreadable pageCount falls back to 1.
											currPage++;
											totalPages = jsonObject.getIntValue("pageCount");
										} catch (Exception e) {
											totalPages = 1;
										}
									} else {
										failure();
									}
								}

								@Override
								public void onFailure(HttpException e, String s) {
									failure();
								}

								// Even a failed refresh sends what 0 with an empty list, which
								// stops both indicators, hides the overlay and empties the list.
								private void failure() {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = new ArrayList<SysStoryInfo>();
									new MyHandler(StoryClassMusicMineFragment.this).sendMessage(msg);
								}
							});
				}
			}).start();
		}
	}

	@Override
	public void onRefresh() {
		doRefresh();
	}

	@Override
	public void onLoadMore() {
		// currPage 1 against the initial totalPages 0 blocks load-more until a refresh has
		// succeeded; after the last page currPage is pageCount + 1 and blocks it again.
		if (currPage > totalPages) {
			listView.onLoadMoreComplete();
			return;
		}

		final String checkNet = NetUtil.isConnected(getActivity().getApplicationContext());
		if (!checkNet.equalsIgnoreCase("OK")) { // 当前网络不可用
			ToastUtil.showToast(getActivity().getApplicationContext(), checkNet);
			listView.onLoadMoreComplete();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.addBodyParameter("susUserCode", MainApplication.currUserCode);
					params.addBodyParameter("susType", "1");
					params.addBodyParameter("page", currPage + "");
					params.addBodyParameter("rows", "20");

					// Only a previous load-more is cancelled; a running refresh continues.
					if (loadMoreHandler != null && !loadMoreHandler.isCancelled()) {
						loadMoreHandler.cancel();
					}
					loadMoreHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/findStoryLib.json", params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {

									if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
										failure();
										return;
									}

									JSONObject jsonObject;
									try {
										jsonObject = JSON.parseObject(responseInfo.result);
									} catch (Exception e) {
										failure();
										return;
									}

									String content = jsonObject.getString("sysStoryInfos");
									if (content == null || content.length() == 0) {
										failure();
										return;
									}

									ArrayList<SysStoryInfo> storyList = (ArrayList<SysStoryInfo>) JSON.parseArray(content, SysStoryInfo.class);
									if (storyList != null && storyList.size() != 0) {
										Message msg = new Message();
										// what 1 makes MyHandler append these rows instead of
										// replacing the list.
										msg.what = 1;
										msg.obj = storyList;
										new MyHandler(StoryClassMusicMineFragment.this).sendMessage(msg);

										try {
											currPage++;
											totalPages = jsonObject.getIntValue("pageCount");
										} catch (Exception e) {
											totalPages = 1;
										}
									} else {
										failure();
									}
								}

								@Override
								public void onFailure(HttpException e, String s) {
									failure();
								}

								// On failure only the footer closes; currPage is not advanced, so
								// the same page is requested next time.
								private void failure() {
									listView.onLoadMoreComplete();
								}
							});
				}
			}).start();

		}
	}

	HttpHandler loadMoreHandler = null;

	/**
	 * Keeps the fragment through a weak reference so queued messages do not hold it, and drops a
	 * message when the fragment is gone or detached.
	 */
	static class MyHandler extends Handler {

		WeakReference<StoryClassMusicMineFragment> outerClass;

		MyHandler(StoryClassMusicMineFragment activity) {
			outerClass = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			StoryClassMusicMineFragment theClass = outerClass.get();
			if (theClass == null || theClass.getActivity() == null) {
				return;
			}
			switch (msg.what) {
				case 0:
					// The load-more footer is closed too, since a refresh may begin while it is
					// still open.
					theClass.listView.onRefreshComplete();
					theClass.listView.onLoadMoreComplete();

					// The previous list is cleared, the field is pointed at the delivered list,
					// and setData passes that list to the adapter.
					theClass.storyList.clear();
					theClass.storyList = (ArrayList<SysStoryInfo>) msg.obj;
					if (theClass.adapter == null) {
						// Unlike the bath variant, the adapter receives the host activity itself,
						// cast to StoryMusicClassListMainActivity, and the ms_story_and_music
						// mode.
						theClass.adapter = new StoryMusicLikeAdapter((StoryMusicClassListMainActivity) theClass.getActivity(), theClass.storyList, ModeClasses.ms_story_and_music);
						theClass.listView.setAdapter(theClass.adapter);
					} else {
						theClass.adapter.setData(theClass.storyList);
						theClass.adapter.notifyDataSetChanged();
					}
					// 隐藏加载图片
					theClass.loading_layout.setVisibility(View.GONE);
					break;
				case 1:
					theClass.listView.onLoadMoreComplete();

					// Rows are appended to the list the adapter already holds, so the refresh
					// below only redraws with the added entries.
					theClass.storyList.addAll((ArrayList<SysStoryInfo>) msg.obj);
					if (theClass.adapter == null) {
						theClass.adapter = new StoryMusicLikeAdapter((StoryMusicClassListMainActivity) theClass.getActivity(), theClass.storyList, ModeClasses.ms_story_and_music);
						theClass.listView.setAdapter(theClass.adapter);
					} else {
						theClass.adapter.setData(theClass.storyList);
						theClass.adapter.notifyDataSetChanged();
					}
					// 隐藏加载图片
					theClass.loading_layout.setVisibility(View.GONE);
					break;
			}
		}
	}
}
