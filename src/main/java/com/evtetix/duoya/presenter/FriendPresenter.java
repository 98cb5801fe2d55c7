/*
 * Handles the contact-list friend actions for a list screen: follow and unfollow requests, opening
 * a profile, and opening a chat. Follow and unfollow are built from the logged-in user in
 * MainApplication.currUser and a target SysUserInfo. Each either answers the caller's listener at
 * once with a code-0 RequestResult, or hands prepared RequestParams plus that listener to a
 * FriendModel built with this presenter. The view is also cast to Activity to check the network
 * and to start screens, so it must be an Activity.
 */
package com.evtetix.duoya.presenter;

import android.app.Activity;
import android.content.Intent;

import com.easemob.chatuidemo.domain.User;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.em.ActivityForChatting;
import com.evtetix.duoya.em.UserUtils;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.model.FriendModel;
import com.evtetix.duoya.model.inter.IFriendModel;
import com.evtetix.duoya.user.view.UserInfoForOtherMainActivity;
import com.evtetix.duoya.user.view.UserInfoMainActivity;
import com.evtetix.lib.util.HStringUtil;
import com.evtetix.lib.util.NetUtil;
import com.lidroid.xutils.http.RequestParams;
import com.welnevan.lib.util.StringUtil;

/**
 * 
 * ClassName: FriendPresenter 
 * Function: 通讯录好友相关
 *
 */
public class FriendPresenter {
	private BaseListViewUI view;
	private IFriendModel iFriendModel;
	
	public FriendPresenter(BaseListViewUI view){
		this.view = view;
		iFriendModel = new FriendModel(this);
	}
	
	public interface AddFriendListener{
		void reback(RequestResult obj);
	}
	
	/**
	 * Blocked relationships are refused locally before any request. A suiExtend4 of "1" means the
	 * current user has blocked the target, and a suiExtend5 of "1" means the target has blocked
	 * the current user. The first check wins when both are set.
	 */
	public void addFriend(SysUserInfo entity, AddFriendListener listener){
		// 是否将对方添加黑名单
		if(!StringUtil.isNullOrNothing(entity.getSuiExtend4()) && "1".equals(entity.getSuiExtend4())){
			RequestResult obj = new RequestResult(0, "不能关注，你已将对方拉入黑名单");
			listener.reback(obj);
		}else if(!StringUtil.isNullOrNothing(entity.getSuiExtend5()) && "1".equals(entity.getSuiExtend5())){
			RequestResult obj = new RequestResult(0, "不能关注，对方已将你拉入黑名单");
			listener.reback(obj);
		}else{
			RequestParams params = new RequestParams();
			// The current user is sent as the follower and the target as the followed (fans) side,
			// each by username, nickname and code.
			params.addBodyParameter("sffFollowUserName", MainApplication.currUser.getSuiUsername());
			params.addBodyParameter("sffFansUserName", entity.getSuiUsername());
			params.addBodyParameter("sffFollowName", MainApplication.currUser.getSuiNickname());
			params.addBodyParameter("sffFansName", entity.getSuiNickname());
			params.addBodyParameter("sffFollowCode", MainApplication.currUser.getSuiCode());
			params.addBodyParameter("sffFansCode", entity.getSuiCode());
			iFriendModel.addFriend(params, listener);
		}
	}
	
	//删除好友
	public interface DelFriendListener{
		void reback(RequestResult obj);
	}
	
	
	public void delFriend( SysUserInfo entity, DelFriendListener listener){
		// Any result other than "OK", compared case-insensitively, goes back to the listener as a
		// code-0 failure message, and the model is not called.
		String netInfo = NetUtil.isConnected((Activity) view);
		if(!netInfo.equalsIgnoreCase("OK")){
			RequestResult obj = new RequestResult(0, netInfo);
			listener.reback(obj);
		}else{
			RequestParams params = new RequestParams();
			// Only the two user codes identify the follow relation to remove.
			params.addBodyParameter("sffFollowCode", MainApplication.currUser.getSuiCode());
			params.addBodyParameter("sffFansCode", entity.getSuiCode());
			iFriendModel.delFriend(params, listener);
		}
	}
	
	/**
	 * showToastTip:(提示框). <br/> 
	 *
	 * @param msg
	 */
	public void showToastTip(String msg){
		view.showToastTip(msg);
	}

	/**
	 * 
	 * readInfo:查看该用户详细信息. <br/>
	 *
	 * @param imName
	 */
	public void readInfo(String imName) {
		try {
			// A match against the current user's code opens the own-profile screen. Any other
			// value opens the other-user profile, with imName passed as the suiImName extra.
			// Exceptions, including a failed Activity cast, are caught and dropped.
			if(MainApplication.currUserCode.equals(imName)){
				Intent MyInfoIntent = new Intent((Activity) view, UserInfoMainActivity.class);
				((Activity) view).startActivity(MyInfoIntent);
			}else{
				Intent MyInfoForOther = new Intent((Activity) view, UserInfoForOtherMainActivity.class);
				MyInfoForOther.putExtra("suiImName", imName);
				((Activity) view).startActivity(MyInfoForOther);
			}
	    } catch (Exception e) {
	    }
	}
	
	/**
	 * 
	 * doChat:跳转到聊天界面. <br/>
	 *
	 * @param sysUserInfo
	 */
	public void doChat(SysUserInfo sysUserInfo) {
		try {
			// Concatenating with "" turns a null IM name into the string "null" instead of
			// throwing, so the comparison below always has a value. A chat with the user's own IM
			// name opens nothing.
			String username = ""+sysUserInfo.getSuiImName();
			if(!username.equals(MainApplication.currUser.getSuiImName())){
				//存储 user到本地
				try {
					User newUser = new User();
					newUser.setUsername(username);
					String avatarUrl = sysUserInfo.getSuiHead();
					if(!HStringUtil.isNullOrNothing(avatarUrl)){
						newUser.setAvatar(avatarUrl);
					}
					String nickname = sysUserInfo.getSuiNickname();
					if(!HStringUtil.isNullOrNothing(nickname)){
						newUser.setNick(nickname);
					}else{
						newUser.setNick(username);
					}
					UserUtils.saveUserInfo(newUser);
				} catch (Exception e) {
				}
				Intent intent = new Intent((Activity) view, ActivityForChatting.class);
				intent.putExtra("userId", username);
				((Activity) view).startActivity(intent);
			}
		} catch (Exception e) {
		}
	}
}
