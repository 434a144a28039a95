package calendar.lunar;

/**
 * 节日表，由 CalendarData 载入
 */
public class FestivalData {
    /** 按第几个星期几定的节日 */
    public static String[] wFtv = {};
    /** 十二个月的公历节日 */
    public static String[][] sFtv = new String[12][0];
}
