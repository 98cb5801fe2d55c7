package com.evtetix.duoya.user.presenter;

import com.evtetix.comm.mvp.p.BasePresenter;

/**
 * 账户管理
 */
public interface AccountPresenter extends BasePresenter {

    /**
     * 修改登录密码
     * @param userName 用户账户
     * @param oldPwd 原密码
     * @param newPwd 新密码
     * @param newRePwd 再次输入的新密码
     */
    public void changePwd(String userName,String oldPwd,String newPwd,String newRePwd);

    /**
     * 获取绑定验证码
     * @param accounts 账号
     * @param verificationType 验证码类型
     */
    public void getBinDingYZM(String accounts,String verificationType);
    /**
     * 绑定账号
     * @param userName 用户账号
     * @param accounts 绑定账号
     * @param bindingYZM 验证码
     */
    public void doBinDing(String userName,String accounts,String bindingYZM);

    /**
     * 校验绑定验证码
     * @param accounts 绑定账号
     * @param checkYZM 验证码
     */
    public void checkCode(String accounts,String checkYZM);
}
