/*
 * String checks, printf-style number formatting, cutting at a last marker character, and masking
 * of a string with asterisks. The masking methods run the string through the private isPhoneNum
 * and isEMail checks to choose a scheme. They return the input unchanged when a substring call
 * throws.
 */
package com.welnevan.lib.util;

public class StringUtil {
	/**
	 * Only ASCII spaces are removed before comparing, so a tab-only string is not treated as
	 * empty. The literal word null in three casings, such as " Null ", also counts as nothing.
	 */
	public static boolean isNullOrNothing(String value) {
		if (value == null || value.equals(null) || value.replace(" ", "").equals("")
				|| value.replace(" ", "").equals("null") || value.replace(" ", "").equals("NULL")
				|| value.replace(" ", "").equals("Null")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Length is checked on the original string, spaces included, with both bounds inclusive, so
	 * "abc" with a=3 and b=5 is true. Null or null-like input is always false.
	 */
	public static boolean isBetweenAtoB(String value, int a, int b) {
		if (!isNullOrNothing(value)) {
			if (value.length() >= a && value.length() <= b) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static String formatStringForNum(Object value, int size) {

		// Builds a pattern such as "%.2f"; value must be a Float, Double or BigDecimal, or
		// String.format throws.
		return String.format("%." + size + "f", value);

	}

	public static String formatStringForInt(Object value, int size, String flag) {

		// flag goes before the width, so flag "0" and size 5 give "%05d", and 42 becomes "00042".
		// value must be an integral type.
		return String.format("%" + flag + size + "d", value);

	}

	/**
	 * 以最后一个参照裁剪（不要参照字符）
	 * @param oldStr 原字符串
	 * @param flag 参照字符
	 * @return 最后一个参照字符之前的部分
	 */
	public static String subStringByFlag(String oldStr, char flag) {
		// Example: "a/b/c" with '/' gives "a/b". Without the flag, lastIndexOf returns -1 and
		// substring throws.
		return oldStr.substring(0, oldStr.lastIndexOf(flag));
	}

	public static String getStarString(String oldStr) {
		try {
			if (isPhoneNum(oldStr)) {
				// Keeps the first three characters and everything from index 7, so "13812345678"
				// becomes "138****5678". Input shorter than 7 throws and is returned unchanged by
				// the catch.
				oldStr = oldStr.substring(0, 3) + "****" +  oldStr.substring(7);
			} else if (isEMail(oldStr)) {
				String a = oldStr.substring(0, oldStr.lastIndexOf('@'));
				String b = oldStr.substring(oldStr.lastIndexOf('@'));
				// Only the part before the last '@' is masked, in tiers by its length. At 10 or
				// more, characters 3 to 7 become "****", so "abcdefghij@x" gives "abc****ij@x".
				if (a.length() >= 10) {
					a = a.substring(0, 3) + "****" + a.substring(8);
				}else if(a.length() >= 8){
					a = a.substring(0, 2) + "***" + a.substring(6);
				}else if(a.length() >= 6){
					a = a.substring(0, 2) + "**" + a.substring(4);
				}else if(a.length() >= 3){
					a = a.substring(0, 1) + "*" + a.substring(2);
				}
				oldStr = a + b;
			}
		} catch (Exception e) {
		}
		return oldStr;
	}

	
	/**
	 * Follows the same masking steps and tiers as getStarString.
	 */
	public static String getEmailStarString(String oldStr) {
		try {
			if (isPhoneNum(oldStr)) {
				oldStr = oldStr.substring(0, 3) + "****" +  oldStr.substring(7);
			} else if (isEMail(oldStr)) {
				String a = oldStr.substring(0, oldStr.lastIndexOf('@'));
				String b = oldStr.substring(oldStr.lastIndexOf('@'));
				if (a.length() >= 10) {
					a = a.substring(0, 3) + "****" + a.substring(8);
				}else if(a.length() >= 8){
					a = a.substring(0, 2) + "***" + a.substring(6);
				}else if(a.length() >= 6){
					a = a.substring(0, 2) + "**" + a.substring(4);
				}else if(a.length() >= 3){
					a = a.substring(0, 1) + "*" + a.substring(2);
				}
				oldStr = a + b;
			}
		} catch (Exception e) {
		}
		return oldStr;
	}



	// 未做校验，始终返回 true
	private static boolean isEMail(String oldStr) {
		return true;
	}

	// 未做校验，始终返回 true
	private static boolean isPhoneNum(String oldStr) {
		return true;
	}
}
