/*
 * Computes fourteen lunar months from exact new-moon days and principal-term days, all as J2000
 * day numbers. It numbers the months between successive 冬至 months, marks a leap month in any span
 * of thirteen, and packs the names, lengths and start days into a LunarYearData.
 */
package calendar.lunar;

import app.almanac.chart.ChartBuilder;

import astro.math.MathUtil;
import astro.math.TrigUtil;

import calendar.lunar.model.LunarYearData;

/**
 * 定朔、定气排农历月：十一月为含冬至之月，两个十一月之间有十三个月时，其间第一个不含中气的月为闰月。
 */
public class LunarYearProvider {
    public static String houJiuTag;
    public static String month12Name;
    public static String qi;
    public static String suoTag;

    /**
     * 从 solarYear-1 年含冬至的十一月起的 14 个月
     */
    public static LunarYearData getYearData(int solarYear) {
        int y3 = solarYear - 2001;
        // 冬至起的中气日，zq[12] 与 zq[24] 为其后两个冬至
        int[] zq = new int[25];
        for (int i = 0; i < 25; i++) {
            zq[i] = dayNumber(ChartBuilder.julianDayOfTerm(y3, 21 + i * 2));
        }
        // 冬至当日或之前的朔
        double t = (ChartBuilder.julianDayOfTerm(y3, 21) - 2451545.0) / 36525.0;
        // This is a rough seed; the two loops move k until newMoonDay(k) <= zq[0] < newMoonDay(k +
        // 1), so sd[0] starts the month holding 冬至.
        int k = (int) Math.floor(t * 1236.85 + 0.8274);
        while (newMoonDay(k) > zq[0]) {
            k--;
        }
        while (newMoonDay(k + 1) <= zq[0]) {
            k++;
        }
        int[] sd = new int[28];
        for (int i = 0; i < sd.length; i++) {
            sd[i] = newMoonDay(k + i);
        }
        // 各月月序，闰月记负数
        int[] months = new int[27];
        int start = 0;
        for (int s = 1; s <= 2; s++) {
            int end = start;
            while (sd[end + 1] <= zq[s * 12]) {
                end++;
            }
            int leap = -1;
            // The search begins after start, which already holds 冬至, and tests each month's range
            // [sd[i], sd[i + 1]) against all 25 term days.
            if (end - start == 13) {
                for (int i = start + 1; i < end && leap < 0; i++) {
                    boolean hasQi = false;
                    for (int q : zq) {
                        hasQi |= q >= sd[i] && q < sd[i + 1];
                    }
                    if (!hasQi) {
                        leap = i;
                    }
                }
            }
            // Example: with a leap at start + 3 the months read 11, 12, 1, -1, 2, because the leap
            // month repeats the previous number negated and m is not advanced.
            int m = 11;
            for (int i = start; i < end; i++) {
                if (i == leap) {
                    months[i] = -m;
                } else {
                    m = i == start ? 11 : m % 12 + 1;
                    months[i] = m;
                }
            }
            start = end;
        }
        LunarYearData data = new LunarYearData();
        for (int i = 0; i < 14; i++) {
            data.monthNames[i] = ChineseStrings.monthNames[Math.abs(months[i]) - 1];
            if (months[i] < 0) {
                // Index 0 is always the 冬至 month and is never leap, so 0 can also stand for no
                // leap month.
                data.leapMonth = i;
            }
            data.dayCounts[i] = sd[i + 1] - sd[i];
        }
        for (int i = 0; i < 15; i++) {
            // Day numbers are noon-based, so subtracting 0.5 gives the preceding midnight.
            data.julianDays[i] = sd[i] - 0.5;
        }
        return data;
    }

    /** 北京时间儒略日所在日的 J2000 日数 */
    private static int dayNumber(double jd) {
        return MathUtil.floor(jd + 0.5) - 2451545;
    }

    /** 第 k 个朔 (k = 1 为 J2000 后第一个朔) 所在日 */
    private static int newMoonDay(int k) {
        double t = TrigUtil.moonPhaseToCenturies(k * 2 * Math.PI);
        // 36525 turns centuries into days. deltaT is subtracted and 8/24 day is added before
        // taking the day, so the day boundary falls at midnight UTC+8.
        return dayNumber(t * 36525.0 + 2451545.0 + 8 / 24.0 - MathUtil.deltaT(t * 36525.0));
    }
}
