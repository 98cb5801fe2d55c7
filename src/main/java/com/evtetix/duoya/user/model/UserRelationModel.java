package com.evtetix.duoya.user.model;

import com.evtetix.comm.mvp.listener.ModelCallBackForListView;

public interface UserRelationModel {
	
	/**
	 * 获取关注或粉丝用户列表
	 * @param suiUserCode
	 * @param selectType
	 * @param page
	 * @param rows
	 * @param callback
	 */
	void getRelationUserList(String suiUserCode, String selectType, String page,String rows, ModelCallBackForListView callback);
	
	/**
	 * The counts never travel in the result; they are written to the preferences sffFollows and
	 * fanses.
	 */
	void getRelationNum(String suiUserCode,ModelCallBackForListView callback);
}
