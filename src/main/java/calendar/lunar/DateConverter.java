/*
 * Converts calendar dates to Julian days and back, and formats a Julian day as text. julianDay
 * folds the clock time into a fractional day for solarToJulianDay; fromJulianDay inverts that,
 * rounding to the millisecond first.
 */
package calendar.lunar;

import calendar.lunar.model.DateTime;

/**
 * 儒略日与公历日期时间互换。1582-10-15 之前用儒略历，年份为天文纪年 (0 为公元前 1 年)，不做时区换算。
 */
public class DateConverter {

    public static double julianDay(int year, int month, int day, int hour, int minute, int second) {
        return solarToJulianDay(year, month, day + (hour * 3600 + minute * 60 + second) / 86400.0);
    }

    /**
     * day 可带小数，day + 0.5 为正午 (整数儒略日)
     */
    public static double solarToJulianDay(int year, int month, double day) {
        // year*372 + month*31 + day keeps calendar order as one number, because no month exceeds
        // 31 days.
        boolean gregorian = year * 372 + month * 31 + Math.floor(day) >= 1582 * 372 + 10 * 31 + 15;
        // January and February count as months 13 and 14 of the year before, so a leap day falls
        // at the end of the counted year.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double b = 0;
        if (gregorian) {
            double a = Math.floor(year / 100.0);
            b = 2 - a + Math.floor(a / 4);
        }
        // Example: 2000-01-01 with day 1.5 gives 2452653 + 428 + 1.5 - 13 - 1524.5 = 2451545.
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    public static DateTime fromJulianDay(double jd) {
        // 先取整到毫秒，免得 20:00:00 变成 19:59:59.999
        long ms = Math.round((jd + 0.5) * 86400000.0);
        double z = Math.floorDiv(ms, 86400000L);
        long msOfDay = Math.floorMod(ms, 86400000L);
        double a = z;
        // 2299161 is the Julian day of 1582-10-15, the same switch point used in solarToJulianDay.
        if (z >= 2299161) {
            double alpha = Math.floor((z - 1867216.25) / 36524.25);
            a = z + 1 + alpha - Math.floor(alpha / 4);
        }
        double b = a + 1524;
        double c = Math.floor((b - 122.1) / 365.25);
        double d = Math.floor(365.25 * c);
        double e = Math.floor((b - d) / 30.6001);
        DateTime dt = new DateTime();
        dt.day = (int) (b - d - Math.floor(30.6001 * e));
        dt.month = (int) (e < 14 ? e - 1 : e - 13);
        dt.year = (int) (dt.month > 2 ? c - 4716 : c - 4715);
        dt.hour = (int) (msOfDay / 3600000);
        dt.minute = (int) (msOfDay / 60000 % 60);
        dt.second = msOfDay % 60000 / 1000.0;
        return dt;
    }

    public static String formatJulianDay(double jd) {
        DateTime dt = fromJulianDay(jd);
        return String.format("%d-%02d-%02d %02d:%02d:%02d", dt.year, dt.month, dt.day, dt.hour, dt.minute, (int) dt.second);
    }
}
