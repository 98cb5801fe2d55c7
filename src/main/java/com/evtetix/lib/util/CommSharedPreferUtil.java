package com.evtetix.lib.util;

import com.welnevan.lib.util.SharedPreferUtil;

/**
 * Description: 存放数据
 */
public class CommSharedPreferUtil extends SharedPreferUtil {

}
