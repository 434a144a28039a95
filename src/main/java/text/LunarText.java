/*
 * The name tables are shared with ChineseStrings. initialize must run after CalendarData.mode is
 * set: mode 0 gives 闰, any other mode gives 閏.
 */
package text;

import calendar.lunar.ChineseStrings;

import yt.ypqm.almanac.CalendarData;

/**
 * 历法文字，按 CalendarData.mode 取简体或繁体
 */
public class LunarText {
    public static char[] stems = ChineseStrings.stems;
    public static String[] branches = ChineseStrings.branchNames;
    public static String[] monthNames = ChineseStrings.monthNames;
    public static String leapPrefix = "闰";

    public static void initialize() {
        leapPrefix = CalendarData.mode == 0 ? "闰" : "閏";
    }
}
