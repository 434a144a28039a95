package app.divination.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 宫位工具类 (Palace Utilities)
 * Contains palace names, elements, ordering, and indexing tables.
 */
public class PalaceTables {

    /** Palace names in palaceOrder order, center last. */
    public static String[] palaceNames;

    /** Wu-Xing element for each palace, in palaceOrder order. */
    public static final String[] palaceElements = {"水","土","木","木","火","土","金","金","土"};

    /**
     * Palace numbers around the ring: 一 → 八 → 三 → 四 → 九 → 二 → 七 → 六, center 五 last.
     */
    public static final int[] palaceOrder = {1,8,3,4,9,2,7,6,5};

    /**
     * Position of each palace number in palaceOrder (index 0 unused).
     */
    public static final int[] inversePalaceOrder = {-1,0,5,2,3,8,7,6,1,4};

    /** 支 → palace number mapping:
     * 子:一 丑:八 寅:八 卯:三 辰:四 巳:四 午:九 未:二 申:二 酉:七 戌:六 亥:六 */
    public static final Map branchNumbers = new HashMap();
    static {
        // Keys are autoboxed Character and values Integer. Callers cast get() to int, so a missing
        // key throws NullPointerException. PalaceNumberTable.palaceNumbers holds the same mapping
        // and must stay in step.
        branchNumbers.put('子', 1);
        branchNumbers.put('丑', 8);
        branchNumbers.put('寅', 8);
        branchNumbers.put('卯', 3);
        branchNumbers.put('辰', 4);
        branchNumbers.put('巳', 4);
        branchNumbers.put('午', 9);
        branchNumbers.put('未', 2);
        branchNumbers.put('申', 2);
        branchNumbers.put('酉', 7);
        branchNumbers.put('戌', 6);
        branchNumbers.put('亥', 6);
    }

    /** Reverse map: palace number → 支s at that palace */
    public static final char[][] branchPalaces = {
        null,{ '子'},{'未','申'},{'卯'},{'辰','巳'},{},
        {'戌','亥'},{'酉'},{'丑','寅'},{'午'}
    };

    /** Palace numbers of the 九宫 grid, row by row. */
    public static int[][] palaceGrid = {
            {4,9,2},
            {3,5,7},
            {8,1,6}
    };

    /** Pairs of opposite palaces. */
    public static final int[][] gridPairs = {
            {2,8},{3,7},{9,1},{4,6}
    };

    /** Initialize Chinese palace names. */
    public static void initPalaceNames(boolean simplified) {
        // Index i names palace palaceOrder[i]. Door and stem tables are compared against these
        // names, so they must be built with the same simplified flag. 中宫 is the same in both forms.
        palaceNames = simplified
                ? new String[]{"坎宫","艮宫","震宫","巽宫","离宫","坤宫","兑宫","乾宫","中宫"}
                : new String[]{"坎宮","艮宮","震宮","巽宮","離宮","坤宮","兌宮","乾宮","中宫"};
    }
}
