/*
 * Mutable static tables that all start null. Nothing here fills them, so a read made before they
 * are loaded yields null.
 */
package huangli;

/**
 * 黄历用表，由 CalendarData 载入
 */
public class HuangLi {
    public static String[] animalIdx2;
    public static String[] sfw;
    public static String suisaTag;
    public static String[] sukuyou;
    public static String[] sukuyou2;
    public static String[] sukuyou4;
    public static String[] dayglk;
    public static String[] moonNames;
    public static String[] gan2;
    public static String[] zhi2;
    public static String[] pzbjZhi;
    public static String[] rokuyou;
    public static String[] gan4;
    public static String[] gong9Directions;
}
