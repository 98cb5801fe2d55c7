/*
 * Declares blacklist add, blacklist removal and report operations, each answering through its own
 * UserManagerModelCallBack method.
 */
package com.evtetix.duoya.user.model;

import com.evtetix.duoya.user.listener.UserManagerModelCallBack;

public interface UserManagerModel {
	
	/**
	 * 拉黑加入黑名单
	 */
	void doBlackUser(String suiUserCode, String blackUserCode,UserManagerModelCallBack callBack);
	
	/**
	 * 移除黑名单
	 */
	void deleteBlackUser(String suiUserCode, String blackUserCode, String suiImName, String blackImName, UserManagerModelCallBack callback);

	/**
	 * 举报
	 */
	void doAccusation(String saiDeviceNo, String saiResourceCode,String saiResourceType, UserManagerModelCallBack callback);
	
}
