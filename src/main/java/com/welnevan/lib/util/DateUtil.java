/*
 * Static helpers that read date fields, format and parse dates with SimpleDateFormat, and turn
 * dates into display labels. The field readers (year, month, day, hour, minute) format a Date with
 * a one-field pattern and parse the digits back, and getAge and getStar build on them. Both
 * getFriendlyDate overloads call dayDiff to count whole calendar days, then choose a today,
 * yesterday or day-before label, or fall back to getTime. Each call creates its own formatter or
 * Calendar in the default time zone and locale, and the class has no fields, so calls share no
 * state. Many methods catch exceptions and return 0, an empty string, null or -1.
 */
package com.welnevan.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Age is the current year minus the year of dateV, so month and day play no part. A result
     * below 1, such as for a date in the current year, is raised to 1. A null date gives year 0
     * from getYear.
     */
    public static Integer getAge(Date dateV) {
        int year = DateUtil.getYear(dateV);
        int age = 1;
        try {
            Date date = new Date();
            SimpleDateFormat sd = new SimpleDateFormat("yyyy");
            age = Integer.parseInt(sd.format(date)) - year;
        } catch (Exception e) {
        }
        if (age < 1)
            age = 1;
        return age;
    }

    public static String getShengXiao(int year) {
        String sxiao = "";
        int start = 1901;
        // Java's remainder keeps the sign of the dividend, so years up to 1901 give x from 0 to 11
        // and later years give 0 to -11. Each animal therefore matches both x and x minus 12.
        // Example: 1912 gives -11 % 12 = -11, the same animal as 1900, which gives 1.
        int x = (start - year) % 12;
        if (x == 1 || x == -11) {
            sxiao = "鼠";
        }
        if (x == 0) {
            sxiao = "牛";
        }
        if (x == 11 || x == -1) {
            sxiao = "虎";
        }
        if (x == 10 || x == -2) {
            sxiao = "兔";
        }
        if (x == 9 || x == -3) {
            sxiao = "龙";
        }
        if (x == 8 || x == -4) {
            sxiao = "蛇";
        }
        if (x == 7 || x == -5) {
            sxiao = "马";
        }
        if (x == 6 || x == -6) {
            sxiao = "羊";
        }
        if (x == 5 || x == -7) {
            sxiao = "猴";
        }
        if (x == 4 || x == -8) {
            sxiao = "鸡";
        }
        if (x == 3 || x == -9) {
            sxiao = "狗";
        }
        if (x == 2 || x == -10) {
            sxiao = "猪";
        }
        return sxiao;
    }

    /**
     * The twelve month-day ranges do not overlap, so at most one assignment runs. A null date
     * makes month and day 0, which matches no range and returns the empty string. Example: month
     * 1, day 12 falls in the last range (month 1, day ≤ 19).
     */
    public static String getStar(Date date) {
        int month = DateUtil.getMonth(date);
        int day = DateUtil.getDay(date);
        String star = "";

        if ((month == 1 && day >= 20) || (month == 2 && day <= 18)) {
            star = "水瓶座";
        }
        if ((month == 2 && day >= 19) || (month == 3 && day <= 20)) {
            star = "双鱼座";
        }
        if ((month == 3 && day >= 21) || (month == 4 && day <= 19)) {
            star = "白羊座";
        }
        if ((month == 4 && day >= 20) || (month == 5 && day <= 20)) {
            star = "金牛座";
        }
        if ((month == 5 && day >= 21) || (month == 6 && day <= 21)) {
            star = "双子座";
        }
        if ((month == 6 && day >= 22) || (month == 7 && day <= 22)) {
            star = "巨蟹座";
        }
        if ((month == 7 && day >= 23) || (month == 8 && day <= 22)) {
            star = "狮子座";
        }
        if ((month == 8 && day >= 23) || (month == 9 && day <= 22)) {
            star = "处女座";
        }
        if ((month == 9 && day >= 23) || (month == 10 && day <= 22)) {
            star = "天秤座";
        }
        if ((month == 10 && day >= 23) || (month == 11 && day <= 21)) {
            star = "天蝎座";
        }
        if ((month == 11 && day >= 22) || (month == 12 && day <= 21)) {
            star = "射手座";
        }
        if ((month == 12 && day >= 22) || (month == 1 && day <= 19)) {
            star = "摩羯座";
        }
        return star;
    }

    /**
     * Formats the date with a two-digit minute pattern in the default time zone and parses the
     * digits back, so "07" becomes 7. A null date, or any exception, returns 0.
     */
    public static int getminute(Date date) {
        int i = 0;
        SimpleDateFormat sfd = new SimpleDateFormat("mm");
        if (date != null)
            try {
                String s = sfd.format(date);
                i = Integer.valueOf(s);
            } catch (Exception w) {
            }
        return i;
    }

    /**
     * "HH" is the 24-hour field, so results run from 0 to 23, with 0 also returned for null.
     */
    public static int getHour(Date date) {
        int i = 0;
        SimpleDateFormat sfd = new SimpleDateFormat("HH");
        if (date != null)
            try {
                String s = sfd.format(date);
                i = Integer.valueOf(s);
            } catch (Exception w) {
            }
        return i;
    }

    /**
     * Returns the day of month from 1 to 31, or 0 for null; getStar relies on that 0 matching none
     * of its ranges.
     */
    public static int getDay(Date date) {
        int i = 0;
        SimpleDateFormat sfd = new SimpleDateFormat("dd");
        if (date != null)
            try {
                String s = sfd.format(date);
                i = Integer.valueOf(s);
            } catch (Exception w) {
            }
        return i;
    }

    /**
     * "MM" is 1-based, unlike Calendar.MONTH, so January gives 1 as getStar expects.
     */
    public static int getMonth(Date date) {
        int i = 0;
        SimpleDateFormat sfd = new SimpleDateFormat("MM");
        if (date != null)
            try {
                String s = sfd.format(date);
                i = Integer.valueOf(s);
            } catch (Exception w) {
            }
        return i;
    }

    /**
     * This is the year that getAge subtracts from the current year; a null date gives 0.
     */
    public static int getYear(Date date) {
        int i = 0;
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy");
        if (date != null)
            try {
                String s = sfd.format(date);
                i = Integer.valueOf(s);
            } catch (Exception w) {
            }
        return i;
    }

    /**
     * Returns the empty string when the pattern is invalid or formatting throws, for example with
     * a null dateObj.
     */
    public static String getDateStr(Date dateObj, String format) {
        String dStr = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            dStr = sdf.format(dateObj);
        } catch (Exception e) {
        }

        return dStr;

    }

    /**
     * Returns null instead of throwing when the pattern is invalid or the text does not match it.
     * SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll over
     * rather than fail.
     */
    public static Date getDate(String suiBabyBirthday, String format) {
        Date date = null;
        try {

            SimpleDateFormat sdf = new SimpleDateFormat(format);
            date = sdf.parse(suiBabyBirthday);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * A timestamp from today at 09:05 gives "今天 09:05". One from three days back gives getTime's
     * "MM-dd HH:mm" form without a year. A future timestamp makes dayDiff negative and also falls
     * to the default.
     */
    public static String getFriendlyDate(long timesamp) {     //处理时间

        Date today = new Date(System.currentTimeMillis());//取出系统当前时间
        Date otherDay = new Date(timesamp);
        // Whole calendar days are compared, so the 31st of the previous month shows as yesterday
        // on the 1st, while a date exactly one month back falls to the default.
        int temp = dayDiff(today, otherDay);  //将“哪天”格式化为“多少”。

        String result = "";
        switch (temp) {

            case 0:
                result = "今天 " + getHourAndMin(timesamp);
                break;
            case 1:
                result = "昨天 " + getHourAndMin(timesamp);
                break;
            case 2:
                result = "前天 " + getHourAndMin(timesamp);
                break;
            default:
                result = getTime(timesamp);
                break;
        }

        return result;
    }

    /**
     * Uses the same labels as the long overload. otherDay must not be null, because dayDiff and
     * every branch read it.
     */
    public static String getFriendlyDate(Date otherDay) {     //处理时间

        Date today = new Date(System.currentTimeMillis());//取出系统当前时间
        int temp = dayDiff(today, otherDay);  //将“哪天”格式化为“多少”。

        String result = "";
        switch (temp) {

            case 0:
                result = "今天 " + getHourAndMin(otherDay.getTime());
                break;
            case 1:
                result = "昨天 " + getHourAndMin(otherDay.getTime());
                break;
            case 2:
                result = "前天 " + getHourAndMin(otherDay.getTime());
                break;
            default:
                result = getTime(otherDay.getTime());
                break;
        }

        return result;
    }

    /**
     * Both calendars are truncated to local midnight, so only the calendar day counts, and the
     * result is positive when otherDay is earlier. Rounding the millisecond gap divided by
     * 86400000 absorbs 23- or 25-hour days at daylight-saving changes. Example: today at 00:10 and
     * otherDay at 23:50 the evening before have midnights one day apart, giving 1 though only 20
     * minutes passed.
     */
    private static int dayDiff(Date today, Date otherDay) {
        Calendar a = Calendar.getInstance();
        a.setTime(today);
        Calendar b = Calendar.getInstance();
        b.setTime(otherDay);
        for (Calendar c : new Calendar[]{a, b}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((a.getTimeInMillis() - b.getTimeInMillis()) / 86400000.0);
    }

    public static String getHourAndMin(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(time));
    }

    /**
     * getFriendlyDate falls back to this for dates more than two calendar days back, and for
     * future dates.
     */
    public static String getTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        return format.format(new Date(time));
    }

    /**
     * Reads the hour through an "HH" pattern in the default time zone, so date must not be null.
     * Hour 12 alone gets its own label, and 18 still counts as afternoon.
     */
    public static String convertNowHour2CN(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        String hourString = sdf.format(date);
        int hour = Integer.parseInt(hourString);

        // 0-5时 凌晨 6-11时 早上 12时 中午 13-18时 下午 19-23时 晚上
        if (hour < 6) {
            return "凌晨";
        } else if (hour >= 6 && hour < 12) {
            return "早上";
        } else if (hour == 12) {
            return "中午";
        } else if (hour > 12 && hour <= 18) {
            return "下午";
        } else if (hour >= 19) {
            return "晚上";
        }
        return "";
    }

    /**
     * Splits a count of seconds into days, hours, minutes and seconds by integer division of what
     * remains after each larger unit. Example: 90061 gives 1 day (86400), 1 hour (3600), 1 minute
     * (60) and 1 second, so "1天1时1分1秒". A negative count yields negative parts, because Java
     * division truncates toward zero.
     */
    public static String convertSecond2Day(int time) {

        int day = time / (24 * 3600);

        int hour = (time - day * 24 * 3600) / 3600;

        int min = (time - day * 24 * 3600 - hour * 3600) / 60;

        int sec = time - day * 24 * 3600 - hour * 3600 - min * 60;

        String timeStr = day + "天" + hour + "时" + min + "分" + sec + "秒";

        return timeStr;
    }

    // 获取当前节点到某个时间，相距多少分钟
    public static int getHowMinSomeTimeToSomeTime(Date date, String time) {
        // date must not be null, since it is read before the try. The method joins date's own
        // year, month and day with time, which must be "HH:mm", so the target is that clock time
        // on the same calendar day. The gap is cut to whole minutes toward zero: date at 08:30:30
        // and time "10:00" give 89, and an earlier time gives a negative count. An unparsable time
        // prints the stack trace and returns 0.
        long currTime = date.getTime();
        int i = 0;
        try {
            SimpleDateFormat sdf0;
            String sdf = "yyyy MM dd";
            sdf0 = getSDF(sdf);
            String currYMD = sdf0.format(date);
            currYMD = currYMD + " " + time;

            sdf = "yyyy MM dd HH:mm";
            sdf0 = getSDF(sdf);
            long allTime = sdf0.parse(currYMD).getTime();

            allTime -= currTime;
            i = (int) (allTime / 1000 / 60);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Returns a new instance on every call, so callers never share a formatter.
     */
    public static SimpleDateFormat getSDF(String formatStr) {
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat(formatStr);
        return sdf;
    }

    /**
     * Adds allTime minutes to date and returns the resulting hour as two digits, so 08:30 plus 90
     * gives "10". The product allTime * 60 * 1000 is computed in int before it is added to the
     * long, so it stays exact only while allTime lies within ±35791. Any exception, including one
     * from a null date, leaves the empty string.
     */
    public static String getHowHour(Date date, int allTime) {
        String s = "";
        try {
            long time = date.getTime() + allTime * 60 * 1000;

            String sdf = "HH";
            SimpleDateFormat sdf0 = getSDF(sdf);

            Date d = new Date(time);
            s = sdf0.format(d);
        } catch (Exception e) {
            e.toString();
        }
        return s;
    }

    /**
     * Does the same arithmetic as getHowHour but returns the minute field, so 08:30 plus 90 gives
     * "00". Pairing the two calls yields the shifted clock time.
     */
    public static String getHowMin(Date date, int allTime) {
        String s = "";
        try {
            long time = date.getTime() + allTime * 60 * 1000;

            String sdf = "mm";
            SimpleDateFormat sdf0 = getSDF(sdf);

            Date d = new Date(time);
            s = sdf0.format(d);
        } catch (Exception e) {
            e.toString();
        }
        return s;
    }

    /**
     * Returns -1 when dateStr does not parse with sdfStr. The week number follows the default
     * locale's first day of week and its minimal days in the first week, so the same date can
     * report different weeks under different locales, and a late-December date can report week 1.
     */
    public static int getWeekOfYear(String dateStr, String sdfStr) {
        int week = -1;
        try {
            SimpleDateFormat adf = new SimpleDateFormat(sdfStr);

            Date date = adf.parse(dateStr);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            week = cal.get(Calendar.WEEK_OF_YEAR);// 当前日期究竟属于第几周
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return week;
    }

    /**
     * Does the same calculation without parsing; any exception is printed and leaves -1.
     */
    public static int getWeekOfYear(Date date) {
        int week = -1;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            week = cal.get(Calendar.WEEK_OF_YEAR);// 当前日期究竟属于第几周
        } catch (Exception e) {
            e.printStackTrace();
        }
        return week;
    }

}
