/*
 * Reads a pillar's element and its yin or yang from the stem index of the pillar's first
 * character.
 */
package ganzhi;

import app.divination.data.StemIndex;

/**
 * 干支柱的五行、阴阳与旬空
 */
public class PillarTables {

    /** 天干的五行 */
    public static String elementOf(String ganZhi) {
        int stem = StemIndex.stemIndex(ganZhi.charAt(0));
        // Consecutive stem indexes share an element: 0 and 1 give 木, 2 and 3 give 火, and so on.
        return String.valueOf("木火土金水".charAt(stem / 2));
    }

    public static String polarityOf(String ganZhi) {
        return StemIndex.stemIndex(ganZhi.charAt(0)) % 2 == 0 ? "阳" : "阴";
    }

    /** 旬空的第一个地支，如甲子旬为戌 (10)，亥为其后一位 */
    public static int xunKongIndex(int stem, int branch) {
        // The +10 keeps the sum positive, since branch minus stem is at least -9.
        return (branch - stem + 10) % 12;
    }
}
