/*
 * Fixed-size arrays filled by LunarYearProvider.getYearData; dayCounts[i] equals the gap between
 * julianDays[i + 1] and julianDays[i].
 */
package calendar.lunar.model;

/**
 * 从含冬至的十一月起的 14 个农历月
 */
public class LunarYearData {
    /** 闰月在 14 个月中的下标，0 表示没有闰月 */
    public int leapMonth;
    /** 月名，不带“月”字 */
    public String[] monthNames = new String[14];
    public int[] dayCounts = new int[14];
    /** 15 个月首 (最后一个为第 14 个月之末)，J2000 起算，北京时间 0 时 */
    public double[] julianDays = new double[15];
}
