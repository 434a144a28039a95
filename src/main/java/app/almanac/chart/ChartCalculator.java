/*
 * Runs the chart computations in a fixed sequence on one Chart. For automatic charts it first
 * chooses yang or yin dun and the ju number. calculateExtras then sets blocking, pairing, state
 * and marker flags after placement. buildSevenCharts derives seven charts in a chain, each made by
 * rotating the eight outer palaces of the previous chart one step, and copies public fields by
 * reflection to do so.
 */
package app.almanac.chart;

import java.lang.reflect.Field;
import java.util.List;

import app.divination.model.CalendarDate;
import app.divination.model.Chart;
import app.divination.model.PalaceCell;
import app.divination.data.PalaceTables;
import app.divination.data.PalaceMarker;
import app.divination.data.HorseStation;
import app.divination.data.PillarCalc;
import app.divination.data.PalaceRotator;
import app.divination.data.PalaceLabeler;
import app.divination.data.DoorUtil;
import app.divination.data.StemPalaceCalc;
import app.divination.data.StarCalc;
import app.divination.data.SpiritUtil;
import chart.calc.PillarChart;

public class ChartCalculator {

    /**
     * Manual charts skip the dun and ju steps because buildChart already stored yangDun, dunName
     * and juNumber. The remaining calls all act on the same chart, one after another.
     */
    public static void calculateAll(CalendarDate date, Chart chart) {
        if (!chart.manual) {
            setSolarPeriodName(chart);
            computeNineStar(date, chart);
        }
        PillarCalc.computePillarNames(chart);
        StemPalaceCalc.computeXunShouPalace(chart);
        StemPalaceCalc.computeStemPalace(chart);
        DoorUtil.computeDoorIndex(chart);
        StemPalaceCalc.fillStemStrings(chart);
        PalaceRotator.rotateHeavenStems(chart);
        StarCalc.placeStars(chart);
        DoorUtil.placeDoors(chart);
        SpiritUtil.placeSpirits(chart);
        PillarChart.calculateAll(chart);
        calculateExtras(chart);
    }

