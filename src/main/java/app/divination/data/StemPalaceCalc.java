package app.divination.data;

import calendar.data.ChineseStrings;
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
    public static void computeHourPalace(Chart c) {
        // pillarRow is 0..5 and startPalace 1..9, so one wrap suffices. E.g. startPalace 8, row 3,
        // forward: 11 gives mainNumber 2 and mainPalace 5.
        int h = c.forward ? c.startPalace + c.pillarRow : c.startPalace - c.pillarRow;
        h = h < 0 ? h + 9 : h % 9;
        c.mainNumber = (h == 0) ? 9 : h;
        // mainNumber 5 gives mainPalace 8, the center, which placeDoors and placeStars remap.
        c.mainPalace = PalaceTables.inversePalaceOrder[c.mainNumber];
    }

    /**
     * hourNumber: for stem 甲 the mainNumber, otherwise the stem's place in the
     * 戊己庚辛壬癸丁丙乙 sequence counted from startPalace.
     */
    public static void computeStemPalace(Chart c) {
        int stemIdx = c.useAltPillar ? c.altStemIndex : c.stemIndex;
        if (stemIdx == 0) { // 甲
            c.hourNumber = c.mainNumber;
        } else {
            // 甲 is absent from this sequence, hence its own branch. idx 0..8 follows the order
            // fillStemStrings lays stems, so hourNumber is the palace holding this stem.
            int idx = "戊己庚辛壬癸丁丙乙".indexOf(ChineseStrings.stems[stemIdx]);
            int h = c.forward ? idx + c.startPalace : c.startPalace - idx;
            h = h < 0 ? h + 9 : h % 9;
            c.hourNumber = (h == 0) ? 9 : h;
        }
    }

    /**
     * Lay 戊己庚辛壬癸丁丙乙 over the palaces from startPalace on.
     */
    public static void fillStemStrings(Chart c) {
        int palIdx = c.startPalace;
        // Nine stems fill all nine palaces, center included, once each.
        for (char ch : "戊己庚辛壬癸丁丙乙".toCharArray()) {
            c.cells[palIdx].stem = String.valueOf(ch);
            if (c.forward) {
                palIdx++;
                if (palIdx > 9) palIdx = 1;
            } else {
                palIdx--;
                if (palIdx == 0) palIdx = 9;
            }
        }
        // palace 2 also carries the stem of the center palace 5
        c.cells[2].stem = c.cells[2].stem + c.cells[5].stem;
    }

    /** Check if stem equals alt stem at palace 1. */
    public static void checkStemSamePalace(Chart c) {
        PalaceCell cell = c.cells[1];
        c.stemMatchesAlt1 = cell.stem.equals(cell.altStem);
    }

    /** Check if the stems at palaces 1 and 9 match each other's alt stem. */
    public static void checkStemPairPalace(Chart c) {
        PalaceCell p1 = c.cells[1];
        PalaceCell p9 = c.cells[9];
        c.stemPairsAt1and9 = p1.stem.equals(p9.altStem) || p1.altStem.equals(p9.stem);
    }
}
