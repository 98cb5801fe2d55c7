/*
 * Holds the app's download folder paths under /evtetix as public, non-final static strings.
 */
package com.evtetix.lib.comm;

public class CConstant {
    // 下载的文件路径
    public static String COMPANY_DIR = "/evtetix";
    public static String COMPANY_COMM = "/evtetix/comm";
    public static String COMPANY_IMG = "/evtetix/img";
    public static String COMPANY_IMG_HIDE = "/evtetix/.hides";// 隐藏文件夹，里面的文件不在系统目录中显示

}
