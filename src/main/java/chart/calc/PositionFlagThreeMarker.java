package chart.calc;

import app.divination.data.PalaceNumberTable;
import app.divination.data.PalaceTables;
import app.divination.model.Chart;
import app.divination.model.PersonInfo;

public class PositionFlagThreeMarker {

    /**
     * level is the month-general branch that fillPillars assigned. Levels 2, 4 and 8 set enabled,
     * and their first name characters are joined with spaces. The result is empty when none match.
     */
    public static void mark(Chart chart) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < 12; i++) {
            PersonInfo p = chart.palaceInfos[i];
            int level = p.level;
            p.enabled = level == 2 || level == 4 || level == 8;

            if (p.enabled) {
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
