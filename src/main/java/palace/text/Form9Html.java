package palace.text;

import calendar.lunar.ChineseStrings;

/**
 * 九宫标题用的数字，下标 1 至 9
 */
public class Form9Html {
    public static String[] gongTitles = ChineseStrings.numbers;
}
