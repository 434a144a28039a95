/*
 * Name tables for the calendar code, plus one conversion from Beijing clock time to local true
 * solar time. The stem and branch arrays are filled once in a static block from
 * PillarCalc.pillarTable, so they follow that table's order.
 */
package calendar.lunar;

import app.divination.data.PillarCalc;

import astro.math.TrigUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 历法用的中文名称表
 */
public class ChineseStrings {

    /** 天干、地支，取自六十甲子表 */
    public static final char[] stems = new char[10];
    public static final char[] branches = new char[12];
    public static final String[] branchNames = new String[12];

    static {
        // The joined text must hold 60 two-character pairs with the stem first. i % 10 and i % 12
        // revisit each slot, so i = 12 writes stem slot 2 and branch slot 0.
        String cycle = String.join("", PillarCalc.pillarTable);
        for (int i = 0; i < 60; i++) {
            stems[i % 10] = cycle.charAt(i * 2);
            branches[i % 12] = cycle.charAt(i * 2 + 1);
            branchNames[i % 12] = String.valueOf(branches[i % 12]);
        }
    }

    /** 二十四节气，从冬至起；CalendarData 会按繁简重新载入 */
    public static String[] solarTerms = new String[] { "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
            "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪" };

    /** 农历月名，不带“月”字 */
    public static final String[] monthNames = new String[] { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一",
            "十二" };

    /**
     * Indexed by day - 1.
     */
    public static final String[] dayNames = new String[] { "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九",
            "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十", "廿一", "廿二", "廿三", "廿四", "廿五",
            "廿六", "廿七", "廿八", "廿九", "三十" };

    /** 下标 1 至 9 为宫数 */
    public static final String[] numbers = new String[] { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

    public static String[] shX;
    public static String[] xiZ;
    /** 农历节日，键为农历月日名 (如 正月初一) */
    public static Map<String, String> holidays = new HashMap<>();

    /**
     * 北京时间换成经度 longitude 处的真太阳时，返回 J2000 起算的日数
     */
    public static double daysSinceJ2000(double longitude, int year, int month, int day, int hour, int minute, int second) {
        double d = DateConverter.julianDay(year, month, day, hour, minute, second) - 2451545.0;
        // Each degree from 120 shifts the result by 1/360 day, or 4 minutes: longitude 116.4 gives
        // -0.01 day, about 14.4 minutes earlier.
        return d + (longitude - 120.0) / 360.0 + TrigUtil.equationOfTime(d / 36525.0);
    }
}
