package app.divination.data;

import calendar.lunar.ChineseStrings;
import app.divination.model.Chart;
import app.divination.model.PalaceCell;

/**
 * 旬首推算 (旬 lookup) and stem-in-palace checks.
 */
public class PillarCalc {

    /** The six 旬, ten 干支 each, each starting with its 甲 head. */
    public static final String[] pillarTable = {
            "甲子乙丑丙寅丁卯戊辰己巳庚午辛未壬申癸酉",
            "甲戌乙亥丙子丁丑戊寅己卯庚辰辛巳壬午癸未",
            "甲申乙酉丙戌丁亥戊子己丑庚寅辛卯壬辰癸巳",
            "甲午乙未丙申丁酉戊戌己亥庚子辛丑壬寅癸卯",
            "甲辰乙巳丙午丁未戊申己酉庚戌辛亥壬子癸丑",
            "甲寅乙卯丙辰丁巳戊午己未庚申辛酉壬戌癸亥"
    };

    /** Stems listed with the palace they fall in. */
    public static String[] pillarTitles;

    /** Stem groups, each with a palace name. */
    public static final String[] stemCycle = {
            "乙丙戊乾",
            "癸甲坤",
            "丁庚己艮",
            "巽壬辛"
    };

    /** Find the 旬 of the selected pillar and set pillarName and pillarRow.
     */
    public static void computePillarNames(Chart c) {
        int idx = c.isKe ? c.minuteStem : c.hourStem;
        char stem = ChineseStrings.stems[idx];
        int ji = c.isKe ? c.minuteBranch : c.hourBranch;
        char branch = ChineseStrings.branches[ji];

        // Stems sit at even and branches at odd offsets, so this key only matches an aligned pair.
        // A pair of mismatched parity, like 甲丑, is in no row and leaves pillarName and pillarRow
        // unchanged.
        String key = new StringBuilder().append(stem).append(branch).toString();
        int rowIdx = -1;
        for (String row : pillarTable) {
            // rowIdx is incremented before the test, so it equals the row being checked.
            rowIdx++;
            if (row.contains(key)) {
                // This is the 甲 head plus the row's stem from 戊己庚辛壬癸. E.g. 丙寅 in row 0 gives
                // "甲子戊", and 庚辰 in row 1 gives "甲戌己".
                c.xunShou = new StringBuilder().append(row.substring(0, 2)).append("戊己庚辛壬癸丁丙乙".charAt(rowIdx)).toString();
                c.pillarRow = rowIdx;
                break;
            }
        }
    }

    /** Initialize the stem-in-palace strings. */
    public static void initPillarTitles(boolean simplified) {
        // Each entry reads stem 落 palace. The flag updates search for "stem落" plus the first
        // character of a palace name. That character differs between forms, so palaceNames must
        // use the same simplified flag.
        pillarTitles = simplified
                ? new String[]{"甲子戊落震三宫","甲戌己落坤二宫","甲申庚落艮八宫；甲午辛落离九宫",
                "甲辰壬落巽四宫","甲寅癸落巽四宫"}
                : new String[]{"甲子戊落震三宮","甲戌己落坤二宮","甲申庚落艮八宮；甲午辛落離九宮",
                "甲辰壬落巽四宮","甲寅癸落巽四宮"};
    }

    /** Position of a 干支 within the given 旬 row.
     *  @return offset 0-9 */
    public static int findCycleIndex(int rowIdx, String doorChar) {
        // Each 干支 is two characters, so halving gives its offset: 丙寅 at char 4 gives 2. A 干支 not
        // in the row gives -1 / 2, which Java truncates to 0.
        return pillarTable[rowIdx].indexOf(doorChar) / 2;
    }

    /** Set the per-palace flags checked against pillarTitles. */
    public static void updateStemStates(Chart c) {
        updateTopStemFlags(c);
        updateMidStemFlags(c);
    }

    /** Set the per-palace flags checked against stemCycle. */
    public static void updateBranchStates(Chart c) {
        updateFirstFlags(c);
        updateSecondFlags(c);
    }

