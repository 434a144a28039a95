package app.divination.data;

/**
 * 地支宫数表 (Branch to Palace Number)
 */
public class PalaceNumberTable {

    /**
     * Palace number per 地支 in 子丑寅卯辰巳午未申酉戌亥 order:
     * 子:1 丑:8 寅:8 卯:3 辰:4 巳:4 午:9 未:2 申:2 酉:7 戌:6 亥:6
     */
    public static final int[] palaceNumbers = {1,8,8,3,4,4,9,2,2,7,6,6};
}
