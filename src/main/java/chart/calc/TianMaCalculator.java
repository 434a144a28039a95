/*
 * Derives the tianMa branch from the month general index and the active branch, then flags that
 * palace.
 */
package chart.calc;

import calendar.lunar.ChineseStrings;

import app.divination.model.Chart;

public class TianMaCalculator {

    public static void calculate(Chart chart) {
        int seq = chart.generalIndex + 4;
        int pos = chart.isKe ? chart.minuteBranch : chart.hourBranch;
        seq = seq + pos;
        // For example, generalIndex 6 and branch 5 give 15 % 12 = 3.
        seq = seq % 12;

        chart.rulingPalace = seq;
        chart.tianMa = ChineseStrings.branchNames[seq];
        chart.liuRenCells[chart.rulingPalace].isTianMa = true;
    }

}
