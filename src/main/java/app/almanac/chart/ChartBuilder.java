/*
 * Builds a divination Chart from a CalendarDate. It optionally converts the clock time through a
 * Julian day and the longitude, then looks up the lunar day and writes date.lunarFields as a side
 * effect. It derives the year, month, day, hour and ke stem-branch pillars, shifting them back
 * before a term's time and handling the hour from 23:00. It then sets the season and the
 * surrounding solar terms and hands the chart to ChartCalculator.calculateAll. solarTermsOfYear
 * and julianDayOfTerm supply the term lists here and in ChartCalculator.
 */
package app.almanac.chart;

import calendar.lunar.ChineseStrings;
import calendar.lunar.CalendarHelper;
import calendar.lunar.DateConverter;
import calendar.lunar.model.DateTime;
import calendar.lunar.model.LunarMonth;
import calendar.lunar.model.LunarYearInfo;
import calendar.lunar.model.DayVo;
import astro.math.MathUtil;
import astro.math.TrigUtil;
import app.util.PrefsStore;
import app.util.AppHelper;
import text.LunarText;
import almanac.FlyingStarTables;
import app.divination.model.CalendarDate;
import app.divination.model.Chart;
import app.divination.model.Pillar;

import java.util.ArrayList;
import java.util.List;

public class ChartBuilder {