    /**
     * Copies every public field of PalaceCell by reflection, so object fields end up shared
     * between the two cells rather than duplicated. A field that fails is printed and skipped, so
     * the rest of the copy still happens.
     */
    private static void copyPublicFields(PalaceCell source, PalaceCell target) {
        Field[] fields = PalaceCell.class.getFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                field.set(target, field.get(source));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void calculateExtras(Chart chart) {
        DoorUtil.markBlockedPalaces(chart);
        DoorUtil.updatePalace1Flag(chart);
        DoorUtil.updatePalace9Flag(chart);
        StemPalaceCalc.checkStemSamePalace(chart);
        StemPalaceCalc.checkStemPairPalace(chart);
        StarCalc.updatePalace9StarFlag(chart);
        StarCalc.updatePalace1StarFlag(chart);
        // Fu yin is set only when the doors, heaven–earth and star flags are all true.
        chart.isFuYin = chart.fuBaMen && chart.fuTianDi && chart.fuJiuXing;
        PalaceLabeler.fillHiddenStems(chart);
        PillarCalc.updateStemStates(chart);
        PillarCalc.updateBranchStates(chart);
        HorseStation.markHorseStations(chart);
        PalaceMarker.markPalaces(chart);
    }

    /**
     * Uses the same year choice as ChartBuilder.setNearbyTerms. Before entry 0, before entry 9 or
     * after entry 21 gives yang dun; otherwise, from entry 9 through entry 21, it gives yin dun.
     */
    private static void setSolarPeriodName(Chart chart) {
        int yearToCalculate = chart.ganzhiYear;
        List nearbySolarTerms = ChartBuilder.solarTermsOfYear(yearToCalculate, 24);
        double firstTermJD = (double) ((Object[]) nearbySolarTerms.get(0))[1];
        List termsToUse;
        if (chart.julianDay < firstTermJD) {
            yearToCalculate--;
            termsToUse = ChartBuilder.solarTermsOfYear(yearToCalculate, 24);
        } else {
            double lastTermJD = (double) ((Object[]) nearbySolarTerms.get(23))[1];
            if (chart.julianDay > lastTermJD) {
                List nextYearTerms = ChartBuilder.solarTermsOfYear(yearToCalculate + 1, 24);
                double nextFirstTermJD = (double) ((Object[]) nextYearTerms.get(0))[1];
                if (chart.julianDay >= nextFirstTermJD) {
                    yearToCalculate++;
                    termsToUse = nextYearTerms;
                } else {
                    termsToUse = nearbySolarTerms;
                }
            } else {
                termsToUse = nearbySolarTerms;
            }
        }

        double date1Days = (double) ((Object[]) termsToUse.get(0))[1];
        if (chart.julianDay < date1Days) {
            chart.dunName = "冬夏之间";
            chart.yangDun = true;
        } else {
            double summerSolstice = (double) ((Object[]) termsToUse.get(9))[1];
            if (chart.julianDay < summerSolstice) {
                chart.dunName = "夏至之前";
                chart.yangDun = true;
            } else {
                double winterSolstice = (double) ((Object[]) termsToUse.get(21))[1];
                if (chart.julianDay > winterSolstice) {
                    chart.dunName = "冬至之后";
                    chart.yangDun = true;
                } else {
                    chart.yangDun = false;
                    chart.dunName = "夏冬之间";
                }
            }
        }
    }

    /**
     * Each chart starts as a field-by-field copy of the original chart. It then advances
     * shiGanPalace, zhiShiPalace and dutyStep one step beyond the previous chart in the chain,
     * with palace 5 treated as 2 and positions wrapping after 8.
     */
    public static Chart[] buildSevenCharts(CalendarDate date, Chart chart) {
        int startPalace = chart.shiGanPalace;
        // palace 5 is mapped to palace 2
        if (startPalace == 5) {
            startPalace = 2;
        }
        // The inner loop below advances this index eight times with wrap-around, so it returns to
        // the same start for every chart.
        int palaceIdx = PalaceTables.inversePalaceOrder[startPalace];

        Chart[] result = new Chart[7];
        for (int dayOffset = 0; dayOffset < 7; dayOffset++) {
            Chart newChart = new Chart();
            // The new chart's own palace array is saved before the field copy, because the copy
            // replaces newChart.palaces with the original's array; it is restored before the chart
            // is stored.
            PalaceCell[] palaces = newChart.palaces;

            Field[] fields2 = Chart.class.getFields();
            for (Field field : fields2) {
                field.setAccessible(true);
                try {
                    field.set(newChart, field.get(chart));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Chaining from the previous result means the chart at offset n is rotated n + 1 steps
            // from the original.
            Chart sourceChart = (dayOffset == 0) ? chart : result[dayOffset - 1];

            int base1 = sourceChart.shiGanPalace;
            if (base1 == 5) {
                base1 = 2;
            }
            int nextA = PalaceTables.inversePalaceOrder[base1] + 1;
            if (nextA == 8) {
                nextA = 0;
            }
            newChart.shiGanPalace = PalaceTables.palaceOrder[nextA];
            // dutyStep runs over 0 to 7.
            int nextB = sourceChart.dutyStep + 1;
            if (nextB == 8) {
                nextB = 0;
            }
            newChart.dutyStep = nextB;
            int base2 = sourceChart.shiGanPalace;
            if (base2 == 5) {
                base2 = 2;
            }
            int nextC = PalaceTables.inversePalaceOrder[base2] + 1;
            if (nextC == 8) {
                nextC = 0;
            }
            newChart.shiGanPalace = PalaceTables.palaceOrder[nextC];
            int base3 = sourceChart.zhiShiPalace;
            if (base3 == 5) {
                base3 = 2;
            }
            int nextD = PalaceTables.inversePalaceOrder[base3] + 1;
            if (nextD == 8) {
                nextD = 0;
            }
            newChart.zhiShiPalace = PalaceTables.palaceOrder[nextD];

            // every outer palace takes the content of its predecessor in the previous chart
            PalaceCell[] sourcePalaces = sourceChart.palaces;
            // The destination palace at position i receives the previous chart's palace at
            // position i − 1 in palaceOrder, with position 0 taking from 7.
            for (int k2 = 0; k2 < 8; k2++) {
                int prevIdx = palaceIdx - 1;
                if (prevIdx == -1) {
                    prevIdx = 7;
                }
                int srcPalace = PalaceTables.palaceOrder[prevIdx];
                int destPalace = PalaceTables.palaceOrder[palaceIdx];
                copyPublicFields(sourcePalaces[srcPalace], palaces[destPalace]);
                palaceIdx++;
                if (palaceIdx == 8) {
                    palaceIdx = 0;
                }
            }
            // The centre palace is always copied from the original chart, not rotated.
            copyPublicFields(chart.palaces[5], palaces[5]);
            newChart.palaces = palaces;
            result[dayOffset] = newChart;
            // The flags are recomputed because palace contents have moved.
            calculateExtras(newChart);
        }
        return result;
    }

    /**
     * Adds year branch + 1, lunar month, lunar day, hour branch + 1 and, for ke charts, ke branch
     * + 1, then reduces mod 9 with 0 mapped to 9. For example, 5 + 3 + 15 + 7 = 30, and 30 % 9
     * gives ju 3.
     */
    private static void computeNineStar(CalendarDate date, Chart chart) {
        int starCandidate = chart.yearBranch + 1 + date.lunarFields[1] + date.lunarFields[2] + chart.hourBranch + 1;
        if (chart.isKe) {
            starCandidate += chart.minuteBranch + 1;
        }
        starCandidate %= 9;
        chart.juNumber = (starCandidate == 0) ? 9 : starCandidate;
    }
}
