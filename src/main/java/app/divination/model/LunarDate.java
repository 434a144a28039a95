/*
 * Mutable record pairing a solar DateTime with a lunar year, month, day and leap flag.
 */
package app.divination.model;

import calendar.lunar.model.DateTime;

public class LunarDate {
	public DateTime solarDate;
	public int year;
	public int month;
	public int day;
	public boolean isLeapMonth;
	
	public LunarDate(){
	}
}
