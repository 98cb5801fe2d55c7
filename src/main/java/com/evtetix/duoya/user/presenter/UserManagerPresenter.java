package com.evtetix.duoya.user.presenter;

import com.evtetix.comm.mvp.p.BasePresenter;

/**
 * 用户管理：拉黑、取消拉黑、举报
 */
public interface UserManagerPresenter extends BasePresenter {
    /**
     * 拉黑用户
     * @param suiUserCode	String	用户
     * @param blackUserCode		String	被拉黑用户
     */
    public void doBlackUser(String suiUserCode, String blackUserCode);
    /**
     * 取消拉黑用户
     * @param suiUserCode	String	用户
     * @param blackUserCode		String	被拉黑用户
     * @param suiImName	String	用户的聊天账号
     * @param blackImName	String	被拉黑用户的聊天账号
     */
    public void deleteBlackUser(String suiUserCode, String blackUserCode, String suiImName, String blackImName);
    /**
     * 举报资源
     * @param saiDeviceNo	String	设备号
     * @param saiResourceCode	String	资源代码
     * @param saiResourceType	String	资源类型
     */
    public void doAccusation(String saiDeviceNo, String saiResourceCode, String saiResourceType);
}
