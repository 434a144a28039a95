/*
 * Plain JUnit checks of the calendar conversions, called through the same static entry points the
 * app uses. They cover the moment of a solar term, the day, month and year pillars on either side
 * of 立春, and lunar months with their leap months. They also cover the lunar new year in both
 * directions and the Julian calendar before 1582, with years BC counted astronomically.
 */
package app.divination;

import org.junit.Test;

import java.util.List;

import app.almanac.chart.ChartBuilder;
import app.divination.model.CalendarDateTime;
import app.util.LunarCalendar;
import calendar.lunar.CalendarHelper;
import calendar.lunar.DateConverter;
import calendar.lunar.model.DateTime;
import calendar.lunar.model.DayVo;
import calendar.lunar.model.LunarMonth;
import calendar.lunar.model.LunarYearInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The calendar layer's rules, through the classes the charts, the calendar views and the date picker call. */
public class CalendarLayerTest {

    /** 立春 2024 at 2024-02-04 16:26:53 Beijing time (published), within a minute. */
    @Test
    public void solarTermMomentInBeijingTime() {
        double jd = ChartBuilder.julianDayOfTerm(24, 0);
        assertEquals("2024-02-04", DateConverter.formatJulianDay(jd).substring(0, 10));
        DateTime t = DateConverter.fromJulianDay(jd);
        // Minutes since midnight as a fraction, to compare with the expected moment.
        double minutes = t.hour * 60 + t.minute + t.second / 60;
        // 16*60 + 26.9 = 986.9 minutes. A delta of 1.0 accepts any moment from 16:25:54 to
        // 16:27:54.
        assertEquals(16 * 60 + 26.9, minutes, 1.0);
        // The first entry of the list is an Object[] whose element 0 is the term's name.
        assertEquals("立春", ((Object[]) ChartBuilder.solarTermsOfYear(2024, 1).get(0))[0]);
    }

    /** Day, month and year pillars: 2000-01-01 is 戊午, still in 己卯 year and 丙子 month before 立春. */
    @Test
    public void pillarsOfADayTurnAtTheTerms() {
        // 2000-01-01 comes before 立春 2000, so its year and month pillars are still those of the
        // year before.
        DayVo d = CalendarHelper.getYearInfo(2000, 1).getDay(1);
        assertEquals("戊午", d.dayGanzhi);
        assertEquals("丙子", d.monthGanzhi);
        assertEquals("己卯", d.yearGanzhi);
        DayVo lichun = CalendarHelper.getYearInfo(2024, 2).getDay(4);
        assertEquals(3, lichun.termType);
        // On the term day itself, both the year pillar and the month pillar have already turned,
        // while the day before keeps 癸卯.
        assertEquals("甲辰丙寅", lichun.yearGanzhi + lichun.monthGanzhi);
        assertEquals("癸卯", CalendarHelper.getYearInfo(2024, 2).getDay(3).yearGanzhi);
    }

    /** Lunar months with their leap months (闰二月 2023, 闰十一月 2033) and the new year's day 2024-02-10 both ways. */
    @Test
    public void lunarMonthsLeapMonthsAndNewYear() {
        // labels puts a space after each month, so startsWith checks the first four months in
        // order, with the leap month directly after its regular month.
        assertTrue(labels(2023).startsWith("正月小 二月大 闰二月小 三月"));
        assertTrue(labels(2033), labels(2033).contains("十一月大 闰十一月"));
        // 2033-12-25 falls in 闰十一月: leapMonth is true and lunarMonth keeps the regular number 11.
        DayVo leap = CalendarHelper.getYearInfo(2033, 12).getDay(25);
        assertTrue(leap.leapMonth);
        assertEquals(11, leap.lunarMonth);

        Object[] lunar = LunarCalendar.solarToLunar(2024, 2, 10);
        // The result holds year, month, day and a leap flag that is 0 when not leap. The day
        // before, 2024-02-09, is the 30th of month 12 of 2023.
        assertArrayEquals(new Object[] {2024, 1, 1, 0}, new Object[] {lunar[0], lunar[1], lunar[2], lunar[3]});
        lunar = LunarCalendar.solarToLunar(2024, 2, 9);
        assertArrayEquals(new Object[] {2023, 12, 30}, new Object[] {lunar[0], lunar[1], lunar[2]});
        CalendarDateTime input = new CalendarDateTime();
        input.year = 2024;
        input.month = 1;
        input.day = 1;
        // The fields are taken as a lunar date, and toFieldArray gives the solar date and time.
        assertArrayEquals(new int[] {2024, 2, 10, 0, 0, 0}, input.toFieldArray());
    }

    /** Before the Gregorian reform the Julian calendar holds, years BC are astronomical, and both convert both ways. */
    @Test
    public void julianCalendarAndYearsBeforeChrist() {
        // Julian day 0 is noon of the first day of astronomical year -4712, so day 1.5 gives
        // exactly 0.
        assertEquals(0.0, DateConverter.solarToJulianDay(-4712, 1, 1.5), 0);
        // Julian 4 October 1582 is followed directly by Gregorian 15 October, so their Julian days
        // differ by exactly 1.
        assertEquals(1.0, DateConverter.solarToJulianDay(1582, 10, 15.0) - DateConverter.solarToJulianDay(1582, 10, 4.0), 0);
        LunarYearInfo october = CalendarHelper.getYearInfo(1582, 10);
        // That makes October 1582 31 - 10 = 21 days long, and its fifth entry, index 4, is the
        // 15th.
        assertEquals(21, october.dayCount);
        assertEquals(15, october.days[4].day);
        // Each date must come back unchanged from solar to lunar and back: the last
        // Julian-calendar day, and astronomical year -100, which is 101 BC.
        for (int[] date : new int[][] {{1582, 10, 4}, {-100, 3, 1}}) {
            Object[] lunar = LunarCalendar.solarToLunar(date[0], date[1], date[2]);
            assertArrayEquals(date, LunarCalendar.lunarToSolar((Integer) lunar[0], (Integer) lunar[1], (Integer) lunar[2],
                    (Integer) lunar[3] == 1));
        }
    }

    private static String labels(int year) {
        StringBuilder out = new StringBuilder();
        // Collects each LunarMonth's label followed by a space.
        for (Object m : (List<?>) LunarCalendar.getLunarMonths(year)) {
            out.append(((LunarMonth) m).label).append(' ');
        }
        return out.toString();
    }
}
