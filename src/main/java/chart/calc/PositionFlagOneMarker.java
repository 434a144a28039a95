package chart.calc;

import app.divination.data.PalaceNumberTable;
import app.divination.data.PalaceTables;
import app.divination.model.Chart;
import app.divination.model.PersonInfo;

/**
 * Marks palaces whose count is 1, 4, 7 or 10.
 */
public class PositionFlagOneMarker {

    /**
     * Sets visible on each palace and joins the first character of each marked palace's name in
     * slot order, separated by spaces. The result is empty when no palace matches.
     */
    public static void mark(Chart chart) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            PersonInfo p = chart.palaceInfos[i];
            int count = p.count;
            p.visible = count == 1 || count == 4 || count == 7 || count == 10;

            if (p.visible) {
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
