package chart.calc;

import app.divination.data.PalaceNumberTable;
import app.divination.data.PalaceTables;
import app.divination.model.Chart;
import app.divination.model.LiuRenCell;

public class DiSiMenMarker {

    /**
     * Reads shenJiangIndex, so computeNoble must already have run. Palaces at index 3, 8 or 10 become
     * isDiSiMen, and their first name characters are joined with spaces.
     */
    public static void mark(Chart chart) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < 12; i++) {
            LiuRenCell p = chart.liuRenCells[i];
            int shenJiang = p.shenJiangIndex;
            p.isDiSiMen = shenJiang == 3 || shenJiang == 8 || shenJiang == 10;

            if (p.isDiSiMen) {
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
