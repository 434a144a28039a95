/*
 * Checks chart rules at fixed dates by calling ChartBuilder directly, without going through the
 * home form. It covers the value door in teaching step 9, the minutes when pillars, terms and the
 * month general change, the late 子 hour, the ke pillar and the fan-yin/fu-yin label. Each test
 * builds a chart from a CalendarDate and compares its fields or the text of the rendered page.
 * Setup starts the test server and the main activity first, so app state and preferences exist
 * before any chart is built.
 */
package app.divination;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.almanac.chart.ChartBuilder;
import app.almanac.chart.QimenHtmlRenderer;
import app.almanac.chart.TeachingPage;
import app.divination.model.CalendarDate;
import app.divination.model.Chart;
import app.util.PrefsStore;
import calendar.lunar.ChineseStrings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {
    @Before
    public void start() throws Exception {
        TestSupport.server();
        TestSupport.start();
    }

    /**
     * Builds a chart from year, month, day, hour and minute in t, with seconds 0. Mode is passed
     * through as given: 0 is the hour chart and 1 the ke chart in these tests. The
     * five-minutes-ahead flag is off and the other arguments stay fixed.
     */
    private static Chart chart(int mode, int... t) {
        return ChartBuilder.buildChart(new CalendarDate(new int[] {t[0], t[1], t[2], t[3], t[4], 0}), mode, false, false, 1);
    }

    /** Teaching step 9 works out the value door's palace by formula: it must agree with the chart, hour and ke charts, yang and yin dun, every hour. */
    @Test
    public void teachingValueDoorAgreesWithTheChart() {
        for (int[] day : new int[][] {{2024, 2, 10}, {2024, 8, 15}}) {
            for (int mode = 0; mode < 2; mode++) {
                // Odd hours from 1 to 23 give one time in each two-hour branch, and the half past
                // keeps clear of the branch boundaries.
                for (int hour = 1; hour < 24; hour += 2) {
                    Chart chart = chart(mode, day[0], day[1], day[2], hour, 30);
                    // A value door in the centre palace 5 is expected on the page as palace 2, so
                    // the comparison uses 2 in that case.
                    int palace = chart.zhiShiPalace == 5 ? 2 : chart.zhiShiPalace;
                    // Tags are stripped so the regex sees plain text. (?s) lets .* cross line
                    // breaks, and the single . between 落 and the number takes the palace's
                    // one-character name.
                    String step = TeachingPage.buildStepPage(null, chart, 9, 11).replaceAll("<[^>]*>", "");
                    assertTrue(hour + " " + step, step.matches("(?s).*所以值使门落." + ChineseStrings.numbers[palace] + "宫。.*"));
                }
            }
        }
    }

    /** Year and month pillars and the shown terms change at the minute of 立春 (2024-02-04 16:27); the month general at that of 雨水 (2024-02-19 12:13). */
    @Test
    public void pillarsTermsAndMonthGeneralChangeAtTheTermMinute() {
        // 16:20 and 16:30 fall on either side of the 16:27 term minute.
        Chart before = chart(0, 2024, 2, 4, 16, 20);
        Chart after = chart(0, 2024, 2, 4, 16, 30);
        assertEquals("癸卯乙丑 大寒", before.yearGanzhi + before.monthGanzhi + " " + before.jieQiNames[1]);
        assertEquals("甲辰丙寅 雨水", after.yearGanzhi + after.monthGanzhi + " " + after.jieQiNames[1]);
        // 12:10 and 12:20 fall on either side of 12:13, so the general changes from 子神后 to 亥登明.
        assertEquals("子神后", chart(0, 2024, 2, 19, 12, 10).yueJiang);
        assertEquals("亥登明", chart(0, 2024, 2, 19, 12, 20).yueJiang);
    }

    /** From 23:00 the hour is the next day's 子 hour; the day pillar moves on, or with the late-zi setting stays and the page marks 夜子时. */
    @Test
    public void lateZiHour() {
        // The zi-hour method is a stored preference read when the chart is built, so it must be
        // set before each build. With method 0, 23:30 takes the next day's pillar 乙巳; with method
        // 1 the pillar stays 甲辰.
        PrefsStore.setZiShiMethod(RuntimeEnvironment.getApplication(), 0);
        Chart chart = chart(0, 2024, 2, 10, 23, 30);
        assertEquals("乙巳丙子", chart.dayGanzhi + chart.hourGz);
        assertFalse(chart.lateZi);
        PrefsStore.setZiShiMethod(RuntimeEnvironment.getApplication(), 1);
        CalendarDate date = new CalendarDate(new int[] {2024, 2, 10, 23, 30, 0});
        chart = ChartBuilder.buildChart(date, 0, false, false, 1);
        assertEquals("甲辰丙子", chart.dayGanzhi + chart.hourGz);
        assertTrue(QimenHtmlRenderer.renderPage(date, chart, new Chart[0]).contains("[夜子时]"));
    }

    /** The ke pillar counts 10-minute steps from the hour stem; the 5-minutes-ahead setting moves 12:55 into the next step. */
    @Test
    public void kePillarAndFiveMinutesAhead() {
        CalendarDate date = new CalendarDate(new int[] {2024, 2, 10, 12, 55, 0});
        // At 12:55 in ke mode the pillar is 丁亥. With the ahead flag (the first boolean) true, the
        // time counts as 13:00 and gives the next pillar, 戊子.
        assertEquals("丁亥", ChartBuilder.buildChart(date, 1, false, false, 1).keGz);
        assertEquals("戊子", ChartBuilder.buildChart(date, 1, true, false, 1).keGz);
    }

    /** A 甲 hour leaves stars, doors and stems in place: the page says 全盘伏吟; a chart with fan-yin and fu-yin parts names both. */
    @Test
    public void fanYinFuYinLabel() {
        CalendarDate date = new CalendarDate(new int[] {2024, 2, 10, 0, 30, 0});
        Chart chart = ChartBuilder.buildChart(date, 0, false, false, 1);
        // 00:30 on this day falls in the 甲子 hour, which is the case the page labels as full
        // fu-yin.
        assertEquals("甲子", chart.hourGz);
        assertTrue(QimenHtmlRenderer.renderPage(date, chart, new Chart[0]).contains("全盘伏吟"));
        date = new CalendarDate(new int[] {2024, 4, 1, 13, 30, 0});
        // The > and < around the text make it match the whole label cell, full-width space
        // included, and not a longer line.
        assertTrue(QimenHtmlRenderer.renderPage(date, ChartBuilder.buildChart(date, 0, false, false, 1), new Chart[0]).contains(">天地盘九星反吟　八门伏吟<"));
    }
}