    /**
     * chartMode 1 or 3 makes a ke chart, and 2 or 3 makes a manual chart. Only manual charts store
     * the yangDun and juNumber arguments; in other modes they are ignored here and later computed
     * by ChartCalculator. The returned chart has already been through calculateAll.
     */
    public static Chart buildChart(CalendarDate date, int chartMode, boolean kePanAhead, boolean yangDun, int juNumber) {
        int[] parts;
        // With trueSunTime 0 the parts are used as given. Otherwise they are converted through the
        // Julian day using date.longitude, and seconds are rounded to the nearest whole.
        if (date.trueSunTime == 0) {
            parts = date.solarFields;
        } else {
            // daysSinceJ2000 counts from J2000, so adding 2451545.0 gives an absolute Julian day
            // for fromJulianDay.
            DateTime converted = DateConverter.fromJulianDay(ChineseStrings.daysSinceJ2000(date.longitude, date.solarFields[0], date.solarFields[1], date.solarFields[2], date.solarFields[3], date.solarFields[4], date.solarFields[5]) + 2451545.0);
            parts = new int[]{converted.year, converted.month, converted.day, converted.hour, converted.minute, MathUtil.floor(converted.second + 0.5)};
        }
        int year = parts[0];
        int month = parts[1];
        int day = parts[2];
        int hour = parts[3];
        int minute = parts[4];
        int second = parts[5];
        LunarYearInfo lyi = CalendarHelper.getYearInfo(year, month);
        LunarMonth lm = lyi.getMonth(day);
        DayVo lunarDay = lm.dayInfo;
        // Layout is lunar year, lunar month, lunar day, hour, minute, second, leap flag (1 or 0)
        // and month length. ChartCalculator.computeNineStar reads indices 1 and 2.
        date.lunarFields = new int[]{lunarDay.lunarYear, lunarDay.lunarMonth, lunarDay.lunarDay, hour, minute, second, lunarDay.leapMonth ? 1 : 0, lunarDay.monthLength};
        Chart chart = new Chart();
        chart.panType = chartMode;
        chart.isKe = chartMode == 1 || chartMode == 3;
        chart.kePanAhead = kePanAhead;
        chart.manual = chartMode == 2 || chartMode == 3;
        if (chart.manual) {
            chart.yangDun = yangDun;
            chart.dunName = "自选起局";
            chart.juNumber = juNumber;
        }
        chart.dateParts = parts;
        chart.yearInfo = lyi;
        chart.dayInfo = lunarDay;
        // 2451544.5 is the Julian day at the start of the J2000 day, so startDay plus dayOffset
        // counts days from there; the clock time adds a fraction of a day, for example 18:00:00
        // adds 0.75.
        chart.julianDay = Double.valueOf((double) lyi.startDay + ((double) lm.dayOffset)) + 2451544.5 + Double.valueOf((double) hour) / 24.0 + Double.valueOf((double) minute) / 1440.0 + Double.valueOf((double) second) / 86400.0;
        // odd term types mark a day on which a term begins; before its time the previous pillars still apply
        boolean termDay = lunarDay.termType % 2 == 1;
        // The comparison with termTime is lexical, so it follows time order only because every
        // field is zero-padded to two digits.
        String rq = String.format("%02d:%02d:%02d", hour, minute, second);
        boolean beforeTerm = termDay && rq.compareToIgnoreCase(lunarDay.termTime) < 0;
        boolean beforeYearTerm;
        // Only term type 3 also moves the year pillar back; other term days change just the month
        // pillar below.
        beforeYearTerm = beforeTerm && (lunarDay.termType == 3);
        if (beforeYearTerm) {
            // The stem and branch each step back one with wrap-around, so stem 0 becomes 9 and
            // branch 0 becomes 11.
            int yearStem = lunarDay.yearStem - 1;
            if (yearStem < 0) {
                yearStem += 10;
            }
            int yearBranch = lunarDay.yearBranch - 1;
            if (yearBranch < 0) {
                yearBranch += 12;
            }
            chart.yearStem = yearStem;
            chart.yearBranch = yearBranch;
            chart.yearGanzhi = String.valueOf(LunarText.stems[yearStem]) + LunarText.branches[yearBranch];
        } else {
            chart.yearGanzhi = lunarDay.yearGanzhi;
            chart.yearStem = lunarDay.yearStem;

            chart.yearBranch = lunarDay.yearBranch;
        }
        chart.year = year;
        chart.ganzhiYear = year;
        // pick the year whose stem-branch name matches the year pillar
        int cycleIndex = chart.ganzhiYear - 1984 + 9000;
        if (!(String.valueOf(ChineseStrings.stems[cycleIndex % 10]) + ChineseStrings.branches[cycleIndex % 12]).equals(chart.yearGanzhi)) {
            chart.ganzhiYear--;
            cycleIndex = chart.ganzhiYear - 1984 + 9000;
            if (!(String.valueOf(ChineseStrings.stems[cycleIndex % 10]) + ChineseStrings.branches[cycleIndex % 12]).equals(chart.yearGanzhi)) {
                chart.ganzhiYear += 2;
            }
        }
        if (beforeTerm) {
            int monthStem = lunarDay.monthStem - 1;
            if (monthStem < 0) {
                monthStem += 10;
            }
            int monthBranch = lunarDay.monthBranch - 1;
            if (monthBranch < 0) {
                monthBranch += 12;
            }
            chart.monthStem = monthStem;
            chart.monthBranch = monthBranch;
            chart.monthGanzhi = String.valueOf(LunarText.stems[monthStem]) + LunarText.branches[monthBranch];
        } else {
            chart.monthGanzhi = lunarDay.monthGanzhi;
            chart.monthStem = lunarDay.monthStem;
            chart.monthBranch = lunarDay.monthBranch;
        }
        boolean isBefore23a = hour < 23;
        // The original day stem is kept because chart.dayStem may be advanced below, and the 23:00
        // hour stem must step from the unshifted value.
        int dayStemIndex = lunarDay.dayStem;
        chart.dayGanzhi = lunarDay.dayGanzhi;
        chart.dayStem = lunarDay.dayStem;
        chart.dayBranch = lunarDay.dayBranch;
        chart.lateZi = false;
        if (!isBefore23a) {
            // from 23:00 the day pillar either moves to the next day or is flagged, depending on the setting
            if (PrefsStore.getZiShiMethod(AppHelper.context) == 0) {
                chart.dayStem = (lunarDay.dayStem + 1) % 10;
                chart.dayBranch = (lunarDay.dayBranch + 1) % 12;
                chart.dayGanzhi = String.valueOf(LunarText.stems[chart.dayStem]) + LunarText.branches[chart.dayBranch];
            } else {
                chart.lateZi = true;
            }
        }
        int stem;
        int branch;
        if (isBefore23a) {
            // Each branch covers two clock hours, with 23 and 0 together: hour 0 gives branch 0,
            // hours 1–2 give 1 and hour 22 gives 11. The stem is the table entry for the day stem
            // plus that branch.
            branch = ((int) (hour + 1) / 2 % 12);
            stem = (FlyingStarTables.evenSequenceB[lunarDay.dayStem] + branch) % 10;
        } else {
            // From 23:00 the hour takes branch 0 and the stem sequence of the following day, stem
            // (day stem + 1) % 10.
            stem = (dayStemIndex + 1) % 10;
            branch = 0;
            stem = FlyingStarTables.evenSequenceB[stem];
        }
        chart.hourStem = stem;
        chart.hourBranch = branch;
        chart.hourGz = String.valueOf(LunarText.stems[stem]) + LunarText.branches[branch];
        // From here minute is only used to pick the ke, so changing it does not affect the time
        // fields set above.
        if (chart.kePanAhead) {
            minute += 5;
        }
        // An even hour is the second half of its two-hour branch, for example 2 after 1, or 0
        // after 23, so 60 minutes are added. This counts minutes from the start of the branch.
        if (hour % 2 == 0) {
            minute += 60;
        }
        // Each two-hour branch holds twelve 10-minute ke after the hour stem times 12. For
        // example, hour 2, minute 25 gives 85 minutes and ke 8, so g = hourStem * 12 + 8, which
        // then splits into stem g % 10 and branch g % 12.
        int g = stem * 12 + minute / 10;
        stem = g % 10;
        branch = g % 12;
        chart.minuteStem = stem;
        chart.minuteBranch = branch;
        chart.keGz = String.valueOf(LunarText.stems[stem]) + LunarText.branches[branch];
        // The pillars are ordered year, month, day, hour, ke.
        chart.pillars = new Pillar[]{new Pillar(chart.yearStem, chart.yearBranch, chart.yearGanzhi), new Pillar(chart.monthStem, chart.monthBranch, chart.monthGanzhi), new Pillar(chart.dayStem, chart.dayBranch, chart.dayGanzhi), new Pillar(chart.hourStem, chart.hourBranch, chart.hourGz), new Pillar(chart.minuteStem, chart.minuteBranch, chart.keGz)};
        // Groups of three month branches give seasons 0–3. A branch outside these cases leaves
        // season and seasonName unchanged.
        switch (LunarText.branches[chart.monthBranch]) {
            case "寅":
            case "卯":
            case "辰":
                chart.season = 0;
                chart.seasonName = "春";
                break;
            case "巳":
            case "午":
            case "未":
                chart.season = 1;
                chart.seasonName = "夏";
                break;
            case "申":
            case "酉":
            case "戌":
                chart.season = 2;
                chart.seasonName = "秋";
                break;
            case "亥":
            case "子":
            case "丑":
                chart.season = 3;
                chart.seasonName = "冬";
                break;
        }
        // Must run after julianDay, monthBranch and ganzhiYear are set, since setNearbyTerms reads
        // all three.
        setNearbyTerms(chart);
        ChartCalculator.calculateAll(date, chart);
        return chart;
    }

