package app.divination.data;

import calendar.lunar.ChineseStrings;
import app.divination.model.Chart;
import app.divination.model.PalaceCell;

/**
 * 干宫推算 (Stem & Palace Calculations)
 */
public class StemPalaceCalc {

    /**
     * mainNumber: startPalace moved by pillarRow, forward or backward over palaces 1..9;
     * mainPalace is its position in palaceOrder.
     */
    public static void computeXunShouPalace(Chart c) {
        // pillarRow is 0..5 and startPalace 1..9, so one wrap suffices. E.g. startPalace 8, row 3,
        // forward: 11 gives mainNumber 2 and mainPalace 5.
        int h = c.yangDun ? c.juNumber + c.pillarRow : c.juNumber - c.pillarRow;
        h = h < 0 ? h + 9 : h % 9;
        c.xunShouPalace = (h == 0) ? 9 : h;
        // mainNumber 5 gives mainPalace 8, the center, which placeDoors and placeStars remap.
        c.zhiFuIndex = PalaceTables.inversePalaceOrder[c.xunShouPalace];
    }

    /**
     * hourNumber: for stem 甲 the mainNumber, otherwise the stem's place in the
     * 戊己庚辛壬癸丁丙乙 sequence counted from startPalace.
     */
    public static void computeStemPalace(Chart c) {
        int stemIdx = c.isKe ? c.minuteStem : c.hourStem;
        if (stemIdx == 0) { // 甲
            c.shiGanPalace = c.xunShouPalace;
        } else {
            // 甲 is absent from this sequence, hence its own branch. idx 0..8 follows the order
            // fillStemStrings lays stems, so hourNumber is the palace holding this stem.
            int idx = "戊己庚辛壬癸丁丙乙".indexOf(ChineseStrings.stems[stemIdx]);
            int h = c.yangDun ? idx + c.juNumber : c.juNumber - idx;
            h = h < 0 ? h + 9 : h % 9;
            c.shiGanPalace = (h == 0) ? 9 : h;
        }
    }

    /**
     * Lay 戊己庚辛壬癸丁丙乙 over the palaces from startPalace on.
     */
    public static void fillStemStrings(Chart c) {
        int palIdx = c.juNumber;
        // Nine stems fill all nine palaces, center included, once each.
        for (char ch : "戊己庚辛壬癸丁丙乙".toCharArray()) {
            c.palaces[palIdx].earthStem = String.valueOf(ch);
            if (c.yangDun) {
                palIdx++;
                if (palIdx > 9) palIdx = 1;
            } else {
                palIdx--;
                if (palIdx == 0) palIdx = 9;
            }
        }
        // palace 2 also carries the stem of the center palace 5
        c.palaces[2].earthStem = c.palaces[2].earthStem + c.palaces[5].earthStem;
    }

    /** Check if stem equals alt stem at palace 1. */
    public static void checkStemSamePalace(Chart c) {
        PalaceCell cell = c.palaces[1];
        c.fuTianDi = cell.earthStem.equals(cell.heavenStem);
    }

    /** Check if the stems at palaces 1 and 9 match each other's alt stem. */
    public static void checkStemPairPalace(Chart c) {
        PalaceCell p1 = c.palaces[1];
        PalaceCell p9 = c.palaces[9];
        c.fanTianDi = p1.earthStem.equals(p9.heavenStem) || p1.heavenStem.equals(p9.earthStem);
    }
}
