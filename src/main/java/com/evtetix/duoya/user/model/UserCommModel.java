/*
 * Declares paged list loading for a user's posts, videos, audio and photos. Each content kind has
 * a refresh call and a load-more call; both take caller-built RequestParams, so paging and filters
 * are whatever the caller puts there, and results go to a ModelCallBackForListView.
 */
package com.evtetix.duoya.user.model;

import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.lidroid.xutils.http.RequestParams;

public interface UserCommModel {
	
	/**
	 * 用户上帖子
	 * @param params
	 * @param callback
	 */
	void getUserTieZiRefreshListData(RequestParams params, ModelCallBackForListView callback);
	void getUserTieZiLoadMoreListData(RequestParams params, ModelCallBackForListView callback);

	/**
	 * 用户视频
	 * @param params
	 * @param callback
	 */
	void getUserVideoRefreshListData(RequestParams params, ModelCallBackForListView callback);
	void getUserVideoLoadMoreListData(RequestParams params, ModelCallBackForListView callback);

	/**
	 * 用户音频
	 * @param params
	 * @param callback
	 */
	void getUserVoiceRefreshListData(RequestParams params, ModelCallBackForListView callback);
	void getUserVoiceLoadMoreListData(RequestParams params, ModelCallBackForListView callback);

	/**
	 * 用户照片
	 * @param params
	 * @param callback
	 */
	void getUserPhotosRefreshListData(RequestParams params, ModelCallBackForListView callback);
	void getUserPhotosLoadMoreListData(RequestParams params, ModelCallBackForListView callback);
	
}
