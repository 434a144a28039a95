package chart.calc;

import common.text.ChineseStrings;

import app.divination.model.Chart;

public class NoblemanCalculator {

    /**
     * The ruling palace is (hour branch + start palace + 4) mod 12. For example, branch 3 and
     * start 10 give 5.
     */
    public static void calculate(Chart chart) {
        int seq = chart.hourBranch + 4;
        int pos = chart.yang ? chart.yangStart : chart.yinStart;
        seq = seq + pos;
        seq = seq % 12;

        chart.rulingPalace = seq;
        chart.rulingBranch = ChineseStrings.branchNames[seq];
        chart.palaces[chart.rulingPalace].hidden = true;
    }

}
