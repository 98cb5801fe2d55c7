package com.evtetix.lib.util.constant;

/**
 * Description: 存放 sharedPrefer 常量
 */
public class SharedPreferData {
    /**
     * Shared preferences file that LocationUtil reads and writes, so changing it loses the saved
     * location.
     */
    public static final String FILE_NAME = "LIB_FILE_NAME";
}
