/*
 * Plain record that DateConverter.fromJulianDay fills.
 */
package calendar.lunar.model;

/**
 * 儒略日换算出的日期时间，秒保留小数
 */
public class DateTime {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public double second;
}
