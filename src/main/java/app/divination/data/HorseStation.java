package app.divination.data;

import app.divination.model.Chart;
import app.divination.model.Pillar;

/**
 * 驿马工具类 (Horse Station)
 */
public class HorseStation {

    /** Branch triples and the branch their horse sits at. */
    public static final String[] horsePairs = {
            "申子辰马在寅","寅午戌马在申","巳酉丑马在亥","亥卯未马在巳"
    };

    /**
     * Mark the palace of the horse for the selected pillar's branch.
     */
    public static void markHorseStations(Chart c) {
        for (int p : PalaceTables.palaceOrder) {
            c.palaces[p].hasMaXing = false;
        }
        Pillar pillar = c.pillars[c.isKe ? 4 : 3];
        // Each branch sits in exactly one triple. If none matches, no palace is marked and
        // horseStem keeps its previous value.
        for (String entry : horsePairs) {
            int p = entry.indexOf(pillar.branch);
            // Index 3 is 马, so p < 4 matches only the leading triple, not the trailing horse
            // branch.
            if (p != -1 && p < 4) {
                char ch = entry.charAt(entry.length() - 1);
                c.maXing = String.valueOf(ch);
                c.palaces[(int) PalaceTables.branchNumbers.get(ch)].hasMaXing = true;
                return;
            }
        }
    }
}
