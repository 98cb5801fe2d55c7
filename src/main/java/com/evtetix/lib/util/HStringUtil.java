/*
 * Adds no members; it only makes the inherited StringUtil helpers reachable from this package.
 */
package com.evtetix.lib.util;

import com.welnevan.lib.util.StringUtil;

public class HStringUtil extends StringUtil {
}