    /** stem flags per palace against pillarTitles. */
    private static void updateTopStemFlags(Chart c) {
        // Only the eight ring palaces are checked, and stem must be non-empty. A two-character
        // stem, as palace 2 has after fillStemStrings, also has its second character checked.
        for (int i = 0; i < 8; i++) {
            int p = PalaceTables.palaceOrder[i];
            PalaceCell cell = c.palaces[p];
            String stem = cell.earthStem;
            // E.g. stem 戊 at 震宫 gives "戊落震", which is found in "甲子戊落震三宫".
            String link = new StringBuilder().append(stem.charAt(0)).append("落").append(PalaceTables.palaceNames[i].substring(0, 1)).toString();
            cell.stemFallsHere = false;
            for (String t : pillarTitles) {
                if (t.contains(link)) { cell.stemFallsHere = true; break; }
            }
            cell.secondStemFallsHere = false;
            if (stem.length() == 2) {
                String link2 = new StringBuilder().append(stem.charAt(1)).append("落").append(PalaceTables.palaceNames[i].substring(0, 1)).toString();
                for (String t : pillarTitles) {
                    if (t.contains(link2)) { cell.secondStemFallsHere = true; break; }
                }
            }
        }
    }

    /** altStem flags per palace against pillarTitles. */
    private static void updateMidStemFlags(Chart c) {
        // This is the same test as updateTopStemFlags, applied to altStem, which must be set and
        // non-empty.
        for (int i = 0; i < 8; i++) {
            int p = PalaceTables.palaceOrder[i];
            PalaceCell cell = c.palaces[p];
            String stem = cell.heavenStem;
            String link = new StringBuilder().append(stem.charAt(0)).append("落").append(PalaceTables.palaceNames[i].substring(0, 1)).toString();
            cell.altStemFallsHere = false;
            for (String t : pillarTitles) {
                if (t.contains(link)) { cell.altStemFallsHere = true; break; }
            }
            cell.altSecondStemFallsHere = false;
            if (stem.length() == 2) {
                String link2 = new StringBuilder().append(stem.charAt(1)).append("落").append(PalaceTables.palaceNames[i].substring(0, 1)).toString();
                for (String t : pillarTitles) {
                    if (t.contains(link2)) { cell.altSecondStemFallsHere = true; break; }
                }
            }
        }
    }

    /** stem flags per palace against stemCycle. */
    private static void updateFirstFlags(Chart c) {
        for (int i = 0; i < 8; i++) {
            int p = PalaceTables.palaceOrder[i];
            PalaceCell cell = c.palaces[p];
            String st = cell.earthStem;
            String die = st.substring(0, 1);
            String line = PalaceTables.palaceNames[i].substring(0, 1);

            cell.stemPairHere = false;
            // A key matches when one entry holds both the stem and the palace's first character.
            // E.g. 乙 at 乾宫 matches "乙丙戊乾". The keys name only 乾坤艮巽, which are identical in both
            // forms.
            for (String key : stemCycle) {
                if (key.contains(die) && key.contains(line)) { cell.stemPairHere = true; break; }
            }
            cell.secondStemPairHere = false;
            if (st.length() == 2) {
                String details = st.substring(1, 2);
                for (String key : stemCycle) {
                    if (key.contains(details) && key.contains(line)) { cell.secondStemPairHere = true; break; }
                }
            }
        }
    }

    /** altStem flags per palace against stemCycle. */
    private static void updateSecondFlags(Chart c) {
        // This is the same test as updateFirstFlags, applied to altStem.
        for (int i = 0; i < 8; i++) {
            int p = PalaceTables.palaceOrder[i];
            PalaceCell cell = c.palaces[p];
            String altStem = cell.heavenStem;
            String die = altStem.substring(0, 1);
            String line = PalaceTables.palaceNames[i].substring(0, 1);

            cell.altStemPairHere = false;
            for (String key : stemCycle) {
                if (key.contains(die) && key.contains(line)) { cell.altStemPairHere = true; break; }
            }
            cell.altSecondStemPairHere = false;
            if (cell.heavenStem.length() == 2) {
                String details = cell.heavenStem.substring(1, 2);
                for (String key : stemCycle) {
                    if (key.contains(details) && key.contains(line)) { cell.altSecondStemPairHere = true; break; }
                }
            }
        }
    }
}
