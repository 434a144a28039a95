package nayin;

/**
 * 六十甲子纳音名，由 CalendarData 载入
 */
public class JiaziNayin {
    public static String[] names;
}
