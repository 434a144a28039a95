package app.divination.data;

import app.divination.model.Chart;

/**
 * 地支标记 (Branch Palace Flag)
 */
public class PalaceMarker {

    /** Mark the palaces of the branches in the selected pillar's xunKong. */
    public static void markPalaces(Chart c) {
        // palaceOrder includes 5, so all nine cells are cleared.
        for (int p : PalaceTables.palaceOrder) {
            c.palaces[p].isVoid = false;
        }
        char[] branches = (c.isKe ? c.pillars[4] : c.pillars[3]).xunKong.toCharArray();
        for (char br : branches) {
            // Every xunKong character must be a branch key, otherwise unboxing null throws.
            int p = (int) PalaceTables.branchNumbers.get(br);
            c.palaces[p].isVoid = true;
        }
    }
}
