package com.evtetix.duoya.user.presenter;

import com.evtetix.comm.mvp.p.BasePresenter;

/**
 * 关注列表
 */
public interface UserRelationPresenter extends BasePresenter {
    /**
     * 获取关注数量
     * @param userCode  用户代码
     */
    public void getRelationNum(String userCode);

    /**
     * 获取关注列表
     * @param userCode  用户代码
     * @param type  查询类型
     */
    public void getRelationUserList(String userCode,String type);

}
