/*
 * Holds the minimum and maximum length limits for account names, passwords and nicknames.
 */
package com.evtetix.duoya.constant;

public class CommData {
    /**
     * 存放常量数据
     */

    /**账号长度限制*/
    public static final int NAME_SIZE_MIN=2;
    public static final int NAME_SIZE_MAX=100;

    /**密码长度限制*/
    public static final int PWD_SIZE_MIN=6;
    public static final int PWD_SIZE_MAX=18;

    /**昵称长度限制*/
    public static final int NICKNAME_SIZE_MIN=1;
    public static final int NICKNAME_SIZE_MAX=32;

}
