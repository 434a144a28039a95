package yt.ypqm.liuren;

import chart.calc.DayNobleCalculator;

/**
 * 十二天将名，即 DayNobleCalculator 按繁简建好的 fullNames
 */
public class ShenJiangTables {
    public static String[] nobleNames = DayNobleCalculator.fullNames;
}
