/*
 * Mutable record of one grid day, filled by CalendarHelper.getYearInfo.
 */
package calendar.lunar.model;

/**
 * 公历一日的农历、干支、节气与日历格文字
 */
public class DayVo {
    public static String startTime;

    public int year;
    public int month;
    public int day;

    public int lunarYear;
    public int lunarMonth;
    public int lunarDay;
    public boolean leapMonth;
    public int monthLength;
    /** 闰月时为闰字，否则为空 */
    public String leapPrefix;

    /**
     * Stems run 0 to 9 and branches 0 to 11, indexing ChineseStrings.stems and branches.
     */
    public int yearStem;
    public int yearBranch;
    public String yearGanzhi;
    public int monthStem;
    public int monthBranch;
    public String monthGanzhi;
    public int dayStem;
    public int dayBranch;
    public String dayGanzhi;

    /** 0 无节气，1 节，2 中气，3 立春 */
    public int termType;
    /** 交节时刻 HH:mm:ss */
    public String termTime;

    /** -1 无节日，0 农历节日，1 公历节日 */
    public int festivalIndex;
    /**
     * lunarText and solarTerm are set when festivalIndex is -1, lunarDayText and holiday
     * otherwise.
     */
    public String lunarText;
    public String solarTerm;
    public String lunarDayText;
    public String holiday;
}
