/*
 * Formats the current date, or a given one, in Chinese using a fixed GMT+8 time zone regardless of
 * the device setting. Each method turns Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7
 * for Saturday, into the matching Chinese numeral. Day 1 maps to 天, so Sunday reads 星期天.
 */
package com.welnevan.lib.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 获取当前日期
 */
public class CalendarUtil {

    /**
     * @return year年month月day日/星期week，如2012年8月21日/星期六
     */
    public static String StringData() {
        Calendar c = Calendar.getInstance();
        // Setting the zone makes the fields below read the GMT+8 date, so near midnight the result
        // can differ from the device's local date.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        // Calendar months start at 0, so one is added for display.
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        // Example: DAY_OF_WEEK 2 becomes 一, which ends the string with 星期一.
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }
        return mYear + "年" + mMonth + "月" + mDay + "日" + "/星期" + mWay;
    }

    /**
     * @return 星期week，如星期六
     */
    public static String getWeek() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }
        return "星期" + mWay;
    }

    /**
     * @return 星期week，如星期六
     */
    public static String getWeek(int year, int mouth, int day) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // The month goes straight to Calendar.set, so it is zero-based: 0 is January and 11 is
        // December. Out-of-range values roll over under Calendar's default lenient mode, so month
        // 12 lands in January of the following year.
        c.set(year, mouth, day);
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }
        return "星期" + mWay;
    }
}
