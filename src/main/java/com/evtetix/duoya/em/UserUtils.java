/*
 * Fills avatar ImageViews and nickname TextViews for chat users; Picasso loads the images, and the
 * default avatar drawable serves as placeholder or fallback. Profiles come from the chat helper's
 * contact list through getUserInfo, which never returns null and fills a blank nickname with the
 * username. When a conversation's contact has no avatar, the avatar and nickname are read from the
 * last message's attributes and saved through the helper as a contact. The current user's avatar
 * comes either from the helper's profile manager or from MainApplication.currUser.
 */
package com.evtetix.duoya.em;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMConversation;
import com.easemob.chatuidemo.domain.User;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.HStringUtil;
import com.squareup.picasso.Picasso;

public class UserUtils {
    /**
     * 设置用户头像
     */
    public static void setUserAvatar(Context context, String username, ImageView imageView){
        User user = getUserInfo(username);
        // getUserInfo always supplies a User, so the default drawable is used only when the avatar
        // is null.
        if(user != null && user.getAvatar() != null){
            Picasso.with(context).load(user.getAvatar()).placeholder(R.drawable.user_avatar_def).into(imageView);
        }else{
            Picasso.with(context).load(R.drawable.user_avatar_def).into(imageView);
        }
    }
    
    /**
     * 设置当前用户头像
     */
	public static void setCurrentUserAvatar(Context context, ImageView imageView) {
		// The helper singleton must be an EmHXSDKHelper, or this cast throws ClassCastException.
		User user = ((EmHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserInfo();
		if (user != null && user.getAvatar() != null) {
			Picasso.with(context).load(user.getAvatar()).placeholder(R.drawable.user_avatar_def).into(imageView);
		} else {
			Picasso.with(context).load(R.drawable.user_avatar_def).into(imageView);
		}
	}
	
    /**
     * 设置用户昵称
     */
    public static void setUserNick(String username,TextView textView){
    	// The nickname falls back to the username, because getUserInfo fills a blank nick with it.
    	User user = getUserInfo(username);
        if(user != null){
        	textView.setText(user.getNick());
        }else{
        	textView.setText(username);
        }
    }
    
    /**
     * 设置当前用户昵称
     */
    public static void setCurrentUserNick(TextView textView){
    	User user = ((EmHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserInfo();
    	// A null TextView makes this method set no label.
    	if(textView != null){
    		textView.setText(user.getNick());
    	}
    }
    
    /**
     * 保存或更新某个用户
     * @param newUser
     */
	public static void saveUserInfo(User newUser) {
		// Null users and users without a username are dropped before they reach saveContact.
		if (newUser == null || newUser.getUsername() == null) {
			return;
		}
		((EmHXSDKHelper) HXSDKHelper.getInstance()).saveContact(newUser);
	}

    /**
     * 获取用户信息，昵称为空时用用户名代替
     * @param username
     * @return
     */
    public static User getUserInfo(String username){
        // Contacts are looked up by username; an unknown name yields a new User built from that
        // name, which is not added to the contact list. A blank nick is written onto the object
        // the contact list returns.
        User user = ((EmHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get(username);
        if(user == null){
            user = new User(username);
        }

        if(user != null){
            if(TextUtils.isEmpty(user.getNick()))
                user.setNick(username);
        }
        return user;
    }

    /**
     * 设置用户头像和名称
     * @param context
     * @param userName
     * @param imageView
     * @param name
     */
    public static void setUserInfo(Context context, String userName, ImageView imageView, TextView name){
        // Any exception from the lookup or from Picasso is printed and leaves the views as they
        // were.
        try {
            User mUser = getUserInfo(userName);
            if (mUser != null) {
                String avatarUrl = mUser.getAvatar();
                // A blank avatar leaves the ImageView unchanged instead of showing the default
                // image, unlike setUserAvatar.
                if (!HStringUtil.isNullOrNothing(avatarUrl)) {
                    Picasso.with(context).load(avatarUrl).placeholder(R.drawable.user_avatar_def).error(R.drawable.user_avatar_def).into(imageView);
                }

                if (name != null) {
                    String nickName = mUser.getNick();
                    if (!HStringUtil.isNullOrNothing(nickName)) {
                        name.setText(nickName);
                    } else {
                        // Concatenating with an empty string turns a null userName into the text
                        // "null".
                        name.setText(userName+"");
                    }
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUserInfo(Context context, EMConversation conversation, ImageView imageView, TextView name) {
        try {
            String userName = conversation.getUserName();
            User user = getUserInfo(userName);
            // An avatar already known locally is used first; otherwise the avatarUrl and nickName
            // attributes of the conversation's last message are used.
            if (user != null && !HStringUtil.isNullOrNothing(user.getAvatar())) {
                showUserInfo(context, user, imageView, name);
            } else {
                // 本地没有头像时，从会话最后一条消息的扩展属性中取头像和昵称
                try {
                    // Any exception in this block, for example from a missing last message, is
                    // discarded, and the views stay unchanged.
                    User mUser = new User();
                    mUser.setUsername(userName);
                    String avatarUrl = conversation.getLastMessage().getStringAttribute("avatarUrl");
                    if (!HStringUtil.isNullOrNothing(avatarUrl)) {
                        mUser.setAvatar(avatarUrl);
                    }
                    String nickName = conversation.getLastMessage().getStringAttribute("nickName");
                    if (!HStringUtil.isNullOrNothing(nickName)) {
                        mUser.setNick(nickName);
                    } else {
                        mUser.setNick(userName);
                    }

                    // The helper stores this contact even when no avatar was found, with the
                    // nickname falling back to the username.
                    saveUserInfo(mUser);
                    showUserInfo(context, mUser, imageView, name);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same display rules as the username-based setUserInfo, without a lookup, and falls
     * back to the User's own username.
     */
    private static void showUserInfo(Context context, User mUser, ImageView imageView, TextView name) {
        String avatarUrl = mUser.getAvatar();
        if (!HStringUtil.isNullOrNothing(avatarUrl)) {
            Picasso.with(context).load(avatarUrl).placeholder(R.drawable.user_avatar_def).error(R.drawable.user_avatar_def).into(imageView);
        }

        if (name != null) {
            String nickName = mUser.getNick();
            if (!HStringUtil.isNullOrNothing(nickName)) {
                name.setText(nickName);
            } else {
                name.setText(mUser.getUsername());
            }
        }
    }

    /**
     * 设置当前用户头像
     */
    public static void setCurrentUserAvatar2(Context context, ImageView imageView) {
        // The avatar comes from MainApplication.currUser's getSuiHead value rather than the
        // helper's profile manager; a null user or a blank value shows the default drawable.
        if(MainApplication.currUser!=null && !CommStringUtil.isNullOrNothing(MainApplication.currUser.getSuiHead())) {
            Picasso.with(context).load(MainApplication.currUser.getSuiHead()).placeholder(R.drawable.user_avatar_def).error(R.drawable.user_avatar_def).into(imageView);
        } else {
            Picasso.with(context).load(R.drawable.user_avatar_def).into(imageView);
        }
    }
}
