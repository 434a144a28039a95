package app.divination.data;

/**
 * 干支索引工具类
 * 
 * 常用干支索引转换方法
 */
public class StemIndex {

    /** 十天干 */
    private static final String STEM_CHARS = "甲乙丙丁戊己庚辛壬癸";

    /**
     * 返回天干在十天干中的序号 (1-10)
     *
     * @param stem 天干字符
     * @return 1-10的序号
     */
    public static int stemOrdinal(char stem) {
        // A non-stem character gives 0, since indexOf returns -1.
        return STEM_CHARS.indexOf(stem) + 1;
    }

    /**
     * 返回天干在十天干中的0-indexed索引 (0-9)
     *
     * @param stem 天干字符
     * @return 0-9的索引值
     */
    public static int stemIndex(char stem) {
        // Returns -1 for a non-stem character.
        return STEM_CHARS.indexOf(stem);
    }
}