    /**
     * Fills jieQiTimes and jieQiNames with three consecutive terms around the month, and sets
     * currentTerm. The term list is taken from ganzhiYear, the year before it or the year after
     * it, depending on where julianDay falls.
     */
    private static void setNearbyTerms(Chart chart) {
        int computeYear = chart.ganzhiYear;
        // Two terms per month, counted from branch 2. For example, branch 2 gives 0, branch 3
        // gives 2 and branch 1 gives 22.
        int termIndex = (chart.monthBranch - 2 + 12) % 12 * 2;
        List<Object[]> allTerms = solarTermsOfYear(computeYear, 24);
        List termsToUse;

        // If julianDay is before the first entry, the previous year's list is used. If it is after
        // the last entry, the next year's list is used only once its first entry has been reached.
        double jdStart = (double) ((Object[]) allTerms.get(0))[1];
        if (chart.julianDay < jdStart) {
            computeYear--;
            termsToUse = solarTermsOfYear(computeYear, 24);
        } else {
            double jdEnd = (double) ((Object[]) allTerms.get(23))[1];
            if (chart.julianDay > jdEnd) {
                List nextYearTerms = solarTermsOfYear(computeYear + 1, 24);
                double nextFirstTerm = (double) ((Object[]) nextYearTerms.get(0))[1];
                if (chart.julianDay >= nextFirstTerm) {
                    computeYear++;
                    termsToUse = nextYearTerms;
                } else {
                    termsToUse = allTerms;
                }
            } else {
                termsToUse = allTerms;
            }
        }

        Object[] prevTerm = (Object[]) termsToUse.get(termIndex);
        Object[] currTerm = (Object[]) termsToUse.get(termIndex + 1);
        double currJd = (double) currTerm[1];

        // After the second term the index is termIndex + 1; otherwise it is termIndex − 1, which
        // wraps from −1 to 23.
        chart.currentTerm = chart.julianDay > currJd ? termIndex + 1 : termIndex - 1;
        if (chart.currentTerm < 0) {
            chart.currentTerm += 24;
        }

        Object[] nextTerm;
        // The entry after index 23 is the first entry of the next year's list.
        if (termIndex + 1 == 23) {
            nextTerm = (Object[]) solarTermsOfYear(computeYear + 1, 24).get(0);
        } else {
            nextTerm = (Object[]) termsToUse.get(termIndex + 2);
        }

        chart.jieQiTimes = new Double[]{(double) prevTerm[1], currJd, (double) nextTerm[1]};
        chart.jieQiNames = new String[]{(String) prevTerm[0], (String) currTerm[0], (String) nextTerm[0]};
    }

    /**
     * Each entry is {name, Julian day as Double, formatted time}. Entry j uses name solarTerms[(j
     * + 3) % 24], so the list starts three names into that table. Callers index entries 0 to 23,
     * so they need count of at least 24.
     */
    public static List solarTermsOfYear(int year, int count) {
        int y3 = year - 2000;
        List tl = new ArrayList();
        for (int j2 = 0; j2 < count; j2++) {
            String jm = ChineseStrings.solarTerms[(j2 + 3) % 24];
            double tjd = julianDayOfTerm(y3, j2);
            String jt = DateConverter.formatJulianDay(tjd);
            tl.add(new Object[]{jm, tjd, jt});
        }
        return tl;
    }

    public static double julianDayOfTerm(int y3, int j) {
        // Whole turns since 2000 plus 15° per term, offset so that term 3 falls on a whole turn.
        // For example, y3 = 24 and j = 3 give 25 × 2π radians.
        double r = (y3 + (j - 3) * 15.0 / 360.0 + 1.0) * 2.0 * 3.141592653589793;
        r = TrigUtil.solarLongitudeToCenturies(r);
        // centuries to Julian day, plus 8 hours, minus the time correction
        double r2 = r * 36525.0 + 2451545.0 + 0.3333333333333333 - MathUtil.deltaT(r * 36525.0);
        return r2;
    }
}
