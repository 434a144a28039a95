package app.divination.data;

import app.util.AppHelper;
import app.util.PrefsStore;
import app.divination.model.Chart;

/**
 * 九星工具类 (Nine Stars Placement)
 */
public class StarCalc {

    /** Short names: 蓬/任/冲/辅/英/芮/柱/心/禽 */
    public static String[] starNames = {};

    /** Full titles: 天蓬/天任/天冲/天辅/天英/天芮/天柱/天心/天禽 */
    public static String[] starTitles = {};

    /** Place stars around the palaces, starting at the hourNumber palace.
     *  The first star is mainPalace's; when mainNumber is 5 it is 芮,
     *  or 禽 if that preference is set. */
    public static void placeStars(Chart c) {
        int palIdx = c.shiGanPalace;
        if (palIdx == 5) palIdx = 2;
        int startPalIdx = PalaceTables.inversePalaceOrder[palIdx];

        // When mainNumber is 5, mainPalace is 8, past the eight ring stars, so 芮 (5) stands in.
        boolean isChangeable = c.xunShouPalace == 5;
        int startIdx = isChangeable ? 5 : c.zhiFuIndex;
        // The preference is read again on every call.
        boolean showOPtion = PrefsStore.isShowTianqinStar(AppHelper.context);

        for (int i = 0; i < 8; i++) {
            int pal = PalaceTables.palaceOrder[startPalIdx];
            // startIdx visits each of 0..7 once, so only the first palace can receive 禽.
            if (startIdx == 5 && isChangeable && showOPtion) {
                c.palaces[pal].starIndex = 8; // 天禽
            } else {
                c.palaces[pal].starIndex = startIdx;
            }
            // starNames has nine entries, so index 8 resolves. The center cell is never given a
            // star here.
            c.palaces[pal].star = starNames[c.palaces[pal].starIndex];

            startPalIdx++;
            if (startPalIdx == 8) startPalIdx = 0;

            startIdx++;
            if (startIdx == 8) startIdx = 0;
        }
    }

    /** Initialize Chinese star name tables. */
    public static void initStarTables(boolean simplified) {
        starNames = simplified
                ? new String[]{"蓬","任","冲","辅","英","芮","柱","心","禽"}
                : new String[]{"蓬","任","沖","輔","英","芮","柱","心","禽"};

        starTitles = simplified
                ? new String[]{"天蓬星","天任星","天冲星","天辅星","天英星","天芮星","天柱星","天心星","天禽星"}
                : new String[]{"天蓬星","天任星","天沖星","天輔星","天英星","天芮星","天柱星","天心星","天禽星"};
    }

    /** Check if 天蓬 is at palace 9. */
    public static void updatePalace9StarFlag(Chart c) {
        c.fanJiuXing = c.palaces[9].starIndex == 0;
    }

    /** Check if 天蓬 is at palace 1. */
    public static void updatePalace1StarFlag(Chart c) {
        c.fuJiuXing = c.palaces[1].starIndex == 0;
    }
}
