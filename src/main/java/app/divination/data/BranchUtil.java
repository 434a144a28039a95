package app.divination.data;

/**
 * 地支工具类 (Utilities for 地支 Branches)
 */
public class BranchUtil {

    /** Return index in 子丑寅卯辰巳午未申酉戌亥 */
    public static int branchIndex(char b) {
        // Returns -1 for a character that is not a branch.
        return "子丑寅卯辰巳午未申酉戌亥".indexOf(b);
    }
}
