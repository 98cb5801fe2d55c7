/*
 * Checks mobile numbers and email addresses against fixed patterns; null is false for both.
 */
package com.evtetix.lib.util;

import java.util.regex.Pattern;

/**
 * Format checks for account names.
 */
public class RegularUtil {
    /**
     * Example: "13812345678" matches, being 1, then a digit 3-9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * Mainland mobile number: 11 digits starting with 13-19.
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
