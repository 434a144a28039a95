/*
 * Finds the day noble branch for a chart and lays the twelve generals around the palaces, starting
 * from it. computeNoble reads the day stem and the next pillar's branch, then picks the day or
 * night noble from a fixed table. It finds the palace whose yueJiangBranch equals that noble and
 * writes each palace's general from there, counting up or down. It needs chart.liuRenCells with
 * yueJiangBranch already set, and shortNames already filled by initNameTables.
 */
package chart.calc;

import app.divination.model.Chart;
import app.divination.model.LiuRenCell;

public class DayNobleCalculator {

    /**
     * One-character general names, indexed by shenJiangIndex. This is null until initNameTables
     * runs.
     */
    public static String[] shortNames;
    public static String[] fullNames;
    private static final String[] dayNobleTable = new String[]{"甲、戊、庚日昼贵丑，夜贵未", "乙、己日昼贵子，夜贵申",
            "丙、丁日昼贵亥，夜贵酉", "壬、癸日昼贵巳，夜贵卯", "辛日昼贵午，夜贵寅"};

    public static void computeNoble(Chart chart) {
        String dayNoble = null;
        String dayStem = chart.pillars[chart.isKe ? 3 : 2].stem;
        String branch = null;
        int pos;

        // Day mode applies when the pillar after the stem pillar has a branch among 辰 to 酉;
        // otherwise night mode applies.
        chart.isDayGui = "辰巳午未申酉".contains(chart.pillars[chart.isKe ? 4 : 3].branch);

        String keyword = chart.isDayGui ? "昼贵" : "夜贵";
        for (String s : dayNobleTable) {
            if (s.contains(dayStem)) {
                // The noble is the single character right after the keyword. For example, stem 乙
                // by day reads 子 from the second entry.
                int charPos = s.indexOf(keyword) + keyword.length();
                dayNoble = String.valueOf(s.charAt(charPos));
                break;
            }
        }
        chart.dayNoble = dayNoble;

        // palace holding the day noble; -1 if none matches
        pos = -1;
        for (LiuRenCell p : chart.liuRenCells) {
            if (p.yueJiangBranch.equals(dayNoble)) {
                branch = p.branch;
                pos = p.index;
                break;
            }
        }

        // When the noble sits in 亥 to 辰, the generals count forward: the noble palace gets 0 and
        // the next palace gets 1. Otherwise the next palace gets 11.
        chart.forwardNoble = "亥子丑寅卯辰".contains(branch);
        int general = 0;
        for (int i = 0; i < 12; i++) {
            LiuRenCell p = chart.liuRenCells[pos];
            p.shenJiangIndex = general;
            p.shenJiang = shortNames[general];

            ++pos;
            if (pos == 12) {
                pos = 0;
            }

            if (chart.forwardNoble) {
                ++general;

                if (general == 12) {
                    general = 0;
                }
            } else {
                --general;

                if (general == -1) {
                    general = 11;
                }
            }
        }
    }

    /**
     * Both scripts keep the same order, so a shenJiangIndex names the same general in either
     * table.
     */
    public static void initNameTables(boolean simplified) {
        if (simplified) {
            shortNames = new String[]{"贵", "螣", "朱", "六", "勾", "青", "空", "白", "常", "玄", "阴", "后",};

            fullNames = new String[]{"贵人", "螣蛇", "朱雀", "六合", "勾陈", "青龙", "天空", "白虎", "太常", "玄武", "太阴",
                    "天后",};

        } else {
            shortNames = new String[]{"貴", "螣", "朱", "六", "勾", "青", "空", "白", "常", "玄", "陰", "後",};

            fullNames = new String[]{"貴人", "螣蛇", "朱雀", "六合", "勾陳", "青龍", "天空", "白虎", "太常", "玄武", "太陰",
                    "天後",};

        }
    }

}
