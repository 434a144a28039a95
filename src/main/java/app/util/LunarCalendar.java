/*
 * Calendar helpers for Gregorian month lengths, leap years, date formatting and solar–lunar
 * conversion. Both conversions rely on getLunarMonths, which builds a solar year's lunar months
 * from LunarYearProvider data, starting at the first month. Each month gets an absolute Julian day
 * start, and the lists are cached per year. solarToLunar steps to the neighbouring year's list
 * when a date falls outside the current one.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import calendar.lunar.DateConverter;
import calendar.lunar.LunarYearProvider;
import calendar.lunar.model.DateTime;
import calendar.lunar.model.LunarMonth;
import calendar.lunar.model.LunarYearData;
import text.LunarText;

/**
 * 历法相关的静态辅助方法
 */
public class LunarCalendar {

	/**
	 * 1582年10月实际存在的日期（5日至14日被跳过）
	 */
	public static final int[] dayNumbers = new int[] { 1, 2, 3, 4, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31 };

	/**
	 * Keyed by solar year; entries are never removed.
	 */
	private static Map monthCache = new HashMap();

	public static int daysInMonth(int year, int month) {
		if (month == 2) {
			// The leap rule is applied to every year: 1900 gives 28 days, 2000 gives 29.
			return isLeapYear(year) ? 29 : 28;
		} else if (year == 1582 && month == 10) {
			return dayNumbers.length;
		} else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10
				|| month == 12) {
			return 31;
		} else {
			return 30;
		}
	}

	public static String formatDateTime(java.util.Date dt) {
		// No separator between day and hour, so the text has no spaces or colons and fits in a
		// file name.
		return formatDate(dt, "yyyy-MM-ddHHmmss");
	}

	public static String formatDate(java.util.Date dt, String format) {
		// A null date gives an empty string instead of throwing.
		String val = "";
		if (dt != null) {
			SimpleDateFormat formater = new SimpleDateFormat(format);
			val = formater.format(dt);
		}
		return val;
	}

	public static boolean isLeapYear(int year) {
		if (year % 4 != 0 || (year % 100 == 0 && year % 400 != 0)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 按农历年月日查找对应的公历年月日（整型）
	 * 
	 * @param leap
	 *            为true时只匹配闰月
	 * @return 要么为null，要么为<code>new int[]{year, month, day}</code>
	 */
	public static int[] lunarToSolar(int year, int month, int day, boolean leap) {
		int[] ymd = null;
		List months = getLunarMonths(year);
		for (Iterator it = months.iterator(); it.hasNext();) {
			LunarMonth lm = (LunarMonth) it.next();
			// With leap true only leap months match; with leap false a leap month comes right
			// after the regular month of its number, so the regular one is found first.
			if (leap && !lm.isLeap)
				continue; // 是否要检查闰月
			if (lm.month == month) {
				// Day 1 maps to the month's starting Julian day, day 2 to one day later; null is
				// returned when no month matches.
				double jd = lm.julianDay + day - 1;
				DateTime dt = DateConverter.fromJulianDay(jd);
				ymd = new int[] { dt.year, dt.month, dt.day };
				break;
			}
		}
		return ymd;
	}

	/**
	 * 阳历转阴历
	 * 
	 * @return Object[]{year, month, day, leap, monthIndex, months}，其中monthIndex为day所在月在months里面的索引，leap为1表示闰月
	 */
	public static Object[] solarToLunar(int year, int month, int day) {
		double jd = DateConverter.solarToJulianDay(year, month, day + 0.5d);
		List months = getLunarMonths(year);
		if (jd < ((LunarMonth)months.get(0)).julianDay) {
			// 早于本年正月的起始日时取上一年
			months = getLunarMonths(--year);
		} else if (jd > ((LunarMonth) months.get(months.size() - 1)).julianDay + ((LunarMonth) months.get(months.size() - 1)).days) {
			// 晚于本年最后一个月的起始日时取下一年
			months = getLunarMonths(++year);
		}

		int lunarDay = 0;
		int lunarMonth = 0;
		int isLeap = 0;
		int monthIndex = 0;
		int index = -1;
		for (Iterator it = months.iterator(); it.hasNext();) {
			LunarMonth lm = (LunarMonth) it.next();
			monthIndex = ++index;
			double startJD = lm.julianDay;
			if (monthIndex + 1 == months.size()) {
				// The last month has no next start to compare, so it takes any remaining date; jd
				// 4.5 days after its start gives floor(4.5)+1 = day 5.
				lunarDay = MathUtils.floorToInt(jd - startJD) + 1;
				lunarMonth = lm.month;
				isLeap = lm.isLeap ? 1 : 0;
				break;
			}
			double endJD = ((LunarMonth) months.get(monthIndex + 1)).julianDay;
			if (jd >= startJD && jd <= endJD) {
				lunarDay = MathUtils.floorToInt(jd - startJD) + 1;
				lunarMonth = lm.month;
				isLeap = lm.isLeap ? 1 : 0;
				break;
			}
		}
		// year reflects any step to the previous or next year, and monthIndex is a position in the
		// returned months list for that year.
		return new Object[] { year, lunarMonth, lunarDay, isLeap, monthIndex, months };
	}

	/**
	 * 取公历年对应的农历月列表（从正月开始），结果会缓存
	 */
	public static List getLunarMonths(int solarYear) {
		List months = (List) monthCache.get(solarYear);
		if (months == null) {
			months = new ArrayList(14);
			
			boolean started = false;
			int monthNum = 0;
			boolean foundSpring = false;
			LunarYearData ldata = LunarYearProvider.getYearData(solarYear);
			for (int i = 0; i < 14; i++) {
				boolean isLeap = ldata.leapMonth != 0 && i == ldata.leapMonth;
				String monthName = ldata.monthNames[i];
				// Entries before the first one that StringUtils.contains matches with 正 are
				// skipped, and that entry becomes month 1.
				if (!started) {
					// 到春节开始读
					if (!StringUtils.contains("正", monthName))
						continue;
					started = true;
					monthNum = 1;
				} else {
					// A second non-leap 正 starts the following lunar year, so the list ends there.
					if (!isLeap && StringUtils.contains("正", monthName)) {
						foundSpring = true;
						break;
					}
					monthNum += 1;
				}

				String leapPrefix = isLeap ? LunarText.leapPrefix : "";
				// A leap month keeps the previous number: after 二 as 2, the leap entry is 3 - 1 =
				// 2 and the next month is 3.
				if (isLeap)
					monthNum -= 1;
				String displayName = leapPrefix + monthName + "月"
						+ (ldata.dayCounts[i] > 29 ? "大" : "小");
				LunarMonth lm = new LunarMonth();
				lm.isLeap = isLeap;
				lm.month = monthNum;
				lm.days = ldata.dayCounts[i];
				// 加上J2000起点的儒略日
				lm.julianDay = ldata.julianDays[i] + 2451545.0d;
				lm.label = displayName;
				months.add(lm);
			}

			// 处理到下一年年初为止都没有找到正月的情况
			if (!foundSpring) {
				boolean isLeap;
				String monthName;
				// The last raw offset of this year; next year's entries starting before it repeat
				// months already added and are skipped.
				double prevEndJD = ldata.julianDays[ldata.julianDays.length - 1];
				ldata = LunarYearProvider.getYearData(solarYear+1);
				for (int i = 0; i < 14; i++) {
					monthName = ldata.monthNames[i];
					if (ldata.julianDays[i] < prevEndJD)
						continue;
					if ("正"==(monthName))
						break;
					monthNum += 1;
					isLeap = ldata.leapMonth != 0 && i == ldata.leapMonth;
					if (isLeap)
						monthNum -= 1;
					String leapPrefix = isLeap ? LunarText.leapPrefix : "";
					String displayName = leapPrefix + monthName + "月"
							+ (ldata.dayCounts[i] > 29 ? "大" : "小");
					LunarMonth lm = new LunarMonth();
					lm.isLeap = isLeap;
					lm.month = monthNum;
					lm.days = ldata.dayCounts[i];
					lm.julianDay = ldata.julianDays[i] + 2451545.0d;
					lm.label = displayName;
					months.add(lm);
				}
			}
			// Later calls return this same list object, so callers must not change it.
			monthCache.put(solarYear, months);
		}
		return months;
	}

}
