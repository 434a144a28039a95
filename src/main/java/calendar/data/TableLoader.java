/*
 * Keeps loaded text as an array of lines; String.split drops trailing empty lines.
 */
package calendar.data;

/**
 * 纪年表，由 CalendarData 从 raw/jnb 载入，每行一条
 */
public class TableLoader {
    public static String[] rows;

    public static void load(String text) {
        rows = text.split("\n");
    }
}
