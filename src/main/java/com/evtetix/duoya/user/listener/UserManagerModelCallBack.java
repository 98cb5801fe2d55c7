/*
 * Receives the RequestResult of blacklist add, blacklist removal and report requests, one method
 * per request kind.
 */
package com.evtetix.duoya.user.listener;

import com.evtetix.comm.mvp.bean.RequestResult;

public interface UserManagerModelCallBack {

	/** 拉黑回调 */
	void doBlackUserCallBack(RequestResult result);
	
	/** 移除黑名单回调 */
	void deleteBlackUserCallBack(RequestResult result);
	
	/** 举报 */
	void doAccusationCallBack(RequestResult result);
	
}
