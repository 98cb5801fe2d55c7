/*
 * Adds no members; it only makes the inherited DateUtil helpers reachable from this package.
 */
package com.evtetix.lib.util;

import com.welnevan.lib.util.DateUtil;

public class CommDateUtil extends DateUtil {

}
