/*
 * Adds no members; it only makes the inherited library ToastUtil helpers reachable here.
 */
package com.evtetix.lib.util;

public class CToastUtil extends com.welnevan.lib.util.ToastUtil {
}
