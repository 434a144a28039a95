/*
 * Serializable holder for one entered moment, read as solar or lunar according to isSolar,
 * together with the person's and place's details and sync metadata; KeLiRepository copies it to
 * and from JSON. toFieldArray turns a lunar entry into solar fields through LunarCalendar, so
 * callers get solar year, month and day followed by the unchanged time. toDisplayString formats
 * either calendar and shows years below 1 with a BCE prefix.
 */
package app.divination.model;

import android.content.Context;
import android.content.res.Resources;

import app.divination.R;

import app.util.Localizer;
import app.util.LunarCalendar;
import app.util.AppHelper;

import calendar.lunar.ChineseStrings;

import text.LunarText;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class CalendarDateTime implements Serializable {
	
	public String id;
	
	public String name;
	public int gender;
	
	public boolean isSolar;
	public boolean isLeapMonth;
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	
	public int chartType;
	public double longitude = 116.4;
	public double latitude = 39.9;
	public String homePlace;
	public String memo;
	/**
	 * -1 is the default here, while KeLiRepository.loadDraft sets 0 when the stored record has no
	 * "type" key.
	 */
	public int type = -1;
	public String typeName;
	
	public String remark;
	
	public long timestamp;
	public boolean syncTag;
	
	public String toDisplayString(Context context){
		Resources rs = context.getResources();
		StringBuilder sb = new StringBuilder();
		
		// sign 1 marks years below 1, which print as 公元前 followed by 1 - year, e.g. year -5 shows
		// as 公元前6.
		int sign = 0;
		int y = year;
		if (year < 1) {
			sign = 1;
			y = 1 - year;
		}
		
		if (isSolar) {
			sb.append(rs.getString(R.string.gong_li));
			if (sign == 1) {
				sb.append("公元前");
			}
			sb.append(y);
			sb.append("-");
			sb.append(String.format("%02d-%02d", month, day));
			sb.append(" ");
		} else {
			sb.append(rs.getString(R.string.nong_li));
			if (sign == 1) {
				sb.append("公元前");
			}
			sb.append(y);
			sb.append("年");
			// The leap marker applies only to lunar dates; month and day are 1-based indexes into
			// the name tables.
			if (!isSolar && isLeapMonth) {
				sb.append("闰");
			}
			sb.append(LunarText.monthNames[month - 1]);
			sb.append("月");
			sb.append(ChineseStrings.dayNames[day - 1]);
			sb.append(" ");
		}
		
		sb.append(String.format("%02d:%02d:%02d", hour, minute, second));
		
		return sb.toString();
	}
	
	/**
	 * Sets the draft to the given moment as a solar, non-leap date; null means the current time.
	 * Memo and remark are cleared, while id, name and the other fields are kept.
	 */
	public void reset(Date calendarValue){
		isSolar = true;
		isLeapMonth = false;
		setDateTime(calendarValue);
		memo = null;
		remark = null;
	}
	public int[] toSolarDate(){
		return LunarCalendar.lunarToSolar(year, month, day, isLeapMonth);
	}
	/**
	 * With null, the Calendar keeps the current time from getInstance; the month is shifted from
	 * Calendar's 0-based value to 1-12.
	 */
	public void setDateTime(Date javaDate){
		Calendar d = Calendar.getInstance();
		if (javaDate != null) {
			d.setTime(javaDate);
		}
		year = d.get(Calendar.YEAR);
		month = d.get(Calendar.MONTH) + 1;
		day = d.get(Calendar.DATE);
		hour = d.get(Calendar.HOUR_OF_DAY);
		minute = d.get(Calendar.MINUTE);
		second = d.get(Calendar.SECOND);
	}
	/**
	 * Returns six ints: solar year, month and day, then hour, minute and second. A lunar entry is
	 * converted first, and its time fields pass through unchanged.
	 */
	public int[] toFieldArray(){
		int[] fs;
		if (isSolar) {
			fs = new int[]{year, month, day, hour, minute, second};
		} else {
			int[] fs2 = toSolarDate();
			fs = new int[]{fs2[0], fs2[1], fs2[2], hour, minute, second};
		}
		return fs;
	}
	/**
	 * Produces the place, or a translated placeholder when blank, followed by "(经:lon 纬:lat)",
	 * with both labels passed through Localizer.
	 */
	public String getLocationText(){
		StringBuilder sb = new StringBuilder();
		if (AppHelper.isNonBlank(homePlace)) {
			sb.append(homePlace);
		} else {
			sb.append(Localizer.translate("未输入"));
		}
		sb.append("(");
		sb.append(Localizer.translate("经") + ":").append(longitude);
		sb.append(" " + Localizer.translate("纬") + ":").append(latitude);
		sb.append(")");
		return sb.toString();
	}
}
