/*
 * Receives account request results: binding-code and binding outcomes here, and password-change
 * results through the doEnd it inherits from ModelCallBack.
 */
package com.evtetix.duoya.user.listener;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBack;

public interface AccountModelCallBack extends ModelCallBack {

	/**
	 * 获取绑定验证码回调
	 * @param taskResult
	 */
	void getBinDingYZM(RequestResult taskResult);
	
	/**
	 * 执行绑定回调
	 * @param taskResult
	 */
	void doBinDingEnd(RequestResult taskResult);
}
