/*
 * Places the eight spirits on a chart and holds their name, element and direction tables, which
 * all share one spirit index. initSpiritTables must run first, because spiritNames starts empty
 * and placeSpirits reads it. placeSpirits then walks the eight ring palaces once, starting from
 * the chart's shiGanPalace, and writes each palace's shenIndex and short name.
 */
package app.divination.data;

import app.divination.model.Chart;

/**
 * 八神工具类 (Utilities for the 八神 / Eight Spirits)
 */
public class SpiritUtil {

    /** Eight 神 short names: 符/蛇/阴/六/白/玄/地/天 */
    public static String[] spiritNames = {};

    /** Full 神 titles: 值符/螣蛇/太阴/六合/白虎/玄武/九地/九天 */
    public static String[] spiritTitles = {};

    /** Wu-Xing 属性 per 神 */
    public static final String[] elements = {"木(土)","火","金","木","金","水","土","金"};

    /** Direction labels per 神 */
    public static final String[] directions = {"东方(中央)","南方","西方","东方","西方","北方","西南","西北"};

    /**
     * Place 八神 around the palaces, starting with 值符 at the hourNumber palace.
     */
    public static void placeSpirits(Chart c) {
        int palIdx = c.shiGanPalace;
        // Palace 5 is not on the eight-palace ring, so 值符 starts from palace 2 instead.
        if (palIdx == 5) palIdx = 2;
        // Turns the palace number into a ring position, so the loop can step and wrap by position;
        // palaceOrder maps each position back to a palace number.
        int startPalIdx = PalaceTables.inversePalaceOrder[palIdx];
        int spirit = 0; // 值符

        for (int i = 0; i < 8; i++) {
            int pal = PalaceTables.palaceOrder[startPalIdx];
            c.palaces[pal].shenIndex = spirit;
            c.palaces[pal].god = spiritNames[spirit];

            startPalIdx++;
            if (startPalIdx == 8) startPalIdx = 0;

            // The palaces are always walked in ring order. Only the spirit order reverses when not
            // forward, wrapping within 0..7.
            if (c.yangDun) {
                // Example: when not forward, the ring palaces after 值符 get spirits 7 and then 6,
                // that is 天 and then 地.
                spirit++;
                if (spirit == 8) spirit = 0;
            } else {
                spirit--;
                if (spirit == -1) spirit = 7;
            }
        }
    }

    /** Initialize Chinese 神 name strings. */
    public static void initSpiritTables(boolean simplified) {
        // elements and directions are indexed by the same spirit index as these names.
        spiritNames = simplified
                ? new String[]{"符","蛇","阴","六","白","玄","地","天"}
                : new String[]{"符","蛇","陰","六","白","玄","地","天"};

        // Titles share the index of spiritNames; the simplified and traditional forms differ only
        // in 阴 and 陰.
        spiritTitles = simplified
                ? new String[]{"值符","螣蛇","太阴","六合","白虎","玄武","九地","九天"}
                : new String[]{"值符","螣蛇","太陰","六合","白虎","玄武","九地","九天"};
    }
}
