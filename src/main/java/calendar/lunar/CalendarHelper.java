/*
 * Builds the grid for one Gregorian month. getYearInfo finds the month's first day and length, and
 * seeks the solar term in force on the 1st. It then walks the days while advancing through later
 * terms. Along the way it gives each DayVo its year, month and day stems and branches, its lunar
 * date from LunarCalendar, and any lunar or solar festival.
 */
package calendar.lunar;

import almanac.FlyingStarTables;

import app.almanac.chart.ChartBuilder;
import app.util.LunarCalendar;

import astro.math.MathUtil;

import calendar.lunar.model.DateTime;
import calendar.lunar.model.DayVo;
import calendar.lunar.model.LunarMonth;
import calendar.lunar.model.LunarYearInfo;

import java.util.List;

import text.LunarText;

/**
 * 按公历月排月历，每日带农历、干支、节气与节日
 */
public class CalendarHelper {
    public static String leapTag;
    public static String dayTime;
    public static String sunningTime;
    public static String time;
    public static String bjTime;
    public static String trueSunTime;
    public static String nayin;
    public static String lunarTime;
    public static String viewHuangjing;

    public static LunarYearInfo getYearInfo(int year, int month) {
        LunarYearInfo info = new LunarYearInfo();
        // Day 1.5 is noon of the 1st, a whole Julian day, so 2000-01-01 becomes day 0; month % 12
        // + 1 with the year bump lets December end at the next January 1st.
        info.startDay = dayNumber(DateConverter.solarToJulianDay(year, month, 1.5));
        int next = dayNumber(DateConverter.solarToJulianDay(month == 12 ? year + 1 : year, month % 12 + 1, 1.5));
        info.dayCount = next - info.startDay;
        // Sunday is 0: day 0 gives (0 + 6) mod 7 = 6, a Saturday.
        info.leadingBlanks = Math.floorMod(info.startDay + 6, 7);
        info.days = new DayVo[info.dayCount];

        // 节气序号 n 以 2000 年立春为 0，偶数为节，奇数为中气；先找月初之前最近的一个
        int n = MathUtil.floor((info.startDay - 34) / 15.2184);
        while (termDay(n) > info.startDay) {
            n--;
        }
        while (termDay(n + 1) <= info.startDay) {
            n++;
        }
        int jie = n - Math.floorMod(n, 2);
        double termJd = ChartBuilder.julianDayOfTerm(0, n);

        for (int i = 0; i < info.dayCount; i++) {
            int dn = info.startDay + i;
            // Steps forward once the held term's day has passed, so termJd is the first term on or
            // after dn; with terms about 15 days apart, one step per day is enough.
            if (dayNumber(termJd) < dn) {
                termJd = ChartBuilder.julianDayOfTerm(0, ++n);
            }
            DayVo vo = new DayVo();
            DateTime dt = DateConverter.fromJulianDay(dn + 2451545.0);
            vo.year = dt.year;
            vo.month = dt.month;
            vo.day = dt.day;

            String termName = "";
            if (dayNumber(termJd) == dn) {
                int j = Math.floorMod(n, 24);
                // j is the place in the 24-term cycle: 0 gives 3, other even j give 1, odd j give
                // 2.
                vo.termType = j == 0 ? 3 : (j % 2 == 0 ? 1 : 2);
                DateTime tt = DateConverter.fromJulianDay(termJd);
                vo.termTime = String.format("%02d:%02d:%02d", tt.hour, tt.minute, (int) tt.second);
                // solarTerms starts three entries before j = 0, so j = 0 reads index 3 and j = 21
                // wraps to 0.
                termName = ChineseStrings.solarTerms[(j + 3) % 24];
                if (j % 2 == 0) {
                    // A 节 moves the month pillar on its own day, so jie changes before the pillars
                    // below are computed.
                    jie = n;
                }
            }

            // 年柱以立春、月柱以节为界，月干由五虎遁得出
            int yearIndex = Math.floorMod(2000 + Math.floorDiv(jie, 24) - 4, 60);
            vo.yearStem = yearIndex % 10;
            vo.yearBranch = yearIndex % 12;
            vo.yearGanzhi = ganzhi(vo.yearStem, vo.yearBranch);
            int monthOrder = Math.floorMod(jie, 24) / 2;
            vo.monthBranch = (monthOrder + 2) % 12;
            // The table entry is the stem at monthOrder 0; each later month adds one stem,
            // wrapping at 10.
            vo.monthStem = (FlyingStarTables.evenSequenceA[vo.yearStem] + monthOrder) % 10;
            vo.monthGanzhi = ganzhi(vo.monthStem, vo.monthBranch);
            // Day 0, 2000-01-01, gets index 54: stem 4, branch 6.
            int dayIndex = Math.floorMod(dn + 54, 60);
            vo.dayStem = dayIndex % 10;
            vo.dayBranch = dayIndex % 12;
            vo.dayGanzhi = ganzhi(vo.dayStem, vo.dayBranch);

            // Entries 0 to 3 are the lunar year, month, day and a leap flag of 1; entry 4 picks
            // the current month from the LunarMonth list in entry 5.
            Object[] lunar = LunarCalendar.solarToLunar(vo.year, vo.month, vo.day);
            vo.lunarYear = (Integer) lunar[0];
            vo.lunarMonth = (Integer) lunar[1];
            vo.lunarDay = (Integer) lunar[2];
            vo.leapMonth = (Integer) lunar[3] == 1;
            vo.monthLength = ((LunarMonth) ((List) lunar[5]).get((Integer) lunar[4])).days;
            vo.leapPrefix = vo.leapMonth ? LunarText.leapPrefix : "";

            String monthName = ChineseStrings.monthNames[vo.lunarMonth - 1] + "月";
            String lunarText = vo.lunarDay == 1 ? vo.leapPrefix + monthName : ChineseStrings.dayNames[vo.lunarDay - 1];
            // 腊月最后一日按三十查除夕
            int lastDay = vo.lunarMonth == 12 && vo.lunarDay == vo.monthLength ? 30 : vo.lunarDay;
            String holiday = vo.leapMonth ? null : ChineseStrings.holidays.get(monthName + ChineseStrings.dayNames[lastDay - 1]);
            vo.festivalIndex = 0;
            if (holiday == null) {
                holiday = solarFestival(vo.month, vo.day, Math.floorMod(dn + 6, 7));
                vo.festivalIndex = 1;
            }
            // Only one text pair is filled: plain days get lunarText and solarTerm, festival days
            // get lunarDayText and holiday. A term on a festival day therefore keeps only termType
            // and termTime.
            if (holiday == null) {
                vo.festivalIndex = -1;
                vo.lunarText = lunarText;
                vo.solarTerm = termName;
            } else {
                vo.lunarDayText = lunarText;
                vo.holiday = holiday;
            }
            info.days[i] = vo;
        }
        return info;
    }

    /** 公历节日：先查按第几个星期几定的 (MMWD，星期日为 0)，再查按日期定的 (DD) */
    private static String solarFestival(int month, int day, int weekday) {
        // Example: the second Sunday of May, day 10 with weekday 0, gives "0520 ", since (day + 6)
        // / 7 turns days 8 to 14 into week 2.
        String week = String.format("%02d%d%d ", month, (day + 6) / 7, weekday);
        for (String festival : FestivalData.wFtv) {
            if (festival.startsWith(week)) {
                return festival.substring(week.length());
            }
        }
        for (String festival : FestivalData.sFtv[month - 1]) {
            if (festival.startsWith(String.format("%02d ", day))) {
                return festival.substring(3);
            }
        }
        return null;
    }

    private static int dayNumber(double jd) {
        return MathUtil.floor(jd + 0.5) - 2451545;
    }

    /** 第 n 个节气所在日 */
    private static int termDay(int n) {
        return dayNumber(ChartBuilder.julianDayOfTerm(0, n));
    }

    private static String ganzhi(int stem, int branch) {
        // String.valueOf makes this string concatenation; char + char would add the character
        // codes as ints.
        return String.valueOf(ChineseStrings.stems[stem]) + ChineseStrings.branches[branch];
    }
}
