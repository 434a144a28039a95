/*
 * Month grid built by CalendarHelper.getYearInfo; both lookups turn a day of the month into an
 * index into days.
 */
package calendar.lunar.model;

/**
 * 一个公历月的月历
 */
public class LunarYearInfo {
    /** 1 日的 J2000 日数 (正午起算) */
    public int startDay;
    public int dayCount;
    /** 1 日是星期几，0 为星期日 */
    public int leadingBlanks;
    public DayVo[] days;

    /**
     * 没有这一日时取它之前最近的一日，超出月末取月末
     */
    public DayVo getDay(int day) {
        return days[indexOf(day)];
    }

    public LunarMonth getMonth(int day) {
        LunarMonth lm = new LunarMonth();
        lm.dayOffset = indexOf(day);
        lm.dayInfo = days[lm.dayOffset];
        return lm;
    }

    private int indexOf(int day) {
        // Scans back from the last entry: day 40 gives the last index, and days below the first
        // entry stop at 0.
        int i = dayCount - 1;
        while (i > 0 && days[i].day > day) {
            i--;
        }
        return i;
    }
}
