package huangli;

/**
 * 黄历换算的结果文字，由 CalendarData 载入
 */
public class HuangLiUtil {
    public static String[] calConvResults;
}
