/*
 * Static tables; the three arrays of arrays start with 12 or 24 null rows, one per month or solar
 * term, and the other fields start null.
 */
package huangli;

/**
 * 黄历用表，由 CalendarData 载入
 */
public class HuangLiConst {
    public static String[] kyuuseiName3;
    public static String[] sukuyou3;
    public static String[] jcryjList;
    public static String[] kyuuseiName;
    public static String[] kyuuseiName2;
    /** 十二个月的值日星神 */
    public static String[][] zrxNames = new String[12][];
    /** 十二个月的建除十二神 */
    public static String[][] jcNames = new String[12][];
    /** 二十四节气的七十二候 */
    public static String[][] hou72 = new String[24][];
    public static String[] taisui;
}
