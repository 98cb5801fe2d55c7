/*
 * Builds server endpoint addresses by appending fixed paths to HOST. HOST is set once, when the
 * class loads, from the system property duoya.host, with the shown default as fallback. Because
 * HOST is a non-final static, reassigning it changes every URL built after that.
 */
package com.evtetix.duoya.constant;

public class Url {
    /**
     * API 地址
     */
    public static String HOST = System.getProperty("duoya.host", "http://203.0.113.10/duoya/");
    /**
     * 邀请码
     */
    public static String getInvitation() {
        return HOST + "acti/getInvitation.json";
    }
    /**
     * 设置主页大图
     */
    public static String setDuoyaBigMap() {
        return HOST + "acti/indexPohoto.json";
    }

    /**
     * 获取主页大图
     */
    public static String getDuoyaBigMap() {
        return HOST + "acti/findIndexPohoto.json";
    }
    /**
     * 用户帖子url
     */
    public static String getUserTieZiListDataUrl() {
        return HOST + "acti/personalFile.json";
    }
    /**
     * 修改密码
     */
    public static String getChangePwdUrl() {
        return HOST + "acti/modifyPwd.json";
    }

    /**获取绑定验证码*/
    public static String getBinDingYZM() {
        return HOST + "acti/updateVerification.json";
    }
    /**绑定账号*/
    public static String doBinDingAccount() {
        return HOST + "acti/updateName.json";
    }

    /**校验验证码是否一致url*/
    public static String getCheckChangeBindingCode() {
        return HOST + "acti/registerValidate.json";
    }

    /**
     * 加入黑名单
     *
     * @return String
     */
    public static String getDoBlackUserUrl() {
        return HOST + "acti/blackUser.json";
    }

    /**
     * 删除黑名单
     *
     * @return String
     */
    public static String getDeleteBlackUserUrl() {
        return HOST + "acti/deleteBlack.json";
    }
    /**
     * 举报
     *
     * @return String
     */
    public static String getDoAccusationUrl() {
        return HOST + "acti/accusation.json";
    }
    /**
     * 系统消息根URL
     *
     * @return String
     */
    public static Object getSystemMsgBaseUrl() {
        // The return type is Object rather than String, so callers must convert the value; it is a
        // base path that ends in a slash.
        return HOST  + "readMessageInfo/";
    }
}
