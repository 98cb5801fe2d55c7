/*
 * Shows a paged, pull-to-refresh list of story entries from the findStoryLib.json endpoint and, on
 * a row tap, hands the list and tapped index to the host activity's doCreatePlay. doRefresh
 * fetches page 1 and onLoadMore fetches the next page, each sending a POST with 20 rows from a new
 * thread. The callbacks parse the sysStoryInfos array and post it to MyHandler, which replaces
 * (what 0) or extends (what 1) storyList and feeds the adapter. currPage and totalPages are shared
 * by both paths: a non-empty page advances currPage and stores the server's pageCount, and
 * load-more stops once currPage passes totalPages.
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
import com.evtetix.duoya.ui.activity.StoryMusicClassForBathListMainActivity;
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

public class StoryClassBathMusicMineFragment extends Fragment implements IBaseFragment, PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {

	StoryMusicClassForBathListMainActivity activity;

	public StoryClassBathMusicMineFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host reference is kept only when the activity has this exact type; otherwise it
		// stays null.
		if (getActivity() instanceof StoryMusicClassForBathListMainActivity) {
			activity = (StoryMusicClassForBathListMainActivity) getActivity();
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
	 * Rows shown by the list and passed to the host on a tap; a refresh replaces the list object,
	 * while load-more appends to it in place.
	 */
	ArrayList<SysStoryInfo> storyList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bath_music_like_list, container, false);
		ViewUtils.inject(this, view);

		// Each new view starts with an empty list and no adapter, so the first delivered page
		// builds a fresh adapter for this view.
		storyList = new ArrayList<>();
		adapter = null;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.listView);
		// The no-data layout is shown whenever the adapter has no rows, including after a failed
		// refresh.
		listView.setEmptyView(view.findViewById(R.id.no_data_layout));
		listView.setOnRefreshListener(this); // 设置下拉刷新的listener
		listView.setOnLoadMoreListener(this); // 设置上拉刷新的listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any exception thrown by the host call is caught and dropped.
				try {
					// Header rows take the first positions, so subtracting their count gives the
					// storyList index; with one header, position 3 maps to item 2 and a tap on the
					// header gives -1 and is ignored.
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
				// The loading overlay shown here is hidden again by MyHandler or by the offline
				// branch of doRefresh.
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

		// NetUtil returns the text OK when connected and otherwise a message, which is toasted
		// before the overlay and refresh spinner are dismissed.
		final String checkNet = NetUtil.isConnected(getActivity().getApplicationContext());
		if (!checkNet.equalsIgnoreCase("OK")) { // 当前网络不可用
			ToastUtil.showToast(getActivity().getApplicationContext(), checkNet);
			loading_layout.setVisibility(View.GONE);

			listView.onRefreshComplete();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Resetting to 1 makes every refresh restart from the first page, even after
					// several load-more pages.
					currPage = 1;

					RequestParams params = new RequestParams();
					params.addBodyParameter("susUserCode", MainApplication.currUserCode);
					params.addBodyParameter("susType", "1");
					params.addBodyParameter("page", currPage + "");
					params.addBodyParameter("rows", "20");

					// Both pending requests are cancelled so that this first-page request is the
					// only one left in flight.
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
									// Invalid text fails this check and reaches failure().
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
										// Each message goes to a new MyHandler, which binds to the
										// looper of the thread running this callback.
										new MyHandler(StoryClassBathMusicMineFragment.this).sendMessage(msg);

										try {
											// The counter advances only after a non-empty page;
											// after page 1 with pageCount 3, currPage is 2, and
											// load-more fetches pages 2 and 3 until currPage 4
											// exceeds 3. If pageCount cannot be read as an int,
											// one page is assumed.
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

								// A failed or empty refresh still posts what 0 with an empty list,
								// so the spinners stop, the overlay hides and the old rows are
								// cleared.
								private void failure() {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = new ArrayList<SysStoryInfo>();
									new MyHandler(StoryClassBathMusicMineFragment.this).sendMessage(msg);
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
		// Before the first successful refresh currPage 1 exceeds totalPages 0, and after the last
		// page currPage is pageCount + 1, so no request is sent in either case.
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

					// Only an earlier load-more is cancelled here; a refresh in flight is left
					// running.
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
										msg.what = 1;
										msg.obj = storyList;
										new MyHandler(StoryClassBathMusicMineFragment.this).sendMessage(msg);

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

								// A failed load-more only closes the footer; the list and currPage
								// are unchanged, so the next attempt asks for the same page.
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
	 * Static with a weak reference so pending messages do not keep a destroyed fragment alive.
	 * Messages are dropped once get() returns null or the fragment has no activity.
	 */
	static class MyHandler extends Handler {

		WeakReference<StoryClassBathMusicMineFragment> outerClass;

		MyHandler(StoryClassBathMusicMineFragment activity) {
			outerClass = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			StoryClassBathMusicMineFragment theClass = outerClass.get();
			if (theClass == null || theClass.getActivity() == null) {
				return;
			}
			switch (msg.what) {
				case 0:
					// Both indicators are closed because a refresh can start while a load-more
					// footer is still showing.
					theClass.listView.onRefreshComplete();
					theClass.listView.onLoadMoreComplete();

					// The old list is emptied before the field takes the new one, and setData then
					// gives the adapter the new list.
					theClass.storyList.clear();
					theClass.storyList = (ArrayList<SysStoryInfo>) msg.obj;
					if (theClass.adapter == null) {
						// The adapter is built on the first delivered message with the application
						// context and the bath_story_music mode; later messages reuse it.
						theClass.adapter = new StoryMusicLikeAdapter(theClass.getActivity().getApplicationContext(), theClass.storyList, ModeClasses.bath_story_music);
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

					// Appending mutates the list the adapter already holds, so setData and
					// notifyDataSetChanged just redraw with the extra rows.
					theClass.storyList.addAll((ArrayList<SysStoryInfo>) msg.obj);
					if (theClass.adapter == null) {
						theClass.adapter = new StoryMusicLikeAdapter(theClass.getActivity().getApplicationContext(), theClass.storyList, ModeClasses.bath_story_music);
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
