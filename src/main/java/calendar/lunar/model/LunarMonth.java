/*
 * Mutable lunar-month record; LunarYearInfo.getMonth fills just the day fields and leaves the
 * month fields unset.
 */
package calendar.lunar.model;

/**
 * 农历月。getMonth 取出的月另带所取公历日的 dayInfo 与它在月历里的下标 dayOffset。
 */
public class LunarMonth {
    public int month;
    public boolean isLeap;
    public int days;
    /** 月首 0 时的儒略日 */
    public double julianDay;
    public String label;

    public DayVo dayInfo;
    public int dayOffset;
}
