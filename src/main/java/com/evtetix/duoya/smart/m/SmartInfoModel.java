/*
 * Declares the article list's data source: a network refresh and a cached read, both keyed by
 * suiCode and intelligentTType, plus a next-page load. All three answer through the listener.
 */
package com.evtetix.duoya.smart.m;

import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.lidroid.xutils.http.RequestParams;

public interface SmartInfoModel {
	void refresh(String suiCode, String intelligentTType, RequestParams params, ModelCallBackForListView listener);

	void refreshFromDB(String suiCode, String intelligentTType, ModelCallBackForListView listener);
	
	void loadMore(RequestParams params, ModelCallBackForListView listener);
}
