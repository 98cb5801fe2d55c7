/*
 * Produces a random number below a bound as a formatted string, using a fresh Random and a
 * DecimalFormat pattern on each call.
 */
package com.welnevan.lib.util;

import java.text.DecimalFormat;
import java.util.Random;

public class RandomUtil {
	/**
	 * 生成随机数,并取一定位数得一随机数
	 * 
	 * @param max
	 *            上限
	 * @param formatStr
	 *            转换精度
	 * @return 格式化后的随机数，失败时为"0"
	 */
	public static String getFloat(int max, String formatStr) {
		String newStr = "0";
		try {
			DecimalFormat dcmFmt = new DecimalFormat(formatStr);
			Random rand = new Random();
			// nextFloat lies in [0, 1), so the value lies in [0, max). With max 10, pattern "0.00"
			// and a draw of 0.4567, the result is "4.57". An invalid pattern leaves "0".
			newStr = dcmFmt.format(rand.nextFloat() * max);

		} catch (Exception e) {
		}
		return newStr;

	}
}
