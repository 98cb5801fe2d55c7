/*
 * Holds the SharedPreferences file name and the keys for the user's code, password and name.
 */
package com.evtetix.duoya.constant;

public class SharedPrefer {
    /**
     * SharedPreferences的存储key
     */
    public static final String FILE_NAME = "FILE_NAME";
    public static final String USER_CODE = "USER_CODE";
    public static final String USER_PWD = "USER_PWD";

    public static final String USER_NAME = "USER_NAME";

}
