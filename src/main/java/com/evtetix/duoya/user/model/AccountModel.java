package com.evtetix.duoya.user.model;

import com.evtetix.duoya.user.listener.AccountModelCallBack;

/**
 * Every method answers asynchronously through the given callback; checkCode reports through
 * getBinDingYZM rather than a method of its own.
 */
public interface AccountModel {
	
	/**
	 * 修改密码
	 * @param userName
	 * @param oldPwd
	 * @param newPwd
	 * @param callBack
	 */
	void changePwd(String userName,String oldPwd,String newPwd,final AccountModelCallBack callBack) ;

	/**
	 * 获取绑定验证码
	 * @param accounts
	 * @param verificationType
	 * @param callBack
	 */
	void getBinDingYZM(String accounts,String verificationType, final AccountModelCallBack callBack);

	
	/**
	 * 绑定
	 * @param userName
	 * @param accounts
	 * @param bindingYZM
	 * @param callBack
	 */
	void doBinDing(String userName,String accounts,String bindingYZM,final AccountModelCallBack callBack);
	
	
	/**
	 * 绑定前检测绑定码
	 * @param accounts
	 * @param checkYZM
	 * @param callBack
	 */
	void checkCode(String accounts,String checkYZM, final AccountModelCallBack callBack);
	
}
