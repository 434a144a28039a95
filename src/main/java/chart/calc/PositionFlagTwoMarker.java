package chart.calc;

import app.divination.data.PalaceNumberTable;
import app.divination.data.PalaceTables;
import app.divination.model.Chart;
import app.divination.model.PersonInfo;

public class PositionFlagTwoMarker {

    /**
     * Reads position, so computeNoble must already have run. Palaces at position 3, 8 or 10 become
     * locked, and their first name characters are joined with spaces.
     */
    public static void mark(Chart chart) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < 12; i++) {
            PersonInfo p = chart.palaceInfos[i];
            int level = p.position;
            p.locked = level == 3 || level == 8 || level == 10;

            if (p.locked) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }

                // p.index equals i here, because fillPillars gives each palace its own slot as its
                // index.
                int seq = PalaceNumberTable.palaceNumbers[p.index];
                seq = PalaceTables.inversePalaceOrder[seq];
                String code = PalaceTables.palaceNames[seq];

                sb.append(code.charAt(0));
            }
        }

        chart.diSiMen = sb.toString();
    }

}
