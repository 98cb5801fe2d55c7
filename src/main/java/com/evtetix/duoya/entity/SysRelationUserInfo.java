package com.evtetix.duoya.entity;

/**
 * A followed user or fan cached in the database; userCode is whose list it belongs to and
 * selectType which list. The key is the inherited suiCode.
 */
public class SysRelationUserInfo extends SysUserInfo {
    /**
     * The owner of the list, not the cached user, whose code is the inherited suiCode.
     */
    private String userCode;
    private String selectType;

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setSelectType(String selectType) {
        this.selectType = selectType;
    }
}
