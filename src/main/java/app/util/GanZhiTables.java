/*
 * Lookup tables of stem and branch names and indices, plus getLifeStage, which maps a stem index
 * (0–9) and a branch index (0–11) to a name in lifeStages through the final start-branch table.
 */
package app.util;

/**
 * 干支历关联表
 */
public class GanZhiTables {
	public static String[] ganZhiNames = new String[] { "年干", "年支", "月干", "月支", "日干", "日支", "时干", "时支", "综合" };
	public static String[] tenGodsYang = new String[] { "比肩", "劫财", "食神", "伤官", "偏财", "正财", "七杀", "正官", "枭神", "正印" };
	public static String[] tenGodsAll = new String[] { "比肩", "劫财", "食神", "伤官", "偏财", "正财", "偏官", "正官", "偏印", "正印" };
	public static String[] tenGodChars = new String[] { "比", "劫", "食", "伤", "才", "财", "杀", "官", "枭", "印" };

	public static int[] changShengBranches = new int[] { 11, 6, 2, 9, 2, 9, 5, 0, 8, 3 };
	/**
	 * getLifeStage reads this final copy, so reassigning changShengBranches does not affect it. The array
	 * contents can still be changed.
	 */
	public static final int[] changShengBranchesCopy = new int[] { 11, 6, 2, 9, 2, 9, 5, 0, 8, 3 };
	public static int[][] branchHiddenStems = new int[][] { { 9 }, { 9, 7, 5 }, { 4, 2, 0 }, { 1 }, { 1, 9, 4 },
			{ 4, 6, 2 }, { 5, 3 }, { 3, 1, 5 }, { 4, 8, 6 }, { 7 }, { 7, 3, 4 }, { 0, 8 } };

	private static int[] offsetTable = new int[] { 8, 5, 5, 7, 9, 10, 9, 8, 9, 11, 13, 12, 8 };

	public static String[] lifeStages = new String[] { "长生", "沐浴", "冠带", "临官", "帝旺", "衰", "病", "死", "墓", "绝", "胎", "养" };
	
	public static String getLifeStage(int heavenlyStem, int branch) {
		int start = changShengBranchesCopy[heavenlyStem];
		// Odd stems count backwards from their start branch and even stems count forwards; adding
		// 12 keeps the -11..11 difference non-negative. Stem 1, branch 0: 6 - 0 = 6, plus 12 is
		// 18, mod 12 gives lifeStages[6].
		if (heavenlyStem % 2 != 0) start -= branch;
		else start = branch-start;
		start += 12;
		return lifeStages[start % 12];
	}

	private static final int[][] branchPairs = new int[][] { { 0, 1 }, { 2, 11 }, { 3, 10 }, { 4, 9 }, { 5, 8 },
			{ 6, 7 } };
}
