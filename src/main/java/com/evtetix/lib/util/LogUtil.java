/*
 * Holds only a nested static class that subclasses the library ToastUtil and adds nothing to it.
 */
package com.evtetix.lib.util;

public class LogUtil {
    public static class CToastUtil extends com.welnevan.lib.util.ToastUtil {
    }
}
