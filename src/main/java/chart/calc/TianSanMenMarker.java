package chart.calc;

import app.divination.data.PalaceNumberTable;
import app.divination.data.PalaceTables;
import app.divination.model.Chart;
import app.divination.model.LiuRenCell;

public class TianSanMenMarker {

    /**
     * yueJiangIndex is the month-general branch that fillPillars assigned. 2, 4 and 8 set isTianSanMen,
     * and their first name characters are joined with spaces. The result is empty when none match.
     */
    public static void mark(Chart chart) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < 12; i++) {
            LiuRenCell p = chart.liuRenCells[i];
            int yueJiang = p.yueJiangIndex;
            p.isTianSanMen = yueJiang == 2 || yueJiang == 4 || yueJiang == 8;

            if (p.isTianSanMen) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }

                int seq = PalaceNumberTable.palaceNumbers[i];
                seq = PalaceTables.inversePalaceOrder[seq];
                String code = PalaceTables.palaceNames[seq];

                sb.append(code.charAt(0));
            }
        }

        chart.tianSanMen = sb.toString();
    }
}
