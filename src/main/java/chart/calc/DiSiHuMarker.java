package chart.calc;

import app.divination.data.PalaceNumberTable;
import app.divination.data.PalaceTables;
import app.divination.model.Chart;
import app.divination.model.LiuRenCell;

/**
 * Marks palaces whose jianXingIndex is 1, 4, 7 or 10.
 */
public class DiSiHuMarker {

    /**
     * Sets isDiSiHu on each palace and joins the first character of each marked palace's name in
     * slot order, separated by spaces. The result is empty when no palace matches.
     */
    public static void mark(Chart chart) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            LiuRenCell p = chart.liuRenCells[i];
            int jianXing = p.jianXingIndex;
            p.isDiSiHu = jianXing == 1 || jianXing == 4 || jianXing == 7 || jianXing == 10;

            if (p.isDiSiHu) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }

                int seq = PalaceNumberTable.palaceNumbers[i];
                seq = PalaceTables.inversePalaceOrder[seq];
                String code = PalaceTables.palaceNames[seq];

                sb.append(code.charAt(0));
            }
        }

        chart.diSiHu = sb.toString();
    }
}
