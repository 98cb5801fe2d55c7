/*
 * Loads article lists for a suiCode and intelligentTType pair, from the intelligentInfo endpoint
 * or from the local SysArticleInfo table, and reports each outcome to the listener as a
 * RequestResult. A network refresh merges three response sections into one list and hands it to
 * refreshEnd. It then replaces the cached rows for the same key pair on a background thread, and
 * refreshFromDB later reads those rows. loadMore calls the same endpoint but reads only the news
 * section and answers through loadMoreEnd. The codes used here are 1 for data, 21 when parsing or
 * the query fails, and 42 when the request itself fails.
 */
package com.evtetix.duoya.smart.m;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysArticleInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class SmartInfoModelImpl implements SmartInfoModel {

	/**
	 * Answers synchronously on the calling thread with the rows whose suiCode and intelligentTType
	 * both match, as stored by saveIntoDB. A null from findAll becomes an empty list, so the
	 * presenter can cast the data and check its size.
	 */
	@Override
	public void refreshFromDB(final String suiCode, final String intelligentTType, ModelCallBackForListView listener) {
		try {
			List<SysArticleInfo> dataList = MainApplication.dbUtils
					.findAll(Selector.from(SysArticleInfo.class).where("suiCode", "=", suiCode).and(
							"intelligentTType", "=", intelligentTType));

			RequestResult result = new RequestResult();
			result.code = 1;
			if (dataList == null) {
				dataList = new ArrayList<SysArticleInfo>();
			}
			result.data = dataList;

			listener.refreshEnd(result);
		} catch (DbException e) {
			e.printStackTrace();

			RequestResult result = new RequestResult();
			result.code = 21; // 数据为空
			result.data = new ArrayList<SysArticleInfo>();
			result.pageCount = 0;
			result.msg = "没有更多数据了";
			listener.refreshEnd(result);
		}
	}

	/**
	 * The caller's params already carry page and rows; the key pair is added to that same object
	 * here.
	 */
	@Override
	public void refresh(final String suiCode, final String intelligentTType, RequestParams params,
			final ModelCallBackForListView listener) {

		params.addBodyParameter("suiCode", suiCode);
		params.addBodyParameter("intelligentTType", intelligentTType);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/intelligentInfo.json", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				RequestResult result = new RequestResult();
				try {
					JSONObject allJsonObject = JSON.parseObject(responseInfo.result);

					ArrayList<SysArticleInfo> dataArrayList = new ArrayList<SysArticleInfo>();
					ArrayList<SysArticleInfo> netList = new ArrayList<SysArticleInfo>();

					// The sticky, hot and news sections are each an object holding a content
					// array, and they are joined in that order. A first page with 2 sticky, 3 hot
					// and 30 news items gives 35 entries. A missing section makes a later call
					// throw, which lands in the catch below.
					JSONObject sysArticleInfostickObject = JSON.parseObject(allJsonObject
							.getString("sysArticleInfosticks"));
					ArrayList<SysArticleInfo> tempStickList = (ArrayList<SysArticleInfo>) JSON.parseArray(
							sysArticleInfostickObject.getString("content"), SysArticleInfo.class);
					if (tempStickList != null && tempStickList.size() != 0) {
						netList.addAll(tempStickList);
						// addAll has already copied the elements, so clearing the temporary list
						// leaves netList intact.
						tempStickList.clear();
					}

					JSONObject sysArticleInfoHotObject = JSON.parseObject(allJsonObject.getString("sysArticleInfohots"));
					ArrayList<SysArticleInfo> tempHotList = (ArrayList<SysArticleInfo>) JSON.parseArray(
							sysArticleInfoHotObject.getString("content"), SysArticleInfo.class);
					if (tempHotList != null && tempHotList.size() != 0) {
						netList.addAll(tempHotList);
						tempHotList.clear();
					}

					JSONObject sysArticleInfonewsObject = JSON.parseObject(allJsonObject.getString("sysArticleInfonews"));
					ArrayList<SysArticleInfo> tempNewsList = (ArrayList<SysArticleInfo>) JSON.parseArray(
							sysArticleInfonewsObject.getString("content"), SysArticleInfo.class);
					if (tempNewsList != null && tempNewsList.size() != 0) {
						netList.addAll(tempNewsList);
						tempNewsList.clear();
					}

					result.code = 1;
					if (netList == null) {
						netList = new ArrayList<SysArticleInfo>();
					}

					result.data = netList;
					// Total pages come from the news section only, which is the one section
					// loadMore reads.
					result.pageCount = sysArticleInfonewsObject.getIntValue("totalPages");
					result.msg = "";

					// The listener gets the result before the cache write starts, so the UI does
					// not wait on the database.
					listener.refreshEnd(result);

					saveIntoDB(suiCode, intelligentTType, netList);

				} catch (Exception e) {
					result.code = 21;
					result.data = new ArrayList<SysArticleInfo>();
					result.pageCount = 0;
					result.msg = "没有更多数据了";
					listener.refreshEnd(result);
				}
			}

			// Replaces the cache for one key pair on a new thread. An empty list skips the delete,
			// so a page with no items keeps the previously cached rows. Each entity is stamped
			// with suiCode and intelligentTType because refreshFromDB matches rows on those
			// columns. A row that fails to save is logged and the rest are still saved.
			private void saveIntoDB(final String suiCode, final String intelligentTType,
					final ArrayList<SysArticleInfo> netList) {

				new Thread(new Runnable() {
					public void run() {
						try {
							if (netList != null && netList.size() != 0) {
								WhereBuilder where = WhereBuilder.b("suiCode", "=", suiCode).and("intelligentTType",
										"=", intelligentTType);

								MainApplication.dbUtils.delete(SysArticleInfo.class, where);

								for (SysArticleInfo entity : netList) {
									entity.setSuiCode(suiCode);
									entity.setIntelligentTType(intelligentTType);
									try {
										MainApplication.dbUtils.saveOrUpdate(entity);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}

								System.out.println("");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				RequestResult result = new RequestResult();
				result.code = 42;
				result.data = new ArrayList<SysArticleInfo>();
				result.pageCount = 0;
				result.msg = "访问服务器失败，请稍候重试";
				listener.refreshEnd(result);
			}
		});
	}

	@Override
	public void loadMore(RequestParams params, final ModelCallBackForListView listener) {
		HttpUtils http = new HttpUtils();
		// Params must already include suiCode, intelligentTType, page and rows; unlike refresh,
		// nothing is added here.
		http.send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/intelligentInfo.json", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				RequestResult result = new RequestResult();
				try {
					JSONObject allJsonObject = JSON.parseObject(responseInfo.result);

					ArrayList<SysArticleInfo> dataArrayList = new ArrayList<SysArticleInfo>();
					ArrayList<SysArticleInfo> netList = new ArrayList<SysArticleInfo>();

					JSONObject sysArticleInfonewsObject = JSON.parseObject(allJsonObject.getString("sysArticleInfonews"));
					ArrayList<SysArticleInfo> tempList = (ArrayList<SysArticleInfo>) JSON.parseArray(
							sysArticleInfonewsObject.getString("content"), SysArticleInfo.class);
					if (tempList != null && tempList.size() != 0) {
						netList.addAll(tempList);
						tempList.clear();
					}

					// pageCount is left unset, so the presenter keeps the total from the last
					// refresh.
					result.code = 1;
					if (netList == null) {
						netList = new ArrayList<SysArticleInfo>();
					}
					result.data = netList;
					result.msg = "";
					listener.loadMoreEnd(result);

				} catch (Exception e) {
					result.code = 21;
					result.data = new ArrayList<SysArticleInfo>();
					result.msg = "没有更多数据了";
					listener.loadMoreEnd(result);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				RequestResult result = new RequestResult();
				result.code = 42;
				result.data = new ArrayList<SysArticleInfo>();
				result.msg = "访问服务器失败，请稍候重试";
				listener.loadMoreEnd(result);
			}
		});
	}
}
