package chart.calc;

import calendar.lunar.ChineseStrings;

import app.divination.model.Chart;
import app.divination.model.LiuRenCell;

public class PillarChart {

    public static final int[] monthCodes = new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
    public static String[] monthGenerals;
    public static String dayOfficers;

    /**
     * fillPillars creates the palaces and runs computeNoble, so the three indexes are all
     * set before any marker reads them. TianMaCalculator also needs the palaces to exist before
     * it sets isTianMa.
     */
    public static void calculateAll(Chart chart) {
        fillPillars(chart);
        TianSanMenMarker.mark(chart);

        DiSiHuMarker.mark(chart);
        TianMaCalculator.calculate(chart);

        DiSiMenMarker.mark(chart);
    }

    /**
     * Must run before calculateAll. fillPillars indexes monthGenerals and dayOfficers, and
     * computeNoble reads shortNames; all of these stay null until this runs.
     */
    public static void initTables(boolean simplified) {
        if (simplified) {
            /**
             * 简体描述
             */
            monthGenerals = new String[]{"亥登明正月将", "戌河魁二月将", "酉从魁三月将", "申传送四月将",
                    "未小吉五月将", "午胜光六月将", "巳太乙七月将", "辰天罡八月将",
                    "卯太冲九月将", "寅功曹十月将", "丑大吉十一月将", "子神后十二月将",};
            dayOfficers = "建除满平定执破危成收开闭";
        } else {
            /**
             * 繁体描述
             */
            monthGenerals = new String[]{"亥登明正月將", "戌河魁二月將", "酉從魁三月將", "申傳送四月將",
                    "未小吉五月將", "午勝光六月將", "巳太乙七月將", "辰天罡八月將",
                    "卯太沖九月將", "寅功曹十月將", "丑大吉十一月將", "子神後十二月將",};
            dayOfficers = "建除滿平定執破危成收開閉";
        }

        DayNobleCalculator.initNameTables(simplified);
    }

    private static void fillPillars(Chart chart) {
        LiuRenCell[] palaces = new LiuRenCell[12];
        chart.liuRenCells = palaces;

        // Each month general covers two solar terms, so currentTerm 13 gives general 6. currentTerm must stay
        // between 0 and 23.
        int hour = chart.currentTerm / 2;
        chart.generalIndex = hour;
        chart.yueJiang = monthGenerals[hour].substring(0, 3);

        for (int i = 0; i < palaces.length; i++) {
            LiuRenCell p = new LiuRenCell();
            p.index = i;
            p.branch = ChineseStrings.branchNames[i];
            palaces[i] = p;
        }

        // branch steps backwards while pos steps forwards, both wrapping at 12. Neighbouring
        // palaces therefore receive generals in descending branch order.
        int branch = hour;
        int pos = chart.isKe ? chart.minuteBranch : chart.hourBranch;
        for (int i = 0; i < 12; i++) {
            LiuRenCell p = palaces[pos];
            String general = monthGenerals[branch];

            p.monthCode = monthCodes[branch];
            p.yueJiangBranch = general.substring(0, 1);
            p.yueJiangIndex = branch;
            p.yueJiangName = general.substring(1, 3);

            /**
             * move backwards
             */
            --branch;
            if (branch == -1) {
                branch = 11;
            }

            /**
             * move forwards
             */
            ++pos;
            if (pos == 12) {
                pos = 0;
            }
        }

        pos = chart.isKe ? chart.minuteBranch : chart.hourBranch;
        for (int i = 0; i < 12; i++) {
            LiuRenCell p = palaces[pos];

            p.jianXingIndex = i;
            p.jianXing = String.valueOf(dayOfficers.charAt(i));

            ++pos;
            if (pos == 12) {
                pos = 0;
            }
        }

        // Must come after the first loop, because it matches palaces by the yueJiangBranch that loop
        // sets.
        DayNobleCalculator.computeNoble(chart);
    }

}
