/*
 * Builds, from a six-field solar date-time, a lunar field array looked up through CalendarHelper
 * and a year adjusted against a term boundary from ChartBuilder. It then formats the solar and
 * lunar dates into one display line. The constructor fills every derived field, so toDisplayString
 * depends on it having run first.
 */
package app.divination.model;

import app.almanac.chart.ChartBuilder;

import calendar.lunar.CalendarHelper;
import calendar.lunar.ChineseStrings;
import calendar.lunar.DateConverter;
import calendar.lunar.model.DayVo;

import text.LunarText;

public class CalendarDate {
	
	public int[] solarFields;
	public int adjustedYear;
	public int[] lunarFields;
	
	public boolean ignoreSolarTerm = true;
	
	public String name = "";
	public int gender = 0;
	public int trueSunTime = 0;
	public double longitude = 116.4;
	public double latitude = 39.9;
	public String zodiacText = "";
	public String termText = "";
	
	/**
	 * The array is kept as given, not copied, in the order year, month, day, hour, minute, second,
	 * so later changes to the caller's array show up here too.
	 */
	public CalendarDate(int[] solarFields){
		this.solarFields = solarFields;
		DayVo ld = CalendarHelper.getYearInfo(this.solarFields[0], this.solarFields[1]).getDay(this.solarFields[2]);
		
		int year = this.solarFields[0]; // 可能为负值。
		int adjYear = year - 2000;
		double ts1 = ChartBuilder.julianDayOfTerm(adjYear, 0);
		double ts2 = DateConverter.julianDay(this.solarFields[0], this.solarFields[1],
			this.solarFields[2], this.solarFields[3], this.solarFields[4], this.solarFields[5]);
		// A moment before the Julian day of term 0 for its year counts toward the previous year:
		// for 2024, adjYear is 24, drops to 23, and adjustedYear becomes 2023.
		if (ts2 < ts1) {
			adjYear--;
		}
		this.adjustedYear = adjYear + 2000;
		
		int[] sd = this.solarFields;// 年月日时分秒
		// The layout is lunar year, lunar month, lunar day, solar hour, minute and second, leap
		// flag as 1 or 0, and month length; toDisplayString reads indexes 1, 2 and 6.
		this.lunarFields = new int[]{ld.lunarYear, ld.lunarMonth, ld.lunarDay,
			sd[3], sd[4], sd[5], ld.leapMonth?1:0, ld.monthLength};
	}
	
	public String toDisplayString(){
		StringBuilder sb = new StringBuilder();
		
		int year = solarFields[0];
		// Year 0 and earlier print as 公元前 followed by 1 - year, so 0 shows as 公元前1 and -1 as 公元前2.
		if (year <= 0) {
			sb.append("公元前").append(1 - year);
		} else {
			sb.append(year);
		}
		sb.append("-").append(String.format("%02d-%02d", solarFields[1], solarFields[2])).append("(");
		
		// Lunar month and day are 1-based, hence the -1 when indexing the name tables.
		String s = ChineseStrings.monthNames[lunarFields[1] - 1];
		if (lunarFields[6] == 1) {
			s = LunarText.leapPrefix + s;
		}
		sb.append(s).append("月");
		s = ChineseStrings.dayNames[lunarFields[2] - 1];
		sb.append(s).append(")");
		
		String ss = String.format(" %02d:%02d:%02d", solarFields[3], solarFields[4], solarFields[5]);
		sb.append(ss);
		
		return sb.toString();
	}
}
